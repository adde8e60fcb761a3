package net.talrizo.maze_escape.world;

import net.minecraft.server.level.ServerLevel;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeWorld;

// the maze's day/night, read from the dimension's saved maze state
public final class MazeTime {
    // returned to mean "leave vanilla time alone"
    public static final long NO_OVERRIDE = -1L;

    private MazeTime() {
    }

    /**
     * Returns the vanilla day time derived from the maze clock. It returns NO_OVERRIDE outside the
     * maze dimension, while the level has no chunk source, or when no maze world is found, so
     * callers must test for it before applying the value.
     */
    public static long dayTime(ServerLevel level) {
        // only the maze dimension gets its own time
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL) || level.getChunkSource() == null) {
            return NO_OVERRIDE;
        }

        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            return NO_OVERRIDE;
        }

        return world.state().vanillaDayTime(
                MazeConfig.DAY_LENGTH.get(),
                MazeConfig.NIGHT_LENGTH.get()
        );
    }
}
