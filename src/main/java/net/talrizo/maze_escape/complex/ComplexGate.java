/*
 * Opens the complex's main gate, HQ wing gates and vault doors when players right-click readers,
 * key locks and sockets, then turns each opened door into air one layer at a time over later
 * ticks. onUse sends a click to the reader, lock or socket branch. Each branch checks the saved
 * ComplexState, takes the held item from non-creative players, records progress, and ends in
 * tryOpen or openHqGate. Each opening becomes a Job in one static list, and tick advances every
 * job by one layer every STEP_TICKS ticks. The list is not saved, so resync runs from tick every
 * CHECK_INTERVAL ticks and re-queues any opening that the state marks open but whose top blocks
 * still stand.
 */
package net.talrizo.maze_escape.complex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.talrizo.maze_escape.bunker.Bunker;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.network.MazeNetwork;
import net.talrizo.maze_escape.scorch.ScorchIntel;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;

/**
 * The complex's main gate and headquarters doors. Three sockets take bunker cores and three
 * locks take Scorch Intel keys; once all are filled the main gate opens. Each HQ wing's door
 * opens with that wing's keycard after its boss is defeated. Every opening clears its blocks
 * layer by layer from the bottom up.
 */
public final class ComplexGate {
    /** Server ticks between clearing one layer. */
    private static final int STEP_TICKS = 3;
    /** Layers between repeats of the opening sound. */
    private static final int SOUND_EVERY = 4;
    /** How often the open gate and vaults are re-checked against the world. */
    private static final int CHECK_INTERVAL = 100;
    /**
     * Radius passed to MazeNetwork.sendShake on each layer that also plays the piston sound.
     */
    private static final double SHAKE_RADIUS = 64.0;

    /**
     * Block update flags for clearing layers: 2 sends the change to clients without neighbour
     * updates, unlike the flag 3 used when a socket or lock block is placed.
     */
    private static final int FLAGS = 2;

    /**
     * Openings in progress for the bound world, shared by every method here. A job is known only
     * by its bottom y, so isRunning treats two openings with the same bottom as one.
     */
    private static final List<Job> JOBS = new ArrayList<>();
    /**
     * One step counter for all jobs, so every queued job clears its next layer on the same tick.
     * It is not reset when the world is rebound.
     */
    private static int ticks;
    /** The world the jobs belong to; tick rebinds when it sees another. */
    private static MazeWorld boundWorld;

    private ComplexGate() {
    }

