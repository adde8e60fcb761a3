// Stand-in for Minecraft's MapItemSavedData (the game can't be had here): a map's centre, scale, dimension,
// colours, saved per map id in the overworld's data storage.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
    public final int centerX;
    public final int centerZ;
    public final ResourceKey<Level> dimension;
    public final byte scale;
    public final boolean trackingPosition;
    public final boolean unlimitedTracking;
    public final boolean locked;
    public byte[] colors = new byte[16384];

    private MapItemSavedData(int x, int z, byte scale, boolean tracking, boolean unlimited, boolean locked,
                             ResourceKey<Level> dimension) {
        this.centerX = x;
        this.centerZ = z;
        this.scale = scale;
        this.trackingPosition = tracking;
        this.unlimitedTracking = unlimited;
        this.locked = locked;
        this.dimension = dimension;
    }

    /**
     * Passes no data-fix type, where the game gives SAVED_DATA_MAP_DATA.
     */
    public static SavedData.Factory<MapItemSavedData> factory() {
        return new SavedData.Factory<>(() -> {
            throw new IllegalStateException("Should never create an empty map saved data");
        }, MapItemSavedData::load, null);
    }

    /** A fresh map whose centre snaps to the grid of its scale, as the game's maps do. */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean tracking, boolean unlimited,
                                               ResourceKey<Level> dimension) {
        int size = 128 * (1 << scale);
        int cx = (int) (Math.floor((x + 64.0) / size) * size + size / 2 - 64);
        int cz = (int) (Math.floor((z + 64.0) / size) * size + size / 2 - 64);
        return new MapItemSavedData(cx, cz, scale, tracking, unlimited, false, dimension);
    }

    /** Adds a decoration to the stack's map decorations component. */
    public static void addTargetDecoration(ItemStack stack, BlockPos pos, String id, Holder<MapDecorationType> type) {
        MapDecorations.Entry entry = new MapDecorations.Entry(type, pos.getX(), pos.getZ(), 180.0F);
        stack.update(DataComponents.MAP_DECORATIONS, MapDecorations.EMPTY, decorations -> decorations.withDecoration(id, entry));
    }

    /**
     * Marks the data dirty on every call, even for an unchanged colour, and records no changed
     * region for players, unlike the game.
     */
    public void setColor(int x, int z, byte color) {
        colors[x + z * 128] = color;
        setDirty();
    }

    /**
     * Writes no banners or frames, which the game also stores.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("dimension", dimension.location().toString());
        tag.putInt("xCenter", centerX);
        tag.putInt("zCenter", centerZ);
        tag.putByte("scale", scale);
        tag.putByteArray("colors", colors);
        tag.putBoolean("trackingPosition", trackingPosition);
        tag.putBoolean("unlimitedTracking", unlimitedTracking);
        tag.putBoolean("locked", locked);
        return tag;
    }

    public static MapItemSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        // Takes the dimension only as a namespaced id, while the game also reads legacy numeric
        // dimension ids.
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("dimension")));
        MapItemSavedData data = new MapItemSavedData(tag.getInt("xCenter"), tag.getInt("zCenter"), tag.getByte("scale"),
                tag.getBoolean("trackingPosition"), tag.getBoolean("unlimitedTracking"), tag.getBoolean("locked"), dimension);
        byte[] colors = tag.getByteArray("colors");
        if (colors.length == 16384) {
            data.colors = colors;
        }
        return data;
    }
}
