// Stand-in for Minecraft's Climate (the game can't be had here): the sampler handed to biome sources (no climate noise).
package net.minecraft.world.level.biome;

public class Climate {
    public static class Sampler {
    }
}
