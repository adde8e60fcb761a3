/*
 * Writes single columns of the exit area at fixed heights relative to the render origin.
 * renderInterior paves the exit room's floor and places the exit block and the rune stone at fixed
 * interior cells; renderTunnel paves the tunnel floor, with sand that thins out over its first
 * rows from the minimum-z end. Each writes only through the ColumnWriter, and its result depends
 * only on the column's coordinates and the room or site.
 */
package net.talrizo.maze_escape.maze.room;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.registry.ModBlocks;

/**
 * Builds the floor of the exit room, with its exit block and rune stone, and the floor of the tunnel
 * leading to it.
 */
public final class ExitRoomRenderer {
    private ExitRoomRenderer() {}

    private static final int FLOOR = 40; // interior floor offset from the render origin
    private static final int ROOM_LIGHT_OFFSET = 4;
    private static final int ROOM_LIGHT_SPACING = 4;
    private static final int TUNNEL_LIGHT_SPACING = 4;
    /**
     * Percent chance of sand on each of the first six tunnel rows, counted from tunnelMinZ; from
     * the seventh row on no sand is placed.
     */
    private static final int[] SAND_CHANCE = {100, 100, 80, 55, 30, 12};

    private static final BlockState DEEPSLATE_BRICKS = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    private static final BlockState POLISHED_DEEPSLATE = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
    private static final BlockState POLISHED_BLACKSTONE_BRICKS = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState SAND = Blocks.SAND.defaultBlockState();
    private static final BlockState FLOOR_LIGHT = Blocks.SEA_LANTERN.defaultBlockState();
    private static final int RUNE_STONE_OFFSET = 3;

    public static void renderInterior(MazeRoom room, int x, int z, RoomRenderer.ColumnWriter out) {
        int ix = room.interiorX(x);
        int iz = room.interiorZ(z);
        int size = room.interiorSize();
        // center uses integer division, e.g. size 13 gives 6; sea lanterns sit on the two rows 4
        // blocks either side of it, wherever iz % 4 == 2.
        int center = size / 2;
        boolean lightRow = Math.abs(ix - center) == ROOM_LIGHT_OFFSET;
        boolean lightSpot = lightRow && iz % ROOM_LIGHT_SPACING == 2;
        if (lightSpot) {
            out.set(FLOOR, FLOOR_LIGHT);
        } else {
            out.set(FLOOR, (ix + iz) % 2 == 0 ? DEEPSLATE_BRICKS : POLISHED_DEEPSLATE);
        }
        // the exit block
        if (ix == center && iz == 3) {
            // The floor under this cell is already written, so the exit block stands on it one
            // block up; neither placement returns early.
            out.set(FLOOR + 1, ModBlocks.EXIT_BLOCK.get().defaultBlockState());
        }
        // the rune stone on a polished deepslate base, next to the exit block
        if (ix == center + 3 && iz == 3) {
            out.set(FLOOR + 1, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            out.set(FLOOR + 2, ModBlocks.RUNE_STONE.get().defaultBlockState());
        }
    }

    public static void renderTunnel(ExitSite site, int x, int z, RoomRenderer.ColumnWriter out) {
        // fromEnd counts rows from the tunnel's minimum z; z must not be below tunnelMinZ, or the
        // negative index fails the array lookup. E.g. fromEnd 2 gives sand where hash(x, z) < 80,
        // about 80% of columns.
        int fromEnd = z - site.tunnelMinZ();
        if (fromEnd < SAND_CHANCE.length && hash(x, z) < SAND_CHANCE[fromEnd]) {
            out.set(FLOOR, SAND);
            return;
        }
        boolean edge = Math.abs(x - site.gateCenterX()) == 5;
        // Lights run along both edges five blocks from the gate centre on every fourth z; floorMod
        // keeps the spacing even across negative z.
        if (edge && Math.floorMod(z, TUNNEL_LIGHT_SPACING) == 0) {
            out.set(FLOOR, FLOOR_LIGHT);
            return;
        }
        out.set(FLOOR, POLISHED_BLACKSTONE_BRICKS);
    }

    /** Deterministic per-cell value in [0,100). */
    private static int hash(int x, int z) {
        // Int arithmetic wraps on overflow, so value may be negative; floorMod, unlike %, still
        // folds it into 0 to 99.
        int value = x * 73428767 ^ z * 912931 ^ 0x5F3759DF;
        value ^= value >>> 13;
        value *= 0x5BD1E995;
        value ^= value >>> 15;
        return Math.floorMod(value, 100);
    }
}
