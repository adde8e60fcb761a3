package net.talrizo.maze_escape.maze.sector;

import static net.talrizo.maze_escape.maze.MazeConstants.CELL_SIZE;
import static net.talrizo.maze_escape.maze.MazeConstants.CELLS_PER_SECTOR;
import static net.talrizo.maze_escape.maze.MazeConstants.FLOOR_Y;
import static net.talrizo.maze_escape.maze.MazeConstants.WALL_THICKNESS;
import static net.talrizo.maze_escape.maze.MazeConstants.WALL_TOP_Y;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeGrid;

/**
 * The eight districts of the zone: the sectors on and beyond the ring road, split into octants
 * around the glade and counted clockwise from north. Neighbouring districts are walled off from
 * each other, and each opens onto the ring road lane through one archway in the lane edge: a
 * five-block passage between two gate towers, with the district number on the lane edge wall to
 * either side. Everything here follows from the configured ring count alone, so it is pure and
 * safe to call from chunk generation threads.
 */
public final class Districts {
    private static final int COUNT = 8;

    /** The lane edge cell, counted along the wall, that holds a district's archway. */
    private static final int ARCH_CELL = 7;
    /** Gate towers reach this far past the corner posts they stand on, on every side. */
    private static final int TOWER_REACH = 1;
    private static final int TOWER_TOP = 105;
    /** Lane edges rise 6 above the ordinary wall top; a shut archway fills up to the same height. */
    private static final int BAR_TOP = WALL_TOP_Y + 6;
    /** How far into the lane the marker stands from the towers' lane-side face. */
    private static final int MARKER_GAP = 2;
    /** The number plate on the lane face: a calcite frame, digits two blocks per glyph row. */
    private static final int PLATE_BOTTOM = 45;
    private static final int PLATE_TOP = 56;
    /** Along offset of a plate's first glyph column, relative to the archway's first corner post. */
    private static final int LOW_GLYPH = -4;
    private static final int HIGH_GLYPH = 12;
    /** A chiseled course every 14 blocks above the floor, as on the raised walls. */
    private static final int TOWER_BAND = 14;
    /**
     * Glyphs for 1..8, five rows of three columns read left to right, top to bottom; '#' is
     * filled.
     */
    private static final String[] DIGITS = {
            " # ##  #  # ###", "###  #####  ###", "###  ####  ####", "# ## ####  #  #",
            "####  ###  ####", "####  #### ####", "###  #  #  #  #", "#### ##### ####"
    };

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState DEEPSLATE_BRICKS = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    private static final BlockState CRACKED_DEEPSLATE_TILES = Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState();
    private static final BlockState POLISHED_DEEPSLATE = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
    private static final BlockState CHISELED_DEEPSLATE = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
    private static final BlockState CALCITE = Blocks.CALCITE.defaultBlockState();
    private static final BlockState POLISHED_BLACKSTONE = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState STONE_BRICKS = Blocks.STONE_BRICKS.defaultBlockState();
    private static final BlockState POLISHED_ANDESITE = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState CHISELED_STONE_BRICKS = Blocks.CHISELED_STONE_BRICKS.defaultBlockState();

