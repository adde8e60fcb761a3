package net.talrizo.maze_escape.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.talrizo.maze_escape.menu.CartographerMenu;
import net.talrizo.maze_escape.registry.ModBlockEntities;

/**
 * The cartographer table's one-slot store: the map it holds, saved with the block. It is the
 * server-side container behind CartographerMenu's map slot.
 */
public class CartographerTableBlockEntity extends BlockEntity implements Container, MenuProvider {
    private static final String MAP_TAG = "Map";

    private ItemStack map = ItemStack.EMPTY;

    public CartographerTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CARTOGRAPHER_TABLE.get(), pos, state);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty stack cannot be saved, so an empty table writes no entry.
        if (!map.isEmpty()) {
            tag.put(MAP_TAG, map.save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing entry reads as an empty compound, which parses to the empty stack.
        map = ItemStack.parseOptional(registries, tag.getCompound(MAP_TAG));
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return map;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = map.split(amount);
        if (!taken.isEmpty()) {
            setChanged();
        }
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = map;
        map = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        map = stack;
        setChanged();
    }

    /**
     * The menu checks reach and the block through its level access; here the table only has to
     * still exist.
     */
    @Override
    public boolean stillValid(Player player) {
        return !isRemoved();
    }

    @Override
    public void clearContent() {
        map = ItemStack.EMPTY;
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CartographerMenu(containerId, inventory, this, ContainerLevelAccess.create(level, worldPosition));
    }
}
