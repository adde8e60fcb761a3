/*
 * Computes, one vertical column at a time, the blocks of a tapering tower centred on the layout's
 * centre: a full-width podium, fourteen stacked floors, a crown floor with an east landing
 * platform, a bladed roof and a spire with an antenna. render folds each column into quadrant
 * offsets (qx, qz), walks every floor and level, and asks shellDistance whether the column is
 * outside, on the facade or inside; interior columns pass through arrival, stairwell and then the
 * per-floor style. Block choices depend only on the layout hash and the column's position, so
 * separately rendered columns agree on shared doors and stairs. The public helpers recompute the
 * same geometry to return absolute positions of gates, vault doors, readers and the crown doorway.
 */
package net.talrizo.maze_escape.complex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EndRodBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.talrizo.maze_escape.maze.room.RoomRenderer;

/**
 * Procedural renderer for the complex headquarters tower.
 *
 * Floors climb a tapering tower from the lobby at y=43 to a crown floor and
 * a spire. Maze floors are grids of 8x8 rooms per quadrant, picked from the
 * layout hash; boss floors hold a gated stairwell and a vault.
 *
 * Everything here is derived purely from (layout, column) with no mutable
 * state, so chunk regeneration is stable.
 */
public final class ComplexHQ {

    /**
     * Half-width of the square footprint; folded offsets run 0..HALF-1, so the podium spans 80
     * blocks per side.
     */
    public static final int HALF = 40;
    public static final int SIZE = HALF * 2;

    // floor bases above ground; the last entry is the roof
    public static final int[] FLOORS = {0, 12, 20, 28, 36, 50, 58, 66, 74, 88, 96, 104, 112, 126, 144};
    /**
     * Index into FLOORS of the top rendered floor; stairBox gives the floor below it the fixed
     * crown box, stairwell draws nothing from it upward, and interior routes it to crown instead
     * of the maze or hall styles.
     */
    public static final int CROWN_FLOOR = 13;
    public static final int GATE_COUNT = 3;
    /**
     * Indices of the hall floors with gated stairwells; the gate argument of bossCenter,
     * gateBlocks, vaultDoor and reader indexes this array, so valid gates are 0 to 2.
     */
    public static final int[] BOSS_FLOORS = {4, 8, 12};

    /**
     * World y of the lobby slab; floorY adds each FLOORS entry to it, and shell levels count
     * blocks above it.
     */
    private static final int GROUND = 43;
    private static final int ROOF = FLOORS[FLOORS.length - 1];
    private static final int PODIUM_TOP = 12; // everything below is the full-width podium
    /**
     * Shell half-width just above the podium, shrinking by SHAFT_TAPER per level; for example
     * level 126 gives floor(38 - 114 * 0.096) = floor(27.056) = 27.
     */
    private static final double SHAFT_BASE = 38.0;
    private static final double SHAFT_TAPER = 0.096;
    /**
     * Above the roof the half-width shrinks by 0.45 per level, which shapes the spire; level 145
     * gives floor(25.328 - 0.45) = 24.
     */
    private static final double SPIRE_TAPER = 0.45;
    private static final int BLADE_SPACING = 4;
    /**
     * Roof blades fall by one block per two blocks along the edge from BLADE_MAX at the axis, and
     * are never shorter than BLADE_MIN.
     */
    private static final int BLADE_MIN = 4;
    private static final int BLADE_MAX = 18;
    /**
     * Blocks trimmed diagonally off each tower corner; below PODIUM_TOP the corners stay square.
     */
    private static final int CHAMFER = 3;
    /**
     * The spire loop stops once the half-width drops to this value or below.
     */
    private static final int SPIRE_MIN = 3;

    /**
     * Side of one maze room in blocks; cell-local cu and cv run 0..CELL, both ends being wall
     * lines.
     */
    private static final int CELL = 8;
    /**
     * Reach (the larger of qx and qz) of the lift core's outer wall; RING adds a corridor around
     * it at reach 7 to 9.
     */
    private static final int CORE = 6;
    private static final int RING = CORE + 3;
    private static final int RADIAL = 1; // axis walkways through each quadrant
    /**
     * Maze cells begin just past the axis walkways, so cell i starts at folded x GRID_START + 8i.
     */
    private static final int GRID_START = RADIAL + 1;
    private static final int LANDING_OFFSET = 12; // landing z relative to a stairbox's z0

    /**
     * Fixed {x0, z0} of the stair box on the floor below the crown, used instead of the
     * grid-derived box.
     */
    private static final int CROWN_BOX_X = 4;
    private static final int CROWN_BOX_Z = 1;
    private static final int PLATFORM_HALF = 8;
    /**
     * Folded x of the crown platform's outer rail, the last column inside the footprint.
     */
    private static final int PLATFORM_END = HALF - 1;

    /**
     * Height of the antenna stacked above the spire's last level.
     */
    private static final int ANTENNA = 14;
    /**
     * Percentage of inner facade panes that are lit, compared with a hash value mod 100.
     */
    private static final int LIT_PERCENT = 24;
    /**
     * Target average number of spawner rooms per floor; kind turns it into a per-cell threshold.
     */
    private static final int SPAWNER_ROOMS = 2;
    /**
     * Boss-floor vault room: quadrant 2, the folded square VAULT_MIN..VAULT_MAX on both axes, with
     * walls up to local level 5 and a ceiling at 6.
     */
    private static final int VAULT_QUADRANT = 2;
    private static final int VAULT_MIN = 10;
    private static final int VAULT_MAX = 16;
    /**
     * Used by crownDoorway as the number of levels above the crown slab that the doorway spans.
     */
    private static final int VAULT_HEIGHT = 5;

    /**
     * Block palette. AIR doubles as a sentinel: a feature method returns it to claim a column as
     * empty, which interior turns into null so nothing is written, while a plain null lets the
     * next style decide.
     */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState(),
            FIN = Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
            FIN_DARK = Blocks.BLACK_CONCRETE.defaultBlockState(),
            FACADE_GLASS = Blocks.BLACK_STAINED_GLASS.defaultBlockState(),
            BAND = Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
            NEON = Blocks.SEA_LANTERN.defaultBlockState(),
            WARM = Blocks.OCHRE_FROGLIGHT.defaultBlockState(),
            TERRACE = Blocks.DEEPSLATE_TILES.defaultBlockState(),
            TERRACE_EDGE = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
            MARBLE = Blocks.POLISHED_DIORITE.defaultBlockState(),
            MARBLE_DARK = Blocks.POLISHED_ANDESITE.defaultBlockState(),
            QUARTZ = Blocks.QUARTZ_PILLAR.defaultBlockState(),
            LIGHT = Blocks.SEA_LANTERN.defaultBlockState(),
            RED_LIGHT = Blocks.SHROOMLIGHT.defaultBlockState(),
            CORRIDOR_FLOOR = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState(),
            CORRIDOR_LINE = Blocks.CYAN_TERRACOTTA.defaultBlockState(),
            CORRIDOR_DARK = Blocks.POLISHED_DEEPSLATE.defaultBlockState();

    private static final BlockState WALL_LAB = Blocks.WHITE_CONCRETE.defaultBlockState(),
            WALL_LAB_TRIM = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState(),
            WALL_CELL = Blocks.DEEPSLATE_TILES.defaultBlockState(),
            WALL_CELL_TRIM = Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
            WALL_ARCHIVE = Blocks.DARK_OAK_PLANKS.defaultBlockState(),
            WALL_ARCHIVE_TRIM = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState(),
            WINDOW_LAB = Blocks.LIGHT_GRAY_STAINED_GLASS.defaultBlockState();

    private static final BlockState FLOOR_LAB = Blocks.SMOOTH_QUARTZ.defaultBlockState(),
            FLOOR_CELL = Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
            FLOOR_ARCHIVE = Blocks.SPRUCE_PLANKS.defaultBlockState(),
            DOOR_FRAME = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
            HALL_FLOOR = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
            HALL_PILLAR = Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(),
            STRIPE_A = Blocks.YELLOW_CONCRETE.defaultBlockState(),
            STRIPE_B = Blocks.BLACK_CONCRETE.defaultBlockState(),
            GATE_PLATE = Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
            GATE_STRIPE = Blocks.IRON_BLOCK.defaultBlockState(),
            STAIR_WALL = Blocks.GRAY_CONCRETE.defaultBlockState(),
            STAIR_SUPPORT = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
            LANDING = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
            SHAFT_GLASS = Blocks.GRAY_STAINED_GLASS.defaultBlockState(),
            SHAFT_FRAME = Blocks.IRON_BLOCK.defaultBlockState(),
            CORE_WALL = Blocks.DEEPSLATE_TILES.defaultBlockState(),
            CHAIN = Blocks.CHAIN.defaultBlockState().setValue(ChainBlock.AXIS, Direction.Axis.Y),
            CAR = Blocks.WAXED_CUT_COPPER.defaultBlockState();

