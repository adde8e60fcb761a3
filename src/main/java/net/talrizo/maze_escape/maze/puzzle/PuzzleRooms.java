/*
 * Builds the blocks of one room column at a time for the lever, button, hedge, plate, parkour,
 * climb, pillar, ledge and vault rooms, and derives the seeded layouts that their puzzles are
 * checked against. Each public builder receives a RoomColumn and places blocks at heights relative
 * to the room floor, where 0 is the floor block. Every layout decision is drawn from a
 * RandomSource seeded with room.seed() XOR a fixed salt. Because of that, each column of a room,
 * and any caller of sequence, buttonSequence or lampState, derives the same layout independently,
 * with no required call order. The hedge maze and the jump paths cost more to compute, so they are
 * built once per room and shared through two ConcurrentHashMap caches.
 */
package net.talrizo.maze_escape.maze.puzzle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.room.RoomColumn;
import net.talrizo.maze_escape.maze.room.RoomRenderer;

/**
 * Column builders for the puzzle, parkour, climb, jump and vault rooms, plus
 * the seeded plate, button and lever layouts their puzzles are checked
 * against.
 */
public final class PuzzleRooms {

    /**
     * Shared puzzle loot, returned by reward() for rooms whose variant lies outside 1 to 8.
     */
    public static final ResourceKey<LootTable> LOOT =
            table("chests/puzzle_loot");
    /** Elite loot for the jump rooms' goal platform. */
    public static final ResourceKey<LootTable> ELITE =
            table("chests/parkour_elite");

    /**
     * Number of plates in the activation order: four distinct plates drawn from the nine.
     */
    private static final int SEQUENCE_LENGTH = 4;
    /**
     * Plates sit 3 blocks apart, so their interior offsets from the centre are -3, 0 and +3 on
     * each axis.
     */
    private static final int PLATE_SPACING = 3;
    /**
     * Each salt is XORed with the room seed so that each layout draws its own random stream, and
     * changing one layout leaves the others alone.
     */
    private static final int SEQUENCE_SALT = 0x51a7e;
    private static final int PATH_SALT = 0x9a7b;
    /**
     * Width of the solid rim around the parkour pit on the axis columns, and on every column of a
     * water room.
     */
    private static final int PATH_RING = 3;
    /**
     * The dry pit depth is DEPTH_START + (edge - ring) * DEPTH_STEP, capped here: 4, 10, 16 and 22
     * blocks, then 28 cut to 26.
     */
    private static final int MAX_DEPTH = 26;
    private static final int DEPTH_START = 4;
    private static final int DEPTH_STEP = 6;
    /**
     * Cage bars fill heights 1 to 3, and the roof slab goes at height 4.
     */
    private static final int CAGE_HEIGHT = 3;
    /**
     * Lamp and lever layouts are LEVER_COUNT-bit masks, so they range from 0 to 31.
     */
    public static final int LEVER_COUNT = 5;
    public static final int BUTTON_COUNT = 4;
    private static final int LEVER_SALT = 0x1e7e;
    private static final int BUTTON_SALT = 0xb077;
    private static final int HEDGE_SALT = 0x4ed6;
    /**
     * Interior z of the row that holds the levers and the buttons. buttonIndex and leverPositions
     * rely on it as well.
     */
    private static final int PUZZLE_ROW = 7;
    /**
     * Used by hedge as the top height of its corner pillars, with a lantern at height 3 above
     * them.
     */
    private static final int HINT_HEIGHT = 2;

