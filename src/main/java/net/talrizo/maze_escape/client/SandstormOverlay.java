/*
 * Draws a sand-colored GUI layer, registered on the mod bus just above the vanilla camera
 * overlays. Each frame, when SandstormClient's intensity reaches the minimum, it draws four things
 * in order: a pulsing full-screen haze, gradient bands at the top and bottom, fading stripes at
 * both sides, and moving horizontal streaks. Every alpha is scaled by the intensity. Motion uses
 * game time plus the partial tick, so it advances smoothly between ticks.
 */
package net.talrizo.maze_escape.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "maze_escape", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SandstormOverlay {

    private static final ResourceLocation LAYER =
            ResourceLocation.fromNamespaceAndPath("maze_escape", "sandstorm");

    private static final float MIN_INTENSITY = 0.01f;

    private static final int HAZE_COLOR = 0xD6B27A;
    private static final int EDGE_COLOR = 0x8A6A3C;
    private static final int STREAK_COLOR = 0xF0DDB4;

    private static final float HAZE_ALPHA = 0.42f;
    private static final float EDGE_ALPHA = 0.55f;
    private static final float STREAK_ALPHA = 0.35f;

    private static final float PULSE_SPEED = 0.05f;
    private static final float PULSE_STRENGTH = 0.12f;

    private static final int EDGE_STRIPES = 16;
    private static final float EDGE_SHARE = 0.22f;

    private static final int STREAKS = 28;
    private static final float STREAK_BASE_SPEED = 9.0f;
    private static final float STREAK_SPEED_SPREAD = 7.0f;
    private static final int STREAK_MIN_LENGTH = 40;
    private static final int STREAK_LENGTH_SPREAD = 140;

    private SandstormOverlay() {
    }

    @SubscribeEvent
    public static void onRegisterLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CAMERA_OVERLAYS, LAYER, SandstormOverlay::render);
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        float intensity = SandstormClient.intensity();
        Minecraft mc = Minecraft.getInstance();
        if (intensity < MIN_INTENSITY || mc.level == null || mc.options.hideGui) {
            return;
        }

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        float time = mc.level.getGameTime() + deltaTracker.getGameTimeDeltaPartialTick(false);

        // The pulse swings between 0.76 and 1.0, because 0.88 plus or minus 0.12 multiplies the
        // haze alpha.
        float pulse = 1.0f - PULSE_STRENGTH + PULSE_STRENGTH * Mth.sin(time * PULSE_SPEED);

        graphics.fill(0, 0, width, height, argb(HAZE_ALPHA * intensity * pulse, HAZE_COLOR));

        renderEdges(graphics, width, height, intensity);
        renderStreaks(graphics, width, height, intensity, time);
    }

    private static void renderEdges(GuiGraphics graphics, int width, int height, float intensity) {
        // Each band covers 22% of the height, e.g. 52 pixels on a 240-pixel screen.
        int band = Math.max(1, (int) (height * EDGE_SHARE));
        int transparent = argb(0f, EDGE_COLOR);
        int solid = argb(EDGE_ALPHA * intensity, EDGE_COLOR);
        // Both bands are strongest at the screen edge and fade towards the middle.
        graphics.fillGradient(0, 0, width, band, solid, transparent);
        graphics.fillGradient(0, height - band, width, height, transparent, solid);

        // The side area is 22% of the width, split into 16 stripes. Stripe i is scaled by (1 -
        // i/16) squared, so stripe 8 gets a quarter of the edge alpha.
        int side = Math.max(1, (int) (width * EDGE_SHARE));
        int stripe = Math.max(1, side / EDGE_STRIPES);
        for (int i = 0; i < EDGE_STRIPES; i++) {
            float fade = 1.0f - i / (float) EDGE_STRIPES;
            int color = argb(EDGE_ALPHA * intensity * fade * fade, EDGE_COLOR);
            int offset = i * stripe;
            graphics.fill(offset, 0, offset + stripe, height, color);
            graphics.fill(width - offset - stripe, 0, width - offset, height, color);
        }
    }

    private static void renderStreaks(GuiGraphics graphics, int width, int height,
                                      float intensity, float time) {
        for (int i = 0; i < STREAKS; i++) {
            // The seed depends only on the index, so each streak keeps the same length, speed, row
            // and thickness every frame. For example, i = 1 gives seed 7919, length 40 + 79 = 119
            // and thickness 2.
            int seed = i * 7919;
            int length = STREAK_MIN_LENGTH + Math.floorMod(seed, STREAK_LENGTH_SPREAD);
            float speed = STREAK_BASE_SPEED
                    + (Math.floorMod(seed * 31, 100) / 100.0f) * STREAK_SPEED_SPREAD;
            int row = Math.floorMod(seed * 13 + i * 97, Math.max(1, height));
            int thickness = 1 + Math.floorMod(seed, 2);

            // Wrapping over width plus length moves each streak leftward from the right edge until
            // it has fully left the screen, then repeats.
            int travel = width + length;
            int x = width - Math.floorMod((int) (time * speed) + seed, travel);
            // Rows wobble by up to 4 pixels, offset by index so the streaks do not move in step.
            int y = row + (int) (Mth.sin(time * 0.1f + i) * 4.0f);

            graphics.fill(x, y, x + length, y + thickness,
                    argb(STREAK_ALPHA * intensity, STREAK_COLOR));
        }
    }

    /**
     * Alpha is clamped to 0 to 255 and placed in the top byte, e.g. 0.42 gives 107 (0x6B).
     */
    private static int argb(float alpha, int rgb) {
        int a = Mth.clamp((int) (alpha * 255.0f), 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
