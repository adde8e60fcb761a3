// Stand-in for Minecraft's MapRenderer: draws nothing, records which map was last rendered.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapRenderer {
    /** Stand-in record of the last render call. */
    public MapId lastMap;
    public MapItemSavedData lastData;

    public void render(PoseStack poseStack, MultiBufferSource buffer, MapId mapId, MapItemSavedData data,
                       boolean active, int packedLight) {
        lastMap = mapId;
        lastData = data;
    }
}