    /** Red, yellow, lime and blue terracotta, one per button. */
    private static final BlockState[] BUTTON_COLORS = {
            Blocks.RED_TERRACOTTA.defaultBlockState(),
            Blocks.YELLOW_TERRACOTTA.defaultBlockState(),
            Blocks.LIME_TERRACOTTA.defaultBlockState(),
            Blocks.BLUE_TERRACOTTA.defaultBlockState()
    };
    /** Lamp blocks: glowstone when lit, blackstone when dark. */
    private static final BlockState HINT_ON = Blocks.GLOWSTONE.defaultBlockState();
    private static final BlockState HINT_OFF = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    /**
     * Persistent leaves, so the hedge walls do not decay away.
     */
    private static final BlockState HEDGE = Blocks.AZALEA_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);
    private static final int HEDGE_HEIGHT = 3;
    /** Hedge maze cells per side; the maze itself runs CELLS*2+1 blocks. */
    private static final int HEDGE_CELLS = 9;
    /**
     * Open-cell grids of the hedge mazes, keyed by room.key() ^ room.seed(). Each array is
     * span*span in row-major order, and entries are never removed in this class.
     */
    private static final Map<Long, boolean[]> HEDGE_MAZES = new ConcurrentHashMap<>();
    /**
     * patternStep has cases 0 to 4 plus a default, so pattern values 0 to 5 all select a layout.
     */
    private static final int PATTERNS = 6;
    /** Step marker returned when a cell belongs to the floating-stone pattern. */
    private static final int FLOAT_STEP = 50;
    /**
     * Half of the parkour rooms get a pool instead of a dry pit.
     */
    private static final float WATER_CHANCE = 0.5F;
    /**
     * Pool depth is fixed at 14 whatever the distance from the wall, unlike the dry pit.
     */
    private static final int WATER_DEPTH = 14;
    /**
     * Water fills the three blocks above the gravel floor of the pool.
     */
    private static final int WATER_LEVEL = 3;
    /**
     * ladderFacing tries this many sides: the seeded side, then the side two further on.
     */
    private static final int LADDERS = 2;
    private static final float SPIRE_CHANCE = 0.06F;
    /**
     * The pond is the 7x7 square within 3 of the centre, and its outermost ring is the rim.
     */
    private static final int POND_RADIUS = 3;
    /**
     * Platforms occupy the two outermost rings of the climb room.
     */
    private static final int CLIMB_BAND = 2;
    /**
     * Every three positions along the perimeter form one platform: two solid positions and then a
     * gap.
     */
    private static final int PLATFORM_PERIOD = 3;
    /**
     * Height of the climb landing and of the tower top. The last edge platform, number 17, also
     * reaches it.
     */
    private static final int CLIMB_TOP = 18;
    /**
     * Chance that a middle platform, numbers 4 to 16, loses its second block and widens the
     * following gap.
     */
    private static final float WIDE_GAP_CHANCE = 0.3F;
    private static final int LANDING_LENGTH = 6;
    private static final int TOWER_RING = 3;
    /**
     * The jump pit floor is dripstone at -24, with air cleared from -23 up to the floor level 0.
     */
    private static final int JUMP_PIT_DEPTH = 24;
    /**
     * Stepping blocks in the pillar path stay between x = 3 and x = 17. climb also uses FOREST_MAX
     * as the upper bound for wide gaps.
     */
    private static final int FOREST_MIN = 3;
    private static final int FOREST_MAX = 17;
    /**
     * The pillar path has rows at z = 4, 8, 12 and 16.
     */
    private static final int FOREST_ROWS = 4;
    private static final int FOREST_FIRST_ROW = 4;
    private static final int FOREST_ROW_GAP = 4;
    /**
     * On the ledge path, 70% of steps are short ones that climb a block; the rest are long and
     * level.
     */
    private static final float CLIMB_SHARE = 0.7F;
    /** Outer ring half-width of the ascending-square climb. */
    private static final int STAIR_OUTER = 7;
    /** Inner ring half-width the climb narrows to before the centre summit. */
    private static final int STAIR_INNER = 4;
    /** Distances between consecutive stepping blocks. */
    private static final int SHORT_JUMP = 3;
    private static final int LONG_JUMP = 4;
    /**
     * Jump paths per room. The key also XORs in 1 for ledges, so the pillar path and the ledge
     * path of the same room are cached separately. The last entry is always the goal.
     */
    private static final Map<Long, List<int[]>> JUMP_PATHS = new ConcurrentHashMap<>();

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState TUFF = Blocks.TUFF.defaultBlockState();
    private static final BlockState COBBLESTONE = Blocks.COBBLESTONE.defaultBlockState();
    private static final BlockState MOSSY_COBBLESTONE = Blocks.MOSSY_COBBLESTONE.defaultBlockState();
    private static final BlockState STONE_BRICKS = Blocks.STONE_BRICKS.defaultBlockState();
    private static final BlockState MOSSY_STONE_BRICKS = Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
    private static final BlockState CRACKED_STONE_BRICKS = Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
    private static final BlockState CHISELED_STONE_BRICKS = Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
    private static final BlockState POLISHED_ANDESITE = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState MOSS_BLOCK = Blocks.MOSS_BLOCK.defaultBlockState();
    private static final BlockState MOSS_CARPET = Blocks.MOSS_CARPET.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    /**
     * Top-half slab, so the floating stone sits flush with the floor level.
     */
    private static final BlockState FLOATING_SLAB = Blocks.MOSSY_STONE_BRICK_SLAB.defaultBlockState()
            .setValue(SlabBlock.TYPE, SlabType.TOP);
    private static final BlockState COARSE_DIRT = Blocks.COARSE_DIRT.defaultBlockState();
    private static final BlockState SHORT_GRASS = Blocks.SHORT_GRASS.defaultBlockState();
    private static final BlockState DRIPSTONE_BLOCK = Blocks.DRIPSTONE_BLOCK.defaultBlockState();
    private static final BlockState PLATE = Blocks.STONE_PRESSURE_PLATE.defaultBlockState();
    private static final BlockState CAGE_ROOF = Blocks.POLISHED_ANDESITE_SLAB.defaultBlockState()
            .setValue(SlabBlock.TYPE, SlabType.BOTTOM);
    /**
     * All four bar connections are set here, so the cage does not depend on connection updates
     * from its neighbours.
     */
    private static final BlockState CAGE = Blocks.IRON_BARS.defaultBlockState()
            .setValue(IronBarsBlock.NORTH, true).setValue(IronBarsBlock.SOUTH, true)
            .setValue(IronBarsBlock.EAST, true).setValue(IronBarsBlock.WEST, true);
    /**
     * Standing lantern, placed on top of a block rather than hanging.
     */
    private static final BlockState LANTERN = Blocks.LANTERN.defaultBlockState()
            .setValue(LanternBlock.HANGING, false);
    private static final BlockState BLACKSTONE_BRICKS = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState CHISELED_BLACKSTONE = Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState GILDED_BLACKSTONE = Blocks.GILDED_BLACKSTONE.defaultBlockState();
    private static final BlockState RAW_GOLD = Blocks.RAW_GOLD_BLOCK.defaultBlockState();
    private static final BlockState GOLD = Blocks.GOLD_BLOCK.defaultBlockState();

    /**
     * Static members only; never instantiated.
     */
    private PuzzleRooms() {
    }

    /** Seeded plate activation order; each entry is a plate index 0..8. */
    public static int[] sequence(MazeRoom room) {
        // A partial Fisher–Yates draw: removing a random element each time gives four distinct
        // plates from 0 to 8. The same seed yields the same order for plates() and for any
        // checker.
        RandomSource random = RandomSource.create(room.seed() ^ SEQUENCE_SALT);
        List<Integer> plates = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            plates.add(i);
        }
        int[] sequence = new int[SEQUENCE_LENGTH];
        for (int i = 0; i < SEQUENCE_LENGTH; i++) {
            sequence[i] = plates.remove(random.nextInt(plates.size()));
        }
        return sequence;
    }

    /** Plate index at interior column (x, z), or -1. */
    public static int plateIndex(MazeRoom room, int x, int z) {
        // Converts world columns to interior coordinates before matching the plate grid.
        int ix = room.interiorX(x);
        int iz = room.interiorZ(z);
        int center = room.interiorSize() / 2;
        for (int i = 0; i < 9; i++) {
            // Plate i lies at column i % 3 and row i / 3, in row-major order. With centre 9, plate
            // 0 is at (6, 6), plate 4 at (9, 9) and plate 5 at (12, 9).
            int plateX = center + ((i % 3) - 1) * PLATE_SPACING;
            int plateZ = center + ((i / 3) - 1) * PLATE_SPACING;
            if (ix == plateX && iz == plateZ) {
                return i;
            }
        }
        return -1;
    }

    /** World columns (x, z) of the cage bars around the reward chest. */
    public static List<int[]> cageColumns(MazeRoom room) {
        // Mirrors cage(): it covers interior x center-1 to center+1 and z 0 to 2, and skips the
        // chest at (center, 1), leaving eight bar columns.
        List<int[]> columns = new ArrayList<>();
        int center = room.interiorSize() / 2;
        // The interior-to-world offset of +3 is the same one that lampPositions and leverPositions
        // use.
        int baseX = room.worldMinX() + 3;
        int baseZ = room.worldMinZ() + 3;
        for (int ix = center - 1; ix <= center + 1; ix++) {
            for (int iz = 0; iz <= 2; iz++) {
                if (ix == center && iz == 1) {
                    continue; // chest
                }
                columns.add(new int[]{baseX + ix, baseZ + iz});
            }
        }
        return columns;
    }

    /**
     * Lets callers outside this class find the top of the bars, which cage() fills from height 1
     * up to this height.
     */
    public static int cageHeight() {
        return CAGE_HEIGHT;
    }

    /** Seeded physical button press order; each entry is a button index. */
    public static int[] buttonSequence(MazeRoom room) {
        // The same draw-without-replacement as sequence(), but over every button, so the result is
        // a full permutation of 0 to 3.
        RandomSource random = RandomSource.create(room.seed() ^ BUTTON_SALT);
        List<Integer> buttons = new ArrayList<>();
        for (int i = 0; i < BUTTON_COUNT; i++) {
            buttons.add(i);
        }
        int[] sequence = new int[BUTTON_COUNT];
        for (int i = 0; i < BUTTON_COUNT; i++) {
            sequence[i] = buttons.remove(random.nextInt(buttons.size()));
        }
        return sequence;
    }

    /** Which colour slot each hint column shows, independent of the order. */
    private static int[] hintSlots(MazeRoom room) {
        // Its own salt makes the mapping from slot to colour unrelated to the press order. As a
        // result, the hint column above a button does not simply show that button's colour.
        RandomSource random = RandomSource.create(room.seed() ^ 0x5107L);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < BUTTON_COUNT; i++) {
            colors.add(i);
        }
        int[] slots = new int[BUTTON_COUNT];
        for (int i = 0; i < BUTTON_COUNT; i++) {
            slots[i] = colors.remove(random.nextInt(colors.size()));
        }
        return slots;
    }

    /** Seeded starting lamp layout: bit i set means lamp i starts lit; never all lit. */
    public static int leverStart(MazeRoom room) {
        // nextInt(31) returns 0 to 30, so 31, the all-lit layout, is excluded and the puzzle never
        // starts solved. It can start with every lamp dark.
        return RandomSource.create(room.seed() ^ LEVER_SALT).nextInt((1 << LEVER_COUNT) - 1);
    }

    /**
     * The lamp layout for the given lever bits: each powered lever i flips
     * lamps i and, if it exists, i+1 of the starting layout.
     */
    public static int lampState(MazeRoom room, int levers) {
        // Each powered lever XORs two bits into the start layout. Order does not matter, because
        // XOR commutes. Example: start 0b00101 with levers 0b00011 gives lever 0 → 0b00110, then
        // lever 1 → 0b00000.
        int lamps = leverStart(room);
        for (int i = 0; i < LEVER_COUNT; i++) {
            if ((levers & (1 << i)) != 0) {
                lamps ^= 1 << i;
                // The last lever flips only its own lamp. The lever effects therefore form a
                // triangular set, and exactly one lever combination lights every lamp from any
                // start.
                if (i + 1 < LEVER_COUNT) {
                    lamps ^= 1 << (i + 1);
                }
            }
        }
        return lamps;
    }

    /**
     * The solved target: all five lamp bits set, which is 31.
     */
    public static int allLamps() {
        return (1 << LEVER_COUNT) - 1;
    }

    /** The five lamps on the far wall, one above each lever column. */
    public static List<BlockPos> lampPositions(MazeRoom room) {
        // Lamps stand at fixed world y 42 on the far interior row, in the same x columns as the
        // levers.
        List<BlockPos> positions = new ArrayList<>();
        int center = room.interiorSize() / 2;
        int baseX = room.worldMinX() + 3;
        int baseZ = room.worldMinZ() + 3;
        for (int i = 0; i < LEVER_COUNT; i++) {
            positions.add(new BlockPos(baseX + leverX(i, center), 42,
                    baseZ + room.interiorSize() - 1));
        }
        return positions;
    }

    public static BlockState lamp(boolean lit) {
        return lit ? HINT_ON : HINT_OFF;
    }

    /** Interior X of lever/lamp column i. */
    public static int leverX(int index, int center) {
        // Columns run two apart, downward from centre + 4: lever 0 at c+4, lever 4 at c-4.
        return center + 4 - index * 2;
    }

    /** Interior X of button/hint column i. */
    public static int buttonX(int index, int center) {
        // Buttons at c+3, c+1, c-1 and c-3, offset one block from the lever columns.
        return center + 3 - index * 2;
    }

    /** Button index at interior column (x, z), or -1. */
    public static int buttonIndex(MazeRoom room, int x, int z) {
        int ix = room.interiorX(x);
        int iz = room.interiorZ(z);
        int center = room.interiorSize() / 2;
        // Only the puzzle row holds buttons, so any other z returns -1 straight away.
        if (iz != PUZZLE_ROW) {
            return -1;
        }
        for (int i = 0; i < BUTTON_COUNT; i++) {
            if (ix == buttonX(i, center)) {
                return i;
            }
        }
        return -1;
    }

    /** The five lever blocks. */
    public static List<BlockPos> leverPositions(MazeRoom room) {
        // Each lever stands at world y 42, on the puzzle row, in its leverX column.
        List<BlockPos> positions = new ArrayList<>();
        int center = room.interiorSize() / 2;
        int baseX = room.worldMinX() + 3;
        int baseZ = room.worldMinZ() + 3;
        for (int i = 0; i < LEVER_COUNT; i++) {
            positions.add(new BlockPos(baseX + leverX(i, center), 42,
                    baseZ + PUZZLE_ROW));
        }
        return positions;
    }

    /** Lever room: a row of levers, their lamps on the far wall, and the caged chest. */
    public static void levers(RoomColumn c) {
        int ix = c.ix(); int iz = c.iz(); int center = c.center();
        // The cage columns take priority and return early, so nothing else is placed inside them.
        if (cage(c)) {
            return;
        }
        // Checkerboard floor, alternating by parity of ix + iz.
        c.set(0, (ix + iz) % 2 == 0 ? POLISHED_ANDESITE : STONE_BRICKS);
        // The lamps are built from leverStart, which equals lampState(room, 0). The placed lamps
        // therefore match the layout with every lever off.
        int start = leverStart(c.room());
        for (int i = 0; i < LEVER_COUNT; i++) {
            if (ix != leverX(i, center)) {
                continue;
            }
            if (iz == PUZZLE_ROW) {
                c.set(1, CHISELED_STONE_BRICKS);
                // Levers are placed unpowered, which keeps them consistent with the lamps built
                // from the start layout.
                c.set(2, Blocks.LEVER.defaultBlockState()
                        .setValue(LeverBlock.FACE, AttachFace.FLOOR)
                        .setValue(LeverBlock.FACING, Direction.NORTH)
                        .setValue(LeverBlock.POWERED, false));
                return;
            }
            if (iz == c.last()) {
                c.set(1, STONE_BRICKS);
                // Far-row lamp: brick base at height 1, the lamp block at height 2 lit from bit i
                // of the start layout, and a chiseled cap at height 3.
                c.set(2, lamp((start & (1 << i)) != 0));
                c.set(3, CHISELED_STONE_BRICKS);
                return;
            }
        }
        corners(c);
    }

    /**
     * Button room: four coloured buttons in a row, and far-wall hint columns
     * whose coloured block sits as high as that colour's rank in the press
     * order. The reward chest waits in the cage.
     */
    public static void buttons(RoomColumn c) {
        // Builds the same cage first, then the checkerboard floor, as levers() does.
        int ix = c.ix(); int iz = c.iz(); int center = c.center();
        if (cage(c)) {
            return;
        }
        c.set(0, (ix + iz) % 2 == 0 ? POLISHED_ANDESITE : STONE_BRICKS);
        for (int i = 0; i < BUTTON_COUNT; i++) {
            if (ix != buttonX(i, center)) {
                continue;
            }
            if (iz == PUZZLE_ROW) {
                // Button i always sits on BUTTON_COLORS[i], so a colour identifies a button index.
                c.set(1, BUTTON_COLORS[i]);
                c.set(2, Blocks.STONE_BUTTON.defaultBlockState()
                        .setValue(ButtonBlock.FACE, AttachFace.FLOOR)
                        .setValue(ButtonBlock.FACING, Direction.NORTH));
                return;
            }
        }
        if (iz == c.last()) {
            int[] sequence = buttonSequence(c.room());
            int[] slots = hintSlots(c.room());
            for (int slot = 0; slot < BUTTON_COUNT; slot++) {
                // Slot columns use the same x as buttonX(slot, center), so each hint column stands
                // behind a button column.
                if (ix == center + 3 - slot * 2) {
                    int color = slots[slot];
                    // Every colour appears in the permutation, so rank is 1 to 4. Example: a
                    // colour pressed third gets bricks at 1 to 3, its colour at 4 and the cap at
                    // 5.
                    int rank = orderOf(sequence, color);
                    c.fill(1, rank, STONE_BRICKS);
                    c.set(rank + 1, BUTTON_COLORS[color]);
                    c.set(rank + 2, CHISELED_STONE_BRICKS);
                    return;
                }
            }
        }
        corners(c);
    }

    /** Hedge maze room with the reward chest at its centre. */
    public static void hedge(RoomColumn c) {
        int ix = c.ix(); int iz = c.iz(); int last = c.last(); int center = c.center();
        // Uses its own per-column stream, separate from the maze stream that buildHedge uses.
        RandomSource random = c.at(HEDGE_SALT + 1);
        c.set(0, random.nextFloat() < 0.3F
                ? MOSS_BLOCK : Blocks.GRASS_BLOCK.defaultBlockState());
        // The border ring gets only floor, plus a pillar and lantern in the inset corners. The
        // hedge grid starts one block inside it.
        if (ix == 0 || iz == 0 || ix == last || iz == last) {
            if (c.isInsetCorner(0)) {
                c.fill(1, HINT_HEIGHT, MOSSY_STONE_BRICKS);
                c.set(3, LANTERN);
            }
            return;
        }
        // The centre column is checked before the wall test, so it always holds the chest and
        // never a hedge.
        if (ix == center && iz == center) {
            c.chest(reward(c.room()), 20184L, Direction.NORTH);
        } else if (isHedgeWall(c.room(), ix - 1, iz - 1)) {
            c.fill(1, HEDGE_HEIGHT, HEDGE);
        } else if (random.nextFloat() < 0.08F) {
            c.set(1, random.nextBoolean() ? SHORT_GRASS : MOSS_CARPET);
        }
    }

    /**
     * Whether hedge grid position (gx, gz) is a wall; positions outside the
     * grid never are. The maze is built once per room and cached.
     */
    private static boolean isHedgeWall(MazeRoom room, int gx, int gz) {
        // span = 9 * 2 + 1 = 19 grid positions per side. Odd positions are cells and even
        // positions are walls between them.
        int span = HEDGE_CELLS * 2 + 1;
        if (gx < 0 || gz < 0 || gx >= span || gz >= span) {
            return false;
        }
        // ConcurrentHashMap.computeIfAbsent builds each room's maze once, even when several
        // columns ask at the same moment.
        boolean[] open = HEDGE_MAZES.computeIfAbsent(room.key() ^ room.seed(),
                key -> buildHedge(room));
        return !open[gz * span + gx];
    }

    /**
     * Carves the hedge maze by recursive backtracking over the cells from the
     * centre, then cuts two entrances through the outer wall.
     */
    private static boolean[] buildHedge(MazeRoom room) {
        // Open is false by default, so every position starts as a wall until it is carved.
        int span = HEDGE_CELLS * 2 + 1;
        boolean[] open = new boolean[span * span];
        RandomSource random = RandomSource.create(room.seed() ^ HEDGE_SALT);
        boolean[] visited = new boolean[HEDGE_CELLS * HEDGE_CELLS];
        // Each cell is pushed at most once, because it is marked visited when pushed. A stack the
        // size of the cell count is therefore enough.
        int[] stack = new int[visited.length];
        int top = 0;
        // Carving starts at the centre cell (4, 4), which is grid position (9, 9).
        int start = (HEDGE_CELLS / 2) * HEDGE_CELLS + HEDGE_CELLS / 2;
        stack[top++] = start;
        visited[start] = true;
        open[cellIndex(start, span)] = true;
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (top > 0) {
            int current = stack[top - 1];
            int cx = current % HEDGE_CELLS;
            int cz = current / HEDGE_CELLS;
            List<int[]> options = new ArrayList<>();
            for (int[] step : steps) {
                int nx = cx + step[0];
                int nz = cz + step[1];
                if (nx >= 0 && nz >= 0 && nx < HEDGE_CELLS && nz < HEDGE_CELLS
                        && !visited[nz * HEDGE_CELLS + nx]) {
                    options.add(step);
                }
            }
            // A cell with no unvisited neighbour is popped, so the walk backtracks. The loop ends
            // once every reachable cell has been carved, and every cell on the connected grid is
            // reachable.
            if (options.isEmpty()) {
                top--;
                continue;
            }
            // The choice depends on the order of the steps array. Reordering it changes every
            // room's maze.
            int[] step = options.get(random.nextInt(options.size()));
            int next = (cz + step[1]) * HEDGE_CELLS + cx + step[0];
            visited[next] = true;
            // Opens the wall between the two cells. Example: from (4, 4) stepping east opens grid
            // (gx 10, gz 9), then cell (5, 4) opens at (11, 9).
            open[(cz * 2 + 1 + step[1]) * span + cx * 2 + 1 + step[0]] = true;
            open[cellIndex(next, span)] = true;
            stack[top++] = next;
        }
        int entrances = 2;
        for (int i = 0; i < entrances; i++) {
            // Each entrance picks a side and an odd position along it, so it lines up with a cell
            // row or column. Two draws can hit the same spot, which leaves one opening.
            int side = random.nextInt(4);
            int along = random.nextInt(HEDGE_CELLS) * 2 + 1;
            switch (side) {
                // Side 0 is grid row 0, side 1 the last row, side 2 column 0, and the default the
                // last column.
                case 0 -> open[along] = true;
                case 1 -> open[(span - 1) * span + along] = true;
                case 2 -> open[along * span] = true;
                default -> open[along * span + span - 1] = true;
            }
        }
        return open;
    }

    private static int cellIndex(int cell, int span) {
        // Cell (cx, cz) sits at grid (2cx + 1, 2cz + 1). For example, cell 40 is (4, 4), which
        // maps to (9, 9) and index 9 * 19 + 9 = 180.
        int cx = cell % HEDGE_CELLS;
        int cz = cell / HEDGE_CELLS;
        return (cz * 2 + 1) * span + cx * 2 + 1;
    }

    /** Builds the caged reward chest by the near wall; true if this column is part of it. */
    private static boolean cage(RoomColumn c) {
        int ix = c.ix(); int iz = c.iz(); int center = c.center();
        // The cage is the 3x3 area centred on x at the near wall, z 0 to 2. Its floor is chiseled
        // everywhere.
        if (Math.abs(ix - center) <= 1 && iz <= 2) {
            c.set(0, CHISELED_STONE_BRICKS);
            if (ix == center && iz == 1) {
                c.chest(reward(c.room()), 24226L, Direction.SOUTH);
            } else {
                c.fill(1, CAGE_HEIGHT, CAGE);
            }
            // The roof slab goes at height 4 over every cage column, including the chest, which
            // sits at height 1.
            c.set(4, CAGE_ROOF);
            return true;
        }
        return false;
    }

    /** Lantern pillars in the inset corners, moss carpet scattered along the edges. */
    private static void corners(RoomColumn c) {
        // Inset corners get a two-block pillar with a lantern. Other edge columns get moss carpet
        // when c.at(63) rolls under 0.2.
        if (c.isInsetCorner(1)) {
            c.fill(1, 2, CHISELED_STONE_BRICKS);
            c.set(3, LANTERN);
        } else if (c.isEdge() && c.at(63).nextFloat() < 0.2F) {
            c.set(1, MOSS_CARPET);
        }
    }

    /**
     * Plate room: a 3x3 grid of pressure plates, each with a candle beside it
     * that is lit when the plate is part of the sequence, and the caged chest.
     */
    public static void plates(RoomColumn c) {
        int ix = c.ix(); int iz = c.iz(); int center = c.center();
        // The floor is chosen before the cage check, but is used only by plate neighbours and
        // plain columns.
        BlockState floor = (ix + iz) % 2 == 0 ? POLISHED_ANDESITE : STONE_BRICKS;
        // The same cage as cage() builds, with its own chest loot seed.
        if (Math.abs(ix - center) <= 1 && iz <= 2) {
            c.set(0, CHISELED_STONE_BRICKS);
            if (ix == center && iz == 1) {
                c.chest(reward(c.room()), 24225L, Direction.SOUTH);
            } else {
                c.fill(1, CAGE_HEIGHT, CAGE);
            }
            c.set(4, CAGE_ROOF);
            return;
        }
        // The sequence is recomputed for every column. It comes from the seed alone, so each
        // column sees the same order.
        int[] sequence = sequence(c.room());
        for (int i = 0; i < 9; i++) {
            int plateX = center + ((i % 3) - 1) * PLATE_SPACING;
            int plateZ = center + ((i / 3) - 1) * PLATE_SPACING;
            if (ix == plateX && iz == plateZ) {
                c.set(0, CHISELED_STONE_BRICKS);
                c.set(1, PLATE);
                return;
            }
            // The candle stands one block toward +x from its plate. With a spacing of 3 it never
            // lands on another plate.
            if (ix == plateX + 1 && iz == plateZ) {
                c.set(0, floor);
                RandomSource random = c.at(51789);
                // orderOf is 0 only for plates outside the sequence, so the candle shows
                // membership, not rank. The candle count of 1 to 4 is random and is no clue.
                boolean lit = orderOf(sequence, i) > 0;
                int count = 1 + random.nextInt(4);
                c.set(1, Blocks.CANDLE.defaultBlockState()
                        .setValue(CandleBlock.CANDLES, count)
                        .setValue(CandleBlock.LIT, lit));
                return;
            }
        }
        c.set(0, floor);
        if (c.isInsetCorner(1)) {
            c.fill(1, 2, CHISELED_STONE_BRICKS);
            c.set(3, LANTERN);
        } else if (c.isEdge() && c.at(63).nextFloat() < 0.2F) {
            c.set(1, MOSS_CARPET);
        }
    }

    /**
     * Parkour room: a central island with the chest over a dry pit or a pool,
     * reached along one of four axis paths in a seeded pattern; only the real
     * path has every step. Water rooms get ladders out of the pool.
     */
    public static void parkour(RoomColumn c) {
        int ix = c.ix(); int iz = c.iz(); int last = c.last(); int center = c.center();
        // The layout stream is seeded per room, not per column, so water, path and pattern agree
        // across the room. The order of the three draws matters: reordering them changes every
        // room.
        RandomSource layout = RandomSource.create(c.room().seed() ^ PATH_SALT);
        boolean water = layout.nextFloat() < WATER_CHANCE;
        int realPath = layout.nextInt(4);
        int pattern = layout.nextInt(PATTERNS);
        // edge is the distance to the nearest interior wall, for example 0 on the border.
        int edge = Math.min(Math.min(ix, iz), Math.min(last - ix, last - iz));
        // axis covers the three-wide bands through the centre on both axes, where the step paths
        // run.
        boolean axis = Math.abs(ix - center) <= 1 || Math.abs(iz - center) <= 1;
        // Off-axis columns in dry rooms get a rim of 2 or 3, chosen by hashing the world
        // coordinates (3 when the floorMod is 0), which ragged the pit edge. Axis columns and
        // water rooms keep a rim of 3.
        int ring = !axis && !water
                ? 2 + (Math.floorMod(c.x() * 31 + c.z() * 17, 3) == 0 ? 1 : 0)
                : PATH_RING;
        RandomSource random = c.at(2467);
        // Rim columns get a random floor from a single roll. Rolls above 0.85, which all land on
        // stone bricks, also get moss carpet.
        if (edge < ring) {
            float roll = random.nextFloat();
            c.set(0, roll < 0.3F ? MOSSY_STONE_BRICKS
                    : (roll < 0.5F ? CRACKED_STONE_BRICKS
                    : (roll < 0.7F ? MOSSY_COBBLESTONE : STONE_BRICKS)));
            if (roll > 0.85F) {
                c.set(1, MOSS_CARPET);
            }
            return;
        }
        // The pit deepens towards the middle; a pool has a fixed depth.
        int depth = water ? WATER_DEPTH : Math.min(MAX_DEPTH, DEPTH_START + (edge - ring) * DEPTH_STEP);
        // The 3x3 island is handled before stepAt, so the centre columns, which lie on more than
        // one axis path, never reach it.
        boolean island = Math.abs(ix - center) <= 1 && Math.abs(iz - center) <= 1;
        if (island) {
            // A solid stone column from the pit bottom up to just under the island floor.
            c.fill(-depth, -1, STONE);
            c.set(0, ix == center && iz == center ? CHISELED_STONE_BRICKS : MOSSY_STONE_BRICKS);
            if (ix == center && iz == center) {
                c.chest(reward(c.room()), 2468L, Direction.NORTH);
            } else if (Math.abs(ix - center) == 1 && Math.abs(iz - center) == 1) {
                c.set(1, Blocks.CANDLE.defaultBlockState()
                        .setValue(CandleBlock.CANDLES, 2)
                        .setValue(CandleBlock.LIT, true));
            }
            return;
        }
        int step = stepAt(ix, iz, last, center, realPath, pattern);
        if (step == FLOAT_STEP) {
            // A floating slab clears the column below it, lays the pit or pool floor, and then
            // hangs a vine under the slab at -1.
            for (int dy = -depth + 1; dy < 0; dy++) {
                c.set(dy, AIR);
            }
            c.set(-depth, water ? Blocks.GRAVEL.defaultBlockState() : DRIPSTONE_BLOCK);
            if (water) {
                c.fill(-depth + 1, -depth + WATER_LEVEL, WATER);
            }
            c.set(0, FLOATING_SLAB);
            c.set(-1, MazeWorld.mazeVine(random.nextBoolean() ? 5 : 10));
            return;
        }
        if (step >= 0) {
            // A standing step is a pillar from the pit floor up to just under the step, topped at
            // height 0 or 1.
            c.fill(-depth, step - 1, random.nextBoolean() ? STONE : TUFF);
            c.set(step, random.nextFloat() < 0.4F ? MOSSY_COBBLESTONE : COBBLESTONE);
            return;
        }
        // Plain pit column: air from just above the floor level down to one block over the pit
        // floor.
        for (int dy = -depth + 1; dy <= 0; dy++) {
            c.set(dy, AIR);
        }
        if (water) {
            c.set(-depth, Blocks.GRAVEL.defaultBlockState());
            c.fill(-depth + 1, -depth + WATER_LEVEL, WATER);
            // Only the seeded ladder columns get a facing, and every other pool column keeps plain
            // water.
            Direction ladder = ladderFacing(c, ix, iz, last, ring);
            if (ladder != null) {
                for (int dy = -depth + 1; dy <= 0; dy++) {
                    // Ladder blocks inside the three water layers are waterlogged, so they keep
                    // the water the fill had placed.
                    boolean wet = dy <= -depth + WATER_LEVEL;
                    c.set(dy, Blocks.LADDER.defaultBlockState()
                            .setValue(LadderBlock.FACING, ladder)
                            .setValue(LadderBlock.WATERLOGGED, wet));
                }
            }
            return;
        }
        c.set(-depth, DRIPSTONE_BLOCK);
        // At depth 22 or more, half of the floors get an upward dripstone tip. Otherwise, at depth
        // 10 or more, 6% get a spire 2 to 1 + depth / 3 blocks tall.
        if (depth >= 22 && random.nextFloat() < 0.5F) {
            c.set(-depth + 1, Blocks.POINTED_DRIPSTONE.defaultBlockState()
                    .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP)
                    .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP));
        } else if (depth >= 10 && random.nextFloat() < SPIRE_CHANCE) {
            int height = 2 + random.nextInt(depth / 3);
            c.fill(-depth + 1, -depth + height, random.nextBoolean() ? TUFF : STONE);
        }
    }

    /** Ladder facing for a pool-rim column on one of two opposite seeded sides, or null. */
    private static Direction ladderFacing(RoomColumn c, int ix, int iz, int last, int ring) {
        // Seeded per room, so every column computes the same ladder spots and compares its own
        // coordinates against them.
        RandomSource random = RandomSource.create(c.room().seed() ^ 0x1adde7L);
        // along starts two blocks past the rim. Example: with last 20 and ring 3, it runs from 5
        // to 14.
        int along = ring + 2 + random.nextInt(Math.max(1, last - 2 * ring - 4));
        int side = random.nextInt(4);
        for (int i = 0; i < LADDERS; i++) {
            int currentSide = (side + i * 2) % 4;
            switch (currentSide) {
                case 0 -> {
                    // Each ladder is placed in the first pool column inside a rim. Its facing
                    // points away from the rim block it hangs on; sides 1 and 2 mirror along.
                    if (iz == ring && ix == along) {
                        return Direction.SOUTH;
                    }
                }
                case 1 -> {
                    if (iz == last - ring && ix == last - along) {
                        return Direction.NORTH;
                    }
                }
                case 2 -> {
                    if (ix == ring && iz == last - along) {
                        return Direction.EAST;
                    }
                }
                default -> {
                    if (ix == last - ring && iz == along) {
                        return Direction.WEST;
                    }
                }
            }
        }
        return null;
    }

    /** Step height of a column on one of the four axis paths, FLOAT_STEP for floating slabs, or -1. */
    private static int stepAt(int ix, int iz, int last, int center, int realPath, int pattern) {
        // Each direction measures along from one wall: 0 from low z, 1 from high z, 2 from low x
        // and 3 from high x. Only columns within 1 of the centre line qualify.
        for (int direction = 0; direction < 4; direction++) {
            int along;
            int across;
            switch (direction) {
                case 0 -> {
                    along = iz;
                    across = ix;
                }
                case 1 -> {
                    along = last - iz;
                    across = ix;
                }
                case 2 -> {
                    along = ix;
                    across = iz;
                }
                default -> {
                    along = last - ix;
                    across = iz;
                }
            }
            int offset = across - center;
            if (Math.abs(offset) <= 1) {
                // Only the seeded direction counts as real. The other three are decoys that miss
                // their first step.
                boolean real = direction == realPath;
                int step = patternStep(pattern, along, offset, real);
                // Returns the first path that places a step here; the later directions are not
                // checked.
                if (step >= 0) {
                    return step;
                }
            }
        }
        return -1;
    }

    /** Step height for a path position in the given pattern; the first step exists only on the real path. */
    private static int patternStep(int pattern, int along, int offset, boolean real) {
        // Arrow cases do not fall through, so an unmatched case ends at return -1. Along values
        // count columns from the wall, and the rim covers along 0 to 2.
        switch (pattern) {
            case 0 -> {
                // Pattern 0: every path has a step at along 7, but only the real path has the
                // nearer step at 5.
                if (along == 7 || (along == 5 && real)) {
                    return 0;
                }
            }
            case 1 -> {
                if (along == 4 && offset == -1 && real) {
                    return 0;
                }
                if (along == 6 && offset == 1) {
                    return 0;
                }
                if (along == 8 && offset == 0) {
                    return 0;
                }
            }
            // Pattern 2 raises its later steps to height 1, so the jumps climb.
            case 2 -> {
                if (along == 4 && offset == 0 && real) {
                    return 0;
                }
                if (along == 6 && offset == 0) {
                    return 1;
                }
                if (along == 8 && offset != 0) {
                    return 1;
                }
            }
            case 3 -> {
                if (offset == 0 && ((along == 4 && real) || along == 6 || along == 8)) {
                    return 0;
                }
            }
            case 4 -> {
                if (along == 4 && offset == -1 && real) {
                    return 0;
                }
                if (along == 6 && offset == 1) {
                    return 1;
                }
                if (along == 8 && offset == -1) {
                    return 0;
                }
            }
            // Pattern 5, the default case, returns FLOAT_STEP for each of its steps, so they
            // become floating slabs.
            default -> {
                if (along == 4 && offset == 0 && real) {
                    return FLOAT_STEP;
                }
                if (along == 6 && offset != 0) {
                    return FLOAT_STEP;
                }
                if (along == 8 && offset == 0) {
                    return FLOAT_STEP;
                }
            }
        }
        return -1;
    }

    /**
     * Climb room: either the spiral tower, or platforms rising around the
     * edge to a chest landing, with a pond in the middle.
     */
    public static void climb(RoomColumn c) {
        // Its own salt picks the variant per room, so every column agrees between tower and edge
        // climb.
        if (RandomSource.create(c.room().seed() ^ 0xc11bL).nextBoolean()) {
            climbTower(c);
            return;
        }
        int ix = c.ix(); int iz = c.iz(); int last = c.last(); int center = c.center();
        RandomSource random = c.at(3099);
        int edge = Math.min(Math.min(ix, iz), Math.min(last - ix, last - iz));
        // The pond square is tested first, so the pond wins over the edge band near the centre.
        if (Math.abs(ix - center) <= POND_RADIUS && Math.abs(iz - center) <= POND_RADIUS) {
            // Pond in the middle, rimmed with mossy bricks.
            boolean rim = Math.abs(ix - center) == POND_RADIUS || Math.abs(iz - center) == POND_RADIUS;
            if (rim) {
                c.set(0, MOSSY_STONE_BRICKS);
            } else {
                // Inside the rim: clay at -3 under water from -2 up to floor level.
                c.set(-3, Blocks.CLAY.defaultBlockState());
                c.fill(-2, 0, WATER);
            }
            return;
        }

        c.set(0, random.nextFloat() < 0.5F ? MOSS_BLOCK
                : (random.nextBoolean() ? COARSE_DIRT : MOSSY_COBBLESTONE));
        // Columns inside the band get only scattered decoration and no platforms.
        if (edge >= CLIMB_BAND) {
            if (random.nextFloat() < 0.18F) {
                c.set(1, random.nextBoolean() ? SHORT_GRASS : MOSS_CARPET);
            } else if (random.nextFloat() < 0.03F) {
                c.set(1, CRACKED_STONE_BRICKS);
            }
            return;
        }

        // Edge band: platform N, one per three blocks along the perimeter,
        // stands at height N+1; the last stretch is the chest landing.
        int along = perimeter(ix, iz, last);
        // Platform N covers along 3N to 3N + 2 and stands at height N + 1. Example: along 52 is
        // platform 17 at height 18, level with the landing.
        int platform = along / PLATFORM_PERIOD;
        int within = along % PLATFORM_PERIOD;
        int landingStart = 54;
        // Past the landing, from along 60 on, the band holds floor only.
        if (along >= landingStart + LANDING_LENGTH) {
            return;
        }
        BlockState body = random.nextFloat() < 0.25F ? CRACKED_STONE_BRICKS
                : (random.nextFloat() < 0.3F ? MOSSY_STONE_BRICKS : STONE_BRICKS);
        if (along >= landingStart) {
            int height = CLIMB_TOP;
            c.fill(1, height - 1, body);
            c.set(height, CHISELED_STONE_BRICKS);
            int offset = along - landingStart;
            // The landing is along 54 to 59: a chest at offset 3 on the outer ring, lanterns at
            // offsets 0 and 5, and candles on odd offsets of the inner ring.
            if (offset == LANDING_LENGTH / 2 && edge == 0) {
                c.container(height + 1, Blocks.CHEST.defaultBlockState()
                        .setValue(ChestBlock.FACING, chestFacing(ix, iz, last)),
                        reward(c.room()), 3100L);
            } else if ((offset == 0 || offset == LANDING_LENGTH - 1) && edge == 0) {
                c.set(height + 1, LANTERN);
            } else if (edge == CLIMB_BAND - 1 && offset % 2 == 1) {
                c.set(height + 1, Blocks.CANDLE.defaultBlockState()
                        .setValue(CandleBlock.CANDLES, 3)
                        .setValue(CandleBlock.LIT, true));
            }
            return;
        }
        // Seeded by the platform number, so both rings and all positions of one platform make the
        // same wide-gap decision.
        RandomSource layout = RandomSource.create(c.room().seed() ^ (platform * 40503L));
        boolean wideGap = platform > 3 && platform < FOREST_MAX
                && layout.nextFloat() < WIDE_GAP_CHANCE;
        // A wide gap starts at within 1, leaving one solid position followed by two open ones.
        int gapStart = wideGap ? CLIMB_BAND - 1 : CLIMB_BAND;
        if (within >= gapStart) {
            return;
        }
        int height = platform + 1;
        c.fill(1, height - 1, body);
        c.set(height, random.nextFloat() < 0.35F ? MOSSY_COBBLESTONE : STONE_BRICKS);
        if (edge == 0 && height > 3 && random.nextFloat() < 0.2F) {
            c.set(height + 1, MOSS_CARPET);
        }
    }

    /**
     * The alternate climb: a central pillar with the chest and lanterns on
     * top, circled by steps on the square ring three blocks out that rise one
     * block per step and wrap around every eight steps.
     */
    private static void climbTower(RoomColumn c) {
        int dx = c.ix() - c.center();
        int dz = c.iz() - c.center();
        // Chebyshev radius: the pillar is the 3x3 at radius 1 or less, and the steps are on the
        // ring at radius 3.
        int radius = Math.max(Math.abs(dx), Math.abs(dz));
        RandomSource random = c.at(3101);
        c.set(0, random.nextFloat() < 0.5F ? MOSS_BLOCK
                : (random.nextBoolean() ? COARSE_DIRT : MOSSY_COBBLESTONE));
        if (radius <= 1) {
            c.fill(1, CLIMB_TOP - 1, random.nextFloat() < 0.3F
                    ? MOSSY_STONE_BRICKS : STONE_BRICKS);
            c.set(CLIMB_TOP, CHISELED_STONE_BRICKS);
            if (dx == 0 && dz == 0) {
                c.container(CLIMB_TOP + 1, Blocks.CHEST.defaultBlockState()
                        .setValue(ChestBlock.FACING, Direction.NORTH),
                        reward(c.room()), 3102L);
            } else if (Math.abs(dx) == 1 && Math.abs(dz) == 1) {
                c.set(CLIMB_TOP + 1, LANTERN);
            }
            return;
        }
        if (radius != TOWER_RING) {
            if (random.nextFloat() < 0.15F) {
                c.set(1, random.nextBoolean() ? SHORT_GRASS : MOSS_CARPET);
            }
            return;
        }
        // Position along the ring, starting at the north-west corner; every
        // third position is left open as a gap between steps.
        int position;
        // Positions run clockwise from 0 to 23: the north side 0 to 5, east 6 to 11, south 12 to
        // 17 and west 18 to 23. Example: (dx 3, dz -2) gives 6 + (-2) + 3 = 7.
        if (dz == -TOWER_RING && dx < TOWER_RING) {
            position = dx + TOWER_RING;
        } else if (dx == TOWER_RING && dz < TOWER_RING) {
            position = 2 * TOWER_RING + dz + TOWER_RING;
        } else if (dz == TOWER_RING && dx > -TOWER_RING) {
            position = 4 * TOWER_RING + TOWER_RING - dx;
        } else {
            position = 6 * TOWER_RING + TOWER_RING - dz;
        }
        // Positions 2, 5, 8 and so on are gaps, leaving 8 steps of two blocks each around the
        // ring.
        if (position % 3 == 2) {
            return;
        }
        // 8 * 3 / 3 = 8 steps per lap. Each step is repeated every 8 blocks of height, up to
        // CLIMB_TOP.
        int stepsPerTurn = 8 * TOWER_RING / 3;
        int base = position / 3;
        // Example: base 1 (positions 3 and 4) places blocks at 2, 10 and 18, so only that step
        // reaches the pillar top. Base 2 places blocks at 3 and 11.
        for (int height = base + 1; height <= CLIMB_TOP; height += stepsPerTurn) {
            c.set(height, random.nextFloat() < 0.35F ? MOSSY_COBBLESTONE : STONE_BRICKS);
        }
    }

    /** Each landing chest faces into the room from its edge. */
    private static Direction chestFacing(int ix, int iz, int last) {
        // The checks run in order, so a corner column takes the first side that matches.
        if (iz == 0) {
            return Direction.SOUTH;
        }
        if (ix == last) {
            return Direction.WEST;
        }
        if (iz == last) {
            return Direction.NORTH;
        }
        return Direction.EAST;
    }

    /** Distance along the edge band, clockwise from the -x, -z corner. */
    private static int perimeter(int ix, int iz, int last) {
        // band is 1, so the strips cover the two outermost rows and columns.
        int band = CLIMB_BAND - 1;
        // Clockwise perimeter: north strip 0 to last, east strip last + iz, south strip 2last +
        // (last - ix), west strip 3last + (last - iz). Example: with last 20, (0, 5) gives 60 + 15
        // = 75.
        if (iz <= band) {
            return ix;
        }
        if (ix >= last - band) {
            return last + iz;
        }
        if (iz >= last - band) {
            return 2 * last + (last - ix);
        }
        return 3 * last + (last - iz);
    }

    /** Pillar room: stone pillars rising from a dripstone pit. */
    public static void pillars(RoomColumn c) {
        jumpRoom(c, false);
    }

    /** Floating room: suspended stone steps over a deep dripstone pit. */
    public static void ledges(RoomColumn c) {
        jumpRoom(c, true);
    }

    /**
     * Jump room: a dripstone pit crossed by stepping blocks along a seeded
     * path, ending on a 3x3 goal platform with the reward chest, an elite
     * chest and candles. Pillars stand on the pit floor; ledges float.
     */
    private static void jumpRoom(RoomColumn c, boolean floating) {
        int ix = c.ix(); int iz = c.iz(); int last = c.last(); int center = c.center();
        RandomSource random = c.at(2020 + 1);
        // Computed once per room and variant. The last path entry is the 3x3 goal platform, and
        // the others are single stepping blocks.
        List<int[]> path = JUMP_PATHS.computeIfAbsent(
                c.room().key() ^ c.room().seed() ^ (floating ? 1L : 0L),
                key -> floating ? stairPath(c.room(), center)
                        : forestPath(c.room(), center));
        int[] goal = path.get(path.size() - 1);
        // The border ring is a solid walkway with lanterns in the inset corners, and none of it is
        // dug out.
        if (ix == 0 || iz == 0 || ix == last || iz == last) {
            float roll = random.nextFloat();
            c.set(0, roll < 0.35F ? MOSSY_STONE_BRICKS : (roll < 0.6F ? CRACKED_STONE_BRICKS : STONE_BRICKS));
            if (c.isInsetCorner(0)) {
                c.set(1, LANTERN);
            }
            return;
        }

        int platform = goal[2];
        int goalX = goal[0];
        int goalZ = goal[1];
        boolean onPlatform = Math.abs(ix - goalX) <= 1 && Math.abs(iz - goalZ) <= 1;
        if (onPlatform) {
            // Goal platform: floating over the pit for ledges, a solid
            // column from the pit floor for pillars.
            if (floating) {
                // Ledges clear the pit beneath the platform, then place a chiseled block at
                // platform - 1 under the andesite top.
                pit(c, random);
                c.set(platform - 1, CHISELED_STONE_BRICKS);
                c.set(platform, POLISHED_ANDESITE);
            } else {
                int riser = JUMP_PIT_DEPTH - 1;
                // Pillars fill stone bricks from the pit floor level -24 up to just under the
                // platform.
                c.fill(-(riser + 1), platform - 1, STONE_BRICKS);
                c.set(platform, POLISHED_ANDESITE);
            }
            if (ix == goalX && iz == goalZ) {
                // The centre chest holds the reward when the room variant is above 0, and elite
                // loot otherwise. The chest just west of it always holds elite loot.
                c.container(platform + 1, Blocks.CHEST.defaultBlockState()
                        .setValue(ChestBlock.FACING, Direction.NORTH),
                        c.room().variant() > 0 ? reward(c.room()) : ELITE, 2022L);
            } else if (ix == goalX - 1 && iz == goalZ) {
                c.container(platform + 1, Blocks.CHEST.defaultBlockState()
                        .setValue(ChestBlock.FACING, Direction.NORTH), ELITE, 2023L);
            } else if (Math.abs(ix - goalX) == 1 && Math.abs(iz - goalZ) == 1) {
                c.set(platform + 1, Blocks.CANDLE.defaultBlockState()
                        .setValue(CandleBlock.CANDLES, 3)
                        .setValue(CandleBlock.LIT, true));
            }
            return;
        }

        pit(c, random);
        // Excludes the goal, which the platform branch has already handled. Every path entry on
        // this column is applied.
        for (int i = 0; i < path.size() - 1; i++) {
            int[] step = path.get(i);
            if (step[0] == ix && step[1] == iz) {
                int height = step[2];
                if (floating) {
                    c.set(height, random.nextFloat() < 0.4F ? MOSSY_STONE_BRICKS : CRACKED_STONE_BRICKS);
                    // Ledge steps float, with a vine hanging in the block beneath.
                    c.set(height - 1, MazeWorld.mazeVine(random.nextBoolean() ? 5 : 10));
                } else {
                    c.fill(-(JUMP_PIT_DEPTH - 1), height - 1,
                            random.nextBoolean() ? STONE : TUFF);
                    c.set(height, random.nextFloat() < 0.4F ? MOSSY_COBBLESTONE : COBBLESTONE);
                }
            }
        }
    }

    /** Clear the pit down to a dripstone floor, sometimes with a stalagmite. */
    private static void pit(RoomColumn c, RandomSource random) {
        // Air from -23 up to the floor level, with the dripstone floor at -24.
        for (int dy = -(JUMP_PIT_DEPTH - 1); dy <= 0; dy++) {
            c.set(dy, AIR);
        }
        c.set(-JUMP_PIT_DEPTH, DRIPSTONE_BLOCK);
        // 35% of pit floors get an upward dripstone tip resting on the floor block.
        if (random.nextFloat() < 0.35F) {
            c.set(-(JUMP_PIT_DEPTH - 1), Blocks.POINTED_DRIPSTONE.defaultBlockState()
                    .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP)
                    .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP));
        }
    }

    /**
     * Pillar path: four rows of stepping blocks zig-zagging across the room,
     * 3 or 4 blocks apart within a row, with a connecting step and a rise of
     * two between rows. The goal lies just past the last block.
     */
    private static List<int[]> forestPath(MazeRoom room, int center) {
        RandomSource random = RandomSource.create(room.seed() ^ 0xf0e5L);
        List<int[]> path = new ArrayList<>();
        int height = 1;
        int x = FOREST_MIN;
        for (int row = 0; row < FOREST_ROWS; row++) {
            int z = FOREST_FIRST_ROW + row * FOREST_ROW_GAP;
            // Rows alternate direction: even rows walk toward +x and odd rows toward -x.
            int direction = (row % 2 == 0) ? 1 : -1;
            if (row > 0) {
                // The connecting step sits one block back past the previous row's end, two blocks
                // before the new row, at the height in between. The new row then stands two
                // higher.
                path.add(new int[]{x - direction, z - 2, height + 1});
                height += 2;
            }
            // Each row stops before a step would leave x 3 to 17. Example row 0: 3, 6, 10, 13, 17,
            // then 20 is out, so x stays at 17.
            while (true) {
                path.add(new int[]{x, z, height});
                int step = random.nextBoolean() ? SHORT_JUMP : LONG_JUMP;
                int next = x + direction * step;
                if (next < FOREST_MIN || next > FOREST_MAX) {
                    break;
                }
                x = next;
            }
        }
        int[] last = path.get(path.size() - 1);
        // The goal is two blocks further in z and one higher. With four rows starting at heights
        // 1, 3, 5 and 7, the goal stands at 8.
        path.add(new int[]{last[0], last[1] + 2, height + 1});
        return path;
    }

    /**
     * Ledge path: steps around the outer square ring, then around the inner
     * ring, then in to the goal at the centre. Steps are 3 or 4 blocks apart
     * along the ring, and the shorter ones climb one block.
     */
    private static List<int[]> stairPath(MazeRoom room, int center) {
        RandomSource random = RandomSource.create(room.seed() ^ 0x57a1L);
        List<int[]> path = new ArrayList<>();
        int height = 1;
        // Outer ring, nearly a full lap.
        int outerPerimeter = 8 * STAIR_OUTER;
        for (int t = 0; t < outerPerimeter - SHORT_JUMP; ) {
            int[] point = squarePoint(center, STAIR_OUTER, t);
            path.add(new int[]{point[0], point[1], height});
            boolean climb = random.nextFloat() < CLIMB_SHARE;
            t += climb ? SHORT_JUMP : LONG_JUMP;
            if (climb) {
                height++;
            }
        }
        // Step in from the outer ring towards the inner one.
        int[] outerEnd = path.get(path.size() - 1);
        // The last outer step is on the west side (x = center - 7), so this step moves two blocks
        // inward at the same z and height.
        path.add(new int[]{center - STAIR_OUTER + 2, outerEnd[1], outerEnd[2]});
        height = outerEnd[2] + 1;

        // Inner ring, starting on its west side level with the last outer step.
        int startZ = Math.max(center - STAIR_INNER,
                Math.min(center + STAIR_INNER, outerEnd[1]));
        // The west side of the inner ring starts at t = 24, and adding center + 4 - startZ makes
        // squarePoint return z = startZ.
        int innerStart = 3 * (2 * STAIR_INNER) + (center + STAIR_INNER - startZ);
        int innerPerimeter = 8 * STAIR_INNER;
        // The inner ring uses the same step rules over 32 arc positions and stops before 29.
        for (int t = 0; t < innerPerimeter - SHORT_JUMP; ) {
            int[] point = squarePoint(center, STAIR_INNER, innerStart + t);
            path.add(new int[]{point[0], point[1], height});
            boolean climb = random.nextFloat() < CLIMB_SHARE;
            t += climb ? SHORT_JUMP : LONG_JUMP;
            if (climb) {
                height++;
            }
        }
        // Step in from the inner ring, then up to the goal at the centre.
        int[] innerEnd = path.get(path.size() - 1);
        // Moves two blocks toward the centre on each axis where the last inner step lies on the
        // ring edge. A corner step moves diagonally.
        int finalX = innerEnd[0] + (innerEnd[0] == center - STAIR_INNER ? 2
                : innerEnd[0] == center + STAIR_INNER ? -2 : 0);
        int finalZ = innerEnd[1] + (innerEnd[1] == center - STAIR_INNER ? 2
                : innerEnd[1] == center + STAIR_INNER ? -2 : 0);
        path.add(new int[]{finalX, finalZ, innerEnd[2] + 1});
        path.add(new int[]{center, center, innerEnd[2] + 2});
        return path;
    }

    /** Point at perimeter arc-length {@code t} on a centred square ring. */
    private static int[] squarePoint(int center, int radius, int t) {
        // Arc length wraps every 8 * radius. Example: radius 4, t 10 gives side 8, edge 1 and
        // offset 2, so the point is (c + 4, c - 2).
        int side = 2 * radius;
        int edge = Math.floorMod(t, 4 * side) / side;
        int offset = Math.floorMod(t, side);
        return switch (edge) {
            case 0 -> new int[]{center - radius + offset, center - radius}; // north →
            case 1 -> new int[]{center + radius, center - radius + offset}; // east ↓
            case 2 -> new int[]{center + radius - offset, center + radius}; // south ←
            default -> new int[]{center - radius, center + radius - offset}; // west ↑
        };
    }

    /**
     * Vault room: blackstone floor, the main chest on a chiseled dais with
     * gold, candles on raw gold in the corners and four ring-loot chests.
     */
    public static void vault(RoomColumn c) {
        int ix = c.ix(); int iz = c.iz(); int center = c.center();
        RandomSource random = c.at(64023);
        // One per-column stream drives the floor roll, which runs before the dais overrides it.
        c.set(0, random.nextFloat() < 0.12F
                ? GILDED_BLACKSTONE : BLACKSTONE_BRICKS);
        if (Math.abs(ix - center) <= 1 && Math.abs(iz - center) <= 1) {
            c.set(0, CHISELED_BLACKSTONE);
            if (ix == center && iz == center) {
                // District vaults use their own table; others fall back to ring loot.
                int district = c.room().variant();
                // District vaults 1 to 8 use their own table. Other vaults take ring loot one ring
                // above this room, capped at 5.
                ResourceKey<LootTable> table = district >= 1 && district <= 8
                        ? table("chests/vault_" + district)
                        : RoomRenderer.lootForRing(Math.min(5, c.ring() + 1), c.room().seed());
                c.chest(table, 64024L, Direction.SOUTH);
            } else if (ix == center || iz == center) {
                // The four dais columns beside the chest get a gold block. The diagonal dais
                // corners stay plain.
                c.set(1, GOLD);
            }
        } else if (c.isInsetCorner(1)) {
            c.set(1, RAW_GOLD);
            c.set(2, Blocks.CANDLE.defaultBlockState()
                    .setValue(CandleBlock.CANDLES, 3)
                    .setValue(CandleBlock.LIT, true));
        } else if ((ix == center - 3 || ix == center + 3)
                && (iz == center - 3 || iz == center + 3)) {
            // Four chests at the (±3, ±3) diagonals use this room's ring. The seed is mixed with
            // ix * 31 + iz so that each chest rolls differently.
            c.chest(RoomRenderer.lootForRing(Math.min(5, c.ring()), c.room().seed() ^ (ix * 31L + iz)),
                    64025L, Direction.SOUTH);
        }
    }

    /** Per-district puzzle reward table, or the shared puzzle loot outside districts 1-8. */
    public static ResourceKey<LootTable> reward(MazeRoom room) {
        // The room variant serves as the district number. Example: variant 3 returns
        // chests/puzzle_reward_3.
        int district = room.variant();
        if (district >= 1 && district <= 8) {
            return table("chests/puzzle_reward_" + district);
        }
        return LOOT;
    }

    /**
     * Resolves a path under the maze_escape namespace in the loot table registry.
     */
    private static ResourceKey<LootTable> table(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath("maze_escape", path));
    }

    /** 1-based sequence rank of a plate, or 0 if not in the sequence. */
    private static int orderOf(int[] sequence, int plate) {
        // Linear search, also used for button colours. Example: with sequence {7, 2, 5, 0}, plate
        // 5 returns 3 and plate 4 returns 0.
        for (int i = 0; i < sequence.length; i++) {
            if (sequence[i] == plate) {
                return i + 1;
            }
        }
        return 0;
    }
}
