// Stand-in for Minecraft's DeltaTracker: the partial tick handed to GUI layers.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = ignoreFrozen -> 0F;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);
}
