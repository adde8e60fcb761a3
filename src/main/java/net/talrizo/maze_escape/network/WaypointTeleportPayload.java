/*
 * Sent from client to server with the waypoint target the player chose. The codec maps a single
 * VarInt to and from the record, and MazeNetwork registers Waypoints.handleTeleport as its server
 * handler.
 */
package net.talrizo.maze_escape.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WaypointTeleportPayload(int target) implements CustomPacketPayload {
    public static final Type<WaypointTeleportPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("maze_escape", "waypoint_teleport"));

    public static final StreamCodec<ByteBuf, WaypointTeleportPayload> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(WaypointTeleportPayload::new, WaypointTeleportPayload::target);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
