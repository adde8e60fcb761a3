/*
 * Holds the latest exit result from the server as a one-shot value. handle stores CORRECT or
 * WRONG. poll returns that value and resets it to NONE, so a caller sees each result once and gets
 * NONE until the next packet arrives.
 */
package net.talrizo.maze_escape.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ExitResultState {
    public static final int NONE = 0;
    public static final int CORRECT = 1;
    public static final int WRONG = 2;

    private static volatile int pending = NONE;

    private ExitResultState() {
    }

    public static void handle(ExitResultPayload payload, IPayloadContext context) {
        pending = payload.correct() ? CORRECT : WRONG;
    }

    public static int poll() {
        int result = pending;
        pending = NONE;
        return result;
    }
}
