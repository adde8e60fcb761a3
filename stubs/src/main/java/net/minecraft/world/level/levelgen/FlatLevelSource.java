// Stand-in for Minecraft's FlatLevelSource (the game can't be had here): the overworld's flat ground
// (bedrock at the bottom, two dirt, grass; surface at min y + 4). Vanilla terrain is not rebuilt.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Lays a fixed four-layer floor (bedrock, two dirt, grass) from minY up, where the game's flat
 * generator takes its layers from flat settings. codec() throws instead of returning the
 * generator's codec. getBaseHeight ignores the heightmap type and gives minY + 4 for every type,
 * where the game counts only the layers that the type's predicate accepts.
 */
public class FlatLevelSource extends ChunkGenerator {
    private final int minY;

    public FlatLevelSource(BiomeSource biomeSource, int minY) {
        super(biomeSource);
        this.minY = minY;
    }

    private List<BlockState> layers() {
        return List.of(Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState());
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        throw new UnsupportedOperationException("the flat overworld is made by the host");
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                        StructureManager structureManager, ChunkAccess chunk) {
        List<BlockState> layers = layers();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int i = 0; i < layers.size(); i++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    cursor.set(chunk.getPos().getMinBlockX() + x, minY + i, chunk.getPos().getMinBlockZ() + z);
                    chunk.setBlockState(cursor, layers.get(i), false);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager,
                             StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {
    }

    @Override
    public int getGenDepth() { return 384; }

    @Override
    public int getSeaLevel() { return minY + 3; }

    @Override
    public int getMinY() { return minY; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return minY + layers().size();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        return new NoiseColumn(minY, layers().toArray(new BlockState[0]));
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
    }
}
