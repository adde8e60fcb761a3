// Stand-in for Minecraft's PositionalRandomFactory (the game can't be had here): random sources derived
// from a seed and a position or a name.
package net.minecraft.world.level.levelgen;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface PositionalRandomFactory {
    RandomSource at(int x, int y, int z);

    RandomSource fromHashOf(String name);

    default RandomSource fromHashOf(ResourceLocation name) { return fromHashOf(name.toString()); }

    /** A factory of its own for a seed: each answer is a fresh source seeded by mixing the seed with the input. */
    static PositionalRandomFactory of(long seed) {
        return new PositionalRandomFactory() {
            @Override
            public RandomSource at(int x, int y, int z) {
                long h = mix(seed ^ mix(x * 0x9E3779B97F4A7C15L + mix(y * 0xC2B2AE3D27D4EB4FL + mix(z + 0x165667B19E3779F9L))));
                return RandomSource.create(h);
            }

            @Override
            public RandomSource fromHashOf(String name) {
                long h = 1125899906842597L;
                for (int i = 0; i < name.length(); i++) {
                    h = 31 * h + name.charAt(i);
                }
                return RandomSource.create(mix(seed ^ mix(h)));
            }
        };
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
