/*
 * Builds the scorched dimension one column at a time from seeded noise fields and position-keyed
 * randoms, all drawn from one PositionalRandomFactory. column() is the entry point: it finds any
 * city at the column, works out the surface height and ground style, and then fills bedrock at
 * y=0, layered ground up to the surface, and caves or ore wherever a layer comes out as stone.
 * After that, exactly one overlay claims the space above the surface, tried in this order: a
 * buttress wall, the city interior, the yard, outlying city pieces, highways, and finally
 * scattered decorations. The surface height is the natural dune, hill and mesa height, pulled
 * toward the city base near cities.
 */
package net.talrizo.maze_escape.maze;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;
import net.talrizo.maze_escape.config.MazeConfig;

public final class ScorchTerrain {
    // Terrain for the scorched dimension: a yard near the center, then desert dunes, burnt
    // patches, red ground and banded mesas further out, over a stone underground with caves,
    // lava pools and ore veins.

    private static final int BASE = 40;              // ground level where the terrain is flat
    private static final int MIN_SURFACE = 26;       // lowest allowed surface
    private static final int MAX_SURFACE = 100;      // highest allowed surface
    /**
     * Extra flat distance past 12; blend() stays 0 up to distance 48 and reaches 1 at 76.
     */
    private static final int FLAT_MARGIN = 36;
    // Caves stay at least CAVE_ROOF_DEPTH blocks below the surface, so they never break
    // through the ground.
    private static final int CAVE_MIN_Y = 5;         // caves bottom out above the bedrock line
    private static final int CAVE_MAX_Y = 44;        // highest possible cave roof
    private static final int CAVE_ROOF_DEPTH = 10;   // minimum rock between caves and the surface
    private static final int CAVE_WALL_MARGIN = 6;
    /**
     * Cave cells at or below this y become lava instead of air.
     */
    private static final int LAVA_LEVEL = 10;
    /**
     * Diamond is left out of the ore roll above this y.
     */
    private static final int DIAMOND_MAX_Y = 16;
    /**
     * Cheese noise above this value carves open caverns; isCave raises it near the roof.
     */
    private static final double CHEESE_THRESHOLD = 0.48;
    private static final double TUNNEL_RADIUS = 0.0045; // wormhole radius^2 in the tunnel noise field
    /**
     * Stone turns into ore only where the ore noise is at least this value.
     */
    private static final double ORE_THRESHOLD = 0.45;
    /**
     * The salts offset the y passed to random.at, so the cluster, ceiling, surface and decoration
     * rolls at the same x,z draw from different streams.
     */
    private static final int CLUSTER_SALT = 910;
    private static final int CEILING_SALT = 710;
    private static final int SURFACE_SALT = 17;
    private static final int DECORATION_SALT = 13;

