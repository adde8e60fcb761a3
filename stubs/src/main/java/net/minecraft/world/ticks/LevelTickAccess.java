// Stand-in for Minecraft's LevelTickAccess (the game can't be had here): the scheduled ticks of a level.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface LevelTickAccess<T> {
    boolean hasScheduledTick(BlockPos pos, T type);

    void schedule(BlockPos pos, T type, long dueTime);
}
