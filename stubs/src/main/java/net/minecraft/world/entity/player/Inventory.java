// Stand-in for Minecraft's Inventory (the game can't be had here): 36 main slots (0-8 the hotbar), 4 armor slots
// (36-39) and the offhand (40), with merging add(), removal, and save/load to a ListTag as the game does.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    private NonNullList<ItemStack> listFor(int slot) {
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < getContainerSize() ? listFor(slot).get(indexIn(slot)) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) {
            listFor(slot).set(indexIn(slot), stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) {
            setItem(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.EMPTY);
                    return;
                }
            }
        }
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /** Adds the stack (merging into matching stacks first, the held one and the offhand before the rest); the stack
     *  shrinks by what went in. True when anything went in, as in the game. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (slot >= 0) {
            // An occupied slot makes this return false, even when it holds the same item, and the
            // whole stack goes in uncapped; the game's Inventory tops up a matching stack there
            // instead.
            if (!items.get(slot).isEmpty()) {
                return false;
            }
            items.set(slot, stack.copyAndClear());
            return true;
        }
        int before = stack.getCount();
        int[] order = new int[2 + items.size()];
        order[0] = selected;
        order[1] = SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) {
            order[2 + i] = i;
        }
        for (int i : order) {
            ItemStack there = getItem(i);
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                int move = Math.min(stack.getCount(), getMaxStackSize(there) - there.getCount());
                if (move > 0) {
                    there.grow(move);
                    stack.shrink(move);
                }
            }
            if (stack.isEmpty()) {
                return true;
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
            }
        }
        if (!stack.isEmpty() && player.isCreative()) {
            stack.setCount(0);
        }
        return stack.getCount() < before;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) || !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack s : list) {
                if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean contains(Predicate<ItemStack> predicate) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack s : list) {
                if (predicate.test(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack s : list) {
                if (!s.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) {
            list.replaceAll(s -> ItemStack.EMPTY);
        }
    }

    /** Drops every stack (on death). */
    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    player.drop(stack, true, false);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    /** Writes each stack with its "Slot" byte: 0-35 main, 100-103 armor, 150 offhand. */
    public ListTag save(ListTag list) {
        int[] bases = {0, 100, 150};
        for (int c = 0; c < compartments.size(); c++) {
            NonNullList<ItemStack> part = compartments.get(c);
            for (int i = 0; i < part.size(); i++) {
                if (!part.get(i).isEmpty()) {
                    CompoundTag tag = new CompoundTag();
                    tag.putByte("Slot", (byte) (bases[c] + i));
                    list.add(part.get(i).save(player.registryAccess(), tag));
                }
            }
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), tag);
            if (slot < items.size()) {
                items.set(slot, stack);
            } else if (slot >= 100 && slot < 100 + armor.size()) {
                armor.set(slot - 100, stack);
            } else if (slot >= 150 && slot < 150 + offhand.size()) {
                offhand.set(slot - 150, stack);
            }
        }
    }

    public Component getName() { return Component.translatable("container.inventory"); }
    public Component getDisplayName() { return getName(); }

    /**
     * Does nothing here, while the game's Inventory counts every change.
     */
    @Override
    public void setChanged() { }

    /**
     * Checks only that the given player is alive; the game's Inventory instead needs its own
     * player not removed and the given player within 8 blocks of it.
     */
    @Override
    public boolean stillValid(Player player) { return player.isAlive(); }
}
