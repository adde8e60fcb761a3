// Stand-in for Minecraft's FogRenderer: only its FogMode, needed by ViewportEvent.RenderFog (fog is not drawn).
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode { FOG_SKY, FOG_TERRAIN }
}
