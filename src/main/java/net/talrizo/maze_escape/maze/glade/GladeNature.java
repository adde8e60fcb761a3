/*
 * Lays out and restores the glade's surface in the block square around the world origin, with the
 * floor at y 40. generate seeds its random from the world seed, puts a pond in one of four
 * quadrants, a tree grove in another, and crop fields in the remaining two, then scatters more
 * trees across the glade. Fields are planted before any tree, and each placed tree is recorded,
 * because isTreeSpot checks the fields and earlier trees to keep spacing. resetSurface rebuilds
 * ground, floor, an air band and decoration column by column from MazeWorld. Both entry points
 * load the glade's chunks first so every write lands in a loaded chunk.
 */
package net.talrizo.maze_escape.maze.glade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.talrizo.maze_escape.maze.MazeStructures;
import net.talrizo.maze_escape.maze.MazeWorld;

/**
 * The glade's surface — a pond, crop fields and trees scattered inside the walls, and a reset
 * that puts the glade's ground, floor and decoration back.
 */
public final class GladeNature {

    /**
     * Updates are sent to clients, but without the neighbour-update flag, so placed blocks do not
     * notify the blocks next to them.
     */
    private static final int FLAGS = Block.UPDATE_CLIENTS;
    /**
     * The inner square runs from -61 to 63 inclusive on both axes, 125 blocks per side.
     */
    private static final int INNER_MIN = -61;
    private static final int INNER_MAX = 63;
    /**
     * The cleared band is y 41 to 71.
     */
    private static final int CLEAR_HEIGHT = 31;
    /**
     * Ground is reset in y 36 to 39.
     */
    private static final int RESET_DEPTH = 4;
    /**
     * Trees stay within -55 to 57 on each axis.
     */
    private static final int TREE_WALL_MARGIN = 6;
    /**
     * A spot is on the path cross when |x| <= 6 or |z| <= 6.
     */
    private static final int PATH_HALF_WIDTH = 6;
    /** Trees keep this far from the glade's centre. */
    private static final int BOX_CLEARANCE = 10;
    /** Distance from the glade's centre to each field. */
    private static final int FIELD_OFFSET = 30;
    /**
     * A field spans 9 by 9 blocks, from -4 to +4 around its centre.
     */
    private static final int FIELD_HALF = 4;
    /**
     * Trees keep out of the square within 7 blocks of a field centre on both axes.
     */
    private static final int FIELD_TREE_GAP = 3;

