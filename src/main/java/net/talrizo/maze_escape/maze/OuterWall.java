package net.talrizo.maze_escape.maze;

import net.talrizo.maze_escape.maze.room.RoomRenderer;
import net.talrizo.maze_escape.scorch.ScorchZone;

/**
 * The wall around the maze and the stepped buttresses beneath it.
 */
public final class OuterWall {
    /** Number of buttress steps, in blocks outward from the wall. */
    public static final int BUTTRESS_DEPTH = 5;

    // Buttresses repeat every BUTTRESS_SPACING blocks along the wall and are BUTTRESS_WIDTH
    // blocks wide; each step outward drops by BUTTRESS_STEP blocks.
    private static final int BUTTRESS_SPACING = 24;
    private static final int BUTTRESS_WIDTH = 5;
    private static final int BUTTRESS_STEP = BUTTRESS_DEPTH + 3;
    private static final int BUTTRESS_TOP_GAP = 6;

    private OuterWall() {
    }

    /**
     * Writes the wall column at block (x, z) from y 40 through 87.
     */
    public static void render(MazeWorld world, int x, int z, RoomRenderer.ColumnWriter out) {
        // The range is inclusive, so 48 blocks are written.
        for (int y = 40; y <= 87; y++) {
            out.set(y, world.wallBlock(x, y, z));
        }
    }

    /**
     * Top block of the buttress at block (x, z), or 0 where there is no buttress.
     */
    public static int buttressTop(int x, int z, int distance, int rings) {
        // Distances 13 through 17 give depths 1 through 5; every other distance has no buttress.
        int depth = distance - 12;
        if (depth < 1 || depth > BUTTRESS_DEPTH) return 0;
        // floorMod keeps negative positions in 0..23, so the first 5 blocks of every 24 along the
        // wall carry a buttress.
        if (Math.floorMod(ScorchZone.along(x, z, rings), BUTTRESS_SPACING) >= BUTTRESS_WIDTH) return 0;
        // Each step down is 8 blocks: depth 1 tops at 81 and depth 5 at 81 - 4 * 8 = 49.
        return 81 - (depth - 1) * BUTTRESS_STEP;
    }
}
