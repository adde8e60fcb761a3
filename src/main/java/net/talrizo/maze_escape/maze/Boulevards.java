package net.talrizo.maze_escape.maze;

import net.talrizo.maze_escape.maze.sector.RingRoad;

/**
 * Boulevards are the lanes on sector cells 7 and 8, used in the rings from
 * {@link #MIN_RING} up to (but not including) the ring road.
 */
public final class Boulevards {
    /** The first ring a boulevard may run in. */
    public static final int MIN_RING = 3;
    /** The first lane gridline (the second is {@code FIRST + 1}). */
    public static final int FIRST = 7;
    public static final int SECOND = 8;

    private Boulevards() {}

    /** True in a ring that gets boulevards at all. */
    public static boolean isActive(int ring) {
        // Rings 0 to 2 and the ring-road ring itself never get boulevards.
        return ring >= MIN_RING && ring < RingRoad.roadRing();
    }

    /** True when {@code cell} sits on a boulevard gridline. */
    public static boolean isLane(int cell) {
        return cell == FIRST || cell == SECOND;
    }

    /** True when the cell range {@code [start, start + size)} crosses a boulevard gridline. */
    public static boolean intersects(int start, int size) {
        // Inclusive overlap of [start, start + size - 1] with [7, 8]. For example, start 5 with
        // size 3 covers 5..7 and crosses lane 7.
        return start <= SECOND && start + size - 1 >= FIRST;
    }
}
