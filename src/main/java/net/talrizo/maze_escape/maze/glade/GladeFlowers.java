/*
 * Plants flowers on the glade's grass once per maze generation. tick checks every 200 game ticks.
 * It acts only when the glade is built, GladeFlowersState shows the current generation is not yet
 * planted and five sample columns are loaded. It then seeds a random from the world seed, a salt
 * and the generation, and plant lays down a few circular patches followed by a thin scatter. Every
 * candidate goes through place, which keeps flowers off the box area, off non-grass and away from
 * water or farmland.
 */
package net.talrizo.maze_escape.maze.glade;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.world.MazeGeneration;

/** Flowers scattered over the glade's open ground, clear of the box. */
public final class GladeFlowers {

    /** Ticks between checks. */
    private static final int INTERVAL = 200;
    /** {@link Block#UPDATE_CLIENTS}. */
    private static final int FLAGS = Block.UPDATE_CLIENTS;
    private static final int MARGIN = 8;
    /** Half-width of the planted square. */
    private static final int INNER = 53;
    private static final int BOX_CLEARANCE = 10;
    private static final int PATCHES = 7;
    /** Patch radius is drawn once; fill chance falls off across the disc. */
    private static final int RADIUS_MIN = 4;
    private static final int RADIUS_SPREAD = 4;
    private static final float CENTER_DENSITY = 0.55f;
    private static final float TALL_CHANCE = 0.12f;
    private static final float SCATTER_CHANCE = 0.012f;
    /** Mixed with the world seed and the generation to seed the planting. */
    private static final long SEED_SALT = 0x5f10e7L;

    /** Each patch draws one palette. */
    private static final BlockState[][] PALETTES = {
            {Blocks.POPPY.defaultBlockState(), Blocks.RED_TULIP.defaultBlockState(), Blocks.OXEYE_DAISY.defaultBlockState()},
            {Blocks.DANDELION.defaultBlockState(), Blocks.OXEYE_DAISY.defaultBlockState(), Blocks.AZURE_BLUET.defaultBlockState()},
            {Blocks.CORNFLOWER.defaultBlockState(), Blocks.ALLIUM.defaultBlockState(), Blocks.AZURE_BLUET.defaultBlockState()},
            {Blocks.PINK_TULIP.defaultBlockState(), Blocks.WHITE_TULIP.defaultBlockState(), Blocks.LILY_OF_THE_VALLEY.defaultBlockState()},
            {Blocks.ORANGE_TULIP.defaultBlockState(), Blocks.DANDELION.defaultBlockState(), Blocks.POPPY.defaultBlockState()},
    };
    private static final Block[] TALL = {
            Blocks.ROSE_BUSH, Blocks.LILAC, Blocks.PEONY, Blocks.SUNFLOWER,
    };

    private GladeFlowers() {
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        if (level.getGameTime() % INTERVAL != 0 || !world.state().isGladeBuilt()) {
            return;
        }
        // The stored generation is written only after planting, so an unloaded area just retries
        // at the next interval.
        GladeFlowersState state = GladeFlowersState.get(level);
        long generation = MazeGeneration.current();
        if (state.generation() == generation) {
            return;
        }
        // Wait until the corners and centre of the planted area are loaded.
        int[][] corners = {{-INNER, -INNER}, {INNER, -INNER}, {-INNER, INNER}, {INNER, INNER}, {0, 0}};
        for (int[] corner : corners) {
            if (!level.isLoaded(new BlockPos(corner[0], 40, corner[1]))) {
                return;
            }
        }
        // The same seed repeats the layout only while the blocks stay the same. place draws from
        // the random only after its checks pass, so the world's blocks shift the draws that
        // follow.
        plant(level, RandomSource.create(level.getSeed() ^ SEED_SALT ^ generation));
        state.setGeneration(generation);
    }

    private static void plant(ServerLevel level, RandomSource random) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Patches first, each in one palette.
        for (int patch = 0; patch < PATCHES; patch++) {
            // nextInt(107) - 53 gives -53..53.
            int centerX = random.nextInt(INNER * 2 + 1) - INNER;
            int centerZ = random.nextInt(INNER * 2 + 1) - INNER;
            // Radius is 4..7.
            int radius = RADIUS_MIN + random.nextInt(RADIUS_SPREAD);
            BlockState[] palette = PALETTES[random.nextInt(PALETTES.length)];
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double distance = Math.sqrt(dx * dx + dz * dz);
                    if (distance > radius) {
                        continue;
                    }
                    // Dividing by radius+1 keeps the rim above zero: with radius 4, the centre
                    // gets 0.55 and distance 4 gets 0.55×(1-4/5) = 0.11.
                    float chance = CENTER_DENSITY * (float) (1.0 - distance / (radius + 1.0));
                    if (random.nextFloat() >= chance) {
                        continue;
                    }
                    place(level, pos, centerX + dx, centerZ + dz, palette, random);
                }
            }
        }
        // Then a scatter, drawn from one more palette so the meadow isn't all patches.
        BlockState[] mixed = PALETTES[random.nextInt(PALETTES.length)];
        for (int x = -INNER; x <= INNER; x++) {
            for (int z = -INNER; z <= INNER; z++) {
                // Over the 107×107 square, about 137 cells pass this 1.2% roll before place
                // filters them.
                if (random.nextFloat() >= SCATTER_CHANCE) {
                    continue;
                }
                place(level, pos, x, z, mixed, random);
            }
        }
    }

    private static void place(ServerLevel level, BlockPos.MutableBlockPos pos, int x, int z, BlockState[] palette, RandomSource random) {
        // Skips the 21×21 square |x|,|z| ≤ 10 around the box.
        if (Math.abs(x) <= BOX_CLEARANCE && Math.abs(z) <= BOX_CLEARANCE) {
            return;
        }
        // Only grass at y 40 counts as ground, and flowers go at y 41.
        if (!level.getBlockState(pos.set(x, 40, z)).is(Blocks.GRASS_BLOCK)) {
            return;
        }
        // No flowers next to water or farmland.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockState side = level.getBlockState(pos.set(x + direction.getStepX(), 40, z + direction.getStepZ()));
            if (side.is(Blocks.WATER) || side.is(Blocks.FARMLAND)) {
                return;
            }
        }
        BlockState above = level.getBlockState(pos.set(x, 41, z));
        // Short grass may be replaced, but any other block keeps its spot.
        if (!above.isAir() && !above.is(Blocks.SHORT_GRASS)) {
            return;
        }
        // A tall flower needs y 42 to be air too. Both halves are set, lower first, with update
        // flag 2, so clients are told without neighbour updates.
        if (random.nextFloat() < TALL_CHANCE && level.getBlockState(pos.set(x, 42, z)).isAir()) {
            BlockState tall = TALL[random.nextInt(TALL.length)].defaultBlockState();
            level.setBlock(pos.set(x, 41, z),
                    tall.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER), FLAGS);
            level.setBlock(pos.set(x, 42, z),
                    tall.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER), FLAGS);
            return;
        }
        // Otherwise one of the palette's three flowers is chosen.
        level.setBlock(pos.set(x, 41, z), palette[random.nextInt(palette.length)], FLAGS);
    }
}
