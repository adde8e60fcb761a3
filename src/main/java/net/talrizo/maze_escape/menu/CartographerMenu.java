package net.talrizo.maze_escape.menu;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.talrizo.maze_escape.registry.ModBlocks;
import net.talrizo.maze_escape.registry.ModMenus;

/**
 * The cartographer table's menu: one map slot, backed by the table's block entity on the server,
 * and the player inventory. The slot is synced like any menu slot, so the client screen reads the
 * map through {@link #mapStack()}.
 */
public class CartographerMenu extends AbstractContainerMenu {
    /** Menu slot index of the map; the 36 player slots follow it. */
    private static final int MAP_SLOT = 0;
    private static final int MAP_X = 80, MAP_Y = 35;
    private static final int PLAYER_SLOTS_END = 37;

    private final ContainerLevelAccess access;

    /** Client side: a local one-slot container that the server's slot updates fill. */
    public CartographerMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(1), ContainerLevelAccess.NULL);
    }

    public CartographerMenu(int containerId, Inventory inventory, Container table, ContainerLevelAccess access) {
        super(ModMenus.CARTOGRAPHER.get(), containerId);
        checkContainerSize(table, 1);
        this.access = access;
        addSlot(new Slot(table, 0, MAP_X, MAP_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.FILLED_MAP);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    /** The map in the table, or the empty stack. */
    public ItemStack mapStack() {
        return slots.get(MAP_SLOT).getItem();
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.CARTOGRAPHER_TABLE.get());
    }

    /**
     * Shift-click: the map goes to the player inventory, a filled map from the inventory into the
     * table's slot.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index == MAP_SLOT
                ? moveItemStackTo(stack, MAP_SLOT + 1, PLAYER_SLOTS_END, true)
                : moveItemStackTo(stack, MAP_SLOT, MAP_SLOT + 1, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, stack);
        return original;
    }
}
