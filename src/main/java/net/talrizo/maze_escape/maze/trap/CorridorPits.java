/*
 * Decides from world position and seeded randomness alone where 3x3 pit covers sit in the
 * corridors of shiftable sectors. Each 8-block cell can hold one pit at local offsets 4 to 6. A
 * cell is picked with a chance that grows with its ring, and only when the 5x5 ledge area at
 * offsets 3 to 7 is all quiet corridor. A second seeded draw marks about half of the picked cells
 * as safe, and isShaft singles out one column of each safe pit. No state is kept, so each call
 * recomputes its answer from the position alone.
 */
package net.talrizo.maze_escape.maze.trap;

import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeWorld;

public final class CorridorPits {

    private static final int PIT_MIN_OFFSET = 4;
    private static final int PIT_MAX_OFFSET = 6;

    private static final int LEDGE_MIN_OFFSET = 3;
    private static final int LEDGE_MAX_OFFSET = 7;

    private static final float CHANCE_PER_RING = 0.008F;

    private static final int SALT = 97;
    private static final int SAFE_SALT = 98;

    private static final float SAFE_CHANCE = 0.5F;

    private static final int SHAFT_OFFSET_X = 7;
    private static final int SHAFT_OFFSET_Z = 5;

    private CorridorPits() {
    }

    public static PitArea at(MazeWorld world, int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        if (!world.isShiftable(sectorX, sectorZ)) {
            return null;
        }

        int localX = x - MazeGrid.sectorOrigin(sectorX);
        int localZ = z - MazeGrid.sectorOrigin(sectorZ);
        // Example: x = origin + 21 gives offsetX 5, inside the 4..6 pit band, and cellMinX =
        // origin + 16, so the pit spans origin+20 to origin+22.
        int offsetX = localX % 8;
        int offsetZ = localZ % 8;
        if (offsetX < PIT_MIN_OFFSET || offsetX > PIT_MAX_OFFSET
                || offsetZ < PIT_MIN_OFFSET || offsetZ > PIT_MAX_OFFSET) {
            return null;
        }

        int cellMinX = x - offsetX;
        int cellMinZ = z - offsetZ;
        if (!isSelected(world, cellMinX, cellMinZ)) {
            return null;
        }
        return PitArea.of(
                cellMinX + PIT_MIN_OFFSET, cellMinZ + PIT_MIN_OFFSET,
                cellMinX + PIT_MAX_OFFSET, cellMinZ + PIT_MAX_OFFSET);
    }

    public static boolean isSafe(MazeWorld world, int x, int z) {
        if (at(world, x, z) == null) {
            return false;
        }
        int[] cell = cellMin(x, z);
        return isSafeCell(world, cell[0], cell[1]);
    }

    public static boolean isShaft(MazeWorld world, int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        if (!world.isShiftable(sectorX, sectorZ)) {
            return false;
        }
        int localX = x - MazeGrid.sectorOrigin(sectorX);
        int localZ = z - MazeGrid.sectorOrigin(sectorZ);
        // The shaft column sits at offset (7,5), outside the 4..6 pit square but inside the 3..7
        // ledge area.
        if (localX % 8 != SHAFT_OFFSET_X || localZ % 8 != SHAFT_OFFSET_Z) {
            return false;
        }
        int[] cell = cellMin(x, z);
        return isSelected(world, cell[0], cell[1]) && isSafeCell(world, cell[0], cell[1]);
    }

    private static int[] cellMin(int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        int localX = x - MazeGrid.sectorOrigin(sectorX);
        int localZ = z - MazeGrid.sectorOrigin(sectorZ);
        return new int[]{x - localX % 8, z - localZ % 8};
    }

    private static boolean isSafeCell(MazeWorld world, int cellMinX, int cellMinZ) {
        return world.positional(cellMinX, SAFE_SALT, cellMinZ).nextFloat() < SAFE_CHANCE;
    }

    private static boolean isSelected(MazeWorld world, int cellMinX, int cellMinZ) {
        // Example: ring 5 gives a chance of 0.04, so about one cell in 25 passes this draw, and
        // ring 0 never passes.
        float chance = CHANCE_PER_RING * world.ringAt(cellMinX, cellMinZ);
        if (world.positional(cellMinX, SALT, cellMinZ).nextFloat() >= chance) {
            return false;
        }
        for (int dx = LEDGE_MIN_OFFSET; dx <= LEDGE_MAX_OFFSET; dx++) {
            for (int dz = LEDGE_MIN_OFFSET; dz <= LEDGE_MAX_OFFSET; dz++) {
                if (!world.isQuietCorridor(cellMinX + dx, cellMinZ + dz)) {
                    return false;
                }
            }
        }
        return true;
    }
}
