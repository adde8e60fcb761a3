/*
 * Checks, in one shared game with 1200-tick days and nights, that district archways and timed wall
 * segments follow the day schedule. It also checks that crossing into a district prints a hint or
 * a title. at() probes a column at height 60, and nextDay() flips night then day with one tick
 * after each. move() teleports the player and returns only the output added during the given
 * ticks. Both tests advance the same clock.
 */
package net.talrizo.maze_escape.maze.sector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeWorld;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TimedWallsTest {
    static TestGame game;

    @BeforeAll
    static void start() {
        game = TestGame.start("[cycle]", "dayLength = 1200", "nightLength = 1200");
        game.run("/mazeescape enter");
        game.tick(1);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    static BlockPos at(int[] column) {
        return new BlockPos(column[0], 60, column[1]);
    }

    static void nextDay() {
        game.run("/mazeescape night");
        game.tick(1);
        game.run("/mazeescape day");
        game.tick(1);
    }

    static String move(BlockPos pos, int ticks) {
        game.player().teleportTo(game.maze(), pos.getX() + 0.5, 41, pos.getZ() + 0.5, 0, 0);
        int before = game.server.output().size();
        game.tick(ticks);
        List<String> out = game.server.output();
        return String.join("\n", out.subList(before, out.size()));
    }

    /** Archways open on alternate days per district, closed ones are hinted, and a district entered is titled. */
    @Test
    void archwaysFollowTheDayAndDistrictsAreAnnounced() {
        ServerLevel level = game.maze();
        BlockPos first = at(Districts.archColumns(0).get(7));
        BlockPos second = at(Districts.archColumns(1).get(7));
        // Reading the states loads both chunks before the two ticks, so the checks see chunks the
        // game has had ticks to update.
        level.getBlockState(first);
        level.getBlockState(second);
        game.tick(2);
        // On the starting day, district 0's archway column is open and district 1's is closed.
        assertTrue(level.getBlockState(first).isAir());
        assertFalse(level.getBlockState(second).isAir());
        BlockPos marker = Districts.marker(1);
        // District index 1 is announced as sector 2, and standing at its marker gives only the
        // closed-gate hint, with no title.
        String hint = move(marker, 20);
        assertTrue(hint.contains("The gate of sector 2 is closed"));
        assertFalse(hint.contains("[title]"));
        // Steps 40 blocks further from the origin along the sign of each marker coordinate, and a
        // zero coordinate stays put. A marker at x -100, z 50 moves to x -140, z 90. The point is
        // then shifted east until it is off a wall.
        BlockPos inside = marker.offset(Integer.signum(marker.getX()) * 40, 0, Integer.signum(marker.getZ()) * 40);
        while (game.world().isWall(inside.getX(), inside.getZ())) {
            inside = inside.east();
        }
        assertEquals(1, Districts.of(MazeGrid.sectorIndex(inside.getX()), MazeGrid.sectorIndex(inside.getZ())));
        assertTrue(move(inside, 10).contains("[title] Sector 2"));
        // One block further inside the same district gives no title, so the title appears only on
        // entry.
        assertFalse(move(inside.east(), 10).contains("[title]"));
        nextDay();
        game.tick(120);
        // After one more day the pattern is reversed: district 0 closes and district 1 opens.
        assertFalse(level.getBlockState(first).isAir());
        assertTrue(level.getBlockState(second).isAir());
    }

    /** Timed wall segments stand or open by their schedule when loaded and when the schedule turns. */
    @Test
    void timedSegmentsFollowTheirSchedule() {
        ServerLevel level = game.maze();
        MazeWorld world = game.world();
        List<TimedWalls.Segment> segments = TimedWalls.segments(world, 4, 1);
        assertFalse(segments.isEmpty());
        for (TimedWalls.Segment segment : segments) {
            level.getBlockState(at(segment.columns().get(0)));
        }
        game.tick(2);
        for (TimedWalls.Segment segment : segments) {
            // Only each segment's first column is checked here, after loading its chunk. Every
            // column is checked once the schedule has turned.
            assertEquals(TimedWalls.isOpen(world, segment), level.getBlockState(at(segment.columns().get(0))).isAir());
        }
        // With 1200-tick days and nights a cycle lasts 2400 ticks, so each block of 4800 ticks
        // spans two cycles. Days are skipped until the clock enters the next block.
        long epoch = world.state().clock() / 4800;
        while (world.state().clock() / 4800 == epoch) {
            nextDay();
        }
        game.tick(120);
        for (TimedWalls.Segment segment : segments) {
            for (int[] column : segment.columns()) {
                assertEquals(TimedWalls.isOpen(world, segment), level.getBlockState(at(column)).isAir());
            }
        }
    }
}
