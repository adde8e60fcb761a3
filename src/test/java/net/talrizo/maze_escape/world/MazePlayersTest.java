/*
 * Runs the game twice in one temporary directory to simulate logging out and back in. The first
 * session enters the maze and waits 400 ticks at 20.5, 41, 20.5; the lid is still closed. It then
 * moves the player to 0.5, 35, 0.5 and stops, which saves that position. The second session loads
 * the player there, sees the lid open within 100 ticks, and checks that leave still returns to the
 * home recorded before the first entry.
 */
package net.talrizo.maze_escape.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.MazeState;
import org.junit.jupiter.api.Test;

/** A player who logs in inside the box gets the lid opened, and keeps the way home. */
class MazePlayersTest {
    @Test
    void loginInTheBoxOpensTheLid() throws Exception {
        Path dir = Files.createTempDirectory("maze_escape");
        TestGame game = TestGame.at(dir);
        // Read before entering the maze and compared with the position after leaving in the second
        // session.
        Vec3 home = game.player().position();
        try {
            game.tick(5);
            game.run("/mazeescape enter");
            game.player().teleportTo(game.maze(), 20.5, 41, 20.5, 0, 0);
            game.tick(400);
            assertFalse(game.world().state().isLidOpen());
            // This position is saved with the world when the game stops, so the second session
            // loads the player here.
            game.player().teleportTo(game.maze(), 0.5, 35, 0.5, 0, 0);
        } finally {
            game.stop();
        }

        game = TestGame.at(dir);
        try {
            ServerPlayer player = game.player();
            MazeState state = game.world().state();
            assertEquals(MazeDimensions.MAZE_LEVEL, player.level().dimension());
            assertFalse(state.isLidOpen());
            game.tick(100);
            assertTrue(state.isLidOpen());
            game.run("/mazeescape leave");
            assertEquals(Level.OVERWORLD, player.level().dimension());
            assertEquals(home, player.position());
        } finally {
            game.stop();
        }
    }
}
