/*
 * Checks the client camera shake on a running game whose client config scales every shake by 0.5.
 * The first test enters the maze and waits for a shake to start. It then compares the renderer's
 * yaw, pitch and roll with offsets computed from the shake intensity and tick count, and waits for
 * the shake to fade out. The second test calls MazeNetwork directly to show that a weaker shake
 * does not lower a stronger one, how intensity decays each tick, and how a positional shake
 * depends on distance. Both tests share one static server.
 */
package net.talrizo.maze_escape.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.talrizo.maze_escape.network.MazeNetwork;

class CameraShakeTest {
    private static MinecraftServer server;

    /** The start with config/maze_escape-client.toml setting effects.cameraShake to 0.5. */
    @BeforeAll
    static void start() throws IOException {
        // A fresh temporary game directory, so the config file written below is the one read when
        // the game starts.
        Path dir = Files.createTempDirectory("maze_escape");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/maze_escape-client.toml"), "[effects]\ncameraShake = 0.5\n");
        server = Main.start(dir);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static void tick(int ticks) {
        // Each pass runs one server tick; the waits and decay counts below are all in these ticks.
        for (int i = 0; i < ticks; i++) server.tickOnce();
    }

    @Test
    void openingBoxLidShakesTheCameraScaledByTheClientConfig() {
        tick(60); // the first maze tick builds the glade and its box; an earlier shake dies down
        server.runCommand("/mazeescape enter");
        // Polls for up to 200 ticks rather than assuming the exact tick the shake starts; if none
        // arrives, the strength check below fails.
        for (int i = 0; i < 200 && CameraShake.intensity() == 0F; i++) tick(1);
        LocalPlayer player = Minecraft.getInstance().player;
        GameRenderer frame = Minecraft.getInstance().gameRenderer;
        // The expected strength is the raw intensity times the 0.5 from the config. For example,
        // an intensity of 1 gives offsets of at most 0.5 in yaw, 0.4 in pitch and 0.25 in roll.
        double strength = CameraShake.intensity() * 0.5, t = CameraShake.ticks();
        assertTrue(strength > 0);
        assertEquals(player.getYRot() + Math.sin(t * 1.9) * strength, frame.yaw, 1e-4);
        assertEquals(player.getXRot() + Math.cos(t * 2.7) * strength * 0.8, frame.pitch, 1e-4);
        assertEquals(Math.sin(t * 3.3) * strength * 0.5, frame.roll, 1e-4);
        tick(150);
        // After 150 more ticks the shake must be fully gone, and the yaw is compared exactly, so
        // no leftover offset may remain.
        assertEquals(0F, CameraShake.intensity());
        assertEquals(player.getYRot(), frame.yaw);
    }

    @Test
    void weakerShakeKeepsTheStrongerOneAndShakeFallsOffWithDistance() {
        server.runCommand("/mazeescape leave");
        tick(60);
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        MazeNetwork.shakePlayer(player, 1F, 2);
        MazeNetwork.shakePlayer(player, 0.2F, 1);
        tick(2);
        // After two ticks the intensity is still 1, so the later 0.2 call did not replace the
        // stronger shake.
        assertEquals(1F, CameraShake.intensity());
        tick(1);
        // One tick later it has dropped from 1 to 0.85.
        assertEquals(0.85F, CameraShake.intensity(), 1e-6);
        tick(40);
        assertEquals(0F, CameraShake.intensity());
        // No tick runs between a send and its check, so the shake reaches the client at once here;
        // at 11 blocks, with 10 passed as the fifth argument, nothing arrives.
        MazeNetwork.sendShake(player.serverLevel(), player.getX() + 11, player.getY(), player.getZ(), 10, 2F, 0);
        assertEquals(0F, CameraShake.intensity());
        MazeNetwork.sendShake(player.serverLevel(), player.getX() + 5, player.getY(), player.getZ(), 10, 2F, 0);
        // At 5 blocks a strength of 2 yields 1, which matches 2 × (1 − 5/10).
        assertEquals(1F, CameraShake.intensity(), 1e-6);
    }
}
