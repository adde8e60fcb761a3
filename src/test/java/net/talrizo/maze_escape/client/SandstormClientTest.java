/*
 * Checks the client side of a sandstorm against the client's eased intensity. That intensity sets
 * fog distances and colour, the rain level, a haze fill, a looping sound, dust particles and a
 * compass needle that ignores its target. stormUp finds a scorch desert spot by stepping east,
 * starts a storm by command and ticks until the client intensity reaches 0.4. The second test
 * leaves the maze during a storm. It checks that every client effect is gone while the server-side
 * target is still above zero.
 */
package net.talrizo.maze_escape.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.levelgen.Heightmap;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.network.SandstormState;
import net.talrizo.maze_escape.world.MazeZones;

class SandstormClientTest {
    private static final Minecraft MC = Minecraft.getInstance();
    private static TestGame game;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        game.tick(1);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** Out in the open scorch desert with a storm started by command, until the client has eased up to 0.4. */
    private static void stormUp() {
        int x = 0;
        while (!MazeZones.isScorchDesert(game.world(), x, 0) || !MazeZones.isScorchDesert(game.world(), x + 32, 0)) x += 16;
        ServerLevel maze = game.maze();
        // Uses the height of the MOTION_BLOCKING_NO_LEAVES heightmap so the player stands on the
        // surface rather than inside it.
        game.player().teleportTo(maze, x + 16.5, maze.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + 16, 0), 0.5, 0F, 0F);
        game.run("/mazeescape sandstorm start");
        // Waits at most 600 ticks; if the intensity never reaches 0.4, the caller's check fails.
        for (int i = 0; i < 600 && SandstormClient.intensity() < 0.4F; i++) game.tick(1);
    }

    /** A compass pointing 10 blocks east (dx = 10) or west of the player, in the player's level. */
    private static float compassAngle(int dx) {
        ItemStack compass = new ItemStack(Items.COMPASS);
        BlockPos target = MC.player.blockPosition().offset(dx, 0, 0);
        // A tracked lodestone target in the player's own dimension, so the vanilla angle would
        // normally point at it.
        compass.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(GlobalPos.of(MC.level.dimension(), target)), true));
        // Reads the "angle" item property the way item rendering does, for the current player and
        // level, with seed 0.
        return ItemProperties.getProperty(compass, ResourceLocation.withDefaultNamespace("angle")).call(compass, MC.level, MC.player, 0);
    }

    private static boolean hazeDrawn() {
        // Colours are packed ARGB: the low 24 bits must equal 0xD6B27A and the unsigned top byte
        // (alpha) must be above zero, so a fully transparent fill does not count.
        return MC.gameRenderer.lastFrame.fills.stream().anyMatch(c -> (c & 0xFFFFFF) == 0xD6B27A && c >>> 24 > 0);
    }

    @Test
    void serverStormFogsTintsRainsDustsSoundsHazesAndSpinsTheCompass() {
        GameRenderer frame = MC.gameRenderer;
        // First lets any storm from an earlier test fade out, so the fog values read next are the
        // ones without a storm.
        for (int i = 0; i < 400 && SandstormClient.intensity() > 0F; i++) game.tick(1);
        float near = frame.fogStart, far = frame.fogEnd, red = frame.fogRed, green = frame.fogGreen, blue = frame.fogBlue;
        stormUp();
        float c = SandstormClient.intensity();
        assertTrue(c >= 0.4F);
        // Fog is pulled from the storm-free values toward an end of 18 and a start of 0; for
        // example c = 0.5 with a storm-free end of 100 gives 59.
        assertEquals(Mth.lerp(c, far, 18F), frame.fogEnd, 1e-3);
        assertEquals(Mth.lerp(c, near, 0F), frame.fogStart, 1e-3);
        assertEquals(Mth.lerp(c, red, 0.84F), frame.fogRed, 1e-5);
        assertEquals(Mth.lerp(c, green, 0.68F), frame.fogGreen, 1e-5);
        assertEquals(Mth.lerp(c, blue, 0.44F), frame.fogBlue, 1e-5);
        // The client rain is the larger of the server's rain and c × 0.85; at c = 0.4 that is
        // 0.34, unless the weather is already wetter.
        assertEquals(Math.max(game.maze().getRainLevel(1F), c * 0.85F), MC.level.getRainLevel(1F), 1e-6);
        assertTrue(hazeDrawn());
        SandstormSound sound = (SandstormSound) MC.getSoundManager().playing.stream()
                .filter(SandstormSound.class::isInstance).findFirst().orElseThrow();
        assertEquals(c * 0.6F, sound.getVolume(), 0.02F);
        int dust = MC.level.particlesAdded;
        long time = MC.level.getGameTime();
        // While the storm is on, the needle depends only on game time; a target 10 blocks east and
        // one 10 blocks west give the same angle.
        assertEquals(Mth.positiveModulo((float) (time * 0.045 + Math.sin(time * 0.21) * 0.25), 1F), compassAngle(10), 1e-6);
        assertEquals(compassAngle(10), compassAngle(-10));
        game.tick(1);
        // One more tick must add dust particles.
        assertTrue(MC.level.particlesAdded > dust);
    }

    @Test
    void leavingTheMazeFadesTheStormOutAndGivesBackTheWeathersRain() {
        stormUp();
        // Overworld rain is set before leaving, so after the storm fades the client must show
        // exactly this weather value.
        game.server.overworld().setRainLevel(0.9F);
        game.run("/mazeescape leave");
        game.tick(400);
        // The server still targets a storm, yet the client intensity is 0, so leaving the maze
        // alone fades it out.
        assertTrue(SandstormState.target() > 0F);
        assertEquals(0F, SandstormClient.intensity());
        assertEquals(0.9F, MC.level.getRainLevel(1F));
        assertTrue(MC.getSoundManager().playing.stream().noneMatch(SandstormSound.class::isInstance));
        assertTrue(!hazeDrawn());
        assertNotEquals(compassAngle(10), compassAngle(-10));
        // Resets the rain so it does not carry into other tests.
        game.server.overworld().setRainLevel(0F);
    }
}
