package net.talrizo.maze_escape.maze.sector;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.room.RoomRenderer;

/**
 * The visual theme of a district: floor and wall palettes, floor decoration, and block swaps
 * applied to rooms built inside it.
 */
public enum SectorTheme {
    /**
     * Each floor palette needs four entries, since floor() reads indices 0 to 3. Wall palettes may
     * be any non-empty length.
     */
    TUNDRA("tundra", "spruce",
            states(Blocks.SNOW_BLOCK, Blocks.PACKED_ICE, Blocks.GRAVEL, Blocks.STONE),
            states(Blocks.PACKED_ICE, Blocks.SNOW_BLOCK, Blocks.CALCITE),
            0.35f, false),
    BADLANDS("badlands", "acacia",
            states(Blocks.RED_SAND, Blocks.TERRACOTTA, Blocks.COARSE_DIRT, Blocks.ORANGE_TERRACOTTA),
            // Cycled in horizontal bands by height.
            states(Blocks.ORANGE_TERRACOTTA, Blocks.TERRACOTTA, Blocks.YELLOW_TERRACOTTA,
                    Blocks.TERRACOTTA, Blocks.WHITE_TERRACOTTA, Blocks.RED_TERRACOTTA,
                    Blocks.TERRACOTTA, Blocks.BROWN_TERRACOTTA, Blocks.LIGHT_GRAY_TERRACOTTA),
            1.0f, true),
    JUNGLE("jungle", "jungle",
            states(Blocks.GRASS_BLOCK, Blocks.MOSS_BLOCK, Blocks.PODZOL, Blocks.ROOTED_DIRT),
            states(Blocks.MOSSY_COBBLESTONE, Blocks.MOSSY_STONE_BRICKS, Blocks.MOSS_BLOCK),
            0.45f, false),
    SWAMP("swamp", "mangrove",
            states(Blocks.GRASS_BLOCK, Blocks.MUD, Blocks.CLAY, Blocks.PACKED_MUD),
            states(Blocks.MUD_BRICKS, Blocks.PACKED_MUD, Blocks.MOSSY_STONE_BRICKS),
            0.35f, false),
    DEEP_DARK("deep_dark", "dark_oak",
            states(Blocks.DEEPSLATE, Blocks.SCULK, Blocks.COBBLED_DEEPSLATE, Blocks.DEEPSLATE_TILES),
            states(Blocks.DEEPSLATE_BRICKS, Blocks.DEEPSLATE_TILES, Blocks.SCULK),
            0.55f, false),
    MUSHROOM("mushroom", "dark_oak",
            states(Blocks.MYCELIUM, Blocks.PODZOL, Blocks.COARSE_DIRT, Blocks.ROOTED_DIRT),
            states(Blocks.MUSHROOM_STEM, Blocks.BROWN_MUSHROOM_BLOCK, Blocks.RED_MUSHROOM_BLOCK),
            0.2f, false),
    DESERT("desert", "birch",
            states(Blocks.SAND, Blocks.SMOOTH_SANDSTONE, Blocks.GRAVEL, Blocks.SANDSTONE),
            states(Blocks.SANDSTONE, Blocks.CUT_SANDSTONE, Blocks.SMOOTH_SANDSTONE),
            0.55f, false),
    GROVE("grove", "cherry",
            states(Blocks.GRASS_BLOCK, Blocks.MOSS_BLOCK, Blocks.COARSE_DIRT, Blocks.ROOTED_DIRT),
            states(Blocks.CALCITE, Blocks.POLISHED_DIORITE, Blocks.MOSSY_STONE_BRICKS),
            0.3f, false);

    /**
     * Salt for the positional random that picks the world's theme rotation.
     */
    private static final int THEME_SALT = 5003;

    /** Wide patches across the floor. */
    private static final double PATCH_SCALE = 0.045;
    private static final double PATCH_HIGH = 0.28;
    /**
     * Noise above PATCH_HIGH picks floors[1], and noise below PATCH_LOW picks floors[2].
     */
    private static final double PATCH_LOW = -0.32;
    /** Sparse specks on top of the patches. */
    private static final double DETAIL_SCALE = 0.11;
    private static final double DETAIL_THRESHOLD = 0.45;

    /** Horizontal course wobble for banded walls. */
    private static final double BAND_SCALE = 0.03;
    private static final double BAND_WOBBLE = 4.0;
    /**
     * Each course is three blocks tall.
     */
    private static final int BAND_HEIGHT = 3;

    /** Extra stain near the ground, fading with height. */
    private static final double LOW_BIAS = 0.25;

