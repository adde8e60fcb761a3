/*
 * Reads generated maze chunks through a shared TestGame and checks features placed from the
 * world's own planning code. The features are district 0's archway towers and number plate, a
 * symbol room's rune matching the exit code, a corridor pit, a ladder shaft, an arrow trap's
 * facing and the exit block. Each one is first located by asking MazeWorld, Districts,
 * RoomPlanner, CorridorPits or ExitSite where it is, and then the block placed there is compared
 * with what it should be.
 */
package net.talrizo.maze_escape.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.maze.exit.ExitCode;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.maze.room.RoomPlanner;
import net.talrizo.maze_escape.maze.sector.Districts;
import net.talrizo.maze_escape.maze.trap.CorridorPits;
import net.talrizo.maze_escape.maze.trap.PitArea;
import net.talrizo.maze_escape.registry.ModBlocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MazeChunkGeneratorTest {
    static TestGame game;

    @BeforeAll
    static void start() {
        game = TestGame.start();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** Maze chunks come out of the generator with district towers and numbers, a symbol room, pits, shafts, traps
     *  and the exit block. */
    @Test
    void mazeChunksHoldWallsDistrictsRoomsAndPits() {
        ServerLevel level = game.maze();
        MazeWorld world = game.world();
        // district 0's archway: gate towers rise to y 104, the number plate shows a "1" in blackstone
        BlockPos marker = Districts.marker(0);
        int towers = 0;
        int digit = 0;
        // A 33 by 33 square centred on the district marker.
        for (int x = marker.getX() - 16; x <= marker.getX() + 16; x++) {
            for (int z = marker.getZ() - 16; z <= marker.getZ() + 16; z++) {
                if (level.getBlockState(new BlockPos(x, 104, z)).is(Blocks.POLISHED_DEEPSLATE)) {
                    towers++;
                }
                for (int y = 46; y <= 55; y++) {
                    if (level.getBlockState(new BlockPos(x, y, z)).is(Blocks.POLISHED_BLACKSTONE)) {
                        digit++;
                    }
                }
            }
        }
        // Exact counts: 40 polished deepslate blocks at y 104 from the towers, and 32 polished
        // blackstone blocks in y 46 to 55 forming the digit.
        assertEquals(40, towers);
        assertEquals(32, digit);
        // The marker block itself is open air standing on a solid block.
        assertTrue(level.getBlockState(marker).isAir() && !level.getBlockState(marker.below()).isAir());

        // the symbol room's rune wall carries the exit code's rune for that room
        BlockPos center = RoomPlanner.symbolRoomCenter(world, 0);
        MazeRoom room = world.roomAt(center.getX(), center.getZ());
        assertEquals(RoomType.SYMBOL, room.type());
        // The room's variant indexes the exit code. Runes are numbered from 1, so rune r is found
        // at index r - 1 of ModBlocks.RUNES.
        int rune = ExitCode.forWorld(world)[room.variant()];
        BlockState runeBlock = level.getBlockState(new BlockPos(room.worldMinX() + 7, 43, room.worldMinZ() + 4));
        assertEquals(ModBlocks.RUNES.get(rune - 1).get(), runeBlock.getBlock());

        // a corridor pit: a moss cover over a hollow reaching down to y 14
        PitArea pit = null;
        // Searches x 200 to 399 and z -64 to 63; the pit == null condition stops both loops at the
        // first pit found.
        for (int x = 200; pit == null && x < 400; x++) {
            for (int z = -64; pit == null && z < 64; z++) {
                pit = CorridorPits.at(world, x, z);
            }
        }
        assertNotNull(pit);
        // The pit's minimum corner is moss at y 40, the corridor floor, and air at y 30 inside the
        // hollow.
        assertTrue(level.getBlockState(new BlockPos(pit.minX(), 40, pit.minZ())).is(Blocks.MOSS_BLOCK));
        assertTrue(level.getBlockState(new BlockPos(pit.minX(), 30, pit.minZ())).isAir());

        // a ladder shaft beside a safe pit, an arrow trap facing its corridor, the exit room's exit block
        BlockPos shaft = null;
        BlockPos trap = null;
        // There is no upper bound on x: the scan goes on until both a shaft and a trap have been
        // found. Shafts are checked at y 20 and traps at y 42.
        for (int x = 64; shaft == null || trap == null; x++) {
            for (int z = -64; z < 64; z++) {
                if (shaft == null && CorridorPits.isShaft(world, x, z)) {
                    shaft = new BlockPos(x, 20, z);
                }
                if (trap == null && world.arrowTrapFacing(x, z) != null) {
                    trap = new BlockPos(x, 42, z);
                }
            }
        }
        assertTrue(level.getBlockState(shaft).is(Blocks.LADDER));
        // The placed trap block's FACING must equal the direction that arrowTrapFacing reports for
        // that column.
        assertEquals(world.arrowTrapFacing(trap.getX(), trap.getZ()),
                level.getBlockState(trap).getValue(HorizontalDirectionalBlock.FACING));
        assertTrue(level.getBlockState(ExitSite.of(world).terminalPos()).is(ModBlocks.EXIT_BLOCK.get()));
    }
}
