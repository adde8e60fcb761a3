/*
 * Provides a looping, listener-relative weather sound whose volume and pitch follow
 * SandstormClient's intensity on every tick. The sound stops itself once the intensity falls below
 * 0.02.
 */
package net.talrizo.maze_escape.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class SandstormSound extends AbstractTickableSoundInstance {

    private static final float MIN_INTENSITY = 0.02f;
    private static final float MAX_VOLUME = 0.6f;

    public SandstormSound() {
        super(SoundEvents.ELYTRA_FLYING, SoundSource.WEATHER, SoundInstance.createUnseededRandom());
        this.looping = true;
        this.delay = 0;
        this.volume = 0.01f;
        this.pitch = 0.6f;
        this.relative = true;
    }

    @Override
    public void tick() {
        float intensity = SandstormClient.intensity();
        if (intensity < MIN_INTENSITY) {
            this.stop();
            return;
        }
        // At full intensity the volume is 0.6 and the pitch 0.8.
        this.volume = intensity * MAX_VOLUME;
        this.pitch = 0.6f + intensity * 0.2f;
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }
}
