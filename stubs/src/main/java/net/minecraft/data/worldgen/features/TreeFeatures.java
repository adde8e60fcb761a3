// Stand-in for Minecraft's TreeFeatures (the game can't be had here): the tree keys maze_escape plants, registered
// in the configured feature registry as plain trees of the stand-in's own shape (trunk on dirt or grass, leaf blob).
package net.minecraft.data.worldgen.features;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * In Minecraft, TreeFeatures only declares keys, and its trees are built from trunk and foliage
 * placers during registry bootstrap; here, loading the class registers each key in
 * RegistryAccess.BUILTIN with a simple generator that places a straight log trunk and a square or
 * tapering leaf blob.
 */
public class TreeFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK = register("oak", Blocks.OAK_LOG, Blocks.OAK_LEAVES, 4, 3, 2, false);
    public static final ResourceKey<ConfiguredFeature<?, ?>> FANCY_OAK = register("fancy_oak", Blocks.OAK_LOG, Blocks.OAK_LEAVES, 7, 5, 3, false);
    public static final ResourceKey<ConfiguredFeature<?, ?>> BIRCH = register("birch", Blocks.BIRCH_LOG, Blocks.BIRCH_LEAVES, 5, 3, 2, false);
    public static final ResourceKey<ConfiguredFeature<?, ?>> SPRUCE = register("spruce", Blocks.SPRUCE_LOG, Blocks.SPRUCE_LEAVES, 6, 4, 2, true);

    private static ResourceKey<ConfiguredFeature<?, ?>> register(String name, Block log, Block leaves, int minHeight,
                                                                 int extraHeight, int radius, boolean cone) {
        ResourceKey<ConfiguredFeature<?, ?>> key = ResourceKey.create(Registries.CONFIGURED_FEATURE,
                ResourceLocation.withDefaultNamespace(name));
        Registry<ConfiguredFeature<?, ?>> registry = RegistryAccess.BUILTIN.registryOrThrow(Registries.CONFIGURED_FEATURE);
        if (!registry.containsKey(key)) {
            Registry.register(registry, key, new ConfiguredFeature<Void, Void>(
                    (level, random, origin) -> grow(level, random, origin, log, leaves, minHeight + random.nextInt(extraHeight), radius, cone)));
        }
        return key;
    }

    private static boolean grow(WorldGenLevel level, RandomSource random, BlockPos origin, Block log, Block leaves,
                                int height, int radius, boolean cone) {
        BlockState ground = level.getBlockState(origin.below());
        if (!(ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.DIRT) || ground.is(Blocks.PODZOL)
                || ground.is(Blocks.COARSE_DIRT) || ground.is(Blocks.MOSS_BLOCK) || ground.is(Blocks.ROOTED_DIRT))) {
            return false;
        }
        for (int y = 0; y < height; y++) {
            BlockState at = level.getBlockState(origin.above(y));
            if (!at.isAir() && !at.canBeReplaced()) {
                return false;
            }
        }
        level.setBlock(origin.below(), Blocks.DIRT.defaultBlockState(), 19);
        int top = origin.getY() + height - 1;
        int leafBottom = cone ? origin.getY() + 2 : top - 2;
        for (int y = leafBottom; y <= top + 1; y++) {
            int r = cone ? Math.max(0, radius - (y - leafBottom) * radius / Math.max(1, top + 1 - leafBottom))
                    : (y > top ? radius - 1 : radius);
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (r > 1 && Math.abs(dx) == r && Math.abs(dz) == r && random.nextBoolean()) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(origin.getX() + dx, y, origin.getZ() + dz);
                    if (level.getBlockState(pos).isAir()) {
                        int distance = Math.min(7, Math.max(1, Math.abs(dx) + Math.abs(dz) + Math.max(0, y - top)));
                        level.setBlock(pos, leaves.defaultBlockState().setValue(LeavesBlock.DISTANCE, distance), 19);
                    }
                }
            }
        }
        for (int y = 0; y < height; y++) {
            level.setBlock(origin.above(y), log.defaultBlockState(), 19);
        }
        return true;
    }
}
