// Stand-in for NeoForge's IPayloadContext (NeoForge can't be had here): the player a payload concerns, and work for the main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sender; on the client the receiving player (one JVM: the same player object). */
    Player player();

    /** Runs the work at once: sender, receiver and main thread are all one thread here. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
