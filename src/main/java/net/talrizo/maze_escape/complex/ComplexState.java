/*
 * Keeps the complex's progress for a level as saved data. Sockets, keys, HQ gates, bosses and
 * vaults are int bit masks indexed by small integers, while the gate and the final fight are
 * single flags. get loads or creates the instance in the level's data storage, and every mutator
 * calls setDirty so the storage writes the change on its next save.
 */
package net.talrizo.maze_escape.complex;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Alle Fortschrittswerte des Komplexes.
 */
public final class ComplexState extends SavedData {
    /**
     * This is the storage key for caching and filing this state, so changing it leaves previously
     * saved progress unread.
     */
    private static final String ID = "maze_escape_complex";

    private int sockets;
    private boolean gateOpen;
    private int hqGates;
    private boolean finalDefeated;
    private int keys;
    private int bosses;
    private int vaults;

    public static SavedData.Factory<ComplexState> factory() {
        return new SavedData.Factory<>(ComplexState::new, ComplexState::load, null);
    }

    public static ComplexState get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(factory(), ID);
    }

    public boolean isSocketFilled(int index) {
        // Bit n of the mask stands for index n; for example, sockets 0b101 means indices 0 and 2
        // are filled, so index 1 yields false.
        return (sockets & (1 << index)) != 0;
    }

    public void fillSocket(int index) {
        // OR-ing only sets the bit, so filling an already filled index changes nothing. Java masks
        // the shift count to five bits, so index 32 lands on bit 0.
        sockets |= 1 << index;
        setDirty();
    }

    public int filledCount() {
        // Counts the set bits, so sockets 0b110 gives 2 no matter which indices they are.
        return Integer.bitCount(sockets);
    }

    public boolean isGateOpen() {
        return gateOpen;
    }

    public void openGate() {
        this.gateOpen = true;
        setDirty();
    }

    public boolean isHqGateOpen(int gate) {
        return (hqGates & (1 << gate)) != 0;
    }

    public void openHqGate(int gate) {
        hqGates |= 1 << gate;
        setDirty();
    }

    public boolean isBossDefeated(int gate) {
        return (bosses & (1 << gate)) != 0;
    }

    public void defeatBoss(int gate) {
        bosses |= 1 << gate;
        setDirty();
    }

    public boolean isVaultOpen(int gate) {
        return (vaults & (1 << gate)) != 0;
    }

    public void openVault(int gate) {
        vaults |= 1 << gate;
        setDirty();
    }

    public boolean isKeyFilled(int index) {
        return (keys & (1 << index)) != 0;
    }

    public void fillKey(int index) {
        keys |= 1 << index;
        setDirty();
    }

    public int keyCount() {
        return Integer.bitCount(keys);
    }

    public boolean isFinalDefeated() {
        return finalDefeated;
    }

    public void defeatFinal() {
        this.finalDefeated = true;
        setDirty();
    }

    /** Füllt die ersten drei Sockel und Schlüssel auf einmal. */
    public void fillAllSockets() {
        // Both masks are set to exactly indices 0 to 2, so filledCount and keyCount both return 3
        // afterwards.
        this.sockets = 0b111;
        this.keys = 0b111;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("sockets", sockets);
        tag.putBoolean("gate_open", gateOpen);
        tag.putInt("hq_gates", hqGates);
        tag.putBoolean("final_defeated", finalDefeated);
        tag.putInt("keys", keys);
        tag.putInt("bosses", bosses);
        tag.putInt("vaults", vaults);
        return tag;
    }

    public static ComplexState load(CompoundTag tag, HolderLookup.Provider registries) {
        ComplexState state = new ComplexState();
        // getInt and getBoolean return 0 and false for absent keys, so an empty tag loads as a
        // state with nothing done yet.
        state.sockets = tag.getInt("sockets");
        state.gateOpen = tag.getBoolean("gate_open");
        state.hqGates = tag.getInt("hq_gates");
        state.finalDefeated = tag.getBoolean("final_defeated");
        state.keys = tag.getInt("keys");
        state.bosses = tag.getInt("bosses");
        state.vaults = tag.getInt("vaults");
        return state;
    }
}