    private static final BlockState COUNTER = Blocks.WHITE_CONCRETE.defaultBlockState(),
            COUNTER_TOP = Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP),
            BREWING = Blocks.BREWING_STAND.defaultBlockState(),
            FLASK = Blocks.DECORATED_POT.defaultBlockState(),
            MICROSCOPE = Blocks.LIGHTNING_ROD.defaultBlockState(),
            HOOD = Blocks.IRON_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.TOP);

    private static final BlockState TANK_GLASS = Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState(),
            TANK_FRAME = Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
            WATER = Blocks.WATER.defaultBlockState();

    private static final BlockState SCREEN = Blocks.BLACK_STAINED_GLASS.defaultBlockState(),
            SCREEN_LIT = Blocks.CYAN_STAINED_GLASS.defaultBlockState(),
            CONSOLE = Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP),
            DESK = Blocks.DARK_OAK_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP),
            POD_BASE = Blocks.PACKED_ICE.defaultBlockState(),
            BUNK = Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM),
            MAT = Blocks.GRAY_CARPET.defaultBlockState(),
            LOCKER = Blocks.IRON_BLOCK.defaultBlockState(),
            LANTERN = Blocks.LANTERN.defaultBlockState(),
            SHELF = Blocks.BOOKSHELF.defaultBlockState();

    private static final BlockState SERVER = Blocks.OBSERVER.defaultBlockState(),
            SERVER_LIGHT = Blocks.VERDANT_FROGLIGHT.defaultBlockState(),
            METAL = Blocks.IRON_BLOCK.defaultBlockState(),
            GRATE = Blocks.WAXED_COPPER_GRATE.defaultBlockState(),
            PIPE = Blocks.LIGHTNING_ROD.defaultBlockState(),
            TANK_COPPER = Blocks.WAXED_EXPOSED_CUT_COPPER.defaultBlockState(),
            CRATE = Blocks.BARREL.defaultBlockState();

    private static final BlockState VAULT_WALL = Blocks.IRON_BLOCK.defaultBlockState(),
            VAULT_FLOOR = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
            PEDESTAL = Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();

    private static final BlockState SPAWNER = Blocks.SPAWNER.defaultBlockState();

    private static final BlockState READER = Blocks.CRAFTER.defaultBlockState();
    private static final BlockState CHEST = Blocks.CHEST.defaultBlockState();

    private static final BlockState PLATFORM = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState STRUT = Blocks.POLISHED_DEEPSLATE.defaultBlockState();

    private static final BlockState CORE_SHELL = Blocks.CRYING_OBSIDIAN.defaultBlockState(),
            CORE_BEACON = Blocks.BEACON.defaultBlockState(), CROWN_GLASS = Blocks.CYAN_STAINED_GLASS.defaultBlockState();
    private static final BlockState ANTENNA_BLOCK = Blocks.LIGHTNING_ROD.defaultBlockState(),
            ROD = Blocks.END_ROD.defaultBlockState().setValue(EndRodBlock.FACING, Direction.UP);

    /**
     * Pre-connected iron bars: BARS_X joins east and west, BARS_Z joins north and south.
     */
    private static final BlockState BARS_X = Blocks.IRON_BARS.defaultBlockState()
            .setValue(IronBarsBlock.EAST, true).setValue(IronBarsBlock.WEST, true);
    private static final BlockState BARS_Z = Blocks.IRON_BARS.defaultBlockState()
            .setValue(IronBarsBlock.NORTH, true).setValue(IronBarsBlock.SOUTH, true);

    /** Room kinds decided per maze cell. */
    private enum Kind { ROOM, STAIR, ARRIVAL, VAULT, SPAWNER }

    private ComplexHQ() {
    }

    /**
     * The offsets, named qx and qz here, must lie in [-HALF, HALF), the range render folds into
     * 0..HALF-1.
     */
    public static boolean covers(ComplexLayout layout, int x, int z) {
        int qx = x - layout.centerX(), qz = z - layout.centerZ();
        return qx >= -HALF && qx < HALF && qz >= -HALF && qz < HALF;
    }

    public static int floorY(int index) {
        return GROUND + FLOORS[index];
    }

    /**
     * Levels between a floor and the next; index must be below FLOORS.length - 1, for example
     * floor 4 gives 50 - 36 = 14.
     */
    public static int floorHeight(int index) {
        return FLOORS[index + 1] - FLOORS[index];
    }

    /**
     * Maps footprint-local (u, v) in 0..SIZE-1 to world x and z, with u = v = HALF at the centre.
     */
    public static BlockPos local(ComplexLayout layout, int u, int y, int v) {
        return new BlockPos(layout.centerX() - HALF + u, y, layout.centerZ() - HALF + v);
    }

    /**
     * One block above a boss floor's slab, four blocks toward +z of the centre.
     */
    public static BlockPos bossCenter(ComplexLayout layout, int gate) {
        return new BlockPos(layout.centerX(), floorY(BOSS_FLOORS[gate]) + 1, layout.centerZ() + 4);
    }

    /**
     * One block above the crown slab, CORE blocks toward +z of the centre.
     */
    public static BlockPos coreCenter(ComplexLayout layout) {
        return new BlockPos(layout.centerX(), floorY(CROWN_FLOOR) + 1, layout.centerZ() + CORE);
    }

    /**
     * x lies halfway between the crown shell edge and the platform rail, (27 + 39) / 2 = 33 blocks
     * east of the centre, the same dock that platform rings in neon.
     */
    public static BlockPos padCenter(ComplexLayout layout) {
        return new BlockPos(layout.centerX() + (shellHalf(FLOORS[CROWN_FLOOR]) + PLATFORM_END) / 2,
                floorY(CROWN_FLOOR) + 1, layout.centerZ());
    }

    /** Absolute cells of the crown floor's east doorway. */
    public static List<BlockPos> crownDoorway(ComplexLayout layout) {
        // For each of the five levels above the crown slab, takes the outermost shell column qx =
        // shellHalf - 1 and lists qz 0..6 on both sides of the centre line (z offsets 0..6 and
        // -1..-7), the cells facade fills with crown glass in the east opening; levels 127 to 131
        // all give half-width 26, so qx stays 25.
        List<BlockPos> blocks = new ArrayList<>();
        for (int local = 1; local <= VAULT_HEIGHT; local++) {
            int level = FLOORS[CROWN_FLOOR] + local;
            int qx = shellHalf(level) - 1;
            for (int qz = 0; qz <= CORE; qz++) {
                blocks.add(new BlockPos(layout.centerX() + qx, GROUND + level, layout.centerZ() + qz));
                blocks.add(new BlockPos(layout.centerX() + qx, GROUND + level, layout.centerZ() - 1 - qz));
            }
        }
        return blocks;
    }

    /** Shell half-width at the crown floor. */
    public static int crownHalf() {
        // 27 with the current constants, the same half-width platform and padCenter derive.
        return shellHalf(FLOORS[CROWN_FLOOR]);
    }

    /** Absolute cells of the stairwell gate on this boss floor. */
    public static List<BlockPos> gateBlocks(ComplexLayout layout, int gate) {
        // Three wide and three tall: qx x0+3..x0+5 on the stair box's z0 wall, one to three above
        // the slab, which stairwell fills with gate plates on boss floors; absolute unfolds them
        // into the box's quadrant.
        List<BlockPos> blocks = new ArrayList<>();
        int floor = BOSS_FLOORS[gate];
        int[] box = stairBox(floor);
        int quadrant = box[2], base = floorY(floor);
        for (int qx = box[0] + 3; qx <= box[0] + 5; qx++) {
            for (int y = base + 1; y <= base + 3; y++) {
                blocks.add(absolute(layout, quadrant, qx, y, box[1]));
            }
        }
        return blocks;
    }

    /**
     * Inverse of render's folding: quadrants 0 and 3 lie toward +x, 0 and 1 toward +z, and a
     * folded 0 maps back to -1 on the negative side, so qx = 0 in quadrant 2 becomes centerX - 1.
     */
    private static BlockPos absolute(ComplexLayout layout, int quadrant, int qx, int y, int qz) {
        int sx = (quadrant == 0 || quadrant == 3) ? 1 : -1, sz = (quadrant == 0 || quadrant == 1) ? 1 : -1;
        int dx = sx > 0 ? qx : -1 - qx, dz = sz > 0 ? qz : -1 - qz;
        return new BlockPos(layout.centerX() + dx, y, layout.centerZ() + dz);
    }

    /**
     * Quadrants are 0 (+x, +z), 1 (-x, +z), 2 (-x, -z), 3 (+x, -z); absolute relies on the same
     * numbering.
     */
    private static int quadrantOf(int sx, int sz) {
        if (sx > 0) {
            return sz > 0 ? 0 : 3;
        }
        return sz > 0 ? 1 : 2;
    }

    // ---- maze geometry -------------------------------------------------

    private static int gridCells(int floor) {
        return floor <= BOSS_FLOORS[0] ? 3 : 2; // the lowest section runs denser
    }

    /**
     * Folded reach of the grid's outer wall, 26 for three cells per side and 18 for two; the outer
     * corridor lies beyond it.
     */
    private static int gridEnd(int floor) {
        return GRID_START + CELL * gridCells(floor);
    }

    /**
     * Full footprint below PODIUM_TOP, a linear taper up to the roof, then the steeper spire taper
     * continuing from the roof's unfloored value, so the two slopes meet at the roof without a
     * jump.
     */
    private static int shellHalf(int level) {
        if (level < PODIUM_TOP) {
            return HALF;
        }
        if (level <= ROOF) {
            return (int) Math.floor(SHAFT_BASE - (level - PODIUM_TOP) * SHAFT_TAPER);
        }
        double roofHalf = SHAFT_BASE - (ROOF - PODIUM_TOP) * SHAFT_TAPER - (level - ROOF) * SPIRE_TAPER;
        return (int) Math.floor(roofHalf);
    }

    /** Distance inward from the shell at this level, or -1 outside it. */
    private static int shellDistance(int qx, int qz, int level) {
        // Distance is the smallest of the gaps to the x face, the z face and the chamfer diagonal.
        // At level 20 (half-width 37), qx = 36, qz = 33 gives edges 0 and 3 and diagonal 0 + 3 - 3
        // = 0, so distance 0; qx = qz = 36 gives diagonal -3 and counts as outside.
        int half = shellHalf(level);
        int chamfer = level < PODIUM_TOP ? 0 : CHAMFER;
        int edgeX = (half - 1) - qx, edgeZ = (half - 1) - qz;
        if (edgeX < 0 || edgeZ < 0) {
            return -1;
        }
        int diagonal = edgeX + edgeZ - chamfer;
        if (diagonal < 0) {
            return -1;
        }
        return Math.min(Math.min(edgeX, edgeZ), diagonal);
    }

    /**
     * True for boss floors and for the crown floor and any index above it.
     */
    public static boolean isBossOrCrown(int floor) {
        return floor >= CROWN_FLOOR || isBossFloor(floor);
    }

    /**
     * Floors two below a boss floor, that is 2, 6 and 10; on these floors vault gives its cu = 2
     * chest the keycard loot table.
     */
    public static boolean isKeycardFloor(int floor) {
        for (int boss : BOSS_FLOORS) {
            if (floor == boss - 2) {
                return true;
            }
        }
        return false;
    }

    /** Absolute cells of the vault door on this boss floor. */
    public static List<BlockPos> vaultDoor(ComplexLayout layout, int gate) {
        // The nine cells of the striped door bossFeature draws on the vault's qx = VAULT_MIN face,
        // qz 12..14 and one to three above the slab, unfolded into quadrant VAULT_QUADRANT.
        List<BlockPos> blocks = new ArrayList<>();
        int base = floorY(BOSS_FLOORS[gate]);
        for (int qz = 12; qz <= 14; qz++) {
            for (int y = base + 1; y <= base + 3; y++) {
                blocks.add(absolute(layout, VAULT_QUADRANT, VAULT_MIN, y, qz));
            }
        }
        return blocks;
    }

    /**
     * Matches bossFeature's reader column, qx = x0 + 1 just outside the gate wall at z0 - 1, at
     * local level 2 above its frame block.
     */
    public static BlockPos reader(ComplexLayout layout, int gate) {
        int floor = BOSS_FLOORS[gate];
        int[] box = stairBox(floor);
        return absolute(layout, box[2], box[0] + 1, floorY(floor) + 2, box[1] - 1);
    }

    /** Card reader beside the stairwell gate and the locked vault room. */
    private static BlockState bossFeature(ComplexLayout layout, int x, int y, int z, int qx, int qz,
                                          int quadrant, int floor, int local, RoomRenderer.ColumnWriter out) {
        // The reader column gets a frame block at local 1 and the reader at local 2; its other
        // levels fall through to the vault check and then to the hall.
        int[] box = stairBox(floor);
        if (quadrant == box[2] && qx == box[0] + 1 && qz == box[1] - 1) {
            if (local == 1 || local == 2) {
                return local == 1 ? TANK_FRAME : READER;
            }
        }
        // Vault room: floor at local 0, walls on the square's edge up to local 5, ceiling at 6;
        // above that null lets the hall style continue.
        if (quadrant == VAULT_QUADRANT && qx >= VAULT_MIN && qx <= VAULT_MAX
                && qz >= VAULT_MIN && qz <= VAULT_MAX) {
            if (local == 0) {
                return VAULT_FLOOR;
            }
            if (local > 6) {
                return null;
            }
            boolean edge = qx == VAULT_MIN || qx == VAULT_MAX || qz == VAULT_MIN || qz == VAULT_MAX;
            if (local == 6) {
                return edge ? DOOR_FRAME : VAULT_WALL;
            }
            if (edge) {
                // The door is three wide and three tall on the qx = VAULT_MIN face, alternating
                // plate and stripe by level; vaultDoor lists the same cells.
                boolean door = qx == VAULT_MIN && qz >= 12 && qz <= 14 && local <= 3;
                if (door) {
                    return local % 2 == 0 ? GATE_STRIPE : GATE_PLATE;
                }
                // Corners get frame blocks; other wall cells carry a neon band at local 3.
                boolean corner = (qx == VAULT_MIN || qx == VAULT_MAX) && (qz == VAULT_MIN || qz == VAULT_MAX);
                return corner ? DOOR_FRAME : (local == 3 ? NEON : VAULT_WALL);
            }
            // middle is 13: chests at qx 14 with qz 12 and 14, a pedestal at qx 15, qz 13, and a
            // light over the centre at local 5.
            int middle = (VAULT_MIN + VAULT_MAX) / 2;
            if (local == 1 && qx == middle + 1 && (qz == middle - 1 || qz == middle + 1)) {
                // setWithEntity places the chest and sets its loot through the callback, seeded by
                // the position hash; returning AIR then claims the column so render makes no
                // further write at this y.
                int seed = layout.hash(x, y, z);
                out.setWithEntity(y, CHEST.setValue(ChestBlock.FACING, Direction.EAST),
                        entity -> {
                            if (entity instanceof RandomizableContainer container) {
                                container.setLootTable(ComplexBosses.LOOT, seed);
                            }
                        });
                return AIR;
            }
            if (local == 1 && qx == middle + 2 && qz == middle) {
                return PEDESTAL;
            }
            if (local == 5 && qx == middle && qz == middle) {
                return LIGHT;
            }
            return AIR;
        }
        return null;
    }

    private static boolean isBossFloor(int floor) {
        for (int boss : BOSS_FLOORS) {
            if (boss == floor) {
                return true;
            }
        }
        return false;
    }

    /** 1 lab, 2 cell, 3 archive. */
    private static int section(int floor) {
        // Floors up to 4 give 1, up to 8 give 2, higher ones 3; each boss floor takes the section
        // it closes.
        return floor <= BOSS_FLOORS[0] ? 1 : floor <= BOSS_FLOORS[1] ? 2 : 3;
    }

    // ---- stairwells ----------------------------------------------------

    /**
     * {x0, z0, quadrant} of the flights climbing out of this floor, or the
     * crown box for the top maze floor. The lower flight rises toward +z.
     */
    private static int[] stairBox(int floor) {
        // The quadrant follows the floor index mod 4, so consecutive flights climb in different
        // quadrants and a floor's STAIR and ARRIVAL cells never coincide. The box spans x0..x0+8
        // and z0..z0+16, the cells i = n-1, j = n-2 and n-1 of the grid: {18, 10} with three cells
        // per side, {10, 2} with two.
        int quadrant = floor % 4;
        if (floor + 1 == CROWN_FLOOR) {
            return new int[]{CROWN_BOX_X, CROWN_BOX_Z, quadrant};
        }
        // Uses the grid size of the floor above, since the flight ends in that floor's ARRIVAL
        // cells.
        int n = gridCells(floor + 1);
        return new int[]{GRID_START + CELL * (n - 1), GRID_START + CELL * (n - 2), quadrant};
    }

    // ---- column renderer -----------------------------------------------

    public static void render(ComplexLayout layout, int x, int z, RoomRenderer.ColumnWriter out) {
        // dx = -1 folds to qx = 0, so the two central rows share qx = 0 and most features are
        // mirrored into all four quadrants; reach is the larger folded offset, used by ring-shaped
        // features.
        int dx = x - layout.centerX(), dz = z - layout.centerZ();
        int sx = dx >= 0 ? 1 : -1, sz = dz >= 0 ? 1 : -1;
        int qx = dx >= 0 ? dx : -1 - dx, qz = dz >= 0 ? dz : -1 - dz;
        int quadrant = quadrantOf(sx, sz), reach = Math.max(qx, qz);

        // Written before the floors so floor 0's slab replaces it inside the footprint; a column
        // outside the 80-block square keeps only this block.
        out.set(GROUND, MARBLE_DARK); // ground layer

        // Floors 0..13 are drawn here; the roof entry of FLOORS is handled by spire. level counts
        // blocks above GROUND, the unit the shell taper uses.
        for (int floor = 0; floor < FLOORS.length - 1; floor++) {
            int base = floorY(floor), height = floorHeight(floor);
            for (int local = 0; local < height; local++) {
                int level = FLOORS[floor] + local;
                int distance = shellDistance(qx, qz, level);
                if (distance < 0) {
                    // setback ledge where the shell steps in
                    if (level > 0 && shellDistance(qx, qz, level - 1) >= 0) {
                        ledge(qx, qz, level, base + local, out);
                    }
                    // The crown platform is drawn only at the crown slab level and only where the
                    // crown shell has already stepped in.
                    if (floor == CROWN_FLOOR && local == 0) {
                        platform(qx, qz, dx, dz, base, out);
                    }
                    continue;
                }
                // Distance 0 is the outer skin and 1 the inner facade layer; anything deeper is
                // interior. A null result leaves the position unwritten.
                BlockState state = distance <= 1
                        ? facade(layout, x, base + local, z, qx, qz, distance, level, floor, local, sx)
                        : interior(layout, x, base + local, z, qx, qz, sx, sz, quadrant, reach,
                        distance, floor, local, height, out);
                if (state != null) {
                    out.set(base + local, state);
                }
            }
        }
        spire(qx, qz, out);
    }

    private static void ledge(int qx, int qz, int level, int y, RoomRenderer.ColumnWriter out) {
        // Level PODIUM_TOP is where the shell first narrows from 40 to 38, so the podium roof gets
        // terrace tiles and, on the footprint rim, a railing: bars joined along the rim (BARS_Z
        // where qx is the larger offset), neon at the corner qx == qz and a neon post every sixth
        // block; later one-block setbacks get only an edge tile.
        boolean podium = level == PODIUM_TOP;
        boolean rim = Math.max(qx, qz) == HALF - 1;
        out.set(y, podium && !rim ? TERRACE : TERRACE_EDGE);
        if (podium && rim) {
            out.set(y + 1, qx == qz ? NEON : (qx > qz ? BARS_Z : BARS_X));
            if ((qx + qz) % 6 == 0) {
                out.set(y + 2, NEON);
            }
        }
    }

    private static BlockState facade(ComplexLayout layout, int x, int y, int z, int qx, int qz,
                                     int distance, int level, int floor, int local, int sx) {
        // edgeX and edgeZ tell which face the distance was measured to; when neither matches the
        // column lies on the chamfer. along is the position along that face from the axis, used to
        // space fins and the axis stripe.
        int half = shellHalf(level);
        boolean edgeX = (half - 1) - qx == distance;
        boolean edgeZ = (half - 1) - qz == distance;
        boolean chamfer = !edgeX && !edgeZ;
        int along = edgeX ? qz : qx;

        if (level < PODIUM_TOP) {
            // podium: entrance gap near each axis, fins every fourth block
            if (local >= 1 && local <= 6 && along <= 2) {
                // The entrance spans along 0..2, six blocks across the axis on each face, six
                // levels tall with a fin lintel on the outer skin.
                return distance == 0 && local == 6 ? FIN : null;
            }
            // The outer skin has bands at the slab and top levels and a fin every fourth block,
            // leaving gaps in front of the inner glass layer.
            if (distance == 0) {
                if (local == 0 || local == 11) {
                    return BAND;
                }
                return along % 4 == 0 ? FIN : null;
            }
            if (local == 0) {
                return BAND;
            }
            return along % 4 == 0 ? FIN_DARK : FACADE_GLASS;
        }

        // Flat tower faces only; chamfer cells and the exact corner where both faces match go to
        // the final return.
        if (!chamfer && (!edgeX || !edgeZ)) {
            if (floor == CROWN_FLOOR) {
                // crown floor, with a glazed opening on the east side near the axis
                if (local == 0) {
                    return distance == 0 ? BAND : NEON;
                }
                // edgeX with sx > 0 is the east face; qz <= 6 makes the opening 14 blocks wide
                // across the centre line, glazed on the outer skin with the inner layer left open.
                if (edgeX && sx > 0 && qz <= 6 && local >= 1 && local <= 6) {
                    return distance == 0 ? (local == 6 ? FIN : CROWN_GLASS) : null;
                }
                if (distance == 0) {
                    return along % 3 == 0 ? FIN : null;
                }
                return local % 6 == 0 ? NEON : CROWN_GLASS;
            }
            // Non-crown floors: neon marks the axis line on each face, a band caps each slab, and
            // fins stand every third block.
            if (distance == 0) {
                if (along == 0) {
                    return NEON;
                }
                if (local == 0) {
                    return BAND;
                }
                return along % 3 == 0 ? FIN : null;
            }
            if (local == 0) {
                return BAND;
            }
            // some panes are lit from within
            int roll = layout.hash(x, y / 3, z) % 100;
            // Dividing y by 3 gives up to three stacked blocks the same roll, so lit panes come in
            // short vertical strips; roll % 3 picks cool or warm light, and the slab and the level
            // above it stay plain.
            if (roll < LIT_PERCENT && local >= 2) {
                return roll % 3 == 0 ? NEON : WARM;
            }
            return FACADE_GLASS;
        }

        // chamfered corners and their inner layer
        return distance == 0 ? (level % 4 == 0 ? NEON : FIN_DARK) : NEON;
    }

    private static BlockState interior(ComplexLayout layout, int x, int y, int z, int qx, int qz,
                                       int sx, int sz, int quadrant, int reach, int distance,
                                       int floor, int local, int height, RoomRenderer.ColumnWriter out) {
        // Order matters: the opening for the flight from the floor below is cut first, then this
        // floor's own stair box, and only unclaimed columns reach the floor style. An AIR result
        // means claimed but empty and becomes null so nothing is written.
        if (floor > 0 && local <= 1) {
            BlockState arrival = arrival(qx, qz, quadrant, floor - 1, local, sz);
            if (arrival != null) {
                return arrival == AIR ? null : arrival;
            }
        }

        BlockState stair = stairwell(qx, qz, quadrant, floor, local, height, sz);
        if (stair != null) {
            return stair == AIR ? null : stair;
        }

        // Floor 0 is the lobby, CROWN_FLOOR the crown, boss floors a hall with vault and reader,
        // and every other floor a maze grid.
        if (floor == 0) {
            return lobby(qx, qz, reach, local, height);
        }
        if (floor == CROWN_FLOOR) {
            return crown(qx, qz, reach, local, height);
        }
        if (isBossFloor(floor)) {
            BlockState special = bossFeature(layout, x, y, z, qx, qz, quadrant, floor, local, out);
            if (special != null) {
                return special == AIR ? null : special;
            }
            return hall(qx, qz, reach, distance, floor, local, height);
        }
        return mazeFloor(layout, x, y, z, qx, qz, sx, sz, quadrant, reach, floor, local, height, out);
    }

    // ---- stairwell flights ---------------------------------------------

    private static BlockState stairwell(int qx, int qz, int quadrant, int floor, int local, int height, int sz) {
        // Each box holds a switchback: lane A (x0+1..x0+3) climbs toward +qz to the landing at
        // local s1, lane B (x0+5..x0+7) climbs back toward -qz, and its last tread sits in the
        // next floor's slab, placed by arrival. With height 8 and z0 = 10: s1 = s2 = 4, landing qz
        // 22, lane A treads at qz 18..21, lane B at qz 21, 20, 19 on locals 5..7 and qz 18 in the
        // next slab.
        if (floor >= CROWN_FLOOR) {
            return null;
        }
        int[] box = stairBox(floor);
        if (box[2] != quadrant) {
            return null;
        }
        int x0 = box[0], z0 = box[1];
        if (qx < x0 || qx > x0 + 8 || qz < z0 || qz > z0 + 16) {
            return null;
        }
        // The box wall leaves local 0 to the floor style; its doorway on the z0 side is open on
        // maze floors and filled with a striped gate on boss floors, with a frame above.
        boolean wall = qx == x0 || qx == x0 + 8 || qz == z0 || qz == z0 + 16;
        if (wall) {
            if (local == 0) {
                return null;
            }
            boolean doorway = qz == z0 && qx >= x0 + 3 && qx <= x0 + 5;
            if (doorway && local <= 3) {
                return isBossFloor(floor) ? (local % 2 == 0 ? GATE_STRIPE : GATE_PLATE) : AIR;
            }
            if (doorway && local == 4) {
                return DOOR_FRAME;
            }
            return STAIR_WALL;
        }

        if (local == 0) {
            return null;
        }
        int s1 = (height + 1) / 2, s2 = height - s1;
        int landing = z0 + LANDING_OFFSET;
        boolean laneA = qx >= x0 + 1 && qx <= x0 + 3;
        boolean laneB = qx >= x0 + 5 && qx <= x0 + 7;
        // up follows sz because mirrored quadrants reverse which world direction +qz points.
        Direction up = sz > 0 ? Direction.SOUTH : Direction.NORTH;

        // x0 + 4 divides the lanes: a solid wall beside the rising flights, then landing or
        // supports under the landing strip.
        if (qx == x0 + 4) {
            if (qz >= landing - Math.max(s1, s2) && qz < landing && local <= s1 + 1) {
                return STAIR_WALL;
            }
            return (qz >= landing && local == s1) ? LANDING : (qz >= landing && local < s1 ? STAIR_SUPPORT : AIR);
        }
        if (qz >= landing) {
            if (local == s1) {
                return LANDING;
            }
            if (local < s1) {
                return STAIR_SUPPORT;
            }
            if (local == height - 1 && qz == landing + 2 && (qx == x0 + 2 || qx == x0 + 6)) {
                return LIGHT;
            }
            return AIR;
        }
        if (laneA) {
            // step counts from the first tread at qz = landing - s1, so tread k sits at local k +
            // 1 with supports filled beneath it.
            int step = qz - (landing - s1);
            if (step >= 0) {
                if (local == step + 1) {
                    return Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, up);
                }
                if (local <= step) {
                    return STAIR_SUPPORT;
                }
            }
            return AIR;
        }
        if (laneB) {
            // Lane B counts from the landing back toward -qz, starting one level above it;
            // supports fill only down to the landing level, so the space below stays open.
            int step = (landing - 1) - qz;
            if (step >= 0 && step < s2) {
                int stepLocal = s1 + 1 + step;
                if (local == stepLocal) {
                    return Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, up.getOpposite());
                }
                if (local < stepLocal && local >= s1) {
                    return STAIR_SUPPORT;
                }
            }
            return AIR;
        }
        return AIR;
    }

    /**
     * Where the upper flight from the floor below comes through: the opening
     * and top step in the floor, with railings around it.
     */
    private static BlockState arrival(int qx, int qz, int quadrant, int floorBelow, int local, int sz) {
        // Recomputes the lower floor's box and s2 exactly as stairwell does so the hole lines up
        // with that flight. At local 0 the lane B rows from top to the landing are cut open with
        // the highest tread set into the slab; at local 1 bars fence the hole along the divider
        // and across the landing edge.
        int[] box = stairBox(floorBelow);
        if (box[2] != quadrant) {
            return null;
        }
        int x0 = box[0], z0 = box[1];
        int height = floorHeight(floorBelow);
        int s2 = height - (height + 1) / 2;
        int landing = z0 + LANDING_OFFSET;
        int top = landing - s2; // qz of the topmost step
        Direction up = sz > 0 ? Direction.SOUTH : Direction.NORTH;

        if (local == 0) {
            if (qx >= x0 + 5 && qx <= x0 + 7 && qz >= top && qz < landing) {
                return qz == top ? Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState()
                        .setValue(StairBlock.FACING, up.getOpposite()) : AIR;
            }
            return null;
        }
        if (qx == x0 + 4 && qz >= top && qz <= landing) {
            return BARS_Z;
        }
        if (qz == landing && qx >= x0 + 5 && qx <= x0 + 7) {
            return BARS_X;
        }
        return null;
    }

    // ---- floor styles --------------------------------------------------

    private static BlockState lobby(int qx, int qz, int reach, int local, int height) {
        // Tiles alternate in 4x4 squares of folded coordinates: qx 0..3 with qz 4..7 gives (0 + 1)
        // % 2 = 1, the dark marble.
        if (local == 0) {
            return (qx / 4 + qz / 4) % 2 == 0 ? MARBLE : MARBLE_DARK; // checkered tile
        }
        BlockState core = core(qx, qz, reach, local, height, 0);
        if (core != null) {
            return core;
        }
        // lit quartz pillars and ceiling lights
        if (qx % 12 == 10 && qz % 12 == 10) {
            return local % 4 == 2 ? LIGHT : QUARTZ;
        }
        // Ceiling lights every six blocks, at offset 3 in both directions.
        if (local == height - 1 && qx % 6 == 3 && qz % 6 == 3) {
            return LIGHT;
        }
        // barred gate with framed posts
        if (qz == 14 && qx >= 3 && qx <= 9 && local <= 2) {
            // Odd qx are frame posts two high; even qx get bars at local 1 only.
            return qx % 2 == 1 ? DOOR_FRAME : (local == 1 ? BARS_X : null);
        }
        // A ring of counters topped with pots at reach 18, on every fourth value of qx + qz.
        if (reach == 18 && local == 1 && (qx + qz) % 4 == 0) {
            return COUNTER;
        }
        if (reach == 18 && local == 2 && (qx + qz) % 4 == 0) {
            return FLASK;
        }
        return null;
    }

    /**
     * The lift core spans reach 0..6. Its wall at reach 6 opens two levels high under a frame
     * lintel where it crosses the axis walkways (min(qx, qz) <= 1), and alternates frame and wall
     * elsewhere. Inside, each quadrant's qx, qz >= 2 block is a shaft with a glass front on its
     * inner rows, a chain at (4, 4) and car blocks whose placement shifts with the floor; the axis
     * cross gets ceiling lights near the centre.
     */
    private static BlockState core(int qx, int qz, int reach, int local, int height, int floor) {
        if (reach > CORE) {
            return null;
        }
        if (reach == CORE) {
            boolean door = Math.min(qx, qz) <= RADIAL;
            if (door && local <= 3) {
                return local == 3 ? SHAFT_FRAME : null;
            }
            return (Math.min(qx, qz) % 2 == 0) ? SHAFT_FRAME : CORE_WALL;
        }
        if (qx > RADIAL && qz > RADIAL) {
            boolean front = qx == RADIAL + 1 || qz == RADIAL + 1;
            if (front) {
                return local <= 3 ? SHAFT_GLASS : SHAFT_FRAME; // glass front of the lift shaft
            }
            if (qx == CORE - 2 && qz == CORE - 2) {
                return CHAIN;
            }
            if (local == 1 && (floor + qx) % 3 == 0) {
                return CAR;
            }
            return null;
        }
        return local == height - 1 && qx <= 1 && qz <= 1 ? LIGHT : null;
    }

    /**
     * Boss-floor hall: stripe rings every eight blocks of reach in the floor, pillars on a
     * ten-block grid at least four blocks from the shell, a hazard stripe at shell distance 3, and
     * ceiling bar lines every eight blocks.
     */
    private static BlockState hall(int qx, int qz, int reach, int distance, int floor, int local, int height) {
        if (local == 0) {
            return reach % 8 == 0 ? STRIPE_B : HALL_FLOOR;
        }
        // pillars away from the shell
        if (qx % 10 == 6 && qz % 10 == 6 && distance >= 4) {
            return local % 5 == 3 ? LIGHT : HALL_PILLAR;
        }
        if (local == 1 && distance == 3 && (qx + qz) % 2 == 0) {
            return STRIPE_A;
        }
        int section = section(floor);
        // centrepiece at the axis, themed per section
        if (reach <= 2) {
            // Section 1 is a water tank in glass, section 2 a barred cage with a frame lid at
            // local 8, section 3 a server column around a froglight core; boss floors 4, 8 and 12
            // give sections 1, 2 and 3.
            return switch (section) {
                case 1 -> reach == 2 ? (local <= 9 ? TANK_GLASS : (local == 10 ? LIGHT : null))
                        : (local <= 9 ? WATER : null);
                case 2 -> reach == 2 ? (local <= 7 ? (qx == 2 ? BARS_Z : BARS_X)
                        : (local == 8 ? TANK_FRAME : null)) : (local == 8 ? TANK_FRAME : null);
                default -> local <= 10 ? (reach == 0 ? SERVER_LIGHT
                        : (reach == 2 ? GRATE : METAL)) : null;
            };
        }
        if (local == height - 1 && (qx % 8 == 4 || qz % 8 == 4)) {
            return qx % 8 == 4 ? BARS_Z : BARS_X;
        }
        return null;
    }

    /**
     * Beacon blocks fill reach 0..1, a 4x4 centre because folding doubles qx 0 and 1, up to three
     * levels below the ceiling; the shell at reach 2 reaches one level higher. Pillars stand on an
     * eight-block grid outside the core reach.
     */
    private static BlockState crown(int qx, int qz, int reach, int local, int height) {
        if (local == 0) {
            return reach % 4 == 0 ? NEON : HALL_FLOOR;
        }
        // beacon core wrapped in a crying obsidian shell
        if (reach <= 2) {
            if (reach <= 1) {
                return local <= height - 3 ? CORE_BEACON : null;
            }
            return local <= height - 2 ? CORE_SHELL : null;
        }
        if (qx % 8 == 6 && qz % 8 == 6 && reach >= CORE) {
            return local % 4 == 0 ? NEON : HALL_PILLAR;
        }
        return null;
    }

    // ---- the tapering spire --------------------------------------------

    /** Roof blades, the tapering spire and the antenna on top. */
    private static void spire(int qx, int qz, RoomRenderer.ColumnWriter out) {
        // Runs after all floors. The roof is tiled inside the roof shell; on its outer edge a
        // blade stands every fourth block along a face, 18 tall at along 0, 14 at along 8 and the
        // minimum 4 from along 28, topped and banded with neon; the rest of the edge gets one
        // block of webbing, except the exact corner.
        int roof = GROUND + ROOF;
        int roofDistance = shellDistance(qx, qz, ROOF);
        if (roofDistance < 0) {
            return;
        }
        boolean edge = roofDistance == 0;
        out.set(roof, edge ? TERRACE_EDGE : TERRACE);
        if (edge) {
            int half = shellHalf(ROOF);
            boolean edgeX = (half - 1) - qx == 0, edgeZ = (half - 1) - qz == 0;
            int along = edgeX ? qz : qx;
            if (!(edgeX ^ edgeZ) || along % 4 != 0) {
                if (!edgeX || !edgeZ) {
                    out.set(roof + 1, FIN_DARK); // webbing between blades
                }
            } else {
                int blade = Math.max(BLADE_MIN, BLADE_MAX - along / 2);
                for (int i = 1; i <= blade; i++) {
                    out.set(roof + i, i == blade ? NEON : (i % 6 == 0 ? NEON : FIN));
                }
            }
        }

        // The spire climbs a level at a time while the half-width stays above SPIRE_MIN, capped at
        // 112 levels, drawing the skin, inner glass and setback ledges as the tower does, plus a
        // core column at qx = qz = 0, which folding makes the central 2x2.
        int level = ROOF + 1;
        while (shellHalf(level) > SPIRE_MIN && level - ROOF < 112) {
            int distance = shellDistance(qx, qz, level), y = GROUND + level;
            if (distance == 0) {
                int half = shellHalf(level);
                boolean corner = ((half - 1) - qx != 0) && ((half - 1) - qz != 0);
                int along = ((half - 1) - qx == 0) ? qz : qx;
                out.set(y, corner ? NEON : (along == 0 ? NEON : (along % 3 == 0 ? FIN : FIN_DARK)));
            } else if (distance == 1) {
                out.set(y, level % 6 == 0 ? NEON : FACADE_GLASS);
            } else if (distance > 1 && qx == 0 && qz == 0) {
                out.set(y, level % 4 == 0 ? NEON : CORE_SHELL);
            } else if (distance < 0 && shellDistance(qx, qz, level - 1) >= 0) {
                out.set(y, TERRACE_EDGE);
            }
            level++;
        }

        // The antenna starts at the first level the loop rejected, just above the spire's top.
        if (qx == 0 && qz == 0) {
            for (int i = 0; i < ANTENNA; i++) {
                out.set(GROUND + level + i, i == ANTENNA - 1 ? ROD : (i % 5 == 4 ? NEON : ANTENNA_BLOCK));
            }
        }
    }

    /**
     * Called only for crown-slab columns outside the shell. dx < 0 rejects the west half, so the
     * platform reaches east only; qz <= 8 spans 18 rows across the centre line, and the qz = 8
     * rows plus the qx = PLATFORM_END rail form its edge.
     */
    private static void platform(int qx, int qz, int dx, int dz, int base, RoomRenderer.ColumnWriter out) {
        // platform reaching east from the crown floor
        if (dx < 0 || qz > 8 || qx > PLATFORM_END) {
            return;
        }
        boolean edge = qz == 8 || qx == PLATFORM_END;
        out.set(base, edge ? TERRACE_EDGE : ((qx + qz) % 5 == 0 ? BAND : PLATFORM));
        if (edge) {
            out.set(base + 1, qx == PLATFORM_END ? BARS_Z : BARS_X);
            if ((qx + qz) % 3 == 0) {
                out.set(base + 2, NEON);
            }
        } else {
            // dock is the pad centre, 33 as in padCenter; the neon ring is the square at distance
            // 5 from (dock, 0) in folded coordinates.
            int dock = (shellHalf(FLOORS[CROWN_FLOOR]) + PLATFORM_END) / 2;
            if (Math.max(Math.abs(qx - dock), qz) == 5) {
                out.set(base, NEON); // ring around the pad centre
            }
        }
        // Struts hang under the centre rows qz 0 and the edge rows qz 8, deepest by the shell:
        // with crown half-width 27, qx = 30 gives depth 11 and qx = 39 gives 2.
        if (qz == 8 || qz == 0) {
            int depth = Math.max(0, 14 - (qx - shellHalf(FLOORS[CROWN_FLOOR])));
            for (int y = base - depth; y < base; y++) {
                out.set(y, STRUT);
            }
        }
    }

    // ---- maze floors -----------------------------------------------------

    private static BlockState mazeFloor(ComplexLayout layout, int x, int y, int z, int qx, int qz,
                                        int sx, int sz, int quadrant, int reach, int floor, int local,
                                        int height, RoomRenderer.ColumnWriter out) {
        // Columns outside the lift core become corridor (the ring at reach 7..9, the band beyond
        // the grid, and the axis walkways) or belong to a grid cell (i, j) with cell-local (cu,
        // cv). Each per-cell decision (kind, doors, furniture module) hashes only floor, quadrant
        // and cell, so every column of one room agrees.
        int section = section(floor);
        BlockState core = core(qx, qz, reach, local, height, floor);

        if (core == null && reach > CORE) {
            int end = gridEnd(floor);
            boolean ring = reach <= RING, outer = reach > end, radial = qx <= RADIAL || qz <= RADIAL;
            if (ring || outer || radial) {
                return corridor(qx, qz, reach, end, local, height, ring, outer);
            }
            int n = gridCells(floor);
            int gx = qx - GRID_START, gz = qz - GRID_START;
            // The final wall line gx = n * CELL has no cell of its own and is given to the last
            // cell as CELL; every other wall line is 0 of the cell beyond it. With n = 3, qx = 20
            // gives gx 18, i 2, cu 2, and qx = 26 gives gx 24, i 2, cu 8.
            int i = Math.min(n - 1, gx / CELL), j = Math.min(n - 1, gz / CELL);
            int cu = gx - i * CELL, cv = gz - j * CELL;
            if (gx == n * CELL) {
                i = n - 1;
                cu = CELL;
            }
            if (gz == n * CELL) {
                j = n - 1;
                cv = CELL;
            }

            // Vaults keep their own floor; other rooms use the section's floor material.
            Kind kind = kind(layout, floor, quadrant, i, j, n);
            if (local == 0) {
                if (kind == Kind.VAULT) {
                    return VAULT_FLOOR;
                }
                return switch (section) {
                    case 1 -> FLOOR_LAB;
                    case 2 -> FLOOR_CELL;
                    default -> FLOOR_ARCHIVE;
                };
            }
            if (cu == 0 || cu == CELL || cv == 0 || cv == CELL) {
                return wall(layout, floor, quadrant, i, j, n, cu, cv, section, local, height);
            }
            // The top level stays open apart from one centre light, red in section 2.
            if (local == height - 1) {
                if (cu == CELL / 2 && cv == CELL / 2) {
                    return section == 2 ? RED_LIGHT : LIGHT;
                }
                return null;
            }

            if (kind == Kind.ARRIVAL) {
                return null; // arrival cells stay clear for the flight
            }

            // One roll per room: spawner rooms use its parity for the section 3 mob, and furnished
            // rooms use roll % 5 as the module index.
            int roll = layout.hash(floor * 13 + quadrant, i * 7 + j, 4421);
            // inward points toward the centre along z and sideIn along x, both flipped by the
            // quadrant signs.
            Direction inward = (sz > 0) ? Direction.NORTH : Direction.SOUTH;
            Direction outward = inward.getOpposite();
            Direction sideIn = (sx > 0) ? Direction.WEST : Direction.EAST;
            return switch (kind) {
                case VAULT -> vault(layout, x, y, z, cu, cv, local, floor, out);
                case SPAWNER -> spawnerRoom(cu, cv, local, section, roll, out, y);
                default -> furnish(layout, x, y, z, section, roll % 5, cu, cv, local, inward, outward, sideIn, out);
            };
        }

        return local == 0 ? CORRIDOR_DARK : core;
    }

    private static BlockState corridor(int qx, int qz, int reach, int end, int local, int height, boolean ring, boolean outer) {
        // Each corridor has a centre line, two blocks beyond the grid for the outer band, reach 8
        // for the ring and the axis row for walkways; along it the floor alternates a coloured
        // line and lights hang every fourth block.
        boolean center = outer ? reach == end + 2
                : ring ? reach == 8 : qx <= RADIAL ? qx == 0 : qz == 0;
        if (local == 0) {
            return center && (qx + qz) % 2 == 0 ? CORRIDOR_LINE : CORRIDOR_FLOOR;
        }
        if (local == height - 1) {
            return center && (qx + qz) % 4 == 0 ? LIGHT : null;
        }
        return null;
    }

    /**
     * Precedence is STAIR, ARRIVAL, VAULT, SPAWNER, ROOM. STAIR and ARRIVAL both take cells i =
     * n-1 with j = n-2 and n-1, in the quadrant of this floor's box or the previous floor's box.
     */
    private static Kind kind(ComplexLayout layout, int floor, int quadrant, int i, int j, int n) {
        int[] up = stairBox(floor);
        if (up[2] == quadrant && i == n - 1 && j >= n - 2) {
            return Kind.STAIR;
        }
        if (floor > 0) {
            int[] below = stairBox(floor - 1);
            if (below[2] == quadrant && i == n - 1 && j >= n - 2) {
                return Kind.ARRIVAL;
            }
        }
        // spawner odds scaled by grid size so a floor averages about SPAWNER_ROOMS of them
        int pick = layout.hash(floor * 31 + quadrant, i * 11 + j, 9001) % 100;
        // The vault sits two quadrants away from this floor's stair, in cell (0, n-1).
        int vaultQuadrant = (floor + 2) % 4;
        if (quadrant == vaultQuadrant && i == 0 && j == n - 1) {
            return Kind.VAULT;
        }
        // The threshold is 200 / (4 * (n*n - 1)) by integer division: 6 with three cells per side,
        // 16 with two, against the hash value mod 100.
        if (pick < SPAWNER_ROOMS * 100 / (4 * (n * n - 1))) {
            return Kind.SPAWNER;
        }
        return Kind.ROOM;
    }

    /**
     * Cells outside the grid, cell (0, 0) whose interior lies inside the ring corridor, stair
     * cells and vaults take no door from a neighbour.
     */
    private static boolean open(ComplexLayout layout, int floor, int quadrant, int i, int j, int n) {
        if (i < 0 || j < 0 || i >= n || j >= n || (i == 0 && j == 0)) {
            return false;
        }
        Kind kind = kind(layout, floor, quadrant, i, j, n);
        return kind != Kind.STAIR && kind != Kind.VAULT;
    }

    /** Door flags {+i, -i, +j, -j} for one cell. */
    private static boolean[] doors(ComplexLayout layout, int floor, int quadrant, int i, int j, int n) {
        // Each room starts with one door chosen by position: outward for the last column or row,
        // toward the walkway or ring for the first, otherwise toward -i. Non-vault rooms add +i or
        // +j doors when roll % 5 or roll % 7 is zero. Doors into closed neighbours are then
        // dropped, and a dropped -i door becomes a -j door where that neighbour is open or the
        // cell touches the inner edge.
        boolean[] door = new boolean[4];
        Kind kind = kind(layout, floor, quadrant, i, j, n);
        if (kind == Kind.STAIR) {
            return door;
        }

        boolean outerX = i == n - 1, outerZ = j == n - 1;
        // Cells (1, 0) and (0, 1) also count as inner because their neighbour (0, 0) is ring
        // corridor.
        boolean innerX = i == 0 || (i == 1 && j == 0), innerZ = j == 0 || (j == 1 && i == 0);
        int roll = layout.hash(floor * 17 + quadrant, i * 5 + j, 3301);

        if (kind == Kind.ARRIVAL) {
            // arrival cells open outward, and the lower one also toward -j
            door[0] = true;
            door[3] = (j == n - 2) && open(layout, floor, quadrant, i, j - 1, n);
            return door;
        }

        if (outerX) {
            door[0] = true;
        } else if (outerZ) {
            door[2] = true;
        } else if (innerX) {
            door[1] = true;
        } else if (innerZ) {
            door[3] = true;
        } else {
            door[1] = true;
        }
        if (kind != Kind.VAULT) {
            if (roll % 5 == 0 && !outerX && open(layout, floor, quadrant, i + 1, j, n)) {
                door[0] = true;
            }
            if (roll % 7 == 0 && !outerZ && open(layout, floor, quadrant, i, j + 1, n)) {
                door[2] = true;
            }
        }
        // Outer edges are exempt because they open onto the corridor, not a cell.
        if (door[0] && !outerX && !open(layout, floor, quadrant, i + 1, j, n)) door[0] = false;
        if (door[2] && !outerZ && !open(layout, floor, quadrant, i, j + 1, n)) door[2] = false;
        if (door[1] && !innerX && !open(layout, floor, quadrant, i - 1, j, n)) {
            door[1] = false;
            door[3] = (j > 0 && open(layout, floor, quadrant, i, j - 1, n)) || innerZ;
        }
        return door;
    }

    private static BlockState wall(ComplexLayout layout, int floor, int quadrant, int i, int j, int n,
                                   int cu, int cv, int section, int local, int height) {
        // A wall line belongs to one cell but opens if that cell or its neighbour across the line
        // asked for a door there; a missing neighbour counts as no door.
        boolean corner = (cu == 0 || cu == CELL) && (cv == 0 || cv == CELL);
        BlockState material = switch (section) {
            case 1 -> local == 1 ? WALL_LAB_TRIM : WALL_LAB;
            case 2 -> local == 1 ? WALL_CELL_TRIM : WALL_CELL;
            default -> local == 1 ? WALL_ARCHIVE_TRIM : WALL_ARCHIVE;
        };
        if (corner) {
            return DOOR_FRAME;
        }

        int along;
        boolean open;
        boolean arrival;
        if (cu == 0 || cu == CELL) {
            along = cv;
            boolean[] mine = doors(layout, floor, quadrant, i, j, n);
            boolean[] theirs = cu == 0
                    ? (i > 0 ? doors(layout, floor, quadrant, i - 1, j, n) : new boolean[4])
                    : (i + 1 < n ? doors(layout, floor, quadrant, i + 1, j, n) : new boolean[4]);
            open = cu == 0 ? (mine[1] || theirs[0]) : (mine[0] || theirs[1]);
            arrival = false;
        } else {
            along = cu;
            boolean[] mine = doors(layout, floor, quadrant, i, j, n);
            boolean[] theirs = cv == 0
                    ? (j > 0 ? doors(layout, floor, quadrant, i, j - 1, n) : new boolean[4])
                    : (j + 1 < n ? doors(layout, floor, quadrant, i, j + 1, n) : new boolean[4]);
            open = cv == 0 ? (mine[3] || theirs[2]) : (mine[2] || theirs[3]);
            // the two arrival cells share one open band across their seam
            arrival = (cv == 0 && j > 0
                    && kind(layout, floor, quadrant, i, j, n) == Kind.ARRIVAL
                    && kind(layout, floor, quadrant, i, j - 1, n) == Kind.ARRIVAL);
        }
        if (arrival) {
            return local <= height - 2 ? null : material;
        }
        // Doors are three wide at along 3..5 and open on locals 1..3 under a frame at local 4;
        // local 0 never reaches here.
        if (open && along >= 3 && along <= 5) {
            if (local <= 3) {
                return null;
            }
            return local == 4 ? DOOR_FRAME : material;
        }
        // Lab walls get windows on locals 2 and 3 at along 1 and 7, the only odd positions besides
        // 3 and CELL - 3.
        if (section == 1 && (local == 2 || local == 3) && along % 2 == 1 && along != 3 && along != CELL - 3) {
            return WINDOW_LAB;
        }
        return material;
    }

    /**
     * Maze vault cell: chests at cu 2 and 6 on the centre row at local 2, on pedestals at local 1,
     * and a wall ring one block inside the cell walls with three-wide gaps where it crosses the
     * door axes. On keycard floors the cu = 2 chest gets the section's keycard loot instead of the
     * boss loot.
     */
    private static BlockState vault(ComplexLayout layout, int x, int y, int z, int cu, int cv, int local, int floor, RoomRenderer.ColumnWriter out) {
        if (local == 2 && cv == CELL / 2 && (cu == 2 || cu == CELL - 2)) {
            int seed = layout.hash(x, y, z);
            boolean keycard = cu == 2 && isKeycardFloor(floor);
            out.setWithEntity(y,
                    CHEST.setValue(ChestBlock.FACING, cu == 2 ? Direction.EAST : Direction.WEST),
                    entity -> {
                        if (entity instanceof RandomizableContainer container) {
                            container.setLootTable(keycard
                                    ? ComplexKeys.keycardLoot(section(floor))
                                    : ComplexBosses.LOOT, seed);
                        }
                    });
            // null keeps render from writing over the chest setWithEntity placed.
            return null;
        }
        boolean edge = cu == 1 || cv == 1 || cu == CELL - 1 || cv == CELL - 1;
        boolean opening = (cu >= 3 && cu <= CELL - 3) || (cv >= 3 && cv <= CELL - 3);
        if (edge && !opening && local <= 4) {
            return VAULT_WALL;
        }
        if (local == 1 && cv == CELL / 2 && (cu == 2 || cu == CELL - 2)) {
            return PEDESTAL;
        }
        return null;
    }

    /**
     * A spawner at the cell centre on local 1, its mob chosen by section and, in section 3, by
     * roll parity; four pedestals two blocks out on the axes, and hazard stripes on alternating
     * cells of the ring three out, off the axes.
     */
    private static BlockState spawnerRoom(int cu, int cv, int local, int section, int roll, RoomRenderer.ColumnWriter out, int y) {
        if (cu == CELL / 2 && cv == CELL / 2 && local == 1) {
            EntityType<?> type = switch (section) {
                case 1 -> EntityType.ZOMBIE;
                case 2 -> EntityType.ZOMBIE_VILLAGER;
                default -> roll % 2 == 0 ? EntityType.SKELETON : EntityType.STRAY;
            };
            out.setWithEntity(y, SPAWNER, entity -> {
                if (entity instanceof SpawnerBlockEntity spawner) {
                    spawner.setEntityId(type, RandomSource.create(roll));
                }
            });
            return null;
        }
        int ring = Math.max(Math.abs(cu - CELL / 2), Math.abs(cv - CELL / 2));
        if (local == 1 && ring == 2 && (cu == CELL / 2 || cv == CELL / 2)) {
            return PEDESTAL;
        }
        if (local == 1 && ring == 3 && (cu + cv) % 2 == 0 && cu != CELL / 2 && cv != CELL / 2) {
            return STRIPE_A;
        }
        return null;
    }

    private static BlockState furnish(ComplexLayout layout, int x, int y, int z, int section, int module,
                                      int cu, int cv, int local, Direction inward, Direction outward, Direction sideIn, RoomRenderer.ColumnWriter out) {
        // wallRow and sideColumn mark cells just inside the room walls; doorAxisU and doorAxisV
        // mark the middle band 3..5 facing the doorways, which modules keep clear. Modules 0, 2
        // and 4 also put a loot chest in the (7, 7) corner facing inward.
        boolean wallRow = cv == 1 || cv == CELL - 1;
        boolean sideColumn = cu == 1 || cu == CELL - 1;
        boolean doorAxisU = cu >= 3 && cu <= CELL - 3;
        boolean doorAxisV = cv >= 3 && cv <= CELL - 3;

        if (local == 1 && cu == CELL - 1 && cv == CELL - 1 && module % 2 == 0) {
            int seed = layout.hash(x, y, z);
            out.setWithEntity(y, CHEST.setValue(ChestBlock.FACING, inward),
                    entity -> {
                        if (entity instanceof RandomizableContainer container) {
                            container.setLootTable(ComplexCity.LOOT, seed);
                        }
                    });
            return null;
        }

        return switch (section) {
            case 1 -> lab(module, cu, cv, local, wallRow, sideColumn, doorAxisU, doorAxisV, inward);
            case 2 -> containment(module, cu, cv, local, wallRow, sideColumn, doorAxisU, doorAxisV, inward);
            default -> industry(module, cu, cv, local, wallRow, sideColumn, doorAxisU, doorAxisV, inward);
        };
    }

    /**
     * Module 0 lines the wall rows with benches, stands and hoods and adds a centre counter; 1 is
     * a water tank; 2 a console wall with desks and seats; 3 pods at cu 1 and 7 between frame
     * columns; 4 shelves on the side columns with two desks.
     */
    private static BlockState lab(int module, int cu, int cv, int local, boolean wallRow, boolean sideColumn, boolean doorAxisU, boolean doorAxisV, Direction inward) {
        return switch (module) {
            case 0 -> wallRow && !doorAxisU
                    ? (local == 1 ? COUNTER : (local == 2 ? (cu % 3 == 0 ? BREWING : (cu % 3 == 1 ? FLASK : MICROSCOPE)) : (local == 4 ? HOOD : null)))
                    : (cv == CELL / 2 && cu >= 3 && cu <= CELL - 3 ? (local == 1 ? COUNTER_TOP : null) : null);

            // The tank fills the 3x3 centre, water at ring 0 and glass at ring 1, framed at locals
            // 1 and 5.
            case 1 -> {
                int ring = Math.max(Math.abs(cu - CELL / 2), Math.abs(cv - CELL / 2));
                if (ring <= 1) {
                    if (local == 1) {
                        yield TANK_FRAME;
                    }
                    if (local <= 4) {
                        yield ring == 0 ? WATER : TANK_GLASS;
                    }
                    yield local == 5 ? (ring == 0 ? LIGHT : TANK_FRAME) : null;
                }
                yield wallRow && sideColumn && local == 1 ? COUNTER : null;
            }

            case 2 -> {
                if (cv == 1 && !doorAxisU) {
                    yield local == 1 ? CONSOLE : (local <= 3 ? (cu % 2 == 0 ? SCREEN_LIT : SCREEN) : null);
                }
                if (cv == 3 && (cu == 2 || cu == CELL - 2) && local == 1) {
                    yield Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, inward.getOpposite());
                }
                yield cv == 2 && (cu == 2 || cu == CELL - 2) && local == 1 ? DESK : null;
            }

            case 3 -> wallRow && !doorAxisU
                    ? ((cu == 2 || cu == CELL - 2) ? (local <= 4 ? TANK_FRAME : null)
                    : (local == 1 ? POD_BASE : (local <= 3 ? TANK_GLASS : (local == 4 ? LIGHT : null))))
                    : null;

            default -> sideColumn && !doorAxisV
                    ? (local <= 3 ? SHELF : null)
                    : (cv == CELL / 2 && (cu == CELL - 3 || cu == 3) ? (local == 1 ? DESK : null) : null);
        };
    }

    /**
     * Modules 0 and 1 share the pen layout, so it comes up twice as often: four corner pens with a
     * bunk, a mat and a hanging chain, closed by bars at cu or cv 3 and 5.
     */
    private static BlockState containment(int module, int cu, int cv, int local, boolean wallRow, boolean sideColumn, boolean doorAxisU, boolean doorAxisV, Direction inward) {
        return switch (module) {
            case 0, 1 -> {
                boolean cellU = cu <= 2 || cu >= CELL - 2;
                boolean cellV = cv <= 2 || cv >= CELL - 2;
                if (cellU && cellV) {
                    if (cu == 1 || cu == CELL - 1) {
                        yield (cv == 1 || cv == CELL - 1 ? (local == 1 ? BUNK : null) : null);
                    }
                    yield local == 4 && (cu == 2 || cu == CELL - 2) && (cv == 2 || cv == CELL - 2)
                            ? CHAIN
                            : (local == 1 && (cu == 2 || cu == CELL - 2) && (cv == 1 || cv == CELL - 1) ? MAT : null);
                }
                if ((cu == 3 || cu == CELL - 3) && cellV && local <= 3) {
                    yield BARS_Z;
                }
                if ((cv == 3 || cv == CELL - 3) && cellU && local <= 3) {
                    yield BARS_X;
                }
                yield null;
            }

            // Module 2: a desk row across the centre with a lantern over its middle, and stair
            // seats at cv 3 and 5 turned opposite ways.
            case 2 -> cv == CELL / 2 && (cu >= 3 && cu <= CELL - 3)
                    ? (local == 1 ? DESK : (local == 4 && cu == CELL / 2 ? LANTERN : null))
                    : (cv == 3 || cv == CELL - 3) && cu == CELL / 2 && local == 1
                    ? Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, cv == 3 ? inward.getOpposite() : inward)
                    : null;

            case 3 -> sideColumn && !doorAxisV
                    ? (local <= 2 ? LOCKER : null)
                    : null;

            // Crates fill the 2x2 block in each corner, stacked two high on alternating cells.
            default -> ((cu == 1 || cu == 2 || cu == CELL - 2 || cu == CELL - 1) && (cv == 1 || cv == 2 || cv == CELL - 2 || cv == CELL - 1))
                    ? (local == 1 ? CRATE : (local == 2 && (cu + cv) % 2 == 0 ? CRATE : null))
                    : null;
        };
    }

    /**
     * Modules 0 and 1 are server racks on rows 2 and 6 with froglights on even levels where cu % 3
     * == 0; 2 a central machine with corner pipes; 3 shelf rows topped by lecterns; 4 four copper
     * tanks capped in iron.
     */
    private static BlockState industry(int module, int cu, int cv, int local, boolean wallRow, boolean sideColumn, boolean doorAxisU, boolean doorAxisV, Direction inward) {
        return switch (module) {
            case 0, 1 -> {
                boolean rack = (cv == 2 || cv == CELL - 2) && !doorAxisU;
                yield rack ? (local <= 4 ? (local % 2 == 0 && cu % 3 == 0 ? SERVER_LIGHT : SERVER) : null) : null;
            }

            case 2 -> {
                int ring = Math.max(Math.abs(cu - CELL / 2), Math.abs(cv - CELL / 2));
                if (ring == 0) {
                    yield local <= 5 ? (local % 2 == 0 ? LIGHT : METAL) : null;
                }
                if (ring == 1) {
                    yield local <= 2 ? METAL : (local == 3 ? GRATE : null);
                }
                if (ring == 3 && (cu == 1 || cu == CELL - 1) && (cv == 1 || cv == CELL - 1)) {
                    yield local <= 5 ? PIPE : null;
                }
                yield null;
            }

            case 3 -> {
                boolean row = (cv == 2 || cv == CELL - 2) && !doorAxisU;
                yield row ? (local <= 3 ? SHELF : (local == 4 ? Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, inward) : null)) : null;
            }

            default -> {
                boolean tank = ((cu == 2 || cu == CELL - 2) && (cv == 2 || cv == CELL - 2));
                yield tank ? (local <= 5 ? (local == 1 || local == 5 ? METAL : TANK_COPPER) : null) : null;
            }
        };
    }
}
