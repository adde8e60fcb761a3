/*
 * Runs trap scenarios in the maze level against one shared game whose day and night each last 1200
 * ticks. Each test places or finds a trap, teleports the player with moveTo, switches game mode,
 * advances ticks and then reads block states, pit state or player health. The cycle runs across
 * tests, so the pitfall test forces night and then day by command rather than waiting for them.
 * Health is reset to 20 in the tests that measure damage.
 */
package net.talrizo.maze_escape.maze.trap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.block.SpikeTrapBlock;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.registry.ModBlocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TrapsTest {
    static TestGame game;

    @BeforeAll
    static void start() {
        // The section header and its key = value lines become the game's config, so one full day
        // and night take 2400 ticks.
        game = TestGame.start("[cycle]", "dayLength = 1200", "nightLength = 1200");
        game.run("/mazeescape enter");
        // One tick after entering lets the entry take effect before any test teleports the player.
        game.tick(1);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Teleports into the maze level with yaw and pitch both zero.
     */
    static void moveTo(double x, double y, double z) {
        game.player().teleportTo(game.maze(), x, y, z, 0, 0);
    }

    /** A pit's cover collapses under a survival player, not a creative one, and comes back the next day. */
    @Test
    void pitfallCollapsesAndReturnsNextDay() {
        ServerLevel level = game.maze();
        MazeWorld world = game.world();
        PitArea pit = null;
        // Walks east from x = 200 and tries z from -64 to 63 in each column until CorridorPits.at
        // returns a pit. The outer loop has no upper bound, so it ends only once a pit is found on
        // that strip.
        for (int x = 200; pit == null; x++) {
            for (int z = -64; pit == null && z < 64; z++) {
                pit = CorridorPits.at(world, x, z);
            }
        }
        // The cover block sits one block inside the pit's min corner at y 40, directly under the y
        // 41 floor the player stands on.
        BlockPos cover = new BlockPos(pit.minX() + 1, 40, pit.minZ() + 1);
        ServerPlayer player = game.player();
        player.setGameMode(GameType.CREATIVE);
        moveTo(pit.centerX(), 41, pit.centerZ());
        // In creative mode, 80 ticks over the pit leave the cover whole.
        game.tick(80);
        assertTrue(level.getBlockState(cover).is(Blocks.MOSS_BLOCK));
        player.setGameMode(GameType.SURVIVAL);
        // In survival the cover still holds after 50 ticks but is air after 65, so the collapse
        // comes after a delay that ends between those two points.
        game.tick(50);
        assertTrue(level.getBlockState(cover).is(Blocks.MOSS_BLOCK));
        game.tick(15);
        assertTrue(level.getBlockState(cover).isAir());
        assertTrue(world.state().isPitCollapsed(pit.key()));
        // the same day, or with a player down in the pit, it stays open
        game.tick(100);
        assertTrue(level.getBlockState(cover).isAir());
        // Drops the player to y 20 inside the pit and forces night and then day, so a new day
        // begins while someone is down in the pit.
        moveTo(pit.centerX(), 20, pit.centerZ());
        game.run("/mazeescape night");
        game.tick(1);
        game.run("/mazeescape day");
        game.tick(100);
        assertTrue(level.getBlockState(cover).isAir());
        // Ten blocks east of the pit centre no one is inside it, and the new day has already
        // begun, so the cover comes back and the collapsed flag clears.
        moveTo(pit.centerX() + 10, 41, pit.centerZ());
        game.tick(100);
        assertTrue(level.getBlockState(cover).is(Blocks.MOSS_BLOCK));
        assertFalse(world.state().isPitCollapsed(pit.key()));
    }

    /** An arrow trap shoots at a survival player in front of it with a clear view, not through a wall. */
    @Test
    void arrowTrapShootsAtPlayersInFront() {
        ServerLevel level = game.maze();
        ServerPlayer player = game.player();
        // The trap faces east at block (30, 42, -30). The player at x 36.5, z -29.5 stands six
        // blocks east of its centre in the same z row, one block lower.
        BlockPos trap = new BlockPos(30, 42, -30);
        level.setBlockAndUpdate(trap, ModBlocks.ARROW_TRAP.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        moveTo(36.5, 41, -29.5);
        player.setHealth(20);
        // Stone bricks two blocks east of the trap block the line of sight, so 25 ticks pass with
        // no damage.
        level.setBlockAndUpdate(trap.east(2), Blocks.STONE_BRICKS.defaultBlockState());
        game.tick(25);
        assertEquals(20, player.getHealth());
        // Once the wall is gone, a hit lands within 12 ticks.
        level.removeBlock(trap.east(2), false);
        game.tick(12);
        float hit = player.getHealth();
        assertTrue(hit < 20);
        // Four blocks south the player is off the trap's line, and health stays at the value
        // recorded after the hit.
        moveTo(36.5, 41, -25.5);
        game.tick(40);
        assertEquals(hit, player.getHealth());
    }

    /** A spike trap pops up under a player, hurts them and retracts later; creative players pass. */
    @Test
    void spikeTrapHurtsAndRetracts() {
        ServerLevel level = game.maze();
        ServerPlayer player = game.player();
        // The player at (-29.5, 41, 30.5) stands at the centre of the spike block's own space.
        BlockPos spikes = new BlockPos(-30, 41, 30);
        level.setBlockAndUpdate(spikes, ModBlocks.SPIKE_TRAP.get().defaultBlockState());
        player.setGameMode(GameType.CREATIVE);
        moveTo(-29.5, 41, 30.5);
        game.tick(2);
        assertFalse(level.getBlockState(spikes).getValue(SpikeTrapBlock.EXTENDED));
        player.setGameMode(GameType.SURVIVAL);
        player.setHealth(20);
        // Two survival ticks are enough for the spikes to extend and deal damage.
        game.tick(2);
        assertTrue(level.getBlockState(spikes).getValue(SpikeTrapBlock.EXTENDED));
        assertTrue(player.getHealth() < 20);
        // Four blocks east the player is off the trap, and the spikes retract within 30 ticks.
        moveTo(-25.5, 41, 30.5);
        game.tick(30);
        assertFalse(level.getBlockState(spikes).getValue(SpikeTrapBlock.EXTENDED));
    }
}
