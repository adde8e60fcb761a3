// Stand-in for Minecraft's LevelChunkSection (the game can't be had here): a 16x16x16 array of block states.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState[] states;
    private int nonEmptyBlockCount;
    private int tickingBlockCount;

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? Blocks.AIR.defaultBlockState() : states[(y << 8) | (z << 4) | x];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) {
            if (state.isAir()) {
                return Blocks.AIR.defaultBlockState();
            }
            states = new BlockState[4096];
            java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
        }
        int index = (y << 8) | (z << 4) | x;
        BlockState old = states[index];
        states[index] = state;
        if (!old.isAir()) {
            nonEmptyBlockCount--;
            if (old.isRandomlyTicking()) {
                tickingBlockCount--;
            }
        }
        if (!state.isAir()) {
            nonEmptyBlockCount++;
            if (state.isRandomlyTicking()) {
                tickingBlockCount++;
            }
        }
        return old;
    }

    public boolean hasOnlyAir() { return nonEmptyBlockCount == 0; }

    /**
     * Counts blocks only, while the game also counts randomly ticking fluids, so a section holding
     * only ticking fluid returns false here.
     */
    public boolean isRandomlyTicking() { return tickingBlockCount > 0; }
}
