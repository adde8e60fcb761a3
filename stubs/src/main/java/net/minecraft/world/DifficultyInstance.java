// Stand-in for Minecraft's DifficultyInstance (the game can't be had here): the local difficulty handed to spawning mobs.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }
}
