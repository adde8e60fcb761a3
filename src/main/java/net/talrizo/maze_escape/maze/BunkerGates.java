package net.talrizo.maze_escape.maze;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CopperBulbBlock;
import net.minecraft.world.level.block.TrialSpawnerBlock;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerState;
import net.minecraft.world.level.block.state.BlockState;
import net.talrizo.maze_escape.world.MazeAdvancements;

/**
 * The bunker's trial-spawner gates: once all of a gate's spawners are completed (or the boss is
 * dead, for the boss gate), the gate blocks turn to air, its lamp lights and nearby players are told.
 *
 * <p>"Completed" is read from the spawner's block state; a spawner whose block is gone also counts
 * as done. Progress is remembered in {@link BunkerProgress}.</p>
 */
public final class BunkerGates {
    /**
     * Block update flags 1 | 2: notify neighbours and send the change to clients.
     */
    private static final int FLAGS = 3;

    /** A player within this distance of a locked gate reads its hint. */
    private static final double HINT_RANGE = 6.0D;
    /**
     * Gate announcements and the first-gate advancement reach players within 48 blocks.
     */
    private static final double ANNOUNCE_RANGE = 48.0D;

    private static final String ADVANCEMENT = "maze/first_gate";

    private BunkerGates() {
    }

    /** Poll the loaded spawners, then open finished gates and hint at locked ones. */
    public static void tick(ServerLevel level, BunkerSite site, BunkerProgress progress) {
        // A spawner marked done is never read again. Unloaded ones are skipped and retried on the
        // next poll.
        for (BunkerLayout.Spawner spawner : BunkerLayout.SPAWNERS) {
            if (progress.isSpawnerDone(spawner.index())) {
                continue;
            }

            BlockPos pos = site.spawnerPos(spawner);

            if (!level.isLoaded(pos)) {
                continue;
            }

            BlockState state = level.getBlockState(pos);

            // A missing spawner block counts as done, so breaking a spawner also advances its
            // gate.
            if (!state.is(Blocks.TRIAL_SPAWNER)
                    || isCompleted(state.getValue(TrialSpawnerBlock.STATE))) {
                progress.markSpawnerDone(spawner.index());
            }
        }

        for (BunkerLayout.Gate gate : BunkerLayout.GATES) {
            if (progress.isGateOpen(gate.index())) {
                continue;
            }

            // A gate is only handled while its centre is loaded.
            BlockPos center = site.local(gate.centerX(), site.floor(gate.level()) + 1, gate.z());

            if (!level.isLoaded(center)) {
                continue;
            }

            int remaining = remaining(gate, progress);

            // With nothing remaining the gate opens; otherwise nearby players get a hint on every
            // poll.
            if (remaining == 0) {
                open(level, site, gate, progress);
            } else {
                hint(level, center, gate, remaining);
            }
        }
    }

    /** Mark every spawner done and force every closed gate open; returns how many gates were opened. */
    public static int openAll(ServerLevel level, BunkerSite site, BunkerProgress progress) {
        // Leaves the boss flag untouched, but the boss gate is forced open with the rest.
        int opened = 0;

        for (BunkerLayout.Spawner spawner : BunkerLayout.SPAWNERS) {
            if (!progress.isSpawnerDone(spawner.index())) {
                progress.markSpawnerDone(spawner.index());
            }
        }

        for (BunkerLayout.Gate gate : BunkerLayout.GATES) {
            if (!progress.isGateOpen(gate.index())) {
                open(level, site, gate, progress);
                opened++;
            }
        }

        return opened;
    }

    /** "Completed" means the spawner is waiting to eject its reward, ejecting it, or in cooldown. */
    private static boolean isCompleted(TrialSpawnerState state) {
        return state == TrialSpawnerState.WAITING_FOR_REWARD_EJECTION
                || state == TrialSpawnerState.EJECTING_REWARD
                || state == TrialSpawnerState.COOLDOWN;
    }

    private static int remaining(BunkerLayout.Gate gate, BunkerProgress progress) {
        // The boss gate has one requirement: the boss's death.
        if (gate.boss()) {
            return progress.isBossDefeated() ? 0 : 1;
        }

        int remaining = 0;

        for (int spawner : gate.spawners()) {
            if (!progress.isSpawnerDone(spawner)) {
                remaining++;
            }
        }

        return remaining;
    }

    private static void open(ServerLevel level, BunkerSite site, BunkerLayout.Gate gate, BunkerProgress progress) {
        int floor = site.floor(gate.level());

        // Clears x from minX to maxX and y from floor+1 to floor+height; gate 0 gives 4 x 6 = 24
        // blocks.
        for (int x = gate.minX(); x <= gate.maxX(); x++) {
            for (int y = floor + 1; y <= floor + gate.height(); y++) {
                level.setBlock(site.local(x, y, gate.z()), Blocks.AIR.defaultBlockState(), FLAGS);
            }
        }

        // The lamp sits one block above the door and is only lit if it has a LIT property.
        BlockPos lamp = site.local(gate.centerX(), floor + gate.height() + 1, gate.z());
        BlockState state = level.getBlockState(lamp);

        if (state.hasProperty(CopperBulbBlock.LIT)) {
            level.setBlock(lamp, state.setValue(CopperBulbBlock.LIT, true), FLAGS);
        }

        // Recorded after the door is cleared so later polls skip this gate.
        progress.markGateOpen(gate.index());

        BlockPos center = site.local(gate.centerX(), floor + 2, gate.z());

        level.playSound(null, center, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 2.0F, 0.5F);
        level.playSound(null, center, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 2.0F, 0.4F);

        for (ServerPlayer player : level.players()) {
            // Squared range, 48 * 48 = 2304, measured to the centre block's corner.
            if (player.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= ANNOUNCE_RANGE * ANNOUNCE_RANGE) {
                player.displayClientMessage(Component.translatable("message.maze_escape.gate_open")
                        .withStyle(ChatFormatting.GREEN), true);
                MazeAdvancements.award(player, ADVANCEMENT);
            }
        }
    }

    private static void hint(ServerLevel level, BlockPos center, BunkerLayout.Gate gate, int remaining) {
        for (ServerPlayer player : level.players()) {
            // Within 6 blocks of the centre block's middle, 36 squared.
            if (player.distanceToSqr(center.getX() + 0.5D, center.getY(), center.getZ() + 0.5D)
                    > HINT_RANGE * HINT_RANGE) {
                continue;
            }

            Component message = gate.boss()
                    ? Component.translatable("message.maze_escape.gate_boss")
                    : Component.translatable("message.maze_escape.gate_locked", remaining);

            player.displayClientMessage(message.copy().withStyle(ChatFormatting.RED), true);
        }
    }
}
