/*
 * Sent from server to client to open the waypoint menu. It carries the available and current
 * values as VarInts, then a list of rune ids. MazeNetwork hands it to WaypointMenuState, which
 * defers the opening to WaypointClient.
 */
package net.talrizo.maze_escape.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WaypointMenuPayload(int available, int current, List<Integer> runes) implements CustomPacketPayload {
    public static final Type<WaypointMenuPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("maze_escape", "waypoint_menu"));

    /**
     * Fields are written in record order. Unlike ExitCodePayload, the runes list here uses the
     * uncapped list codec.
     */
    public static final StreamCodec<ByteBuf, WaypointMenuPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            WaypointMenuPayload::available,
            ByteBufCodecs.VAR_INT,
            WaypointMenuPayload::current,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()),
            WaypointMenuPayload::runes,
            WaypointMenuPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
