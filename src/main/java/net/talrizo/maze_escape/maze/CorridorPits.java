package net.talrizo.maze_escape.maze;

/**
 * Pits in a sparse subset of corridors: a 3x3 area at local offsets 4..6 of
 * an 8x8 cell. Only cells in shiftable sectors qualify, the selection chance
 * grows with the ring, and the pit plus a one-block ring around it must lie
 * in quiet corridor. Half of the selected cells are "safe" and also get a
 * shaft column at local offset (7, 5).
 */
public final class CorridorPits {

    /** Pit 3x3 at local x/z 4..6 inside the 8x8 cell. */
    private static final int PIT_MIN_OFFSET = 4;
    private static final int PIT_MAX_OFFSET = 6;
    /** Quiet-corridor requirement for the pit and a one-block ring around it. */
    private static final int LEDGE_MIN_OFFSET = 3;
    private static final int LEDGE_MAX_OFFSET = 7;
    private static final float CHANCE_PER_RING = 0.008f;
    private static final int SALT = 97;

    /** Salt and chance for {@link #isSafe}. */
    private static final int SAFE_SALT = 98;
    private static final float SAFE_CHANCE = 0.5f;

    /** Shaft column offsets inside the cell. */
    private static final int SHAFT_OFFSET_X = 7;
    private static final int SHAFT_OFFSET_Z = 5;

    private CorridorPits() {
    }

    /** The pit area of a selected cell containing (x,z) in its pit 3x3, else null. */
    public static PitArea at(MazeWorld world, int x, int z) {
        int sx = MazeGrid.sectorIndex(x);
        int sz = MazeGrid.sectorIndex(z);
        if (!world.isShiftable(sx, sz)) {
            return null;
        }
        int lx = x - MazeGrid.sectorOrigin(sx);
        int lz = z - MazeGrid.sectorOrigin(sz);
        // Cells are aligned to the sector origin, not to world zero. For example, lx 13 gives rx 5
        // and a cell min of x - 5.
        int rx = lx % 8;
        int rz = lz % 8;
        if (rx < PIT_MIN_OFFSET || rx > PIT_MAX_OFFSET || rz < PIT_MIN_OFFSET || rz > PIT_MAX_OFFSET) {
            return null;
        }
        int cx = x - rx;
        int cz = z - rz; // cell min
        if (!isSelected(world, cx, cz)) {
            return null;
        }
        return PitArea.of(cx + PIT_MIN_OFFSET, cz + PIT_MIN_OFFSET,
                cx + PIT_MAX_OFFSET, cz + PIT_MAX_OFFSET);
    }

    /** Whether (x,z) lies in a pit whose cell is marked safe. */
    public static boolean isSafe(MazeWorld world, int x, int z) {
        // A non-null pit here has already passed isSelected, so only safety remains to be checked.
        if (at(world, x, z) == null) {
            return false;
        }
        int[] cell = cellMin(x, z);
        return isSafeCell(world, cell[0], cell[1]);
    }

    /** Shaft column positions: the shaft offset of a selected, safe cell. */
    public static boolean isShaft(MazeWorld world, int x, int z) {
        int sx = MazeGrid.sectorIndex(x);
        int sz = MazeGrid.sectorIndex(z);
        if (!world.isShiftable(sx, sz)) {
            return false;
        }
        int lx = x - MazeGrid.sectorOrigin(sx);
        int lz = z - MazeGrid.sectorOrigin(sz);
        // The shaft at (7, 5) is outside the 4..6 pit but inside the 3..7 quiet ring that
        // isSelected requires.
        if (lx % 8 != SHAFT_OFFSET_X || lz % 8 != SHAFT_OFFSET_Z) {
            return false;
        }
        int[] cell = cellMin(x, z);
        return isSelected(world, cell[0], cell[1])
                && isSafeCell(world, cell[0], cell[1]);
    }

    private static int[] cellMin(int x, int z) {
        int sx = MazeGrid.sectorIndex(x);
        int sz = MazeGrid.sectorIndex(z);
        int lx = x - MazeGrid.sectorOrigin(sx);
        int lz = z - MazeGrid.sectorOrigin(sz);
        return new int[]{x - lx % 8, z - lz % 8};
    }

    private static boolean isSafeCell(MazeWorld world, int cx, int cz) {
        // A separate salt keeps safety independent of selection, so roughly half of the selected
        // cells are safe.
        return world.positional(cx, SAFE_SALT, cz).nextFloat() < SAFE_CHANCE;
    }

    private static boolean isSelected(MazeWorld world, int cx, int cz) {
        // The chance grows linearly with the ring: ring 10 gives 8%, and it reaches 1 at ring 125.
        float chance = CHANCE_PER_RING * world.ringAt(cx, cz);
        if (world.positional(cx, SALT, cz).nextFloat() >= chance) {
            return false;
        }
        // The pit and the ring around it must lie entirely in quiet corridor.
        for (int rx = LEDGE_MIN_OFFSET; rx <= LEDGE_MAX_OFFSET; rx++) {
            for (int rz = LEDGE_MIN_OFFSET; rz <= LEDGE_MAX_OFFSET; rz++) {
                if (!world.isQuietCorridor(cx + rx, cz + rz)) {
                    return false;
                }
            }
        }
        return true;
    }
}
