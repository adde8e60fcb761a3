/*
 * Checks the /mazeescape commands for the areas outside the maze against one TestGame that is
 * started before all tests and stopped after them. Each test computes the expected values straight
 * from the world: the depot and outpost lists, the complex layout and the bunker site. It then
 * runs the command and compares the chat reply, and where the command moves something, the
 * player's position or the blocks and state flags it changed. The game and player are shared
 * across tests, and no method order is declared.
 */
package net.talrizo.maze_escape.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.bunker.BunkerLayout;
import net.talrizo.maze_escape.bunker.BunkerProgress;
import net.talrizo.maze_escape.bunker.BunkerSite;
import net.talrizo.maze_escape.complex.ComplexHQ;
import net.talrizo.maze_escape.complex.ComplexLayout;
import net.talrizo.maze_escape.complex.ComplexState;
import net.talrizo.maze_escape.scorch.Sandstorm;
import net.talrizo.maze_escape.scorch.ScorchSites;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /mazeescape beyond the maze: scorch sites, the complex, bunkers and sandstorms. */
class ScorchCommandsTest {
    /**
     * One server and player for the whole class, so blocks, flags and the player's position carry
     * over from one test to the next.
     */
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

    @Test
    void sitesAreListedAndReached() {
        // The depot list is computed the same way the reply is checked. The header gives the count
        // and entries are numbered from 1. With 5 depots the reply ends " 5: x z (gate key K)",
        // where K is keyNumber(4), the zero-based index of the last depot.
        List<BlockPos> depots = ScorchSites.depots(game.world());
        String out = game.run("/mazeescape scorch depots");
        assertTrue(out.startsWith("[chat] Depots: " + depots.size()), out);
        BlockPos last = depots.get(depots.size() - 1);
        assertTrue(out.endsWith(" " + depots.size() + ": " + last.getX() + " " + last.getZ()
                + " (gate key " + ScorchSites.keyNumber(depots.size() - 1) + ")"), out);
        List<BlockPos> outposts = ScorchSites.outposts(game.world());
        // One header line plus one line per outpost, so 6 outposts give 7 lines.
        assertEquals(outposts.size() + 1, game.run("/mazeescape scorch outposts").lines().count());
        // "tp outpost 2" is one-based and lands on index 1, so this needs at least two outposts.
        BlockPos second = outposts.get(1);
        assertTrue(game.run("/mazeescape scorch tp outpost 2").contains("Teleported above " + second.getX()));
        ServerPlayer player = game.player();
        // The scorch teleport puts the player at the centre of the site column, 40 blocks below
        // max build height, with a pitch of 90 (looking straight down).
        assertEquals(new Vec3(second.getX() + 0.5, game.maze().getMaxBuildHeight() - 40, second.getZ() + 0.5),
                player.position());
        assertEquals(90F, player.getXRot());
        // An index one past the last depot is refused with the number actually found instead of
        // failing.
        assertTrue(game.run("/mazeescape scorch tp depot " + (depots.size() + 1))
                .contains("Only " + depots.size() + " found"));
    }

    @Test
    void complexTeleportsAndGatesOpen() {
        ServerLevel maze = game.maze();
        ComplexLayout layout = game.world().scorch().complex();
        // HQ-local (40, 44, -6) is turned into world coordinates. "tp hq" stands the player on top
        // of that block, centred, which is why the Y is hq + 1.
        BlockPos hq = ComplexHQ.local(layout, 40, 44, -6);
        assertTrue(game.run("/mazeescape complex tp hq").contains("Teleported to " + hq.getX() + " " + hq.getY()));
        assertEquals(new Vec3(hq.getX() + 0.5, hq.getY() + 1, hq.getZ() + 0.5), game.player().position());
        BlockPos front = layout.gateFront();
        // With no argument, "complex tp" goes to the gate front, again standing one block above
        // it.
        game.run("/mazeescape complex tp");
        assertEquals(new Vec3(front.getX() + 0.5, front.getY() + 1, front.getZ() + 0.5), game.player().position());
        game.tick(5);
        int[] column = layout.gateColumns().get(0);
        // Height 50 in the first gate column is sampled as a gate block that must be solid before
        // opening and air afterwards.
        BlockPos gateBlock = new BlockPos(column[0], 50, column[1]);
        List<BlockPos> hqGate = ComplexHQ.gateBlocks(layout, 1);
        assertFalse(maze.getBlockState(gateBlock).isAir());
        // HQ gate index 1 is what the one-based "complex open 2" opens. Its middle block is
        // sampled.
        assertFalse(maze.getBlockState(hqGate.get(hqGate.size() / 2)).isAir());
        assertTrue(game.run("/mazeescape complex open").contains("Opening the main gate of the complex"));
        assertTrue(game.run("/mazeescape complex open 2").contains("Opening headquarters gate 2"));
        // Both flags flip as soon as the commands run. The blocks are only cleared over the
        // following ticks, hence the 200-tick wait before checking them.
        assertTrue(ComplexState.get(maze).isGateOpen() && ComplexState.get(maze).isHqGateOpen(1));
        game.tick(200);
        assertTrue(maze.getBlockState(gateBlock).isAir());
        assertTrue(hqGate.stream().allMatch(pos -> maze.getBlockState(pos).isAir()));
    }

    @Test
    void bunkerTeleportBuildsAndOpens() {
        // Index 1 here is bunker number 2 in the commands, which count from 1.
        BunkerSite site = BunkerSite.of(game.world(), 1);
        BunkerProgress progress = BunkerProgress.get(game.maze(), 1);
        // Opening is refused while the bunker is unbuilt.
        assertTrue(game.run("/mazeescape bunker open 2").contains("Bunker 2 has not been built yet, go near it first"));
        BlockPos entrance = site.entrance();
        assertTrue(game.run("/mazeescape bunker tp 2").contains("Teleported to the bunker at " + entrance.getX()));
        // The teleport lands at the entrance's Y, centred on x, in the middle of the block 13
        // north of the entrance (z - 12.5).
        assertEquals(new Vec3(entrance.getX() + 0.5, entrance.getY(), entrance.getZ() - 12.5), game.player().position());
        // Having the player near the site is what lets the build happen; 45 ticks are allowed for
        // it before isBuilt is checked.
        game.tick(45);
        assertTrue(progress.isBuilt());
        String out = game.run("/mazeescape bunker open 2");
        // The reported count must equal the size of BunkerLayout.GATES, and every one of those
        // gates must then read as open.
        assertTrue(out.contains("Opened " + BunkerLayout.GATES.size() + " bunker blast door(s)"), out);
        assertTrue(BunkerLayout.GATES.stream().allMatch(gate -> progress.isGateOpen(gate.index())));
    }

    @Test
    void sandstormStartsAndStops() {
        // Sandstorm.isActive is a static check, not one tied to a level.
        assertTrue(game.run("/mazeescape sandstorm start").contains("A sandstorm sweeps across the Scorch"));
        assertTrue(Sandstorm.isActive());
        // Stopping only starts the wind-down. The storm still counts as active until up to 201
        // ticks later, and only then does a second stop report that there is none.
        assertTrue(game.run("/mazeescape sandstorm stop").contains("The sandstorm is dying down"));
        game.tick(201);
        assertFalse(Sandstorm.isActive());
        assertTrue(game.run("/mazeescape sandstorm stop").contains("There is no sandstorm right now"));
    }
}
