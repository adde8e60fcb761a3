/*
 * Runs the client side of the sandstorm from one shared static intensity. Each client tick eases
 * it towards the target in SandstormState, using a target of zero outside the maze dimension. The
 * tick then uses it to raise the level's rain, spawn dust particles and start a looping sound. The
 * fog handlers blend fog distance and color towards sand values by the same intensity, and
 * SandstormOverlay and SandstormSound read it through intensity(). All state is reset whenever no
 * level or player is loaded.
 */
package net.talrizo.maze_escape.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.talrizo.maze_escape.network.SandstormState;
import net.talrizo.maze_escape.world.MazeDimensions;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "maze_escape", value = Dist.CLIENT)
public final class SandstormClient {

    /**
     * Each tick closes 2% of the remaining gap: from 0 towards a target of 1, the intensity is
     * 0.02 after one tick and about 0.33 after 20.
     */
    private static final float SMOOTHING = 0.02f;

    private static final float FOG_FAR = 18.0f;
    private static final float FOG_NEAR = 0.0f;

    private static final float SAND_RED = 0.84f;
    private static final float SAND_GREEN = 0.68f;
    private static final float SAND_BLUE = 0.44f;

    private static final int MAX_PARTICLES = 40;
    private static final double PARTICLE_RANGE = 18.0;
    private static final double WIND_X = -2.0;
    private static final double WIND_Z = 0.6;

    private static final float START_SOUND = 0.05f;

    private static final DustParticleOptions DUST =
            new DustParticleOptions(new Vector3f(0.86f, 0.72f, 0.48f), 2.6f);

    private static final float SHADER_RAIN = 0.85f;
    private static final float SHADER_THRESHOLD = 0.01f;
    private static final float RAIN_TOLERANCE = 0.001f;

    /**
     * Eased intensity read by the fog handlers, the overlay and the sound.
     */
    private static float current;
    private static SandstormSound sound;

    /**
     * overriding marks that the rain level is being driven, baseRain is the level to restore
     * afterwards, and appliedRain is the last value written.
     */
    private static boolean overriding;
    private static float baseRain;
    private static float appliedRain;

    private SandstormClient() {
    }

    public static float intensity() {
        return current;
    }

    // Eases the local intensity towards the target sent by the server while in the maze dimension.
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            // No world loaded: reset the local storm state.
            current = 0.0f;
            overriding = false;
            SandstormState.reset();
            return;
        }

        // While paused, intensity, rain, particles and sound starts are all frozen.
        if (mc.isPaused()) {
            return;
        }

        float target = mc.level.dimension().equals(MazeDimensions.MAZE_LEVEL)
                ? SandstormState.target() : 0.0f;
        current += (target - current) * SMOOTHING;

        // Rain is updated before the near-zero cutoff, so the override is still released as the
        // storm fades out.
        updateWeather(mc.level);

        // Snaps leftover residue to zero and skips particles and sound for that tick.
        if (current < 0.001f) {
            current = 0.0f;
            return;
        }

        spawnParticles(mc);

        // A new sound starts only when none is playing. SandstormSound stops itself below 0.02
        // intensity, so it restarts once the intensity passes 0.05 again.
        if (current > START_SOUND && (sound == null || sound.isStopped())) {
            sound = new SandstormSound();
            mc.getSoundManager().play(sound);
        }
    }

    // Raises the client rain level while the storm is active and restores the previous level afterwards.
    private static void updateWeather(ClientLevel level) {
        // Example: intensity 0.5 asks for a rain level of 0.425.
        float want = current * SHADER_RAIN;
        if (want > SHADER_THRESHOLD) {
            float now = level.getRainLevel(1.0f);
            if (!overriding) {
                baseRain = now;
                overriding = true;
            } else if (Math.abs(now - appliedRain) > RAIN_TOLERANCE) {
                baseRain = now;
            }
            // Rain that is already heavier than the storm's share is never lowered.
            appliedRain = Math.max(baseRain, want);
            level.setRainLevel(appliedRain);
        } else if (overriding) {
            level.setRainLevel(baseRain);
            overriding = false;
        }
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (current <= SHADER_THRESHOLD) {
            return;
        }

        // At full intensity, fog runs from 0 to 18 blocks. Cancelling the event makes the changed
        // plane distances take effect.
        event.setFarPlaneDistance(Mth.lerp(current, event.getFarPlaneDistance(), FOG_FAR));
        event.setNearPlaneDistance(Mth.lerp(current, event.getNearPlaneDistance(), FOG_NEAR));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (current <= SHADER_THRESHOLD) {
            return;
        }

        event.setRed(Mth.lerp(current, event.getRed(), SAND_RED));
        event.setGreen(Mth.lerp(current, event.getGreen(), SAND_GREEN));
        event.setBlue(Mth.lerp(current, event.getBlue(), SAND_BLUE));
    }

    private static void spawnParticles(Minecraft mc) {
        LocalPlayer player = mc.player;
        RandomSource random = mc.level.getRandom();
        // Example: intensity 0.5 tries 20 positions per tick.
        int count = (int) (current * MAX_PARTICLES);

        for (int i = 0; i < count; i++) {
            // Positions fall within 9 blocks horizontally of the player, from 1 block below to 5
            // blocks above the feet.
            double x = player.getX() + (random.nextDouble() - 0.5) * PARTICLE_RANGE;
            double y = player.getY() - 1.0 + random.nextDouble() * 6.0;
            double z = player.getZ() + (random.nextDouble() - 0.5) * PARTICLE_RANGE;
            // Dust appears only at positions with open sky above, so covered spots stay clear.
            if (mc.level.canSeeSky(BlockPos.containing(x, y, z))) {
                // Particles drift towards negative X and positive Z while sinking slowly.
                mc.level.addParticle(DUST, x, y, z, WIND_X, -0.05, WIND_Z);
            }
        }
    }
}
