/*
 * Rewrites loaded chunks a little at a time so their blocks match their sector's current layout
 * variant. enqueue makes one Job per chunk and queues its key once. tick works through the queue
 * under a shared budget, drops chunks that have unloaded, and defers chunks whose sector is still
 * animating. A Job walks the chunk's 256 columns. It spends one unit per column, plus 48 for a
 * column built or cleared and 3 for a refreshed track floor. When a job finishes, the variant it
 * applied is saved in the maze state.
 */
package net.talrizo.maze_escape.maze.shift;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeWorld;

public final class MazeRebuilder {

    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
    private static final int PROBE_Y = 43;
    private static final int COLUMN_COST = 48;
    private static final int FLOOR_COST = 3;
    private static final int COLUMNS_PER_CHUNK = 16 * 16;

    private final Queue<Long> queue = new ConcurrentLinkedQueue<>();
    private final Map<Long, Job> jobs = new ConcurrentHashMap<>();

    /**
     * putIfAbsent keeps a pending chunk's job and progress, and its key is never queued twice.
     */
    public void enqueue(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (jobs.putIfAbsent(key, new Job(chunkX, chunkZ)) == null) {
            queue.add(key);
        }
    }

    public int pending() {
        return jobs.size();
    }

    public void tick(ServerLevel level, MazeWorld world, int budget) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int remaining = budget;
        // Because the queue size is taken first, each key is polled at most once per tick, so keys
        // re-added for busy sectors or unfinished work cannot loop forever.
        int attempts = queue.size();
        while (remaining > 0 && attempts-- > 0) {
            Long key = queue.poll();
            if (key == null) {
                return;
            }
            Job job = jobs.get(key);
            if (job == null) {
                continue;
            }
            // Removing the job lets a later enqueue start the chunk afresh once it is loaded
            // again.
            if (!level.getChunkSource().hasChunk(job.chunkX, job.chunkZ)) {
                jobs.remove(key);
                continue;
            }
            if (world.animator().isBusy(job.sectorX, job.sectorZ)) {
                queue.add(key);
                continue;
            }
            // remaining can drop below zero, since a rewrite may cost more than what was left; the
            // loop then stops.
            remaining = job.process(level, world, pos, remaining);
            if (job.isDone()) {
                jobs.remove(key);
                world.state().setChunkVariant(key, job.targetVariant);
            } else {
                queue.add(key);
            }
        }
    }

    /**
     * Only y 43 is checked; a full collision cube there counts as a wall.
     */
    public static boolean isWallColumn(ServerLevel level, BlockPos.MutableBlockPos pos, int x, int z) {
        pos.set(x, PROBE_Y, z);
        return level.getBlockState(pos).isCollisionShapeFullBlock(level, pos);
    }

    /**
     * Writes all 48 blocks from y 40 through 87 using the world's wall block for each position.
     */
    public static void buildWall(ServerLevel level, MazeWorld world, BlockPos.MutableBlockPos pos, int x, int z) {
        for (int y = 40; y <= 87; y++) {
            pos.set(x, y, z);
            level.setBlock(pos, world.wallBlock(x, y, z), FLAGS);
        }
    }

    /**
     * Clears y 87 down to 41, then resets the floor at 40 and redecorates it.
     */
    public static void clearWall(ServerLevel level, MazeWorld world, BlockPos.MutableBlockPos pos, int x, int z) {
        for (int y = 87; y > 40; y--) {
            pos.set(x, y, z);
            level.setBlock(pos, MazeWorld.AIR, FLAGS);
        }
        BlockState floor = world.floorBlock(x, z, world.isGladeColumn(x, z), world.isNearWall(x, z));
        pos.set(x, 40, z);
        level.setBlock(pos, floor, FLAGS);
        placeDecoration(level, world, pos, x, z, floor);
    }

    /**
     * Returns false without changes when the floor already matches; block states are shared
     * instances, so == compares them. Track floors are never treated as glade.
     */
    public static boolean refreshTrackFloor(ServerLevel level, MazeWorld world, BlockPos.MutableBlockPos pos, int x, int z) {
        BlockState desired = world.floorBlock(x, z, false, world.isNearWall(x, z));
        pos.set(x, 40, z);
        if (level.getBlockState(pos) == desired) {
            return false;
        }
        level.setBlock(pos, desired, FLAGS);
        pos.set(x, 41, z);
        BlockState above = level.getBlockState(pos);
        boolean overgrown = desired.is(Blocks.GRASS_BLOCK) || desired.is(Blocks.MOSS_BLOCK) || desired.is(Blocks.PODZOL);
        // On a plain floor, a replaceable plant at 41 is removed, along with a tall grass top at
        // 42.
        if (!overgrown) {
            if (!above.isAir() && above.canBeReplaced()) {
                level.setBlock(pos, MazeWorld.AIR, FLAGS);
                pos.set(x, 42, z);
                if (level.getBlockState(pos).is(Blocks.TALL_GRASS)) {
                    level.setBlock(pos, MazeWorld.AIR, FLAGS);
                }
            }
            return true;
        }
        // On grass, moss or podzol, a decoration is placed only if the space above is empty.
        if (above.isAir()) {
            pos.set(x, 40, z);
            placeDecoration(level, world, pos, x, z, desired);
        }
        return true;
    }

    private static void placeDecoration(ServerLevel level, MazeWorld world, BlockPos.MutableBlockPos pos, int x, int z, BlockState floor) {
        BlockState decoration = world.decoration(x, z, floor);
        if (decoration.isAir()) {
            return;
        }
        pos.set(x, 41, z);
        level.setBlock(pos, decoration, FLAGS);
        // Tall grass also needs its upper half at 42.
        if (decoration == MazeWorld.TALL_GRASS_LOWER) {
            pos.set(x, 42, z);
            level.setBlock(pos, MazeWorld.TALL_GRASS_UPPER, FLAGS);
        }
    }

    private static final class Job {

        private final int chunkX;
        private final int chunkZ;
        private final int sectorX;
        private final int sectorZ;
        /**
         * -1 never equals a variant, so the first process call sets the target and starts at
         * column 0.
         */
        private int targetVariant = -1;
        /**
         * Index, 0 to 255, of the next column to visit.
         */
        private int column;

        private Job(int chunkX, int chunkZ) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.sectorX = MazeGrid.sectorIndex(chunkX << 4);
            this.sectorZ = MazeGrid.sectorIndex(chunkZ << 4);
        }

        private boolean isDone() {
            return column >= COLUMNS_PER_CHUNK;
        }

        private int process(ServerLevel level, MazeWorld world, BlockPos.MutableBlockPos pos, int budget) {
            // If the sector shifted again before the job finished, the walk restarts at column 0
            // with the new variant.
            int current = world.variant(sectorX, sectorZ);
            if (current != targetVariant) {
                targetVariant = current;
                column = 0;
            }
            int remaining = budget;
            while (column < COLUMNS_PER_CHUNK && remaining > 0) {
                // The low four bits give x and the rest give z; column 37 is x offset 5, z offset
                // 2.
                int x = (chunkX << 4) + (column & 15);
                int z = (chunkZ << 4) + (column >> 4);
                column++;
                remaining--;
                // Gate frames, rooms and mechanical columns are left untouched, but visiting them
                // still costs one unit.
                if (MazeGrid.isGateFrameColumn(x, z) || world.roomAt(x, z) != null || world.isMechanicalColumn(x, z)) {
                    continue;
                }
                boolean shouldBeWall = world.isWall(x, z, targetVariant);
                boolean isWall = isWallColumn(level, pos, x, z);
                if (shouldBeWall == isWall) {
                    if (!isWall && world.trackAt(x, z) != 0
                        && refreshTrackFloor(level, world, pos, x, z)) {
                        remaining -= FLOOR_COST;
                    }
                    continue;
                }
                remaining -= COLUMN_COST;
                if (shouldBeWall) {
                    buildWall(level, world, pos, x, z);
                } else {
                    clearWall(level, world, pos, x, z);
                }
            }
            return remaining;
        }
    }
}