    /**
     * XORed with the world seed in generate to seed the layout random.
     */
    private static final long SEED_SALT = 0x6A1D3C0FFEEL;

    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    private static final BlockState SAND = Blocks.SAND.defaultBlockState();
    private static final BlockState CLAY = Blocks.CLAY.defaultBlockState();
    private static final BlockState SUGAR_CANE = Blocks.SUGAR_CANE.defaultBlockState();
    private static final BlockState LILY_PAD = Blocks.LILY_PAD.defaultBlockState();
    /**
     * Farmland is placed already at full moisture.
     */
    private static final BlockState FARMLAND =
        Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, FarmBlock.MAX_MOISTURE);

    /** The crops planted in the fields, alternating row by row. */
    private static final CropBlock[] CROPS = {
        (CropBlock) Blocks.WHEAT,
        (CropBlock) Blocks.CARROTS,
        (CropBlock) Blocks.POTATOES,
        (CropBlock) Blocks.BEETROOTS
    };

    private GladeNature() {
    }

    /**
     * Restores the glade's surface: the top {@link #RESET_DEPTH} blocks of ground under the floor,
     * the floor itself, air above it up to {@link #CLEAR_HEIGHT} blocks, and the floor decoration.
     *
     * <p>The glade's chunks are loaded first so the whole footprint is reset.
     */
    public static void resetSurface(ServerLevel level, MazeWorld world) {
        MazeStructures.ensureChunks(level, gladeBox());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = INNER_MIN; x <= INNER_MAX; x++) {
            for (int z = INNER_MIN; z <= INNER_MAX; z++) {
                // The ground just under the floor (floor at y 40).
                for (int y = 40 - RESET_DEPTH; y < 40; y++) {
                    pos.set(x, y, z);
                    level.setBlock(pos, world.groundBlock(x, y, z), FLAGS);
                }
                BlockState floor = world.floorBlock(x, z, true, false);
                pos.set(x, 40, z);
                level.setBlock(pos, floor, FLAGS);
                // Clear the band above the floor.
                for (int y = 41; y <= 40 + CLEAR_HEIGHT; y++) {
                    pos.set(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, MazeWorld.AIR, FLAGS);
                    }
                }
                // The decoration is chosen from the floor block just placed, so the floor must be
                // set first.
                BlockState decoration = world.decoration(x, z, floor);
                if (!decoration.isAir()) {
                    pos.set(x, 41, z);
                    level.setBlock(pos, decoration, FLAGS);
                    // Tall grass is two blocks, so its upper half goes at y 42; state constants
                    // are shared instances, so the == comparison matches the exact state.
                    if (decoration == MazeWorld.TALL_GRASS_LOWER) {
                        pos.set(x, 42, z);
                        level.setBlock(pos, MazeWorld.TALL_GRASS_UPPER, FLAGS);
                    }
                }
            }
        }
    }

    public static void generate(ServerLevel level) {
        // Load the whole glade first so every chunk of it gets its nature.
        MazeStructures.ensureChunks(level, gladeBox());
        // A given world seed gives the same quadrant choice and pond parameters, since those are
        // the first draws.
        RandomSource random = RandomSource.create(level.getSeed() ^ SEED_SALT);
        // Quadrants map as 0 to (-x,-z), 1 to (+x,-z), 2 to (+x,+z) and 3 to (-x,+z).
        int pondQuadrant = random.nextInt(4);
        // The grove takes one of the three quadrants the pond does not; the fields take the rest.
        int groveQuadrant = (pondQuadrant + 1 + random.nextInt(3)) % 4;

        // The pond centre lies 30 to 38 blocks from the origin on each axis, its radius is 7 to
        // 10, and both phases lie in [0, 2π).
        Pond pond = new Pond(
            quadrantX(pondQuadrant) * (FIELD_OFFSET + random.nextInt(9)),
            quadrantZ(pondQuadrant) * (FIELD_OFFSET + random.nextInt(9)),
            7 + random.nextInt(4),
            random.nextDouble() * Math.PI * 2,
            random.nextDouble() * Math.PI * 2
        );
        carvePond(level, random, pond);

        List<Field> fields = new ArrayList<>();
        for (int quadrant = 0; quadrant < 4; quadrant++) {
            if (quadrant == pondQuadrant || quadrant == groveQuadrant) {
                continue;
            }
            // Each field sits at (±30, ±30), and its index, 0 or 1, offsets the crop rotation.
            Field field = new Field(quadrantX(quadrant) * FIELD_OFFSET, quadrantZ(quadrant) * FIELD_OFFSET, fields.size());
            plantField(level, field);
            fields.add(field);
        }

        List<BlockPos> trees = new ArrayList<>();
        // The grove centre sits at (±34, ±34), 4 blocks further out than a field centre.
        int groveX = quadrantX(groveQuadrant) * (FIELD_OFFSET + 4);
        int groveZ = quadrantZ(groveQuadrant) * (FIELD_OFFSET + 4);
        // The grove uses 40 tries within ±18 blocks at spacing 4; the second call reuses the same
        // trees list, so the sparse scatter also keeps its distance from grove trees.
        plantTrees(level, random, pond, fields, trees, groveX, groveZ, 18, 40, 4);
        // A sparser scatter across the whole glade.
        plantTrees(level, random, pond, fields, trees, 0, 0, 58, 24, 8);
    }

    private static void plantField(ServerLevel level, Field field) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -FIELD_HALF; dx <= FIELD_HALF; dx++) {
            for (int dz = -FIELD_HALF; dz <= FIELD_HALF; dz++) {
                int x = field.x() + dx;
                int z = field.z() + dz;
                clearAbove(level, pos, x, z);
                pos.set(x, 40, z);
                // The centre block is water at floor level; every farmland block is within 4
                // blocks of it, the range vanilla farmland searches for water.
                if (dx == 0 && dz == 0) {
                    level.setBlock(pos, WATER, FLAGS);
                    continue;
                }
                level.setBlock(pos, FARMLAND, FLAGS);
                // Rotated by row, so the patch is a striped plot and not a checkerboard.
                CropBlock crop = CROPS[Math.floorMod(dz + field.index(), CROPS.length)];
                // Crops change along z: with field index 1 and dz = -4, floorMod(-3, 4) = 1 picks
                // carrots for that whole row.
                pos.set(x, 41, z);
                level.setBlock(pos, crop.getStateForAge(crop.getMaxAge()), FLAGS); //grow crops of fields immediately
            }
        }
    }

    private static void carvePond(ServerLevel level, RandomSource random, Pond pond) {
        Map<Long, Integer> water = new HashMap<>();
        Set<Long> shore = new HashSet<>();

        // The edge reaches at most 1.3 × radius, plus 1.8 for the shore, so a scan out to twice
        // the radius covers both; for radius 7 the shore ends before 10.9 and the scan reaches 14.
        int reach = pond.radius() * 2;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double distance = Math.sqrt((double) dx * dx + (double) dz * dz);
                double edge = pond.edge(Math.atan2(dz, dx));
                long key = key(pond.x() + dx, pond.z() + dz);
                if (distance < edge) {
                    // Depth falls from the centre outward: at d = 0, 3.5 truncates to 3 and is
                    // capped at 2, giving depth 3; at half the edge distance it is 1 + 1 = 2;
                    // beyond about 0.715 of the edge it is 1.
                    int depth = 1 + Math.min(2, (int) (3.5 * (1.0 - distance / edge)));
                    water.put(key, depth);
                } else if (distance < edge + 1.8) {
                    shore.add(key);
                }
            }
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (long key : shore) {
            int x = keyX(key);
            int z = keyZ(key);
            clearAbove(level, pos, x, z);
            pos.set(x, 40, z);
            level.setBlock(pos, SAND, FLAGS);
            pos.set(x, 39, z);
            level.setBlock(pos, SAND, FLAGS);
        }
        for (Map.Entry<Long, Integer> entry : water.entrySet()) {
            int x = keyX(entry.getKey());
            int z = keyZ(entry.getKey());
            int depth = entry.getValue();
            // For depth 3, the bed is at 37, sand goes at 36, and water fills 38 to 40.
            int bottom = 40 - depth;
            clearAbove(level, pos, x, z);
            pos.set(x, bottom - 1, z);
            level.setBlock(pos, SAND, FLAGS);
            pos.set(x, bottom, z);
            // Some of the pond bed is clay.
            level.setBlock(pos, random.nextFloat() < 0.2F ? CLAY : SAND, FLAGS);
            for (int y = bottom + 1; y <= 40; y++) {
                pos.set(x, y, z);
                level.setBlock(pos, WATER, FLAGS);
            }
            // Lily pads only go over water at least 2 deep, each with a 6% chance.
            if (depth >= 2 && random.nextFloat() < 0.06F) {
                pos.set(x, 41, z);
                level.setBlock(pos, LILY_PAD, FLAGS);
            }
        }
        // Cane is placed only after all water exists, and only on shore cells that touch water on
        // a side, each with a 35% chance and a height of 1 to 3.
        for (long key : shore) {
            int x = keyX(key);
            int z = keyZ(key);
            boolean nextToWater = water.containsKey(key(x + 1, z)) || water.containsKey(key(x - 1, z))
                || water.containsKey(key(x, z + 1)) || water.containsKey(key(x, z - 1));
            if (!nextToWater || random.nextFloat() >= 0.35F) {
                continue;
            }
            int height = 1 + random.nextInt(3);
            for (int i = 1; i <= height; i++) {
                pos.set(x, 40 + i, z);
                level.setBlock(pos, SUGAR_CANE, FLAGS);
            }
        }
    }

    private static void plantTrees(ServerLevel level, RandomSource random, Pond pond, List<Field> fields,
                                   List<BlockPos> placed, int centerX, int centerZ, int radius, int attempts, int spacing) {
        var registry = level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE);
        for (int i = 0; i < attempts; i++) {
            // Each coordinate is uniform over [center - radius, center + radius].
            int x = centerX + random.nextInt(radius * 2 + 1) - radius;
            int z = centerZ + random.nextInt(radius * 2 + 1) - radius;
            if (!isTreeSpot(x, z, pond, fields, placed, spacing)) {
                continue;
            }
            Optional<Holder.Reference<ConfiguredFeature<?, ?>>> tree = registry
                .getHolder(pickTree(random));
            // A tree whose feature key is not in the registry just uses up the attempt.
            if (tree.isEmpty()) {
                continue;
            }
            // Clear the two blocks the trunk starts in before placing the tree.
            BlockPos pos = new BlockPos(x, 41, z);
            level.setBlock(pos, MazeWorld.AIR, FLAGS);
            level.setBlock(pos.above(), MazeWorld.AIR, FLAGS);
            // Only trees that were actually placed are recorded, so failed placements do not block
            // later spots.
            if (tree.get().value().place(level, level.getChunkSource().getGenerator(), random, pos)) {
                placed.add(pos);
            }
        }
    }

    private static ResourceKey<ConfiguredFeature<?, ?>> pickTree(RandomSource random) {
        // Odds are 45% oak, 20% fancy oak, 25% birch and 10% spruce.
        float roll = random.nextFloat();
        if (roll < 0.45F) {
            return TreeFeatures.OAK;
        }
        if (roll < 0.65F) {
            return TreeFeatures.FANCY_OAK;
        }
        if (roll < 0.90F) {
            return TreeFeatures.BIRCH;
        }
        return TreeFeatures.SPRUCE;
    }

    private static boolean isTreeSpot(int x, int z, Pond pond, List<Field> fields, List<BlockPos> placed, int spacing) {
        int min = INNER_MIN + TREE_WALL_MARGIN;
        int max = INNER_MAX - TREE_WALL_MARGIN;
        if (x < min || x > max || z < min || z > max) {
            return false;
        }
        // The area around the centre stays clear.
        if (Math.max(Math.abs(x), Math.abs(z)) <= BOX_CLEARANCE) {
            return false;
        }
        // Trees keep off the cross of paths through the centre.
        if (Math.abs(x) <= PATH_HALF_WIDTH || Math.abs(z) <= PATH_HALF_WIDTH) {
            return false;
        }
        double pondDistance = Math.hypot(x - pond.x(), z - pond.z());
        // For a pond of radius 8, trees must be at least 8 × 1.35 + 5 = 15.8 blocks from its
        // centre, which allows for the wobbling edge.
        if (pondDistance < pond.radius() * 1.35 + 5) {
            return false;
        }
        for (Field field : fields) {
            if (Math.abs(x - field.x()) <= FIELD_HALF + FIELD_TREE_GAP
                && Math.abs(z - field.z()) <= FIELD_HALF + FIELD_TREE_GAP) {
                return false;
            }
        }
        for (BlockPos other : placed) {
            // Spacing is a straight-line distance on the horizontal plane.
            if (Math.hypot(x - other.getX(), z - other.getZ()) < spacing) {
                return false;
            }
        }
        return true;
    }

    /** Clears the three blocks above the floor at the given column. */
    private static void clearAbove(ServerLevel level, BlockPos.MutableBlockPos pos, int x, int z) {
        // Only non-air blocks are rewritten, so empty columns cost no block updates.
        for (int y = 41; y <= 43; y++) {
            pos.set(x, y, z);
            if (!level.getBlockState(pos).isAir()) {
                level.setBlock(pos, MazeWorld.AIR, FLAGS);
            }
        }
    }

    private static BoundingBox gladeBox() {
        // The box reaches y 0 to 127 and starts at -64 on x and z, three blocks past INNER_MIN.
        return new BoundingBox(-64, 0, -64, INNER_MAX, 127, INNER_MAX);
    }

    private static int quadrantX(int quadrant) {
        return quadrant == 0 || quadrant == 3 ? -1 : 1;
    }

    private static int quadrantZ(int quadrant) {
        return quadrant < 2 ? -1 : 1;
    }

    private static long key(int x, int z) {
        // x fills the high 32 bits; the mask stops a negative z from sign-extending over x, so x =
        // -1, z = 5 packs to 0xFFFFFFFF00000005.
        return (long) x << 32 | (long) z & 0xFFFFFFFFL;
    }

    private static int keyX(long key) {
        // The arithmetic shift restores x's sign, and keyZ's narrowing cast keeps the low 32 bits
        // as z.
        return (int) (key >> 32);
    }

    private static int keyZ(long key) {
        return (int) key;
    }

    private record Pond(int x, int z, int radius, double phaseA, double phaseB) {
        /** The pond is not a circle: two harmonics of the angle wobble its edge. */
        double edge(double angle) {
            // The edge stays between 0.70 and 1.30 times the radius; for radius 10 that is 7 to 13
            // blocks.
            return radius * (1.0 + 0.18 * Math.sin(3.0 * angle + phaseA) + 0.12 * Math.sin(5.0 * angle + phaseB));
        }
    }

    private record Field(int x, int z, int index) {
    }
}
