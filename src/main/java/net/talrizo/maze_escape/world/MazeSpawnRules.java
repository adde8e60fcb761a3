/*
 * Cancels natural and chunk-generation mob spawns in the maze dimension that land above y 87 or on
 * a wall column. It acts only above y 41 and where the ScorchZone ring distance is at most 12, and
 * lets every other spawn through.
 */
package net.talrizo.maze_escape.world;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.scorch.ScorchZone;

public final class MazeSpawnRules {
    private MazeSpawnRules() {
    }

    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        MobSpawnType type = event.getSpawnType();
        if (type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION) {
            return;
        }

        ServerLevel level = event.getLevel().getLevel();
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }

        // DIG_MIN_Y plus 21 is y 41, so spawns at or below it are never cancelled.
        if (event.getY() <= MazeZones.DIG_MIN_Y + 21) {
            return;
        }

        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            return;
        }

        // Floor maps spawn coordinates to block columns so negatives round down, for example -0.5
        // becomes -1 rather than 0.
        int x = (int) Math.floor(event.getX());
        int z = (int) Math.floor(event.getZ());

        if (ScorchZone.distance(x, z, world.rings()) > 12) {
            return;
        }

        if (event.getY() > 87.0 || world.isWall(x, z)) {
            event.setSpawnCancelled(true);
        }
    }
}
