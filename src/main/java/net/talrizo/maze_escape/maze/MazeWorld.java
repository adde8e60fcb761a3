/*
 * Decides, column by column and block by block, what the maze terrain is made of: which columns
 * are wall for a sector's current variant, how tall walls stand and in what stone, what lies under
 * and on the floor, and what hangs from the walls. Choices come from the seeded positional random
 * factory and six named noise fields, combined with the bound MazeState's sector variants and what
 * the district, ring road, timed wall and theme helpers report. Column predicates such as isWall,
 * isStaticWall, brokenTop and the niche, canopy and aura lookups feed the block choosers
 * groundBlock, wallBlock, floorBlock, decoration and overgrowthAt. Each chooser tries a fixed
 * order of special cases before falling back to noise-driven palettes. Sector histories are built
 * lazily and kept in a concurrent map, and three per-thread single-entry caches spare repeated
 * work when one column is asked about at several heights.
 */
package net.talrizo.maze_escape.maze;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;
import net.talrizo.maze_escape.block.ArrowTrapBlock;
import net.talrizo.maze_escape.block.MazeVineBlock;
import net.talrizo.maze_escape.block.SpikeTrapBlock;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.glade.BoxLid;
import net.talrizo.maze_escape.maze.glade.GateController;
import net.talrizo.maze_escape.maze.glade.GladeCaves;
import net.talrizo.maze_escape.maze.loot.OreRegrowth;
import net.talrizo.maze_escape.maze.sector.Districts;
import net.talrizo.maze_escape.maze.sector.RingRoad;
import net.talrizo.maze_escape.maze.sector.SectorTheme;
import net.talrizo.maze_escape.maze.sector.TimedWalls;
import net.talrizo.maze_escape.maze.shift.MazeAnimator;
import net.talrizo.maze_escape.maze.shift.MazeRebuilder;
import net.talrizo.maze_escape.maze.shift.WallMove;
import net.talrizo.maze_escape.maze.trap.PitfallTraps;
import net.talrizo.maze_escape.registry.ModBlocks;
import net.talrizo.maze_escape.scorch.ScorchTerrain;
import net.talrizo.maze_escape.scorch.ScorchZone;
import net.talrizo.maze_escape.world.MazeGeneration;

/**
 * The maze terrain, sector by sector: walls, floors, overgrowth and themed
 * accents, all derived from the seed and each sector's current variant.
 */
public final class MazeWorld {

    /**
     * Sentinel equal to what trackAge returns for a column whose track was never carved or never
     * reached.
     */
    public static final int TRACK_NEVER_USED = Integer.MAX_VALUE;

    /**
     * Base path of the random factory's resource location; create appends "_" and the generation
     * number for every generation except 0.
     */
    private static final String RANDOM_PATH = "maze";

