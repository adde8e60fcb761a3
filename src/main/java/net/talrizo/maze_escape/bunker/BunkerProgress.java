/*
 * Keeps one bunker's persistent progress in the level's saved data: bitmasks of finished spawners
 * and open gates, plus defeat, unlock and build flags. get(level, index) returns a separate record
 * per index. Index 0 uses the unsuffixed key, and other indexes add "_" and the index. Every
 * mutator calls setDirty so the change is written on save, and no method clears a flag or bit once
 * it is set.
 */
package net.talrizo.maze_escape.bunker;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class BunkerProgress extends SavedData {
    private static final String ID = "maze_escape_bunker";

    /**
     * Bit i set means spawner i is done. An int holds indexes 0 to 31.
     */
    private int doneSpawners;
    /**
     * Bit i set means gate i is open.
     */
    private int openGates;
    private boolean bossDefeated;
    private boolean unlocked;
    private boolean built;

    public static SavedData.Factory<BunkerProgress> factory() {
        // The null argument means no data fixer is applied when loading.
        return new SavedData.Factory<>(BunkerProgress::new, BunkerProgress::load, null);
    }

    public static BunkerProgress get(ServerLevel level) {
        return get(level, 0);
    }

    public static BunkerProgress get(ServerLevel level, int index) {
        // For example, index 2 reads key "maze_escape_bunker_2".
        return level.getDataStorage().computeIfAbsent(factory(),
                index == 0 ? ID : ID + "_" + index);
    }

    public boolean isSpawnerDone(int index) {
        // For example, index 5 tests bit value 32.
        return (doneSpawners & (1 << index)) != 0;
    }

    public void markSpawnerDone(int index) {
        doneSpawners |= 1 << index;
        setDirty();
    }

    public boolean isGateOpen(int index) {
        return (openGates & (1 << index)) != 0;
    }

    public void markGateOpen(int index) {
        openGates |= 1 << index;
        setDirty();
    }

    public boolean isBossDefeated() {
        return bossDefeated;
    }

    public void setBossDefeated() {
        this.bossDefeated = true;
        setDirty();
    }

    public boolean isBuilt() {
        return built;
    }

    public void setBuilt() {
        this.built = true;
        setDirty();
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void unlock() {
        this.unlocked = true;
        setDirty();
    }

    /**
     * The keys written here must match those read by load.
     */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("spawners", doneSpawners);
        tag.putInt("gates", openGates);
        tag.putBoolean("boss", bossDefeated);
        tag.putBoolean("unlocked", unlocked);
        tag.putBoolean("built", built);
        return tag;
    }

    /**
     * Keys missing from an older or empty tag read as 0 or false, so a fresh record starts with
     * nothing done.
     */
    public static BunkerProgress load(CompoundTag tag, HolderLookup.Provider registries) {
        BunkerProgress progress = new BunkerProgress();
        progress.doneSpawners = tag.getInt("spawners");
        progress.openGates = tag.getInt("gates");
        progress.bossDefeated = tag.getBoolean("boss");
        progress.unlocked = tag.getBoolean("unlocked");
        progress.built = tag.getBoolean("built");
        return progress;
    }
}
