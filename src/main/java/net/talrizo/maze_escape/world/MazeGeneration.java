package net.talrizo.maze_escape.world;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.Logger;

/**
 * Keeps track of which <em>generation</em> of the maze this world is on,
 * stored in a file in the world folder so it survives a restart.
 *
 * <p>Regenerating the maze does not happen in the middle of a game. It is
 * <em>scheduled</em>, and the actual work — wiping the dimension and starting
 * the next generation — happens only the next time the server starts.</p>
 */
public final class MazeGeneration {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE_NAME = "maze_escape_generation.txt";
    private static final String GENERATION = "generation";
    private static final String PENDING = "pending";

    /**
     * The generation currently in use, mirrored in memory so it can be read from
     * {@link #current()} without touching the disk.
     */
    private static volatile int current;

    private MazeGeneration() {}

    /** The generation in use right now. */
    public static int current() {
        return current;
    }

    /**
     * Apply a pending regeneration as the server is about to start.
     *
     * <p>Runs before the server's levels are loaded, so the maze dimension can be
     * deleted from disk and the new generation is already the one in use.</p>
     */
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // The world folder is normalised so the dimension folder below resolves against the same
        // root that the file is read from.
        Path root = worldRoot(event.getServer());
        Properties properties = read(root);
        // A missing, unreadable or negative generation counts as 0.
        int generation = parse(properties.getProperty(GENERATION));

        // A missing file or key reads as not pending, because Boolean.parseBoolean(null) is false.
        if (Boolean.parseBoolean(properties.getProperty(PENDING))) {
            // Resolved outside the try so the error log can name the folder that failed.
            Path dimension = DimensionType.getStorageFolder(MazeDimensions.MAZE_LEVEL, root);
            try {
                // Discard the old maze dimension so the next generation starts
                // from a clean slate.
                deleteRecursively(dimension);
                // The generation only advances once the delete has succeeded, so a failed wipe
                // leaves the old generation in use.
                generation++;
                // Only clear the flag once the delete has worked — if it failed the
                // flag stays set, and it will try again on the next start.
                write(root, generation, false);
                LOGGER.info("Maze Escape: maze dimension deleted, starting generation {}", generation);
            } catch (IOException exception) {
                LOGGER.error("Maze Escape: could not delete the maze dimension at {}", dimension, exception);
            }
        }

        // This is set even when the delete failed, so current() always matches what is on disk.
        current = generation;
    }

    /** Whether a regeneration is queued for the next server start. */
    public static boolean isPending(MinecraftServer server) {
        // Read from disk on every call; only the generation is mirrored in memory.
        return Boolean.parseBoolean(read(worldRoot(server)).getProperty(PENDING));
    }

    /**
     * Mark the maze for regeneration on the next server start.
     *
     * <p>This changes nothing about the world that is running — the dimension is
     * wiped and rebuilt under the next generation when the server comes up
     * again.</p>
     */
    public static boolean schedule(MinecraftServer server) {
        return writeSafely(server, true);
    }

    /** Withdraw a pending regeneration before it has run. */
    public static boolean cancel(MinecraftServer server) {
        return writeSafely(server, false);
    }

    /**
     * Writes the in-memory generation back with the new flag, so it relies on onServerAboutToStart
     * having set current first. Scheduling twice or cancelling with nothing pending just rewrites
     * the same file.
     */
    private static boolean writeSafely(MinecraftServer server, boolean pending) {
        try {
            write(worldRoot(server), current, pending);
            return true;
        } catch (IOException exception) {
            LOGGER.error("Maze Escape: could not write {}", FILE_NAME, exception);
            return false;
        }
    }

    private static Path worldRoot(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).normalize();
    }

    private static Properties read(Path root) {
        Properties properties = new Properties();
        Path file = root.resolve(FILE_NAME);
        // No file means generation 0 with nothing pending.
        if (!Files.exists(file)) {
            return properties;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        } catch (IOException exception) {
            LOGGER.error("Maze Escape: could not read {}", FILE_NAME, exception);
        }
        return properties;
    }

    private static void write(Path root, int generation, boolean pending) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(GENERATION, Integer.toString(generation));
        properties.setProperty(PENDING, Boolean.toString(pending));

        // Replaces the whole file. Failures propagate so that callers can keep the pending flag or
        // report false.
        try (Writer writer = Files.newBufferedWriter(root.resolve(FILE_NAME))) {
            properties.store(writer, "Maze Escape generation");
        }
    }

    private static int parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // For example, " 7 " gives 7 and "-3" gives 0.
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    private static void deleteRecursively(Path path) throws IOException {
        // An absent dimension folder counts as deleted, so the generation still advances.
        if (!Files.exists(path)) {
            return;
        }
        // Collect everything deepest-first, close the walk, then delete.
        List<Path> entries;
        try (Stream<Path> walk = Files.walk(path)) {
            // In reverse path order a child such as "a/b" comes before its parent "a", so each
            // directory is empty by the time it is deleted.
            entries = walk.sorted(Comparator.reverseOrder()).toList();
        }
        for (Path entry : entries) {
            // A failure part-way through throws with some files already gone; the pending flag
            // stays set, so the rest is retried on the next start.
            Files.delete(entry);
        }
    }
}
