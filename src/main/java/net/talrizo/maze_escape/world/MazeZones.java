package net.talrizo.maze_escape.world;

import net.minecraft.core.BlockPos;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.maze.glade.GladeBuilder;
import net.talrizo.maze_escape.scorch.ScorchZone;

public final class MazeZones {
    /**
     * Both bounds are inclusive, so the glade is 125 blocks square on each axis, from -61 to 63.
     */
    public static final int GLADE_MIN = -61;
    public static final int GLADE_MAX = 63;

    public static final int DIG_MIN_Y = 20;
    public static final int BUILD_MAX_Y = 70;

    // build height allowed inside safe rooms
    public static final int SAFE_ROOM_BUILD_HEIGHT = 20;

    // the gate lanes stay unbuildable so they can't be walled shut
    private static final int GATE_KEEP_HALF_WIDTH = 11;
    private static final int GATE_KEEP_DEPTH = 6;

    // half width of the protected area around the glade box
    private static final int BOX_KEEP_HALF_WIDTH = 5;

    // band outside the labyrinth edge where building is height-limited
    private static final int NEAR_WALL_BAND = 16;
    private static final int NEAR_WALL_BUILD_HEIGHT = SAFE_ROOM_BUILD_HEIGHT;

    private MazeZones() {
    }

    public static boolean isGladeInterior(int x, int z) {
        return x >= GLADE_MIN && x <= GLADE_MAX
                && z >= GLADE_MIN && z <= GLADE_MAX;
    }

    public static boolean isGladeInterior(BlockPos pos) {
        return isGladeInterior(pos.getX(), pos.getZ());
    }

    /**
     * Desert minus the highlands. A null world is never desert.
     */
    public static boolean isScorchDesert(MazeWorld world, int x, int z) {
        return isDesert(world, x, z) && !world.scorch().isHighlands(x, z);
    }

    /** Anywhere outside the labyrinth footprint. */
    public static boolean isDesert(MazeWorld world, int x, int z) {
        return world != null && ScorchZone.isOutside(ScorchZone.distance(x, z, world.rings()));
    }

    /**
     * The order matters. The glade rules win first, then the desert rules, and safe rooms come
     * last. With a null world only the glade can allow building.
     */
    public static boolean isBuildable(MazeWorld world, BlockPos pos) {
        if (isGladeBuildable(pos)) {
            return true;
        }

        // outside the labyrinth footprint the desert rules apply
        if (world != null) {
            int distance = ScorchZone.distance(pos.getX(), pos.getZ(), world.rings());
            if (ScorchZone.isOutside(distance)) {
                return isDesertBuildable(distance, pos.getY());
            }
        }

        // inside safe and village rooms building is allowed between y 40 and 60
        return isSafeRoom(world, pos.getX(), pos.getZ())
                && pos.getY() >= 40
                && pos.getY() <= 60;
    }

    public static boolean isSafeRoom(MazeWorld world, int x, int z) {
        if (world == null) {
            return false;
        }
        MazeRoom room = world.roomAt(x, z);
        if (room == null || !room.isInterior(x, z)) {
            return false;
        }
        RoomType type = room.type();
        return type == RoomType.SAFE || type == RoomType.VILLAGE;
    }

    public static boolean isGladeBuildable(BlockPos pos) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();

        // inside the glade, between DIG_MIN_Y and BUILD_MAX_Y
        if (!isGladeInterior(x, z) || y < DIG_MIN_Y || y > BUILD_MAX_Y) {
            return false;
        }
        if (isGateLane(x, z)) {
            return false;
        }
        return !isBoxArea(x, y, z);
    }

    // building rules outside the labyrinth footprint
    private static boolean isDesertBuildable(int distance, int y) {
        // Distance 15 gives depth 3, so building is allowed only below y 40. Distance 25 gives
        // depth 13, so up to y 60 is allowed. Past depth 16 any y above 0 is allowed.
        int depth = distance - 12;
        // close to the labyrinth edge nothing may be built from y 40 up
        if (depth <= 5 && y >= 40) {
            return false;
        }
        // a little further out building stops above y 60
        if (depth <= NEAR_WALL_BAND && y > 60) {
            return false;
        }
        return y > 0;
    }

    private static boolean isGateLane(int x, int z) {
        // lanes through the gates, GATE_KEEP_DEPTH blocks deep from the glade edge
        boolean nearNorth = z < GLADE_MIN + GATE_KEEP_DEPTH;
        boolean nearSouth = z > GLADE_MAX - GATE_KEEP_DEPTH;
        boolean nearWest = x < GLADE_MIN + GATE_KEEP_DEPTH;
        boolean nearEast = x > GLADE_MAX - GATE_KEEP_DEPTH;

        return (Math.abs(x) <= GATE_KEEP_HALF_WIDTH && (nearNorth || nearSouth))
                || (Math.abs(z) <= GATE_KEEP_HALF_WIDTH && (nearWest || nearEast));
    }

    /**
     * An 11 by 11 column area around the origin, protected from one block below the box origin
     * upward.
     */
    private static boolean isBoxArea(int x, int y, int z) {
        return Math.abs(x) <= BOX_KEEP_HALF_WIDTH
                && Math.abs(z) <= BOX_KEEP_HALF_WIDTH
                && y >= GladeBuilder.BOX_ORIGIN.getY() - 1;
    }
}
