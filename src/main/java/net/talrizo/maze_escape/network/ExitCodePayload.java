/*
 * Carries the rune sequence a player submits from client to server; MazeNetwork registers it as
 * play-to-server with ExitCode.handleSubmit as its handler.
 */
package net.talrizo.maze_escape.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.talrizo.maze_escape.registry.ModBlocks;

public record ExitCodePayload(List<Integer> sequence) implements CustomPacketPayload {
    public static final Type<ExitCodePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("maze_escape", "exit_code"));

    /**
     * The list is written as a VarInt count followed by one VarInt per entry. Its size is capped
     * at ModBlocks.RUNE_COUNT, so a sequence longer than eight entries fails to encode or decode.
     */
    public static final StreamCodec<ByteBuf, ExitCodePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(ModBlocks.RUNE_COUNT)),
            ExitCodePayload::sequence,
            ExitCodePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