    /** Stain noise scales. */
    private static final double STAIN_SCALE = 0.09;
    private static final double STAIN_VERTICAL = 0.06;
    /** A wall is stained where the stain noise clears {@code STAIN_BASE - coverage * STAIN_RANGE};
     *  a higher {@link #coverage} lowers the bar. */
    private static final double STAIN_BASE = 0.6;
    /**
     * TUNDRA's coverage of 0.35 gives a bar of 0.39. BADLANDS's 1.0 would give 0.0, but banded
     * themes never reach the stain test.
     */
    private static final double STAIN_RANGE = 0.6;
    /** Which member of the wall palette a stained spot gets: broad drifts rather than a
     *  checkerboard. */
    private static final double PICK_SCALE = 0.02;

    /** Wood block suffixes swapped from oak and spruce to the theme's wood. */
    private static final String[] WOOD_SUFFIXES = {
            "_planks", "_log", "_wood", "_stairs", "_slab", "_fence", "_fence_gate",
            "_door", "_trapdoor", "_pressure_plate", "_button", "_leaves"
    };
    /** Stone family suffixes; the empty one stands for the base block, linked separately. */
    private static final String[] STONE_SUFFIXES = {"", "_stairs", "_slab", "_wall"};

    private final String key;
    private final String wood;
    private final BlockState[] floors;
    private final BlockState[] walls;
    private final float coverage;
    private final boolean banded;
    /**
     * Built on the first swap and kept for the life of the constant.
     */
    private Map<Block, Block> swaps;

    SectorTheme(String key, String wood, BlockState[] floors, BlockState[] walls,
                float coverage, boolean banded) {
        this.key = key;
        this.wood = wood;
        this.floors = floors;
        this.walls = walls;
        this.coverage = coverage;
        this.banded = banded;
    }

    public String key() {
        return key;
    }

    /** The theme at the block coordinates, or {@code null} outside themed sectors and near the lane. */
    public static SectorTheme at(MazeWorld editor, int x, int z) {
        int cx = MazeGrid.sectorIndex(x);
        int cz = MazeGrid.sectorIndex(z);
        SectorTheme theme = ofSector(editor, cx, cz);
        if (theme == null || nearLane(x, z)) {
            return null;
        }
        return theme;
    }

    /** Whether the block is on the lane or three blocks from it along an axis. */
    private static boolean nearLane(int x, int z) {
        // A lane strip is two 8-block cells wide, so one probe three blocks out also catches
        // blocks one or two blocks from it. Diagonal offsets are not probed.
        int reach = 3;
        return RingRoad.isLane(x, z)
                || RingRoad.isLane(x + reach, z) || RingRoad.isLane(x - reach, z)
                || RingRoad.isLane(x, z + reach) || RingRoad.isLane(x, z - reach);
    }

    /** The theme of a shiftable sector on or beyond the road ring, or {@code null}. */
    public static SectorTheme ofSector(MazeWorld editor, int cx, int cz) {
        if (!RingRoad.isZone(cx, cz) || !editor.isShiftable(cx, cz)) {
            return null;
        }
        int district = Districts.of(cx, cz);
        // A negative district yields no theme.
        return district < 0 ? null : forDistrict(editor, district);
    }

    public static SectorTheme forDistrict(MazeWorld editor, int district) {
        // Themes are rotated by an offset from the world's positional random.
        int rotation = editor.positional(0, THEME_SALT, 0).nextInt(values().length);
        return values()[Math.floorMod(district + rotation, values().length)];
    }

    /** The floor under a column: broad patches, rarer speckle, the base elsewhere. */
    public BlockState floor(MazeWorld editor, int bx, int bz) {
        double patch = editor.themeNoise(bx * PATCH_SCALE, 0.0, bz * PATCH_SCALE);
        if (patch > PATCH_HIGH) {
            return floors[1];
        }
        if (patch < PATCH_LOW) {
            return floors[2];
        }
        // Sampled at y 50 rather than the patch slice at y 0.
        double flake = editor.themeNoise(bx * DETAIL_SCALE, 50.0, bz * DETAIL_SCALE);
        return flake > DETAIL_THRESHOLD ? floors[3] : floors[0];
    }

