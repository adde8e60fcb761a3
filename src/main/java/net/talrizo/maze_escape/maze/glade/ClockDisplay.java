/*
 * Once a second, builds one action-bar message showing the time until the gates change, colouring
 * it by day or night and the warning threshold. It then sends the message to each player who
 * carries a clock and is not a spectator.
 */
package net.talrizo.maze_escape.maze.glade;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;

/**
 * Shows every non-spectator player carrying a clock, on the action bar, the time left until the
 * gates close by day or open by night.
 */
public final class ClockDisplay {
    /** Ticks between display refreshes. */
    private static final int INTERVAL = 20;
    private static final int TICKS_PER_SECOND = 20;

    private ClockDisplay() {
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        if (level.getGameTime() % INTERVAL != 0) {
            return;
        }
        MazeState state = world.state();
        // Integer division drops partial seconds: 1250 ticks left gives 62 seconds, shown as
        // "1:02".
        long secondsLeft = state.ticksRemaining(MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get()) / TICKS_PER_SECOND;
        String time = String.format("%d:%02d", secondsLeft / 60, secondsLeft % 60);

        boolean night = state.isNight();
        // Night is always dark aqua; by day the text turns red once the seconds left fall to the
        // configured warning value, otherwise gold.
        ChatFormatting color = night ? ChatFormatting.DARK_AQUA
                : secondsLeft <= MazeConfig.GATE_WARNING_SECONDS.get() ? ChatFormatting.RED : ChatFormatting.GOLD;
        Component message = Component.translatable(night ? "hud.maze_escape.gates_open" : "hud.maze_escape.gates_close",
                time).withStyle(color);

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || !player.getInventory().contains(stack -> stack.is(Items.CLOCK))) {
                continue;
            }
            // Passing true shows the message on the action bar rather than in chat.
            player.displayClientMessage(message, true);
        }
    }

}
