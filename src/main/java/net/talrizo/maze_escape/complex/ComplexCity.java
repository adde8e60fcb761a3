/*
 * Paints one column of the city district at a time: `render` takes a horizontal position (`x`,
 * `z`) and its distance `r` from the centre, then writes blocks through a
 * `RoomRenderer.ColumnWriter`. Positions are tested in a fixed order: the HQ footprint, the
 * central plaza, the service ring band, the ground beyond the ring, and finally the street grid.
 * For the grid, positions are rotated into `a`/`b` axes that follow the gate direction. Street
 * lines come from a randomly rolled table, cached per centre in a static concurrent map. A
 * position that no street covers lands on a lot; the lot is split into parcels, its building kind
 * is rolled from `layout.hash`, and one of the builder methods stacks that kind's blocks up the
 * column.
 */
package net.talrizo.maze_escape.complex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndRodBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.talrizo.maze_escape.maze.room.RoomRenderer;

/**
 * Deterministic city district of the Final Complex: a central plaza, a rolled street grid out to
 * the service ring, and towers, halls and small plazas on the lots between the streets.
 *
 * <p>Pure function of the layout and the sampled column; only the rolled grid tables are
 * memoized per centre.
 */
public final class ComplexCity {
    /**
     * Loot table given to interior chests; each chest gets its own seed from the position hash, so
     * contents vary from chest to chest.
     */
    public static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("maze_escape", "chests/complex_loot"));

    public static final int HQ_RADIUS = 52;
    /** Radius of the central plaza. */
    public static final int PLAZA_RADIUS = 70;
    /** Half-width of the central boulevard. */
    public static final int BOULEVARD_HALF = 8;

    /**
     * Surface y for every street, plaza and lot; structures start at GROUND + 1, so all heights
     * below count levels above this.
     */
    private static final int GROUND = 43;
    /**
     * Caps building height at MAX_TOP - GROUND = 73 levels.
     */
    private static final int MAX_TOP = 116;
    /**
     * Sidewalk width beyond a carriageway's half-width; the outermost sidewalk cell, at half + 2,
     * becomes the curb.
     */
    private static final int SIDEWALK = 2;
    /** Radius of the service ring road around the street grid. */
    private static final int SERVICE_RING = 251;
    /**
     * Half-width of the ring carriageway; with the sidewalk, the ring band covers |r - 251| <= 6.
     */
    private static final int RING_HALF = 4;
    /**
     * Half-widths of ordinary and major streets; a street rolls major with odds of 3 in 10.
     */
    private static final int MINOR_HALF = 3;
    private static final int MAJOR_HALF = 5;
    /**
     * Gap between neighbouring street lines is STEP_MIN + nextInt(STEP_SPREAD), so from 34 to 57
     * blocks.
     */
    private static final int STEP_MIN = 34;
    private static final int STEP_SPREAD = 24;
    /**
     * Setback of a lot from its sidewalk edge; split lots are also separated by 2 * LOT_MARGIN = 4
     * blocks.
     */
    private static final int LOT_MARGIN = 2;
    /** Frontage length per lot when a block is split. */
    private static final int LOT_TARGET = 26;
    /**
     * Blocks narrower than this on either axis get no building and stay bare walkway.
     */
    private static final int MIN_LOT = 9;
    /**
     * Every fifth level is a floor slab or facade band.
     */
    private static final int STOREY = 5;
    private static final int PYLON_SPACING = 14;
    /**
     * Out of 100 hash values, this many light a window instead of showing glass.
     */
    private static final int LIT_PERCENT = 18;
    private static final int SIGN_MIN = 8;
    /**
     * Sign panel size: seven levels tall and four cells wide.
     */
    private static final int SIGN_HEIGHT = 7;
    private static final int SIGN_WIDTH = 4;

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState ASPHALT = Blocks.BLACK_CONCRETE.defaultBlockState();
    private static final BlockState ASPHALT_WORN = Blocks.GRAY_CONCRETE.defaultBlockState();
    private static final BlockState MARKING = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
    private static final BlockState MEDIAN = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState CURB = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState WALKWAY = Blocks.DEEPSLATE_TILES.defaultBlockState();
    private static final BlockState WALKWAY_DARK = Blocks.GRAY_CONCRETE.defaultBlockState();
    private static final BlockState PAVING = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
    private static final BlockState PAVING_DARK = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState INLAY = Blocks.SEA_LANTERN.defaultBlockState();
    private static final BlockState PYLON = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState PYLON_POST = Blocks.POLISHED_BLACKSTONE_WALL.defaultBlockState();
    /**
     * Faces up so it sits upright on top of light pylons and the obelisk.
     */
    private static final BlockState ROD = Blocks.END_ROD.defaultBlockState()
            .setValue(EndRodBlock.FACING, Direction.UP);
    private static final BlockState BAND = Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState()
            .setValue(SlabBlock.TYPE, SlabType.BOTTOM);
    private static final BlockState FLOOR = Blocks.SMOOTH_STONE.defaultBlockState();
    private static final BlockState CORE = Blocks.GRAY_CONCRETE.defaultBlockState();
    /**
     * The facing is replaced per layout by `ladder()`, so this default only fixes the block type.
     */
    private static final BlockState LADDER = Blocks.LADDER.defaultBlockState()
            .setValue(LadderBlock.FACING, Direction.WEST);
    private static final BlockState CEILING_LIGHT = Blocks.SEA_LANTERN.defaultBlockState();
    private static final BlockState ROOF = Blocks.DEEPSLATE_TILES.defaultBlockState();
    private static final BlockState ROOF_EDGE = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState ANTENNA = Blocks.LIGHTNING_ROD.defaultBlockState();
    private static final BlockState BEACON_LIGHT = Blocks.SHROOMLIGHT.defaultBlockState();
    private static final BlockState RIB = Blocks.WAXED_OXIDIZED_COPPER_GRATE.defaultBlockState();
    private static final BlockState METAL = Blocks.WAXED_OXIDIZED_CUT_COPPER.defaultBlockState();
    private static final BlockState VENT = Blocks.IRON_BLOCK.defaultBlockState();
    private static final BlockState CHEST = Blocks.CHEST.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    private static final BlockState POOL_EDGE = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState OBELISK = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState OBELISK_GLASS = Blocks.CYAN_STAINED_GLASS.defaultBlockState();
    private static final BlockState WINDOW_WARM = Blocks.OCHRE_FROGLIGHT.defaultBlockState();
    private static final BlockState WINDOW_COOL = Blocks.SEA_LANTERN.defaultBlockState();

    /**
     * Frame material, picked per building with (roll / 13) % 4.
     */
    private static final BlockState[] FRAMES = {
            Blocks.BLACK_CONCRETE.defaultBlockState(),
            Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
            Blocks.GRAY_CONCRETE.defaultBlockState(),
            Blocks.POLISHED_BLACKSTONE.defaultBlockState()};
    /** Muted and tinted facade glass. */
    private static final BlockState[] GLASS = {
            Blocks.BLACK_STAINED_GLASS.defaultBlockState(),
            Blocks.GRAY_STAINED_GLASS.defaultBlockState(),
            Blocks.BLACK_STAINED_GLASS.defaultBlockState(),
            Blocks.BLUE_STAINED_GLASS.defaultBlockState(),
            Blocks.PURPLE_STAINED_GLASS.defaultBlockState(),
            Blocks.GRAY_STAINED_GLASS.defaultBlockState()};
    /**
     * Accent lights, picked per building with (roll / 17) % 5; used for corner lights, roof trims
     * and sign backing.
     */
    private static final BlockState[] NEON = {
            Blocks.SEA_LANTERN.defaultBlockState(),
            Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState(),
            Blocks.VERDANT_FROGLIGHT.defaultBlockState(),
            Blocks.SHROOMLIGHT.defaultBlockState(),
            Blocks.CRYING_OBSIDIAN.defaultBlockState()};
    /** Stained glass for facade signs. */
    private static final BlockState[] SIGN_GLASS = {
            Blocks.CYAN_STAINED_GLASS.defaultBlockState(),
            Blocks.MAGENTA_STAINED_GLASS.defaultBlockState(),
            Blocks.LIME_STAINED_GLASS.defaultBlockState(),
            Blocks.ORANGE_STAINED_GLASS.defaultBlockState(),
            Blocks.PURPLE_STAINED_GLASS.defaultBlockState()};

    /** Building archetypes a lot can roll. */
    private enum Kind { SPIRE, CYLINDER, STEPPED, PODIUM, HALL, PLAZA }

    /** Street centre lines and half-widths along both grid axes. */
    private static final class Grid {
        /**
         * Street centre lines, sorted ascending for `interval`; aHalf holds the half-width of each
         * line at the same index. The b arrays follow the same layout.
         */
        int[] aLines;
        int[] aHalf;
        int[] bLines;
        int[] bHalf;
    }

    /**
     * Shared by every rendering thread; `computeIfAbsent` builds each centre's grid once, and the
     * entries stay for the life of the class.
     */
    private static final Map<Long, Grid> GRIDS = new ConcurrentHashMap<>();

    /**
     * The class holds only static methods, so it is never instantiated.
     */
    private ComplexCity() {}

    /**
     * The order of tests sets priority: the HQ overrides the plaza, the plaza overrides everything
     * farther out, and the ring band is settled before the grid, so grid streets and lots only
     * fill 70 <= r < 245.
     */
    public static void render(ComplexLayout layout, int x, int z, double r, RoomRenderer.ColumnWriter out) {
        if (ComplexHQ.covers(layout, x, z)) {
            ComplexHQ.render(layout, x, z, out);
            return;
        }
        if (r < PLAZA_RADIUS) {
            centralPlaza(layout, x, z, r, out);
            return;
        }
        // Radial distance from the ring's centre line; serviceRing reuses it to choose
        // carriageway, walkway or curb.
        double ring = Math.abs(r - SERVICE_RING);
        if (ring <= RING_HALF + SIDEWALK) {
            serviceRing(layout, x, z, ring, r, out);
            return;
        }
        if (r > SERVICE_RING) {
            // Beyond the ring the ground is plain walkway, with a dark band wherever floor(r) is a
            // multiple of 6.
            out.set(GROUND, (int) Math.floor(r) % 6 == 0 ? WALKWAY_DARK : WALKWAY);
            return;
        }

        // Rounding cos and sin of the gate angle gives grid axes lined up with the gate; for
        // example, an angle of pi/2 gives gx = 0, gz = 1.
        int gx = (int) Math.round(Math.cos(layout.gateAngle()));
        int gz = (int) Math.round(Math.sin(layout.gateAngle()));
        int dx = x - layout.centerX();
        int dz = z - layout.centerZ();
        // Rotates the centre offset into grid coordinates. With gx = 0 and gz = 1, a = dz and b =
        // -dx, so a runs toward the gate.
        int a = dx * gx + dz * gz;
        int b = -dx * gz + dz * gx;

        Grid grid = grid(layout);
        // Index of the street line at or below this coordinate, or -1 below the first line; street
        // and lot work from these bracketing lines.
        int ai = interval(grid.aLines, a);
        int bi = interval(grid.bLines, b);

        // Streets take precedence over lots; otherwise the ground is walkway first, so `lot` can
        // leave gaps and margins as plain pavement.
        if (street(layout, grid, x, z, a, b, ai, bi, out)) return;
        out.set(GROUND, WALKWAY);
        lot(layout, grid, x, z, a, b, ai, bi, gx, gz, out);
    }

    // ----- the rolled grid (memoized per centre) --------------------------------

    private static Grid grid(ComplexLayout layout) {
        // Mixes both centre coordinates by multiplying each by a large constant and XOR-ing the
        // results, giving one long key per centre.
        long key = layout.centerX() * 73856093L ^ layout.centerZ() * 19349663L;
        return GRIDS.computeIfAbsent(key, k -> buildGrid(layout));
    }

    private static Grid buildGrid(ComplexLayout layout) {
        // Seeded from the layout hash, so the same layout always rolls the same street tables.
        Random rng = new Random(layout.hash(11, 7, 3));
        Grid grid = new Grid();
        List<int[]> a = new ArrayList<>();
        // The first a-line falls between -260 and -237; later lines step 34 to 57 blocks apart
        // until they pass 260.
        for (int v = -260 + rng.nextInt(STEP_SPREAD);
             v < 260; v += STEP_MIN + rng.nextInt(STEP_SPREAD)) {
            a.add(new int[]{v, rng.nextInt(10) < 3 ? MAJOR_HALF : MINOR_HALF});
        }
        // b-streets: the central boulevard at 0, then random streets outward in both directions.
        List<int[]> bl = new ArrayList<>();
        // b always holds the boulevard at 0 with half-width 8, so every grid has at least one
        // b-line.
        bl.add(new int[]{0, BOULEVARD_HALF});
        // Positive b-lines are rolled first, then negative ones, so the list is out of order until
        // it is sorted below.
        for (int v = STEP_MIN + rng.nextInt(STEP_SPREAD); v < 260; v += STEP_MIN + rng.nextInt(STEP_SPREAD)) {
            bl.add(new int[]{v, rng.nextInt(10) < 3 ? MAJOR_HALF : MINOR_HALF});
        }
        for (int v = -(STEP_MIN + rng.nextInt(STEP_SPREAD)); v > -260;
             v -= STEP_MIN + rng.nextInt(STEP_SPREAD)) {
            bl.add(new int[]{v, rng.nextInt(10) < 3 ? MAJOR_HALF : MINOR_HALF});
        }
        // Sorting is required because `interval` runs a binary search over ascending lines.
        a.sort((p, q) -> Integer.compare(p[0], q[0]));
        bl.sort((p, q) -> Integer.compare(p[0], q[0]));
        grid.aLines = a.stream().mapToInt(p -> p[0]).toArray();
        grid.aHalf = a.stream().mapToInt(p -> p[1]).toArray();
        grid.bLines = bl.stream().mapToInt(p -> p[0]).toArray();
        grid.bHalf = bl.stream().mapToInt(p -> p[1]).toArray();
        return grid;
    }

    /**
     * Returns the largest index i with lines[i] <= v, or -1 below the first line; at or above the
     * last line it returns the last index. For lines {-200, -150, -100} and v = -120 it returns 1.
     */
    private static int interval(int[] lines, int v) {
        int lo = 0, hi = lines.length - 1;
        if (v < lines[0]) return -1;
        while (lo < hi) {
            // The midpoint rounds up; when hi = lo + 1, rounding down would set mid = lo and the
            // loop would never end.
            int mid = (lo + hi + 1) / 2;
            if (lines[mid] <= v) lo = mid; else hi = mid - 1;
        }
        return lo;
    }

    /** Streets along the a-axis never fade out. */
    private static boolean aStreetPresent(ComplexLayout layout, Grid grid, int line, int bInterval) {
        return true;
    }

    private static boolean bStreetPresent(ComplexLayout layout, Grid grid, int line, int aInterval) {
        // The central boulevard always runs; other b-streets drop out on one block in five.
        if (grid.bLines[line] == 0) return true;
        // The choice is made per line and per a-interval, so a dropped segment vanishes across a
        // whole block and merges the blocks on either side of it.
        return layout.hash(line, 223, aInterval) % 5 != 0;
    }

    // ----- streets --------------------------------------------------------------

    /** Paints the street covering this sample, or returns false if none does. */
    private static boolean street(ComplexLayout layout, Grid grid, int x, int z, int a, int b, int ai, int bi,
                                  RoomRenderer.ColumnWriter out) {
        // Only the two lines bracketing b can be near enough to matter; Math.max(0, bi) covers bi
        // = -1. b-streets are tested first, so they pave crossings.
        for (int k = Math.max(0, bi); k <= Math.min(grid.bLines.length - 1, bi + 1); k++) {
            int half = grid.bHalf[k];
            int dist = Math.abs(b - grid.bLines[k]);
            if (dist <= half + SIDEWALK && bStreetPresent(layout, grid, k, ai)) {
                // The a coordinate is passed as the along-street position for dashes and pylons,
                // and the boulevard flag is set only for the line at 0.
                paveStreet(layout, x, z, dist, half, a, grid.bLines[k] == 0, out);
                return true;
            }
        }
        for (int k = Math.max(0, ai); k <= Math.min(grid.aLines.length - 1, ai + 1); k++) {
            int half = grid.aHalf[k];
            int dist = Math.abs(a - grid.aLines[k]);
            if (dist <= half + SIDEWALK && aStreetPresent(layout, grid, k, bi)) {
                paveStreet(layout, x, z, dist, half, b, false, out);
                return true;
            }
        }
        return false;
    }

    private static void paveStreet(ComplexLayout layout, int x, int z, int across, int half, int along, boolean boulevard,
                                   RoomRenderer.ColumnWriter out) {
        // Cells past the carriageway are sidewalk, with the curb at the outermost cell; for half =
        // 3, 0..3 is road, 4 is walkway and 5 is curb.
        if (across > half) {
            boolean curb = across == half + SIDEWALK;
            out.set(GROUND, curb ? CURB : WALKWAY_DARK);
            // Curb pylons stand every 14 blocks along the street.
            if (curb && Math.floorMod(along, PYLON_SPACING) == 0) {
                pylon(out);
            }
            return;
        }
        // The boulevard has a median between its carriageways with light pylons along it.
        if (boulevard && across <= 1) {
            out.set(GROUND, MEDIAN);
            // Median lights sit at along % 14 == 7, half a spacing away from the curb pylons.
            if (Math.floorMod(along, PYLON_SPACING) == PYLON_SPACING / 2) {
                lightPylon(out);
            }
            return;
        }
        // The boulevard marks the middle of each carriageway, at across == 4 for half 8; other
        // streets mark their centre line.
        boolean center = boulevard ? across == half / 2 : across == 0;
        // Dashes are three blocks on, three off.
        boolean dash = Math.floorMod(along, 6) < 3;
        // About one asphalt cell in 29, chosen by position hash, is worn grey.
        out.set(GROUND, center && dash ? MARKING : (layout.hash(x, 3, z) % 29 == 0 ? ASPHALT_WORN : ASPHALT));
    }

    // ----- the service ring -----------------------------------------------------

    private static void serviceRing(ComplexLayout layout, int x, int z, double ring, double r, RoomRenderer.ColumnWriter out) {
        // Distances 4 to 6 are sidewalk; above 5 the cell is curb.
        if (ring > RING_HALF) {
            boolean curb = ring > RING_HALF + 1;
            out.set(GROUND, curb ? CURB : WALKWAY_DARK);
            return;
        }
        // Scales the angle by the ring radius, so the dash pattern is spaced along the ring rather
        // than by raw angle.
        int along = (int) Math.round(layout.relativeAngle(x, z) * SERVICE_RING);
        // Only the cells within half a block of the centre line get dashes.
        out.set(GROUND, ring < 0.5 && Math.floorMod(along, 6) < 3 ? MARKING : ASPHALT);
    }

    // ----- street furniture -----------------------------------------------------

    private static void pylon(RoomRenderer.ColumnWriter out) {
        // Short curb pylon: three wall posts topped by a lantern at GROUND + 4.
        out.set(GROUND + 1, PYLON_POST);
        out.set(GROUND + 2, PYLON_POST);
        out.set(GROUND + 3, PYLON_POST);
        out.set(GROUND + 4, INLAY);
    }

    /** A tall light standard for the plaza and boulevard, capped by a light and an end rod. */
    private static void lightPylon(RoomRenderer.ColumnWriter out) {
        // Seven solid levels, a lantern at GROUND + 8 and an upright end rod at GROUND + 9.
        for (int y = GROUND + 1; y <= GROUND + 7; y += 1) {
            out.set(y, PYLON);
        }
        out.set(GROUND + 8, INLAY);
        out.set(GROUND + 9, ROD);
    }

    // ----- plaza ----------------------------------------------------------------

    private static void centralPlaza(ComplexLayout layout, int x, int z, double r, RoomRenderer.ColumnWriter out) {
        // Paving follows concentric rings: an inlay every 16 rings, and dark paving on other
        // multiples of 4.
        int ring = (int) Math.floor(r);
        double angle = layout.relativeAngle(x, z);
        // angle * r approximates arc length, so spokes come every 24 blocks around the circle, not
        // at fixed angles.
        double spoke = Math.abs(angle * r) % 24.0;
        // Spoke inlays appear only in the outer 16 blocks and on even rings, giving dashed radial
        // lines near the edge.
        boolean inlay = ring % 16 == 0 || (spoke < 0.6 && r > PLAZA_RADIUS - 16 && ring % 2 == 0);
        out.set(GROUND, inlay ? INLAY : (ring % 4 == 0 ? PAVING_DARK : PAVING));
        // With r > 56 and r < 70, ring % 12 == 6 leaves only ring 66, and pylons on it stand every
        // 18 blocks of arc.
        if (r > PLAZA_RADIUS - 14 && ring % 12 == 6
                && Math.floorMod((int) Math.round(angle * r), PYLON_SPACING + 4) == 0) {
            lightPylon(out);
        }
    }

    // ----- lots and buildings ---------------------------------------------------

    private static void lot(ComplexLayout layout, Grid grid, int x, int z, int a, int b, int ai, int bi, int gx, int gz,
                            RoomRenderer.ColumnWriter out) {
        // Samples below the first line or above the last have no closing street on that side, so
        // they stay walkway.
        if (ai < 0 || bi < 0 || ai >= grid.aLines.length - 1 || bi >= grid.bLines.length - 1) return;

        // Widens the block past absent streets to the nearest present line on each side; since
        // a-streets are always present, only the b bounds ever move.
        int aLow = ai; while (aLow > 0 && !aStreetPresent(layout, grid, aLow, bi)) aLow--;
        int aHigh = ai + 1; while (aHigh < grid.aLines.length - 1 && !aStreetPresent(layout, grid, aHigh, bi)) aHigh++;
        int bLow = bi; while (bLow > 0 && !bStreetPresent(layout, grid, bLow, ai)) bLow--;
        int bHigh = bi + 1; while (bHigh < grid.bLines.length - 1 && !bStreetPresent(layout, grid, bHigh, ai)) bHigh++;

        // Inner edges of the block: past the street half-width, sidewalk and margin, plus one. For
        // a line at 100 with half 3, a0 = 108.
        int a0 = grid.aLines[aLow] + grid.aHalf[aLow] + SIDEWALK + LOT_MARGIN + 1;
        int a1 = grid.aLines[aHigh] - grid.aHalf[aHigh] - SIDEWALK - LOT_MARGIN - 1;
        int b0 = grid.bLines[bLow] + grid.bHalf[bLow] + SIDEWALK + LOT_MARGIN + 1;
        int b1 = grid.bLines[bHigh] - grid.bHalf[bHigh] - SIDEWALK - LOT_MARGIN - 1;
        if (a1 - a0 < MIN_LOT || b1 - b0 < MIN_LOT) return;

        // Split the block along its longer side into up to three lots with a gap between them.
        boolean splitA = a1 - a0 >= b1 - b0;
        int length = splitA ? a1 - a0 : b1 - b0;
        // Cuts the block into (length + 2) / 26 parcels, clamped to 1..3. For length 60: 2
        // parcels, partLength = (60 - 4) / 2 = 28, covering offsets 0..28 and 32..60.
        int parts = Math.max(1, Math.min(3, (length + 2) / LOT_TARGET));
        int partLength = (length - (parts - 1) * 2 * LOT_MARGIN) / parts;
        int offset = splitA ? a - a0 : b - b0;
        // Clamping folds the remainder into the last parcel; samples past its end, or in the
        // 4-block gaps, fail the bounds test below and stay walkway.
        int part = Math.min(parts - 1, offset / (partLength + 2 * LOT_MARGIN));
        int start = part * (partLength + 2 * LOT_MARGIN);
        int la0 = splitA ? a0 + start : a0;
        int la1 = splitA ? la0 + partLength : a1;
        int lb0 = splitA ? b0 : b0 + start;
        int lb1 = splitA ? b1 : lb0 + partLength;
        if (a < la0 || a > la1 || b < lb0 || b > lb1) return;
        // The whole parcel is dropped if any corner comes too near the plaza or the ring; the
        // parcel is the same for all its samples, so the building appears whole or not at all.
        if (!fits(layout, gx, gz, la0, la1, lb0, lb1)) return;

        // u and v are offsets from the parcel's low corner; w and d are its inclusive size.
        int u = a - la0, v = b - lb0, w = la1 - la0 + 1, d = lb1 - lb0 + 1;
        // The roll depends only on the merged block's low lines and the parcel index, so every
        // column of one parcel agrees on kind, height and materials.
        int roll = layout.hash(aLow * 97 + bLow, 509, part);
        int pick = roll % 100;
        // For a pick in 0..99 the odds are: spire 26, cylinder 14, stepped 20, podium 16, hall 14,
        // plaza 10.
        Kind kind = pick < 26 ? Kind.SPIRE : pick < 40 ? Kind.CYLINDER : pick < 60 ? Kind.STEPPED
                : pick < 76 ? Kind.PODIUM : pick < 90 ? Kind.HALL : Kind.PLAZA;
        double cx = (la0 + la1) / 2.0, cz = (lb0 + lb1) / 2.0;
        double dist = Math.sqrt(cx * cx + cz * cz);
        // core is 1 at the plaza edge and 0 at the ring. A parcel centred at distance 160 gets
        // core = 0.50, so 34 + 60 + bonus exceeds the 73 cap; at 240, core = 0.06 and height is 41
        // to 73.
        double core = 1.0 - Math.min(1.0, (dist - PLAZA_RADIUS) / (double) (SERVICE_RING - PLAZA_RADIUS));
        int height = Math.min(MAX_TOP - GROUND, (int) (34 + core * 120 + (roll / 7) % 40));
        // Dividing the same roll by different primes picks each material roughly independently.
        BlockState glass = GLASS[(roll / 11) % GLASS.length];
        BlockState metal = FRAMES[(roll / 13) % FRAMES.length];
        // One building in three carries a sign, on side (roll / 29) % 4.
        Style style = new Style(NEON[(roll / 17) % NEON.length], SIGN_GLASS[(roll / 19) % SIGN_GLASS.length],
                (roll / 23) % 3 == 0, (roll / 29) % 4);

        if (kind == Kind.PLAZA) {
            // Plazas and cylinders are centred on the parcel, with radius half the shorter side.
            plaza(x, z, u - w / 2, v - d / 2, Math.min(w, d) / 2, style, out);
            return;
        }

        // The parcel floor goes under every kind except plazas; cylinders later overwrite it with
        // walkway outside their circle.
        out.set(GROUND, FLOOR);
        switch (kind) {
            case SPIRE -> spire(layout, x, z, u, v, w, d, height, glass, metal, style, out);
            case CYLINDER -> cylinder(layout, x, z, u - w / 2, v - d / 2, Math.min(w, d) / 2, height, glass, metal, style, out);
            case STEPPED -> stepped(layout, x, z, u, v, w, d, height, glass, metal, style, out);
            case PODIUM -> podium(layout, x, z, u, v, w, d, height, glass, metal, style, out);
            // Halls are 12 to 18 levels high.
            default -> hall(u, v, w, d, Math.min(18, 12 + roll % 7), style, out);
        }
    }

    private static boolean fits(ComplexLayout layout, int gx, int gz, int a0, int a1, int b0, int b1) {
        int[][] corners = {{a0, b0}, {a0, b1}, {a1, b0}, {a1, b1}};
        for (int[] c : corners) {
            double r = Math.sqrt((double) c[0] * c[0] + (double) c[1] * c[1]);
            // All four corners must lie between radius 73 and radius 251 - 4 - 2 - 3 = 242 from
            // the centre.
            if (r > SERVICE_RING - RING_HALF - SIDEWALK - 3 || r < PLAZA_RADIUS + 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns how many cells in from the outer face a cell lies after the inset, or -1 outside. It
     * also returns -1 for the corner cell and its two neighbours: for inset 0, cells (0,0), (1,0)
     * and (0,1) are cut off, chamfering each corner.
     */
    private static int ring(int u, int v, int w, int d, int inset) {
        int ring = Math.min(Math.min(u, v), Math.min(w - 1 - u, d - 1 - v)) - inset;
        if (ring < 0) {
            return -1;
        }
        int cornerU = Math.min(u, w - 1 - u) - inset;
        int cornerV = Math.min(v, d - 1 - v) - inset;
        return cornerU + cornerV < 2 ? -1 : ring;
    }

    private static BlockState lit(ComplexLayout layout, int x, int y, int z, BlockState glass) {
        // Hashing y / 2 lights windows in two-level pairs; lit values 0..17 are cool when
        // divisible by 4, which is 5 of the 18.
        int roll = layout.hash(x, y / 2, z) % 100;
        return roll < LIT_PERCENT
                ? (roll % 4 == 0 ? WINDOW_COOL : WINDOW_WARM)
                : glass;
    }

    private static void spire(ComplexLayout layout, int x, int z, int u, int v, int w, int d, int height,
                              BlockState glass, BlockState metal, Style style, RoomRenderer.ColumnWriter out) {
        int top = GROUND + height;
        for (int y = GROUND + 1; y <= top; y++) {
            int level = y - GROUND;
            // Setbacks above 75% and 90% of the height.
            int inset = level > height * 0.90 ? 4 : level > height * 0.75 ? 2 : 0;
            int ring = ring(u, v, w, d, inset);
            // On the first level above a setback, cells that were inside the previous footprint
            // become roof terrace, with neon where the old outer face was.
            if (ring < 0) {
                int previousInset = level - 1 > height * 0.90 ? 4 : level - 1 > height * 0.75 ? 2 : 0;
                int previous = ring(u, v, w, d, previousInset);
                if (previous >= 0 && previousInset != inset) {
                    out.set(y, previous == 0 ? style.neon() : ROOF);
                }
                continue;
            }
            facade(layout, x, y, z, u, v, w, d, inset, ring, level, glass, metal, style, out);
        }
        // The crown uses inset 4 to match the top setback.
        crown(u, v, w, d, 4, top, style, out);
    }

    /**
     * Builds the wall and interior by depth: ring 0 is the outer frame, ring 1 the glazing, and
     * anything deeper goes to `interior`.
     */
    private static void facade(ComplexLayout layout, int x, int y, int z, int u, int v, int w, int d, int inset,
                               int ring, int level, BlockState glass, BlockState metal, Style style,
                               RoomRenderer.ColumnWriter out) {
        int storey = level % STOREY;
        // True on the two faces at the low and high u ends; there the position along the face is
        // v, and the face length is d.
        boolean primary = u - inset == ring || w - 1 - u - inset == ring;
        int along = primary ? v : u;
        int axis = primary ? d : w;
        // Marks the two diagonal cells beside each cut corner, the slanted face of the chamfer.
        boolean chamfer = Math.min(u, w - 1 - u) - inset + Math.min(v, d - 1 - v) - inset == 2;
        if (ring == 0) {
            if (chamfer) {
                // Chamfered corners carry a neon light every fourth level.
                out.set(y, level % 4 == 0 ? style.neon() : metal);
                return;
            }
            if (storey == 0) { out.set(y, BAND); return; }
            // Mullions every third cell; other frame cells stay open except for bands and sign
            // glass, and the glass itself sits one layer in.
            if (along % 3 == 0) { out.set(y, metal); return; }
            if (isSign(u, v, w, d, inset, along, axis, level, style, true)) {
                out.set(y, style.sign());
            }
            return;
        }
        if (ring == 1) {
            // Leave a three-wide entrance open at the middle of each side on the ground floor.
            if (level <= 4) {
                // Only the glazing layer opens. For a face 20 long, cells 9 to 11 on levels 1 to 4
                // stay empty, while the frame layer still places bands and mullions.
                int centre = axis / 2;
                if (Math.abs(along - centre) <= 1) return;
            }
            // The neon behind the sign glass lights it from inside.
            if (isSign(u, v, w, d, inset, along, axis, level, style, false)) {
                out.set(y, style.neon()); return;
            }
            out.set(y, storey == 0 ? FLOOR : lit(layout, x, y, z, glass));
            return;
        }
        interior(layout, x, y, z, u, v, w, d, level, out);
    }

    /** Whether this cell belongs to the sign panel centred on the building's sign side: the
     * outer layer shows the sign glass, the layer behind it the neon. */
    private static boolean isSign(int u, int v, int w, int d, int inset, int along, int axis, int level,
                                  Style style, boolean face) {
        // Only signed buildings, and only the unset base, so signs never land on setback tiers.
        if (!style.signed() || inset != 0) return false;
        int setback = face ? 0 : 1;
        // Sides 0 to 3 are low v, high u, high v and low u; a setback of 1 picks the glazing layer
        // right behind the face.
        boolean onSide = switch (style.signSide()) {
            case 0 -> v == setback;
            case 1 -> u == w - 1 - setback;
            case 2 -> v == d - 1 - setback;
            default -> u == setback;
        };
        // Centred on the face: for axis 20 the panel spans cells 8 to 11 and levels 8 to 14.
        int start = axis / 2 - SIGN_WIDTH / 2;
        return onSide && along >= start && along < start + SIGN_WIDTH
                && level >= STOREY + 3 && level < STOREY + 3 + SIGN_HEIGHT;
    }

    private static void interior(ComplexLayout layout, int x, int y, int z, int u, int v, int w, int d, int level,
                                 RoomRenderer.ColumnWriter out) {
        // The core and ladder are tested before floors, so the shaft runs unbroken through every
        // storey slab.
        int cu = w / 2, cv = d / 2;
        if (u == cu + 1 && v == cv) {
            out.set(y, CORE);
            return;
        }
        if (u == cu && v == cv) {
            out.set(y, ladder(layout));
            return;
        }
        int storey = level % STOREY;
        if (storey == 0) {
            out.set(y, FLOOR);
            return;
        }
        // Ceiling lights sit on the top level of each storey, on a 5-cell grid.
        if (storey == STOREY - 1 && u % 5 == 2 && v % 5 == 2) {
            out.set(y, CEILING_LIGHT);
            return;
        }
        // Chests go on the first level above each floor, on a 6-cell grid, and only where the hash
        // is divisible by 4.
        if (storey == 1) {
            int hash = layout.hash(x, y, z);
            if (u % 6 == 3 && v % 6 == 3 && hash % 4 == 0) {
                int seed = hash;
                // The callback sets the loot table only when the block entity is a
                // RandomizableContainer; the seed is copied into a local first so the lambda
                // captures it.
                out.setWithEntity(y, CHEST, be -> {
                    if (be instanceof RandomizableContainer lootable) {
                        lootable.setLootTable(LOOT, seed);
                    }
                });
            }
        }
    }

    /** The ladder turned so that the core at u+1 backs it, whatever the gate direction. */
    private static BlockState ladder(ComplexLayout layout) {
        int gx = (int) Math.round(Math.cos(layout.gateAngle()));
        int gz = (int) Math.round(Math.sin(layout.gateAngle()));
        // u grows along (gx, gz), so the core at u+1 lies on that side. For gz = 1 the core is
        // south of the ladder, and the ladder faces north.
        Direction facing = gx == 1 ? Direction.WEST : gx == -1 ? Direction.EAST
                : gz == 1 ? Direction.NORTH : Direction.SOUTH;
        return LADDER.setValue(LadderBlock.FACING, facing);
    }

    private static void crown(int u, int v, int w, int d, int inset, int top, Style style,
                              RoomRenderer.ColumnWriter out) {
        // The crown covers only the top-tier footprint for the given inset; cells outside it get
        // nothing.
        int ring = ring(u, v, w, d, inset);
        if (ring < 0) {
            return;
        }
        if (u == w / 2 && v == d / 2) {
            // The centre gets a mast with neon at levels 4 and 8 and a light at 12; it stops below
            // y 126, so it can be cut short.
            for (int i = 1; i <= 12 && top + i < 126; i++) {
                out.set(top + i, i == 12 ? BEACON_LIGHT : (i % 4 == 0 ? style.neon() : ANTENNA));
            }
        } else {
            // Roof cap with a dark edge; every third edge cell by (u + v) gets a neon light above
            // it.
            out.set(top + 1, ring == 0 ? ROOF_EDGE : ROOF);
            if (ring == 0 && (u + v) % 3 == 0) {
                out.set(top + 2, style.neon());
            }
        }
    }

    private static void cylinder(ComplexLayout layout, int x, int z, int dx, int dz, int half, int height,
                                 BlockState glass, BlockState metal, Style style, RoomRenderer.ColumnWriter out) {
        // dx and dz are offsets from the parcel centre; radius half + 0.5 rounds the circle's edge
        // outward.
        double d = Math.sqrt(dx * dx + dz * dz);
        double radius = half + 0.5;
        // Outside the circle the parcel floor is replaced with walkway.
        if (d > radius) {
            out.set(GROUND, WALKWAY);
            return;
        }
        int top = GROUND + height;
        double angle = Math.atan2(dz, dx);
        // angle * radius is the arc position, so ribs stand every 3 blocks around the shell.
        boolean rib = Math.floorMod((int) Math.round(angle * radius), 3) == 0;
        int size = half * 2 + 1;
        for (int y = GROUND + 1; y <= top; y++) {
            int level = y - GROUND;
            // Shells by distance: the outer 1 block is the frame, the next is glazing, and the
            // rest is interior in local coordinates 0..size-1.
            if (d > radius - 1) {
                if (level % STOREY == 0) {
                    out.set(y, BAND);
                } else if (rib) {
                    // Ribs carry neon on levels divisible by 6, other rib cells are metal, and the
                    // rest of the frame is left open except for bands.
                    out.set(y, level % (STOREY + 1) == 0 ? style.neon() : metal);
                }
                continue;
            }
            if (d > radius - 2) {
                out.set(y, level % STOREY == 0 ? FLOOR : lit(layout, x, y, z, glass));
            } else {
                interior(layout, x, y, z, dx + half, dz + half, size, size, level, out);
            }
        }
        // The rim gets a neon-and-metal parapet, the centre a 10-tall mast, and everything else a
        // flat roof.
        if (d > radius - 1.5) {
            out.set(top + 1, style.neon());
            out.set(top + 2, metal);
        } else if (dx == 0 && dz == 0) {
            for (int i = 1; i <= 10; i++) {
                out.set(top + i, i == 10 ? BEACON_LIGHT : ANTENNA);
            }
        } else {
            out.set(top + 1, ROOF);
        }
    }

    private static void stepped(ComplexLayout layout, int x, int z, int u, int v, int w, int d, int height,
                                BlockState glass, BlockState metal, Style style, RoomRenderer.ColumnWriter out) {
        int top = GROUND + height;
        // Parcels at least 18 wide on the short side step in by 3 and then 6; smaller ones by 2
        // and then 4. The tiers start above 50% and 80% of the height.
        int big = Math.min(w, d) >= 18 ? 6 : 4;
        int mid = big / 2;
        for (int y = GROUND + 1; y <= top; y++) {
            int level = y - GROUND;
            int inset = level > height * 0.80 ? big : level > height * 0.50 ? mid : 0;
            int ring = ring(u, v, w, d, inset);
            if (ring < 0) {
                int previous = level - 1 > height * 0.80 ? big : level - 1 > height * 0.50 ? mid : 0;
                int previousRing = ring(u, v, w, d, previous);
                // As in `spire`, the first level above a step becomes roof, with neon on the old
                // outer face.
                if (previousRing >= 0 && previous != inset) out.set(y, previousRing == 0 ? style.neon() : ROOF);
            } else {
                facade(layout, x, y, z, u, v, w, d, inset, ring, level, glass, metal, style, out);
            }
        }
        crown(u, v, w, d, big, top, style, out);
    }

    private static void podium(ComplexLayout layout, int x, int z, int u, int v, int w, int d, int height,
                               BlockState glass, BlockState metal, Style style, RoomRenderer.ColumnWriter out) {
        int podium = 10;
        // The tower takes the low-u, low-v corner: 60% of each side, at least 9. The rest of the
        // parcel is a 10-level base.
        int towerW = Math.max(9, w * 3 / 5), towerD = Math.max(9, d * 3 / 5);
        if (u < towerW && v < towerD) {
            // The tower's own size goes to `spire`, so its faces, setbacks and crown fit the tower
            // footprint rather than the parcel.
            spire(layout, x, z, u, v, towerW, towerD, height, glass, metal, style, out);
            return;
        }
        int ring = ring(u, v, w, d, 0);
        if (ring < 0) {
            return;
        }
        for (int y = GROUND + 1; y <= GROUND + podium; y++) {
            int level = y - GROUND;
            if (ring == 0) {
                // Base frame: posts every 4 cells and a metal cap at the top level.
                int along = u == 0 || u == w - 1 ? v : u;
                if (level == podium || along % 4 == 0) out.set(y, metal);
            } else if (ring == 1) {
                out.set(y, level == podium ? metal : lit(layout, x, y, z, glass));
            } else if (level == podium) {
                out.set(y, ROOF);
            } else if (level == podium - 1 && u % 5 == 2 && v % 5 == 2) {
                out.set(y, CEILING_LIGHT);
            }
        }
        // Neon parapet on alternate edge cells above the base roof.
        if (ring == 0 && (u + v) % 2 == 0) out.set(GROUND + podium + 1, style.neon());
    }

    /**
     * One tall open volume with no storey floors: a ribbed shell, ceiling lights one level below
     * the roof, and a roof with skylights and vents.
     */
    private static void hall(int u, int v, int w, int d, int height, Style style, RoomRenderer.ColumnWriter out) {
        int top = GROUND + height;
        int ring = ring(u, v, w, d, 0);
        if (ring < 0) {
            return;
        }
        for (int y = GROUND + 1; y <= top; y++) {
            int level = y - GROUND;
            if (ring == 0) {
                int along = u == 0 || u == w - 1 ? v : u;
                // Metal posts every 4 cells; between them, rib grating with neon stripes on levels
                // where level % 6 == 3.
                out.set(y, along % 4 == 0 ? METAL : (level % (STOREY + 1) == 3 ? style.neon() : RIB));
            } else if (level == height - 1 && u % 5 == 2 && v % 5 == 2) {
                out.set(y, CEILING_LIGHT);
            }
        }
        if (ring == 0) {
            out.set(top + 1, METAL);
        } else if (u % 6 == 3 && v % 3 == 1) {
            out.set(top + 1, Blocks.GLASS.defaultBlockState());
        } else {
            out.set(top + 1, ROOF);
            if (u % 7 == 2 && v % 7 == 5) {
                out.set(top + 2, VENT);
                out.set(top + 3, ANTENNA);
            }
        }
    }

    private static void plaza(int x, int z, int dx, int dz, int radius, Style style, RoomRenderer.ColumnWriter out) {
        // dx and dz come from the parcel centre, so rings are counted out from the obelisk.
        double distance = Math.sqrt(dx * dx + dz * dz);
        int ring = (int) Math.floor(distance);
        if (distance > radius) {
            out.set(GROUND, WALKWAY);
            return;
        }
        // Cells within 1.5 get a 3-tall obelisk base. The centre column continues to GROUND + 18,
        // with glass at each absolute y divisible by 3, then neon and a rod.
        if (distance <= 1.5) {
            out.set(GROUND, PAVING_DARK);
            for (int y = GROUND + 1; y <= GROUND + 3; y++) {
                out.set(y, OBELISK);
            }
            if (dx == 0 && dz == 0) {
                for (int y = GROUND + 4; y <= GROUND + 18; y++) {
                    out.set(y, y % 3 == 0 ? OBELISK_GLASS : OBELISK);
                }
                out.set(GROUND + 19, style.neon());
                out.set(GROUND + 20, ROD);
            }
            return;
        }
        // Ring 5 is a water channel edged by ring 6; it is reached only when the radius is at
        // least 5.
        if (ring == 5 || ring == 6) {
            out.set(GROUND, ring == 5 ? WATER : POOL_EDGE);
            return;
        }
        // Inlays every fourth ring, plus short cross lines along dx every 8 blocks near dz = 0.
        boolean inlay = ring % 4 == 0 || (Math.floorMod(dx, 8) == 0 && Math.abs(dz) < 2);
        out.set(GROUND, inlay ? style.neon() : (ring % 2 == 0 ? PAVING_DARK : PAVING));
        // Light pylons stand two rings in from the edge, about every 9 blocks of arc.
        if (ring == radius - 2 && Math.floorMod((int) Math.round(Math.atan2(dz, dx) * distance), 9) == 0) {
            lightPylon(out);
        }
    }

    /**
     * Per-building accents: neon light, sign glass, whether a sign is drawn, and which side (0 to
     * 3) it faces.
     */
    private record Style(BlockState neon, BlockState sign, boolean signed, int signSide) {}
}