    /**
     * The wall stain at a position, or {@code null} to leave the wall bare. Banded themes cycle
     * their palette in wobbling horizontal courses.
     */
    public BlockState wall(MazeWorld editor, int bx, int by, int bz) {
        int level = by - 40;
        if (banded) {
            int course = (int) Math.round(
                    editor.themeNoise(bx * BAND_SCALE, 0.0, bz * BAND_SCALE) * BAND_WOBBLE);
            // floorDiv rounds down, so every course, negative ones included, is three blocks
            // tall. floorMod keeps negative courses within the palette.
            return walls[Math.floorMod(Math.floorDiv(level + course, BAND_HEIGHT), walls.length)];
        }
        // Extra stain is 0.25 at y 40 and fades to 0 at y 87, never going negative above that.
        // Below y 40 it exceeds 0.25, for example about 0.30 at y 30.
        double heat = Math.max(0.0, 1.0 - level / 47.0) * LOW_BIAS;
        double info = editor.themeNoise(bx * STAIN_SCALE, by * STAIN_VERTICAL, bz * STAIN_SCALE) + heat;
        if (info < STAIN_BASE - coverage * STAIN_RANGE) {
            return null;
        }
        double pickNoise = editor.themeNoise(bx * PICK_SCALE, 70.0 + by * PICK_SCALE, bz * PICK_SCALE);
        // Maps noise in -1..1 onto palette indices: noise 0 with three walls gives index 1. The
        // clamp below covers noise of exactly 1.0 and anything outside the range.
        int pick = (int) Math.floor((pickNoise + 1.0) * 0.5 * walls.length);
        return walls[Math.max(0, Math.min(walls.length - 1, pick))];
    }

    /** Decoration above the given floor block, chosen by {@code roll}; air where there is none. */
    public BlockState decoration(BlockState floor, float roll) {
        // Arrow cases don't fall through; a theme whose test misses returns air below.
        switch (this) {
            case TUNDRA -> {
                // A roll below 0.15 gives two snow layers and 0.15 to 0.45 gives one, only on snow
                // blocks.
                if (floor.is(Blocks.SNOW_BLOCK) && roll < 0.45f) {
                    return Blocks.SNOW.defaultBlockState()
                            .setValue(SnowLayerBlock.LAYERS, roll < 0.15f ? 2 : 1);
                }
            }
            case BADLANDS -> {
                if (roll < 0.05f) {
                    return Blocks.DEAD_BUSH.defaultBlockState();
                }
            }
            case JUNGLE -> {
                // A roll below 0.08 gives a fern, up to 0.25 short grass, and up to 0.30 a bush.
                if (roll < 0.25f) {
                    return roll < 0.08f ? Blocks.FERN.defaultBlockState()
                            : Blocks.SHORT_GRASS.defaultBlockState();
                }
                if (roll < 0.30f) {
                    return MazeWorld.BUSH;
                }
            }
            case SWAMP -> {
                if (floor.is(Blocks.MUD) && roll < 0.08f) {
                    return Blocks.MANGROVE_ROOTS.defaultBlockState();
                }
                if (roll < 0.12f) {
                    return Blocks.SHORT_GRASS.defaultBlockState();
                }
            }
            case DEEP_DARK -> {
                if (floor.is(Blocks.SCULK) && roll < 0.01f) {
                    return Blocks.SCULK_SENSOR.defaultBlockState();
                }
            }
            case MUSHROOM -> {
                if (roll < 0.10f) {
                    return roll < 0.05f ? Blocks.RED_MUSHROOM.defaultBlockState()
                            : Blocks.BROWN_MUSHROOM.defaultBlockState();
                }
            }
            case DESERT -> {
                if (roll < 0.03f) {
                    return Blocks.DEAD_BUSH.defaultBlockState();
                }
            }
            case GROVE -> {
                if (roll < 0.20f) {
                    return Blocks.PINK_PETALS.defaultBlockState();
                }
                if (roll < 0.40f) {
                    return Blocks.SHORT_GRASS.defaultBlockState();
                }
            }
            default -> {
            }
        }
        return Blocks.AIR.defaultBlockState();
    }

    /** The theme's replacement for a block, keeping its properties; anything without a counterpart stands. */
    public BlockState swap(BlockState state) {
        Block replacement = swaps().get(state.getBlock());
        // withPropertiesOf carries over the properties the replacement shares, such as stair
        // facing.
        return replacement == null ? state : replacement.withPropertiesOf(state);
    }

    /**
     * Wraps a column writer so plain writes are swapped to the theme; writes carrying a block
     * entity pass through unchanged.
     */
    public RoomRenderer.ColumnWriter wrap(RoomRenderer.ColumnWriter out) {
        return new RoomRenderer.ColumnWriter() {
            @Override
            public void set(int y, BlockState state) {
                out.set(y, SectorTheme.this.swap(state));
            }

            @Override
            public void setWithEntity(int y, BlockState state, Consumer<BlockEntity> customize) {
                // Writes with a block entity keep their original state unswapped.
                out.setWithEntity(y, state, customize);
            }
        };
    }

    /**
     * Synchronized so concurrent first callers share one map.
     */
    private synchronized Map<Block, Block> swaps() {
        if (swaps == null) {
            swaps = buildSwaps();
        }
        return swaps;
    }

