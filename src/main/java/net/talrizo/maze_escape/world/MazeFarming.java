/*
 * Cancels every farmland trample event in the maze dimension, leaving trampling in other
 * dimensions unchanged.
 */
package net.talrizo.maze_escape.world;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Farmland in the maze dimension can't be trampled. */
public final class MazeFarming {

    private MazeFarming() { }

    public static void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        // Events whose level accessor is not a Level are left untouched.
        if (!(event.getLevel() instanceof Level level)) return;
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) return;
        event.setCanceled(true);
    }
}