    /**
     * Picked per column by style(); it drives layer(), top() and decorate().
     */
    private enum Style { YARD, SAND, RED, BURNT, MESA }

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState BEDROCK = Blocks.BEDROCK.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState DEEPSLATE = Blocks.DEEPSLATE.defaultBlockState();
    private static final BlockState TUFF = Blocks.TUFF.defaultBlockState();
    private static final BlockState SAND = Blocks.SAND.defaultBlockState();
    private static final BlockState RED_SAND = Blocks.RED_SAND.defaultBlockState();
    private static final BlockState SANDSTONE = Blocks.SANDSTONE.defaultBlockState();
    private static final BlockState RED_SANDSTONE = Blocks.RED_SANDSTONE.defaultBlockState();
    private static final BlockState GRAVEL = Blocks.GRAVEL.defaultBlockState();
    private static final BlockState COARSE_DIRT = Blocks.COARSE_DIRT.defaultBlockState();
    private static final BlockState PACKED_MUD = Blocks.PACKED_MUD.defaultBlockState();
    private static final BlockState BLACKSTONE = Blocks.BLACKSTONE.defaultBlockState();
    private static final BlockState BASALT = Blocks.BASALT.defaultBlockState();
    private static final BlockState MAGMA_BLOCK = Blocks.MAGMA_BLOCK.defaultBlockState();
    private static final BlockState BONE_BLOCK = Blocks.BONE_BLOCK.defaultBlockState();
    private static final BlockState DEAD_BUSH = Blocks.DEAD_BUSH.defaultBlockState();
    private static final BlockState CACTUS = Blocks.CACTUS.defaultBlockState();
    private static final BlockState LAVA = Blocks.LAVA.defaultBlockState();
    /**
     * The UP face is set, so the lichen clings to the block above; it is placed just under cave
     * ceilings.
     */
    private static final BlockState LICHEN = Blocks.GLOW_LICHEN.defaultBlockState()
            .setValue(MultifaceBlock.getFaceProperty(Direction.UP), true);
    /**
     * A single downward tip, placed as the cell directly below a cave ceiling.
     */
    private static final BlockState HANGING_DRIPSTONE = Blocks.POINTED_DRIPSTONE.defaultBlockState()
            .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN)
            .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP);

    // Mesa banding: color by (y + band offset) keeps the stripes running across the mesa top
    // and down its sides, like the badlands.
    private static final BlockState[] TERRACOTTA_BANDS = {
            Blocks.TERRACOTTA.defaultBlockState(), Blocks.ORANGE_TERRACOTTA.defaultBlockState(),
            Blocks.TERRACOTTA.defaultBlockState(), Blocks.YELLOW_TERRACOTTA.defaultBlockState(),
            Blocks.BROWN_TERRACOTTA.defaultBlockState(), Blocks.RED_TERRACOTTA.defaultBlockState(),
            Blocks.TERRACOTTA.defaultBlockState(), Blocks.WHITE_TERRACOTTA.defaultBlockState(),
            Blocks.ORANGE_TERRACOTTA.defaultBlockState(), Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState()
    };

    /**
     * Column 0 is the stone variant and column 1 the deepslate variant; ore() picks between them
     * from the host block.
     */
    private static final Block[][] ORES = {
            {Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE},
            {Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE},
            {Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE},
            {Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE},
            {Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE},
            {Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE},
            {Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE}
    };
    // Parallel to ORES.
    private static final int[] ORE_WEIGHTS = {30, 25, 20, 8, 8, 6, 4};
    /**
     * Relies on diamond being the last entry in both ORES and ORE_WEIGHTS.
     */
    private static final int DIAMOND_INDEX = ORE_WEIGHTS.length - 1;

    /**
     * Every per-position roll (surface tops, ceilings, ore clusters, decorations) and the noise
     * seeds come from this factory.
     */
    private final PositionalRandomFactory random;
    private final ImprovedNoise duneNoise;
    private final ImprovedNoise detailNoise;
    private final ImprovedNoise hillNoise;
    private final ImprovedNoise mesaNoise;
    private final ImprovedNoise mesaHeightNoise;
    private final ImprovedNoise mixNoise;
    private final ImprovedNoise burnNoise;
    private final ImprovedNoise bandNoise;
    private final ImprovedNoise stoneNoise;
    private final ImprovedNoise cheeseNoise;
    private final ImprovedNoise tunnelNoiseA;
    private final ImprovedNoise tunnelNoiseB;
    private final ImprovedNoise oreNoise;
    private final ScorchCities cities;
    private final ScorchHighways highways;
    private final ScorchYard yard;

    /**
     * Each noise field is seeded from a distinct name hash, so the fields are independent of one
     * another. Cities receive a callback to the unblended natural surface at the configured ring
     * distance, which lets them measure the ground without going through surface(), and that
     * method depends on the cities itself. Highways are built after cities because they take them
     * as an argument.
     */
    ScorchTerrain(PositionalRandomFactory random) {
        this.random = random;
        this.duneNoise = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_dunes"));
        this.detailNoise = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_detail"));
        this.hillNoise = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_hills"));
        this.mesaNoise = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_mesa"));
        this.mesaHeightNoise = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_mesa_height"));
        this.mixNoise = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_mix"));
        this.burnNoise = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_burn"));
        this.bandNoise = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_bands"));
        this.stoneNoise = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_stone"));
        this.cheeseNoise = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_caverns"));
        this.tunnelNoiseA = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_tunnel_a"));
        this.tunnelNoiseB = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_tunnel_b"));
        this.oreNoise = new ImprovedNoise(random.fromHashOf("maze_escape:scorch_ores"));
        this.cities = new ScorchCities(random,
                (x, z) -> naturalSurface(x, z, ScorchZone.distance(x, z, MazeConfig.RINGS.get())));
        this.highways = new ScorchHighways(random, cities);
        this.yard = new ScorchYard(random);
    }

    public ScorchCities cities() {
        return cities;
    }

    /**
     * Public height lookup that applies the same city blending that column() uses.
     */
    public int surface(int x, int z, int distance) {
        return surface(x, z, distance, cities.cityAt(x, z));
    }

    /**
     * Writes one column through out, using the distance from the center that the caller supplies.
     * buttressTop above the surface raises maze wall blocks and suppresses every other overlay.
     */
    public void column(MazeWorld world, int x, int z, int distance, int buttressTop, RoomRenderer.ColumnWriter out) {
        ScorchCities.City city = cities.cityAt(x, z);
        int surface = surface(x, z, distance, city);
        boolean urban = city != null && city.isInner(x, z);
        // City interiors use the plain sand palette; everywhere else follows the zone style.
        Style style = urban ? Style.SAND : style(x, z, distance);
        // Near the center (distance 18 or less) the underground stays solid.
        boolean caves = distance > 18;
        // For example, surface 40 gives roof 30, while surface 60 gives min(50, 44) = 44.
        int caveRoof = Math.min(surface - CAVE_ROOF_DEPTH, CAVE_MAX_Y);
        // A single offset per column that shifts the terracotta stripes by a few blocks, so the
        // bands wander across a mesa instead of staying perfectly level.
        int bandOffset = (int) Math.floor(bandNoise.noise(x * 0.05, 0, z * 0.05) * 3.0);

        out.set(0, BEDROCK);
        for (int y = 1; y <= surface; y++) {
            BlockState block = layer(x, y, z, surface - y, style, bandOffset);
            // Only stone layers can be carved or turned into ore; sand and sandstone are never
            // hollowed out.
            if (isStone(block)) {
                if (caves && isCave(x, y, z, caveRoof)) {
                    block = caveBlock(x, y, z, caveRoof);
                } else {
                    block = ore(x, y, z, block);
                }
            }
            out.set(y, block);
        }
        if (buttressTop > surface) {
            for (int y = surface + 1; y <= buttressTop; y++) {
                out.set(y, world.wallBlock(x, y, z));
            }
            return;
        }
        if (urban) {
            cities.render(city, x, z, surface, out);
            return;
        }
        // The yard renderer may decline a column by returning false, in which case control falls
        // through to the highways and the decorations.
        if (style == Style.YARD && yard.render(ExitSite.of(world), world.rings(), x, z, distance, surface, out)) {
            return;
        }
        if (style != Style.YARD && cities.renderOutliers(x, z, surface, out)) {
            return;
        }
        if (highways.render(x, z, surface, out)) {
            return;
        }
        decorate(x, z, surface, style, out);
    }

    /**
     * Inner city columns sit exactly at the city base. For example, natural 50, target 42 and t
     * 0.5 give 50 + (-8 × 0.5) = 46.
     */
    private int surface(int x, int z, int distance, ScorchCities.City city) {
        int natural = naturalSurface(x, z, distance);
        if (city == null) {
            return natural;
        }
        if (city.isInner(x, z)) {
            return city.base();
        }
        // Around a city the natural ground is blended toward the city base plus its sand
        // level, weighted by the city's flatten factor.
        double t = city.flatten(x, z);
        int target = city.base() + cities.sandLevel(city, x, z);
        return (int) Math.round(natural + (target - natural) * t);
    }

    private int naturalSurface(int x, int z, int distance) {
        double blend = blend(distance);
        // Inside the flat zone, blend is 0 and the ground is exactly BASE.
        if (blend <= 0.0) {
            return BASE;
        }
        // Ridged noise gives sharp dune crests rather than rolling hills; the hill noise can
        // also dip below BASE (capped at MIN_SURFACE).
        double ridge = 1.0 - Math.abs(duneNoise.noise(x * 0.028, 0, z * 0.028));
        // The ridge lies in 0..1, so the dunes add at most about 7 blocks plus 1.5 blocks of
        // detail.
        double dunes = ridge * ridge * 7.0 + detailNoise.noise(x * 0.09, 0, z * 0.09) * 1.5;
        double hills = hillNoise.noise(x * 0.006, 0, z * 0.006) * 12.0;
        // Every relief term is scaled by blend, so the terrain rises smoothly out of the flat
        // center.
        double height = BASE + blend * (dunes + hills + mesaRise(x, z));
        return Mth.clamp((int) Math.round(height), MIN_SURFACE, MAX_SURFACE);
    }

    /**
     * depth is the number of blocks below the surface, 0 being the surface block. The layers run
     * as the top block, then 3 loose layers, then sandstone down to depth 9, then stone.
     */
    private BlockState layer(int x, int y, int z, int depth, Style style, int bandOffset) {
        // Mesa columns above y 37 are all terracotta regardless of depth. For example, y 50 with
        // offset 2 gives index 52 mod 10 = 2, which is plain terracotta.
        if (style == Style.MESA && y > BASE - 3) {
            if (depth == 0) {
                return RED_SAND;
            }
            return TERRACOTTA_BANDS[Math.floorMod(y + bandOffset, TERRACOTTA_BANDS.length)];
        }
        if (depth == 0) {
            return top(x, z, style);
        }
        if (depth <= 3) {
            return switch (style) {
                case YARD -> GRAVEL;
                case RED, MESA -> RED_SAND;
                default -> SAND;
            };
        }
        if (depth <= 9) {
            return switch (style) {
                // The yard has no sandstone, so stone begins at depth 4 there.
                case YARD -> stone(x, y, z);
                case RED, MESA -> RED_SANDSTONE;
                default -> SANDSTONE;
            };
        }
        return stone(x, y, z);
    }

    private BlockState top(int x, int z, Style style) {
        // One roll per column. For the yard, a roll of 0.5 falls into the 0.35..0.55 range and
        // gives gravel.
        float roll = random.at(x, SURFACE_SALT, z).nextFloat();
        return switch (style) {
            case YARD -> roll < 0.35f ? COARSE_DIRT : roll < 0.55f ? GRAVEL : roll < 0.7f ? PACKED_MUD : SAND;
            case RED, MESA -> RED_SAND;
            case BURNT -> roll < 0.45f ? BLACKSTONE : roll < 0.7f ? BASALT : roll < 0.8f ? MAGMA_BLOCK : COARSE_DIRT;
            default -> SAND;
        };
    }

    /**
     * The checks run in priority order: the yard wins, then the mesa, then burnt ground; the mix
     * noise splits whatever is left into red and sand.
     */
    private Style style(int x, int z, int distance) {
        double blend = blend(distance);
        // Close to the center the ground stays yard.
        if (blend < 0.35) {
            return Style.YARD;
        }
        // A mesa needs both a strong mesa factor and enough distance. With a full factor, blend
        // must pass 0.5, which is about distance 62.
        if (mesaFactor(x, z) * blend > 0.5) {
            return Style.MESA;
        }
        if (burnNoise.noise(x * 0.02, 0, z * 0.02) > 0.5) {
            return Style.BURNT;
        }
        return mixNoise.noise(x * 0.015, 0, z * 0.015) > 0.15 ? Style.RED : Style.SAND;
    }

    private BlockState stone(int x, int y, int z) {
        double noise = stoneNoise.noise(x * 0.05, y * 0.07, z * 0.05);
        // The deepslate line wavers with the noise. For example, noise 0.5 puts it at y 16, and
        // noise -0.5 at y 12.
        if (y < 14 + noise * 4) {
            return DEEPSLATE;
        }
        if (noise > 0.5) {
            return TUFF;
        }
        return STONE;
    }

    private static boolean isStone(BlockState state) {
        return state == STONE || state == DEEPSLATE || state == TUFF;
    }

    /**
     * A block counts as cave when it lies between CAVE_MIN_Y and the roof and either the cheese
     * test or the tunnel test passes.
     */
    private boolean isCave(int x, int y, int z, int roof) {
        if (y < CAVE_MIN_Y || y > roof) {
            return false;
        }
        // Within three blocks of the roof both the cheese threshold and the tunnel radius
        // tighten, so carving fades out toward the stone roof.
        int gap = roof - y;
        // For example, gap 0 gives taper 0.3, so the cheese threshold becomes 0.78 and the tunnel
        // radius 0.0045 - 0.003 = 0.0015; from gap 3 down there is no taper.
        double taper = gap < 3 ? (3 - gap) * 0.1 : 0.0;
        if (cheeseNoise.noise(x * 0.02, y * 0.045, z * 0.02) > CHEESE_THRESHOLD + taper) {
            return true;
        }
        // Tunnel worms: where two independent noise fields both pass near zero, the 3D zero
        // set winds through the rock as a network of tunnels.
        double a = tunnelNoiseA.noise(x * 0.022, y * 0.035, z * 0.022);
        double b = tunnelNoiseB.noise(x * 0.022, y * 0.035, z * 0.022);
        return a * a + b * b < TUNNEL_RADIUS - taper * 0.01;
    }

    /**
     * Only called for cells already known to be cave, and the roof must match the one used for
     * that test.
     */
    private BlockState caveBlock(int x, int y, int z, int roof) {
        if (y <= LAVA_LEVEL) {
            return LAVA;
        }
        // When the cell above is not cave, this cell touches the ceiling; that includes the cell
        // right at the roof.
        if (!isCave(x, y + 1, z, roof)) {
            // The split is 4% dripstone, then 6% lichen, and air for the rest.
            float roll = random.at(x, y + CEILING_SALT, z).nextFloat();
            if (roll < 0.04f) {
                return HANGING_DRIPSTONE;
            }
            if (roll < 0.10f) {
                return LICHEN;
            }
        }
        return AIR;
    }

    /**
     * Tuff and stone take the normal ore variant; only deepslate takes the deepslate variant.
     */
    private BlockState ore(int x, int y, int z, BlockState stone) {
        if (oreNoise.noise(x * 0.2, y * 0.2, z * 0.2) < ORE_THRESHOLD) {
            return stone;
        }
        // 4-block cells pick the ore type, so veins share one type per cell instead of
        // per-block scatter.
        RandomSource cluster = random.at(x >> 2, (y >> 2) + CLUSTER_SALT, z >> 2);
        int type = pickOre(cluster, y);
        return ORES[type][stone == DEEPSLATE ? 1 : 0].defaultBlockState();
    }

    /**
     * A weighted pick over ORE_WEIGHTS. The total is 101 at y 16 and below and 97 above it, where
     * diamond is skipped. For example, a roll of 60 goes 60-30=30, 30-25=5, 5-20=-15, which
     * selects index 2, copper.
     */
    private static int pickOre(RandomSource random, int y) {
        int total = 0;
        for (int i = 0; i < ORE_WEIGHTS.length; i++) {
            if (i == DIAMOND_INDEX && y > DIAMOND_MAX_Y) {
                continue;
            }
            total += ORE_WEIGHTS[i];
        }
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
        // Only reached if the loop exhausts the weights, which cannot happen while roll is below
        // total.
        return 0;
    }

    /**
     * Decorations go in only when no other overlay claimed the column. They use a fresh per-column
     * random, so the cactus height roll is tied to that column.
     */
    private void decorate(int x, int z, int surface, Style style, RoomRenderer.ColumnWriter out) {
        RandomSource random = this.random.at(x, DECORATION_SALT, z);
        float roll = random.nextFloat();
        switch (style) {
            case YARD -> {
                if (roll < 0.008f) out.set(surface + 1, DEAD_BUSH);
            }
            case SAND, RED -> {
                // Sand and red ground give a dead bush below 0.020, a cactus from 0.020 to 0.024,
                // and a bone block from 0.024 to 0.026; the rest stays bare.
                if (roll < 0.020f) out.set(surface + 1, DEAD_BUSH);
                else if (roll < 0.024f) {
                    // Gives a cactus 1 to 3 blocks tall stacked on the surface.
                    int height = 1 + random.nextInt(3);
                    for (int i = 1; i <= height; i++) out.set(surface + i, CACTUS);
                } else if (roll < 0.026f) out.set(surface, BONE_BLOCK);
            }
            case BURNT -> {
                if (roll < 0.015f) out.set(surface + 1, DEAD_BUSH);
            }
            case MESA -> {
                if (roll < 0.010f) out.set(surface + 1, DEAD_BUSH);
            }
            default -> { }
        }
    }

    private double mesaFactor(int x, int z) {
        // Mesa noise at 0.30 or below gives 0, and at 0.42 or above gives 1, with a smooth ramp
        // between.
        double value = (mesaNoise.noise(x * 0.011, 0, z * 0.011) - 0.30) / 0.12;
        return smoothstep(value);
    }

    private double mesaRise(int x, int z) {
        double factor = mesaFactor(x, z);
        if (factor <= 0.0) {
            return 0.0;
        }
        double top = 18.0 + mesaHeightNoise.noise(x * 0.02, 0, z * 0.02) * 8.0;
        // The height is rounded down to 3-block terraces. For example, factor 1 and top 20 give
        // floor(6.67) × 3 = 18.
        return Math.floor(factor * top / 3.0) * 3.0;
    }

    private static double blend(int distance) {
        // For example, distance 48 gives 0, distance 62 gives t 0.5 and therefore 0.5, and
        // distance 76 or more gives 1. The yard cut at 0.35 falls near distance 59.
        double t = (distance - 12 - FLAT_MARGIN) / 28.0;
        return smoothstep(t);
    }

    /**
     * Clamps to 0..1 and eases in and out, so both ends have zero slope and there is no visible
     * crease at the edges of a zone.
     */
    private static double smoothstep(double value) {
        double t = Mth.clamp(value, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }
}
