// Stand-in for Minecraft's ConfiguredFeature (the game can't be had here): a feature that places itself at a position.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ConfiguredFeature<FC, F> {
    private final Placer placer;

    public ConfiguredFeature(Placer placer) {
        this.placer = placer;
    }

    /** Places the feature; false when it did not fit. */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return placer.place(level, random, origin);
    }

    @FunctionalInterface
    public interface Placer {
        boolean place(WorldGenLevel level, RandomSource random, BlockPos origin);
    }
}
