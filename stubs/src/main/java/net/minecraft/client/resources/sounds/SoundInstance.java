// Stand-in for Minecraft's SoundInstance: a sound's settings as the sound manager reads them (nothing is played).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    ResourceLocation getLocation();
    SoundSource getSource();
    boolean isLooping();
    float getVolume();
    float getPitch();

    default boolean canStartSilent() { return false; }

    default boolean canPlaySound() { return true; }

    static RandomSource createUnseededRandom() { return RandomSource.create(); }
}
