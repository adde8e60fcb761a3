/*
 * Tells the client whether the exit code it submitted was right. The wire format is a single
 * boolean. MazeNetwork routes the packet play-to-client to ExitResultState.handle, which turns it
 * into a pending result code.
 */
package net.talrizo.maze_escape.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ExitResultPayload(boolean correct) implements CustomPacketPayload {
    public static final Type<ExitResultPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("maze_escape", "exit_result"));

    public static final StreamCodec<ByteBuf, ExitResultPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            ExitResultPayload::correct,
            ExitResultPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
