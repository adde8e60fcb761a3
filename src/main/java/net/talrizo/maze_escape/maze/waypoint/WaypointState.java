/*
 * Keeps one level's waypoint progress as saved data that the game persists with the world: an
 * optional glade stone position, a pillar flag, a bitmask of placed stones, mast bases keyed by
 * index, and a mast version. Callers get the shared instance through get, which loads it from
 * storage or creates an empty one. Each setter marks the data dirty so it is written on the next
 * save. save and load must use the same tag keys.
 */
package net.talrizo.maze_escape.maze.waypoint;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent per-level waypoint data: the glade stone position, whether its
 * pillar was built, which stones were placed, and the mast positions.
 */
public final class WaypointState extends SavedData {
    /**
     * Storage key for this data; changing it makes existing worlds load an empty state.
     */
    private static final String ID = "maze_escape_waypoints";

    private BlockPos gladeStone;
    private boolean gladePillar;
    private int placedStones;
    private final Map<Integer, BlockPos> masts = new HashMap<>();
    private int mastVersion;

    public static Factory<WaypointState> factory() {
        // The null third argument is the data-fix type, so saved tags are read as they are.
        return new Factory<>(WaypointState::new, WaypointState::load, null);
    }

    public static WaypointState get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(factory(), ID);
    }

    public BlockPos gladeStone() {
        return gladeStone;
    }

    public void setGladeStone(BlockPos pos) {
        // A repeated call with the same position does not mark the data dirty; pos must not be
        // null, since equals is called on it.
        if (!pos.equals(gladeStone)) {
            gladeStone = pos.immutable();
            setDirty();
        }
    }

    public boolean hasGladePillar() {
        return gladePillar;
    }

    public void markGladePillar(BlockPos stone) {
        gladePillar = true;
        // Also overwrites the stone position, even if it differs from the stored one.
        gladeStone = stone.immutable();
        setDirty();
    }

    public int mastVersion() {
        return mastVersion;
    }

    public void setMastVersion(int version) {
        mastVersion = version;
        setDirty();
    }

    public BlockPos mast(int index) {
        return masts.get(index);
    }

    public Map<Integer, BlockPos> masts() {
        return masts;
    }

    public void setMast(int index, BlockPos base) {
        masts.put(index, base.immutable());
        setDirty();
    }

    /** Placed stones are tracked as bits of a single int, one bit per stone index. */
    public boolean isStonePlaced(int index) {
        // Index 3 tests mask 8. Java masks shift counts to five bits, so only indices 0 to 31 are
        // distinct.
        return (placedStones & (1 << index)) != 0;
    }

    public void markStonePlaced(int index) {
        placedStones |= 1 << index;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        if (gladeStone != null) {
            // When no stone is set, the key is omitted, and load leaves the field null.
            tag.putLong("glade_stone", gladeStone.asLong());
        }
        tag.putBoolean("glade_pillar", gladePillar);
        tag.putInt("placed_stones", placedStones);
        ListTag mastList = new ListTag();
        for (Map.Entry<Integer, BlockPos> entry : masts.entrySet()) {
            CompoundTag mast = new CompoundTag();
            mast.putInt("index", entry.getKey());
            mast.putLong("pos", entry.getValue().asLong());
            mastList.add(mast);
        }
        tag.put("masts", mastList);
        tag.putInt("mast_version", mastVersion);
        return tag;
    }

    public static WaypointState load(CompoundTag tag, HolderLookup.Provider registries) {
        WaypointState state = new WaypointState();
        if (tag.contains("glade_stone")) {
            state.gladeStone = BlockPos.of(tag.getLong("glade_stone"));
        }
        state.gladePillar = tag.getBoolean("glade_pillar");
        state.placedStones = tag.getInt("placed_stones");
        state.mastVersion = tag.getInt("mast_version");
        // 10 is the NBT type id for compound tags.
        ListTag mastList = tag.getList("masts", 10);
        for (int i = 0; i < mastList.size(); i++) {
            CompoundTag mast = mastList.getCompound(i);
            // If an index appears twice, the later entry wins.
            state.masts.put(mast.getInt("index"), BlockPos.of(mast.getLong("pos")));
        }
        return state;
    }
}