    /** Whether the block belongs to the protected complex in the maze dimension. */
    public static boolean isProtected(ServerLevel level, BlockPos pos) {
        // Blocks outside the maze dimension, or in a level with no MazeWorld, are never protected.
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) return false;
        MazeWorld world = MazeChunkGenerator.find(level);
        return world != null && world.scorch().complex().isProtected(pos);
    }

    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Block right-click events fire once per hand, and only the main-hand event is handled, so
        // one click acts once on the main-hand stack.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) return;
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) return;
        ComplexLayout layout = world.scorch().complex();

        // Readers are matched first, one per HQ wing 0 to 2, then key locks, then sockets. A
        // position that is none of these leaves the event untouched.
        for (int gate = 0; gate < 3; gate++) {
            if (ComplexHQ.reader(layout, gate).equals(event.getPos())) {
                // Cancelling stops the normal block interaction for any handled click, including
                // the ones that end in a failure message.
                event.setCanceled(true);
                useReader(level, layout, player, gate);
                return;
            }
        }

        // Lock index i takes the Scorch Intel key numbered i + 1, so lock 0 needs key 1.
        int lock = layout.keyLocks().indexOf(event.getPos().immutable());
        if (lock >= 0) {
            event.setCanceled(true);
            useLock(level, layout, player, event.getPos(), lock);
            return;
        }

        int index = layout.sockets().indexOf(event.getPos().immutable());
        if (index < 0) return;
        event.setCanceled(true);
        ComplexState state = ComplexState.get(level);
        // Using a filled socket again only shows a grey action-bar note, and nothing is consumed.
        if (state.isSocketFilled(index)) {
            player.displayClientMessage(Component.translatable("message.maze_escape.socket_filled", index + 1)
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        ItemStack stack = player.getMainHandItem();
        int core = Bunker.coreIndex(stack);
        // Socket index i needs core i + 1: at index 2 a core reporting 3 is accepted, and any
        // other value gets the red hint.
        if (core != index + 1) {
            player.displayClientMessage(Component.translatable("message.maze_escape.socket_needs", index + 1)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Creative players keep the item; everyone else spends one from the held stack.
        if (!player.isCreative()) stack.shrink(1);
        state.fillSocket(index);
        // The socket turns into a beacon as the visible mark of a filled slot; flag 3 notifies
        // neighbours and clients.
        level.setBlock(event.getPos(), Blocks.BEACON.defaultBlockState(), 3);
        level.playSound(null, event.getPos(), SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.5F, 1.0F);
        player.displayClientMessage(Component.translatable("message.maze_escape.socket_inserted", index + 1,
                state.filledCount()).withStyle(ChatFormatting.AQUA), false);
        // Each insertion re-checks the gate, so the insertion that brings both the socket and key
        // counts to 3 opens it.
        tryOpen(level, layout, state, player);
    }

    /**
     * The checks run in order: gate already open, that wing's boss not yet defeated, wrong
     * keycard. A card is spent and the gate opened only after all three pass.
     */
    private static void useReader(ServerLevel level, ComplexLayout layout, ServerPlayer player, int gate) {
        ComplexState state = ComplexState.get(level);
        if (state.isHqGateOpen(gate)) {
            player.displayClientMessage(Component.translatable("message.maze_escape.reader_open")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (!state.isBossDefeated(gate)) {
            player.displayClientMessage(Component.translatable("message.maze_escape.reader_guarded")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        ItemStack stack = player.getMainHandItem();
        // Wing g needs keycard level g + 1. A stack with no keycard data reads 0, which never
        // matches.
        if (ComplexKeys.keycardLevel(stack) != gate + 1) {
            player.displayClientMessage(Component.translatable("message.maze_escape.reader_needs", gate + 1)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!player.isCreative()) stack.shrink(1);
        level.playSound(null, player.blockPosition(), SoundEvents.VAULT_INSERT_ITEM, SoundSource.BLOCKS, 1.5F, 1.2F);
        player.displayClientMessage(Component.translatable("message.maze_escape.reader_accepted")
                .withStyle(ChatFormatting.AQUA), false);
        openHqGate(level, layout, gate);
    }

    /** Opens a wing's vault door, layer by layer. */
    public static void openVault(ServerLevel level, ComplexLayout layout, int gate) {
        ComplexState state = ComplexState.get(level);
        // The state is marked open before the blocks are queued, so a repeat call returns here. If
        // the door later still stands, resync queues it again.
        if (state.isVaultOpen(gate)) return;
        state.openVault(gate);
        queueBlocks(level, ComplexHQ.vaultDoor(layout, gate));
    }

    /** Queues a set of door blocks for clearing, bottom layer up, and plays the door sound. */
    private static void queueBlocks(ServerLevel level, List<BlockPos> blocks) {
        // Reduces the blocks to distinct (x, z) columns plus the lowest and highest y. A 3-wide
        // door spanning y 50 to 53 gives 3 columns, bottom 50 and top 53, cleared over 4 steps.
        List<int[]> columns = new ArrayList<>();
        int bottom = Integer.MAX_VALUE;
        int top = Integer.MIN_VALUE;
        for (BlockPos pos : blocks) {
            boolean have = false;
            // Linear scan of the columns found so far, which hold one entry per column.
            for (int[] column : columns) {
                if (column[0] == pos.getX() && column[1] == pos.getZ()) {
                    have = true;
                }
            }
            if (!have) columns.add(new int[]{pos.getX(), pos.getZ()});
            bottom = Math.min(bottom, pos.getY());
            top = Math.max(top, pos.getY());
        }
        // If a job with the same bottom is already queued, no second job is added, but the door
        // sound still plays.
        if (!isRunning(bottom)) JOBS.add(new Job(columns, bottom, top));
        // The block list must not be empty, because its first entry places the sound.
        BlockPos sample = blocks.get(0);
        level.playSound(null, sample, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 3.0F, 0.5F);
    }

    private static void useLock(ServerLevel level, ComplexLayout layout, ServerPlayer player, BlockPos pos,
                                int index) {
        ComplexState state = ComplexState.get(level);
        if (state.isKeyFilled(index)) {
            player.displayClientMessage(Component.translatable("message.maze_escape.lock_filled", index + 1)
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        ItemStack stack = player.getMainHandItem();
        if (ScorchIntel.keyIndex(stack) != index + 1) {
            player.displayClientMessage(Component.translatable("message.maze_escape.lock_needs", index + 1)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!player.isCreative()) stack.shrink(1);
        state.fillKey(index);
        level.setBlock(pos, Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        level.playSound(null, pos, SoundEvents.VAULT_OPEN_SHUTTER, SoundSource.BLOCKS, 1.5F, 0.8F);
        player.displayClientMessage(Component.translatable("message.maze_escape.key_inserted", index + 1,
                state.keyCount()).withStyle(ChatFormatting.AQUA), false);
        tryOpen(level, layout, state, player);
    }

    private static void tryOpen(ServerLevel level, ComplexLayout layout, ComplexState state, ServerPlayer player) {
        if (state.isGateOpen()) return;
        // The gate needs all three sockets and all three keys; until then the player sees both
        // counts, for example 2 of 3 cores and 1 of 3 keys.
        if (state.filledCount() < 3
                || state.keyCount() < 3) {
            player.displayClientMessage(Component.translatable("message.maze_escape.gate_progress",
                    state.filledCount(), 3,
                    state.keyCount(), 3).withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // The open flag is saved before the job is queued, so later calls return at the first
        // check and resync can restore the opening.
        state.openGate();
        startOpening(level, layout);
        for (ServerPlayer other : level.players()) {
            // Only players within 128 blocks of the gate front get the chat announcement.
            if (other.blockPosition().closerThan(layout.gateFront(), 128.0)) {
                other.displayClientMessage(Component.translatable("message.maze_escape.gate_opening")
                        .withStyle(ChatFormatting.GOLD), false);
            }
        }
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        // Openings in progress describe the previous world's blocks, so a new world drops them;
        // resync re-queues its own from the saved state.
        if (boundWorld != world) {
            boundWorld = world;
            JOBS.clear();
        }
        ComplexLayout layout = world.scorch().complex();
        // Every 100 game ticks the saved state is checked against the world and missing openings
        // are re-queued. This runs before this tick's step, so a re-queued job can advance at
        // once.
        if (level.getGameTime() % CHECK_INTERVAL == 0) {
            resync(level, layout);
        }
        // With no jobs the counter does not advance; otherwise one step runs on every third call.
        if (JOBS.isEmpty() || ++ticks < STEP_TICKS) return;
        ticks = 0;

        Iterator<Job> iterator = JOBS.iterator();
        while (iterator.hasNext()) {
            Job job = iterator.next();
            // A job's current height is bottom + layer. The main gate starts at y 44, clears y 87
            // on its 44th step and is removed on its 45th, about 132 ticks in all.
            int y = job.bottom + job.layer;
            if (y > job.top) {
                iterator.remove();
                continue;
            }
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int[] column : job.columns) {
                pos.set(column[0], y, column[1]);
                // Every recorded column is cleared at this height, whether or not the original
                // block list held that exact position.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
            }
            // Sound and shake come from the first column on layers 0, 4, 8 and so on, so the
            // 44-layer main gate gets them 11 times.
            if (job.layer % SOUND_EVERY == 0) {
                int[] first = job.columns.get(0);
                level.playSound(null, first[0], y, first[1], SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 3.0F, 0.4F);
                MazeNetwork.sendShake(level, first[0], y, first[1], SHAKE_RADIUS, 0.6F, 10);
            }
            job.layer++;
        }
    }

    /** Fills every socket and opens the main gate directly. */
    public static void openMainGate(ServerLevel level, ComplexLayout layout) {
        // Skips the socket and key checks: sockets are marked filled and the gate open, while the
        // key locks are left as they are. startOpening adds nothing if a main-gate job is already
        // queued.
        ComplexState state = ComplexState.get(level);
        state.fillAllSockets();
        state.openGate();
        startOpening(level, layout);
    }

    /** Opens a wing's HQ gate, layer by layer. */
    public static void openHqGate(ServerLevel level, ComplexLayout layout, int gate) {
        ComplexState state = ComplexState.get(level);
        // As with vaults, the state is saved first, so a repeat call stops here.
        if (state.isHqGateOpen(gate)) return;
        state.openHqGate(gate);
        // Builds columns and the y range the same way queueBlocks does, but adds the job without
        // the isRunning check. The early return above keeps repeat calls from queueing twice.
        List<BlockPos> blocks = ComplexHQ.gateBlocks(layout, gate);
        List<int[]> columns = new ArrayList<>();
        int bottom = Integer.MAX_VALUE;
        int top = Integer.MIN_VALUE;
        for (BlockPos pos : blocks) {
            boolean have = false;
            for (int[] column : columns) {
                if (column[0] == pos.getX() && column[1] == pos.getZ()) have = true;
            }
            if (!have) columns.add(new int[]{pos.getX(), pos.getZ()});
            bottom = Math.min(bottom, pos.getY());
            top = Math.max(top, pos.getY());
        }
        JOBS.add(new Job(columns, bottom, top));
        level.playSound(null, blocks.get(0), SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 3.0F, 0.4F);
    }

    // == Persistence ===========================================================

    /** Re-queues openings whose blocks are still standing in loaded chunks. */
    private static void resync(ServerLevel level, ComplexLayout layout) {
        ComplexState state = ComplexState.get(level);
        if (state.isGateOpen()) {
            BlockPos front = layout.gateFront();
            // y 87 is the gate's top layer, cleared last. Any non-air column there means the
            // gate is still standing, and it is cleared again from 44.
            BlockPos check = new BlockPos(front.getX(), 87, front.getZ());
            // The front column at y 87 must be loaded before the gate columns are read. A
            // main-gate job already queued at bottom 44 prevents a second one.
            if (level.isLoaded(check) && hasGateBlocks(level, layout) && !isRunning(44)) {
                startOpening(level, layout);
            }
        }
        for (int gate = 0; gate < 3; gate++) {
            if (state.isVaultOpen(gate)) {
                List<BlockPos> door = ComplexHQ.vaultDoor(layout, gate);
                // The top block stands for the whole door. If it is air, the door counts as
                // cleared.
                BlockPos sample = topBlock(door);
                // A vault is re-queued only when its top block is loaded and not air, and no job
                // is keyed to the first listed block's y.
                if (level.isLoaded(sample) && !level.getBlockState(sample).isAir()
                        && !isRunning(door.get(0).getY())) {
                    queueBlocks(level, door);
                }
            }
            if (state.isHqGateOpen(gate)) {
                List<BlockPos> blocks = ComplexHQ.gateBlocks(layout, gate);
                BlockPos sample = topBlock(blocks);
                if (level.isLoaded(sample) && !level.getBlockState(sample).isAir()) {
                    // Columns come from the blocks at the first listed block's y, and the range
                    // runs from that y to the last listed block's y. The order of the list
                    // therefore decides which span is cleared.
                    List<int[]> columns = new ArrayList<>();
                    for (BlockPos pos : blocks) {
                        if (pos.getY() == blocks.get(0).getY()) columns.add(new int[]{pos.getX(), pos.getZ()});
                    }
                    if (!isRunning(blocks.get(0).getY())) {
                        JOBS.add(new Job(columns, blocks.get(0).getY(), blocks.get(blocks.size() - 1).getY()));
                    }
                }
            }
        }
    }

    // == Helpers ================================================================

    private static boolean isRunning(int bottom) {
        // Prevents duplicate jobs: a match on bottom y alone counts, whatever the columns.
        for (Job job : JOBS) if (job.bottom == bottom) return true;
        return false;
    }

    private static BlockPos topBlock(List<BlockPos> blocks) {
        // Returns the highest block, or the first listed one on ties. The list must not be empty.
        BlockPos top = blocks.get(0);
        for (BlockPos pos : blocks) if (pos.getY() > top.getY()) top = pos;
        return top;
    }

    private static void startOpening(ServerLevel level, ComplexLayout layout) {
        // The main gate spans y 44 to 87 over the layout's gate columns. If a job with bottom 44
        // already exists, nothing is queued and no sound plays.
        if (isRunning(44)) return;
        JOBS.add(new Job(layout.gateColumns(), 44, 87));
        BlockPos front = layout.gateFront();
        level.playSound(null, front, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 4.0F, 0.3F);
    }

    private static boolean hasGateBlocks(ServerLevel level, ComplexLayout layout) {
        for (int[] column : layout.gateColumns()) {
            // Scans the top layer; one non-air block in any gate column is enough to report the
            // gate as standing.
            BlockPos pos = new BlockPos(column[0], 87, column[1]);
            if (!level.getBlockState(pos).isAir()) return true;
        }
        return false;
    }

    /** One opening in progress: its columns, height range and how many layers are cleared. */
    private static final class Job {
        private final List<int[]> columns;
        private final int bottom;
        private final int top;
        /**
         * Layers cleared so far, starting at 0. tick removes the job once bottom + layer passes
         * top.
         */
        private int layer;

        private Job(List<int[]> columns, int bottom, int top) {
            this.columns = columns;
            this.bottom = bottom;
            this.top = top;
        }
    }
}
