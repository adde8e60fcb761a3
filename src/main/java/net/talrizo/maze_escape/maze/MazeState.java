package net.talrizo.maze_escape.maze;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent state of a maze world: the day/night clock, the glade, gate, lid, exit and bunker
 * flags, sector and chunk variants, collapsed pits, broken ores and populated villages.
 * Mutations mark the data dirty; the level's data storage saves it.
 */
public class MazeState extends SavedData {
    /**
     * Key this state is stored under in the level's data storage; get() looks it up by this name,
     * so renaming it loses data already saved.
     */
    public static final String ID = "maze_escape_state";

    /** Length of one vanilla Minecraft day, in game ticks. */
    private static final long VANILLA_DAY = 24000L;
    /** A vanilla night starts at 12000 and ends at 24000. */
    private static final long VANILLA_HALF_DAY = VANILLA_DAY / 2;

    /**
     * Keyed by sectorKey; a sector or chunk with no entry has variant 0.
     */
    private final Map<Long, Integer> sectorVariants = new ConcurrentHashMap<>();
    private final Map<Long, Integer> chunkVariants = new ConcurrentHashMap<>();
    /** Collapsed pits by room key and the day they collapsed. */
    private final Map<Long, Long> collapsedPits = new ConcurrentHashMap<>();
    /** Broken ore blocks by position, with their state and the day they broke. */
    private final Map<Long, BrokenOre> brokenOres = new ConcurrentHashMap<>();
    /** Room keys of villages that have already been populated. */
    private final Set<Long> populatedVillages = ConcurrentHashMap.newKeySet();
    /**
     * Order is kept: save writes and load reads the list in this order.
     */
    private final List<BlockState> lidStates = new ArrayList<>();
    private long clock;
    private boolean night;
    private boolean gladeBuilt;
    private boolean gatesOpen;
    private boolean lidOpen;
    /** Whether the exit has been built. */
    private boolean exitBuilt;
    /** Whether the exit has been unlocked. */
    private boolean exitUnlocked;
    /** Whether the exit is open. */
    private boolean exitOpen;
    /** Whether the bunker has been built. */
    private boolean bunkerBuilt;
    /** The recorded arrival position, or null if none is recorded. */
    private BlockPos arrival;

    public static SavedData.Factory<MazeState> factory() {
        return new SavedData.Factory<>(MazeState::new, MazeState::load, null);
    }

    public static MazeState get(ServerLevel level) {
        // Returns the instance already held under ID, otherwise loads or creates one, so callers
        // share a single state per level.
        return level.getDataStorage().computeIfAbsent(factory(), ID);
    }

    /** Packs two sector coordinates into one key for the variant maps. */
    public static long sectorKey(int sectorX, int sectorZ) {
        // The high 32 bits hold sectorX and the low 32 bits sectorZ; the mask stops a negative
        // sectorZ sign-extending over sectorX, e.g. (1, -1) packs to 0x00000001FFFFFFFF.
        return ((long) sectorX << 32) | (sectorZ & 0xFFFFFFFFL);
    }

    public int sectorVariant(int sectorX, int sectorZ) {
        return sectorVariants.getOrDefault(sectorKey(sectorX, sectorZ), 0);
    }

    public int advanceSector(int sectorX, int sectorZ) {
        int variant = sectorVariant(sectorX, sectorZ) + 1;
        sectorVariants.put(sectorKey(sectorX, sectorZ), variant);
        setDirty();
        return variant;
    }

    public int chunkVariant(long chunkKey) {
        return chunkVariants.getOrDefault(chunkKey, 0);
    }

    public void setChunkVariant(long chunkKey, int variant) {
        Integer previous = chunkVariants.put(chunkKey, variant);
        // The null check must come first, because comparing a null Integer with an int unboxes it
        // and throws; marks dirty only on a real change.
        if (previous == null || previous != variant) setDirty();
    }