    /**
     * One district's archway. {@code west} says the lane edge is a west band (running along z);
     * {@code across} is the world coordinate of the band's first column across the wall,
     * {@code along} that of the first corner post beside the opening, and {@code lane} is -1 when
     * the lane lies on the low side of the band, +1 on the high side.
     */
    private record Arch(int district, int sectorX, int sectorZ, boolean west, int cellAcross,
                        int across, int along, int lane) {
        int u(int x, int z) {
            return (west ? x : z) - across;
        }

        int v(int x, int z) {
            return (west ? z : x) - along;
        }

        /** The opening between the towers, one block past the band on both sides. */
        boolean isPassage(int u, int v) {
            return u >= -TOWER_REACH && u < WALL_THICKNESS + TOWER_REACH
                    && v >= WALL_THICKNESS && v < CELL_SIZE;
        }

        /** The posts on both sides of the opening, grown by TOWER_REACH; the passage wins. */
        boolean isTower(int u, int v) {
            boolean band = u >= -TOWER_REACH && u < WALL_THICKNESS + TOWER_REACH;
            boolean first = v >= -TOWER_REACH && v < WALL_THICKNESS + TOWER_REACH;
            boolean second = v >= CELL_SIZE - TOWER_REACH && v < CELL_SIZE + WALL_THICKNESS + TOWER_REACH;
            return band && (first || second) && !isPassage(u, v);
        }

        /** The wall stretches of the lane edge cells just before and after the archway. */
        boolean isNumber(int u, int v) {
            boolean before = v >= WALL_THICKNESS - CELL_SIZE && v < 0;
            boolean after = v >= CELL_SIZE + WALL_THICKNESS && v < 2 * CELL_SIZE;
            return u >= 0 && u < WALL_THICKNESS && (before || after);
        }

        /**
         * Whether a glyph column runs against the along axis for a reader on the lane: facing
         * east or north the along axis points right, facing west or south it points left.
         */
        boolean mirrored() {
            return west == lane > 0;
        }

        int worldX(int u, int v) {
            return west ? across + u : along + v;
        }

        int worldZ(int u, int v) {
            return west ? along + v : across + u;
        }
    }

    /** The archways worked out for one ring count; an entry is null when there is no ring road. */
    private record Plan(int rings, Arch[] arches) {
    }

    private static volatile Plan plan;

    private Districts() {
    }

    /**
     * The octant of a sector around the glade, 0..7 clockwise from north: district 0 runs from
     * due north to just short of the north-east diagonal. Every ring gives each octant the same
     * number of sectors (ring 4 gives four each). The glade sector itself counts as 0.
     */
    public static int angleIndex(int sectorX, int sectorZ) {
        // A quarter turn puts north (-z) on the +x axis, so the octants count from there.
        int x = -sectorZ;
        int z = sectorX;
        if (x == 0 && z == 0) {
            return 0;
        }
        int octant = 0;
        // Each quarter turn back moves the point two octants down, until it lies in [0°, 90°).
        while (x <= 0 || z < 0) {
            int turned = x;
            x = z;
            z = -turned;
            octant += 2;
        }
        // The diagonal itself starts the second octant of the quadrant.
        return octant + (z >= x ? 1 : 0);
    }

    /** The district of a zone sector within the configured rings, or -1 for any other sector. */
    public static int of(int sectorX, int sectorZ) {
        int ring = MazeGrid.ring(sectorX, sectorZ);
        return ring >= RingRoad.roadRing() && ring <= MazeConfig.RINGS.get() ? angleIndex(sectorX, sectorZ) : -1;
    }

    /**
     * Whether two sectors belong to different districts. Inner sectors belong to none, so the
     * wall between the inner maze and the ring road is never a divider.
     */
    public static boolean divided(int sectorX, int sectorZ, int otherX, int otherZ) {
        int district = of(sectorX, sectorZ);
        int other = of(otherX, otherZ);
        return district >= 0 && other >= 0 && district != other;
    }

    /** Whether a cell band is the lane edge band left open as a district archway. */
    public static boolean isGateBand(int sectorX, int sectorZ, boolean west, int cellX, int cellZ) {
        Arch arch = archIn(sectorX, sectorZ);
        return arch != null && arch.west() == west && arch.cellAcross() == (west ? cellX : cellZ)
                && (west ? cellZ : cellX) == ARCH_CELL;
    }

    /** Whether a cell band is one of the two lane edge bands beside an archway that carry its number. */
    public static boolean isNumberBand(int sectorX, int sectorZ, boolean west, int cellX, int cellZ) {
        Arch arch = archIn(sectorX, sectorZ);
        int along = west ? cellZ : cellX;
        return arch != null && arch.west() == west && arch.cellAcross() == (west ? cellX : cellZ)
                && (along == ARCH_CELL - 1 || along == ARCH_CELL + 1);
    }

    /** Whether a column belongs to a number band's wall stretch. */
    public static boolean isNumberWall(int x, int z) {
        Arch arch = archAt(x, z);
        return arch != null && arch.isNumber(arch.u(x, z), arch.v(x, z));
    }

