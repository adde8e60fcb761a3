// Stand-in for Minecraft's SoundInstance: a sound's settings as the sound manager reads them (nothing is played).
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    float getVolume();

    default boolean canStartSilent() { return false; }

    default boolean canPlaySound() { return true; }

    static RandomSource createUnseededRandom() { return RandomSource.create(); }
}
