package net.talrizo.maze_escape.maze.glade;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.world.MazeDimensions;

/**
 * Catch-up growth for glade chunks.
 *
 * <p>A glade chunk remembers the game time it unloaded at, and when it next loads its crops,
 * berry bushes, saplings, stems, sugar cane, cacti, bamboo and cocoa are advanced through the
 * random ticks they missed meanwhile, up to {@link #MAX_STEPS}.
 *
 * <p>The tick count is converted with the level's actual {@code randomTickSpeed}, so setting it
 * to {@code 0} stops glade crops growing the same way it stops them anywhere else in the maze.
 */
public final class GladeGrowth {

    /** Upper bound on the random ticks one block is caught up by. */
    private static final int MAX_STEPS = 64;
    /** Blocks in a section; each random tick picks one of them. */
    private static final double TICK_SAMPLE = 4096.0;
    /** One in this many steps ages a crop by one stage. */
    private static final int CROP_CHANCE = 3;
    /** One in this many steps ages a berry bush by one stage. */
    private static final int BERRY_CHANCE = 5;

    /**
     * One in this many steps gives a sapling one call to advanceTree.
     */
    private static final int SAPLING_CHANCE = 7;
    /** Chunks caught up per level tick. */
    private static final int CHUNKS_PER_TICK = 2;

    /** Chunks that loaded and are waiting to be caught up; drained by the level tick. */
    private static final Set<Long> PENDING = ConcurrentHashMap.newKeySet();

    private GladeGrowth() {}

