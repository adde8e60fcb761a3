package net.talrizo.maze_escape.maze.glade;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Tracks the generation the glade's flowers were last planted for. */
public final class GladeFlowersState extends SavedData {

    private static final String ID = "maze_escape_glade_flowers";

    /**
     * -1 marks that planting has never happened, both when new and when loaded without the key.
     */
    private long generation = -1L;

    public static SavedData.Factory<GladeFlowersState> factory() {
        // No data fixer type is given, so saved tags are read as they are.
        return new SavedData.Factory<>(GladeFlowersState::new, GladeFlowersState::load, null);
    }

    public static GladeFlowersState get(ServerLevel level) {
        // Returns the stored instance for ID, loading it from disk or creating a new one on first
        // use.
        return level.getDataStorage().computeIfAbsent(factory(), ID);
    }

    /** The generation the flowers were last planted for; {@code -1} means never. */
    public long generation() {
        return generation;
    }

    public void setGeneration(long generation) {
        this.generation = generation;
        // Marking dirty makes the new generation get saved.
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putLong("generation", generation);
        return tag;
    }

    public static GladeFlowersState load(CompoundTag tag, HolderLookup.Provider provider) {
        GladeFlowersState state = new GladeFlowersState();
        // A missing key means nothing has been planted yet.
        state.generation = tag.contains("generation") ? tag.getLong("generation") : -1L;
        return state;
    }
}
