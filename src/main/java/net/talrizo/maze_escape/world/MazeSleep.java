/*
 * Controls bed use in the maze dimension through three event handlers. Each handler looks up the
 * dimension's MazeWorld and does nothing when it is absent. onCanSleep allows beds only in the
 * glade interior or the desert, and only during maze night. onContinueSleeping wakes sleepers once
 * the maze clock leaves night. onSleepFinished moves the shared maze clock forward to one tick
 * before the next dawn.
 */
package net.talrizo.maze_escape.world;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;

public final class MazeSleep {
    private MazeSleep() {
    }

    public static void onCanSleep(CanPlayerSleepEvent event) {
        ServerPlayer player = event.getEntity();
        if (!player.level().dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }

        BlockPos pos = event.getPos();
        MazeWorld world = MazeChunkGenerator.find(player.serverLevel());
        if (world == null) {
            return;
        }

        // sleeping is only allowed in the glade interior or the desert
        boolean safe = MazeZones.isGladeInterior(pos)
                || MazeZones.isDesert(world, pos.getX(), pos.getZ());

        if (!safe) {
            // An unsafe spot gets OTHER_PROBLEM and an action-bar message, and the early return
            // skips the night check entirely.
            event.setProblem(Player.BedSleepingProblem.OTHER_PROBLEM);
            player.displayClientMessage(
                    Component.translatable("message.maze_escape.no_sleep").withStyle(ChatFormatting.GRAY),
                    true);
            return;
        }

        // Night is judged by the maze state's own clock. At maze night a NOT_POSSIBLE_NOW already
        // on the event is cleared, so the maze clock alone decides the time rule, while any other
        // problem stays.
        if (!world.state().isNight()) {
            event.setProblem(Player.BedSleepingProblem.NOT_POSSIBLE_NOW);
        } else if (event.getProblem() == Player.BedSleepingProblem.NOT_POSSIBLE_NOW) {
            event.setProblem(null);
        }
    }

    public static void onContinueSleeping(CanContinueSleepingEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!player.level().dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }

        MazeWorld world = MazeChunkGenerator.find(player.serverLevel());
        if (world == null) {
            return;
        }

        // Sleepers are woken as soon as the maze state says it is no longer night.
        event.setContinueSleeping(world.state().isNight());
    }

    public static void onSleepFinished(SleepFinishedTimeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }

        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            return;
        }

        MazeState state = world.state();
        if (!state.isNight()) {
            return;
        }

        int dayLength = MazeConfig.DAY_LENGTH.get();
        int nightLength = MazeConfig.NIGHT_LENGTH.get();
        long cycle = dayLength + nightLength;

        // jump to just before the next dawn
        long nextDawn = (state.day(dayLength, nightLength) + 1L) * cycle;
        // With day 1000, night 500 and state.day returning 2, cycle is 1500, nextDawn is 3 * 1500
        // = 4500, and the clock is set to 4499.
        state.setClock(nextDawn - 1);
    }
}
