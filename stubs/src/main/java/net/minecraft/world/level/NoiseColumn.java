// Stand-in for Minecraft's NoiseColumn (the game can't be had here): only what maze_escape uses.
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    public BlockState getBlock(int y) {
        int i = y - minY;
        return i < 0 || i >= column.length ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : column[i];
    }
}
