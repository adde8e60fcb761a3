/*
 * Tests the exit on both the server and the client side in one game with one-tick gate steps.
 * Setup runs "/mazeescape exit" and ticks 40 before reading the exit site. Tests right-click the
 * terminal, take the screen that opens in the client, and click runes and the Open button by pixel
 * position. output gathers the server lines printed during an action. The first test covers a
 * wrong code, the right code, the gate leaves sliding open and the escape outside the wall. The
 * second checks that a code payload counts only while the exit menu is open, and that sneaking
 * opens the waypoint screen instead.
 */
package net.talrizo.maze_escape.maze.exit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.client.ExitScreen;
import net.talrizo.maze_escape.client.WaypointScreen;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeStructures;
import net.talrizo.maze_escape.menu.ExitMenu;
import net.talrizo.maze_escape.network.ExitCodePayload;
import net.talrizo.maze_escape.scorch.ScorchZone;
import net.talrizo.maze_escape.world.MazeAdvancements;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The exit terminal, its screen and code, the sliding exit gate and the escape. */
class ExitTest {
    /**
     * X offsets of the eight rune buttons inside the panel. enter clicks 8 pixels right of each
     * offset, at panel y 56.
     */
    private static final int[] RUNE_X = {9, 29, 49, 69, 90, 110, 130, 150};
    private static TestGame game;
    private static ServerLevel maze;
    private static ServerPlayer player;
    private static ExitSite site;

    @BeforeAll
    static void start() {
        game = TestGame.start("[animation]", "gateStepTicks = 1");
        game.tick(1);
        game.run("/mazeescape exit");
        game.tick(40);
        maze = game.maze();
        player = game.player();
        site = ExitSite.of(game.world());
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    private static String output(Runnable action) {
        int before = game.server.output().size();
        action.run();
        List<String> out = game.server.output();
        return String.join("\n", out.subList(before, out.size()));
    }

    /**
     * Right-clicks the terminal's south face with an empty hand and returns whatever screen the
     * client is showing afterwards.
     */
    private static Screen useTerminal() {
        BlockPos terminal = site.terminalPos();
        player.gameMode.useItemOn(player, maze, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(terminal), Direction.SOUTH, terminal, false));
        return Minecraft.getInstance().screen;
    }

    /** Picks the runes in this order on the exit screen, then clicks Open. */
    private static String enter(ExitScreen screen, int... runes) {
        // The 176 by 166 panel is centred. On a 427-wide screen, left = (427 - 176) / 2 = 125.
        // Runes are numbered 1 to 8, so rune r uses RUNE_X[r - 1].
        int left = (screen.width - 176) / 2;
        int top = (screen.height - 166) / 2;
        return output(() -> {
            for (int rune : runes) {
                screen.mouseClicked(left + RUNE_X[rune - 1] + 8, top + 56, 0);
            }
            // Panel point (88, 24) is the Open button.
            screen.mouseClicked(left + 88, top + 24, 0);
        });
    }

    /** Where the exit gate's closed leaves stand, from the leaf templates. */
    private static List<BlockPos> closedLeaves() {
        // The gate's origin is 11 west and 2 north of the frame centre. The west leaf is placed at
        // +6 and the east leaf at +11 from it, one block up and one in, unrotated. solidPositions
        // lists the blocks each leaf template fills.
        BlockPos frame = site.frameCenter().offset(-11, 0, -2);
        List<BlockPos> leaves = new ArrayList<>();
        for (String leaf : new String[] {"gate/leaf_west", "gate/leaf_east"}) {
            leaves.addAll(MazeStructures.solidPositions(MazeStructures.template(maze, leaf).orElseThrow(),
                    frame.offset(leaf.endsWith("west") ? 6 : 11, 1, 1), MazeStructures.settings(Rotation.NONE, BlockPos.ZERO)));
        }
        return leaves;
    }

    @Test
    void theRightCodeOpensTheExitAndOutsideIsTheEscape() {
        MazeState state = game.world().state();
        List<BlockPos> leaves = closedLeaves();
        assertTrue(state.isExitBuilt() && leaves.stream().noneMatch(pos -> maze.getBlockState(pos).isAir()));
        int[] code = ExitCode.forWorld(game.world());
        // Ascending runes, reversed if they happen to be the real code, so the entered code always
        // differs from it.
        int[] wrong = {1, 2, 3, 4, 5, 6, 7, 8};
        if (Arrays.equals(code, wrong)) {
            wrong = new int[] {8, 7, 6, 5, 4, 3, 2, 1};
        }

        ExitScreen screen = assertInstanceOf(ExitScreen.class, useTerminal());
        assertInstanceOf(ExitMenu.class, player.containerMenu);
        assertTrue(enter(screen, wrong).contains("Wrong code."));
        // One tick lets the reply reach the client. A wrong code keeps the screen open; the right
        // one closes it.
        game.tick(1);
        assertEquals(screen, Minecraft.getInstance().screen, "a wrong code clears the runes, the screen stays");
        assertTrue(enter(screen, code).contains("The code is right. The exit is unlocked!"));
        game.tick(1);
        assertNull(Minecraft.getInstance().screen);
        assertTrue(state.isExitUnlocked() && MazeAdvancements.isDone(player, MazeAdvancements.CODE_CRACKED));

        // With gateStepTicks = 1, 20 ticks are enough for both leaves to slide fully open.
        game.tick(20);
        assertTrue(state.isExitOpen() && leaves.stream().allMatch(pos -> maze.getBlockState(pos).isAir()), "leaves slid open");

        // Eight blocks past the maze's outer limit plus the scorch wall thickness, level with the
        // exit room's min z.
        int outside = ScorchZone.mazeMax(game.world().rings()) + ScorchZone.WALL_THICKNESS + 8;
        player.teleportTo(maze, outside, 60, site.roomMinZ(), 0, 0);
        String out = output(() -> game.tick(40));
        // Counts occurrences of "Escaped!" over 40 ticks. It must be exactly one, so the escape is
        // reported once, not every tick.
        assertEquals(1, out.split("Escaped!", -1).length - 1, out);
        assertTrue(MazeAdvancements.isDone(player, MazeAdvancements.ESCAPED));
    }

    @Test
    void codesCountOnlyFromAnOpenTerminalAndSneakingOpensTheWaypoints() {
        player.teleportTo(maze, site.terminalPos().getX() + 0.5, 41, site.terminalPos().getZ() + 2.5, 0, 0);
        // Key 256 is GLFW Escape, which closes the screen before the code is sent.
        assertInstanceOf(ExitScreen.class, useTerminal()).keyPressed(256, 0, 0);
        int[] code = ExitCode.forWorld(game.world());
        List<Integer> sequence = Arrays.stream(code).boxed().toList();
        // The correct code sent with no exit menu open must print nothing.
        assertEquals("", output(() -> PacketDistributor.sendToServer(new ExitCodePayload(sequence))));
        assertFalse(player.containerMenu instanceof ExitMenu);

        // Sneaking while using the terminal opens the waypoint screen. Shift and the screen are
        // reset afterwards.
        player.setShiftKeyDown(true);
        assertInstanceOf(WaypointScreen.class, useTerminal());
        player.setShiftKeyDown(false);
        Minecraft.getInstance().setScreen(null);
    }
}
