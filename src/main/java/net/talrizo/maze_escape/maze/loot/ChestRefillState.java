/*
 * Persists the chests recorded by ChestRefill as level saved data under a fixed id, keyed by
 * packed BlockPos longs. get returns the level's single instance, creating it through the data
 * storage the first time. record and remove mark it dirty, so that save writes the map as a list
 * of compounds and load rebuilds it.
 */
package net.talrizo.maze_escape.maze.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class ChestRefillState extends SavedData {
    private static final String ID = "maze_escape_chest_refill";

    /**
     * Loot table id as a string, plus the maze day on which the chest was opened.
     */
    public record Entry(String table, long day) {
    }

    private final Map<Long, Entry> entries = new HashMap<>();

    public static Factory<ChestRefillState> factory() {
        return new Factory<>(ChestRefillState::new, ChestRefillState::load, null);
    }

    public static ChestRefillState get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(factory(), ID);
    }

    /**
     * Returns the live map: changes made through it skip setDirty, and callers that remove while
     * iterating must copy it first.
     */
    public Map<Long, Entry> entries() {
        return entries;
    }

    /**
     * Replaces any entry already at this position.
     */
    public void record(long pos, String table, long day) {
        entries.put(pos, new Entry(table, day));
        setDirty();
    }

    /**
     * Marks dirty only when an entry was actually removed.
     */
    public void remove(long pos) {
        if (entries.remove(pos) != null) {
            setDirty();
        }
    }

    @Override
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
        // 10 is the NBT compound tag type; a missing or differently typed "chests" key yields an
        // empty list and so an empty state.
        ListTag list = tag.getList("chests", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            s.entries.put(t.getLong("pos"), new Entry(t.getString("table"), t.getLong("day")));
        }
        return s;
    }
}
