/*
 * Tests night-time wall shifting in one shared game with 1200-tick days and nights. Setup puts the
 * player on the first quiet corridor column at or east of x 120 on row z 4. stale() counts columns
 * in a chunk where the world's layout and the placed blocks disagree, and the shift test measures
 * it near the player and on a far chunk that stays unloaded across nightfall. The push-out test
 * starts from wherever the player then stands.
 */
package net.talrizo.maze_escape.maze.shift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeWorld;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MazeShifterTest {
    static TestGame game;

    @BeforeAll
    static void start() {
        game = TestGame.start("[cycle]", "dayLength = 1200", "nightLength = 1200");
        game.run("/mazeescape enter");
        MazeWorld world = game.world();
        int x = 120;
        while (!world.isQuietCorridor(x, 4)) {
            x++;
        }
        game.player().teleportTo(game.maze(), x + 0.5, 41, 4.5, 0, 0);
        game.tick(1);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** Maze columns of a chunk whose blocks disagree with the sector's current layout (as the rebuilder sees them). */
    static int stale(ServerLevel level, MazeWorld world, int chunkX, int chunkZ) {
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        int count = 0;
        // A chunk spans block coordinates chunk*16 through chunk*16+15 on each axis: chunk -30
        // covers x -480 to -465.
        for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) {
            for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) {
                if (world.isShiftable(MazeGrid.sectorIndex(x), MazeGrid.sectorIndex(z))
                        && !MazeGrid.isGateFrameColumn(x, z) && world.roomAt(x, z) == null
                        && !world.isMechanicalColumn(x, z)
                        && world.isWall(x, z) != MazeRebuilder.isWallColumn(level, probe, x, z)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Nightfall shifts the sectors; walls near the player slide, the rest is rebuilt, stale chunks on load. */
    @Test
    void nightfallShiftsTheWalls() {
        ServerLevel level = game.maze();
        MazeWorld world = game.world();
        ChunkPos near = new ChunkPos(game.player().blockPosition());
        // The far chunk is loaded and then unloaded, so it is absent from memory when night falls.
        ChunkPos far = new ChunkPos(-30, 2);
        level.getChunk(far.x, far.z);
        level.unloadChunk(far.x, far.z);
        int variant = world.variant(1, 0);
        game.run("/mazeescape night");
        game.tick(1);
        // Nightfall raises the variant of sector 1,0 by exactly one.
        assertEquals(variant + 1, world.variant(1, 0));
        assertTrue(world.animator().activeCount() > 0);
        int changed = 0;
        // Nine chunks in a row along x, centred on the player's chunk, are checked.
        for (int dx = -4; dx <= 4; dx++) {
            changed += stale(level, world, near.x + dx, near.z);
        }
        // Right after nightfall the placed blocks still lag the new layout, which shows a shift
        // happened.
        assertTrue(changed > 0);
        // Three hundred ticks let the slide animations and the rebuild queue drain, after which no
        // nearby column may be stale.
        game.tick(300);
        assertEquals(0, world.animator().activeCount());
        assertEquals(0, world.rebuilder().pending());
        for (int dx = -4; dx <= 4; dx++) {
            assertEquals(0, stale(level, world, near.x + dx, near.z));
        }
        int farVariant = world.variant(MazeGrid.sectorIndex(far.getMinBlockX()), 0);
        // While unloaded, the far chunk's recorded variant still differs from its sector's current
        // one.
        assertNotEquals(farVariant, world.state().chunkVariant(far.toLong()));
        level.getChunk(far.x, far.z);
        game.tick(2);
        // Loading the chunk again and ticking twice brings its walls up to date and records the
        // current variant for it.
        assertEquals(0, stale(level, world, far.x, far.z));
        assertEquals(farVariant, world.state().chunkVariant(far.toLong()));
    }

    /** A player caught inside a wall is pushed to the nearest open column. */
    @Test
    void playersArePushedOutOfWalls() {
        ServerLevel level = game.maze();
        MazeWorld world = game.world();
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        int x = game.player().getBlockX();
        // Walks east from the player's column along z 4 to the first column the placed blocks mark
        // as wall.
        while (!MazeRebuilder.isWallColumn(level, probe, x, 4)) {
            x++;
        }
        game.player().teleportTo(level, x + 0.5, 41, 4.5, 0, 0);
        assertTrue(game.player().isInWall());
        // Within five ticks the player has to be moved out, onto a column the layout itself marks
        // as open.
        game.tick(5);
        assertFalse(game.player().isInWall());
        assertFalse(world.isWall(game.player().getBlockX(), game.player().getBlockZ()));
    }
}
