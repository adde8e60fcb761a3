// Stand-in for Minecraft's GenerationStep (the game can't be had here): only what maze_escape uses.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public enum Carving { AIR, LIQUID }
}
