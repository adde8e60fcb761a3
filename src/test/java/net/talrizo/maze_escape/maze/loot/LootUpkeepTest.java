/*
 * Runs the maze's loot upkeep in one shared game started with 1200-tick days and nights and
 * sectorsPerNight = 0 under [shifting]. Setup records supply chests and coal ore at y 41 in rooms
 * of the shiftable sectors around the origin. The two tests then open, empty, break and wait on
 * those positions. Time moves through days(), which flips the phase by command, and away() parks
 * the player at the origin between steps. Both tests share one world and one clock, so days spent
 * in one test also pass for the other.
 */
package net.talrizo.maze_escape.maze.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Chests refill three days after they were emptied; minable ores come back the next day. */
class LootUpkeepTest {
    private static TestGame game;
    private static ServerLevel maze;
    private static MazeState state;
    private static final List<BlockPos> CHESTS = new ArrayList<>();
    private static final List<BlockPos> ORES = new ArrayList<>();

    @BeforeAll
    static void start() {
        // The day and night lengths given here are the same 1200 and 1200 that days() passes to
        // state.day, so the day count it reads matches this configuration.
        game = TestGame.start("[cycle]", "dayLength = 1200", "nightLength = 1200", "[shifting]", "sectorsPerNight = 0");
        game.tick(1);
        game.run("/mazeescape enter");
        maze = game.maze();
        MazeWorld world = game.world();
        state = world.state();
        // Supply chests of the loot rooms and ores of the ore rooms next to the glade.
        for (int sx = -1; sx <= 1; sx++) {
            for (int sz = -1; sz <= 1; sz++) {
                // Only the nine sectors with indices -1 to 1 on each axis are looked at, and any
                // the world reports as not shiftable are passed over.
                if (!world.isShiftable(sx, sz)) {
                    continue;
                }
                for (MazeRoom room : world.history(sx, sz).rooms()) {
                    // Since && binds tighter than ||, a loot room is scanned only while fewer than
                    // two chests are recorded, and an ore room only while no ore is. A room that
                    // does get scanned adds every match it holds, so CHESTS can end up with more
                    // than two entries.
                    if (!(room.type() == RoomType.LOOT && CHESTS.size() < 2 || room.type() == RoomType.ORE && ORES.isEmpty())) {
                        continue;
                    }
                    for (int x = room.worldMinX(); x <= room.worldMaxX(); x++) {
                        for (int z = room.worldMinZ(); z <= room.worldMaxZ(); z++) {
                            // Only the single layer y 41 is probed, the same height the player is
                            // later teleported to.
                            BlockPos pos = new BlockPos(x, 41, z);
                            // A position counts only if it has a randomizable container that still
                            // holds a loot table whose path is chests/supplies. The pattern match
                            // also rejects positions with no block entity or a different kind.
                            if (room.type() == RoomType.LOOT && maze.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity c
                                    && c.getLootTable() != null && c.getLootTable().location().getPath().equals("chests/supplies")) {
                                CHESTS.add(pos);
                            } else if (room.type() == RoomType.ORE && maze.getBlockState(pos).is(Blocks.COAL_ORE)) {
                                ORES.add(pos);
                            }
                        }
                    }
                }
            }
        }
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * The unchecked cast holds for positions from CHESTS, since setup matched them against this
     * block entity type.
     */
    private static RandomizableContainerBlockEntity chest(BlockPos pos) {
        return (RandomizableContainerBlockEntity) maze.getBlockEntity(pos);
    }

    /**
     * Right-clicks the top face of the block through the player's server game mode with whatever
     * the main hand holds, so the block's normal use handling runs.
     */
    private static void use(ServerPlayer player, BlockPos pos) {
        player.gameMode.useItemOn(player, maze, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Parks the player at block 0,0 at y 41, away from the recorded chests and ores.
     */
    private static void away() {
        game.player().teleportTo(maze, 0.5, 41, 0.5, 0, 0);
    }

    /**
     * The target is the current day plus the given count. Each pass flips the phase with the
     * opposite command and ticks twice, and the loop stops as soon as state.day reaches the
     * target, however many flips that takes. For example, on day 3 a call with 2 runs until
     * state.day reports 5.
     */
    private static void days(int days) {
        long target = state.day(1200, 1200) + days;
        while (state.day(1200, 1200) < target) {
            game.run(state.isNight() ? "/mazeescape day" : "/mazeescape night");
            game.tick(2);
        }
    }

    @Test
    void emptiedChestRefillsAfterThreeDaysWithNobodyNear() {
        // Two chests are needed: the first is emptied and the second is only touched, to compare
        // against.
        assertTrue(CHESTS.size() >= 2, "supply chests near the glade: " + CHESTS);
        ServerPlayer player = game.player();
        BlockPos pos = CHESTS.get(0);
        BlockPos clicked = CHESTS.get(1);
        // Stands the player one block south of the chest centre at the same height, within reach
        // for use().
        player.teleportTo(maze, pos.getX() + 0.5, 41, pos.getZ() + 1.5, 0, 0);
        use(player, pos);
        assertFalse(chest(pos).isEmpty(), "rolled when opened");
        // In a single chest menu, slots 0 to 26 are the chest's own, so a quick move on each of
        // them ships all 27 into the player's inventory.
        for (int slot = 0; slot < 27; slot++) {
            player.containerMenu.clicked(slot, 0, ClickType.QUICK_MOVE, player);
        }
        player.closeContainer();
        assertTrue(chest(pos).isEmpty());

        // Sneaking with an item in hand only touches the chest: it is not opened, and its loot stays packed.
        player.teleportTo(maze, clicked.getX() + 0.5, 41, clicked.getZ() + 1.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PAPER));
        player.setShiftKeyDown(true);
        use(player, clicked);
        player.setShiftKeyDown(false);

        away();
        days(2);
        game.tick(200);
        // Rolling an opened chest clears its loot table, so a null table means no refill has been
        // queued yet. Two days plus 200 ticks falls short of the three-day wait.
        assertNull(chest(pos).getLootTable(), "not before three days");
        // The player stands by the emptied chest through the third day, so the refill is due but
        // must hold off while someone is near.
        player.teleportTo(maze, pos.getX() + 0.5, 41, pos.getZ() + 1.5, 0, 0);
        days(1);
        game.tick(200);
        assertNull(chest(pos).getLootTable(), "not while a player is near");
        away();
        // With the player gone, 200 ticks are enough for the now overdue refill to happen.
        game.tick(200);
        assertNotNull(chest(clicked).getLootTable(), "an unopened chest is not rolled with nobody there");
        // The untouched chest still holds chests/supplies, so equality shows the refilled chest
        // got that same table back.
        assertEquals(chest(clicked).getLootTable(), chest(pos).getLootTable(), "refilled with its own table");
        assertFalse(chest(pos).isEmpty());
    }

    @Test
    void brokenOreGetsAPlaceholderAndComesBackTheNextDay() {
        assertFalse(ORES.isEmpty(), "coal ore in an ore room near the glade");
        ServerPlayer player = game.player();
        BlockPos ore = ORES.get(0);
        // The full state is captured before breaking, so the final comparison also covers block
        // properties, not just the block type.
        BlockState original = maze.getBlockState(ore);
        player.teleportTo(maze, ore.getX() + 0.5, 41, ore.getZ() + 1.5, 0, 0);
        // destroyBlock returns true only when the block was actually broken by this player.
        assertTrue(player.gameMode.destroyBlock(ore));
        game.tick(1);
        assertTrue(maze.getBlockState(ore).is(Blocks.COBBLESTONE), "placeholder");
        // Two hundred more ticks stay within the same day, so the placeholder must still stand.
        game.tick(200);
        assertTrue(maze.getBlockState(ore).is(Blocks.COBBLESTONE), "not back the same day");
        days(1);
        game.tick(100);
        // After one day boundary and 100 ticks, the exact original state, not just coal ore, has
        // to be back.
        assertEquals(original, maze.getBlockState(ore));
    }
}
