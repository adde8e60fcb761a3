/*
 * Once per second of game time, turns the maze state's remaining ticks into an m:ss string, picks
 * colour and wording by day or night, and shows it in the action bar of each non-spectator player
 * carrying a clock.
 */
package net.talrizo.maze_escape.maze;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.talrizo.maze_escape.config.MazeConfig;

/**
 * Shows the gate countdown in the action bar — only to non-spectator players
 * carrying a clock.
 */
public final class ClockDisplay {

    private static final int INTERVAL = 20; // once a second
    private static final int TICKS_PER_SECOND = 20;

    private ClockDisplay() {
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        if (level.getGameTime() % INTERVAL != 0) {
            return;
        }
        MazeState state = world.state();
        int day = MazeConfig.DAY_LENGTH.get();
        int night = MazeConfig.NIGHT_LENGTH.get();
        // Integer division truncates, so 59 remaining ticks give 2 seconds.
        long seconds = state.ticksRemaining(day, night) / TICKS_PER_SECOND;
        // For example, 125 seconds formats as 2:05.
        String time = String.format("%d:%02d", seconds / 60, seconds % 60);
        boolean night_ = state.isNight();
        // Night is always dark aqua; by day the text turns red once seconds reach the configured
        // warning threshold.
        ChatFormatting color = night_
                ? ChatFormatting.DARK_AQUA
                : seconds <= MazeConfig.GATE_WARNING_SECONDS.get() ? ChatFormatting.RED : ChatFormatting.GOLD;
        Component message = Component.translatable(night_ ? "hud.maze_escape.gates_open" : "hud.maze_escape.gates_close",
                time).withStyle(color);
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            // Any clock stack anywhere in the inventory counts.
            if (player.getInventory().contains(stack -> stack.is(Items.CLOCK))) {
                // The true flag targets the action bar instead of chat.
                player.displayClientMessage(message, true);
            }
        }
    }
}