    /** Copies another state's sector and chunk variants, keeping entries this state already has. */
    public void mergeFrom(MazeState other) {
        // putIfAbsent lets this state's entries win; the data is marked dirty even when nothing
        // was copied.
        other.sectorVariants.forEach(sectorVariants::putIfAbsent);
        other.chunkVariants.forEach(chunkVariants::putIfAbsent);
        setDirty();
    }

    public boolean isPitCollapsed(long roomKey) {
        return collapsedPits.containsKey(roomKey);
    }

    public void markPitCollapsed(long roomKey, long day) {
        collapsedPits.put(roomKey, day);
        setDirty();
    }

    /** Forgets a pit collapse. */
    public void clearPit(long roomKey) {
        if (collapsedPits.remove(roomKey) != null) setDirty();
    }

    /**
     * Returns the live map; changes made through it do not mark the data dirty.
     */
    public Map<Long, Long> collapsedPits() {
        return collapsedPits;
    }

    /** Records a broken ore block with the given state and day. */
    public void addBrokenOre(BlockPos pos, BlockState state, long day) {
        brokenOres.put(pos.asLong(), new BrokenOre(state, day));
        setDirty();
    }

    /** Forgets a broken ore block. */
    public void removeBrokenOre(long pos) {
        if (brokenOres.remove(pos) != null) setDirty();
    }

    public java.util.Map<Long, BrokenOre> brokenOres() {
        return brokenOres;
    }

    /** Whether this village has already been populated. */
    public boolean isVillagePopulated(long roomKey) {
        return populatedVillages.contains(roomKey);
    }

    public void markVillagePopulated(long roomKey) {
        if (populatedVillages.add(roomKey)) setDirty();
    }

    /** Whether the exit has been built. */
    public boolean isExitBuilt() {
        return exitBuilt;
    }

    public void setExitBuilt(boolean exitBuilt) {
        this.exitBuilt = exitBuilt;
        setDirty();
    }

    /** Whether the exit has been unlocked. */
    public boolean isExitUnlocked() {
        return exitUnlocked;
    }

    public void setExitUnlocked(boolean exitUnlocked) {
        this.exitUnlocked = exitUnlocked;
        setDirty();
    }

    /** Whether the exit is open. */
    public boolean isExitOpen() {
        return exitOpen;
    }

    public void setExitOpen(boolean exitOpen) {
        this.exitOpen = exitOpen;
        setDirty();
    }

    /** Whether the bunker has been built. */
    public boolean isBunkerBuilt() {
        return bunkerBuilt;
    }

    public void setBunkerBuilt(boolean bunkerBuilt) {
        this.bunkerBuilt = bunkerBuilt;
        setDirty();
    }

    public long clock() {
        return clock;
    }

    public void setClock(long clock) {
        this.clock = clock;
        setDirty();
    }

    public boolean isNight() {
        return night;
    }

    public boolean isGladeBuilt() {
        return gladeBuilt;
    }

    public void setGladeBuilt(boolean gladeBuilt) {
        this.gladeBuilt = gladeBuilt;
        setDirty();
    }

    public boolean gatesOpen() {
        return gatesOpen;
    }

    public void setGatesOpen(boolean gatesOpen) {
        this.gatesOpen = gatesOpen;
        setDirty();
    }

    public boolean isLidOpen() {
        return lidOpen;
    }

    public void setLidOpen(boolean lidOpen) {
        this.lidOpen = lidOpen;
        setDirty();
    }

    /**
     * Returns the live list; edits through it skip setDirty, unlike setLidStates.
     */
    public List<BlockState> lidStates() {
        return lidStates;
    }

    public void setLidStates(java.util.List<BlockState> states) {
        lidStates.clear();
        lidStates.addAll(states);
        setDirty();
    }

    /** The recorded arrival position, or null if none is recorded. */
    public BlockPos arrival() {
        return arrival;
    }

    public void setArrival(BlockPos arrival) {
        // Stores an immutable copy, so later changes to a mutable position passed in cannot alter
        // the recorded one.
        this.arrival = arrival == null ? null : arrival.immutable();
        setDirty();
    }

