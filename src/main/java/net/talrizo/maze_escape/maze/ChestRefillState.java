package net.talrizo.maze_escape.maze;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Registry of opened maze chests, so the {@link ChestRefill} tick can
 * restore their loot a few days later: the loot table id and the day of
 * the open persist here.
 *
 * <p>An entry is removed once the chest has been refilled, its block is no
 * longer a lootable container, or its stored table id cannot be parsed.</p>
 */
public final class ChestRefillState extends SavedData {

    private static final String ID = "maze_escape_chest_refill";

    public record Entry(String table, long day) {
    }

    /** BlockPos long → entry. */
    private final Map<Long, Entry> entries = new HashMap<>();

    public static SavedData.Factory<ChestRefillState> factory() {
        // The third argument passes no data-fixer type.
        return new SavedData.Factory<>(ChestRefillState::new, ChestRefillState::load, null);
    }

    public static ChestRefillState get(ServerLevel level) {
        // On first access this creates an empty state, or loads the saved one under ID.
        return level.getDataStorage().computeIfAbsent(factory(), ID);
    }

    /**
     * This returns the live map. Changes made outside record and remove are not marked dirty, so
     * they may not be saved.
     */
    public Map<Long, Entry> entries() {
        return entries;
    }

    public void record(long pos, String table, long day) {
        entries.put(pos, new Entry(table, day));
        // Marking dirty is required for the new entry to be written on the next save.
        setDirty();
    }

    public void remove(long pos) {
        // Dirty is marked only when something was actually removed.
        if (entries.remove(pos) != null) {
            setDirty();
        }
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Entry> e : entries.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putLong("pos", e.getKey());
            t.putString("table", e.getValue().table());
            t.putLong("day", e.getValue().day());
            list.add(t);
        }
        tag.put("chests", list);
        return tag;
    }

    public static ChestRefillState load(CompoundTag tag, HolderLookup.Provider registries) {
        ChestRefillState s = new ChestRefillState();
        // A missing "chests" list yields an empty list, so load produces an empty registry.
        ListTag list = tag.getList("chests", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            s.entries.put(t.getLong("pos"), new Entry(t.getString("table"), t.getLong("day")));
        }
        return s;
    }
}
