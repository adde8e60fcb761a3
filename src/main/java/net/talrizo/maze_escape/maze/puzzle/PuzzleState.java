/*
 * Keeps puzzle progress for a level as saved data: solved rooms and opened vaults keyed by long
 * room ids, and unlocked courts keyed by int district. Each mutator marks the data dirty only when
 * its set actually changes. save writes the three sets as arrays and load reads them back, so a
 * missing array loads as an empty set.
 */
package net.talrizo.maze_escape.maze.puzzle;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PuzzleState extends SavedData {
    private static final String ID = "maze_escape_puzzles";

    /**
     * Room ids whose puzzle is solved; entries are only ever added.
     */
    private final Set<Long> solved = new HashSet<>();
    /**
     * District numbers whose court is unlocked.
     */
    private final Set<Integer> courts = new HashSet<>();
    /**
     * Room ids whose vault has been opened.
     */
    private final Set<Long> vaults = new HashSet<>();

    public static Factory<PuzzleState> factory() {
        return new Factory<>(PuzzleState::new, PuzzleState::load, null);
    }

    public static PuzzleState get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(factory(), ID);
    }

    public boolean isSolved(long room) {
        return solved.contains(room);
    }

    public void markSolved(long room) {
        // Set.add returns false for a duplicate, so repeated calls do not trigger a save.
        if (solved.add(room)) {
            setDirty();
        }
    }

    public boolean isVaultOpen(long room) {
        return vaults.contains(room);
    }

    public void openVault(long room) {
        if (vaults.add(room)) {
            setDirty();
        }
    }

    public boolean isCourtUnlocked(int district) {
        return courts.contains(district);
    }

    public void unlockCourt(int district) {
        if (courts.add(district)) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Sets are flattened into primitive arrays; order is not kept, which doesn't matter for
        // membership checks.
        tag.putLongArray("solved", solved.stream().mapToLong(Long::longValue).toArray());
        tag.putIntArray("courts", courts.stream().mapToInt(Integer::intValue).toArray());
        tag.putLongArray("vaults", vaults.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    public static PuzzleState load(CompoundTag tag, HolderLookup.Provider registries) {
        PuzzleState s = new PuzzleState();
        // A save without one of these keys reads as an empty array, leaving that set empty.
        for (long v : tag.getLongArray("solved")) {
            s.solved.add(v);
        }
        for (int v : tag.getIntArray("courts")) {
            s.courts.add(v);
        }
        for (long v : tag.getLongArray("vaults")) {
            s.vaults.add(v);
        }
        return s;
    }
}
