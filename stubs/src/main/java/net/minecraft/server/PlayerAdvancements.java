// Stand-in for Minecraft's PlayerAdvancements (the game can't be had here): a player's advancement progress, kept in
// memory; completing one is announced through ServerPlayer.OUTPUT as kind "advancement".
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, h -> new AdvancementProgress(h.value().criteria()));
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress state = getOrStartProgress(holder);
        boolean wasDone = state.isDone();
        if (!state.grantProgress(criterion)) {
            return false;
        }
        if (!wasDone && state.isDone()) {
            // Every first completion is announced here, with no check of the announceAdvancements
            // game rule or the display's announce flag. No rewards are given.
            ServerPlayer.OUTPUT.receive(player, "advancement", Component.literal(player.getScoreboardName()
                    + " has made the advancement [" + holder.value().title().getString() + "]"));
        }
        return true;
    }
}
