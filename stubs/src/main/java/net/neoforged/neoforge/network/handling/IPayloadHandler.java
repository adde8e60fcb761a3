// Stand-in for NeoForge's IPayloadHandler (NeoForge can't be had here): handles one payload on its receiving side.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
