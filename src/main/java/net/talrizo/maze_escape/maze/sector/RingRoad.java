package net.talrizo.maze_escape.maze.sector;

import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeGrid;

/**
 * The ring road: a two-cell lane along the centre-facing edge of the sectors on the road ring,
 * kept free of rooms.
 */
public final class RingRoad {
    /** The innermost ring the road may take. */
    private static final int MIN_RING = 2;
    /** The last cell index within a sector. */
    private static final int LAST = 15;
    /** Cells per sector side. */
    private static final int CELLS = 16;

    private RingRoad() {
    }

    /** The ring the road runs on: one inside the configured ring count, never below {@link #MIN_RING}. */
    public static int roadRing() {
        // With six configured rings the road takes ring 5; with two or fewer configured rings it
        // stays on ring 2.
        return Math.max(MIN_RING, MazeConfig.RINGS.get() - 1);
    }

    /** Whether the sector lies on or beyond the road ring. */
    public static boolean isZone(int sectorX, int sectorZ) {
        return MazeGrid.ring(sectorX, sectorZ) >= roadRing();
    }

    /** Whether the sector lies on the road ring. */
    public static boolean isRingRoad(int sectorX, int sectorZ) {
        return MazeGrid.ring(sectorX, sectorZ) == roadRing();
    }

    /**
     * Whether the given cell of the given ring-road sector is lane: the two cells along the
     * centre-facing edge of the sector. A corner sector keeps only the square where its column
     * and row strips meet.
     */
    public static boolean isLaneCell(int sectorX, int sectorZ, int cellX, int cellZ) {
        if (!isRingRoad(sectorX, sectorZ)) {
            return false;
        }
        int ring = roadRing();
        boolean alongColumn = Math.abs(sectorX) == ring;
        boolean alongRow = Math.abs(sectorZ) == ring;
        // An east-side sector (x equal to ring) faces the centre with cells 0 and 1, and a
        // west-side one with cells 14 and 15. Any other column gives false.
        boolean inwardColumn = sectorX == ring ? cellX <= 1 : sectorX == -ring && cellX >= LAST - 1;
        boolean inwardRow = sectorZ == ring ? cellZ <= 1 : sectorZ == -ring && cellZ >= LAST - 1;
        // A corner sector lies on both strips and keeps only the 2×2 square where they cross.
        if (alongColumn && alongRow) {
            return inwardColumn && inwardRow;
        }
        // If neither coordinate equals the ring, inwardRow is false, so the cell is not lane.
        return alongColumn ? inwardColumn : inwardRow;
    }

    /** Whether the global cell lies on the road. */
    public static boolean isLaneGlobal(int globalCellX, int globalCellZ) {
        // Floor division keeps negative coordinates right: global cell -1 is cell 15 of sector -1,
        // not cell -1 of sector 0.
        return isLaneCell(Math.floorDiv(globalCellX, CELLS), Math.floorDiv(globalCellZ, CELLS),
                Math.floorMod(globalCellX, CELLS), Math.floorMod(globalCellZ, CELLS));
    }

    /** Whether the global cell's sector lies on or beyond the road ring. */
    public static boolean isZoneGlobal(int globalCellX, int globalCellZ) {
        return isZone(Math.floorDiv(globalCellX, CELLS), Math.floorDiv(globalCellZ, CELLS));
    }

    /** Whether the block lies in a lane cell; cells are eight blocks wide. */
    public static boolean isLane(int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        if (!isRingRoad(sectorX, sectorZ)) {
            return false;
        }
        // Cells are eight blocks, so an offset of 17 blocks from the sector origin is cell 2.
        int cellX = (x - MazeGrid.sectorOrigin(sectorX)) / 8;
        int cellZ = (z - MazeGrid.sectorOrigin(sectorZ)) / 8;
        return isLaneCell(sectorX, sectorZ, cellX, cellZ);
    }

    /**
     * Whether the boundary between the cell and its west (or, if not {@code westSide}, north)
     * neighbour separates lane from non-lane ground, with the non-lane side on or beyond the road
     * ring.
     */
    public static boolean isLaneEdge(int sectorX, int sectorZ, boolean westSide, int cellX, int cellZ) {
        int globalX = sectorX * CELLS + cellX;
        int globalZ = sectorZ * CELLS + cellZ;
        // The neighbour may sit in the next sector; working in global cells covers that.
        int otherX = westSide ? globalX - 1 : globalX;
        int otherZ = westSide ? globalZ : globalZ - 1;
        boolean here = isLaneGlobal(globalX, globalZ);
        boolean there = isLaneGlobal(otherX, otherZ);
        if (here == there) {
            return false;
        }
        // Only the non-lane side is tested against the zone, so lane bordering ground inside the
        // road ring is not an edge.
        return here ? isZoneGlobal(otherX, otherZ) : isZoneGlobal(globalX, globalZ);
    }

    /** Whether a room footprint would reach the lane. */
    public static boolean blocksRoom(int sectorX, int sectorZ, int localX, int localZ, int size) {
        if (!isRingRoad(sectorX, sectorZ)) {
            return false;
        }
        // The footprint is checked with a one-cell margin on every side.
        for (int x = localX - 1; x <= localX + size; x++) {
            for (int z = localZ - 1; z <= localZ + size; z++) {
                if (isLaneGlobal(sectorX * CELLS + x, sectorZ * CELLS + z)) {
                    return true;
                }
            }
        }
        return false;
    }
}
