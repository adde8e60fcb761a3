// Stand-in for NeoForge's PacketDistributor (NeoForge can't be had here): client and server share one JVM, so a payload
// goes through its StreamCodec straight to the other side's handler; on the client the receiving player is the same object.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadRegistrar.deliver(payload, true, () -> player);
        for (CustomPacketPayload more : payloads) {
            PayloadRegistrar.deliver(more, true, () -> player);
        }
    }

    /** Sent by this client's player: the first player on the running server. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) {
            throw new IllegalStateException("No server connection to send " + payload.type().id());
        }
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        PayloadRegistrar.deliver(payload, false, () -> player);
        for (CustomPacketPayload more : payloads) {
            PayloadRegistrar.deliver(more, false, () -> player);
        }
    }
}
