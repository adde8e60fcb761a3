// Stand-in for Minecraft's Structure (the game can't be had here): a jigsaw structure read from
// data/<ns>/worldgen/structure/<path>.json. Only its start piece is placed (a template from start_pool, at
// start_height, projected to project_start_to_heightmap when given); child jigsaw pieces are not followed.
package net.minecraft.world.level.levelgen.structure;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Builds a start that holds just one template piece from start_pool, where the game's jigsaw
 * structure also follows that piece's jigsaws to more pieces. generate never checks biomes, since
 * validBiome and biomeSource go unread, and it draws the pool pick and the rotation from a random
 * seeded by the world seed mixed with the chunk. Only an absolute start_height is read, and any
 * other form gives 0. loadAll, which the game lacks, registers the pool and structure json found
 * on the class path on its first call and keeps entries already registered.
 */
public class Structure {
    private static boolean loaded;

    private final ResourceLocation startPool;
    private final int startHeight;
    private final Heightmap.Types projectToHeightmap;

    public Structure(ResourceLocation startPool, int startHeight, Heightmap.Types projectToHeightmap) {
        this.startPool = startPool;
        this.startHeight = startHeight;
        this.projectToHeightmap = projectToHeightmap;
    }

    public StructureStart generate(RegistryAccess registries, ChunkGenerator generator, BiomeSource biomeSource,
                                   RandomState randomState, StructureTemplateManager templates, long seed,
                                   ChunkPos chunkPos, int references, LevelHeightAccessor heightAccessor,
                                   Predicate<Holder<Biome>> validBiome) {
        RandomSource random = RandomSource.create(seed ^ chunkPos.toLong() * 0x9E3779B97F4A7C15L);
        Registry<StructureTemplatePool> pools = registries.registryOrThrow(Registries.TEMPLATE_POOL);
        StructureTemplatePool pool = pools.get(startPool);
        ResourceLocation id = pool == null ? null : pool.pick(random);
        Optional<StructureTemplate> template = id == null ? Optional.empty() : templates.get(id);
        if (template.isEmpty()) {
            return StructureStart.INVALID_START;
        }
        Rotation rotation = Rotation.values()[random.nextInt(4)];
        Vec3i size = template.get().getSize(rotation);
        int y = startHeight;
        if (projectToHeightmap != null) {
            y += generator.getFirstFreeHeight(chunkPos.getMinBlockX() + size.getX() / 2, chunkPos.getMinBlockZ() + size.getZ() / 2,
                    projectToHeightmap, heightAccessor, randomState);
        }
        BlockPos corner = new BlockPos(chunkPos.getMinBlockX(), y, chunkPos.getMinBlockZ());
        return new StructureStart(this, chunkPos, references,
                List.of(new StructureStart.TemplatePiece(template.get(), corner, rotation)));
    }

    /** Reads every data/<ns>/worldgen/structure and template_pool json on the class path into the registries (once). */
    public static synchronized void loadAll(RegistryAccess registries) {
        if (loaded) {
            return;
        }
        loaded = true;
        Registry<Structure> structures = registries.registryOrThrow(Registries.STRUCTURE);
        Registry<StructureTemplatePool> pools = registries.registryOrThrow(Registries.TEMPLATE_POOL);
        scan("worldgen/template_pool", (id, json) -> {
            if (!pools.containsKey(ResourceKey.create(Registries.TEMPLATE_POOL, id))) {
                Registry.register(pools, id, new StructureTemplatePool(json));
            }
        });
        scan("worldgen/structure", (id, json) -> {
            if (structures.containsKey(ResourceKey.create(Registries.STRUCTURE, id))) {
                return;
            }
            int height = json.has("start_height") && json.get("start_height").isJsonObject()
                    && json.getAsJsonObject("start_height").has("absolute")
                    ? json.getAsJsonObject("start_height").get("absolute").getAsInt() : 0;
            Heightmap.Types projection = json.has("project_start_to_heightmap")
                    ? Heightmap.Types.valueOf(json.get("project_start_to_heightmap").getAsString()) : null;
            Registry.register(structures, id, new Structure(
                    ResourceLocation.parse(json.get("start_pool").getAsString()), height, projection));
        });
    }

    private static void scan(String folder, BiConsumer<ResourceLocation, JsonObject> sink) {
        for (Map.Entry<ResourceLocation, URL> entry : MinecraftServer.listResources(folder, ".json").entrySet()) {
            try (Reader reader = new InputStreamReader(entry.getValue().openStream(), StandardCharsets.UTF_8)) {
                sink.accept(entry.getKey(), JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException e) {
                LogUtils.getLogger().error("Could not read {}", entry.getValue(), e);
            }
        }
    }
}
