// Stand-in for NeoForge's GuiLayerManager: the ordered HUD layers (vanilla ones draw nothing here), rendered in order.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

public class GuiLayerManager {
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }

    /** In drawing order; RegisterGuiLayersEvent inserts into this list. */
    public final List<NamedLayer> layers = new ArrayList<>(List.of(
            new NamedLayer(VanillaGuiLayers.CAMERA_OVERLAYS, (g, d) -> { })));

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (NamedLayer layer : layers) {
            guiGraphics.pose().pushPose();
            layer.layer().render(guiGraphics, deltaTracker);
            guiGraphics.pose().popPose();
        }
    }
}
