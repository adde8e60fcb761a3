/*
 * Opens the barrier walls between bunker sections as their trial spawners are beaten. tick first
 * records spawners whose block is gone or in a finished state. It then counts each closed gate's
 * unfinished prerequisites and either clears the gate or shows a locked hint to players within 6
 * blocks. Both loops skip unloaded positions and anything already recorded in BunkerProgress, so
 * each site does less work as progress fills. openAll forces everything open regardless of spawner
 * state.
 */
package net.talrizo.maze_escape.bunker;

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

public final class BunkerGates {
    /**
     * 3 is the standard block-update flag pair: notify neighbours and send the change to clients.
     */
    private static final int FLAGS = 3;
    private static final double HINT_RANGE = 6.0;
    private static final double ANNOUNCE_RANGE = 48.0;
    private static final String ADVANCEMENT = "maze/first_gate";

    private BunkerGates() {
    }

    public static void tick(ServerLevel level, BunkerSite site, BunkerProgress progress) {
        for (BunkerLayout.Spawner spawner : BunkerLayout.SPAWNERS) {
            if (progress.isSpawnerDone(spawner.index())) {
                continue;
            }
            BlockPos pos = site.spawnerPos(spawner);
            if (!level.isLoaded(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // A position that no longer holds a trial spawner also counts as done, as does one in
            // a finished state.
            if (!state.is(Blocks.TRIAL_SPAWNER)
                    || isCompleted(state.getValue(TrialSpawnerBlock.STATE))) {
                progress.markSpawnerDone(spawner.index());
            }
        }

        for (BunkerLayout.Gate gate : BunkerLayout.GATES) {
            if (progress.isGateOpen(gate.index())) {
                continue;
            }
            BlockPos center = site.local(gate.centerX(), site.floor(gate.level()) + 1, gate.z());
            if (!level.isLoaded(center)) {
                continue;
            }
            int remaining = remaining(gate, progress);
            if (remaining == 0) {
                open(level, site, gate, progress);
            } else {
                hint(level, center, gate, remaining);
            }
        }
    }

    /**
     * Marks every spawner done, then opens each closed gate. Returns only the number of gates
     * opened by this call, for example 0 when all were already open.
     */
    public static int openAll(ServerLevel level, BunkerSite site, BunkerProgress progress) {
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

    /**
     * Any of these three states means the spawner's wave was beaten. Other states leave it
     * unfinished.
     */
    private static boolean isCompleted(TrialSpawnerState state) {
        return state == TrialSpawnerState.WAITING_FOR_REWARD_EJECTION
                || state == TrialSpawnerState.EJECTING_REWARD
                || state == TrialSpawnerState.COOLDOWN;
    }

    /**
     * A boss gate reports 0 or 1 based on the defeat flag. Otherwise this counts the listed
     * spawners not yet done. For example, gate 0 with spawners 1 and 3 done gives 3.
     */
    private static int remaining(BunkerLayout.Gate gate, BunkerProgress progress) {
        if (gate.boss()) {
            return progress.isBossDefeated() ? 0 : 1;
        }
        int count = 0;
        for (int index : gate.spawners()) {
            if (!progress.isSpawnerDone(index)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets to air every block from minX to maxX and from floor+1 to floor+height in the gate's z
     * row. Gate 0 clears 4 by 6, or 24 blocks.
     */
    private static void open(ServerLevel level, BunkerSite site, BunkerLayout.Gate gate, BunkerProgress progress) {
        int floor = site.floor(gate.level());
        for (int x = gate.minX(); x <= gate.maxX(); x++) {
            for (int y = floor + 1; y <= floor + gate.height(); y++) {
                level.setBlock(site.local(x, y, gate.z()), Blocks.AIR.defaultBlockState(), FLAGS);
            }
        }
        // The lamp sits one block above the gate's top and is lit only if the block there has the
        // copper bulb LIT property.
        BlockPos lamp = site.local(gate.centerX(), floor + gate.height() + 1, gate.z());
        BlockState bulb = level.getBlockState(lamp);
        if (bulb.hasProperty(CopperBulbBlock.LIT)) {
            level.setBlock(lamp, bulb.setValue(CopperBulbBlock.LIT, true), FLAGS);
        }
        // Recording the gate stops tick from trying to open it again.
        progress.markGateOpen(gate.index());
        BlockPos center = site.local(gate.centerX(), floor + 2, gate.z());
        level.playSound(null, center, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 2.0F, 0.5F);
        level.playSound(null, center, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 2.0F, 0.4F);
        for (ServerPlayer player : level.players()) {
            // Compares squared distances, so this means within 48 blocks of the gate centre.
            if (player.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= ANNOUNCE_RANGE * ANNOUNCE_RANGE) {
                player.displayClientMessage(Component.translatable("message.maze_escape.gate_open")
                        .withStyle(ChatFormatting.GREEN), true);
                MazeAdvancements.award(player, ADVANCEMENT);
            }
        }
    }

    /**
     * Locked gates show the remaining count. The boss gate shows its own message with no count.
     */
    private static void hint(ServerLevel level, BlockPos center, BunkerLayout.Gate gate, int remaining) {
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(center.getX() + 0.5, center.getY(), center.getZ() + 0.5)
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
