/*
 * Keeps the latest sandstorm intensity sent by the server. The field is volatile so that readers
 * of target on another thread see the write. reset sets the intensity back to zero.
 */
package net.talrizo.maze_escape.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class SandstormState {
    private static volatile float target;

    private SandstormState() {
    }

    public static void handle(SandstormPayload payload, IPayloadContext context) {
        target = payload.intensity();
    }

    public static float target() {
        return target;
    }

    public static void reset() {
        target = 0.0f;
    }
}
