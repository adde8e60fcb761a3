/*
 * Drives the client camera shake: each client tick advances the decay in CameraShake, and each
 * camera-angle computation offsets yaw, pitch and roll by its intensity scaled by the client
 * config value.
 */
package net.talrizo.maze_escape.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.talrizo.maze_escape.config.MazeClientConfig;

/** Клиентские события тряски камеры: тик затухания и сдвиг углов. */
@EventBusSubscriber(modid = "maze_escape", value = Dist.CLIENT)
public final class MazeClientEvents {

    private MazeClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        CameraShake.tick();
    }

    /** Добавляет затухающую тряску к углам yaw/pitch/roll камеры. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float strength = CameraShake.intensity()
                * MazeClientConfig.CAMERA_SHAKE.get().floatValue();
        // A zero intensity or a config multiplier of zero leaves the angles untouched.
        if (strength <= 0F) return;
        // Adding the partial tick keeps the wave smooth between ticks; distinct frequencies and
        // smaller pitch and roll factors keep the axes out of step, e.g. strength 2 at t = 10.5
        // shifts yaw by sin(19.95) × 2 ≈ 1.78.
        double t = CameraShake.ticks() + event.getPartialTick();
        event.setYaw(event.getYaw() + (float) (Math.sin(t * 1.9) * strength));
        event.setPitch(event.getPitch() + (float) (Math.cos(t * 2.7) * strength * 0.8));
        event.setRoll(event.getRoll() + (float) (Math.sin(t * 3.3) * strength * 0.5));
    }
}
