/*
 * Persists, per level, which city indices already have an outpost and which have a depot, as two
 * int bit masks under one saved-data id. get loads the record or creates an empty one, and the
 * mark methods set a bit and flag the data dirty so that it is written on the next save.
 */
package net.talrizo.maze_escape.scorch;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Remembers which outposts and depots have already been placed, as bit masks by index. */
public final class ScorchSitesState extends SavedData {
    private static final String ID = "maze_escape_scorch_sites";

    private int outposts;
    private int depots;

    public static Factory<ScorchSitesState> factory() {
        // The null data-fix type means no data-fixer conversion is applied when the saved tag is
        // loaded.
        return new Factory<>(ScorchSitesState::new, ScorchSitesState::load, null);
    }

    public static ScorchSitesState get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(factory(), ID);
    }

    public boolean isOutpostPlaced(int city) {
        // City indices are meant to lie within 0 to 31, because Java masks the shift count, so 32
        // would test bit 0 again.
        return (outposts & (1 << city)) != 0;
    }

    public void markOutpost(int city) {
        outposts |= 1 << city;
        setDirty();
    }

    public boolean isDepotPlaced(int city) {
        return (depots & (1 << city)) != 0;
    }

    public void markDepot(int city) {
        depots |= 1 << city;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("outposts", outposts);
        tag.putInt("depots", depots);

        return tag;
    }

    public static ScorchSitesState load(CompoundTag tag, HolderLookup.Provider registries) {
        ScorchSitesState state = new ScorchSitesState();
        // A missing key reads as 0, so a save without these entries starts with no sites marked.
        state.outposts = tag.getInt("outposts");
        state.depots = tag.getInt("depots");
        return state;
    }
}
