/*
 * Registers the maze biome source's codec as maze_escape:maze, so world-generation data can name
 * this biome source type and have it decoded into a MazeBiomeSource. BIOME_SOURCES has to be
 * attached to the mod event bus before MAZE can resolve.
 */
package net.talrizo.maze_escape.registry;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.talrizo.maze_escape.world.MazeBiomeSource;

/**
 * DeferredRegister for the maze BiomeSource MapCodec.
 */
public final class ModBiomeSources {
    public static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.BIOME_SOURCE, "maze_escape");

    public static final DeferredHolder<MapCodec<? extends BiomeSource>, MapCodec<MazeBiomeSource>> MAZE =
            BIOME_SOURCES.register("maze", () -> MazeBiomeSource.CODEC);

    private ModBiomeSources() {
    }
}
