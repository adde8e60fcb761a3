package net.talrizo.maze_escape.api;

import net.minecraft.world.item.ItemStack;

/**
 * Implement on an item class to give its stacks a heat protection factor.
 *
 * Items that don't implement this can instead be added to one of the heat tags
 * ({@link MazeTags#HEAT_IMMUNE} / {@link MazeTags#HEAT_RESISTANT}).
 */
public interface HeatProtectingItem {

    /** Heat factor of the stack, clamped to 0.0–1.0: 0.0 = immune, 1.0 = no protection. */
    float heatFactor(ItemStack stack);
}
