/*
 * Runs the glade through its day and night cycle in one game, with 1200-tick days and nights, no
 * sectors shifting at night, and one-tick gate steps. The tests are ordered because each continues
 * from the day, lid and player position the previous one left. The first checks the arrival box,
 * the gate frames and leaves, and the lid's open and close cycle. The second moves to supply days
 * through toDay and checks the chests' loot. The third scans the planted flowers and checks that
 * sugar cane catches up its growth after its chunk reloads. tick returns the server output printed
 * while ticking, and closedLeaves with allSolid locate and test the gate leaf blocks.
 */
package net.talrizo.maze_escape.maze.glade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeStructures;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The glade, its gates and clock, the box with its lid and supplies, flowers and growth. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GladeTest {
    /**
     * The lid block of the arrival box, 3 east, 6 up and 3 south of the box template's origin.
     */
    private static final BlockPos LID = GladeBuilder.BOX_ORIGIN.offset(3, 6, 3);
    /**
     * The two supply chests, two blocks to either side of the arrival point and two north of it,
     * at Y 35.
     */
    private static final BlockPos[] CHESTS = {new BlockPos(-2, 35, -2), new BlockPos(2, 35, -2)};
    private static final Set<Block> FLOWERS = Set.of(Blocks.POPPY, Blocks.DANDELION, Blocks.OXEYE_DAISY,
            Blocks.AZURE_BLUET, Blocks.CORNFLOWER, Blocks.ALLIUM, Blocks.PINK_TULIP, Blocks.ORANGE_TULIP,
            Blocks.ROSE_BUSH, Blocks.LILAC, Blocks.PEONY, Blocks.SUNFLOWER);
    private static TestGame game;
    private static ServerLevel maze;
    private static MazeState state;

    @BeforeAll
    static void start() {
        game = TestGame.start("[cycle]", "dayLength = 1200", "nightLength = 1200",
                "[shifting]", "sectorsPerNight = 0", "[animation]", "gateStepTicks = 1");
        game.tick(1);
        maze = game.maze();
        state = game.world().state();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    private static String tick(int ticks) {
        int before = game.server.output().size();
        game.tick(ticks);
        List<String> out = game.server.output();
        // Holds the output list's lock while the new lines are sliced and joined.
        synchronized (out) {
            return String.join("\n", out.subList(before, out.size()));
        }
    }

    /** Where the closed leaves of all four gates stand, from the leaf templates. */
    private static List<BlockPos> closedLeaves() {
        List<BlockPos> leaves = new ArrayList<>();
        // Four gate sides with a west and an east leaf each, every leaf placed by its own position
        // and settings.
        for (Direction side : GladeBuilder.GATE_SIDES) {
            for (boolean west : new boolean[] {true, false}) {
                leaves.addAll(MazeStructures.solidPositions(MazeStructures.template(maze,
                        west ? GladeBuilder.LEAF_WEST : GladeBuilder.LEAF_EAST).orElseThrow(),
                        GladeBuilder.leafPos(side, west), GladeBuilder.leafSettings(side, west)));
            }
        }
        return leaves;
    }

    private static boolean allSolid(List<BlockPos> positions, boolean solid) {
        // With solid true every block must be non-air; with false every block must be air. An
        // empty list passes either way.
        return positions.stream().allMatch(pos -> maze.getBlockState(pos).isAir() != solid);
    }

    private static void toDay(long day) {
        // Each command flips between day and night and is followed by 2 ticks, until state.day,
        // given the same 1200 and 1200 lengths as the config, reaches the target day.
        while (state.day(1200, 1200) < day) {
            game.run(state.isNight() ? "/mazeescape day" : "/mazeescape night");
            game.tick(2);
        }
    }

    @Test
    @Order(1)
    void gladeBoxGatesAndLidFromTheStart() {
        ServerPlayer player = game.player();
        assertTrue(state.isGladeBuilt());
        // Arrival is the marker in the box template, at (0, 35, 0).
        assertEquals(new BlockPos(0, 35, 0), state.arrival(), "the box template's arrival marker");
        assertTrue(maze.getBlockState(CHESTS[0]).is(Blocks.CHEST));
        assertTrue(maze.getBlockState(LID).is(Blocks.IRON_BLOCK));
        for (Direction side : GladeBuilder.GATE_SIDES) {
            assertTrue(allSolid(MazeStructures.solidPositions(MazeStructures.template(maze, GladeBuilder.FRAME)
                    .orElseThrow(), GladeBuilder.gateFramePos(side), GladeBuilder.frameSettings(side)), true), "frame " + side);
        }
        List<BlockPos> leaves = closedLeaves();
        assertFalse(leaves.isEmpty());

        // The player carries a clock when the countdown on the action bar is checked.
        player.getInventory().add(new ItemStack(Items.CLOCK));
        game.run("/mazeescape enter");
        assertEquals(new BlockPos(0, 35, 0), player.blockPosition());
        assertTrue(tick(20).contains("[actionbar] Gates close in"));
        // 20 ticks after entering, the lid is still iron. By 80 ticks it is open and air, and the
        // gates stand open for the day.
        assertTrue(maze.getBlockState(LID).is(Blocks.IRON_BLOCK), "the lid waits before it lifts");
        tick(60);
        assertTrue(state.isLidOpen() && maze.getBlockState(LID).isAir());
        assertTrue(state.gatesOpen() && allSolid(leaves, false), "gates open by day");

        // 300 more ticks with the player in the box and the lid stays open. Then the player moves
        // out into the glade.
        tick(300);
        assertTrue(state.isLidOpen(), "the lid stays open while someone is in the box");
        player.teleportTo(maze, 20.5, 41, 20.5, 0, 0);
        tick(150);
        assertTrue(state.isLidOpen());
        // About 630 ticks into the 1200-tick day, the bell has sounded and the lid has shut.
        tick(100);
        assertTrue(maze.soundsPlayed.contains(SoundEvents.BELL_BLOCK), "the bell tolls before nightfall");
        assertFalse(state.isLidOpen());
        assertTrue(maze.getBlockState(LID).is(Blocks.IRON_BLOCK), "the lid closes on the stored blocks");

        game.run("/mazeescape night");
        // At night the countdown is to the gates opening, and every leaf is solid again.
        assertTrue(tick(20).contains("[actionbar] Gates open in"));
        assertTrue(!state.gatesOpen() && allSolid(leaves, true), "gates closed at night");
    }

    @Test
    @Order(2)
    void suppliesArriveEveryThirdDayAndWaitToBeClaimed() {
        ServerPlayer player = game.player();
        // Day 3 brings supplies within 100 ticks. Both chests hold the SUPPLIES loot table, not
        // yet rolled into items.
        toDay(3);
        assertTrue(tick(100).contains("New supplies have arrived in the box."));
        for (BlockPos pos : CHESTS) {
            assertEquals(BoxSupply.SUPPLIES, ((RandomizableContainerBlockEntity) maze.getBlockEntity(pos)).getLootTable());
        }
        tick(100);
        // The lid opens for the supplies even though nobody is in the box.
        assertTrue(state.isLidOpen(), "the lid opens onto the supplies, nobody in the box");

        // Nobody opens them: the next drop day finds them still packed and the lid keeps waiting.
        toDay(6);
        // 400 ticks into day 6, both chests still carry their loot table.
        tick(400);
        for (BlockPos pos : CHESTS) {
            assertNotNull(((RandomizableContainerBlockEntity) maze.getBlockEntity(pos)).getLootTable(), "not rolled unseen");
        }
        assertTrue(state.isLidOpen(), "unclaimed supplies keep the lid open");

        // Standing on the arrival point, opening each chest rolls its loot table into items.
        player.teleportTo(maze, 0.5, 35, 0.5, 0, 0);
        for (BlockPos pos : CHESTS) {
            player.gameMode.useItemOn(player, maze, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            assertFalse(((RandomizableContainerBlockEntity) maze.getBlockEntity(pos)).isEmpty(), "rolled on opening");
            player.closeContainer();
        }
        player.teleportTo(maze, 20.5, 41, 20.5, 0, 0);
        // With the supplies claimed and the player outside the box, the lid closes within 260
        // ticks.
        tick(260);
        assertFalse(state.isLidOpen(), "claimed: the lid closes");
    }

    @Test
    @Order(3)
    void flowersOnceAndGrowthCatchUpOnLoad() {
        tick(200);
        int flowers = 0;
        BlockPos cane = null;
        // Scans a 120 by 120 area at Y 41 for flowers and for a sugar cane with air two blocks up,
        // so the cane is at most two tall.
        for (int x = -60; x < 60; x++) {
            for (int z = -60; z < 60; z++) {
                if (FLOWERS.contains(maze.getBlockState(new BlockPos(x, 41, z)).getBlock())) {
                    flowers++;
                }
                if (cane == null && maze.getBlockState(new BlockPos(x, 41, z)).is(Blocks.SUGAR_CANE)
                        && maze.getBlockState(new BlockPos(x, 43, z)).isAir()) {
                    cane = new BlockPos(x, 41, z);
                }
            }
        }
        // More than 20 flowers must have been planted.
        assertTrue(flowers > 20, "flowers planted: " + flowers);
        assertNotNull(cane, "a short sugar cane on the pond shore");

        game.run("/mazeescape leave");
        // The player leaves the maze and the cane's chunk is unloaded. Chunk coordinates are the
        // block coordinates shifted right by 4.
        maze.unloadChunk(cane.getX() >> 4, cane.getZ() >> 4);
        tick(1000);
        // Random tick speed is 300 only while the chunk reloads and for the two ticks after it,
        // then set back to 3, the game's default.
        maze.getGameRules().set(GameRules.RULE_RANDOMTICKING, 300);
        maze.getChunk(cane.getX() >> 4, cane.getZ() >> 4);
        tick(2);
        maze.getGameRules().set(GameRules.RULE_RANDOMTICKING, 3);
        // After the reload, the block two above the base is cane, so the cane has grown to at
        // least three tall.
        assertTrue(maze.getBlockState(cane.above(2)).is(Blocks.SUGAR_CANE), "the cane caught up while unloaded");
    }
}
