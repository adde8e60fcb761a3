/*
 * Persists the day of the glade box's last supply restock in the level's saved-data storage under
 * a fixed ID. BoxSupply reads lastDay to skip days already stocked and calls setLastDay after each
 * scan, which marks the data dirty so it is written with the world.
 */
package net.talrizo.maze_escape.maze.glade;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Tracks which day the glade box was last restocked. */
public final class BoxSupplyState extends SavedData {
    private static final String ID = "maze_escape_box_supply";

    /** Day of the most recent restock; {@code -1} means the box has never been stocked. */
    private long lastDay = -1;

    public static SavedData.Factory<BoxSupplyState> factory() {
        // The third argument is the data-fix type; none is given, so stored tags are loaded as
        // they are.
        return new SavedData.Factory<>(BoxSupplyState::new, BoxSupplyState::load, null);
    }

    public static BoxSupplyState get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(factory(), ID);
    }

    public long lastDay() {
        return lastDay;
    }

    public void setLastDay(long day) {
        this.lastDay = day;
        // Without setDirty the new day would not be saved, and a restart could restock the same
        // day again.
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("last_day", lastDay);
        return tag;
    }

    public static BoxSupplyState load(CompoundTag tag, HolderLookup.Provider registries) {
        BoxSupplyState state = new BoxSupplyState();
        // A tag without the key loads as never stocked, matching the field's default.
        state.lastDay = tag.contains("last_day") ? tag.getLong("last_day") : -1;
        return state;
    }
}
