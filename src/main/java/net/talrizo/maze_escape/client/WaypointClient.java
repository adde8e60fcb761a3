/*
 * Opens the waypoint screen, built from a received menu payload.
 */
package net.talrizo.maze_escape.client;

import net.minecraft.client.Minecraft;
import net.talrizo.maze_escape.network.WaypointMenuPayload;

public final class WaypointClient {

    private WaypointClient() {
    }

    public static void open(WaypointMenuPayload payload) {
        Minecraft.getInstance().setScreen(new WaypointScreen(payload));
    }
}
