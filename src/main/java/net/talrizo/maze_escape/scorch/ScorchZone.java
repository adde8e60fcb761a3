package net.talrizo.maze_escape.scorch;

import net.talrizo.maze_escape.maze.MazeGrid;

/**
 * The shared geometry of the outer scorched frame around the maze. Pure
 * arithmetic on the current {@link MazeGrid} origin.
 */
public final class ScorchZone {
    /** Band distances 1..WALL_THICKNESS are the wall shell; 13+ is yard. */
    public static final int WALL_THICKNESS = 12;
    /** Width of the yard. */
    public static final int YARD_WIDTH = 64;

    /**
     * Faces are added to salts in ScorchYard, so renumbering them reshuffles the generated yard.
     */
    public static final int FACE_NORTH = 0; // -Z, the exit gate's side
    public static final int FACE_SOUTH = 1;
    public static final int FACE_WEST = 2;
    public static final int FACE_EAST = 3;

    private ScorchZone() {
    }

    /** The outermost maze cell's minimum corner coordinate on either axis. */
    public static int mazeMin(int rings) {
        return MazeGrid.sectorOrigin(-rings);
    }

    /** The outermost maze cell's maximum corner coordinate on either axis. */
    public static int mazeMax(int rings) {
        // The maximum is inclusive, one below the next sector's origin.
        return MazeGrid.sectorOrigin(rings + 1) - 1;
    }

    /**
     * Chebyshev distance beyond the outermost maze cell; 0 inside it.
     */
    public static int distance(int x, int z, int rings) {
        // A column 3 past the west edge and 5 past the north edge is at distance 5.
        return Math.max(axisDistance(x, rings), axisDistance(z, rings));
    }

    /** Coordinate along the face a column belongs to. */
    public static int along(int x, int z, int rings) {
        // Ties go to the x axis, meaning the west and east faces, matching face().
        return axisDistance(x, rings) >= axisDistance(z, rings) ? z : x;
    }

    /** One of {@link #FACE_NORTH}/{@link #FACE_SOUTH}/{@link #FACE_WEST}/{@link #FACE_EAST}. */
    public static int face(int x, int z, int rings) {
        // This must use the same test as along() so that face and along agree.
        if (axisDistance(x, rings) >= axisDistance(z, rings)) {
            return x < mazeMin(rings) ? FACE_WEST : FACE_EAST;
        }
        return z < mazeMin(rings) ? FACE_NORTH : FACE_SOUTH;
    }

    /** True on the corner wedges, outside the maze range on both axes. */
    public static boolean isCorner(int x, int z, int rings) {
        // render skips these wedges, so face() and along() only matter where exactly one axis is
        // outside.
        return axisDistance(x, rings) > 0 && axisDistance(z, rings) > 0;
    }

    /** True within the wall band of the ground shell. */
    public static boolean isOuterWall(int distance) {
        return distance >= 1 && distance <= WALL_THICKNESS;
    }

    /** True past the wall band, where the ground yard lives. */
    public static boolean isOutside(int distance) {
        return distance > WALL_THICKNESS;
    }

    /**
     * With min 0 and max 99: coordinate -5 gives 5, 103 gives 4, and 50 gives 0.
     */
    private static int axisDistance(int coord, int rings) {
        int min = mazeMin(rings);
        int max = mazeMax(rings);
        if (coord < min) {
            return min - coord;
        }
        if (coord > max) {
            return coord - max;
        }
        return 0;
    }
}
