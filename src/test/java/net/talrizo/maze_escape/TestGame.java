package net.talrizo.maze_escape;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;

/** The README's start, in-process: the stand-in host in a fresh game folder, ticked by hand. */
public final class TestGame {
    public final MinecraftServer server;

    private TestGame(MinecraftServer server) {
        this.server = server;
    }

    /** Starts a game in a new temporary folder; configLines go into config/maze_escape-common.toml first. */
    public static TestGame start(String... configLines) {
        try {
            Path dir = Files.createTempDirectory("maze_escape");
            if (configLines.length > 0) {
                Files.createDirectories(dir.resolve("config"));
                Files.write(dir.resolve("config/maze_escape-common.toml"), List.of(configLines));
            }
            return at(dir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts (or restarts) the game in the given folder. */
    public static TestGame at(Path dir) {
        return new TestGame(Main.start(dir));
    }

    public ServerPlayer player() {
        return server.getPlayerList().getPlayers().get(0);
    }

    public ServerLevel maze() {
        return server.getLevel(MazeDimensions.MAZE_LEVEL);
    }

    public MazeWorld world() {
        return MazeChunkGenerator.find(maze());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickOnce();
        }
    }

    /** Runs a command as the player and returns what was printed meanwhile, one string. */
    public String run(String command) {
        int before = server.output().size();
        server.runCommand(command);
        List<String> out = server.output();
        synchronized (out) {
            return String.join("\n", out.subList(before, out.size()));
        }
    }

    public void stop() {
        server.stop();
    }
}
