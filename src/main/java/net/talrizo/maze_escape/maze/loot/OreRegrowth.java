/*
 * Swaps broken ore and soft blocks in the maze for a placeholder block, then later restores the
 * original. onBroken stores the original state and current day in MazeState and queues a
 * placeholder. The next tick places queued placeholders, and on every 100th game tick it restores
 * entries from earlier days whose placeholder is still in place. The pending lists live only in
 * this instance and are not saved, while broken-block records persist in MazeState.
 */
package net.talrizo.maze_escape.maze.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.room.RoomRenderer;

public final class OreRegrowth {
    private static final BlockState COBBLESTONE = Blocks.COBBLESTONE.defaultBlockState();
    private static final BlockState SANDSTONE = Blocks.SANDSTONE.defaultBlockState();
    private static final BlockState PACKED_GRAVEL = Blocks.TUFF.defaultBlockState();
    private static final BlockState RED_SANDSTONE = Blocks.RED_SANDSTONE.defaultBlockState();
    private static final BlockState TERRACOTTA = Blocks.TERRACOTTA.defaultBlockState();
    private static final BlockState NETHERRACK = Blocks.NETHERRACK.defaultBlockState();
    private static final BlockState COBBLED_DEEPSLATE = Blocks.COBBLED_DEEPSLATE.defaultBlockState();
    private static final int RESTORE_INTERVAL = 100;

    // Placeholders are placed on the next tick, after the broken block has been removed.
    private final List<BlockPos> pending = new ArrayList<>();
    /**
     * Parallel to pending: the same index pairs a position with its placeholder, and both lists
     * are cleared together.
     */
    private final List<BlockState> pendingStates = new ArrayList<>();

    public void onBroken(MazeWorld maze, BlockPos pos, BlockState state) {
        maze.state().addBrokenOre(pos, state, currentDay(maze));
        // Stored as an immutable copy so that later changes to a mutable position passed in cannot
        // move the queued entry.
        pending.add(pos.immutable());
        pendingStates.add(placeholder(state));
    }

    public void tick(ServerLevel level, MazeWorld maze) {
        if (!pending.isEmpty()) {
            for (int i = 0; i < pending.size(); i++) {
                BlockPos pos = pending.get(i);
                BlockState placeholder = pendingStates.get(i);
                // Air placeholders (nether wart) need no placement, and a position that is no
                // longer air was already filled by something else, so it is left alone.
                if (!placeholder.isAir() && level.getBlockState(pos).isAir()) {
                    // Flag 3 updates neighbours and sends the change to clients.
                    level.setBlock(pos, placeholder, 3);
                }
            }
            pending.clear();
            pendingStates.clear();
        }
        // Restoring runs after placeholder placement, so placeholders queued this tick are already
        // in the world when it checks them.
        if (level.getGameTime() % RESTORE_INTERVAL != 0) {
            return;
        }
        long today = currentDay(maze);
        // Copied because removeBrokenOre changes the map during the loop.
        List<Map.Entry<Long, MazeState.BrokenOre>> snapshot = new ArrayList<>(maze.state().brokenOres().entrySet());
        for (Map.Entry<Long, MazeState.BrokenOre> e : snapshot) {
            // Blocks broken today wait; one broken on day 5 is restored at the first check on day
            // 6 or later.
            if (e.getValue().day() >= today) {
                continue;
            }
            BlockPos pos = BlockPos.of(e.getKey());
            if (!level.isLoaded(pos)) {
                continue;
            }
            BlockState original = e.getValue().state();
            BlockState current = level.getBlockState(pos);
            // Recomputed from the original, so it matches what onBroken queued.
            BlockState placeholder = placeholder(original);
            // Only restore if the placeholder is still there, i.e. nothing else was built in its place.
            if (placeholder.isAir() ? current.isAir() : current.is(placeholder.getBlock())) {
                level.setBlock(pos, original, 3);
                refillBrushable(level, pos, e.getKey());
            }
            // The record is removed whether or not it was restored, so a placeholder replaced by
            // another block gives up its regrowth for good.
            maze.state().removeBrokenOre(e.getKey());
        }
    }

    /**
     * Checks run in order: sand and suspicious sand map to sandstone, gravel kinds to tuff, and
     * nether wart to air. Any block whose description id contains "deepslate" maps to cobbled
     * deepslate, and everything else to cobblestone.
     */
    private static BlockState placeholder(BlockState state) {
        if (state.is(Blocks.SAND) || state.is(Blocks.SUSPICIOUS_SAND)) {
            return SANDSTONE;
        }
        if (state.is(Blocks.RED_SAND)) {
            return RED_SANDSTONE;
        }
        if (state.is(Blocks.GRAVEL) || state.is(Blocks.SUSPICIOUS_GRAVEL)) {
            return PACKED_GRAVEL;
        }
        if (state.is(Blocks.CLAY)) {
            return TERRACOTTA;
        }
        if (state.is(Blocks.SOUL_SAND) || state.is(Blocks.SOUL_SOIL)) {
            return NETHERRACK;
        }
        if (state.is(Blocks.NETHER_WART)) {
            return Blocks.AIR.defaultBlockState();
        }
        if (state.getBlock().getDescriptionId().contains("deepslate")) {
            return COBBLED_DEEPSLATE;
        }
        return COBBLESTONE;
    }

    /**
     * Only restored blocks that have a brushable block entity (suspicious sand or gravel) get the
     * dig-site table, seeded from the packed position XOR the game time.
     */
    private static void refillBrushable(ServerLevel level, BlockPos pos, long seed) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof BrushableBlockEntity brushable) {
            brushable.setLootTable(RoomRenderer.DIG_SITE, seed ^ level.getGameTime());
        }
    }

    private static long currentDay(MazeWorld maze) {
        return maze.state().day(MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
    }
}
