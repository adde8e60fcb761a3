/*
 * Tests the Scorch sandstorm against one shared game configured for 120-second storms and a fixed
 * 15-minute pause. Setup enters the maze and picks an open-desert spot 12 blocks east of the first
 * depot. Before each test the player is moved there in survival with no effects. Tests start
 * storms by command, advance ticks and read the SandstormState target, the slowness effect, nearby
 * husks and server output lines. Teardown stops any storm and waits 200 ticks before shutting
 * down.
 */
package net.talrizo.maze_escape.scorch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.network.SandstormState;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SandstormTest {
    static TestGame game;
    static BlockPos open;

    @BeforeAll
    static void start() {
        // The shortest default pause, so the storm clock is left as a default game would have it.
        game = TestGame.start("[sandstorm]", "sandstormMinPauseMinutes = 15", "sandstormMaxPauseMinutes = 15",
                "sandstormMinDurationSeconds = 120", "sandstormMaxDurationSeconds = 120");
        game.run("/mazeescape enter");
        BlockPos depot = ScorchSites.depots(game.world()).get(0);
        // The motion-blocking heightmap position is the first space above the topmost solid block,
        // so the player stands on the surface.
        open = game.maze().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, depot.offset(12, 0, 0));
    }

    @BeforeEach
    void intoTheOpenDesert() {
        ServerPlayer player = game.player();
        player.setGameMode(GameType.SURVIVAL);
        player.teleportTo(game.maze(), open.getX() + 0.5, open.getY(), open.getZ() + 0.5, 0, 0);
        player.removeAllEffects();
    }

    @AfterAll
    static void stop() {
        game.run("/mazeescape sandstorm stop");
        game.tick(200);
        game.stop();
    }

    /** A storm reaches the client, slows and spawns husks, ends with the advancement; the next is warned of. */
    @Test
    void stormRagesEndsAndTheNextIsWarned() {
        ServerPlayer player = game.player();
        ServerLevel level = game.maze();
        // A fixed seed for the level's random makes the husk spawns repeatable.
        level.random.setSeed(6);
        assertTrue(game.run("/mazeescape sandstorm start").contains("A sandstorm sweeps across the Scorch"));
        game.tick(120);
        // After 120 ticks in the open the target intensity has settled near 0.6.
        assertEquals(0.6F, SandstormState.target(), 0.01F);
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        game.tick(2000);
        assertFalse(level.getEntitiesOfClass(Husk.class, player.getBoundingBox().inflate(32)).isEmpty());
        // By this point 2120 ticks have run. The next 400 take the total to 2520, past the 2400
        // ticks of a 120-second storm.
        int before = game.server.output().size();
        game.tick(400);
        assertFalse(Sandstorm.isActive());
        assertEquals(0F, SandstormState.target());
        assertTrue(game.server.output().subList(before, game.server.output().size()).contains(
                "[advancement] Player has made the advancement [Weather the Storm]"));

        // The 15-minute pause is 18000 ticks. If the storm ended near tick 2400, the next one
        // starts near tick 20400. Ticking 17599 from tick 2520 reaches 20119, where the warning
        // has shown and no storm runs. The final 401 ticks reach 20520, past the start.
        game.tick(15 * 60 * 20 - 401);
        assertTrue(game.server.output().contains("[actionbar] A sandstorm is coming!"));
        assertFalse(Sandstorm.isActive());
        game.tick(401);
        assertTrue(Sandstorm.isActive(), "the scheduled storm starts");
    }

    /** A roof shields most of a storm, the maze all of it, creative players are not slowed; stop fades it. */
    @Test
    void shelterMazeCreativeAndStop() {
        ServerPlayer player = game.player();
        // A stone block three above the player's feet acts as a roof, so after 220 ticks the
        // target is 0.15 and no slowness is applied.
        game.maze().setBlock(open.above(3), Blocks.STONE.defaultBlockState(), 3);
        game.run("/mazeescape sandstorm start");
        game.tick(220);
        assertEquals(0.15F, SandstormState.target(), 0.001F);
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        game.maze().setBlock(open.above(3), Blocks.AIR.defaultBlockState(), 3);

        // In the open again, creative mode still gets the full target of 1 but is not slowed.
        player.setGameMode(GameType.CREATIVE);
        game.tick(20);
        assertEquals(1F, SandstormState.target());
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));

        // Inside the maze at the origin the storm target drops to 0.
        player.teleportTo(game.maze(), 0.5, 41, 0.5, 0, 0);
        game.tick(10);
        assertEquals(0F, SandstormState.target());

        assertTrue(game.run("/mazeescape sandstorm stop").contains("The sandstorm is dying down"));
        // Stopping fades the storm, and 200 ticks are enough for it to end, so a second stop finds
        // none.
        game.tick(200);
        assertFalse(Sandstorm.isActive());
        assertTrue(game.run("/mazeescape sandstorm stop").contains("There is no sandstorm right now"));
    }
}
