/*
 * Lays out the glade and records it in the maze state. build runs the steps in a fixed order: it
 * resets the surface of an earlier glade, then places the body, repairs the maze walls along the
 * low edges, places the box and puts a gate on each of the four sides. Only after that does it
 * store the arrival point and closed gates and lid. The body comes from one whole template or from
 * a 4×4 grid of tiles, and GladeNature generates it when no template is found. Each gate frame and
 * its two leaves are rotated about one shared world point, the gate centre, so that all three
 * pieces turn together.
 */
package net.talrizo.maze_escape.maze.glade;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeStructures;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.shift.MazeRebuilder;

/**
 * Builds the glade: its body, the arrival box and the four gates.
 */
public final class GladeBuilder {

    /**
     * Template names looked up through MazeStructures.template; any piece whose template is absent
     * is skipped.
     */
    public static final String GLADE = "glade/glade";
    public static final String BOX = "glade/box";
    public static final String FRAME = "gate/frame";
    public static final String LEAF_WEST = "gate/leaf_west";
    public static final String LEAF_EAST = "gate/leaf_east";

    /** Data marker in the box template marking where players arrive. */
    public static final String ARRIVAL_MARKER = "maze_escape:arrival";

    /** Gate slots in clockwise order starting at north. */
    public static final Direction[] GATE_SIDES =
            {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    /** The box's corner. */
    public static final BlockPos BOX_ORIGIN = new BlockPos(-3, 34, -3);
    public static final int BOX_SIZE = 7;

    /**
     * 4 tiles of 32 cover 128 blocks from -64, so tiles span x and z -64..63, the same square
     * repairGladeWalls scans.
     */
    private static final int TILE_SIZE = 32;
    private static final int TILES_PER_SIDE = 4;
    private static final BlockPos GLADE_ORIGIN =
            new BlockPos(-64, 40, -64);

    /**
     * Frame-relative pivot; gateFramePos subtracts it from the gate centre, so the frame rotates
     * around that centre.
     */
    private static final BlockPos GATE_PIVOT = new BlockPos(11, 0, 2);
    /**
     * Leaf origins relative to the frame origin; leafSettings subtracts them from GATE_PIVOT so
     * each leaf pivots on the frame's world pivot.
     */
    private static final BlockPos WEST_LEAF_OFFSET = new BlockPos(6, 1, 1);
    private static final BlockPos EAST_LEAF_OFFSET = new BlockPos(11, 1, 1);

    private GladeBuilder() {
    }

    public static void build(ServerLevel level, MazeWorld world) {
        MazeState state = world.state();
        // A glade that was built before has its surface reset first.
        if (state.isGladeBuilt()) {
            GladeNature.resetSurface(level, world);
        }
        // Placing the body reports whether anything was placed; generated nature is the fallback.
        if (!placeGladeBody(level, world)) {
            GladeNature.generate(level);
        }
        repairGladeWalls(level, world);
        // May be null when the box template is missing, and that value is stored as the arrival.
        BlockPos arrival = placeBox(level, world);
        for (Direction side : GATE_SIDES) {
            placeGate(level, world, side);
        }
        state.setArrival(arrival);
        state.setGatesOpen(false);
        state.setLidOpen(false);
        state.setLidStates(List.of());
        state.setGladeBuilt(true);
    }

    /**
     * NORTH and any non-horizontal side get no rotation; the rest follow GATE_SIDES clockwise.
     */
    public static Rotation rotation(Direction side) {
        return switch (side) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** Centre of a gate on the glade floor. */
    public static BlockPos gateCenter(Direction side) {
        int near = -63;
        int far = 65;
        int floor = 40;
        return switch (side) {
            case EAST -> new BlockPos(far, floor, 0);
            case SOUTH -> new BlockPos(0, floor, far);
            case WEST -> new BlockPos(near, floor, 0);
            default -> new BlockPos(0, floor, near);
        };
    }

    /** Template position of a gate frame for one gate slot. */
    public static BlockPos gateFramePos(Direction side) {
        // NORTH: (0,40,-63) minus (11,0,2) gives the frame origin (-11,40,-65).
        return gateCenter(side).subtract(GATE_PIVOT);
    }

    public static StructurePlaceSettings frameSettings(Direction side) {
        return MazeStructures.settings(rotation(side), GATE_PIVOT);
    }

    public static StructurePlaceSettings leafSettings(Direction side, boolean west) {
        BlockPos offset = west ? WEST_LEAF_OFFSET : EAST_LEAF_OFFSET;
        // Leaves rotate around the frame's pivot; their air is not placed.
        return MazeStructures.settings(rotation(side), GATE_PIVOT.subtract(offset))
                .addProcessor(BlockIgnoreProcessor.AIR);
    }

    /** World position of a gate leaf. */
    public static BlockPos leafPos(Direction side, boolean west) {
        return gateFramePos(side).offset(west ? WEST_LEAF_OFFSET : EAST_LEAF_OFFSET);
    }

    private static boolean placeGladeBody(ServerLevel level, MazeWorld world) {
        StructurePlaceSettings settings = MazeStructures.settings(Rotation.NONE, BlockPos.ZERO);
        Optional<StructureTemplate> whole = MazeStructures.template(level, GLADE);
        if (whole.isPresent()) {
            MazeStructures.placeWithMarkers(level, world, whole.get(), GLADE_ORIGIN, settings);
            return true;
        }
        // Tile templates are optional one by one, so a partial set still counts as placed.
        boolean placedAny = false;
        for (int tileX = 0; tileX < TILES_PER_SIDE; tileX++) {
            for (int tileZ = 0; tileZ < TILES_PER_SIDE; tileZ++) {
                Optional<StructureTemplate> tile = MazeStructures.template(
                        level, "glade/tile_" + tileX + "_" + tileZ);
                if (tile.isEmpty()) {
                    continue;
                }
                // Tile (1,2) lands at (-32,40,0).
                BlockPos pos = GLADE_ORIGIN.offset(tileX * TILE_SIZE, 0, tileZ * TILE_SIZE);
                MazeStructures.placeWithMarkers(level, world, tile.get(), pos, settings);
                placedAny = true;
            }
        }
        return placedAny;
    }

    /**
     * Rebuilds the maze wall cells in the band along the low x and z edges of
     * the glade, skipping gate frame columns. Only wall cells are touched.
     */
    private static void repairGladeWalls(ServerLevel level, MazeWorld world) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int min = -64;
        // bandEnd is -61, so only columns with x or z in -64..-62 are repaired.
        int bandEnd = min + 3;
        int max = 63;
        for (int x = min; x <= max; x++) {
            for (int z = min; z <= max; z++) {
                if ((x < bandEnd || z < bandEnd)
                        && !MazeGrid.isGateFrameColumn(x, z) && world.isWall(x, z)) {
                    MazeRebuilder.buildWall(level, world, pos, x, z);
                }
            }
        }
    }

    private static BlockPos placeBox(ServerLevel level, MazeWorld world) {
        Optional<StructureTemplate> template = MazeStructures.template(level, BOX);
        if (template.isEmpty()) {
            return null;
        }
        StructurePlaceSettings settings = MazeStructures.settings(Rotation.NONE, BlockPos.ZERO);
        BlockPos arrival = null;
        // Markers are read with the same origin and settings as the placement, and if several
        // match, the last one wins.
        for (StructureTemplate.StructureBlockInfo marker
                : MazeStructures.dataMarkers(template.get(), BOX_ORIGIN, settings)) {
            if (ARRIVAL_MARKER.equals(MazeStructures.markerName(marker))) {
                arrival = marker.pos();
            }
        }
        MazeStructures.placeWithMarkers(level, world, template.get(), BOX_ORIGIN, settings);
        if (arrival == null) {
            // A template without the marker lands players in the box's centre.
            arrival = BOX_ORIGIN.offset(BOX_SIZE / 2, 1, BOX_SIZE / 2);
        }
        return arrival;
    }

    private static void placeGate(ServerLevel level, MazeWorld world, Direction side) {
        Optional<StructureTemplate> frame = MazeStructures.template(level, FRAME);
        // The frame is placed first. Leaves drop their air through BlockIgnoreProcessor.AIR, so
        // they add blocks to the frame without carving into it.
        frame.ifPresent(template -> MazeStructures.placeWithMarkers(
                level, world, template, gateFramePos(side), frameSettings(side)));
        Optional<StructureTemplate> westLeaf = MazeStructures.template(level, LEAF_WEST);
        westLeaf.ifPresent(template -> MazeStructures.placeWithMarkers(
                level, world, template, leafPos(side, true), leafSettings(side, true)));
        Optional<StructureTemplate> eastLeaf = MazeStructures.template(level, LEAF_EAST);
        eastLeaf.ifPresent(template -> MazeStructures.placeWithMarkers(
                level, world, template, leafPos(side, false), leafSettings(side, false)));
    }
}
