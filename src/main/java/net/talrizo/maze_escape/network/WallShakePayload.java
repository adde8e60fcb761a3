/*
 * Carries a camera shake from server to client: a float strength followed by a VarInt duration.
 * MazeNetwork builds it in sendShake, where the strength is already scaled by distance, and in
 * shakePlayer. It registers CameraShake.handle to act on the packet.
 */
package net.talrizo.maze_escape.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WallShakePayload(float strength, int duration) implements CustomPacketPayload {
    public static final Type<WallShakePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("maze_escape", "wall_shake"));

    public static final StreamCodec<ByteBuf, WallShakePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT,
            WallShakePayload::strength,
            ByteBufCodecs.VAR_INT,
            WallShakePayload::duration,
            WallShakePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
