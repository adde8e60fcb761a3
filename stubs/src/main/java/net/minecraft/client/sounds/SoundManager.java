// Stand-in for Minecraft's SoundManager: plays nothing; records every sound started and ticks the tickable ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    /** Stand-in record: every sound that started, in order; and the tickable ones still playing. */
    public final List<SoundInstance> played = new ArrayList<>();
    public final List<TickableSoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound() || (sound.getVolume() <= 0F && !sound.canStartSilent())) return;
        played.add(sound);
        if (sound instanceof TickableSoundInstance tickable && !tickable.isStopped()) playing.add(tickable);
    }

    public void tick(boolean paused) {
        if (paused) return;
        for (TickableSoundInstance sound : List.copyOf(playing)) {
            sound.tick();
            if (sound.isStopped()) playing.remove(sound);
        }
    }
}
