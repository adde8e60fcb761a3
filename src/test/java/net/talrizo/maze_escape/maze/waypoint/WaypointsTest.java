/*
 * Tests rune-stone waypoints in a fixed order, with all tests sharing one game, one player and two
 * stone positions set in start. Setup enters the maze and runs the exit command. It then works out
 * the exit stone from ExitSite geometry and finds the glade stone by scanning a short column.
 * Stones are right-clicked through the server game mode, and the client's WaypointScreen is
 * clicked at ring positions worked out from an angle. output collects the server lines that an
 * action prints. Later tests build on state left by earlier ones, such as the exit stone
 * discovered in test 1 and a recent teleport.
 */
package net.talrizo.maze_escape.maze.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.client.WaypointScreen;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.network.WaypointTeleportPayload;
import net.talrizo.maze_escape.registry.ModBlocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Rune-stone waypoints: placed, discovered by a click, the waypoint screen and its teleports. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WaypointsTest {
    private static TestGame game;
    private static ServerLevel maze;
    private static ServerPlayer player;
    private static BlockPos gladeStone;
    private static BlockPos exitStone;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        game.tick(1);
        game.run("/mazeescape enter");
        game.tick(100);
        game.run("/mazeescape exit");
        game.tick(100);
        maze = game.maze();
        player = game.player();
        ExitSite site = ExitSite.of(game.world());
        // The exit stone stands half the footprint plus 3 east of the room's min x and 6 south of
        // its min z. For a footprint of 20 that is roomMinX + 13.
        exitStone = new BlockPos(site.roomMinX() + site.footprint() / 2 + 3, 42, site.roomMinZ() + 6);
        // Checks y 40 through 49 at x 9, z -58. If more than one rune stone is there, the highest
        // one wins. If none is there, gladeStone stays null.
        for (int y = 40; y < 50; y++) {
            if (maze.getBlockState(new BlockPos(9, y, -58)).is(ModBlocks.RUNE_STONE.get())) {
                gladeStone = new BlockPos(9, y, -58);
            }
        }
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Records the output size before the action and then joins only the lines added after it. This
     * depends on the server output list growing by appending.
     */
    private static String output(Runnable action) {
        int before = game.server.output().size();
        action.run();
        List<String> out = game.server.output();
        return String.join("\n", out.subList(before, out.size()));
    }

    /** The player stands just south of the stone and right-clicks it. */
    private static String use(BlockPos stone) {
        // Places the player one block below the stone's y and centred on the block south of it,
        // matching the SOUTH face named in the hit result.
        player.teleportTo(maze, stone.getX() + 0.5, stone.getY() - 1, stone.getZ() + 1.5, 0, 0);
        return output(() -> player.gameMode.useItemOn(player, maze, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(stone), Direction.SOUTH, stone, false)));
    }

    /** A left click on slot {@code index} of the maze page's ring (0 is the glade at the top, 5 the exit). */
    private static String click(int index) {
        // An angle of -90 degrees points straight up on screen because screen y grows downward,
        // and each index turns 36 degrees clockwise. Index 1 lands at -54 degrees, about 54 pixels
        // right and 74 up on the 92-pixel radius. Index 5 lands straight below the centre.
        double angle = Math.toRadians(-90 + 36 * index);
        // Fails the test unless a waypoint screen is open, and otherwise returns it as that type.
        WaypointScreen screen = assertInstanceOf(WaypointScreen.class, Minecraft.getInstance().screen);
        return output(() -> screen.mouseClicked(screen.width / 2.0 + Math.cos(angle) * 92,
                screen.height / 2.0 + Math.sin(angle) * 92, 0));
    }

    @Test
    @Order(1)
    void discoverAStoneAndTeleportFromTheWaypointScreen() {
        assertTrue(maze.getBlockState(exitStone).is(ModBlocks.RUNE_STONE.get()), "exit stone placed");
        // Right-clicking the exit stone both discovers it and opens the waypoint screen used by
        // the clicks below.
        assertTrue(use(exitStone).contains("Waypoint found: the exit"));
        click(1);
        assertInstanceOf(WaypointScreen.class, Minecraft.getInstance().screen, "a locked sector does nothing");
        click(0);
        assertNull(Minecraft.getInstance().screen);
        // The landing spot is the one use() gives for that stone, one block below and one block
        // south of it.
        assertEquals(gladeStone.south().below(), player.blockPosition(), "landed on the ground beside the glade pillar");
    }

    @Test
    @Order(2)
    void teleportChecksCooldownRangeAndDiscovery() {
        use(gladeStone);
        // Right after test 1's teleport, the exit is refused with a recharge message and the
        // player stays beside the stone at z + 1.
        assertTrue(click(5).contains("need a moment to recharge"));
        assertEquals(gladeStone.getZ() + 1, player.getBlockZ());
        // One hundred ticks are enough for the later teleport attempts to pass the recharge check.
        game.tick(100);

        use(gladeStone);
        // With the screen open, the player is moved nine blocks south of the stone's centre, which
        // is beyond the range allowed for teleporting.
        player.teleportTo(maze, gladeStone.getX() + 0.5, gladeStone.getY() - 1, gladeStone.getZ() + 9.5, 0, 0);
        click(5);
        assertEquals(gladeStone.getZ() + 9, player.getBlockZ(), "out of range of the stone");

        use(gladeStone);
        // Sends index 3 straight to the server without the screen. The player stays beside the
        // stone because that sector is undiscovered.
        PacketDistributor.sendToServer(new WaypointTeleportPayload(3));
        assertEquals(gladeStone.getZ() + 1, player.getBlockZ(), "sector 4 is not discovered");
        click(5);
        assertTrue(player.getBlockZ() < -600, "at the exit");
    }

    @Test
    @Order(3)
    void aMastIsBuiltNearABunkerAndLeadsBack() {
        game.run("/mazeescape bunker tp 1");
        game.tick(100);
        // The mast stone is looked up by its waypoint id once the bunker visit has had 100 ticks
        // to build it. The clickable stone sits one block above the stored position.
        BlockPos mast = WaypointState.get(maze).mast(Waypoints.BUNKER_FIRST);
        assertTrue(use(mast.above()).contains("Waypoint found: Bunker 1"));
        click(0);
        assertEquals(gladeStone.south().below(), player.blockPosition());
    }
}
