// Stand-in for Minecraft's BiomeManager (the game can't be had here): handed to applyCarvers (no biome lookups are made).
package net.minecraft.world.level.biome;

public class BiomeManager {
}
