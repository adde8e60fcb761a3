// Stand-in for Minecraft's WorldGenRegion (the game can't be had here): the level and chunk being generated,
// handed to buildSurface, applyCarvers and spawnOriginalMobs.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkAccess;

public class WorldGenRegion {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

}
