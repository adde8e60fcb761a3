package net.talrizo.maze_escape.maze;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.talrizo.maze_escape.maze.room.RoomPlanner;
import net.talrizo.maze_escape.maze.sector.RingRoad;
import net.talrizo.maze_escape.maze.shift.WallMove;

/**
 * The layouts of one sector across its wall-shift steps, with the rooms planned on it, the
 * blocks each moving wall sweeps over and the walls that never open at any step.
 */
public final class SectorHistory {
    public static final int TRACK_NONE = 0;
    public static final int TRACK_EDGE = 1;
    public static final int TRACK_GROOVE = 2;

    /** Cells per side of a sector. */
    private static final int SIZE = 16;

    /** Gate cells on the sector edges next to the origin, kept from shifting. */
    private static final int GATE_CELL_MIN = 6;
    private static final int GATE_CELL_MAX = 9;

    /** Highest step bit that fits in an int. */
    private static final int MAX_STEP_BIT = 31;

    private final List<SectorLayout> layouts = new ArrayList<>();
    private final List<List<WallMove>> steps = new ArrayList<>();
    /** Rooms planned on this sector. */
    private final List<MazeRoom> rooms = new ArrayList<>();
    /**
     * One entry per block: 16 cells of 8 blocks give 128 by 128, indexed localZ * 128 + localX.
     */
    private final byte[] tracks = new byte[SIZE * 8 * SIZE * 8];
    /** Bit s set when a moving wall swept the block at step s. */
    private final int[] trackSteps = new int[SIZE * 8 * SIZE * 8];
    /** Walls that are closed in every layout. */
    private final boolean[] stableWest = new boolean[16 * 16];
    private final boolean[] stableNorth = new boolean[16 * 16];
    /** Whether boulevards run through this sector. */
    private boolean boulevard;

    private SectorHistory() {
    }

    /**
     * Plans the rooms, generates the step-zero layout and simulates every shift step.
     */
    public static SectorHistory build(
        PositionalRandomFactory factory,
        int sectorX,
        int sectorZ,
        int rings,
        int boundaryOpenings,
        double loopChance,
        int maxSteps,
        int movesPerStep
    ) {
        SectorHistory history = new SectorHistory();
        int ring = MazeGrid.ring(sectorX, sectorZ);
        history.boulevard = Boulevards.isActive(ring);
        // Rooms are planned before the layout so it is generated around them.
        history.rooms.addAll(RoomPlanner.plan(factory, sectorX, sectorZ, ring));
        SectorLayout current = SectorLayout.generate(
            factory, sectorX, sectorZ, rings, boundaryOpenings, loopChance, history.rooms);
        history.layouts.add(current);
        boolean[] blocked = gateBlockedPaths(sectorX, sectorZ);

        // Walls on and around rooms and boulevards stay fixed at every step.
        boolean[] lockedWest = new boolean[SIZE * SIZE];
        boolean[] lockedNorth = new boolean[lockedWest.length];
        for (MazeRoom room : history.rooms) {
            lockRoom(room, blocked, lockedWest, lockedNorth);
        }
        if (history.boulevard) lockBoulevards(lockedWest, lockedNorth);
        // Ring road sectors never shift.
        if (RingRoad.isZone(sectorX, sectorZ)) {
            Arrays.fill(lockedWest, true);
            Arrays.fill(lockedNorth, true);
        }

        for (int step = 1; step <= maxSteps; step++) {
            // The step works on a copy, so every earlier layout stays as it was.
            SectorLayout next = current.copy();
            List<WallMove> moves = next.planStep(
                factory.at(sectorX, step, sectorZ), movesPerStep, blocked, lockedWest, lockedNorth);
            history.layouts.add(next);
            history.steps.add(moves);
            for (WallMove move : moves) history.markTrack(move, step);
            current = next;
        }
        history.computeStableWalls();
        return history;
    }

    public int maxSteps() {
        return steps.size();
    }

    /** The layout after the given step, clamped to the recorded steps. */
    public SectorLayout layout(int step) {
        // A negative step gives the step-zero layout, and a step past the end gives the last one.
        return layouts.get(Math.max(0, Math.min(step, layouts.size() - 1)));
    }

    public List<WallMove> moves(int step) {
        // Steps are 1-based: step 1 reads index 0, and step 0 or a step past maxSteps throws.
        return steps.get(step - 1);
    }

    public List<MazeRoom> rooms() {
        return rooms;
    }

    /** The planned room containing a local-space position, if any. */
    public MazeRoom roomAtLocal(int localX, int localZ) {
        for (MazeRoom room : rooms) {
            if (room.containsLocal(localX, localZ)) return room;
        }
        return null;
    }

    /** Whether the pillar at a cell corner is left open. */
    public boolean isOpenPillar(int cellX, int cellZ) {
        // Only the step-zero layout is consulted here.
        if (layouts.get(0).isOpenPillar(cellX, cellZ)) return true;
        if (!boulevard) return false;
        // Boulevards keep the pillars along the middle row and column open.
        return (cellZ == 8 && cellX >= 1) || (cellX == 8 && cellZ >= 1);
    }

    /** The track lane of a block: TRACK_NONE, TRACK_EDGE or TRACK_GROOVE. */
    public int track(int localX, int localZ) {
        return tracks[localZ * (SIZE * 8) + localX];
    }

    /** Bit s set when a moving wall swept the block at step s. */
    public int trackSteps(int localX, int localZ) {
        return trackSteps[localZ * (SIZE * 8) + localX];
    }

