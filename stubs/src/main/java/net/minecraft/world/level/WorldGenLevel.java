// Stand-in for Minecraft's WorldGenLevel (the game can't be had here): what features and structures are placed into.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
