/*
 * Handles the waypoint menu packet by queuing WaypointClient.open through enqueueWork, so the menu
 * opens on the main thread rather than inside the handler call.
 */
package net.talrizo.maze_escape.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.talrizo.maze_escape.client.WaypointClient;

public final class WaypointMenuState {
    private WaypointMenuState() {
    }

    public static void handle(WaypointMenuPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> WaypointClient.open(payload));
    }
}
