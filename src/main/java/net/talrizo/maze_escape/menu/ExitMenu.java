package net.talrizo.maze_escape.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.talrizo.maze_escape.registry.ModBlocks;
import net.talrizo.maze_escape.registry.ModMenus;

/**
 * The exit terminal's menu. It holds no items of its own: the runes are picked on the screen and
 * sent as an ExitCodePayload, which ExitCode checks against this menu.
 */
public class ExitMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;

    /** Client side, built by the menu type when the server opens the menu. */
    public ExitMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public ExitMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(ModMenus.EXIT.get(), containerId);
        this.access = access;
        addPlayerInventory(inventory);
    }

    /** The terminal's level and position; NULL on the client. */
    public ContainerLevelAccess access() {
        return access;
    }

    @Override
    public boolean stillValid(Player player) {
        // The exit block must still stand there and the player must be within reach of it.
        return stillValid(access, player, ModBlocks.EXIT_BLOCK.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There is no slot of the terminal to move items into.
        return ItemStack.EMPTY;
    }

    /**
     * The player inventory where a 176x166 container screen draws it: three rows from y 84 and
     * the hotbar at y 142. Slots 0..26 are the main rows, 27..35 the hotbar.
     */
    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }
}
