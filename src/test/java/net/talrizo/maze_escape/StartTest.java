package net.talrizo.maze_escape;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void enterAndInfoFromTheStart() {
        TestGame game = TestGame.start();
        try {
            assertTrue(game.run("/mazeescape enter").contains("Entered the maze"));
            assertTrue(game.run("/mazeescape info").contains("generation 0"));
        } finally {
            game.stop();
        }
    }
}
