package net.talrizo.maze_escape.maze.glade;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;

/**
 * The cave room underneath the glade's grass, carved from layered noise.
 *
 * <p>Everything here is a pure function of the random factory and the block's
 * coordinates, so the same block always comes out the same.
 */
public final class GladeCaves {

    /** Vertical band the room occupies. */
    public static final int CAVE_MIN_Y = 21;
    /**
     * Both bounds are inclusive, so the room spans y 21..33 and ore spans y 20..35.
     */
    public static final int CAVE_MAX_Y = 33;

    /** Ore is planted in a band a little wider than the room. */
    private static final int ORE_MIN_Y = CAVE_MIN_Y - 1;
    private static final int ORE_MAX_Y = CAVE_MAX_Y + 2;
    /** Diamond only appears at or below this height. */
    private static final int DIAMOND_MAX_Y = 24;
    /** Lava pools only at or below this height. */
    private static final int LAVA_MAX_Y = 23;
    private static final int WATER_MAX_Y = 28;
    /** Horizontal bounds of the room. */
    private static final int AREA_MIN = -59;
    /**
     * Inclusive on both x and z: -59..61.
     */
    private static final int AREA_MAX = 61;

    private static final double CAVE_THRESHOLD = 0.28;
    /**
     * Noise at or above this turns rock into ore.
     */
    private static final double ORE_THRESHOLD = 0.42;
    /** Offsets the ore cluster random from other samples at the same positions. */
    private static final int CLUSTER_SALT = 900;
    /** Offsets the ceiling dressing random from other samples at the same positions. */
    private static final int CEILING_SALT = 700;

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    private static final BlockState LAVA = Blocks.LAVA.defaultBlockState();
    /**
     * The up face attaches the lichen to the rock above, because it is only placed under a
     * ceiling.
     */
    private static final BlockState LICHEN = Blocks.GLOW_LICHEN.defaultBlockState()
            .setValue(MultifaceBlock.getFaceProperty(Direction.UP), true);
    private static final BlockState HANGING_DRIPSTONE = Blocks.POINTED_DRIPSTONE.defaultBlockState()
            .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN)
            .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP);

    /** Stone ore first, then the deepslate form used in deepslate. */
    private static final Block[][] ORES = {
            {Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE},
            {Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE},
            {Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE},
            {Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE},
            {Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE},
            {Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE},
            {Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE},
    };
    /**
     * Weights sum to 100, or 95 when diamond is excluded above DIAMOND_MAX_Y.
     */
    private static final int[] ORE_WEIGHTS = {30, 25, 20, 6, 8, 6, 5};
    /**
     * Must stay the diamond row's index in ORES.
     */
    private static final int DIAMOND_INDEX = 6;

    private final PositionalRandomFactory random;
    private final ImprovedNoise caveNoise;
    private final ImprovedNoise detailNoise;
    private final ImprovedNoise oreNoise;
    private final ImprovedNoise fluidNoise;

    public GladeCaves(PositionalRandomFactory random) {
        this.random = random;
        // Distinct hash keys give independent noise fields from the same factory.
        this.caveNoise = new ImprovedNoise(random.fromHashOf("maze_escape:glade_caves"));
        this.detailNoise = new ImprovedNoise(random.fromHashOf("maze_escape:glade_cave_detail"));
        this.oreNoise = new ImprovedNoise(random.fromHashOf("maze_escape:glade_ores"));
        this.fluidNoise = new ImprovedNoise(random.fromHashOf("maze_escape:glade_fluids"));
    }

    /** Whether a block is subject to reprocessing, before looking at what is there. */
    public boolean covers(int x, int y, int z) {
        // This band is wider than the room's, so covered blocks outside the room can only become
        // ore.
        return y >= ORE_MIN_Y && y <= ORE_MAX_Y
                && x >= AREA_MIN && x <= AREA_MAX
                && z >= AREA_MIN && z <= AREA_MAX;
    }

    /**
     * What a covered block should be, given the stone the generator already
     * chose. Rock the room does not touch stays stone or becomes ore.
     */
    public BlockState block(int x, int y, int z, BlockState stone) {
        // Precedence: rock becomes ore, a pool floor takes its fluid, a pool's neighbour stays
        // stone, a ceiling may get dressing, and everything else is air.
        if (!isCave(x, y, z)) {
            return ore(x, y, z, stone);
        }
        BlockState fluid = poolAt(x, y, z);
        if (fluid != null) {
            return fluid;
        }
        // Cave blocks beside a pool stay stone so the fluid stays contained.
        if (bordersPool(x, y, z)) {
            return stone;
        }
        // A cave block with rock above is a ceiling. A roll under 0.05 gives dripstone (5%), and
        // 0.05 to 0.13 gives lichen (8%).
        if (!isCave(x, y + 1, z)) {
            float roll = random.at(x, y + CEILING_SALT, z).nextFloat();
            if (roll < 0.05f) {
                return HANGING_DRIPSTONE;
            }
            if (roll < 0.13f) {
                return LICHEN;
            }
        }
        return AIR;
    }

    private boolean isCave(int x, int y, int z) {
        if (y < CAVE_MIN_Y || y > CAVE_MAX_Y
                || x < AREA_MIN || x > AREA_MAX || z < AREA_MIN || z > AREA_MAX) {
            return false;
        }
        // Coordinates are scaled less vertically than horizontally, so features stretch along x
        // and z.
        double density = caveNoise.noise(x * 0.035, y * 0.08, z * 0.035)
                + detailNoise.noise(x * 0.09, y * 0.12, z * 0.09) * 0.35;
        return density > CAVE_THRESHOLD + taper(x, y, z);
    }

    /**
     * Raises the carving threshold near the band's top and bottom and near the
     * area's edges.
     */
    private static double taper(int x, int y, int z) {
        // For example, y = 33 adds 0.36, y = 21 adds 0.30, and x = -59 adds 0.40. A block at the
        // top edge of a corner therefore needs density above 1.04.
        double t = 0.0;
        int fromTop = CAVE_MAX_Y - y;
        int fromBottom = y - CAVE_MIN_Y;
        if (fromTop < 3) {
            t += (3 - fromTop) * 0.12;
        }
        if (fromBottom < 2) {
            t += (2 - fromBottom) * 0.15;
        }
        int fromEdge = Math.min(Math.min(x - AREA_MIN, AREA_MAX - x),
                Math.min(z - AREA_MIN, AREA_MAX - z));
        if (fromEdge < 4) {
            t += (4 - fromEdge) * 0.10;
        }
        return t;
    }

    /** The fluid of a pool on a solid cave floor, or null where there is none. */
    private BlockState poolAt(int x, int y, int z) {
        // Only a cave block with rock directly below can hold fluid. At y = 21 the block below is
        // outside the band, so it always counts as floor.
        if (isCave(x, y - 1, z)) {
            return null;
        }
        return floorFluid(x, y, z);
    }

    private boolean bordersPool(int x, int y, int z) {
        // Each neighbour must itself be cave, because poolAt alone would also report fluid for
        // rock.
        return (isCave(x + 1, y, z) && poolAt(x + 1, y, z) != null)
                || (isCave(x - 1, y, z) && poolAt(x - 1, y, z) != null)
                || (isCave(x, y, z + 1) && poolAt(x, y, z + 1) != null)
                || (isCave(x, y, z - 1) && poolAt(x, y, z - 1) != null);
    }

    private BlockState floorFluid(int x, int y, int z) {
        // Fluid depends only on x and z; sampling at y 0 and 50 gives lava and water separate
        // patterns. Lava is checked first, so it wins where both qualify.
        if (y <= LAVA_MAX_Y && fluidNoise.noise(x * 0.08, 0.0, z * 0.08) > 0.45) {
            return LAVA;
        }
        if (y <= WATER_MAX_Y && fluidNoise.noise(x * 0.08, 50.0, z * 0.08) > 0.5) {
            return WATER;
        }
        return null;
    }

    private BlockState ore(int x, int y, int z, BlockState stone) {
        if (oreNoise.noise(x * 0.22, y * 0.22, z * 0.22) < ORE_THRESHOLD) {
            return stone;
        }
        // Sampling by 4-block cell keeps one ore type per cluster.
        RandomSource cluster = random.at(x >> 2, (y >> 2) + CLUSTER_SALT, z >> 2);
        int type = pickOre(cluster, y);
        // Only plain deepslate takes the deepslate form; any other stone gets the stone ore.
        boolean deep = stone.is(Blocks.DEEPSLATE);
        return ORES[type][deep ? 1 : 0].defaultBlockState();
    }

    private static int pickOre(RandomSource random, int y) {
        int total = 0;
        for (int i = 0; i < ORE_WEIGHTS.length; i++) {
            if (i != DIAMOND_INDEX || y <= DIAMOND_MAX_Y) {
                total += ORE_WEIGHTS[i];
            }
        }
        // With all seven types, a roll of 0..29 is coal and 30..54 is iron, and so on. Above y 24
        // the roll range is 0..94 and diamond is skipped.
        int roll = random.nextInt(total);
        for (int i = 0; i < ORE_WEIGHTS.length; i++) {
            if (i == DIAMOND_INDEX && y > DIAMOND_MAX_Y) {
                continue;
            }
            roll -= ORE_WEIGHTS[i];
            if (roll < 0) {
                return i;
            }
        }
        // Unreachable, since the roll is always below the total that the loop subtracts.
        return 0;
    }
}
