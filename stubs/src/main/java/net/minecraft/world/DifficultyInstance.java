// Stand-in for Minecraft's DifficultyInstance (the game can't be had here): the local difficulty handed to spawning mobs.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effective;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        float day = Math.min(1.0F, Math.max(0.0F, (levelTime - 72000.0F) / 1440000.0F)) * 0.25F;
        this.effective = base == Difficulty.PEACEFUL ? 0.0F : base.getId() * (0.75F + day + moonBrightness * 0.25F);
    }

    public Difficulty getDifficulty() { return base; }

    public float getEffectiveDifficulty() { return effective; }

}
