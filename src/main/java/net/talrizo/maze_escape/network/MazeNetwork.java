/*
 * Registers every custom payload of the mod and sends camera-shake packets. register binds each
 * payload type to its codec, its direction and its handler: four payloads go to the client and two
 * go to the server. sendShake picks players near a point and scales the shake by their distance,
 * while shakePlayer sends a full-strength shake to one player.
 */
package net.talrizo.maze_escape.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.talrizo.maze_escape.client.CameraShake;
import net.talrizo.maze_escape.maze.exit.ExitCode;
import net.talrizo.maze_escape.maze.waypoint.Waypoints;

public final class MazeNetwork {
    /**
     * Version string handed to the payload registrar; client and server negotiate these payloads
     * under it.
     */
    private static final String VERSION = "1";

    private MazeNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToClient(WallShakePayload.TYPE, WallShakePayload.STREAM_CODEC, CameraShake::handle);
        registrar.playToClient(ExitResultPayload.TYPE, ExitResultPayload.STREAM_CODEC, ExitResultState::handle);
        registrar.playToClient(SandstormPayload.TYPE, SandstormPayload.STREAM_CODEC, SandstormState::handle);
        registrar.playToServer(ExitCodePayload.TYPE, ExitCodePayload.STREAM_CODEC, ExitCode::handleSubmit);
        registrar.playToClient(WaypointMenuPayload.TYPE, WaypointMenuPayload.STREAM_CODEC,
                WaypointMenuState::handle);
        registrar.playToServer(WaypointTeleportPayload.TYPE, WaypointTeleportPayload.STREAM_CODEC,
                Waypoints::handleTeleport);
    }

    public static void sendShake(ServerLevel level, double x, double y, double z, double radius,
                                 float strength, int duration) {
        // Comparing squared distances skips the square root for players out of range. A player
        // exactly on the radius passes the test and receives a falloff of zero.
        double radiusSquared = radius * radius;
        for (ServerPlayer player : level.players()) {
            double distanceSquared = player.distanceToSqr(x, y, z);
            if (distanceSquared > radiusSquared) {
                continue;
            }
            // Shake weakens linearly with distance from the source
            float falloff = 1.0f - (float) (Math.sqrt(distanceSquared) / radius);
            // For example, with radius 10 and a player 4 blocks away, the falloff is 1 - 0.4 =
            // 0.6, so a strength of 2.0 is sent as 1.2. At the source the full strength is kept.
            PacketDistributor.sendToPlayer(player, new WallShakePayload(strength * falloff, duration));
        }
    }

    /**
     * Unlike sendShake, applies no distance scaling and reaches only the given player.
     */
    public static void shakePlayer(ServerPlayer player, float strength, int duration) {
        PacketDistributor.sendToPlayer(player, new WallShakePayload(strength, duration));
    }
}
