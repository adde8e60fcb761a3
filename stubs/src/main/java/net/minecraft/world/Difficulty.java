// Stand-in for Minecraft's Difficulty (the game can't be had here): the game's difficulty levels.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;
}
