/*
 * Runs /mazeescape subcommands as the operator player on one shared TestGame and checks both the
 * chat output and the resulting world state. Only enterInfoTimeAndLeave has an @Order, so it runs
 * first; the other tests follow, and each sets up its own position with enter, exit or at. Covered
 * are entering and leaving, day and night jumps, sector shifts, rebuilding the glade, the exit
 * code and exit teleport, and listings. Compasses, regeneration scheduling and many refusal
 * messages are covered too. sectorBlocks snapshots a sector's wall layer so a shift can be
 * detected as a change in blocks.
 */
package net.talrizo.maze_escape.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.suggestion.Suggestion;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.exit.ExitCode;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.world.MazeDimensions;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** /mazeescape in the maze itself, typed by the operator player. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MazeCommandsTest {
    static TestGame game;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        game.tick(5);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** Puts the player at x, z on the maze floor. */
    static void at(int x, int z) {
        // y 41 is where the player stands on the maze floor here and in codeAndExit; walls are
        // sampled one block higher, at 42.
        game.player().teleportTo(game.maze(), x + 0.5, 41, z + 0.5, 0F, 0F);
    }

    @Test
    @Order(1)
    void enterInfoTimeAndLeave() {
        ServerPlayer player = game.player();
        Vec3 from = player.position();
        // Blindness is given before entering, and entering must remove it.
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200));
        assertTrue(game.run("/mazeescape enter").contains("Entered the maze"));
        BlockPos arrival = game.world().state().arrival();
        assertEquals(MazeDimensions.MAZE_LEVEL, player.level().dimension());
        // The arrival block is centred in x and z but not in y.
        assertEquals(new Vec3(arrival.getX() + 0.5, arrival.getY(), arrival.getZ() + 0.5), player.position());
        assertFalse(player.hasEffect(MobEffects.BLINDNESS));
        game.tick(50);
        assertTrue(game.world().state().isLidOpen());
        String info = game.run("/mazeescape info");
        assertTrue(info.contains("glade | sector 0, 0 | cell ") && info.contains("| generation 0 | pending chunks"), info);
        // The whole reply must be "Day 1", the phase, then a whole number of seconds left.
        assertTrue(game.run("/mazeescape time").matches("\\[chat\\] Day 1 \\| day \\| \\d+s left"));
        assertTrue(game.run("/mazeescape leave").contains("Left the maze"));
        assertEquals(Level.OVERWORLD, player.level().dimension());
        // Leaving returns the player to the exact position held before entering.
        assertEquals(from, player.position());
    }

    @Test
    void dayAndNightMoveTheClockForward() {
        MazeState state = game.world().state();
        // Clock 1 plus a tick puts the maze in daytime before the night command.
        state.setClock(1);
        game.tick(1);
        int day = MazeConfig.DAY_LENGTH.get();
        int cycle = day + MazeConfig.NIGHT_LENGTH.get();
        int variant = game.world().variant(2, 2);
        assertTrue(game.run("/mazeescape night").contains("Night starts now"));
        // Night jumps the clock to the last tick of the current day. With a 600-tick day and a
        // 400-tick night, if day() returns 0 the clock becomes 0 × 1000 + 600 − 1 = 599.
        assertEquals(state.day(day, cycle - day) * cycle + day - 1, state.clock());
        game.tick(2);
        assertTrue(state.isNight());
        // Nightfall must also give sector (2, 2) a new variant.
        assertNotEquals(variant, game.world().variant(2, 2));
        long dayNumber = state.day(day, cycle - day);
        assertTrue(game.run("/mazeescape day").contains("Day starts now"));
        // Day jumps to the last tick of the current cycle; for day number 0 and a 1000-tick cycle
        // that is 999.
        assertEquals((dayNumber + 1) * cycle - 1, state.clock());
        game.tick(2);
        assertFalse(state.isNight());
    }

    @Test
    void shiftMovesTheSectorAndTogglesTimedWallsOnTheRingRoad() {
        MazeWorld world = game.world();
        // Stands at x = 128, inside sector 1, 0, the area that sectorBlocks(64) samples.
        at(128, 0);
        game.tick(5);
        int before = world.variant(1, 0);
        List<BlockState> walls = sectorBlocks(64);
        String out = game.run("/mazeescape shift");
        assertTrue(out.contains("Sector 1, 0 shifted to variant " + world.variant(1, 0)), out);
        assertNotEquals(before, world.variant(1, 0));
        // The new variant is reported at once, but the blocks are compared only after 120 ticks.
        game.tick(120);
        assertNotEquals(walls, sectorBlocks(64));
        at(4 * 128, 0);
        out = game.run("/mazeescape shift");
        // The count must be a positive number with no leading zero, so toggling zero walls fails.
        assertTrue(out.matches("\\[chat\\] Toggled [1-9]\\d* timed wall\\(s\\) here.*"), out);
    }

    /** The blocks at wall height across the sector that starts at x = originX, z = -64. */
    static List<BlockState> sectorBlocks(int originX) {
        List<BlockState> blocks = new ArrayList<>();
        // 128 × 128 = 16384 block states at wall height, in x-then-z order, so two snapshots
        // compare position by position.
        for (int x = originX; x < originX + 128; x++) {
            for (int z = -64; z < 64; z++) {
                blocks.add(game.maze().getBlockState(new BlockPos(x, 42, z)));
            }
        }
        return blocks;
    }

    @Test
    void rebuildGladePlacesTheBoxAgain() {
        game.run("/mazeescape enter");
        game.world().state().setClock(1);
        // Starts a fresh day and lets 300 ticks pass, since rebuildglade is refused while the
        // gates are moving (see refusals).
        game.tick(300);
        BlockPos floor = game.world().state().arrival().below();
        BlockState expected = game.maze().getBlockState(floor);
        assertFalse(expected.isAir());
        // Flag 3 both updates neighbours and sends the change to clients; the rebuild must then
        // restore exactly the old state.
        game.maze().setBlock(floor, Blocks.AIR.defaultBlockState(), 3);
        String out = game.run("/mazeescape rebuildglade");
        assertTrue(out.contains("Glade structures placed again"), out);
        assertEquals(expected, game.maze().getBlockState(floor));
    }

    @Test
    void codeAndExit() {
        int[] code = ExitCode.forWorld(game.world());
        StringBuilder text = new StringBuilder();
        for (int rune : code) {
            // The expected line puts " → " between runes, so a code of 3, 1, 4 reads "3 → 1 → 4".
            text.append(text.length() > 0 ? " \u2192 " : "").append(rune);
        }
        assertTrue(game.run("/mazeescape code").contains("Exit code: " + text), text.toString());
        BlockPos terminal = ExitSite.of(game.world()).terminalPos();
        assertTrue(game.run("/mazeescape exit").contains("Teleported to the exit at " + terminal.getX() + " " + terminal.getZ()));
        // The player lands at y 41, centred in x and 2.5 blocks along z from the terminal.
        assertEquals(new Vec3(terminal.getX() + 0.5, 41, terminal.getZ() + 2.5), game.player().position());
        assertTrue(game.run("/mazeescape info").contains("| room exit"));
    }

    @Test
    void listingsOfPitsRoomsAndSectors() {
        at(0, 0);
        String pits = game.run("/mazeescape pits");
        assertTrue(pits.startsWith("[chat] Corridor pits nearby (12 of "), pits);
        // A header line plus 12 entries gives 13 lines.
        assertEquals(13, pits.lines().count());
        String rooms = game.run("/mazeescape rooms");
        assertTrue(rooms.startsWith("[chat] Rooms nearby (12 of "), rooms);
        game.run("/mazeescape exit");
        // After teleporting to the exit, the exit filter finds exactly one room.
        assertTrue(game.run("/mazeescape rooms exit").contains("Rooms nearby (1 of 1)"));
        // Asks Brigadier for completions after "mazeescape rooms " as the player would, to check
        // that room types are suggested.
        List<String> types = game.server.getCommands().getDispatcher().getCompletionSuggestions("mazeescape rooms ",
                game.server.getPlayerList().createCommandSourceStack(game.player())).join().getList().stream()
                .map(Suggestion::getText).toList();
        assertTrue(types.contains("exit") && types.contains("symbol"), types.toString());
        String sectors = game.run("/mazeescape sectors");
        assertTrue(sectors.endsWith("8 of 8 sectors complete"), sectors);
        assertEquals(10, sectors.lines().count());
    }

    @Test
    void compassesGoToTheInventoryOrTheGround() {
        ServerPlayer player = game.player();
        game.run("/mazeescape enter");
        player.getInventory().clearContent();
        assertTrue(game.run("/mazeescape compass glade").contains("Gave a glade compass"));
        assertTrue(game.run("/mazeescape compass exit").contains("Gave an exit compass"));
        assertTrue(game.run("/mazeescape compass symbol").contains("Gave 8 rune compasses"));
        assertTrue(game.run("/mazeescape compass symbol 3").contains("Gave the rune compass for symbol room 3"));
        // One glade, one exit, eight rune compasses and one more for room 3 make 11.
        assertEquals(11, player.getInventory().items.stream().filter(s -> s.is(Items.COMPASS)).mapToInt(ItemStack::getCount).sum());
        // All 36 main inventory slots are filled with full grass stacks, so the next compass
        // cannot fit and must be dropped.
        for (int slot = 0; slot < 36; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.GRASS_BLOCK, 64));
        }
        game.run("/mazeescape compass glade");
        assertEquals(1, game.maze().getEntitiesOfClass(ItemEntity.class, new AABB(player.blockPosition()).inflate(3),
                item -> item.getItem().is(Items.COMPASS)).size());
        // Empties the inventory so the grass does not carry into other tests.
        player.getInventory().clearContent();
    }

    @Test
    void regenerateSchedulesSendsHomeAndCancels() throws Exception {
        game.run("/mazeescape enter");
        // Without confirm, regenerate only asks for confirmation.
        assertTrue(game.run("/mazeescape regenerate").contains("[Confirm]"));
        assertTrue(game.run("/mazeescape regenerate confirm").contains("1 player(s) were sent back"));
        assertEquals(Level.OVERWORLD, game.player().level().dimension());
        // The schedule is saved in maze_escape_generation.txt under the world root; its pending
        // flag is checked before and after cancelling.
        Path file = game.server.getWorldPath(LevelResource.ROOT).resolve("maze_escape_generation.txt");
        assertTrue(Files.readString(file).contains("pending=true"));
        assertTrue(game.run("/mazeescape regenerate").contains("already scheduled"));
        assertTrue(game.run("/mazeescape regenerate cancel").contains("Maze regeneration cancelled"));
        assertTrue(Files.readString(file).contains("pending=false"));
    }

    @Test
    void refusals() throws Exception {
        // In the overworld, so every maze-only subcommand in the list must refuse.
        game.player().teleportTo(game.server.overworld(), 0.5, -60, 0.5, 0F, 0F);
        for (String sub : new String[] { "info", "shift", "pits", "rooms" }) {
            assertTrue(game.run("/mazeescape " + sub).contains("You are not in the maze"), sub);
        }
        game.run("/mazeescape enter");
        game.world().state().setClock(1);
        game.tick(1);
        // After enter it is daytime at the arrival; symbol 9 is rejected by the argument's own
        // bound of 8.
        String out = game.run("/mazeescape day") + game.run("/mazeescape shift") + game.run("/mazeescape rooms foo")
                + game.run("/mazeescape regenerate cancel") + game.run("/mazeescape compass symbol 9");
        for (String refusal : new String[] { "It is already day in the maze", "This sector cannot shift",
                "Unknown room type: foo", "No regeneration is scheduled", "Integer must not be more than 8" }) {
            assertTrue(out.contains(refusal), refusal + " in " + out);
        }
        game.run("/mazeescape night");
        game.tick(2);
        assertTrue(game.run("/mazeescape night").contains("It is already night in the maze"));
        // Right after nightfall the gates are still moving, so rebuildglade refuses.
        assertTrue(game.run("/mazeescape rebuildglade").contains("Wait until the gates have stopped moving"));
        // A far point where neither pits nor rooms are found.
        at(2000, 2000);
        assertTrue(game.run("/mazeescape pits").contains("No corridor pits found nearby"));
        assertTrue(game.run("/mazeescape rooms").contains("No rooms found nearby"));
        // A fresh server with no maze dimension is used as the source's server, so time cannot
        // find the maze.
        MinecraftServer none = new MinecraftServer(Files.createTempDirectory("maze_escape"));
        StringBuilder seen = new StringBuilder();
        CommandSourceStack noMaze = new CommandSourceStack(c -> seen.append(c.getString()), Vec3.ZERO,
                game.server.overworld(), 4, none, game.player());
        game.server.getCommands().performPrefixedCommand(noMaze, "/mazeescape time");
        assertEquals("Maze dimension not found", seen.toString());
        // Permission level 1 instead of 4: the subcommand is not available, and Brigadier reports
        // an unknown or incomplete command.
        CommandSourceStack guest = new CommandSourceStack(c -> seen.append(c.getString()), Vec3.ZERO,
                game.server.overworld(), 1, game.server, game.player());
        game.server.getCommands().performPrefixedCommand(guest, "/mazeescape time");
        assertTrue(seen.toString().contains("Unknown or incomplete command"), seen.toString());
        // The server's own console source has no player entity, so enter refuses; its reply is
        // read from the server's output list.
        game.server.getCommands().performPrefixedCommand(game.server.createCommandSourceStack(), "/mazeescape enter");
        assertTrue(game.server.output().get(game.server.output().size() - 1).contains("A player is required"));
    }
}