    /**
     * Only queues the chunk; the catch-up itself runs later from tick. PENDING is a set, so a
     * chunk that loads again before its turn is queued once.
     */
    public static void onLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level && isGladeChunk(level, event.getChunk().getPos())) {
            PENDING.add(event.getChunk().getPos().toLong());
        }
    }

    /**
     * A later unload overwrites the earlier time, so only the most recent absence is caught up.
     */
    public static void onUnload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level && isGladeChunk(level, event.getChunk().getPos())) {
            GladeGrowthState.get(level).markUnloaded(event.getChunk().getPos().toLong(), level.getGameTime());
        }
    }

    /**
     * Handles at most CHUNKS_PER_TICK queued chunks per call and leaves the rest for later ticks,
     * in no set order.
     */
    public static void tick(ServerLevel level) {
        if (PENDING.isEmpty()) {
            return;
        }
        GladeGrowthState state = GladeGrowthState.get(level);
        List<Long> batch = new ArrayList<>();
        for (long chunk : PENDING) {
            batch.add(chunk);
            if (batch.size() >= CHUNKS_PER_TICK) {
                break;
            }
        }
        for (long chunk : batch) {
            PENDING.remove(chunk);
            ChunkPos pos = new ChunkPos(chunk);
            // A chunk that is no longer loaded keeps its record for its next load.
            if (!level.hasChunk(pos.x, pos.z)) {
                continue;
            }
            // take clears the record, so each recorded unload is caught up at most once.
            Long since = state.take(chunk);
            // A chunk that was never unloaded (just generated) has nothing to catch up on.
            if (since == null) {
                continue;
            }
            // Zero or negative means no game time passed since the unload, so there is nothing to
            // grow.
            long elapsed = level.getGameTime() - since;
            if (elapsed <= 0) {
                continue;
            }
            simulate(level, level.getChunk(pos.x, pos.z), elapsed);
        }
    }

    /**
     * Only chunks of the maze dimension count. A chunk's middle block decides its sector, so a
     * chunk crossing a sector border goes by its centre alone.
     */
    private static boolean isGladeChunk(ServerLevel level, ChunkPos pos) {
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return false;
        }
        int x = pos.getMiddleBlockX();
        int z = pos.getMiddleBlockZ();
        return MazeGrid.isGlade(MazeGrid.sectorIndex(x), MazeGrid.sectorIndex(z));
    }

    private static void simulate(ServerLevel level, LevelChunk chunk, long elapsed) {
        int speed = level.getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        // Expected random ticks for one block: elapsed × speed / 4096. For example, 24000 ticks at
        // speed 3 gives 17.58, truncated to 17. The cap of 64 is reached from 87382 ticks at speed
        // 3. A speed of 0 or below gives 0 steps.
        int steps = (int) Math.min(MAX_STEPS, elapsed * speed / TICK_SAMPLE);
        if (steps <= 0) {
            return;
        }
        RandomSource random = level.random;
        LevelChunkSection[] sections = chunk.getSections();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int index = 0; index < sections.length; index++) {
            LevelChunkSection section = sections[index];
            // Sections without randomly ticking blocks cannot hold anything isGrowable accepts.
            if (section.hasOnlyAir() || !section.isRandomlyTicking()) {
                continue;
            }
            // Section Y × 16 gives the section's lowest block Y.
            int baseY = chunk.getSectionYFromSectionIndex(index) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState state = section.getBlockState(x, y, z);
                        if (!isGrowable(state)) {
                            continue;
                        }
                        pos.set(chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z);
                        // pos is reused for the next block, so grow and its callees get a fixed
                        // copy.
                        grow(level, pos.immutable(), state, steps, random);
                    }
                }
            }
        }
    }

    private static boolean isGrowable(BlockState state) {
        Block block = state.getBlock();
        return block instanceof CropBlock
            || block instanceof SweetBerryBushBlock
            || block instanceof SaplingBlock
            || block instanceof StemBlock
            || block instanceof SugarCaneBlock
            || block instanceof CactusBlock
            || block instanceof BambooStalkBlock
            || block instanceof CocoaBlock;
    }

    /** Advances one block by {@code steps} ticks, through that block's own growth rules. */
    private static void grow(ServerLevel level, BlockPos pos, BlockState state, int steps, RandomSource random) {
        Block block = state.getBlock();

        // Uses one setBlock for the summed stages instead of one per step, and caps the age at the
        // crop's max.
        if (block instanceof CropBlock crop) {
            int age = crop.getAge(state);
            int gained = successes(steps, CROP_CHANCE, random);
            int target = Math.min(crop.getMaxAge(), age + gained);
            if (target > age) {
                level.setBlock(pos, crop.getStateForAge(target), Block.UPDATE_ALL);
            }
            return;
        }

        if (block instanceof SweetBerryBushBlock) {
            int age = state.getValue(SweetBerryBushBlock.AGE);
            // 3 is the bush's highest age.
            int target = Math.min(3, age + successes(steps, BERRY_CHANCE, random));
            if (target > age) {
                level.setBlock(pos, state.setValue(SweetBerryBushBlock.AGE, target), Block.UPDATE_ALL);
            }
            return;
        }

        // Each success advances the sapling one stage; the loop stops once it has become a tree.
        if (block instanceof SaplingBlock sapling) {
            int tries = successes(steps, SAPLING_CHANCE, random);
            for (int i = 0; i < tries; i++) {
                BlockState current = level.getBlockState(pos);
                if (!current.is(block)) {
                    return; // grew into (and consumed itself as) a tree
                }
                sapling.advanceTree(level, pos, current, random);
            }
            return;
        }

        // Stems, cane, cactus, bamboo and cocoa run their own random tick once per step.
        // Re-reading the state every step stops the loop once the block is gone.
        for (int i = 0; i < steps; i++) {
            BlockState current = level.getBlockState(pos);
            if (!current.is(block)) {
                return; // no longer this block
            }
            // Each step goes through the block's own randomTick, so the block's own growth
            // conditions apply.
            current.randomTick(level, pos, random);
        }
    }

    /** How many of {@code steps} 1-in-{@code chance} rolls succeed. */
    private static int successes(int steps, int chance, RandomSource random) {
        // On average steps / chance. For example, 17 steps at CROP_CHANCE 3 average about 5.7.
        int count = 0;
        for (int i = 0; i < steps; i++) {
            if (random.nextInt(chance) == 0) {
                count++;
            }
        }
        return count;
    }

}
