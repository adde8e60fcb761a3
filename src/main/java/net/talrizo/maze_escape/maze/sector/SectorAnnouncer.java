/*
 * Every tenth game tick, each player's current district is worked out and stored against their
 * UUID in LAST. A title and subtitle are sent only when that stored value changes to a district of
 * zero or more. Outside the scorch boundary or on the lane the stored value is -1. The subtitle
 * comes from the theme SectorTheme picks for that district.
 */
package net.talrizo.maze_escape.maze.sector;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.scorch.ScorchZone;

/** Shows a short title when a player crosses into a new district. */
public final class SectorAnnouncer {
    /**
     * Checks run only at game times divisible by this, so a crossing is noticed up to ten ticks
     * late.
     */
    private static final int INTERVAL = 10;
    private static final int FADE_IN = 10;
    private static final int STAY = 50;
    private static final int FADE_OUT = 15;

    private static final Map<UUID, Integer> LAST = new HashMap<>();

    private SectorAnnouncer() {
    }

    public static void tick(ServerLevel level, MazeWorld editor) {
        if (level.getGameTime() % INTERVAL != 0) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            int cx = MazeGrid.sectorIndex(player.getBlockX());
            int cz = MazeGrid.sectorIndex(player.getBlockZ());
            boolean deadly = ScorchZone.isOutside(ScorchZone.distance(player.getBlockX(), player.getBlockZ(), editor.rings()));
            // No announcement outside the scorch boundary or on the lane.
            int district = deadly || RingRoad.isLane(player.getBlockX(), player.getBlockZ())
                    ? -1 : Districts.of(cx, cz);
            // The previous value comes back from put. Storing -1 off-district means leaving
            // district 3 for the lane and returning to 3 announces again.
            Integer previous = LAST.put(player.getUUID(), district);
            if (district < 0 || (previous != null && previous == district)) {
                continue;
            }
            SectorTheme theme = SectorTheme.forDistrict(editor, district);
            // Timing is sent before the texts: fade in 10, stay 50, fade out 15 ticks.
            player.connection.send(new ClientboundSetTitlesAnimationPacket(FADE_IN, STAY, FADE_OUT));
            // Districts count from zero, so district 0 is shown as 1.
            player.connection.send(new ClientboundSetTitleTextPacket(
                    Component.translatable("message.maze_escape.sector_title", district + 1).withStyle(ChatFormatting.GOLD)));
            player.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable("theme.maze_escape." + theme.key()).withStyle(ChatFormatting.GRAY)));
        }
    }
}
