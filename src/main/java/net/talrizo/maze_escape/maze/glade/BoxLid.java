package net.talrizo.maze_escape.maze.glade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.network.MazeNetwork;

/** Physically opens / closes the glade's MAZE BOX as a giant 25-block lid. */
public final class BoxLid {
    /**
     * Sends changes to clients without notifying neighbouring blocks.
     */
    private static final int FLAGS = Block.UPDATE_CLIENTS;
    private static final int INNER = 5;
    /** The wall row the lid lifts / lowers through. */
    private static final int LID_Y = 6;
    /** Ticks between the lid's stepped rows. */
    private static final int ROW_TICKS = 5;
    /** Ticks the box must stay empty after opening before it closes (~10 s). */
    private static final int CLOSE_DELAY = 200;
    /** How often the lid re-checks for reachable, unopened supply chests. */
    private static final int SUPPLY_CHECK_INTERVAL = 20;
    private static final double SHAKE_RADIUS = 12;

    /** Whether an open is queued; {@link #openDelay} runs down before the lid lifts. */
    private boolean openRequested;
    private int openDelay;
    /** +1 opening, -1 closing, 0 idle. */
    private int animation;
    /** Next lid row to process: 1 up to INNER when opening, back down when closing. */
    private int row;
    private int timer;
    private int emptyTicks;
    private boolean unclaimed;

    /** Queues the lid to open after a delay, keeping the longest pending delay. */
    public void requestOpen(int delayTicks) {
        // The first request sets the delay and later ones can only lengthen it.
        if (!openRequested) {
            openDelay = delayTicks;
        } else {
            openDelay = Math.max(openDelay, delayTicks);
        }
        openRequested = true;
        // A new request restarts the empty-box countdown.
        emptyTicks = 0;
    }

    @SuppressWarnings("deprecation")
    public void tick(ServerLevel level, MazeWorld world) {
        MazeState state = world.state();
        // While the lid chunk is unloaded, every timer here stays where it is.
        if (!state.isGladeBuilt() || state.arrival() == null || !level.isLoaded(lidPos(1, 1))) {
            return;
        }

        // During an animation, open requests and the close countdown both wait.
        if (animation != 0) {
            // One row every 5 ticks, so a full lift or lower of 5 rows takes about 25 ticks.
            if (++timer < ROW_TICKS) {
                return;
            }
            timer = 0;
            processRow(level, state);
            return;
        }

        // The open delay counts down only while the lid is closed, so a request made during
        // closing waits until closing ends.
        if (!state.isLidOpen()) {
            if (openRequested) {
                if (openDelay > 0) {
                    openDelay--;
                    return;
                }
                openRequested = false;
                beginOpen(level, state);
            }
            return;
        }

        // The lid is fully open — close only once no players are near and no supplies remain.
        openRequested = false;
        // Any player nearby or any unclaimed chest restarts the count, so closing needs 200 quiet
        // ticks in a row.
        if (playersNear(level) || hasUnclaimedSupplies(level)) {
            emptyTicks = 0;
            return;
        }

        if (++emptyTicks >= CLOSE_DELAY) {
            emptyTicks = 0;
            animation = -1;
            row = INNER;
            timer = ROW_TICKS; // the very first close row fires immediately
        }
    }

    /** Snapshots the lid and starts lifting rows from the first one. */
    private void beginOpen(ServerLevel level, MazeState state) {
        // Row-major order, index (z-1)*INNER + (x-1), which processRow reads back the same way.
        List<BlockState> captured = new ArrayList<>(INNER * INNER);
        for (int z = 1; z <= INNER; z++) {
            for (int x = 1; x <= INNER; x++) {
                captured.add(level.getBlockState(lidPos(x, z)));
            }
        }
        state.setLidStates(captured);
        // isLidOpen turns true as lifting begins and stays true until the last row is restored.
        state.setLidOpen(true);
        animation = 1;
        row = 1;
        // Makes the first row fire on the next tick.
        timer = ROW_TICKS;
    }

    private void processRow(ServerLevel level, MazeState state) {
        List<BlockState> saved = state.lidStates();
        // Without a full 25-state snapshot, closing leaves every row unchanged.
        boolean restore = saved.size() == INNER * INNER;

        for (int x = 1; x <= INNER; x++) {
            BlockPos pos = lidPos(x, row);
            BlockState stored = restore ? saved.get((row - 1) * INNER + (x - 1)) : MazeWorld.AIR;
            // Opening shows particles of the block being removed, and closing shows particles of
            // the block being put back.
            BlockState visible = animation > 0 ? level.getBlockState(pos) : stored;

            if (animation > 0) {
                level.setBlock(pos, MazeWorld.AIR, FLAGS);
            } else if (restore) {
                level.setBlock(pos, stored, FLAGS);
            }

            if (!visible.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, visible),
                        pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 6, 0.3, 0.1, 0.3, 0.05);
            }
        }

        // Column 3, the middle of the 5-wide row.
        BlockPos center = lidPos(INNER / 2 + 1, row);
        level.playSound(null, center, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 1.5F, 0.7F);
        MazeNetwork.sendShake(level, center.getX() + 0.5, center.getY(), center.getZ() + 0.5,
                SHAKE_RADIUS, 0.6F, 8);

        if (animation > 0) {
            row++;
            if (row > INNER) {
                animation = 0;
            }
        } else {
            row--;
            if (row < 1) {
                animation = 0;
                state.setLidOpen(false);
            }
        }
    }

    /**
     * Whether the box still holds a reachable supply chest that still has its loot table, i.e.
     * one not opened since its restock, so the lid stays open until it is claimed.
     */
    private boolean hasUnclaimedSupplies(ServerLevel level) {
        // Scans only every 20 ticks, so the answer can be up to 19 ticks old; it starts out false.
        if (level.getGameTime() % SUPPLY_CHECK_INTERVAL != 0) {
            return unclaimed; // serve the memoised answer between scans
        }
        BlockPos origin = GladeBuilder.BOX_ORIGIN;
        int size = 7;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        unclaimed = false;
        for (int x = 0; x < size && !unclaimed; x++) {
            for (int y = 0; y < size && !unclaimed; y++) {
                for (int z = 0; z < size && !unclaimed; z++) {
                    pos.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                    // A chest whose loot table has been unpacked, usually on first open, no longer
                    // counts.
                    if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container
                            && container.getLootTable() != null
                            && BoxSupply.isReachable(level, pos)) {
                        unclaimed = true;
                    }
                }
            }
        }
        return unclaimed;
    }

    /** Whether {@code pos} lies inside the glade box (plus a small margin for the walls). */
    public static boolean isInBox(BlockPos pos) {
        return area().contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    private static AABB area() {
        BlockPos origin = GladeBuilder.BOX_ORIGIN;
        int size = 7;
        // The 7-block cube grows by 2 on each side, giving 11 blocks per axis.
        return new AABB(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + size, origin.getY() + size, origin.getZ() + size).inflate(2.0);
    }

    private boolean playersNear(ServerLevel level) {
        return !level.getEntitiesOfClass(ServerPlayer.class, area()).isEmpty();
    }

    private static BlockPos lidPos(int x, int z) {
        return GladeBuilder.BOX_ORIGIN.offset(x, LID_Y, z);
    }
}
