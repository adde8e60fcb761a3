package net.talrizo.maze_escape.client;

import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.talrizo.maze_escape.network.WallShakePayload;

/**
 * Клиентская экспоненциально затухающая тряска камеры. Интенсивность
 * приходит в {@link WallShakePayload} или через {@link #add}, а
 * {@link MazeClientEvents#onCameraAngles} считывает её для сдвига
 * yaw/pitch/roll.
 */
public final class CameraShake {
    /** Экспоненциальное затухание: intensity × {@value} в тик. */
    private static final float DECAY = 0.85F;
    /** Минимальная интенсивность — ниже неё тряска отключается. */
    private static final float MIN_INTENSITY = 0.01F;

    private static float intensity;
    /** Оставшиеся тики, в течение которых интенсивность не затухает. */
    private static int holdTicks;
    private static long ticks;

    private CameraShake() {}

    /** Обработчик пакета тряски от сервера. */
    public static void handle(WallShakePayload payload, IPayloadContext ctx) {
        add(payload.strength(), payload.duration());
    }

    /** Берёт максимум из текущей и новой интенсивностей и удлиняет
     *  удержание на пике. */
    public static void add(float strength, int duration) {
        // Taking the maximum means a weaker shake never cuts short a stronger one already running.
        intensity = Math.max(intensity, strength);
        holdTicks = Math.max(holdTicks, duration);
    }

    public static void tick() {
        // ticks keeps counting even while holding, because it drives the oscillation phase in
        // onCameraAngles.
        ticks++;
        // While holding, intensity stays at its peak.
        if (holdTicks > 0) { holdTicks--; return; }
        // Example: 1.0 drops below 0.01 after 29 decaying ticks (0.85^29 ≈ 0.009) and is then
        // zeroed.
        intensity *= DECAY;
        if (intensity < MIN_INTENSITY) intensity = 0F;
    }

    public static float intensity() { return intensity; }
    public static long ticks() { return ticks; }
}
