package net.talrizo.maze_escape.maze;

/**
 * World-space layout constants for generated mazes.
 */
public final class MazeConstants {

    /** Passable corridor width. */
    public static final int CORRIDOR_WIDTH = 5;

    /** Exterior wall thickness shared by room walls and external maze walls. */
    public static final int WALL_THICKNESS = 3;

    /** One grid cell = one passable corridor and its wall. */
    public static final int CELL_SIZE = CORRIDOR_WIDTH + WALL_THICKNESS;

    /** Grid cells along one side of a sector. */
    public static final int CELLS_PER_SECTOR = 16;

    /** One maze sector in blocks. */
    public static final int SECTOR_SIZE = CELLS_PER_SECTOR * CELL_SIZE;

    /** Center-to-edge radius of a maze sector. */
    public static final int HALF_SECTOR = SECTOR_SIZE / 2;

    /** Lowest generated height. */
    public static final int MIN_Y = 0;

    /**
     * Derived values: CELL_SIZE 8, SECTOR_SIZE 128, HALF_SECTOR 64, FLOOR_Y 40, WALL_TOP_Y 87, all
     * within this height.
     */
    public static final int WORLD_HEIGHT = 128;

    /** Corridor and room interiors share this floor level. */
    public static final int FLOOR_Y = MIN_Y + 40;

    /** External wall height. */
    public static final int WALL_HEIGHT = 47;

    /** Highest external-wall voxel. */
    public static final int WALL_TOP_Y = FLOOR_Y + WALL_HEIGHT;

    /** Half-size of the maze entrance opening. */
    public static final int GATE_HALF_WIDTH = CORRIDOR_WIDTH;

    private MazeConstants() {}
}
