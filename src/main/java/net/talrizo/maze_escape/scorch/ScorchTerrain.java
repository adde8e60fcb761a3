package net.talrizo.maze_escape.scorch;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;
import net.talrizo.maze_escape.compat.LsoCompat;
import net.talrizo.maze_escape.complex.ComplexLayout;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.maze.room.RoomRenderer;

/**
 * Generates the terrain of the scorch around the maze: dunes, mesas, burnt
 * ground and highlands on the surface, caves, lava and ores below, and the
 * complex, cities, yard and highways built on top. Every column is a pure
 * function of its coordinates and the world seed.
 */
public final class ScorchTerrain {
    // Surface shape ---------------------------------------------------------
    private static final int BASE = 40;
    private static final int MIN_SURFACE = 26;
    private static final int MAX_SURFACE = 116;
    /** Columns within the buttress ring are held flat so the walls base cleanly. */
    private static final int FLAT_MARGIN = 36;
    // Caverns ---------------------------------------------------------------
    /** Lowest level a cave is carved at. */
    private static final int CAVE_MIN_Y = 5;
    /** Highest level a cave roof may reach. */
    private static final int CAVE_MAX_Y = 44;
    /** Minimum depth of the cave roof below the surface. */
    private static final int CAVE_ROOF_DEPTH = 10;
    private static final int CAVE_WALL_MARGIN = 6;
    /** At or below this level carved cave space is filled with lava. */
    private static final int LAVA_LEVEL = 10;
    /** Ancient debris can replace stone up to this many blocks above the lava level. */
    private static final int DEBRIS_RANGE = 12;
    private static final int DEBRIS_SALT = 7717;
    /** Chance per stone block in that range of being ancient debris. */
    private static final float DEBRIS_CHANCE = 0.0003F;
    /** Diamond ore only generates at or below this level. */
    private static final int DIAMOND_MAX_Y = 16;
    /** “Cheese” caverns: open pockets where this much noise exceeds the threshold. */
    private static final double CHEESE_THRESHOLD = 0.48;
    /**
     * “Spaghetti” tunnels: each is the intersection of two near-zero noise
     * surfaces, giving continuous narrow corridors through the stone.
     */
    private static final double TUNNEL_RADIUS = 0.0045;
    /** Local ore-noise level treated as ore, and the salt that places clusters apart. */
    private static final double ORE_THRESHOLD = 0.45;
    private static final int CLUSTER_SALT = 910;
    private static final int CEILING_SALT = 710;
    // Overground features ---------------------------------------------------
    private static final int SURFACE_SALT = 17;
    private static final int DECORATION_SALT = 13;
    private static final int TREE_SALT = 29;
    private static final int COMPLEX_SALT = 9300;
    /** The complex sits this far beyond the maze edge, plus a random spread. */
    private static final int COMPLEX_MIN_DISTANCE = 3100;
    private static final int COMPLEX_SPREAD = 400;
    private static final int COMPLEX_ATTEMPTS = 24;
    /** Offset of the probes that check a complex site is clear of the highlands. */
    private static final int COMPLEX_PROBE = 96;
    // Highlands -------------------------------------------------------------
    private static final double HIGHLAND_SCALE = 0.0019;
    private static final double HIGHLAND_OFFSET = 0.28;
    private static final double HIGHLAND_RANGE = 0.18;
    /** Highland strength above which a column counts as highlands, and as foothills. */
    private static final double BIOME_THRESHOLD = 0.3;
    private static final double FOOTHILL_THRESHOLD = 0.15;
    private static final double ROAD_THRESHOLD = 0.1;
    private static final double RIDGE_SCALE = 0.011;
    private static final double MOUNTAIN_BASE = 22.0;
    private static final double MOUNTAIN_PEAK = 58.0;
    private static final double RIDGE_POWER = 1.6;
    private static final int SNOW_LINE = 104;
    /** Heights above this are compressed so summits round over. */
    private static final double SOFT_PEAK = 96.0;
    private static final double PEAK_ROUNDING = 20.0;
    private static final double SNOW_WOBBLE = 6.0;
    private static final int SNOW_FADE = 3;
    private static final int ROCK_LINE = 98;
    // Trees -----------------------------------------------------------------
    private static final int TREE_LINE = 102;
    private static final int SPRUCE_LINE = 78;
    private static final float TREE_CHANCE = 0.014F;
    private static final float FOOTHILL_TREE_CHANCE = 0.003F;
    private static final int TREE_REACH = 2;
    // Terrain styles --------------------------------------------------------
    private enum Style {
        YARD,
        SAND,
        RED,
        BURNT,
        MESA,
        FOOTHILLS,
        HIGHLANDS
    }

    // Surface palette -------------------------------------------------------
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState BEDROCK = Blocks.BEDROCK.defaultBlockState();
    private static final BlockState ANCIENT_DEBRIS = Blocks.ANCIENT_DEBRIS.defaultBlockState();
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