    public long day(int dayLength, int nightLength) {
        // Integer division gives the cycle index, e.g. day 1200, night 600, clock 4000 gives day
        // 2; dayLength + nightLength must be positive.
        return clock / (dayLength + nightLength);
    }

    public long ticksRemaining(int dayLength, int nightLength) {
        long cycle = dayLength + nightLength;
        // floorMod keeps the offset in 0..cycle-1 even for a negative clock. With day 1200 and
        // night 600, clock 4000 is 400 in and 800 ticks remain until night; clock 5000 is 1400 in
        // and 400 remain until day.
        long into = Math.floorMod(clock, cycle);
        return into < dayLength ? dayLength - into : cycle - into;
    }

    /**
     * The clock mapped onto vanilla day-time: the day phase covers the first half of the
     * 24000-tick vanilla day and the night phase the second half.
     */
    public long vanillaDayTime(int dayLength, int nightLength) {
        long cycle = dayLength + nightLength;
        long day = Math.floorDiv(clock, cycle);
        long into = Math.floorMod(clock, cycle);
        // Multiplying before dividing keeps precision. With day 1200 and night 600, offset 600
        // gives 6000 and offset 1500 gives 12000 + 12000 * 300 / 600 = 18000.
        long timeOfDay = into < dayLength
            ? VANILLA_HALF_DAY * into / dayLength
            : VANILLA_HALF_DAY + VANILLA_HALF_DAY * (into - dayLength) / nightLength;
        return day * VANILLA_DAY + timeOfDay;
    }

    /** Advances the day cycle by one tick. Returns true when day or night began this tick. */
    public boolean tick(int dayLength, int nightLength) {
        clock++;
        long cycle = dayLength + nightLength;
        // The phase is computed after the increment, so the tick that crosses the boundary is the
        // one that returns true.
        boolean nowNight = Math.floorMod(clock, cycle) >= dayLength;
        if (nowNight != night) {
            night = nowNight;
            setDirty();
            return true;
        }
        // Marks dirty every 200 ticks, so the clock is saved from time to time without dirtying
        // the data on every tick.
        if (clock % 200 == 0) setDirty();
        return false;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("clock", clock);
        tag.putBoolean("night", night);
        tag.putBoolean("gladeBuilt", gladeBuilt);
        tag.putBoolean("gatesOpen", gatesOpen);
        tag.putBoolean("lidOpen", lidOpen);
        tag.putBoolean("exitBuilt", exitBuilt);
        tag.putBoolean("exitUnlocked", exitUnlocked);
        tag.putBoolean("exitOpen", exitOpen);
        tag.putBoolean("bunkerBuilt", bunkerBuilt);
        if (arrival != null) tag.putLong("arrival", arrival.asLong());

        ListTag states = new ListTag();
        for (BlockState state : lidStates) states.add(NbtUtils.writeBlockState(state));
        tag.put("lidStates", states);

        long[] pitKeys = new long[collapsedPits.size()];
        long[] pitDays = new long[collapsedPits.size()];
        int pitIndex = 0;
        for (Map.Entry<Long, Long> entry : collapsedPits.entrySet()) {
            if (pitIndex >= pitKeys.length) break; // racing puts cannot overrun the array
            pitKeys[pitIndex] = entry.getKey();
            pitDays[pitIndex] = entry.getValue();
            pitIndex++;
        }
        // Trims to the entries actually copied, because concurrent removals can leave fewer
        // entries than the size taken above.
        tag.putLongArray("pitKeys", Arrays.copyOf(pitKeys, pitIndex));
        tag.putLongArray("pitDays", Arrays.copyOf(pitDays, pitIndex));

        ListTag ores = new ListTag();
        for (Map.Entry<Long, BrokenOre> entry : brokenOres.entrySet()) {
            CompoundTag orEntry = new CompoundTag();
            orEntry.putLong("pos", entry.getKey());
            orEntry.putLong("day", entry.getValue().day());
            orEntry.put("state", NbtUtils.writeBlockState(entry.getValue().state()));
            ores.add(orEntry);
        }
        tag.put("brokenOres", ores);

        // Villages are stored as a flat long array of room keys.
        tag.putLongArray("villages", populatedVillages.stream().mapToLong(Long::longValue).toArray());

        writeMap(tag, "sectors", sectorVariants);
        writeMap(tag, "chunks", chunkVariants);
        return tag;
    }

