// Stand-in for Minecraft's GameRenderer: a frame posts the camera and fog viewport events and runs the HUD layers and
// the screen's render with a GuiGraphics that draws nothing; the frame's results are kept in public fields.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.MapRenderer;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    /** Stand-in: the fog colour before events (a clear daytime sky; sky colour is not modelled). */
    private static final float BASE_RED = 0.7F, BASE_GREEN = 0.82F, BASE_BLUE = 1F;

    private final Minecraft minecraft;
    private final MapRenderer mapRenderer = new MapRenderer();
    private final Camera mainCamera = new Camera();
    /** Stand-in record of the last frame. */
    public float yaw, pitch, roll, fogRed, fogGreen, fogBlue, fogStart, fogEnd;
    public GuiGraphics lastFrame;
    /** Stand-in: where the (absent) mouse is, in GUI coordinates. */
    public int mouseX, mouseY;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public MapRenderer getMapRenderer() { return mapRenderer; }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        GuiGraphics graphics = new GuiGraphics(minecraft, new MultiBufferSource.BufferSource());
        if (renderLevel && minecraft.level != null && minecraft.player != null) {
            renderLevel(partialTick);
            minecraft.guiLayers.render(graphics, deltaTracker);
        }
        if (minecraft.screen != null) minecraft.screen.render(graphics, mouseX, mouseY, partialTick);
        lastFrame = graphics;
    }

    private void renderLevel(float partialTick) {
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                this, mainCamera, partialTick, minecraft.player.getYRot(), minecraft.player.getXRot(), 0F));
        yaw = angles.getYaw();
        pitch = angles.getPitch();
        roll = angles.getRoll();
        ViewportEvent.ComputeFogColor color = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeFogColor(mainCamera, partialTick, BASE_RED, BASE_GREEN, BASE_BLUE));
        fogRed = color.getRed();
        fogGreen = color.getGreen();
        fogBlue = color.getBlue();
        // Terrain fog ends at the render distance and starts a tenth of it (4 to 64 blocks) earlier.
        float end = minecraft.options.renderDistance * 16F;
        float start = end - Math.max(4F, Math.min(64F, end / 10F));
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN,
                FogType.NONE, mainCamera, partialTick, start, end, FogShape.CYLINDER));
        fogStart = fog.isCanceled() ? fog.getNearPlaneDistance() : start;
        fogEnd = fog.isCanceled() ? fog.getFarPlaneDistance() : end;
    }
}