    /** Whether a column lies in an archway's passage, which is never wall. */
    public static boolean isPassage(int x, int z) {
        Arch arch = archAt(x, z);
        return arch != null && arch.isPassage(arch.u(x, z), arch.v(x, z));
    }

    /** Whether a column is part of a gate tower. */
    public static boolean isTower(int x, int z) {
        Arch arch = archAt(x, z);
        return arch != null && arch.isTower(arch.u(x, z), arch.v(x, z));
    }

    /** Towers and passages: columns driven by the gates, never rebuilt as ordinary maze. */
    public static boolean isGateStructure(int x, int z) {
        Arch arch = archAt(x, z);
        if (arch == null) {
            return false;
        }
        int u = arch.u(x, z);
        int v = arch.v(x, z);
        return arch.isPassage(u, v) || arch.isTower(u, v);
    }

    /** The paving through an archway: a chiseled middle line between checkered stone. */
    public static BlockState passageFloor(int x, int z) {
        Arch arch = archAt(x, z);
        if (arch != null && arch.v(x, z) == (WALL_THICKNESS + CELL_SIZE - 1) / 2) {
            return CHISELED_STONE_BRICKS;
        }
        return Math.floorMod(x + z, 2) == 0 ? POLISHED_ANDESITE : STONE_BRICKS;
    }

    /**
     * The block of a gate tower or of a number plate at a position, or null to leave the wall to
     * the ordinary rules. Runs for every wall block, so all but the archway sectors leave after
     * one ring test.
     */
    public static BlockState gateBlock(int x, int y, int z) {
        Arch arch = archAt(x, z);
        if (arch == null) {
            return null;
        }
        int u = arch.u(x, z);
        int v = arch.v(x, z);
        if (arch.isTower(u, v)) {
            return towerBlock(u, v, x, y, z);
        }
        if (arch.isNumber(u, v)) {
            return plateBlock(arch, u, v, y);
        }
        return null;
    }

    /** The 15 columns of an archway's opening (world x, z), filled while the archway is shut. */
    public static List<int[]> archColumns(int district) {
        List<int[]> columns = new ArrayList<>();
        Arch arch = arch(district);
        if (arch == null) {
            return columns;
        }
        for (int v = WALL_THICKNESS; v < CELL_SIZE; v++) {
            for (int u = 0; u < WALL_THICKNESS; u++) {
                columns.add(new int[] {arch.worldX(u, v), arch.worldZ(u, v)});
            }
        }
        return columns;
    }

    /** The top layer of a shut archway's fill, which starts at y 41. */
    public static int barTop() {
        return BAR_TOP;
    }

    /**
     * A standable spot on the lane in front of a district's archway, at feet height; null for a
     * district outside 0..7 or a maze without a ring road.
     */
    public static BlockPos marker(int district) {
        Arch arch = arch(district);
        if (arch == null) {
            return null;
        }
        int u = arch.lane() < 0 ? -TOWER_REACH - MARKER_GAP : WALL_THICKNESS - 1 + TOWER_REACH + MARKER_GAP;
        int v = (WALL_THICKNESS + CELL_SIZE - 1) / 2;
        return new BlockPos(arch.worldX(u, v), FLOOR_Y + 1, arch.worldZ(u, v));
    }

    /** The district whose archway lies in this sector, or -1. */
    public static int markerDistrict(int sectorX, int sectorZ) {
        Arch arch = archIn(sectorX, sectorZ);
        return arch == null ? -1 : arch.district();
    }

    private static BlockState towerBlock(int u, int v, int x, int y, int z) {
        // Square-local position, 0..4 on both axes, whichever of the two towers this is.
        int tu = u + TOWER_REACH;
        int tv = v < CELL_SIZE - TOWER_REACH ? v + TOWER_REACH : v - CELL_SIZE + TOWER_REACH;
        int last = WALL_THICKNESS + 2 * TOWER_REACH - 1;
        boolean edgeU = tu == 0 || tu == last;
        boolean edgeV = tv == 0 || tv == last;
        if (y >= TOWER_TOP) {
            // Merlons on every other block of the rim.
            return (edgeU || edgeV) && Math.floorMod(tu + tv, 2) == 0 ? POLISHED_DEEPSLATE : AIR;
        }
        if (y == TOWER_TOP - 1) {
            return POLISHED_DEEPSLATE;
        }
        int level = y - FLOOR_Y;
        if (level > 2 && level % TOWER_BAND == 0) {
            return CHISELED_DEEPSLATE;
        }
        if (edgeU && edgeV) {
            return POLISHED_DEEPSLATE;
        }
        // About one block in seven is cracked, by a position hash so a rebuilt tower matches.
        return Math.floorMod(x * 31 + z * 17 + y, 7) == 0 ? CRACKED_DEEPSLATE_TILES : DEEPSLATE_BRICKS;
    }