    // Highland palette ------------------------------------------------------
    private static final BlockState GRASS_BLOCK = Blocks.GRASS_BLOCK.defaultBlockState();
    private static final BlockState DIRT = Blocks.DIRT.defaultBlockState();
    private static final BlockState SNOW_BLOCK = Blocks.SNOW_BLOCK.defaultBlockState();
    private static final BlockState SNOW_LAYER = Blocks.SNOW.defaultBlockState();
    private static final BlockState ANDESITE = Blocks.ANDESITE.defaultBlockState();

    // Ornamental plants and trees, all vanilla.
    private static final BlockState SHORT_GRASS = Blocks.SHORT_GRASS.defaultBlockState();
    private static final BlockState FERN = Blocks.FERN.defaultBlockState();
    private static final BlockState SPRUCE_LOG = Blocks.SPRUCE_LOG.defaultBlockState();
    private static final BlockState OAK_LOG = Blocks.OAK_LOG.defaultBlockState();
    private static final BlockState SPRUCE_LEAVES = Blocks.SPRUCE_LEAVES
            .defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);
    private static final BlockState OAK_LEAVES = Blocks.OAK_LEAVES
            .defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);
    private static final BlockState[] FLOWERS = {
        Blocks.DANDELION.defaultBlockState(),
        Blocks.POPPY.defaultBlockState(),
        Blocks.CORNFLOWER.defaultBlockState(),
        Blocks.AZURE_BLUET.defaultBlockState(),
        Blocks.OXEYE_DAISY.defaultBlockState(),
        Blocks.ALLIUM.defaultBlockState()
    };

    // Cavern palette ---------------------------------------------------------
    private static final BlockState LAVA = Blocks.LAVA.defaultBlockState();
    private static final BlockState LICHEN = Blocks.GLOW_LICHEN
            .defaultBlockState()
            .setValue(MultifaceBlock.getFaceProperty(Direction.UP), true);
    private static final BlockState HANGING_DRIPSTONE = Blocks.POINTED_DRIPSTONE
            .defaultBlockState()
            .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN)
            .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP);

    private static final BlockState[] TERRACOTTA_BANDS = {
        Blocks.TERRACOTTA.defaultBlockState(),
        Blocks.ORANGE_TERRACOTTA.defaultBlockState(),
        Blocks.TERRACOTTA.defaultBlockState(),
        Blocks.YELLOW_TERRACOTTA.defaultBlockState(),
        Blocks.BROWN_TERRACOTTA.defaultBlockState(),
        Blocks.RED_TERRACOTTA.defaultBlockState(),
        Blocks.TERRACOTTA.defaultBlockState(),
        Blocks.WHITE_TERRACOTTA.defaultBlockState(),
        Blocks.ORANGE_TERRACOTTA.defaultBlockState(),
        Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState()
    };

    /** Ore blocks in matched stone/deepslate pairs, weighted toward the common ores. */
    private static final Block[][] ORES = {
        {Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE},
        {Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE},
        {Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE},
        {Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE},
        {Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE},
        {Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE},
        {Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE},
    };

    private static final int[] ORE_WEIGHTS = {30, 25, 20, 8, 8, 6, 4};
    private static final int DIAMOND_INDEX = 6;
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
    private final ImprovedNoise highlandNoise;
    private final ImprovedNoise ridgeNoise;
    private final ImprovedNoise rockNoise;
    private final ScorchCities cities;
    private final ScorchHighways highways;
    private final ScorchYard yard;
    /** The current world's terrain, registered on construction, for non-column queries. */
    private static volatile ScorchTerrain active;
    /** The one overland complex, computed lazily on first use. */
    private volatile ComplexLayout complex;

    public ScorchTerrain(PositionalRandomFactory random) {
        this.random = random;
        // Each noise layer is seeded from the hash of its own key, so renaming a key reshapes that
        // layer in existing worlds.
        this.duneNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_dunes"));
        this.detailNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_detail"));
        this.hillNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_hills"));
        this.mesaNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_mesa"));
        this.mesaHeightNoise = new ImprovedNoise(
                random.fromHashOf("maze_escape:scorch_mesa_height"));
        this.mixNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_mix"));
        this.burnNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_burn"));
        this.bandNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_bands"));
        this.stoneNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_stone"));
        this.cheeseNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_caverns"));
        this.tunnelNoiseA =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_tunnel_a"));
        this.tunnelNoiseB =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_tunnel_b"));
        this.oreNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:scorch_ores"));
        this.highlandNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:highlands"));
        this.ridgeNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:highland_ridges"));
        this.rockNoise =
                new ImprovedNoise(random.fromHashOf("maze_escape:highland_rocks"));
        // Cities are given the natural surface, not surface(), because surface() itself asks
        // cities for the city at a column.
        this.cities = new ScorchCities(random, (x, z) -> naturalSurface(x, z,
                ScorchZone.distance(x, z, MazeConfig.RINGS.get())));
        this.highways = new ScorchHighways(random, cities);
        this.yard = new ScorchYard(random);
        // Registered last, once every field is set. A later construction replaces it, so active()
        // refers to the most recently built terrain.
        active = this;
    }

    /** The current world's terrain; registered when it is constructed. */
    public static ScorchTerrain active() {
        return active;
    }

    /**
     * The world's single overland complex, computed on first use. Sites are
     * tried in a seeded order and the first one clear of the highlands is
     * used; if none is, the first site tried is used anyway.
     */
    public ComplexLayout complex() {
        // Double-checked lazy init: the volatile field is read once into a local, and the lock is
        // taken only while it is still null. Every caller, racing or not, gets the same layout.
        ComplexLayout layout = complex;
        if (layout == null) {
            synchronized (this) {
                if (complex == null) {
                    complex = computeComplex();
                }
                layout = complex;
            }
        }
        return layout;
    }

    private ComplexLayout computeComplex() {
        // A fixed position and salt make the attempt sequence, and so the chosen site, depend only
        // on the world seed.
        RandomSource rng = random.at(0, COMPLEX_SALT, 0);
        int rings = MazeConfig.RINGS.get();
        int floor = ScorchZone.mazeMax(rings) + 12;
        int[] fallback = null;
        for (int attempt = 0; attempt < COMPLEX_ATTEMPTS; attempt++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            // Example: mazeMax 500 gives floor 512 and a radius of 3612 to 4011 blocks from the
            // centre.
            double radius = floor + COMPLEX_MIN_DISTANCE + rng.nextInt(COMPLEX_SPREAD);
            int x = (int) Math.round(Math.cos(angle) * radius);
            int z = (int) Math.round(Math.sin(angle) * radius);
            if (fallback == null) {
                fallback = new int[] {x, z};
            }
            // Checks the centre and four points 96 blocks out along the axes. Highlands between
            // the probes are not detected.
            if (!isHighlands(x, z)
                    && !isHighlands(x + COMPLEX_PROBE, z)
                    && !isHighlands(x - COMPLEX_PROBE, z)
                    && !isHighlands(x, z + COMPLEX_PROBE)
                    && !isHighlands(x, z - COMPLEX_PROBE)) {
                return new ComplexLayout(x, z);
            }
        }
        // COMPLEX_ATTEMPTS is positive, so the first attempt always sets fallback before this is
        // reached.
        return new ComplexLayout(fallback[0], fallback[1]);
    }

    public boolean isHighlands(int x, int z) {
        return highlandFactor(x, z) > BIOME_THRESHOLD;
    }

    /** Strength of the highlands at a column: 0 near the maze, up to 1 in the wilds. */
    private double highlandFactor(int x, int z) {
        double zone = blend(ScorchZone.distance(x, z, MazeConfig.RINGS.get()));
        if (zone <= 0) {
            return 0;
        }
        // Noise at 0.28 or below gives 0 and at 0.46 or above gives 1 before smoothing; the result
        // is then scaled by the distance blend.
        double noise = (highlandNoise.noise(x * HIGHLAND_SCALE, 0, z * HIGHLAND_SCALE) - HIGHLAND_OFFSET)
                / HIGHLAND_RANGE;
        return smoothstep(noise) * zone;
    }

    private int snowLine(int x, int z) {
        // The snow line wobbles by up to 6 blocks around 104.
        return SNOW_LINE + (int) Math.round(rockNoise.noise(x * 0.03, 7, z * 0.03) * SNOW_WOBBLE);
    }

    /**
     * The extra rise mountains add where the highlands have their strength:
     * a base lift plus up to {@link #MOUNTAIN_PEAK} along the ridge crests,
     * where {@code ridge^power} makes narrow spines.
     */
    private double highlandRise(int x, int z, double factor) {
        if (factor <= 0) {
            return 0;
        }
        // A ridge is 1 where the noise crosses zero. At full strength and on a crest this adds 22
        // + 58 = 80 blocks.
        double ridge = 1 - Math.abs(ridgeNoise.noise(x * RIDGE_SCALE, 0, z * RIDGE_SCALE));
        return factor * (MOUNTAIN_BASE + MOUNTAIN_PEAK * Math.pow(ridge, RIDGE_POWER));
    }

    public ScorchCities cities() {
        return cities;
    }

    public int surface(int x, int z, int distance) {
        return surface(x, z, distance, cities.cityAt(x, z));
    }

    /**
     * Writes one column: bedrock at 0, layered ground with caves and ores up
     * to the surface, then whatever stands on the surface.
     */
    public void column(MazeWorld world, int x, int z, int distance, int buttressTop, RoomRenderer.ColumnWriter out) {
        // Overland structures replace the natural surface; the caves below
        // still run. Inside the complex nothing else of the wasteland shows.
        ComplexLayout layout = complex();
        boolean withinComplex = layout.covers(x, z);
        // Inside the complex no city is looked up, so the complex surface is never flattened
        // toward a city.
        ScorchCities.City city = withinComplex ? null : cities.cityAt(x, z);
        int surface = surface(x, z, distance, city);
        boolean inParkIsland = city != null && city.isInner(x, z);
        Style style = withinComplex
                ? Style.YARD
                : inParkIsland
                        ? Style.SAND
                        : style(x, z, distance);
        // Columns at or within 18 blocks of the maze get no caves at all.
        boolean caves = distance > 18;
        // The cave roof stays at least 10 blocks under the surface and never above 44. Example:
        // surface 40 gives roof 30.
        int roof = Math.min(surface - CAVE_ROOF_DEPTH, CAVE_MAX_Y);
        int band = (int) Math.floor(bandNoise.noise(x * 0.05, 0, z * 0.05) * 3);
        out.set(0, BEDROCK);
        for (int y = 1; y <= surface; y++) {
            BlockState state = layer(x, y, z, surface - y, style, band);
            // Only the three stone states are carved or turned into ore; sand, sandstone, dirt and
            // terracotta are never hollowed. The == checks hold because layer returns these exact
            // constants.
            if (isStone(state)) {
                if (caves && isCave(x, y, z, roof)) {
                    state = caveBlock(x, y, z, roof);
                } else {
                    state = ore(x, y, z, state);
                }
            }
            out.set(y, state);
        }
        // Buttress columns are filled with wall up to their top.
        if (buttressTop > surface) {
            for (int y = surface + 1; y <= buttressTop; y++) {
                out.set(y, world.wallBlock(x, y, z));
            }
            return;
        }
        if (withinComplex) {
            layout.render(x, z, surface, out);
            return;
        }
        if (inParkIsland) {
            cities.render(city, x, z, surface, out);
            return;
        }
        // In the yard, the yard's own structures take the column first.
        if (style == Style.YARD && yard.render(ExitSite.of(world), world.rings(), x, z, distance, surface, out)) {
            return;
        }
        // Outlying city buildings and highways stay out of the highlands.
        boolean steep = highlandFactor(x, z) > 0.1;
        if (!steep && style != Style.YARD && cities.renderOutliers(x, z, surface, out)) {
            return;
        }
        if (!steep && highways.render(x, z, surface, out)) {
            return;
        }
        if (style == Style.HIGHLANDS || style == Style.FOOTHILLS) {
            if (trees(x, z, surface, out)) {
                return;
            }
        }
        decorate(x, z, surface, style, out);
    }

    private int surface(int x, int z, int distance, ScorchCities.City city) {
        ComplexLayout layout = complex();
        if (layout.covers(x, z)) {
            return layout.surface(x, z, naturalSurface(x, z, distance));
        }
        int natural = naturalSurface(x, z, distance);
        if (city == null) {
            return natural;
        }
        if (city.isInner(x, z)) {
            return city.base();
        }
        double t = city.flatten(x, z);
        int target = city.base() + cities.sandLevel(city, x, z);
        // Linear blend toward the city level. Example: natural 50, target 40, t 0.25 gives 47.5,
        // rounded to 48.
        return (int) Math.round(natural + (target - natural) * t);
    }

    private int naturalSurface(int x, int z, int distance) {
        double blend = blend(distance);
        // Until distance 48 every column is exactly BASE, which keeps the ground flat around the
        // walls.
        if (blend <= 0) {
            return BASE;
        }
        double dune = 1 - Math.abs(duneNoise.noise(x * 0.028, 0, z * 0.028));
        double shape = dune * dune * 7 + detailNoise.noise(x * 0.09, 0, z * 0.09) * 1.5;
        double grand = hillNoise.noise(x * 0.006, 0, z * 0.006) * 12;
        // Highland strength fades the dune and mesa shape out but leaves the broad hills in place.
        double term = shape * (1 - highlandFactor(x, z)) + grand + mesaRise(x, z) * (1 - highlandFactor(x, z));
        double raw = BASE + blend * term;
        raw += highlandRise(x, z, highlandFactor(x, z));
        // Heights above the soft peak are compressed rather than clipped, so
        // summits round over instead of flat-lining at the clamp.
        if (raw > SOFT_PEAK) {
            double excess = raw - SOFT_PEAK;
            // The result approaches 116 but never reaches it. Example: raw 116 becomes 96 + 20 / 2
            // = 106; raw 136 becomes about 109.
            raw = SOFT_PEAK + excess / (1 + excess / PEAK_ROUNDING);
        }
        return Mth.clamp((int) Math.round(raw), MIN_SURFACE, MAX_SURFACE);
    }

    private BlockState layer(int x, int y, int z, int depth, Style style, int band) {
        if (style == Style.HIGHLANDS || style == Style.FOOTHILLS) {
            if (depth == 0) {
                return highlandTop(x, y, z, style);
            }
            if (depth <= 3) {
                // Foothill soil is mixed with coarse dirt.
                return style == Style.FOOTHILLS && random.at(x, y, z).nextFloat() < 0.3F ? COARSE_DIRT : DIRT;
            }
            return stone(x, y, z);
        }
        // Only the part of a mesa above y = 37 is banded terracotta; below that it falls through
        // to the red sand and sandstone layers.
        if (style == Style.MESA && y > BASE - 3) {
            if (depth == 0) {
                return RED_SAND;
            }
            // floorMod keeps the index in range when y + band is negative. The band offset shifts
            // the terracotta layers up or down from column to column.
            return TERRACOTTA_BANDS[Math.floorMod(y + band, TERRACOTTA_BANDS.length)];
        }
        // Depth 0 is the top block, 1 to 3 loose sand or gravel, 4 to 9 sandstone, deeper is
        // stone.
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
                case YARD -> stone(x, y, z);
                case RED, MESA -> RED_SANDSTONE;
                default -> SANDSTONE;
            };
        }
        return stone(x, y, z);
    }

    private BlockState top(int x, int z, Style style) {
        float roll = random.at(x, SURFACE_SALT, z).nextFloat();
        return switch (style) {
            case YARD -> roll < 0.35F
                    ? COARSE_DIRT
                    : roll < 0.55F ? GRAVEL : roll < 0.7F ? PACKED_MUD : SAND;
            case RED, MESA -> RED_SAND;
            case BURNT -> roll < 0.45F
                    ? BLACKSTONE
                    : roll < 0.7F ? BASALT : roll < 0.8F ? MAGMA_BLOCK : COARSE_DIRT;
            default -> SAND;
        };
    }

    /**
     * Top block of the highlands and foothills: grass, coarse dirt and sand
     * on the foothills; grass broken by exposed stone, andesite and gravel
     * on the highlands; snow at and just below the snow line.
     */
    private BlockState highlandTop(int x, int y, int z, Style style) {
        // Uses the same salt as top(), so a column draws the same roll whichever palette it gets.
        float roll = random.at(x, SURFACE_SALT, z).nextFloat();
        if (style == Style.FOOTHILLS) {
            return roll < 0.5F ? GRASS_BLOCK : roll < 0.8F ? COARSE_DIRT : SAND;
        }
        int snowLine = snowLine(x, z);
        // Across the three blocks under the snow line the chance of snow rises in quarters: 1/4 at
        // snowLine - 3, 2/4 at snowLine - 2, 3/4 at snowLine - 1.
        if (y >= snowLine || (y >= snowLine - SNOW_FADE && roll < (y - snowLine + SNOW_FADE + 1) / 4f)) {
            return SNOW_BLOCK;
        }
        // Above y = 98, exposed rock needs only 0.15 of noise instead of 0.45.
        double exposure = rockNoise.noise(x * 0.04, y * 0.05, z * 0.04) + (y > ROCK_LINE ? 0.3 : 0);
        if (exposure > 0.45) {
            return roll < 0.5F ? STONE : roll < 0.8F ? ANDESITE : GRAVEL;
        }
        return GRASS_BLOCK;
    }

    private Style style(int x, int z, int distance) {
        double blend = blend(distance);
        // The order matters: yard wins near the maze, highlands and foothills come before mesa,
        // and mesa comes before burnt ground.
        if (blend < 0.35) {
            return Style.YARD;
        }
        if (highlandFactor(x, z) > BIOME_THRESHOLD) {
            return Style.HIGHLANDS;
        }
        if (highlandFactor(x, z) > FOOTHILL_THRESHOLD) {
            return Style.FOOTHILLS;
        }
        if (mesaFactor(x, z) * blend > 0.5) {
            return Style.MESA;
        }
        if (burnNoise.noise(x * 0.02, 0, z * 0.02) > 0.5) {
            return Style.BURNT;
        }
        return mixNoise.noise(x * 0.015, 0, z * 0.015) > 0.15 ? Style.RED : Style.SAND;
    }

    private BlockState stone(int x, int y, int z) {
        double variation = stoneNoise.noise(x * 0.05, y * 0.07, z * 0.05);
        // The deepslate boundary sits near y = 14 and shifts with the same noise that picks tuff.
        if (y < 14 + variation * 4) {
            return DEEPSLATE;
        }
        return variation > 0.5 ? TUFF : STONE;
    }

    private static boolean isStone(BlockState state) {
        return state == STONE || state == DEEPSLATE || state == TUFF;
    }

    // Caverns ------------------------------------------------------------

    /** Whether a stone block is carved out as cavern or tunnel space. */
    private boolean isCave(int x, int y, int z, int roof) {
        if (y < CAVE_MIN_Y || y > roof) {
            return false;
        }
        // Caves narrow in the last few blocks below the roof.
        int depth = roof - y;
        // The rim raises the cheese threshold by 0.3, 0.2 and 0.1 at depths 0, 1 and 2 under the
        // roof, and narrows tunnels the same way: at the roof the tunnel test becomes a*a + b*b <
        // 0.0015.
        double rim = depth < 3 ? (3 - depth) * 0.1 : 0;
        // The vertical frequency is higher than the horizontal one, so caverns are squashed into
        // wide, low chambers.
        if (cheeseNoise.noise(x * 0.02, y * 0.045, z * 0.02) > CHEESE_THRESHOLD + rim) {
            return true;
        }
        // Both tunnel noises are sampled at the same point. A tunnel runs where both are near zero
        // at once.
        double a = tunnelNoiseA.noise(x * 0.022, y * 0.035, z * 0.022);
        double b = tunnelNoiseB.noise(x * 0.022, y * 0.035, z * 0.022);
        return a * a + b * b < TUNNEL_RADIUS - rim * 0.01;
    }

    /**
     * A carved block: lava at or below the lava level, otherwise air, with
     * the occasional hanging dripstone or glow lichen right under a ceiling.
     */
    private BlockState caveBlock(int x, int y, int z, int roof) {
        // Caves start at y = 5, so any carved cell from 5 to 10 is lava.
        if (y <= LAVA_LEVEL) {
            return LAVA;
        }
        // A cell is under a ceiling when the cell above is not carved. Above the roof isCave is
        // always false, so the top layer of every cave counts.
        if (!isCave(x, y + 1, z, roof)) {
            // Uses its own salt so the ceiling roll does not match other rolls at the same
            // position.
            float roll = random.at(x, y + CEILING_SALT, z).nextFloat();
            if (roll < 0.04F) {
                return HANGING_DRIPSTONE;
            }
            if (roll < 0.1F) {
                return LICHEN;
            }
        }
        return AIR;
    }

    /** The stone at this depth, or an ore block when local ore noise is concentrated. */
    private BlockState ore(int x, int y, int z, BlockState stone) {
        // Rare ancient debris not far above the lava level.
        if (y <= LAVA_LEVEL + DEBRIS_RANGE && random.at(x, y + DEBRIS_SALT, z).nextFloat() < DEBRIS_CHANCE) {
            // Checked before the ore noise, so debris can appear in stone outside ore patches, up
            // to y = 22.
            return ANCIENT_DEBRIS;
        }
        // Ore only where the ore noise is high; the ore type is picked per
        // 4-block cluster so neighbouring blocks share it.
        if (oreNoise.noise(x * 0.2, y * 0.2, z * 0.2) < ORE_THRESHOLD) {
            return stone;
        }
        // Arithmetic shifts floor negative coordinates too (-1 >> 2 is -1), so every cluster cell
        // is exactly 4x4x4, including across zero.
        RandomSource local = random.at(x >> 2, (y >> 2) + CLUSTER_SALT, z >> 2);
        int ore = pickOre(local, y);
        // Deepslate takes the deepslate ore; tuff and stone take the plain ore.
        return ORES[ore][stone == DEEPSLATE ? 1 : 0].defaultBlockState();
    }

    /**
     * ORE_WEIGHTS rows must line up with ORES, and DIAMOND_INDEX must point at the diamond row.
     */
    private static int pickOre(RandomSource random, int y) {
        int total = 0;
        for (int i = 0; i < ORE_WEIGHTS.length; i++) {
            if (i != DIAMOND_INDEX || y <= DIAMOND_MAX_Y) {
                total += ORE_WEIGHTS[i];
            }
        }
        // Totals are 101 with diamond and 97 above the diamond limit. Example: roll 60 leaves 30,
        // then 5, then -15, so copper (index 2) is picked.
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
        // Reached only if the weights did not cover the roll; every value below total returns
        // inside the loop.
        return 0;
    }

    // Overground features -------------------------------------------------

    /**
     * A fern, rarely its gold variant instead when one is given. Nothing is
     * placed when the chosen state is null.
     */
    private static final float GOLD_FERN_CHANCE = 0.03F;

    private static void fern(
            RoomRenderer.ColumnWriter out, int surface, BlockState fern, BlockState gold, RandomSource random) {
        // The extra draw happens only when a gold variant exists.
        BlockState grass = gold != null && random.nextFloat() < GOLD_FERN_CHANCE ? gold : fern;
        if (grass != null) {
            out.set(surface + 1, grass);
        }
    }

    /** Surface grass, ferns, flowers, dead bushes, cacti, bones and snow in the open wastes. */
    private void decorate(int x, int z, int surface, Style style, RoomRenderer.ColumnWriter out) {
        RandomSource random = this.random.at(x, DECORATION_SALT, z);
        float roll = random.nextFloat();
        LsoCompat.Plants plants = LsoCompat.plants();
        switch (style) {
            case YARD -> {
                if (roll < 0.008F) {
                    out.set(surface + 1, DEAD_BUSH);
                }
            }
            case SAND, RED -> {
                if (roll < 0.02F) {
                    out.set(surface + 1, DEAD_BUSH);
                } else if (roll < 0.024F) {
                    // Cacti are 1 to 3 blocks tall.
                    int cactus = 1 + random.nextInt(3);
                    for (int i = 1; i <= cactus; i++) {
                        out.set(surface + i, CACTUS);
                    }
                } else if (roll < 0.026F) {
                    // A bone block showing in the sand.
                    out.set(surface, BONE_BLOCK);
                } else if (plants != null && roll < 0.0275F) {
                    fern(out, surface, plants.sunFern(), plants.sunFernGold(), random);
                } else if (plants != null && roll < 0.0283F && plants.waterLower() != null) {
                    // A two-block plant, lower and upper half.
                    out.set(surface + 1, plants.waterLower());
                    out.set(surface + 2, plants.waterUpper());
                }
            }
            case BURNT -> {
                if (roll < 0.015F) {
                    out.set(surface + 1, DEAD_BUSH);
                }
            }
            case MESA -> {
                if (roll < 0.01F) {
                    out.set(surface + 1, DEAD_BUSH);
                }
            }
            case FOOTHILLS -> {
                if (roll < 0.08F) {
                    out.set(surface + 1, SHORT_GRASS);
                } else if (roll < 0.09F) {
                    out.set(surface + 1, DEAD_BUSH);
                } else if (plants != null && roll < 0.096F) {
                    fern(out, surface, plants.sunFern(), plants.sunFernGold(), random);
                }
            }
            case HIGHLANDS -> {
                int snowLine = snowLine(x, z);
                // Snow decoration starts one block below the fade band, at snowLine - 4.
                if (surface >= snowLine - SNOW_FADE - 1) {
                    // Near and above the snow line: snow layers, now and then an ice fern.
                    if (plants != null && roll >= 0.6F && roll < 0.625F) {
                        fern(out, surface, plants.iceFern(), plants.iceFernGold(), random);
                    } else if (roll < 0.6F) {
                        // Snow layers 1 to 3 deep. Rolls from 0.625 up place nothing.
                        out.set(surface + 1, SNOW_LAYER.setValue(SnowLayerBlock.LAYERS, 1 + random.nextInt(3)));
                    }
                } else {
                    if (roll < 0.22F) {
                        out.set(surface + 1, SHORT_GRASS);
                    } else if (roll < 0.28F) {
                        out.set(surface + 1, FERN);
                    } else if (roll < 0.305F) {
                        out.set(surface + 1, FLOWERS[random.nextInt(FLOWERS.length)]);
                    } else if (plants != null && roll < 0.311F) {
                        boolean snowy = surface >= snowLine - 12;
                        fern(
                                out,
                                surface,
                                snowy ? plants.iceFern() : plants.sunFern(),
                                snowy ? plants.iceFernGold() : plants.sunFernGold(),
                                random);
                    }
                }
            }
            default -> {
            }
        }
    }

    /**
     * Grows the trees rooted in this column or any column within two blocks
     * of it: the trunk when the root is this column, and the part of each
     * tree's leaves that falls into this column. Trees grow only in the
     * highlands and, more sparsely, the foothills, outside cities and below
     * {@link #TREE_LINE}; above {@link #SPRUCE_LINE} they are always spruce.
     * Returns whether this column holds a trunk.
     */
    private boolean trees(int x, int z, int surface, RoomRenderer.ColumnWriter out) {
        boolean trunk = false;
        int rings = MazeConfig.RINGS.get();
        // Scans two blocks each way because the widest crown reaches two blocks from its trunk.
        // Both leaf methods depend on this reach.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int tx = x + dx;
                int tz = z + dz;
                // Each candidate root's randomness is keyed by the root column, not the column
                // being written, so all 25 columns around a root agree on whether it holds a tree
                // and on its kind and height. Keep the order of draws from this source (roll, the
                // optional spruce draw, then height) or every existing tree changes.
                RandomSource treeRandom = this.random.at(tx, TREE_SALT, tz);
                float roll = treeRandom.nextFloat();
                if (roll >= TREE_CHANCE) {
                    continue;
                }
                double freeze = highlandFactor(tx, tz);
                if (freeze <= 0.15) {
                    continue;
                }
                // Foothills only take the rarer share of trees.
                if (freeze <= BIOME_THRESHOLD && roll >= FOOTHILL_TREE_CHANCE) {
                    continue;
                }
                if (cities.cityAt(tx, tz) != null) {
                    continue;
                }
                // The root height comes from the natural surface, ignoring city flattening. City
                // roots are rejected just above, so the two cannot differ for a tree that is
                // grown.
                int rootSurface = naturalSurface(tx, tz, ScorchZone.distance(tx, tz, rings));
                // No trees at or above the tree line.
                if (rootSurface >= TREE_LINE) {
                    continue;
                }
                // When the root is above the spruce line, the short-circuit skips the second draw,
                // so the height draw below uses a different value than it would for a lower root.
                boolean spruce = rootSurface > SPRUCE_LINE || treeRandom.nextFloat() < 0.4F;
                int trunkHeight = spruce ? 7 + treeRandom.nextInt(4) : 5 + treeRandom.nextInt(2);
                // The trunk itself only ever grows on the column being rendered; the
                // neighbours contribute canopy alone.
                if (dx == 0 && dz == 0) {
                    // The logs run from rootSurface + 1 to top - 1, so a trunkHeight of 7 gives 6
                    // logs. The top block itself belongs to the crown.
                    for (int y = rootSurface + 1; y < rootSurface + trunkHeight; y++) {
                        out.set(y, spruce ? SPRUCE_LOG : OAK_LOG);
                    }
                    trunk = true;
                }
                if (spruce) {
                    spruceLeaves(dx, dz, rootSurface, trunkHeight, surface, out);
                } else {
                    oakLeaves(dx, dz, rootSurface, trunkHeight, surface, out);
                }
            }
        }
        return trunk;
    }

    /**
     * A spruce crown: a single leaf at the top, then layers alternating
     * between wider and narrower down the trunk, corners left out. Only
     * written above this column's surface.
     */
    private static void spruceLeaves(
            int dx, int dz, int rootSurface, int trunkHeight, int surface, RoomRenderer.ColumnWriter out) {
        int top = rootSurface + trunkHeight;
        int rank = Math.max(Math.abs(dx), Math.abs(dz));
        boolean trunk = dx == 0 && dz == 0;
        for (int below = 0; below <= trunkHeight - 3; below++) {
            // Radius by layer below the top: 0, then 1, 1, then 2, 1, 2, ... down to trunkHeight -
            // 3. For a 7-high trunk that is layers 0..4 with radii 0, 1, 1, 2, 1.
            int radius = below == 0 ? 0 : below <= 2 ? 1 : below % 2 == 1 ? 2 : 1;
            int y = top - below;
            // The trunk column takes only the single top leaf (below == 0); lower layers would
            // overwrite its logs. Leaves at or below this column's surface are skipped so canopy
            // from a higher root never replaces ground on a slope.
            if (y <= surface || rank > radius || (trunk && below > 0)) {
                continue;
            }
            if (radius > 0 && Math.abs(dx) == radius && Math.abs(dz) == radius) {
                continue;
            }
            out.set(y, SPRUCE_LEAVES);
        }
    }

    /** The round oak crown around the top of the trunk, with its corners cut. */
    private static void oakLeaves(
            int dx, int dz, int rootSurface, int trunkHeight, int surface, RoomRenderer.ColumnWriter out) {
        int top = rootSurface + trunkHeight;
        int rank = Math.max(Math.abs(dx), Math.abs(dz));
        boolean trunk = dx == 0 && dz == 0;
        for (int y = top - 2; y <= top + 1; y++) {
            // The two lower layers (top - 2, top - 1) have radius 2 and the two upper (top, top +
            // 1) radius 1. The trunk column skips y < top, where its logs are.
            int radius = y >= top ? 1 : 2;
            if (y <= surface || rank > radius || (trunk && y < top)) {
                continue;
            }
            // At radius 2 the corners are always cut. At radius 1 they are cut only on the highest
            // layer, which leaves a plus shape over a full 3x3 layer.
            if (Math.abs(dx) == radius && Math.abs(dz) == radius && (y == top + 1 || radius == 2)) {
                continue;
            }
            out.set(y, OAK_LEAVES);
        }
    }

    // Mesas ---------------------------------------------------------------

    /** How strongly this column is a mesa, 0 (desert) to 1 (high mesa). */
    private double mesaFactor(int x, int z) {
        // Noise at 0.3 or below gives 0 and at 0.42 or above gives a full mesa.
        double noise = (mesaNoise.noise(x * 0.011, 0, z * 0.011) - 0.3) / 0.12;
        return smoothstep(noise);
    }

    /** Extra stepped height a mesa column rises above the dunes. */
    private double mesaRise(int x, int z) {
        double factor = mesaFactor(x, z);
        if (factor <= 0) {
            return 0;
        }
        // A plateau of 18 ± 8 blocks. Example: factor 1 and plateau 20 give floor(20 / 3) * 3 =
        // 18; factor 0.5 and plateau 18 give 9.
        double plateau = 18 + mesaHeightNoise.noise(x * 0.02, 0, z * 0.02) * 8;
        // Quantized to three-block steps.
        return Math.floor(factor * plateau / 3) * 3;
    }

    private static double blend(int distance) {
        // The ramp runs from distance 48 (0) to 76 (1). Example: distance 62 gives t 0.5, which
        // smoothstep keeps at 0.5.
        double t = (distance - 12 - FLAT_MARGIN) / 28.0;
        return smoothstep(t);
    }

    private static double smoothstep(double value) {
        // Clamped first, so the result always lies in [0, 1]. Example: 0.25 gives 0.15625.
        double t = Mth.clamp(value, 0, 1);
        return t * t * (3 - 2 * t);
    }
}