    /** Whether this wall is closed in every layout. */
    public boolean isStableWall(boolean westBand, int cellX, int cellZ) {
        int index = cellZ * 16 + cellX;
        return westBand ? stableWest[index] : stableNorth[index];
    }

    /**
     * Locks the walls along the boulevard rows and columns.
     */
    private static void lockBoulevards(boolean[] lockedWest, boolean[] lockedNorth) {
        for (int cell = 0; cell < SIZE; cell++) {
            // Offsets 112 and 128 are the starts of rows 7 and 8; the indexes also lock the north
            // walls of columns 7 and 8 and the west walls of column 8.
            lockedWest[112 + cell] = true;
            lockedWest[128 + cell] = true;
            lockedNorth[128 + cell] = true;
            lockedNorth[cell * 16 + 7] = true;
            lockedNorth[cell * 16 + 8] = true;
            lockedWest[cell * 16 + 8] = true;
        }
    }

    /** Blocks a room's cells and locks every wall on or around it. */
    private static void lockRoom(MazeRoom room, boolean[] blocked, boolean[] lockedWest, boolean[] lockedNorth) {
        for (int cellZ = room.cellZ(); cellZ < room.cellZ() + room.size(); cellZ++) {
            for (int cellX = room.cellX(); cellX < room.cellX() + room.size(); cellX++) {
                blocked[cellZ * 16 + cellX] = true;
            }
        }
        for (int cellZ = room.cellZ(); cellZ < room.cellZ() + room.size(); cellZ++) {
            // The <= also locks the wall on the room's east side, unless the room reaches column
            // 16.
            for (int cellX = room.cellX(); cellX <= room.cellX() + room.size() && cellX < 16; cellX++) {
                lockedWest[cellZ * 16 + cellX] = true;
            }
        }
        for (int cellX = room.cellX(); cellX < room.cellX() + room.size(); cellX++) {
            // The <= also locks the wall below the room, unless the room reaches row 16.
            for (int cellZ = room.cellZ(); cellZ <= room.cellZ() + room.size() && cellZ < 16; cellZ++) {
                lockedNorth[cellZ * 16 + cellX] = true;
            }
        }
    }

    private void computeStableWalls() {
        // Every wall starts out stable, and any layout that opens it clears the flag.
        Arrays.fill(stableWest, true);
        Arrays.fill(stableNorth, true);
        for (SectorLayout layout : layouts) {
            for (int cellZ = 0; cellZ < 16; cellZ++) {
                for (int cellX = 0; cellX < 16; cellX++) {
                    int index = cellZ * 16 + cellX;
                    if (layout.isOpenWest(cellX, cellZ)) stableWest[index] = false;
                    if (layout.isOpenNorth(cellX, cellZ)) stableNorth[index] = false;
                }
            }
        }
    }

    private static boolean[] gateBlockedPaths(int sectorX, int sectorZ) {
        boolean[] blocked = new boolean[SIZE * SIZE];
        int last = 15;
        for (int cell = GATE_CELL_MIN; cell <= GATE_CELL_MAX; cell++) {
            // Each of the four sectors next to the origin blocks gate cells 6 through 9 on its
            // edge that faces the origin sector.
            if (sectorX == 0 && sectorZ == -1) blocked[last * 16 + cell] = true;
            if (sectorX == 0 && sectorZ == 1) blocked[cell] = true;
            if (sectorX == -1 && sectorZ == 0) blocked[cell * 16 + last] = true;
            if (sectorX == 1 && sectorZ == 0) blocked[cell * 16] = true;
        }
        return blocked;
    }

    private void markTrack(WallMove move, int step) {
        // Marks the five-block band swept by the moving wall with this step's bit.
        int cell = 8;
        int wall = 3;
        // Steps from 31 on all share bit 31, which is the sign bit, so those steps cannot be told
        // apart.
        int stepBit = 1 << Math.min(step, MAX_STEP_BIT);
        if (move.westBand()) {
            // For example, a move from cell 2 to cell 4 covers x 16 through 34. Across the band it
            // starts 3 blocks into the cell and is 5 blocks wide.
            int minX = Math.min(move.fromX(), move.toX()) * cell;
            int maxX = Math.max(move.fromX(), move.toX()) * cell + wall - 1;
            int startZ = move.fromZ() * cell + wall;
            for (int offset = 0; offset < 5; offset++) {
                for (int x = minX; x <= maxX; x++) {
                    mark(x, startZ + offset, lane(offset), stepBit);
                }
            }
        } else {
            int minZ = Math.min(move.fromZ(), move.toZ()) * cell;
            int maxZ = Math.max(move.fromZ(), move.toZ()) * cell + wall - 1;
            int startX = move.fromX() * cell + wall;
            for (int offset = 0; offset < 5; offset++) {
                for (int z = minZ; z <= maxZ; z++) {
                    mark(startX + offset, z, lane(offset), stepBit);
                }
            }
        }
    }

    /** The lane a row of the swept band is marked with. */
    private static int lane(int offset) {
        // Offsets 0, 2 and 4 are edges; offsets 1 and 3 are grooves.
        return offset == 1 || offset == 3 ? TRACK_GROOVE : TRACK_EDGE;
    }

    private void mark(int localX, int localZ, int value, int stepBit) {
        int index = localZ * (SIZE * 8) + localX;
        // The highest lane is kept, so a groove is never overwritten by an edge where bands cross;
        // step bits are always added.
        if (value > tracks[index]) tracks[index] = (byte) value;
        trackSteps[index] |= stepBit;
    }
}
