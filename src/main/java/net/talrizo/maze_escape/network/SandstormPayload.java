/*
 * Carries a sandstorm intensity from server to client as one float; MazeNetwork passes received
 * values to SandstormState.handle.
 */
package net.talrizo.maze_escape.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SandstormPayload(float intensity) implements CustomPacketPayload {
    public static final Type<SandstormPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("maze_escape", "sandstorm"));

    /**
     * The record has one field, so a FLOAT codec mapped to and from the record replaces a
     * composite codec.
     */
    public static final StreamCodec<ByteBuf, SandstormPayload> STREAM_CODEC =
            ByteBufCodecs.FLOAT.map(SandstormPayload::new, SandstormPayload::intensity);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
