// Stand-in for Minecraft's MapItem (the game can't be had here): filled maps bound to map data kept by the level.
// Drawing the map is not rebuilt: renderBiomePreviewMap colours the pixels from the level's top blocks only in the
// chunks that are already loaded.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    public MapItem(Properties properties) {
        super(properties);
    }

    /** A new filled map of the area around (x, z), with fresh map data registered in the level. */
    public static ItemStack create(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        MapId id = level.getFreeMapId();
        level.setMapData(id, MapItemSavedData.createFresh(x, z, scale, trackingPosition, unlimitedTracking, level.dimension()));
        stack.set(DataComponents.MAP_ID, id);
        return stack;
    }

    public static MapItemSavedData getSavedData(MapId id, Level level) {
        return id == null ? null : level.getMapData(id);
    }

    public static MapItemSavedData getSavedData(ItemStack stack, Level level) {
        return getSavedData(stack.get(DataComponents.MAP_ID), level);
    }

    public static void renderBiomePreviewMap(ServerLevel level, ItemStack stack) {
        MapItemSavedData data = getSavedData(stack, level);
        if (data == null || data.dimension != level.dimension()) {
            return;
        }
        int scale = 1 << data.scale;
        for (int px = 0; px < 128; px++) {
            for (int pz = 0; pz < 128; pz++) {
                int x = data.centerX + (px - 64) * scale;
                int z = data.centerZ + (pz - 64) * scale;
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                BlockPos pos = new BlockPos(x, y, z);
                data.setColor(px, pz, (byte) (level.getBlockState(pos).getMapColor(level, pos).id * 4 + 1));
            }
        }
    }
}
