// Stand-in for Minecraft's RandomState (the game can't be had here): per-level random factories named by id,
// all derived from the world seed.
package net.minecraft.world.level.levelgen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class RandomState {
    private final long seed;
    private final Map<ResourceLocation, PositionalRandomFactory> factories = new HashMap<>();

    private RandomState(long seed) {
        this.seed = seed;
    }

    public static RandomState create(long seed) {
        return new RandomState(seed);
    }

    public synchronized PositionalRandomFactory getOrCreateRandomFactory(ResourceLocation id) {
        return factories.computeIfAbsent(id,
                key -> PositionalRandomFactory.of(PositionalRandomFactory.of(seed).fromHashOf(key).nextLong()));
    }
}
