// Stand-in for NeoForge's VanillaGuiLayers: ids of the vanilla HUD layers that mod layers are ordered against.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation CAMERA_OVERLAYS = ResourceLocation.withDefaultNamespace("camera_overlays");

    private VanillaGuiLayers() {
    }
}
