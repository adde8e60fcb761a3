/*
 * Chooses the biome for each noise cell. Cells within the scorch-zone limit for the configured
 * ring count get the maze biome. Cells outside it get the highlands biome when one is configured
 * and the active scorch terrain marks the spot as highlands, and the scorch biome otherwise. The
 * codec stores the three biome holders, with highlands optional, and collectPossibleBiomes lists
 * two or three biomes to match.
 */
package net.talrizo.maze_escape.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.scorch.ScorchTerrain;
import net.talrizo.maze_escape.scorch.ScorchZone;

/** Maze biome inside the labyrinth, scorch biome outside it, with optional highlands in the scorches. */
public class MazeBiomeSource extends BiomeSource {
    public static final MapCodec<MazeBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Biome.CODEC.fieldOf("maze").forGetter(source -> source.maze),
            Biome.CODEC.fieldOf("scorch").forGetter(source -> source.scorch),
            // Optional: when absent, the scorch biome is used everywhere outside the maze.
            Biome.CODEC.optionalFieldOf("highlands").forGetter(source -> source.highlands)
    ).apply(instance, MazeBiomeSource::new));

    private final Holder<Biome> maze;
    private final Holder<Biome> scorch;
    private final Optional<Holder<Biome>> highlands;

    public MazeBiomeSource(Holder<Biome> maze, Holder<Biome> scorch, Optional<Holder<Biome>> highlands) {
        this.maze = maze;
        this.scorch = scorch;
        this.highlands = highlands;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // Highlands is listed as a possible biome only when it is configured.
        return highlands.map(h -> Stream.of(maze, scorch, h)).orElseGet(() -> Stream.of(maze, scorch));
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        // Noise coordinates are in quarter units of four blocks, so x = 3 becomes block 12. y is
        // ignored, so a column has the same biome at every height.
        int blockX = QuartPos.toBlock(x);
        int blockZ = QuartPos.toBlock(z);
        // The ring count is read from the config on every call.
        if (!ScorchZone.isOutside(ScorchZone.distance(blockX, blockZ, MazeConfig.RINGS.get()))) {
            return maze;
        }
        // When no scorch terrain is active, or highlands is absent, the scorch biome is used.
        ScorchTerrain terrain = ScorchTerrain.active();
        return highlands.isPresent() && terrain != null && terrain.isHighlands(blockX, blockZ)
                ? highlands.get() : scorch;
    }
}
