// Stand-in for Minecraft's ServerGamePacketListenerImpl (the game can't be had here): no socket; a sent packet goes
// to the player: titles and subtitles reach ServerPlayer.OUTPUT, other packets go to CLIENT (the client stand-in sets
// it when it joins; by default they are dropped).
package net.minecraft.server.network;

import java.util.function.BiConsumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public static BiConsumer<ServerPlayer, Packet<?>> CLIENT = (player, packet) -> { };

    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            ServerPlayer.OUTPUT.receive(player, "title", title.text());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            ServerPlayer.OUTPUT.receive(player, "subtitle", subtitle.text());
        } else {
            CLIENT.accept(player, packet);
        }
    }
}
