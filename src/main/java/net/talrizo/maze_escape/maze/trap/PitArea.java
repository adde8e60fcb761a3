package net.talrizo.maze_escape.maze.trap;

import net.minecraft.core.BlockPos;

/**
 * The inclusive block area of one pit, corners included on both axes.
 */
public record PitArea(int minX, int minZ, int maxX, int maxZ) {

    /** Cover level the key is packed at. */
    private static final int COVER_Y = 40;

    public static PitArea of(int minX, int minZ, int maxX, int maxZ) {
        return new PitArea(minX, minZ, maxX, maxZ);
    }

    /** Middle of the area in block space, e.g. 5.5 for blocks 4..6. */
    public double centerX() {
        return (minX + maxX + 1) / 2.0;
    }

    public double centerZ() {
        return (minZ + maxZ + 1) / 2.0;
    }

    /** Blocks along x, both ends counted. */
    public int width() {
        return maxX - minX + 1;
    }

    /**
     * The min corner packed as a block position at cover level. That column lies inside the pit,
     * so reading x and z back and asking PitAreas.at gives this area again.
     */
    public long key() {
        return BlockPos.asLong(minX, COVER_Y, minZ);
    }
}
