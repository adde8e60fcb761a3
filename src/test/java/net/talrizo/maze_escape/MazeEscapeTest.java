/*
 * Checks a fresh game's start in three steps: that the mod's entries are registered, its config
 * files are written and the maze dimension has the expected generator and height; that a config
 * value changes what a command reports; and that a regeneration confirmed in one run takes effect
 * only at the next start in the same folder. Each test starts its own game through TestGame and
 * stops it in a finally block, so a failed assertion does not leave a server running into the next
 * test.
 */
package net.talrizo.maze_escape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.talrizo.maze_escape.network.WallShakePayload;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import org.junit.jupiter.api.Test;

/** Loading, the maze dimension, the configs and regeneration at start. */
class MazeEscapeTest {

    /**
     * Each path is looked up under the mod's namespace, and the path is passed as the failure
     * message, so a failing check names the missing entry.
     */
    private static void assertRegistered(Registry<?> registry, String... paths) {
        for (String path : paths) {
            assertTrue(registry.containsKey(ResourceLocation.fromNamespaceAndPath(MazeEscape.MOD_ID, path)), path);
        }
    }

    @Test
    void modLoadsAndTheMazeDimensionExists() throws Exception {
        TestGame game = TestGame.start();
        try {
            assertRegistered(BuiltInRegistries.BLOCK, "spike_trap", "arrow_trap", "cartographer_table", "exit_block",
                    "maze_vine", "rune_stone", "rune_1", "rune_8");
            assertRegistered(BuiltInRegistries.ITEM, "spike_trap", "cartographer_table", "exit_block", "rune_8");
            assertRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE, "cartographer_table");
            assertRegistered(BuiltInRegistries.MENU, "cartographer_table", "exit_block");
            assertRegistered(BuiltInRegistries.CREATIVE_MODE_TAB, "maze_escape");
            assertRegistered(BuiltInRegistries.CHUNK_GENERATOR, "maze");
            assertRegistered(BuiltInRegistries.BIOME_SOURCE, "maze");
            assertRegistered(BuiltInRegistries.MOB_EFFECT, "sculk_infection");
            assertRegistered(NeoForgeRegistries.ATTACHMENT_TYPES, "maze_player");
            // Resolved from the world root and normalized to reach the game folder's config
            // directory, the same one TestGame.start writes its config lines into.
            Path config = game.server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)
                    .resolve("../../config").normalize();
            // The common file must hold the dayLength key; the client file only has to exist.
            assertTrue(Files.readString(config.resolve("maze_escape-common.toml")).contains("dayLength"));
            assertTrue(Files.exists(config.resolve("maze_escape-client.toml")));
            // A payload goes through its registered codec to the client's handler.
            PacketDistributor.sendToPlayer(game.player(), new WallShakePayload(1.0F, 10));

            // The maze level has the mod's generator and a build range of 256 blocks starting at y
            // 0.
            ServerLevel maze = game.maze();
            assertNotNull(maze);
            assertInstanceOf(MazeChunkGenerator.class, maze.getChunkSource().getGenerator());
            assertEquals(0, maze.getMinBuildHeight());
            assertEquals(256, maze.getHeight());
            assertNotNull(game.world().state(), "onLevelLoad binds the saved MazeState");
        } finally {
            game.stop();
        }
    }

    @Test
    void configValuesChangeTheRun() {
        // A [cycle] table setting dayLength to 2400 ticks: at 20 ticks a second that is 120
        // seconds, which is what the time command must report right after entering.
        TestGame game = TestGame.start("[cycle]", "dayLength = 2400");
        try {
            game.run("/mazeescape enter");
            assertTrue(game.run("/mazeescape time").contains("Day 1 | day | 120s left"));
        } finally {
            game.stop();
        }
    }

    @Test
    void pendingRegenerationRunsAtTheNextStart() throws Exception {
        // One folder for both runs, so the second start sees the world and the generation file the
        // first one left.
        Path dir = Files.createTempDirectory("maze_escape");
        TestGame game = TestGame.at(dir);
        Path world = game.server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).normalize();
        try {
            game.run("/mazeescape regenerate confirm");
        } finally {
            game.stop();
        }
        // The old file is written only after the first game has stopped, so it can disappear only
        // if the second start clears the dimension folder.
        Path dimension = world.resolve("dimensions/maze_escape/maze");
        Files.createDirectories(dimension);
        Files.writeString(dimension.resolve("old.dat"), "old maze");

        game = TestGame.at(dir);
        try {
            assertFalse(Files.exists(dimension.resolve("old.dat")));
            // After the regeneration has run at start, the generation file records pending=false.
            assertTrue(Files.readString(world.resolve("maze_escape_generation.txt")).contains("pending=false"));
            game.run("/mazeescape enter");
            // After that one regeneration, info reports generation 1.
            assertTrue(game.run("/mazeescape info").contains("generation 1"));
        } finally {
            game.stop();
        }
    }
}
