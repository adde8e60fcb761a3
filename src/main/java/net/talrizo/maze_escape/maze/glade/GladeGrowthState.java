/*
 * Keeps one game time per glade chunk, keyed by the chunk's packed position, in a per-level
 * saved-data object. Callers fetch it with get(level), record an unload with markUnloaded, and
 * consume the record with take on the next catch-up, so each record is used at most once. save and
 * load turn the map into a "chunks" list of compound entries, each holding "chunk" and "time", and
 * back again.
 */
package net.talrizo.maze_escape.maze.glade;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Remembers, per glade chunk, when it was last unloaded — across restarts, which is what makes
 * crop regrowth hold while the server was off.
 */
public final class GladeGrowthState extends SavedData {

    private static final String ID = "maze_escape_glade_growth";
    /**
     * A chunk unloaded twice without a take in between keeps only the later time, because put
     * overwrites.
     */
    private final Map<Long, Long> unloaded = new HashMap<>();

    public static SavedData.Factory<GladeGrowthState> factory() {
        // The null third argument means no data-fixer type is attached, so stored entries are read
        // back as written.
        return new SavedData.Factory<>(GladeGrowthState::new, GladeGrowthState::load, null);
    }

    public static GladeGrowthState get(ServerLevel level) {
        // computeIfAbsent returns the instance already held under ID in this level's storage,
        // loading it from disk or building an empty one first, so each dimension has its own map.
        return level.getDataStorage().computeIfAbsent(factory(), ID);
    }

    public void markUnloaded(long chunk, long time) {
        this.unloaded.put(chunk, time);
        // setDirty makes the storage write the map on its next save; without it the record could
        // be lost on restart.
        this.setDirty();
    }

    /** Removes the chunk's record, returning when it was unloaded — or null if it never was. */
    public Long take(long chunk) {
        Long time = this.unloaded.remove(chunk);
        if (time != null) {
            // Only a removal that actually happened marks the data dirty, so a miss costs no save.
            this.setDirty();
        }
        return time;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Long> entry : this.unloaded.entrySet()) {
            CompoundTag item = new CompoundTag();
            item.putLong("chunk", entry.getKey());
            item.putLong("time", entry.getValue());
            list.add(item);
        }
        tag.put("chunks", list);
        return tag;
    }

    public static GladeGrowthState load(CompoundTag tag, HolderLookup.Provider registries) {
        GladeGrowthState state = new GladeGrowthState();
        // Asking for compound elements means a missing or differently typed "chunks" entry yields
        // an empty list and an empty map.
        ListTag list = tag.getList("chunks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.getCompound(i);
            // If the same chunk appears twice, the later entry wins.
            state.unloaded.put(item.getLong("chunk"), item.getLong("time"));
        }
        return state;
    }
}
