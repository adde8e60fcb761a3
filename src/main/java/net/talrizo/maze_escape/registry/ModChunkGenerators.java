package net.talrizo.maze_escape.registry;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.talrizo.maze_escape.world.MazeChunkGenerator;

/**
 * DeferredRegister for the maze ChunkGenerator MapCodec.
 */
public final class ModChunkGenerators {
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "maze_escape");

    /**
     * Registered as type id "maze_escape:maze", which saved dimension data refers to. It may share
     * an id with the biome source because the registries differ.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<MazeChunkGenerator>> MAZE =
            CHUNK_GENERATORS.register("maze", () -> MazeChunkGenerator.CODEC);

    private ModChunkGenerators() {
    }
}