    public static final BlockState AIR = Blocks.AIR.defaultBlockState();
    public static final BlockState SHORT_GRASS = Blocks.SHORT_GRASS.defaultBlockState();
    public static final BlockState FERN = Blocks.FERN.defaultBlockState();
    public static final BlockState MOSS_CARPET = Blocks.MOSS_CARPET.defaultBlockState();
    public static final BlockState SCULK_SENSOR = Blocks.SCULK_SENSOR.defaultBlockState();
    /**
     * Leaves are set persistent so vanilla leaf decay leaves them alone, even though the maze
     * places them with no logs nearby.
     */
    public static final BlockState BUSH = Blocks.AZALEA_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);
    public static final BlockState FLOWERING_BUSH = Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);
    /**
     * Both halves of tall grass are kept because a vanilla double plant needs its upper half one
     * block above the lower half.
     */
    public static final BlockState TALL_GRASS_LOWER = Blocks.TALL_GRASS.defaultBlockState()
            .setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER);
    public static final BlockState TALL_GRASS_UPPER = Blocks.TALL_GRASS.defaultBlockState()
            .setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER);

    private static final BlockState BEDROCK = Blocks.BEDROCK.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState DEEPSLATE = Blocks.DEEPSLATE.defaultBlockState();
    private static final BlockState TUFF = Blocks.TUFF.defaultBlockState();
    private static final BlockState DIRT = Blocks.DIRT.defaultBlockState();

    private static final BlockState COBBLED_DEEPSLATE = Blocks.COBBLED_DEEPSLATE.defaultBlockState();
    private static final BlockState CRACKED_STONE_BRICKS = Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
    private static final BlockState STONE_BRICKS = Blocks.STONE_BRICKS.defaultBlockState();
    private static final BlockState MOSSY_STONE_BRICKS = Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
    private static final BlockState MOSSY_COBBLESTONE = Blocks.MOSSY_COBBLESTONE.defaultBlockState();
    private static final BlockState ANDESITE = Blocks.ANDESITE.defaultBlockState();
    private static final BlockState CALCITE = Blocks.CALCITE.defaultBlockState();

    private static final BlockState GRAVEL = Blocks.GRAVEL.defaultBlockState();
    private static final BlockState PACKED_MUD = Blocks.PACKED_MUD.defaultBlockState();
    private static final BlockState COARSE_DIRT = Blocks.COARSE_DIRT.defaultBlockState();
    private static final BlockState DIRT_PATH = Blocks.DIRT_PATH.defaultBlockState();
    private static final BlockState ROOTED_DIRT = Blocks.ROOTED_DIRT.defaultBlockState();
    private static final BlockState MOSS_BLOCK = Blocks.MOSS_BLOCK.defaultBlockState();
    private static final BlockState PODZOL = Blocks.PODZOL.defaultBlockState();
    private static final BlockState GRASS_BLOCK = Blocks.GRASS_BLOCK.defaultBlockState();
    private static final BlockState SCULK = Blocks.SCULK.defaultBlockState();
    private static final BlockState COBBLESTONE = Blocks.COBBLESTONE.defaultBlockState();

    private static final BlockState NETHERRACK = Blocks.NETHERRACK.defaultBlockState();
    private static final BlockState SOUL_SOIL = Blocks.SOUL_SOIL.defaultBlockState();
    private static final BlockState NETHER_BRICKS = Blocks.NETHER_BRICKS.defaultBlockState();
    private static final BlockState CRACKED_NETHER_BRICKS = Blocks.CRACKED_NETHER_BRICKS.defaultBlockState();
    private static final BlockState BLACKSTONE = Blocks.BLACKSTONE.defaultBlockState();
    private static final BlockState BASALT = Blocks.BASALT.defaultBlockState();
    private static final BlockState MAGMA_BLOCK = Blocks.MAGMA_BLOCK.defaultBlockState();
    private static final BlockState BLACKSTONE_BRICKS = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState CRACKED_BLACKSTONE_BRICKS = Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState BONE_BLOCK = Blocks.BONE_BLOCK.defaultBlockState();
    private static final BlockState POLISHED_ANDESITE = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState SAND = Blocks.SAND.defaultBlockState();
    private static final BlockState SANDSTONE = Blocks.SANDSTONE.defaultBlockState();
    private static final BlockState CUT_SANDSTONE = Blocks.CUT_SANDSTONE.defaultBlockState();

    /** Themed floor palettes around rooms, by aura theme (see auraFloor). */
    private static final BlockState[][] AURA_FLOORS = {
            { NETHERRACK, NETHERRACK, NETHERRACK, SOUL_SOIL, BLACKSTONE },
            { BLACKSTONE, BLACKSTONE, BASALT, MAGMA_BLOCK, COBBLED_DEEPSLATE },
            { COBBLESTONE, MOSSY_COBBLESTONE, MOSSY_COBBLESTONE, GRAVEL, BONE_BLOCK },
            { STONE_BRICKS, STONE_BRICKS, CRACKED_STONE_BRICKS, POLISHED_ANDESITE, MOSSY_STONE_BRICKS },
            { GRAVEL, STONE, TUFF, COBBLESTONE, GRAVEL },
            { SAND, SAND, SANDSTONE, GRAVEL, SAND },
            { MOSS_BLOCK, MOSS_BLOCK, ROOTED_DIRT, COARSE_DIRT, MOSS_BLOCK },
            { MOSS_BLOCK, GRASS_BLOCK, GRASS_BLOCK, ROOTED_DIRT, MOSS_BLOCK },
            { DIRT_PATH, DIRT_PATH, GRASS_BLOCK, COARSE_DIRT, GRASS_BLOCK },
            { STONE_BRICKS, CRACKED_STONE_BRICKS, MOSSY_STONE_BRICKS, POLISHED_ANDESITE, MOSS_BLOCK } };
    /** Themed wall palettes around rooms, by aura theme. */
    private static final BlockState[][] AURA_WALLS = {
            { NETHER_BRICKS, NETHER_BRICKS, NETHERRACK, CRACKED_NETHER_BRICKS, NETHERRACK },
            { BLACKSTONE, BLACKSTONE_BRICKS, CRACKED_BLACKSTONE_BRICKS, BASALT, BLACKSTONE },
            { MOSSY_COBBLESTONE, COBBLESTONE, MOSSY_COBBLESTONE, CRACKED_STONE_BRICKS, COBBLESTONE },
            { STONE_BRICKS, CRACKED_STONE_BRICKS, STONE_BRICKS, POLISHED_ANDESITE, MOSSY_STONE_BRICKS },
            { STONE, TUFF, COBBLED_DEEPSLATE, STONE, ANDESITE },
            { SANDSTONE, CUT_SANDSTONE, SANDSTONE, SANDSTONE, CUT_SANDSTONE },
            { MOSSY_COBBLESTONE, MOSSY_STONE_BRICKS, MOSSY_COBBLESTONE, MOSS_BLOCK, MOSSY_STONE_BRICKS },
            { MOSSY_STONE_BRICKS, MOSSY_STONE_BRICKS, MOSS_BLOCK, MOSSY_COBBLESTONE, STONE_BRICKS },
            { MOSSY_STONE_BRICKS, STONE_BRICKS, MOSSY_COBBLESTONE, STONE_BRICKS, MOSSY_STONE_BRICKS },
            { MOSSY_STONE_BRICKS, CRACKED_STONE_BRICKS, STONE_BRICKS, MOSSY_STONE_BRICKS, CRACKED_STONE_BRICKS } };

    /**
     * Bit i of every face mask in this class means FACE_ORDER[i], so bit 0 is north, 1 east, 2
     * south and 3 west; LICHEN, mazeVine and overgrowthFaces all depend on this order.
     */
    private static final Direction[] FACE_ORDER = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };

    /** Glow lichen by face bitmask (N, E, S, W in the low bits). */
    private static final BlockState[] LICHEN = new BlockState[16];

    static {
        // Precomputes all sixteen face combinations so overgrowth can index a ready state instead
        // of setting properties per block; mask 5 (0b0101) yields lichen on its north and south
        // faces, and mask 0 yields plain lichen with no face set.
        for (int mask = 0; mask < 16; mask++) {
            BlockState lichen = Blocks.GLOW_LICHEN.defaultBlockState();
            for (int i = 0; i < FACE_ORDER.length; i++) {
                if ((mask & 1 << i) != 0) {
                    lichen = lichen.setValue(MultifaceBlock.getFaceProperty(FACE_ORDER[i]), true);
                }
            }
            LICHEN[mask] = lichen;
        }
    }

    /** Below this noise level a wall-side column bears no hanging growth. */
    private static final double HANGING_THRESHOLD = 0.15;

    /** Hanging growth stops this many blocks above the floor. */
    private static final int MIN_HANGING_GAP = 5;
    /**
     * Base length of hanging growth once the vine noise passes the threshold, before the excess
     * noise and the per-column wobble are added.
     */
    private static final int LICHEN_MAX_OFFSET = 6;

    /** Per-column trap chances, scaled by ring. */
    private static final float SPIKE_CHANCE_PER_RING = 0.0015f;
    /**
     * Both chances are multiplied by the ring: at ring 5 an arrow trap has 0.002 * 5 = 1% per
     * qualifying wall column and a spike trap 0.0015 * 5 = 0.75% per quiet corridor column.
     */
    private static final float ARROW_CHANCE_PER_RING = 0.002f;

    /** Highest night step read from a track step mask. */
    private static final int MAX_STEP_BIT = 31;

    private static final double RING_TINT = 0.08;

    /** Chance a wall anchor is carved into a niche. */
    private static final float NICHE_CHANCE = 0.005f;
    /**
     * Added to the direction's 2D data value, so each of the four niche directions rolls its own
     * chance at the same anchor; the plain salt also seeds the niche carpet roll.
     */
    private static final int NICHE_SALT = 71;

    /**
     * Salt for the per-segment breach roll; offset by y, it also seeds the weathered blocks at a
     * breach top.
     */
    private static final int BROKEN_SALT = 83;
    private static final int RUBBLE_SALT = 97;
    /** Per-cell salt for the hanging canopy. */
    private static final int CANOPY_SALT = 113;
    /** Salt for the per-column variation of hanging growth length. */
    private static final int GROWTH_SALT = 127;

    /**
     * Breach odds per wall segment: 2% in inner sectors, 10% in zone sectors.
     */
    private static final float INNER_BROKEN_CHANCE = 0.02f;
    private static final float ZONE_BROKEN_CHANCE = 0.10f;
    /**
     * Maximum breach depth is the MIN plus nextInt(SPREAD): 12 to 25 blocks in inner sectors, 26
     * to 45 in zones.
     */
    private static final int INNER_DEPTH_MIN = 12;
    private static final int INNER_DEPTH_SPREAD = 14;
    private static final int ZONE_DEPTH_MIN = 26;
    private static final int ZONE_DEPTH_SPREAD = 20;
    /**
     * A segment's along offset runs 0 to 7, so its middle is 3.5; the ends sit only 3.5 away, less
     * than SEGMENT_REACH, so every column of a broken segment gets some depth.
     */
    private static final double SEGMENT_MIDDLE = 3.5;
    private static final double SEGMENT_REACH = 4.0;
    /**
     * An exponent above 1 sharpens the breach into a V: a shape of 0.875 becomes about 0.84, while
     * 0.125 becomes about 0.067.
     */
    private static final double BREACH_CURVE = 1.3;
    /**
     * Scale in blocks of the noise added to the breach top, which makes its edge ragged.
     */
    private static final double BROKEN_JAG = 3.0;
    /** Weathered blocks just below a breach top. */
    private static final int WEATHERED_BAND = 2;
    private static final float TOP_MOSS_CHANCE = 0.4f;
    private static final float RUBBLE_CHANCE_DEEP = 0.45f;
    private static final float RUBBLE_CHANCE_SHALLOW = 0.15f;
    /**
     * A breach at least this many blocks below the usual wall top of 87 counts as deep for rubble.
     */
    private static final int DEEP_BREACH = 12;
    /**
     * Sentinel for an intact wall; real breach tops lie between 43 and 86.
     */
    private static final int NOT_BROKEN = Integer.MAX_VALUE;

    private static final int CANOPY = 16;
    private static final float CANOPY_CHANCE = 0.10f;
    /** Sag profile across a canopy, by offset from the first wall. */
    private static final int[] CANOPY_SAG = { 0, 1, 2, 1, 0 };

    /**
     * Dangling vines under a canopy are 1 to CANOPY_MAX_DANGLE blocks long.
     */
    private static final int CANOPY_MAX_DANGLE = 5;

    private static final float CANOPY_DANGLE_CHANCE = 0.55f;
    /**
     * Hanging growth lying more than this share of its length below the wall top becomes vine
     * strands; the part above stays a leaf curtain.
     */
    private static final double STRAND_SHARE = 0.60;
    /**
     * Chance that a curtain block, or a strand block, is left as air.
     */
    private static final float CURTAIN_GAP = 0.12f;
    private static final float STRAND_GAP = 0.35f;

    /** Chance a leaf block is flowering. */
    private static final float FLOWER_CHANCE = 0.25f;

    /** Chance a niche floor carries a moss carpet. */
    private static final float NICHE_CARPET_CHANCE = 0.5f;

    /**
     * Extra height over the usual top of 87: district dividers reach 99, lane edges and number
     * walls 93.
     */
    private static final int DIVIDER_EXTRA = 12;
    private static final int LANE_EDGE_EXTRA = 6;
  /**
   * Every 14th level above y 40 is a band of chiseled bricks, which puts the bands at y 54, 68, 82
   * and 96.
   */
  private static final int STRUCTURE_BAND = 14;
    /**
     * Every 4th block along a raised wall is a vertical groove of polished andesite.
     */
    private static final int STRUCTURE_GROOVE_EVERY = 4;
    private static final BlockState STRUCTURE_GROOVE = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState STRUCTURE_BAND_BLOCK = Blocks.CHISELED_STONE_BRICKS.defaultBlockState();

    /** Salt for the themed pockets. */
    private static final int AURA_SALT = 139;

    /** Shifts the theme noise away from the floor noise it samples. */
    private static final double THEME_OFFSET = 913;

    /** Sculk patches in themed sectors. */
    private static final double SCULK_PATCH_SCALE = 0.14;
    private static final double SCULK_PATCH_THRESHOLD = 0.5;
    private static final float SCULK_SENSOR_CHANCE = 0.06f;

    /** Themed pockets around rooms: reach in blocks and falloff. */
    private static final int AURA_REACH = 7;
    /**
     * Strength is (1 - distance / 8) raised to 1.4, so distance 1 gives about 0.83 and distance 7
     * about 0.054 before noise.
     */
    private static final double AURA_CURVE = 1.4;
    /**
     * Themed wall stone rises at most round(7 * strength) + 2 blocks above y 40.
     */
    private static final int AURA_WALL_HEIGHT = 7;
    /**
     * The strength is multiplied by 1 + noise * AURA_NOISE, so positive noise strengthens a pocket
     * and negative noise thins it.
     */
    private static final double AURA_NOISE = 0.5;

    /**
     * Same order as FACE_ORDER; used where only the four horizontal directions need walking.
     */
    private static final Direction[] SIDES = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };

    /**
     * Source of every positional roll: random.at(x, y, z) gives the same sequence for the same
     * coordinates, so any decision can be recomputed on demand and still agree with itself.
     */
    private final PositionalRandomFactory random;
    private final ImprovedNoise wallNoise;
    private final ImprovedNoise mossNoise;
    private final ImprovedNoise floorNoise;
    private final ImprovedNoise groundNoise;
    private final ImprovedNoise sculkNoise;
    private final ImprovedNoise vineNoise;
    private final GladeCaves caves;
    private final ScorchTerrain scorch;
    /**
     * Sector histories keyed by MazeState.sectorKey, each built on first request and kept for the
     * life of this instance.
     */
    private final Map<Long, SectorHistory> histories = new ConcurrentHashMap<>();
    /**
     * Answers state() until bind supplies the saved state.
     */
    private final MazeState fallbackState = new MazeState();

    /**
     * Helpers owned by this world and handed out unchanged through the accessors below.
     */
    private final MazeRebuilder rebuilder = new MazeRebuilder();
    private final MazeAnimator animator = new MazeAnimator();
    private final GateController gates = new GateController();
    private final BoxLid boxLid = new BoxLid();
    private final PitfallTraps pitfalls = new PitfallTraps();
    private final OreRegrowth ores = new OreRegrowth();

    /** Per-thread single-entry caches of derived column facts: { column key, value }. */
    private final ThreadLocal<long[]> brokenCache = ThreadLocal.withInitial(() -> new long[] { Long.MIN_VALUE, 0 });
    /**
     * Each cache keys on x in the high 32 bits and z in the low 32; it hits only when one thread
     * asks about the same column twice in a row, as when wallBlock is asked for several heights of
     * one column in a row.
     */
    private final ThreadLocal<long[]> nicheCache = ThreadLocal.withInitial(() -> new long[] { Long.MIN_VALUE, 0 });
    /** { column key, aura data (-1 = none) }. */
    private final ThreadLocal<long[]> auraCache = ThreadLocal.withInitial(() -> new long[] { Long.MIN_VALUE, -1 });
    /**
     * Volatile so a bind made on one thread is seen by generation threads; state() reads it once
     * into a local.
     */
    private volatile MazeState state;

    /**
     * Each noise field is seeded from its own named hash, so the fields are independent of each
     * other yet fixed by the world's random state.
     */
    private MazeWorld(PositionalRandomFactory random) {
        this.random = random;
        this.wallNoise = new ImprovedNoise(random.fromHashOf("maze_escape:wall"));
        this.mossNoise = new ImprovedNoise(random.fromHashOf("maze_escape:moss"));
        this.floorNoise = new ImprovedNoise(random.fromHashOf("maze_escape:floor"));
        this.groundNoise = new ImprovedNoise(random.fromHashOf("maze_escape:ground"));
        this.sculkNoise = new ImprovedNoise(random.fromHashOf("maze_escape:sculk"));
        this.vineNoise = new ImprovedNoise(random.fromHashOf("maze_escape:vines"));
        this.caves = new GladeCaves(random);
        this.scorch = new ScorchTerrain(random);
    }

    public static MazeWorld create(RandomState state) {
        // Generation 0 uses the plain path and generation N uses maze_N, giving each generation
        // its own random factory and so different terrain from the same world seed.
        int generation = MazeGeneration.current();
        String path = generation == 0 ? RANDOM_PATH : RANDOM_PATH + "_" + generation;
        return new MazeWorld(state.getOrCreateRandomFactory(
                ResourceLocation.fromNamespaceAndPath("maze_escape", path)));
    }

    public void bind(MazeState saved) {
        // mergeFrom runs with the fallback before the field is assigned, so no reader sees the
        // saved state until that merge is done.
        saved.mergeFrom(fallbackState);
        this.state = saved;
    }

    public MazeState state() {
        // Read once so the null check and the returned value agree even if bind runs at the same
        // moment.
        MazeState current = state;
        return current != null ? current : fallbackState;
    }

    public MazeRebuilder rebuilder() {
        return rebuilder;
    }

    public MazeAnimator animator() {
        return animator;
    }

    public GateController gates() {
        return gates;
    }

    public BoxLid boxLid() {
        return boxLid;
    }

    public PitfallTraps pitfalls() {
        return pitfalls;
    }

    public OreRegrowth ores() {
        return ores;
    }

    public ScorchTerrain scorch() {
        return scorch;
    }

    /** A positional random source seeded from the maze. */
    public RandomSource positional(int x, int y, int z) {
        return random.at(x, y, z);
    }

    public int rings() {
        return MazeConfig.RINGS.get();
    }

    public boolean isShiftable(int sectorX, int sectorZ) {
        // Ring 0 and rings past the configured count are excluded; only rings 1 to rings() have
        // histories, rooms, tracks, breaches and traps.
        int ring = MazeGrid.ring(sectorX, sectorZ);
        return ring >= 1 && ring <= rings();
    }

    public int ringAt(int x, int z) {
        // Clamped so columns beyond the last ring report the last ring.
        return Math.min(MazeGrid.ring(MazeGrid.sectorIndex(x), MazeGrid.sectorIndex(z)), rings());
    }

    /** The sector's current variant. */
    public int variant(int sectorX, int sectorZ) {
        return state().sectorVariant(sectorX, sectorZ);
    }

    /** A variant's position within the full back-and-forth cycle. */
    public int pattern(int variant) {
        // floorMod keeps negative variants within 0 to cycle - 1.
        return Math.floorMod(variant, MazeConfig.PATTERN_CYCLE.get());
    }

    /** Steps along the cycle, counting back down after its midpoint. */
    public int steps(int variant) {
        int cycle = MazeConfig.PATTERN_CYCLE.get();
        int position = Math.floorMod(variant, cycle);
        int half = cycle / 2;
        // With a cycle of 8, positions 0 to 7 map to steps 0, 1, 2, 3, 4, 3, 2, 1: the sector
        // moves forward to the midpoint and then retraces itself.
        return position <= half ? position : cycle - position;
    }

    public SectorHistory history(int sectorX, int sectorZ) {
        long key = MazeState.sectorKey(sectorX, sectorZ);
        // computeIfAbsent builds each history once; the config values read here at first build
        // stay in it even if the config changes later. Max steps is half the cycle, the largest
        // value steps can return.
        return histories.computeIfAbsent(key, k -> SectorHistory.build(
                random, sectorX, sectorZ, rings(),
                MazeConfig.BOUNDARY_OPENINGS.get(), MazeConfig.LOOP_CHANCE.get(),
                MazeConfig.PATTERN_CYCLE.get() / 2, MazeConfig.MOVES_PER_NIGHT.get()));
    }

    public SectorLayout layout(int sectorX, int sectorZ, int variant) {
        return history(sectorX, sectorZ).layout(steps(variant));
    }

    public MazeRoom roomAt(int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        if (!isShiftable(sectorX, sectorZ)) {
            return null;
        }
        // Rooms are stored in sector-local coordinates, so the world column is shifted by the
        // sector's origin.
        return history(sectorX, sectorZ).roomAtLocal(
                x - MazeGrid.sectorOrigin(sectorX), z - MazeGrid.sectorOrigin(sectorZ));
    }

    /**
     * The wall moves between two adjacent variants of a sector. Stepping back
     * replays the forward moves in reverse order, each reversed; any other
     * pair of variants yields no moves.
     */
    public List<WallMove> transitionMoves(int sectorX, int sectorZ, int fromVariant, int toVariant) {
        // Both variants are reduced to steps, so the comparison works across the cycle's turn:
        // with cycle 8, variants 4 and 5 give steps 4 and 3, and step 4's moves are replayed
        // backwards.
        int from = steps(fromVariant);
        int to = steps(toVariant);
        SectorHistory history = history(sectorX, sectorZ);
        if (to == from + 1) {
            return history.moves(to);
        }
        if (to == from - 1) {
            List<WallMove> forward = history.moves(from);
            List<WallMove> reversed = new ArrayList<>(forward.size());
            for (int i = forward.size() - 1; i >= 0; i--) {
                // Reversing each move as well as their order undoes the forward transition exactly
                // as it was applied.
                reversed.add(forward.get(i).reversed());
            }
            return reversed;
        }
        // Equal steps, such as variants 3 and 5 with cycle 8, or any jump of two or more steps
        // yield no moves.
        return List.of();
    }

    public boolean isWall(int x, int z) {
        return isWall(x, z, variant(MazeGrid.sectorIndex(x), MazeGrid.sectorIndex(z)));
    }

    /**
     * Whether a column is wall for the given variant. Outside the rings this is
     * the scorch rim; inside, gates, passages, towers and timed walls come first,
     * then the sector's layout for that variant.
     */
    public boolean isWall(int x, int z, int variant) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        // Beyond the last ring there is no maze layout; columns within 12 blocks of the scorch
        // edge, by ScorchZone.distance, stand as its rim wall.
        if (MazeGrid.ring(sectorX, sectorZ) > rings()) {
            return ScorchZone.distance(x, z, rings()) <= 12;
        }
        // Nothing within a gate opening is ever a wall.
        if (MazeGrid.isGateOpening(x, z)) {
            return false;
        }
        if (Districts.isPassage(x, z)) {
            return false;
        }
        if (Districts.isTower(x, z)) {
            return true;
        }
        // A column on a timed segment is wall exactly while that segment is closed; the sector
        // layout is never consulted for it.
        TimedWalls.Segment timed = TimedWalls.segmentAt(this, x, z);
        if (timed != null) {
            return !TimedWalls.isOpen(this, timed);
        }

        // Cells are 8 blocks square: offsets 0 to 2 on an axis form that cell's west or north wall
        // band and 3 to 7 its open floor. Example: localX 19 is cell 2 at offset 3, outside the
        // west band.
        int localX = x - MazeGrid.sectorOrigin(sectorX);
        int localZ = z - MazeGrid.sectorOrigin(sectorZ);
        int cellX = localX / 8;
        int cellZ = localZ / 8;

        boolean westBand = localX % 8 < 3;
        boolean northBand = localZ % 8 < 3;
        if (!westBand && !northBand) {
            return false;
        }

        // A glade keeps only its outermost west and north bands as wall; every inner cell is open.
        if (MazeGrid.isGlade(sectorX, sectorZ)) {
            return (westBand && cellX == 0) || (northBand && cellZ == 0);
        }

        SectorHistory history = history(sectorX, sectorZ);

        MazeRoom room = history.roomAtLocal(localX, localZ);
        if (room != null && room.isInteriorLocal(localX, localZ)) {
            return false;
        }

        // Where both bands cross is the 3x3 pillar at the cell's north-west corner; it depends
        // only on the history, never on the variant.
        if (westBand && northBand) {
            return !history.isOpenPillar(cellX, cellZ);
        }
        // A west-band column is wall unless the layout opens the cell's west side, and a
        // north-band column likewise for the north side.
        SectorLayout layout = history.layout(steps(variant));
        return westBand
                ? !layout.isOpenWest(cellX, cellZ)
                : !layout.isOpenNorth(cellX, cellZ);
    }

    /**
     * Walls that stand in every variant: the same rules as isWall, but moving
     * segments count as wall only where the history marks them stable, and
     * timed walls never count.
     */
    public boolean isStaticWall(int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        if (MazeGrid.ring(sectorX, sectorZ) > rings()) {
            return ScorchZone.distance(x, z, rings()) <= 12;
        }
        if (MazeGrid.isGateOpening(x, z)) {
            return false;
        }
        if (Districts.isPassage(x, z)) {
            return false;
        }
        if (Districts.isTower(x, z)) {
            return true;
        }
        // Timed walls follow live state, so they are never static.
        if (TimedWalls.segmentAt(this, x, z) != null) {
            return false;
        }

        int localX = x - MazeGrid.sectorOrigin(sectorX);
        int localZ = z - MazeGrid.sectorOrigin(sectorZ);
        int cellX = localX / 8;
        int cellZ = localZ / 8;
        boolean westBand = localX % 8 < 3;
        boolean northBand = localZ % 8 < 3;
        if (!westBand && !northBand) {
            return false;
        }
        // Glade walls do not depend on the variant, so the live answer is also the static one.
        if (MazeGrid.isGlade(sectorX, sectorZ)) {
            return isWall(x, z);
        }
        SectorHistory history = history(sectorX, sectorZ);
        MazeRoom room = history.roomAtLocal(localX, localZ);
        if (room != null && room.isInteriorLocal(localX, localZ)) {
            return false;
        }
        if (westBand && northBand) {
            return !history.isOpenPillar(cellX, cellZ);
        }
        // A band segment counts only if the history marks it as wall in every step.
        return history.isStableWall(westBand, cellX, cellZ);
    }

    public boolean isGladeColumn(int x, int z) {
        return MazeGrid.isGlade(MazeGrid.sectorIndex(x), MazeGrid.sectorIndex(z));
    }

    /** Whether any orthogonal neighbour of this column is wall. */
    public boolean isNearWall(int x, int z) {
        // Each neighbour is judged by its own sector's current variant, so a column at a sector
        // edge is compared against the neighbouring sector's layout.
        return isWall(x + 1, z) || isWall(x - 1, z)
                || isWall(x, z + 1) || isWall(x, z - 1);
    }

    /** The track type carved at this column by the sector's history, or 0 for none. */
    public int trackAt(int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        if (!isShiftable(sectorX, sectorZ)) {
            return 0;
        }
        return history(sectorX, sectorZ).track(
                x - MazeGrid.sectorOrigin(sectorX), z - MazeGrid.sectorOrigin(sectorZ));
    }

    /**
     * Nights since a track was last carved at this column, or MAX_VALUE if it
     * never was.
     */
    public int trackAge(int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        if (!isShiftable(sectorX, sectorZ)) {
            return Integer.MAX_VALUE;
        }
        SectorHistory history = history(sectorX, sectorZ);
        // Bit s of the mask is set when step s carved a track here; bit 0 is never read.
        int mask = history.trackSteps(
                x - MazeGrid.sectorOrigin(sectorX), z - MazeGrid.sectorOrigin(sectorZ));
        if (mask == 0) {
            return Integer.MAX_VALUE;
        }
        int variant = variant(sectorX, sectorZ);
        int cycle = MazeConfig.PATTERN_CYCLE.get();
        int best = Integer.MAX_VALUE;
        // The cycle retraces itself, so either direction counts.
        for (int step = 1; step <= Math.min(history.maxSteps(), MAX_STEP_BIT); step++) {
            if ((mask & 1 << step) != 0) {
                // Step s is reached going forward at cycle position s and undone going back at
                // position cycle - s + 1; with cycle 8 and step 2 these are positions 2 and 7,
                // since steps(7) is 1.
                best = Math.min(best, nightsSince(variant, step, cycle));
                best = Math.min(best, nightsSince(variant, cycle - step + 1, cycle));
            }
        }
        // The smallest gap over all set bits; MAX_VALUE while none of those positions has been
        // reached.
        return best;
    }

    /** Nights since the cycle last reached the given position, or MAX_VALUE if it never has. */
    private static int nightsSince(int variant, int position, int cycle) {
        // last is the latest variant, not after the current one, whose cycle position equals the
        // target. Example: cycle 8, variant 10, position 7: floorMod(3, 8) = 3, so last is 7 and
        // the answer is 3 nights; position 2 gives last 10 and 0 nights.
        int last = variant - Math.floorMod(variant - position, cycle);
        // A last below 1 means the position falls before the first variant, so it has never been
        // reached.
        return last >= 1 ? variant - last : Integer.MAX_VALUE;
    }

    /** A per-column random value for decoration choices. */
    public float detail(int x, int z) {
        // A column always returns the same value; floorBlock and decoration both read it, so their
        // choices at one column are linked.
        return random.at(x, 7, z).nextFloat();
    }

    /** Columns driven by gate structures or timed walls. */
    public boolean isMechanicalColumn(int x, int z) {
        return Districts.isGateStructure(x, z) || TimedWalls.segmentAt(this, x, z) != null;
    }

    /** Floor noise shifted away from its own sampling, for theme patterns. */
    public double themeNoise(double x, double y, double z) {
        return floorNoise.noise(x + THEME_OFFSET, y + THEME_OFFSET, z - THEME_OFFSET);
    }

    public int columnTop(int x, int z) {
        if (Districts.isTower(x, z)) {
            // Towers stand 105 high; every other column is 87 unless a raised zone wall adds its
            // extra.
            return 105;
        }
        int extra = structuralExtra(x, z);
        // structuralExtra's -1 is clamped to 0, so ordinary columns top out at 87, dividers at 99,
        // and lane edges and number walls at 93.
        return 87 + Math.max(0, extra);
    }

    /**
     * Extra height of the raised walls in zone sectors: district dividers on the
     * sector's west and north edges, lane edges and number walls. -1 for ordinary
     * walls.
     */
    private int structuralExtra(int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        if (!isShiftable(sectorX, sectorZ) || !RingRoad.isZone(sectorX, sectorZ)) {
            return -1;
        }
        int localX = x - MazeGrid.sectorOrigin(sectorX);
        int localZ = z - MazeGrid.sectorOrigin(sectorZ);
        boolean westBand = localX % 8 < 3;
        boolean northBand = localZ % 8 < 3;
        int cellX = localX / 8;
        int cellZ = localZ / 8;
        // A divider uses only the sector's outermost bands (cell 0), and only toward a neighbour
        // that Districts.divided reports as separate.
        if ((westBand && cellX == 0 && Districts.divided(sectorX, sectorZ, sectorX - 1, sectorZ))
                || (northBand && cellZ == 0 && Districts.divided(sectorX, sectorZ, sectorX, sectorZ - 1))) {
            return DIVIDER_EXTRA;
        }
        if ((westBand && RingRoad.isLaneEdge(sectorX, sectorZ, true, cellX, cellZ))
                || (northBand && RingRoad.isLaneEdge(sectorX, sectorZ, false, cellX, cellZ))
                || Districts.isNumberWall(x, z)) {
            return LANE_EDGE_EXTRA;
        }
        return -1;
    }

    /**
     * The banded stone of the raised walls. null leaves the ordinary wall rules
     * to decide.
     */
    private BlockState structuralBlock(int x, int y, int z) {
        int extra = structuralExtra(x, z);
        if (extra < 0) {
            return null;
        }
        int top = 87 + extra;
        if (y > top) {
            return AIR;
        }
        int localX = x - MazeGrid.sectorOrigin(MazeGrid.sectorIndex(x));
        boolean westBand = localX % 8 < 3;
        // along is the coordinate running the length of the wall, z for a west band and x
        // otherwise, so crenels and grooves repeat along the wall and not across its thickness.
        int along = westBand ? z : x;
        // Crenellated crown: every other block along the wall, over a solid cap layer.
        if (y == top) {
            // For a divider topped at 99, y 99 alternates groove and air along the wall while y 98
            // below is solid groove.
            return Math.floorMod(along, 2) == 0 ? STRUCTURE_GROOVE : AIR;
        }
        if (y == top - 1) {
            return STRUCTURE_GROOVE;
        }
        int level = y - 40;
        // level > 2 keeps the lowest layers above y 40 plain even where the band or groove rule
        // would match.
        if (level > 2 && level % STRUCTURE_BAND == 0) {
            return STRUCTURE_BAND_BLOCK;
        }
        if (level > 2 && Math.floorMod(along, STRUCTURE_GROOVE_EVERY) == 0) {
            return STRUCTURE_GROOVE;
        }
        // null lets wallBlock fall through to its later rules between the bands and grooves.
        return null;
    }

    /**
     * An ordinary maze corridor: inside the rings, outside rooms and gates, not
     * wall, not a track and not a ring road lane.
     */
    public boolean isQuietCorridor(int x, int z) {
        if (!isShiftable(MazeGrid.sectorIndex(x), MazeGrid.sectorIndex(z))) {
            return false;
        }
        if (roomAt(x, z) != null
                || MazeGrid.isGateFrameColumn(x, z) || MazeGrid.isGateOpening(x, z)) {
            return false;
        }
        return !isWall(x, z) && trackAt(x, z) == 0 && !RingRoad.isLane(x, z);
    }

    /**
     * Whether this column belongs to a niche: a two-wide bay cut into a static
     * wall beside a quiet corridor, placed by seed alone.
     */
    public boolean isNicheColumn(int x, int z) {
        // Packs x into the high and z into the low 32 bits; masking z stops a negative z from
        // sign-extending over x.
        long key = (long) x << 32 | z & 0xFFFFFFFFL;
        long[] cache = nicheCache.get();
        if (cache[0] == key) {
            return cache[1] != 0;
        }
        boolean niche = computeNiche(x, z);
        cache[0] = key;
        cache[1] = niche ? 1 : 0;
        return niche;
    }

    private boolean computeNiche(int x, int z) {
        if (!isShiftable(MazeGrid.sectorIndex(x), MazeGrid.sectorIndex(z))
                || roomAt(x, z) != null) {
            return false;
        }
        // A niche is two columns wide along side, the clockwise turn of direction, and two deep
        // into the wall, with its corridor on the +direction side.
        for (Direction direction : SIDES) {
            Direction side = direction.getClockWise();
            // The owning wall column may be any of the four surrounding this cell.
            int[][] anchors = {
                    { x, z },
                    { x - side.getStepX(), z - side.getStepZ() },
                    { x + direction.getStepX(), z + direction.getStepZ() },
                    { x + direction.getStepX() - side.getStepX(),
                            z + direction.getStepZ() - side.getStepZ() },
            };
            // The anchors cover this column as the first or second of the pair, at the front of
            // the bay or one block deeper.
            for (int[] anchor : anchors) {
                if (isNicheAt(anchor[0], anchor[1], direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isNicheAt(int x, int z, Direction direction) {
        // The cheap seed roll comes first, so only about one anchor and direction in 200 pays for
        // the corridor and wall checks.
        if (random.at(x, NICHE_SALT + direction.get2DDataValue(), z).nextFloat() >= NICHE_CHANCE) {
            return false;
        }
        Direction side = direction.getClockWise();
        for (int offset = 0; offset < 2; offset++) {
            int columnX = x + side.getStepX() * offset;
            int columnZ = z + side.getStepZ() * offset;
            // Both bay columns need a quiet corridor directly in front of them.
            if (!isQuietCorridor(columnX + direction.getStepX(), columnZ + direction.getStepZ())) {
                return false;
            }
            // Three blocks of static wall straight back, depths 0 to 2, must stand for each bay
            // column, so after the two-deep cut at least one block of wall stays behind; breached
            // and number walls are refused.
            for (int depth = 0; depth <= 2; depth++) {
                int wallX = columnX - direction.getStepX() * depth;
                int wallZ = columnZ - direction.getStepZ() * depth;
                if (!isStaticWall(wallX, wallZ) || Districts.isNumberWall(wallX, wallZ)
                        || computeBrokenTop(wallX, wallZ) != NOT_BROKEN) {
                    return false;
                }
            }
            // A wall column hosting an arrow trap is never cut into.
            if (arrowTrapFacing(columnX, columnZ) != null) {
                return false;
            }
        }
        return true;
    }

    /** True inside the bay, where a corridor lies in front and static wall behind. */
    private boolean isNicheInterior(int x, int z) {
        // The checks below confirm the column's row in the bay: the front row has corridor ahead
        // and static wall two back, the back row has static wall ahead, corridor beyond that, and
        // static wall behind.
        if (!isNicheColumn(x, z)) {
            return false;
        }
        for (Direction direction : SIDES) {
            int backX = x - direction.getStepX() * 2;
            int backZ = z - direction.getStepZ() * 2;
            if (isQuietCorridor(x + direction.getStepX(), z + direction.getStepZ())
                    && isStaticWall(backX, backZ)) {
                return true;
            }
            if (isStaticWall(x + direction.getStepX(), z + direction.getStepZ())
                    && isQuietCorridor(x + direction.getStepX() * 2, z + direction.getStepZ() * 2)
                    && isStaticWall(x - direction.getStepX(), z - direction.getStepZ())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where this wall column has crumbled, or NOT_BROKEN. Only ordinary static
     * wall segments break: sector edges, lanes and lane edges, rooms and number
     * walls are never touched. The breach is deepest at the segment's middle.
     */
    public int brokenTop(int x, int z) {
        long key = (long) x << 32 | z & 0xFFFFFFFFL;
        long[] cache = brokenCache.get();
        if (cache[0] == key) {
            return (int) cache[1];
        }
        int top = computeBrokenTop(x, z);
        cache[0] = key;
        cache[1] = top;
        return top;
    }

    private int computeBrokenTop(int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        if (!isShiftable(sectorX, sectorZ)) {
            return NOT_BROKEN;
        }
        int localX = x - MazeGrid.sectorOrigin(sectorX);
        int localZ = z - MazeGrid.sectorOrigin(sectorZ);
        boolean westBand = localX % 8 < 3;
        boolean northBand = localZ % 8 < 3;
        if (!westBand && !northBand) {
            return NOT_BROKEN;
        }
        int cellX = localX / 8;
        int cellZ = localZ / 8;
        boolean segmentWest = westBand;
        // Outermost sector bands and ring-road lane edges never break.
        if (westBand && cellX == 0 || northBand && cellZ == 0) {
            return NOT_BROKEN;
        }
        if (RingRoad.isLaneEdge(sectorX, sectorZ, segmentWest, cellX, cellZ)) {
            return NOT_BROKEN;
        }
        // Global cell indices are sectorX * 16 + cellX; otherX and otherZ name the cell on the far
        // side of this segment, so a segment touching a lane cell on either side stays intact.
        int globalX = sectorX * 16 + cellX;
        int globalZ = sectorZ * 16 + cellZ;
        int otherX = segmentWest ? globalX - 1 : globalX;
        int otherZ = segmentWest ? globalZ : globalZ - 1;
        if (RingRoad.isLaneGlobal(globalX, globalZ) || RingRoad.isLaneGlobal(otherX, otherZ)) {
            return NOT_BROKEN;
        }
        boolean zone = RingRoad.isZone(sectorX, sectorZ);
        // One random source per wall segment, keyed by its cell and by west or north (x doubled
        // plus 0 or 1), so every column of a segment shares the same chance and depth.
        RandomSource segment = random.at(
                globalX * 2 + (segmentWest ? 1 : 0), BROKEN_SALT, globalZ);
        if (segment.nextFloat() >= (zone ? ZONE_BROKEN_CHANCE : INNER_BROKEN_CHANCE)) {
            return NOT_BROKEN;
        }
        // These costlier checks run only once the 2% or 10% roll has passed.
        if (!isStaticWall(x, z) || roomAt(x, z) != null || Districts.isNumberWall(x, z)) {
            return NOT_BROKEN;
        }
        int maxDepth = zone
                ? ZONE_DEPTH_MIN + segment.nextInt(ZONE_DEPTH_SPREAD)
                : INNER_DEPTH_MIN + segment.nextInt(INNER_DEPTH_SPREAD);
        int along = segmentWest ? localZ % 8 : localX % 8;
        // Example: a zone segment with maxDepth 20 at along 3 has shape 1 - 0.5 / 4 = 0.875 and
        // depth 20 * 0.875^1.3, about 16.8, so with zero jag top = round(87 - 16.8) = 70; at along
        // 0, shape 0.125 gives depth about 1.3 and top 86.
        double shape = Math.max(0, 1 - Math.abs(along - SEGMENT_MIDDLE) / SEGMENT_REACH);
        double depth = maxDepth * Math.pow(shape, BREACH_CURVE);
        double jag = floorNoise.noise(x * 0.45, 200, z * 0.45) * BROKEN_JAG;
        int top = (int) Math.round(87.0 - depth + jag);
        // A shallow dip lifted back to 87 or more by the jag counts as intact.
        if (top >= 87) {
            return NOT_BROKEN;
        }
        // Clamped at 43, so a breach never opens below y 43 and the wall stays solid at least up
        // to there.
        return Math.max(43, top);
    }

    /** A standing column's top, breach or not - what hanging growth lines up under. */
    private int wallTop(int x, int z) {
        int top = brokenTop(x, z);
        return top == NOT_BROKEN ? 87 : top;
    }

    /** Floor rubble chance next to a wall that has a breach. */
    private float rubbleChance(int x, int z) {
        float chance = 0;
        for (Direction direction : SIDES) {
            int wallX = x + direction.getStepX();
            int wallZ = z + direction.getStepZ();
            if (isWall(wallX, wallZ)) {
                int top = brokenTop(wallX, wallZ);
                if (top != NOT_BROKEN) {
                    // Example: a breach top of 70 is 17 below 87, at least 12, so 45%; a top of 80
                    // is 7 below and gives 15%. The highest chance among the four neighbours wins.
                    float here = 87 - top >= DEEP_BREACH
                            ? RUBBLE_CHANCE_DEEP : RUBBLE_CHANCE_SHALLOW;
                    chance = Math.max(chance, here);
                }
            }
        }
        return chance;
    }

    public boolean isCanopyColumn(int x, int z) {
        return canopyLeafY(x, z) != Integer.MAX_VALUE;
    }

    /**
     * The leaf level of a canopy over this column, or MAX_VALUE. A canopy is a
     * two-wide leaf strip bridging a cell between two intact static walls.
     */
    private int canopyLeafY(int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        // Ring-road lanes and columns outside the shiftable rings never carry a canopy.
        if (!isShiftable(sectorX, sectorZ) || RingRoad.isLane(x, z)) {
            return Integer.MAX_VALUE;
        }
        int localX = x - MazeGrid.sectorOrigin(sectorX);
        int localZ = z - MazeGrid.sectorOrigin(sectorZ);
        int offsetX = localX % 8;
        int offsetZ = localZ % 8;
        // Only over open cell floor, never over the wall bands.
        int wall = 3;
        if (offsetX < wall || offsetZ < wall) {
            return Integer.MAX_VALUE;
        }
        int cellX = localX / 8;
        int cellZ = localZ / 8;
        // Every column of a cell rebuilds the same random from the cell's global indices and draws
        // in a fixed order (chance, axis, row), so all its columns agree on one strip.
        RandomSource cell = random.at(
                sectorX * 16 + cellX, CANOPY_SALT,
                sectorZ * 16 + cellZ);
        if (cell.nextFloat() >= CANOPY_CHANCE) {
            return Integer.MAX_VALUE;
        }
        boolean acrossX = cell.nextBoolean();
        // row is a floor offset from 3 to 6; the strip covers row and row + 1, at most offset 7,
        // so it stays on the cell's open floor.
        int row = wall + cell.nextInt(4);
        int across = acrossX ? offsetZ : offsetX;
        if (across != row && across != row + 1) {
            return Integer.MAX_VALUE;
        }
        int cellOriginX = x - offsetX;
        int cellOriginZ = z - offsetZ;
        // The anchor walls are the last column of this cell's wall band, offset 2, and the first
        // column of the next cell, offset 8, both on the strip's own line.
        int firstX = acrossX ? cellOriginX + wall - 1 : x;
        int firstZ = acrossX ? z : cellOriginZ + wall - 1;
        int secondX = acrossX ? cellOriginX + 8 : x;
        int secondZ = acrossX ? z : cellOriginZ + 8;
        if (!isStaticWall(firstX, firstZ) || !isStaticWall(secondX, secondZ)
                || brokenTop(firstX, firstZ) != NOT_BROKEN
                || brokenTop(secondX, secondZ) != NOT_BROKEN) {
            return Integer.MAX_VALUE;
        }
        // u runs 0 to 4 across the open floor, giving leaf levels 86, 85, 84, 85, 86: the strip
        // sags two blocks at its middle.
        int u = (acrossX ? offsetX : offsetZ) - wall;
        return 86 - CANOPY_SAG[Math.max(0, Math.min(u, CANOPY_SAG.length - 1))];
    }

    /** The canopy itself: leaves overhead, vines hanging from them. */
    private BlockState canopyAt(int x, int y, int z) {
        int leafY = canopyLeafY(x, z);
        if (leafY == Integer.MAX_VALUE) {
            return null;
        }
        // Leaves fill the leaf level and the block above it, so the canopy is two blocks thick.
        if (y == leafY || y == leafY + 1) {
            return random.at(x, y, z).nextFloat() < FLOWER_CHANCE
                    ? FLOWERING_BUSH : BUSH;
        }
        // One dangle roll per column, independent of y, so a vine's presence, length and faces
        // match at every height.
        RandomSource dangle = random.at(x, CANOPY_SALT + 1, z);
        if (dangle.nextFloat() >= CANOPY_DANGLE_CHANCE) {
            return null;
        }
        // Example: leaf level 84 with length 3 puts vines at y 81 to 83.
        int length = 1 + dangle.nextInt(CANOPY_MAX_DANGLE);
        if (y >= leafY || y < leafY - length) {
            return null;
        }
        // Vine faces are chosen per column as north and south or east and west, independent of the
        // strip's axis.
        return mazeVine(dangle.nextBoolean() ? 0b0101 : 0b1010);
    }

    /** A maze vine attached to the faces in the mask (N, E, S, W bits). */
    public static BlockState mazeVine(int mask) {
        BlockState vine = ModBlocks.MAZE_VINE.get().defaultBlockState();
        for (int i = 0; i < FACE_ORDER.length; i++) {
            if ((mask & 1 << i) != 0) {
                vine = vine.setValue(VineBlock.getPropertyForFace(FACE_ORDER[i]), true);
            }
        }
        return vine;
    }

    /**
     * Themed pocket at this column: (theme * 16 + distance) or -1. Inside the
     * room itself is the room's own work; the pocket starts outside it.
     */
    private int auraData(int x, int z) {
        long key = (long) x << 32 | z & 0xFFFFFFFFL;
        long[] cache = auraCache.get();
        if (cache[0] == key) {
            return (int) cache[1];
        }
        int data = computeAura(x, z);
        cache[0] = key;
        cache[1] = data;
        return data;
    }

    private int computeAura(int x, int z) {
        int sectorX = MazeGrid.sectorIndex(x);
        int sectorZ = MazeGrid.sectorIndex(z);
        if (!isShiftable(sectorX, sectorZ) || RingRoad.isLane(x, z)) {
            return -1;
        }
        // best starts one past AURA_REACH, so only rooms within 7 blocks can set a theme; the
        // encoded distance is then 1 to 7 and fits below 16.
        int best = AURA_REACH + 1;
        int bestTheme = -1;
        // Rooms in the eight neighbouring sectors count too, so pockets spill across sector edges.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!isShiftable(sectorX + dx, sectorZ + dz)) {
                    continue;
                }
                for (MazeRoom room : history(sectorX + dx, sectorZ + dz).rooms()) {
                    int theme = auraTheme(room.type());
                    // Rooms with no theme are skipped before the footprint test, so a column
                    // inside such a room can still take another room's pocket.
                    if (theme < 0) {
                        continue;
                    }
                    // How far x lies outside the room's x range, 0 within it; for a room spanning
                    // x 100 to 110, both x 97 and x 113 give 3.
                    int outX = Math.max(Math.max(room.worldMinX() - x, 0), x - room.worldMaxX());
                    int outZ = Math.max(Math.max(room.worldMinZ() - z, 0), z - room.worldMaxZ());
                    // Chebyshev distance to the footprint: pockets fill around the rooms.
                    int distance = Math.max(outX, outZ);
                    if (distance == 0) {
                        // Inside the footprint is the room's own work; nothing leaks in.
                        return -1;
                    }
                    // On a tie, the room met first keeps the column.
                    if (distance < best) {
                        best = distance;
                        bestTheme = theme;
                    }
                }
            }
        }
        // Example: theme 3 at distance 2 encodes as 50, which auraFloor decodes as 50 / 16 = 3 and
        // 50 % 16 = 2.
        return bestTheme < 0 ? -1 : bestTheme * 16 + best;
    }

    /** The aura theme a room type spreads around itself, or -1 for none. */
    private static int auraTheme(RoomType type) {
        return switch (type) {
            case NETHER -> 0;
            case LAVA -> 1;
            case SPAWNER -> 2;
            case LOOT -> 3;
            case ORE -> 4;
            case QUARRY -> 5;
            case PITFALL -> 6;
            case SAFE -> 7; case VILLAGE -> 8;
            case SYMBOL, PLATES, LEVERS, BUTTONS -> 9;
            case PARKOUR, CLIMB, HEDGE, PILLARS, LEDGES -> 6; case VAULT -> 1;
            default -> -1;
        };
    }

    /** Strength at a column given its distance: close to the room is most of it. */
    private double auraStrength(int x, int z, int distance) {
        // Example: distance 2 gives 0.75^1.4, about 0.67; the noise then scales it, and the result
        // is clamped to 0..1.
        double base = Math.pow(1 - distance / 8.0, AURA_CURVE);
        double noise = floorNoise.noise(x * 0.2, 300, z * 0.2);
        return Math.max(0, Math.min(1, base * (1 + noise * AURA_NOISE)));
    }

    private BlockState auraFloor(int x, int z) {
        int data = auraData(x, z);
        if (data < 0) {
            return null;
        }
        int theme = data / 16;
        int distance = data % 16;
        // One per-column roll first decides whether the floor is themed, with a chance equal to
        // the strength, then picks the palette entry; repeated entries weight the palette.
        RandomSource roll = random.at(x, AURA_SALT, z);
        if (roll.nextFloat() >= auraStrength(x, z, distance)) {
            return null;
        }
        BlockState[] palette = AURA_FLOORS[theme];
        return palette[roll.nextInt(palette.length)];
    }

    private BlockState auraWall(int x, int y, int z) {
        int data = auraData(x, z);
        if (data < 0) {
            return null;
        }
        int theme = data / 16;
        int distance = data % 16;
        double strength = auraStrength(x, z, distance);
        // Example: at distance 2 with zero noise, round(7 * 0.67) = 5 plus 0 to 2 puts themed
        // stone up to y 45, 46 or 47.
        int height = (int) Math.round(AURA_WALL_HEIGHT * strength) + random.at(x, AURA_SALT + 1, z).nextInt(3);
        if (y > 40 + height) {
            return null;
        }
        // Rolled per block with y in the salt, so themed stone is speckled; the +0.25 still themes
        // some blocks where strength is near 0.
        RandomSource roll = random.at(x, y + AURA_SALT, z);
        if (roll.nextFloat() >= strength + 0.25) {
            return null;
        }
        BlockState[] palette = AURA_WALLS[theme];
        return palette[roll.nextInt(palette.length)];
    }

    /**
     * A wall trap's facing: on a static wall with exactly one quiet corridor
     * side, by a chance that grows with the ring. null for no trap.
     */
    public Direction arrowTrapFacing(int x, int z) {
        if (!isShiftable(MazeGrid.sectorIndex(x), MazeGrid.sectorIndex(z))) {
            return null;
        }
        if (roomAt(x, z) != null
                || MazeGrid.isGateFrameColumn(x, z) || !isStaticWall(x, z)) {
            return null;
        }
        Direction open = null;
        int count = 0;
        // Counts the quiet corridor sides; a wall with corridors on two or more sides is left
        // without a trap.
        for (Direction direction : FACE_ORDER) {
            if (isQuietCorridor(x + direction.getStepX(), z + direction.getStepZ())) {
                open = direction;
                count++;
            }
        }
        if (count != 1) {
            return null;
        }
        // Example: ring 3 gives 0.002 * 3 = 0.6%; the returned facing points toward the single
        // corridor.
        if (random.at(x, 53, z).nextFloat() >= ARROW_CHANCE_PER_RING * ringAt(x, z)) {
            return null;
        }
        return open;
    }

    public BlockState arrowTrap(Direction facing) {
        return ModBlocks.ARROW_TRAP.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, facing);
    }

    /**
     * The material under the maze: bedrock at the bottom, layered stone with
     * caves, and dirt just below the floor.
     */
    public BlockState groundBlock(int x, int y, int z) {
        if (y <= 0) {
            return BEDROCK;
        }
        if (y >= 37) {
            return DIRT;
        }
        // The (y - 20) / 40 term tilts the noise with height, -0.5 at y 0 toward deepslate and
        // +0.4 at y 36 toward tuff, with plain stone between.
        double value = groundNoise.noise(x * 0.05, y * 0.07, z * 0.05)
                + (y - 20) / 40.0;
        BlockState stone;
        if (value < -0.30) {
            stone = DEEPSLATE;
        } else if (value > 0.55) {
            stone = TUFF;
        } else {
            stone = STONE;
        }
        // In cave-covered blocks the cave generator receives the chosen stone and returns the
        // final block.
        if (caves.covers(x, y, z)) {
            return caves.block(x, y, z, stone);
        }
        return stone;
    }

    /**
     * Picks a wall column's block at height y by trying, in order, gate structures, timed walls,
     * raised zone walls, breaches, niches, room auras, sector theme accents, ring sculk and
     * finally the noise palette; the first rule to answer wins.
     */
    public BlockState wallBlock(int x, int y, int z) {
        BlockState gate = Districts.gateBlock(x, y, z);
        if (gate != null) {
            return gate;
        }
        if (TimedWalls.segmentAt(this, x, z) != null) {
            return TimedWalls.wallBlock(x, y, z);
        }
        BlockState structure = structuralBlock(x, y, z);
        if (structure != null) {
            return structure;
        }

        // Broken walls: air above the breach, a mossy or weathered top below it.
        if (y > 42) {
            int top = brokenTop(x, z);
            if (top != NOT_BROKEN) {
                if (y > top) {
                    return AIR;
                }
                // The same edge random gives the moss roll at the top and then the weathering
                // roll, so at y == top a failed moss roll still yields a weathered block.
                RandomSource edge = random.at(x, y + BROKEN_SALT, z);
                if (y == top && edge.nextFloat() < TOP_MOSS_CHANCE) {
                    return MOSS_BLOCK;
                }
                // With WEATHERED_BAND 2, the top block and the one below it weather: 40% cracked
                // bricks, 30% mossy cobblestone, 30% cobblestone.
                if (y > top - WEATHERED_BAND) {
                    float roll = edge.nextFloat();
                    return roll < 0.4f ? CRACKED_STONE_BRICKS
                            : roll < 0.7f ? MOSSY_COBBLESTONE : COBBLESTONE;
                }
            }
        }

        // Niche interior: a moss floor, an optional carpet, one open block, then stone.
        if (y <= 43 && isNicheColumn(x, z) && isNicheInterior(x, z)) {
            if (y == 40) {
                return MOSS_BLOCK;
            }
            if (y == 41) {
                return random.at(x, NICHE_SALT, z).nextFloat() < NICHE_CARPET_CHANCE
                        ? MOSS_CARPET : AIR;
            }
            if (y == 42) {
                return AIR;
            }
            // y 43 closes the bay above its opening; from y 44 up the column continues as ordinary
            // wall.
            return random.at(x, y, z).nextBoolean() ? CRACKED_STONE_BRICKS : MOSSY_COBBLESTONE;
        }

        BlockState themedWall = auraWall(x, y, z);
        if (themedWall != null) {
            return themedWall;
        }

        // Sector theme accents, where the theme has one for this block.
        SectorTheme theme = SectorTheme.at(this, x, z);
        if (theme != null) {
            BlockState accent = theme.wall(this, x, y, z);
            if (accent != null) {
                return accent;
            }
        }

        // height runs from 0 at y 40 to 1 at the usual top of y 87.
        double height = (y - 40) / 47.0;
        double bias = sculkBias(ringAt(x, z));
        if (bias > 0) {
            // Sculk favours low blocks: the (0.5 - height) * 0.3 term adds 0.15 at y 40 and takes
            // 0.15 away at y 87.
            double sculk = sculkNoise.noise(x * 0.08, y * 0.08, z * 0.08) + bias * 0.7 - 0.55 + (0.5 - height) * 0.3;
            if (sculk > 0) {
                return SCULK;
            }
        }
        // Each ring past the first lowers the base by 0.08, pushing walls toward cracked bricks,
        // tuff and deepslate.
        double base = wallNoise.noise(x * 0.06, y * 0.08, z * 0.06) + (height - 0.5) * 0.9
                - 0.08 * Math.max(0, ringAt(x, z) - 1);
        // Moss likewise favours the foot of the wall, shifted by +0.3 at the bottom and -0.3 at
        // the top.
        double moss = mossNoise.noise(x * 0.11, y * 0.11, z * 0.11) + (0.5 - height) * 0.6;
        if (moss > 0.45) {
            return base > 0 ? MOSSY_STONE_BRICKS : MOSSY_COBBLESTONE;
        }
        if (base < -0.5) {
            return COBBLED_DEEPSLATE;
        }
        if (base < -0.25) {
            return TUFF;
        }
        if (base < 0.0) {
            return CRACKED_STONE_BRICKS;
        }
        if (base < 0.25) {
            return STONE_BRICKS;
        }
        if (base < 0.45) {
            return STONE;
        }
        if (base < 0.6) {
            return ANDESITE;
        }
        return CALCITE;
    }

    /**
     * Picks a column's floor block; like wallBlock it tries cases in order: glade, passage, lane,
     * fresh track, aura, sector theme, ring sculk, then the noise scale. nearWall shifts the noise
     * by +0.45 instead of -0.1, tilting wall edges toward moss and grass.
     */
    public BlockState floorBlock(int x, int z, boolean glade, boolean nearWall) {
        double noise = floorNoise.noise(x * 0.12, 0, z * 0.12);

        if (glade) {
            if (noise > 0.5) {
                return COARSE_DIRT;
            }
            if (noise < -0.55) {
                return PODZOL;
            }
            return GRASS_BLOCK;
        }

        if (Districts.isPassage(x, z)) {
            return Districts.passageFloor(x, z);
        }
        if (RingRoad.isLane(x, z)) {
            float roll = detail(x, z);
            // Lane floor: 12% coarse dirt, 8% gravel, 80% dirt path.
            return roll < 0.12f ? COARSE_DIRT : roll < 0.20f ? GRAVEL : DIRT_PATH;
        }

        // Tracks heal with age: fresh mud or coarse dirt, then rooted dirt, then moss.
        int track = trackAt(x, z);
        if (track != 0) {
            // Tracks three or more nights old, or whose positions were never reached, fall through
            // to the ordinary floor rules.
            int age = trackAge(x, z);
            if (age == 0) {
                // Track type 2 starts as packed mud; any other type starts as coarse dirt.
                return track == 2 ? PACKED_MUD : COARSE_DIRT;
            }
            if (age == 1) {
                return track == 2 ? COARSE_DIRT : ROOTED_DIRT;
            }
            if (age == 2) {
                // decoration reads the same detail later, so with no sector theme these moss
                // floors (detail at least 0.5) miss the 0.30 carpet cutoff and stay bare.
                return detail(x, z) < 0.5f ? ROOTED_DIRT : MOSS_BLOCK;
            }
        }

        BlockState themedFloor = auraFloor(x, z);
        if (themedFloor != null) {
            return themedFloor;
        }

        SectorTheme theme = SectorTheme.at(this, x, z);
        if (theme != null) {
            // Themed sectors get sculk patches wherever the shifted theme noise passes 0.5, before
            // the theme's own floor is asked.
            if (themeNoise(x * SCULK_PATCH_SCALE, 300, z * SCULK_PATCH_SCALE) > SCULK_PATCH_THRESHOLD) {
                return SCULK;
            }
            return theme.floor(this, x, z);
        }
        double bias = sculkBias(ringAt(x, z));
        if (bias > 0 && sculkNoise.noise(x * 0.10, 64, z * 0.10) + bias * 0.7 - 0.5 > 0) {
            return SCULK;
        }
        // Example: noise 0.1 next to a wall gives 0.55, grass; away from walls it gives 0.0, dirt
        // path.
        double value = noise + (nearWall ? 0.45 : -0.1);
        if (value < -0.35) {
            return GRAVEL;
        }
        if (value < -0.15) {
            return COARSE_DIRT;
        }
        if (value < 0.05) {
            return DIRT_PATH;
        }
        if (value < 0.20) {
            return MOSSY_COBBLESTONE;
        }
        if (value < 0.35) {
            return ROOTED_DIRT;
        }
        if (value < 0.50) {
            return MOSS_BLOCK;
        }
        return GRASS_BLOCK;
    }

    /**
     * Picks what stands on a floor block: a ring-scaled spike trap on quiet corridors, rubble
     * beside breaches, the sector theme's decoration, or else plants from one per-column roll
     * against cumulative thresholds.
     */
    public BlockState decoration(int x, int z, BlockState floor) {
        if (isQuietCorridor(x, z)
                && random.at(x, 31, z).nextFloat() < SPIKE_CHANCE_PER_RING * ringAt(x, z)) {
            return ModBlocks.SPIKE_TRAP.get().defaultBlockState();
        }

        // Rubble below broken walls.
        if (isShiftable(MazeGrid.sectorIndex(x), MazeGrid.sectorIndex(z))) {
            RandomSource rubble = random.at(x, RUBBLE_SALT, z);
            // The same rubble random gives the chance roll and then the kind: 50% cobblestone, 30%
            // andesite, 20% cobbled deepslate.
            if (rubble.nextFloat() < rubbleChance(x, z)) {
                float kind = rubble.nextFloat();
                return kind < 0.5f ? COBBLESTONE : kind < 0.8f ? ANDESITE : COBBLED_DEEPSLATE;
            }
        }

        float roll = detail(x, z);
        SectorTheme theme = SectorTheme.at(this, x, z);
        // Lanes and passages keep the plain decoration rules even inside themed sectors.
        if (theme != null && !RingRoad.isLane(x, z) && !Districts.isPassage(x, z)) {
            // Themed sculk floors get sensors at 6% and skip the theme's own decoration.
            if (floor.is(Blocks.SCULK)) {
                return roll < SCULK_SENSOR_CHANCE ? SCULK_SENSOR : AIR;
            }
            return theme.decoration(floor, roll);
        }

        // On grass the roll bands give 1.2% bush, 0.6% flowering bush, 5.2% tall grass, 4% fern,
        // 29% short grass and about 60% nothing.
        if (floor.is(Blocks.GRASS_BLOCK)) {
            if (roll < 0.012f) {
                return BUSH;
            }
            if (roll < 0.018f) {
                return FLOWERING_BUSH;
            }
            if (roll < 0.07f) {
                return TALL_GRASS_LOWER;
            }
            if (roll < 0.11f) {
                return FERN;
            }
            if (roll < 0.40f) {
                return SHORT_GRASS;
            }
        } else if (floor.is(Blocks.MOSS_BLOCK)) {
            if (roll < 0.020f) {
                return BUSH;
            }
            if (roll < 0.30f) {
                return MOSS_CARPET;
            }
        } else if (floor.is(Blocks.PODZOL)) {
            if (roll < 0.15f) {
                return FERN;
            }
        } else if (floor.is(Blocks.SCULK) && roll < 0.012f) {
            return SCULK_SENSOR;
        }
        return AIR;
    }

    /**
     * The static wall faces beside this corridor column (N/E/S/W in the low
     * bits) plus bit 4 when a canopy hangs over it; 0 for none.
     */
    public int overgrowthFaces(int x, int z) {
        if (!isShiftable(MazeGrid.sectorIndex(x), MazeGrid.sectorIndex(z))) {
            return 0;
        }
        if (roomAt(x, z) != null) {
            return 0;
        }
        // Only corridor floor columns take overgrowth; walls, tracks and gate frames never do.
        if (isWall(x, z) || trackAt(x, z) != 0 || MazeGrid.isGateFrameColumn(x, z)) {
            return 0;
        }
        int mask = 0;
        // Bits follow FACE_ORDER: north (z - 1) = 1, east = 2, south = 4, west = 8. A corridor
        // with walls to its north and south gets 5, or 21 with a canopy over it.
        if (isStaticWall(x, z - 1)) {
            mask |= 1;
        }
        if (isStaticWall(x + 1, z)) {
            mask |= 2;
        }
        if (isStaticWall(x, z + 1)) {
            mask |= 4;
        }
        if (isStaticWall(x - 1, z)) {
            mask |= 8;
        }
        if (isCanopyColumn(x, z)) {
            mask |= 0x10;
        }
        return mask;
    }

    /**
     * What overgrowth occupies one block: canopy leaves and vines, hanging
     * growth below the adjacent wall tops, or sparse lichen near the floor,
     * swapped for the sector theme's own variant where it has one.
     */
    public BlockState overgrowthAt(int x, int y, int z, int faces) {
        BlockState growth = rawOvergrowth(x, y, z, faces);
        if (growth.isAir()) {
            return growth;
        }
        SectorTheme theme = SectorTheme.at(this, x, z);
        return theme == null ? growth : theme.swap(growth);
    }

    /**
     * Works from the face mask made by overgrowthFaces: canopy first, then hanging growth under
     * the lowest neighbouring wall top, then lichen near the floor.
     */
    private BlockState rawOvergrowth(int x, int y, int z, int faces) {
        if (faces == 0) {
            return AIR;
        }
        // Where the canopy leaves a block empty, wall growth is still tried below.
        if ((faces & 0x10) != 0) {
            BlockState canopy = canopyAt(x, y, z);
            if (canopy != null) {
                return canopy;
            }
        }
        int wallFaces = faces & 0x0F;
        if (wallFaces == 0) {
            return AIR;
        }
        // The lowest top among the bordering walls sets the limit, so growth never rises above a
        // breached wall it clings to.
        int top = 87;
        if ((wallFaces & 1) != 0) {
            top = Math.min(top, wallTop(x, z - 1));
        }
        if ((wallFaces & 2) != 0) {
            top = Math.min(top, wallTop(x + 1, z));
        }
        if ((wallFaces & 4) != 0) {
            top = Math.min(top, wallTop(x, z + 1));
        }
        if ((wallFaces & 8) != 0) {
            top = Math.min(top, wallTop(x - 1, z));
        }
        if (y > top) {
            return AIR;
        }

        // Hanging growth: length follows the vine noise, with a small per-column wobble.
        double hanging = vineNoise.noise(x * 0.12, 0, z * 0.12);
        if (hanging > HANGING_THRESHOLD) {
            // Stop at least MIN_HANGING_GAP blocks above the floor.
            int maxLength = Math.max(0, top - 40 - MIN_HANGING_GAP);
            // Example: hanging 0.25 with top 87 gives maxLength 42 and length 6 + 9 = 15; after a
            // wobble of +1 the growth spans y 72 to 87.
            int length = Math.min(maxLength, LICHEN_MAX_OFFSET + (int) ((hanging - HANGING_THRESHOLD) * 90));
            length = Math.max(0, Math.min(maxLength, length
                    + random.at(x, GROWTH_SALT, z).nextInt(5) - 2));
            if (y > top - length) {
                RandomSource growth = random.at(x, y, z);
                float roll = growth.nextFloat();
                // In that example, with length 16, blocks more than 9.6 below the top (y 77 and
                // lower) are vine strands with 35% gaps, and y 78 to 87 are a leaf curtain with
                // 12% gaps.
                boolean strand = top - y > length * STRAND_SHARE;
                if (roll < (strand ? STRAND_GAP : CURTAIN_GAP)) {
                    return AIR;
                }
                if (strand) {
                    return mazeVine(wallFaces);
                }
                // The curtain roll has already passed 0.12, so 13% of curtain blocks flower and
                // 75% are plain leaves.
                return roll < FLOWER_CHANCE ? FLOWERING_BUSH : BUSH;
            }
        }

        // Sparse glow lichen on the wall faces near the floor.
        if (y <= 46
                && random.at(x, y, z).nextFloat() < 0.06f) {
            // The lichen covers every wall face the column touches, indexed by the low four bits
            // of the mask.
            return LICHEN[wallFaces];
        }
        return AIR;
    }

    /**
     * Rings 1 and 2 give 0; ring 3 gives 1/3, ring 4 2/3, and ring 5 and beyond 1.
     */
    private static double sculkBias(int ring) {
        return ring < 3 ? 0 : Math.min(1, (ring - 2) / 3.0);
    }
}