    /** The district number on the lane face of a number band, or null off the plate. */
    private static BlockState plateBlock(Arch arch, int u, int v, int y) {
        int face = arch.lane() < 0 ? 0 : WALL_THICKNESS - 1;
        if (u != face || y < PLATE_BOTTOM || y > PLATE_TOP) {
            return null;
        }
        int column = v - (v < 0 ? LOW_GLYPH : HIGH_GLYPH);
        if (y == PLATE_BOTTOM || y == PLATE_TOP || column < 0 || column > 2) {
            return CALCITE;
        }
        if (arch.mirrored()) {
            column = 2 - column;
        }
        // Two layers per glyph row: y 55 and 54 are row 0, y 47 and 46 row 4.
        int row = (PLATE_TOP - 1 - y) / 2;
        boolean filled = DIGITS[arch.district()].charAt(row * 3 + column) == '#';
        return filled ? POLISHED_BLACKSTONE : CALCITE;
    }

    private static Arch arch(int district) {
        return district >= 0 && district < COUNT ? arches()[district] : null;
    }

    /** The archway in a sector, or null; only one sector per district on the road ring has one. */
    private static Arch archIn(int sectorX, int sectorZ) {
        if (MazeGrid.ring(sectorX, sectorZ) != RingRoad.roadRing()) {
            return null;
        }
        Arch arch = arches()[angleIndex(sectorX, sectorZ)];
        return arch != null && arch.sectorX() == sectorX && arch.sectorZ() == sectorZ ? arch : null;
    }

    private static Arch archAt(int x, int z) {
        return archIn(MazeGrid.sectorIndex(x), MazeGrid.sectorIndex(z));
    }

    private static Arch[] arches() {
        int rings = MazeConfig.RINGS.get();
        Plan current = plan;
        // Rebuilt only when the ring count changes; racing threads build the same thing.
        if (current == null || current.rings() != rings) {
            current = new Plan(rings, build(rings));
            plan = current;
        }
        return current.arches();
    }

    private static Arch[] build(int rings) {
        Arch[] arches = new Arch[COUNT];
        int road = RingRoad.roadRing();
        if (road > rings) {
            return arches;
        }
        // Each district's archway sits in the middle sector of its octant on the road ring, never
        // a corner, so the lane runs straight along one side of it.
        int middle = road / 2;
        for (int district = 0; district < COUNT; district++) {
            // In the frame angleIndex uses (north along +x), octant 0 starts at (road, 0) and
            // octant 1 at the corner (road, road); each later pair is one more quarter turn.
            int x = district % 2 == 0 ? road : road - middle;
            int z = district % 2 == 0 ? middle : road;
            for (int turn = 0; turn < district / 2; turn++) {
                int turned = x;
                x = -z;
                z = turned;
            }
            int sectorX = z;
            int sectorZ = -x;
            boolean west = Math.abs(sectorX) == road;
            int side = west ? sectorX : sectorZ;
            // The lane takes cells 0 and 1 on the east and south sides, 14 and 15 on the west and
            // north sides; its edge band is the first band past the lane on the district's side.
            int cellAcross = side > 0 ? 2 : CELLS_PER_SECTOR - 2;
            int across = MazeGrid.sectorOrigin(side) + cellAcross * CELL_SIZE;
            int along = MazeGrid.sectorOrigin(west ? sectorZ : sectorX) + ARCH_CELL * CELL_SIZE;
            arches[district] = new Arch(district, sectorX, sectorZ, west, cellAcross, across, along,
                    side > 0 ? -1 : 1);
        }
        return arches;
    }
}