    private Map<Block, Block> buildSwaps() {
        Map<Block, Block> map = new HashMap<>();
        // The theme's own wood is skipped, so spruce-wood TUNDRA swaps only oak.
        for (String fallen : new String[]{"oak", "spruce"}) {
            if (fallen.equals(wood)) {
                continue;
            }
            for (String suffix : WOOD_SUFFIXES) {
                link(map, fallen + suffix, wood + suffix);
                // Pairs missing from the registry, such as stripped planks, are dropped by link.
                link(map, "stripped_" + fallen + suffix, "stripped_" + wood + suffix);
            }
        }
        // Azalea leaves go to the theme wood's leaves for every theme, oak and spruce included.
        link(map, "azalea_leaves", wood + "_leaves");
        link(map, "flowering_azalea_leaves", wood + "_leaves");

        switch (this) {
            case TUNDRA -> {
                ground(map, Blocks.SNOW_BLOCK, Blocks.SNOW);
                map.put(Blocks.SHORT_GRASS, Blocks.SNOW);
                map.put(Blocks.FERN, Blocks.SNOW);
            }
            case BADLANDS -> {
                // An AIR carpet removes moss carpet in this theme.
                ground(map, Blocks.RED_SAND, Blocks.AIR);
                map.put(Blocks.SHORT_GRASS, Blocks.DEAD_BUSH);
                // Both stone bricks and cobblestone end in the red sandstone family; for example,
                // stone_brick_stairs becomes red_sandstone_stairs.
                family(map, "stone_bricks", "stone_brick", "red_sandstone", "red_sandstone");
                family(map, "cobblestone", "cobblestone", "red_sandstone", "red_sandstone");
            }
            case JUNGLE -> {
                family(map, "cobblestone", "cobblestone", "mossy_cobblestone", "mossy_cobblestone");
            }
            case SWAMP -> {
                ground(map, Blocks.MUD, Blocks.AIR);
                family(map, "stone_bricks", "stone_brick", "mud_bricks", "mud_brick");
            }
            case DEEP_DARK -> {
                ground(map, Blocks.SCULK, Blocks.SCULK_VEIN);
                family(map, "stone_bricks", "stone_brick", "deepslate_bricks", "deepslate_brick");
                family(map, "cobblestone", "cobblestone", "cobbled_deepslate", "cobbled_deepslate");
                family(map, "mossy_stone_bricks", "mossy_stone_brick", "deepslate_tiles", "deepslate_tile");
            }
            case MUSHROOM -> ground(map, Blocks.MYCELIUM, Blocks.BROWN_MUSHROOM);
            case DESERT -> {
                ground(map, Blocks.SAND, Blocks.AIR);
                map.put(Blocks.SHORT_GRASS, Blocks.DEAD_BUSH);
                family(map, "stone_bricks", "stone_brick", "sandstone", "sandstone");
                family(map, "cobblestone", "cobblestone", "sandstone", "sandstone");
            }
            // Only moss carpet changes here; grass and moss blocks stay.
            case GROVE -> map.put(Blocks.MOSS_CARPET, Blocks.PINK_PETALS);
        }
        return map;
    }

    /** Swaps grass, moss and paths to the theme's ground and moss carpet to its cover. */
    private static void ground(Map<Block, Block> map, Block earth, Block carpet) {
        map.put(Blocks.GRASS_BLOCK, earth);
        map.put(Blocks.MOSS_BLOCK, earth);
        map.put(Blocks.DIRT_PATH, earth);
        map.put(Blocks.MOSS_CARPET, carpet);
    }

    private static void family(Map<Block, Block> map, String fromBase, String fromPrefix,
                               String toBase, String toPrefix) {
        // Base names differ from the prefix (stone_bricks against stone_brick_stairs), so the base
        // is linked on its own.
        link(map, fromBase, toBase);
        for (String suffix : STONE_SUFFIXES) {
            if (!suffix.isEmpty()) {
                link(map, fromPrefix + suffix, toPrefix + suffix);
            }
        }
    }

    /** Adds a mapping only when both blocks exist. */
    private static void link(Map<Block, Block> map, String fromPath, String toPath) {
        ResourceLocation from = ResourceLocation.withDefaultNamespace(fromPath);
        ResourceLocation to = ResourceLocation.withDefaultNamespace(toPath);
        // Both ids are checked first, since the block registry resolves an unknown id to its
        // default block rather than failing.
        if (!BuiltInRegistries.BLOCK.containsKey(from) || !BuiltInRegistries.BLOCK.containsKey(to)) {
            return;
        }
        map.put(BuiltInRegistries.BLOCK.get(from), BuiltInRegistries.BLOCK.get(to));
    }

    private static BlockState[] states(Block... blocks) {
        BlockState[] result = new BlockState[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            result[i] = blocks[i].defaultBlockState();
        }
        return result;
    }
}
