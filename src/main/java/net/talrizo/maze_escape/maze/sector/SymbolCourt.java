/*
 * Picks one side of a room for an iron-bar gate and reports where that gate lies, both as cell
 * bands and as block columns. Every query calls gateSide, which seeds a fresh random source from
 * the room's seed, so the same room always gives the same side without any stored state. The two
 * day helpers map a day number onto the eight-day cycle.
 */
package net.talrizo.maze_escape.maze.sector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeRoom;

public final class SymbolCourt {

    public static final int CYCLE = 8;
    public static final int BAR_HEIGHT = 12;
    private static final int SIDE_SALT = 0x5C0;

    private static final int WEST = 0;
    private static final int NORTH = 1;
    private static final int EAST = 2;
    private static final int SOUTH = 3;
    private static final int SIZE = 16;

    private static final BlockState BARS_ALONG_X =
        Blocks.IRON_BARS.defaultBlockState().setValue(IronBarsBlock.EAST, true).setValue(IronBarsBlock.WEST, true);
    private static final BlockState BARS_ALONG_Z =
        Blocks.IRON_BARS.defaultBlockState().setValue(IronBarsBlock.NORTH, true).setValue(IronBarsBlock.SOUTH, true);

    private SymbolCourt() {
    }

    /**
     * West and north are always candidates. East or south is added only when the room's far edge
     * stays inside the 16-cell bound: cellX 12 with size 4 gives 16, so east is left out. Seeding
     * from seed XOR SIDE_SALT makes the pick depend only on the seed and not on the level's shared
     * random.
     */
    public static int gateSide(MazeRoom room) {
        List<Integer> sides = new ArrayList<>();
        sides.add(WEST);
        sides.add(NORTH);
        if (room.cellX() + room.size() < SIZE) {
            sides.add(EAST);
        }
        if (room.cellZ() + room.size() < SIZE) {
            sides.add(SOUTH);
        }
        RandomSource random = RandomSource.create(room.seed() ^ SIDE_SALT);
        return sides.get(random.nextInt(sides.size()));
    }

    /**
     * westBand selects a boundary across x, and otherwise one across z. Only the single band at
     * the room's first row or column on the chosen side counts; east and south use the far edge
     * endX or endZ.
     */
    public static boolean isGateBand(MazeRoom room, boolean westBand, int cellX, int cellZ) {
        int side = gateSide(room);
        int endX = room.cellX() + room.size();
        int endZ = room.cellZ() + room.size();
        return switch (side) {
            case WEST -> westBand && cellX == room.cellX() && cellZ == room.cellZ();
            case NORTH -> !westBand && cellZ == room.cellZ() && cellX == room.cellX();
            case EAST -> westBand && cellX == endX && cellZ == room.cellZ();
            default -> !westBand && cellZ == endZ && cellX == room.cellX();
        };
    }

    /**
     * Both edges count, over the half-open span from start to start plus size.
     */
    public static boolean isPerimeterBand(MazeRoom room, boolean westBand, int cellX, int cellZ) {
        int endX = room.cellX() + room.size();
        int endZ = room.cellZ() + room.size();
        if (westBand) {
            return (cellX == room.cellX() || cellX == endX) && cellZ >= room.cellZ() && cellZ < endZ;
        }
        return (cellZ == room.cellZ() || cellZ == endZ) && cellX >= room.cellX() && cellX < endX;
    }

    /**
     * Returns fifteen columns: depth 0 to 2 across the boundary times offset 3 to 7 along it,
     * inside the first cell of the gated side. For a west gate with origin 0, cellX 2 and cellZ 1,
     * x runs 16 to 18 and z runs 11 to 15.
     */
    public static List<int[]> barColumns(MazeRoom room) {
        List<int[]> columns = new ArrayList<>();
        int side = gateSide(room);
        int cell = 8;
        int wall = 3;
        int originX = MazeGrid.sectorOrigin(room.sectorX());
        int originZ = MazeGrid.sectorOrigin(room.sectorZ());
        int endX = room.cellX() + room.size();
        int endZ = room.cellZ() + room.size();
        for (int offset = wall; offset < cell; offset++) {
            for (int depth = 0; depth < wall; depth++) {
                switch (side) {
                    case WEST -> columns.add(new int[] {
                        originX + room.cellX() * cell + depth,
                        originZ + room.cellZ() * cell + offset
                    });
                    case NORTH -> columns.add(new int[] {
                        originX + room.cellX() * cell + offset,
                        originZ + room.cellZ() * cell + depth
                    });
                    case EAST -> columns.add(new int[] {
                        originX + endX * cell + depth,
                        originZ + room.cellZ() * cell + offset
                    });
                    default -> columns.add(new int[] {
                        originX + room.cellX() * cell + offset,
                        originZ + endZ * cell + depth
                    });
                }
            }
        }
        return columns;
    }

    /**
     * Each call rebuilds the list and scans it.
     */
    public static boolean isGateColumn(MazeRoom room, int x, int z) {
        for (int[] column : barColumns(room)) {
            if (column[0] == x && column[1] == z) {
                return true;
            }
        }
        return false;
    }

    /**
     * West and east gates run along z, so their bars join north and south.
     */
    public static BlockState bars(MazeRoom room) {
        int side = gateSide(room);
        return side == WEST || side == EAST ? BARS_ALONG_Z : BARS_ALONG_X;
    }

    /**
     * floorMod keeps negative days in range, giving 1 through 8; day -1 gives 8.
     */
    public static int dayInCycle(long day) {
        return Math.floorMod(day, CYCLE) + 1;
    }

    /**
     * This compares against the zero-based remainder, so it matches one less than dayInCycle for
     * the same day.
     */
    public static boolean isOpenDay(long day, int district) {
        return Math.floorMod(day, CYCLE) == district;
    }
}
