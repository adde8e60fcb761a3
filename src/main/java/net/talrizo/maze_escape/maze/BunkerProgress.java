/*
 * Keeps a level's bunker progress as saved data, shared by the gate and boss logic. Spawner and
 * gate indices are bits in two int masks, and the boss has its own flag. Each mark method sets its
 * bit or flag and calls setDirty, so the level's data storage writes the change through save. On
 * the next server start, load rebuilds the same state.
 */
package net.talrizo.maze_escape.maze;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The bunker's saved progress for a level: completed spawners and open gates as bit masks, and
 * whether the boss is defeated.
 */
public final class BunkerProgress extends SavedData {
    private static final String ID = "maze_escape_bunker";

    private int doneSpawners;
    private int openGates;
    private boolean bossDefeated;

    public static SavedData.Factory<BunkerProgress> factory() {
        return new SavedData.Factory<>(BunkerProgress::new, BunkerProgress::load, null);
    }

    public static BunkerProgress get(ServerLevel level) {
        // Returns the instance already held by the level's storage, or loads it from disk, or
        // creates an empty one, so every caller shares one object.
        return level.getDataStorage().computeIfAbsent(factory(), ID);
    }

    public boolean isSpawnerDone(int index) {
        // For example, index 3 tests mask bit 8. Java shifts only use the low five bits of the
        // index, so indices must stay within 0–31.
        return (doneSpawners & (1 << index)) != 0;
    }

    public void markSpawnerDone(int index) {
        // Without setDirty the new bit would be lost at the next restart.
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

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("spawners", doneSpawners);
        tag.putInt("gates", openGates);
        tag.putBoolean("boss", bossDefeated);

        return tag;
    }

    public static BunkerProgress load(CompoundTag tag, HolderLookup.Provider registries) {
        BunkerProgress progress = new BunkerProgress();

        // Missing keys read as 0 or false, so an empty tag gives fresh progress.
        progress.doneSpawners = tag.getInt("spawners");
        progress.openGates = tag.getInt("gates");
        progress.bossDefeated = tag.getBoolean("boss");

        return progress;
    }
}