    public static MazeState load(CompoundTag tag, HolderLookup.Provider registries) {
        MazeState state = new MazeState();
        // Keys missing from an older or empty tag read as 0 or false, which gives fresh defaults.
        state.clock = tag.getLong("clock");
        state.night = tag.getBoolean("night");
        state.gladeBuilt = tag.getBoolean("gladeBuilt");
        state.gatesOpen = tag.getBoolean("gatesOpen");
        state.lidOpen = tag.getBoolean("lidOpen");
        state.exitBuilt = tag.getBoolean("exitBuilt");
        state.exitUnlocked = tag.getBoolean("exitUnlocked");
        state.exitOpen = tag.getBoolean("exitOpen");
        state.bunkerBuilt = tag.getBoolean("bunkerBuilt");
        // NBT type 4 is a long tag; without it arrival stays null.
        if (tag.contains("arrival", 4)) state.arrival = BlockPos.of(tag.getLong("arrival"));

        HolderLookup.RegistryLookup<Block> blocks = registries.lookupOrThrow(Registries.BLOCK);
        // NBT type 10 is a compound tag; entries of any other type are not returned.
        ListTag states = tag.getList("lidStates", 10);
        for (int i = 0; i < states.size(); i++) {
            state.lidStates.add(NbtUtils.readBlockState(blocks, states.getCompound(i)));
        }

        long[] pitKeys = tag.getLongArray("pitKeys");
        long[] pitDays = tag.getLongArray("pitDays");
        // Pairs are read only up to the shorter array, so mismatched arrays drop the extra entries
        // instead of throwing.
        for (int i = 0; i < Math.min(pitKeys.length, pitDays.length); i++) {
            state.collapsedPits.put(pitKeys[i], pitDays[i]);
        }

        ListTag ores = tag.getList("brokenOres", 10);
        for (int i = 0; i < ores.size(); i++) {
            CompoundTag orEntry = ores.getCompound(i);
            state.brokenOres.put(orEntry.getLong("pos"), new BrokenOre(
                NbtUtils.readBlockState(blocks, orEntry.getCompound("state")),
                orEntry.getLong("day")
            ));
        }

        for (long village : tag.getLongArray("villages")) state.populatedVillages.add(village);

        readMap(tag, "sectors", state.sectorVariants);
        readMap(tag, "chunks", state.chunkVariants);
        return state;
    }

    /**
     * Writes keys and values as parallel arrays named prefix + "Keys" and prefix + "Values";
     * readMap must be given the same prefix.
     */
    private static void writeMap(CompoundTag tag, String prefix, Map<Long, Integer> map) {
        long[] keys = new long[map.size()];
        int[] values = new int[map.size()];
        int index = 0;
        for (Map.Entry<Long, Integer> entry : map.entrySet()) {
            if (index >= keys.length) break; // racing puts cannot overrun the arrays
            keys[index] = entry.getKey();
            values[index] = entry.getValue();
            index++;
        }
        tag.putLongArray(prefix + "Keys", Arrays.copyOf(keys, index));
        tag.putIntArray(prefix + "Values", Arrays.copyOf(values, index));
    }

    private static void readMap(CompoundTag tag, String prefix, Map<Long, Integer> map) {
        long[] keys = tag.getLongArray(prefix + "Keys");
        int[] values = tag.getIntArray(prefix + "Values");
        for (int i = 0; i < Math.min(keys.length, values.length); i++) {
            map.put(keys[i], values[i]);
        }
    }

    /** A broken ore block's state and the day it broke. */
    public record BrokenOre(BlockState state, long day) {
    }
}
