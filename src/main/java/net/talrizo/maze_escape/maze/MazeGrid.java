/*
 * Maps block coordinates onto a grid of 128-block sectors centred on the origin, so sector 0 spans
 * blocks -64 to 63 and the glade is sector (0,0). Rings count sectors outward by the larger axis
 * distance. It also tests which columns belong to the glade's four gate openings and their
 * surrounding frames.
 */
package net.talrizo.maze_escape.maze;

import static net.talrizo.maze_escape.maze.MazeConstants.CELL_SIZE;
import static net.talrizo.maze_escape.maze.MazeConstants.CORRIDOR_WIDTH;
import static net.talrizo.maze_escape.maze.MazeConstants.GATE_HALF_WIDTH;
import static net.talrizo.maze_escape.maze.MazeConstants.HALF_SECTOR;
import static net.talrizo.maze_escape.maze.MazeConstants.SECTOR_SIZE;
import static net.talrizo.maze_escape.maze.MazeConstants.WALL_THICKNESS;

public final class MazeGrid {
    private static final int GATE_FRAME_HALF_WIDTH = 11;
    private static final int GATE_FRAME_DEPTH = CORRIDOR_WIDTH;

    private MazeGrid() {
    }

    public static int sectorIndex(int blockCoord) {
        // Adding HALF_SECTOR centres sector 0 on the origin, and floorDiv keeps negative
        // coordinates right: block -65 gives floorDiv(-1, 128) = -1, and block 64 gives 1.
        return Math.floorDiv(blockCoord + HALF_SECTOR, SECTOR_SIZE);
    }

    public static int sectorOrigin(int sectorIndex) {
        return sectorIndex * SECTOR_SIZE - HALF_SECTOR; // west/north edge
    }

    public static int ring(int sectorX, int sectorZ) {
        return Math.max(Math.abs(sectorX), Math.abs(sectorZ));
    }

    public static boolean isGlade(int sectorX, int sectorZ) {
        return sectorX == 0 && sectorZ == 0;
    }

    public static int localCell(int blockCoord) {
        int local = blockCoord - sectorOrigin(sectorIndex(blockCoord));
        // Because sectorOrigin undoes sectorIndex, local is always 0 to 127, so the result is a
        // cell from 0 to 15.
        return local / CELL_SIZE;
    }

    /** The gate openings: one in each of the glade's four walls. */
    public static boolean isGateOpening(int x, int z) {
        boolean alongX = Math.abs(x) <= GATE_HALF_WIDTH;
        boolean alongZ = Math.abs(z) <= GATE_HALF_WIDTH;
        boolean northBand = isInBand(z, -HALF_SECTOR);
        boolean southBand = isInBand(z, HALF_SECTOR);
        boolean westBand = isInBand(x, -HALF_SECTOR);
        boolean eastBand = isInBand(x, HALF_SECTOR);
        // For example, x = 3, z = -63 matches the north band, which covers z -64 to -62. The south
        // and east bands start at +64, so they lie in the neighbouring sector.
        return alongX && (northBand || southBand) || alongZ && (westBand || eastBand);
    }

    /** The frame columns around all four gate openings. */
    public static boolean isGateFrameColumn(int x, int z) {
        boolean alongX = Math.abs(x) <= GATE_FRAME_HALF_WIDTH;
        boolean alongZ = Math.abs(z) <= GATE_FRAME_HALF_WIDTH;
        boolean north = isInFrameDepth(z, -HALF_SECTOR - 1);
        boolean south = isInFrameDepth(z, HALF_SECTOR - 1);
        boolean west = isInFrameDepth(x, -HALF_SECTOR - 1);
        boolean east = isInFrameDepth(x, HALF_SECTOR - 1);
        // Each frame starts one block outside the band and runs five blocks deep (north covers z
        // -65 to -61), and it is wider than the opening's half-width of 5.
        return alongX && (north || south) || alongZ && (west || east);
    }

    private static boolean isInBand(int coord, int bandStart) {
        return coord >= bandStart && coord < bandStart + WALL_THICKNESS;
    }

    private static boolean isInFrameDepth(int coord, int start) {
        return coord >= start && coord < start + GATE_FRAME_DEPTH;
    }
}
