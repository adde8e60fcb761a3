// Stand-in for NeoForge's PayloadRegistrar (NeoForge can't be had here): records payload codecs and handlers per direction.
// Codecs are StreamCodec<? super ByteBuf, T> (no RegistryFriendlyByteBuf here); delivery encodes into a netty buffer and decodes.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();

    /**
     * In this stub the version only appears in the duplicate-registration message, unlike
     * NeoForge, which also compares it with the other side's version when connecting.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> reader, IPayloadHandler<T> handler) {
        return add(TO_CLIENT, type, reader, handler);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> reader, IPayloadHandler<T> handler) {
        return add(TO_SERVER, type, reader, handler);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar add(Map<ResourceLocation, Entry<?>> map,
            CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (map.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " registered twice (version " + version + ")");
        }
        return this;
    }

    /** Stand-in helper: encodes the payload with its codec, decodes it and runs the other side's handler. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, boolean toClient, IPayloadContext context) {
        Entry<T> entry = (Entry<T>) (toClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for "
                    + (toClient ? "the client" : "the server"));
        }
        ByteBuf buf = Unpooled.buffer();
        try {
            entry.codec().encode(buf, payload);
            T decoded = entry.codec().decode(buf);
            entry.handler().handle(decoded, context);
        } finally {
            buf.release();
        }
    }
}
