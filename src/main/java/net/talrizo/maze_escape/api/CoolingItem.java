package net.talrizo.maze_escape.api;

import net.minecraft.world.item.ItemStack;

/**
 * Implement on an item class to give its stacks a cooling value.
 *
 * Items that don't implement this can instead be added to a cooling tag (see {@link MazeTags}).
 */
public interface CoolingItem {

    /** Cooling value of the stack; negative values are treated as zero. */
    int cooling(ItemStack stack);
}
