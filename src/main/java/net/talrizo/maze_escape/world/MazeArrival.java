package net.talrizo.maze_escape.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.talrizo.maze_escape.maze.MazeWorld;

/**
 * The ride ends: the player steps onto the arrival point in the maze, the box lid is asked to open, and the
 * blindness is removed.
 */
public final class MazeArrival {
    /** Delay in ticks passed to the box lid when requesting it to open. */
    private static final int LID_OPEN_DELAY = 40;

    private MazeArrival() {
    }

    /**
     * Teleports the player to the maze's arrival point (or the fallback position when none is set).
     *
     * @return {@code false} if the maze dimension or its world is not available
     */
    public static boolean arrive(ServerPlayer player) {
        // On a false return the ride is already over, so the player stays where they are and keeps
        // the blindness until it wears off.
        ServerLevel maze = player.server.getLevel(MazeDimensions.MAZE_LEVEL);
        if (maze == null) {
            return false;
        }
        MazeWorld world = MazeChunkGenerator.find(maze);
        if (world == null) {
            return false;
        }
        BlockPos arrival = world.state().arrival();
        // Arrival is at the block centre. Without an arrival point, the player lands at 0.5, 41,
        // 0.5.
        double x = arrival != null ? arrival.getX() + 0.5 : 0.5;
        double y = arrival != null ? arrival.getY() : 41.0;
        double z = arrival != null ? arrival.getZ() + 0.5 : 0.5;
        // The return position is recorded before the teleport so that it captures where the player
        // came from.
        MazePlayers.recordReturn(player);
        player.teleportTo(maze, x, y, z, player.getYRot(), player.getXRot());
        player.removeEffect(MobEffects.BLINDNESS);
        if (arrival != null) {
            // The lid is only opened when a real arrival point exists.
            world.boxLid().requestOpen(LID_OPEN_DELAY);
        }
        return true;
    }
}
