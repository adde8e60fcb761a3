package net.talrizo.maze_escape.maze;

import static net.talrizo.maze_escape.maze.MazeConstants.CELL_SIZE;
import static net.talrizo.maze_escape.maze.MazeConstants.WALL_THICKNESS;

import net.minecraft.core.BlockPos;

/**
 * A room: a square footprint of cells at a fixed position in a sector's cell grid.
 */
public record MazeRoom(RoomType type, int sectorX, int sectorZ,
                       /** Cell offset within the sector. */
                       int cellX, int cellZ,
                       /** Size in cells. */
                       int size,
                       long seed,
                       /** Type-specific variant; vault rooms store their district + 1. */
                       int variant) {

    /** Total footprint size in blocks, walls included. */
    public int footprint() {
        // Cells plus one extra wall thickness, so both far sides are walled. For example, size 2
        // gives 2 * 8 + 3 = 19.
        return size * CELL_SIZE + WALL_THICKNESS;
    }

    /** Open interior size. */
    public int interiorSize() {
        // A wall is removed from each side. For example, 19 - 6 = 13.
        return footprint() - 2 * WALL_THICKNESS;
    }

    public int ring() {
        return MazeGrid.ring(sectorX, sectorZ);
    }

    public int localMinX() {
        return cellX * CELL_SIZE;
    }

    public int localMinZ() {
        return cellZ * CELL_SIZE;
    }

    public int worldMinX() {
        return MazeGrid.sectorOrigin(sectorX) + localMinX();
    }

    public int worldMinZ() {
        return MazeGrid.sectorOrigin(sectorZ) + localMinZ();
    }

    public int worldMaxX() {
        return worldMinX() + footprint() - 1;
    }

    public int worldMaxZ() {
        return worldMinZ() + footprint() - 1;
    }

    public boolean containsLocal(int localX, int localZ) {
        // Half-open bounds over the whole footprint, which reaches WALL_THICKNESS past the room's
        // last cell.
        return localX >= localMinX() && localX < localMinX() + footprint()
                && localZ >= localMinZ() && localZ < localMinZ() + footprint();
    }

    public boolean containsCell(int cellX, int cellZ) {
        // Cell test covers only the size cells, not the extra wall strip that footprint adds.
        return cellX >= this.cellX && cellX < this.cellX + size
                && cellZ >= this.cellZ && cellZ < this.cellZ + size;
    }

    public boolean isInteriorLocal(int localX, int localZ) {
        // Shifts to interior coordinates, so 0 is the first block inside the near wall.
        int ix = localX - localMinX() - WALL_THICKNESS;
        int iz = localZ - localMinZ() - WALL_THICKNESS;
        int interior = interiorSize();
        return ix >= 0 && ix < interior && iz >= 0 && iz < interior;
    }

    /** Absolute-coordinate interior check (inside the footprint, off its walls). */
    public boolean isInterior(int x, int z) {
        int ix = interiorX(x);
        int iz = interiorZ(z);
        int interior = interiorSize();
        return ix >= 0 && ix < interior && iz >= 0 && iz < interior;
    }

    /** Absolute coordinate to room-local interior coordinate. */
    public int interiorX(int x) {
        return x - worldMinX() - WALL_THICKNESS;
    }

    public int interiorZ(int z) {
        return z - worldMinZ() - WALL_THICKNESS;
    }

    /** Stable identifier usable as a persistence key for this room. */
    public long key() {
        // y is fixed at 0 and the type is left out, so rooms sharing a min corner would share a
        // key.
        return BlockPos.asLong(worldMinX(), 0, worldMinZ());
    }
}
