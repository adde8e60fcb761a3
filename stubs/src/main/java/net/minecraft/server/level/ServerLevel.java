// Stand-in for Minecraft's ServerLevel (the game can't be had here): only what maze_escape uses.
// Contract with the host:
//   new ServerLevel(server, key, dimensionType, generator[, seed]) makes a level (seed 0 when not given);
//   tick(hasTimeLeft) runs one game tick: game and day time, the chunks around players are loaded, scheduled and
//   random block ticks, block entity tickers, non-player entities' tick(), and entityInside for blocks entities touch.
//   addNewPlayer / addDuringTeleport / removeEntity move entities in and out; unloadChunk(x, z) unloads a chunk
//   (kept in memory; the next access loads it back without generating). saveAll() writes the saved data.
// A chunk is generated on first access (fillFromNoise, then buildSurface) and ChunkEvent.Load is posted on each load.
// Sounds, particles and light are not rebuilt; explosions only break blocks.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    /** Chunks within this many chunks of a player are loaded and ticked. */
    public static int viewDistance = 4;

    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager(this);
    private final DimensionDataStorage dataStorage;
    private final Map<Long, LevelChunk> unloaded = new HashMap<>();
    private final List<Long> newChunks = new ArrayList<>();
    private StructureTemplateManager structureTemplates;
    private BlockPos spawnPos;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator) {
        this(server, dimension, type, generator, 0L);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator,
                       long seed) {
        super(dimension, type, server.registryAccess(), false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, RandomState.create(seed));
        Structure.loadAll(registryAccess());
        Path root = server.getWorldPath(LevelResource.ROOT);
        this.dataStorage = new DimensionDataStorage(
                root == null ? null : DimensionType.getStorageFolder(dimension, root).resolve("data"), registryAccess());
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public long getSeed() { return seed; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public StructureManager structureManager() { return structureManager; }

    public StructureTemplateManager getStructureManager() {
        if (structureTemplates == null) {
            structureTemplates = new StructureTemplateManager();
        }
        return structureTemplates;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Returns a fixed result here: difficulty NORMAL, chunk inhabited time 0 and moon
        // brightness 0.5. The game takes the level's difficulty, the chunk's inhabited time and
        // the moon phase.
        return new DifficultyInstance(Difficulty.NORMAL, getDayTime(), 0L, 0.5F);
    }

    /** As the game's derived level data: a level other than the overworld reads the overworld's day time and
     *  cannot set its own. */
    @Override
    public long getDayTime() { return dimension().equals(OVERWORLD) ? dayTime : server.overworld().getDayTime(); }

    public void setDayTime(long time) {
        if (dimension().equals(OVERWORLD)) {
            this.dayTime = time;
        }
    }

    public BlockPos getSharedSpawnPos() {
        if (spawnPos == null) {
            // Fixed on the first call at the top of column (0, 0) and never changed afterwards.
            // The game reads the spawn position from the level data, which commands can set.
            spawnPos = new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
        }
        return spawnPos;
    }

    // ---- maps (kept in the overworld's data storage, as the game does)

    @Override
    public MapItemSavedData getMapData(MapId id) {
        return server.overworld().getDataStorage().get(MapItemSavedData.factory(), id.key());
    }

    @Override
    public void setMapData(MapId id, MapItemSavedData data) {
        server.overworld().getDataStorage().set(id.key(), data);
        data.setDirty();
    }

    @Override
    public MapId getFreeMapId() {
        MapIndex index = server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MapIndex::new, MapIndex::load, null), "idcounts");
        index.setDirty();
        return new MapId(index.next++);
    }

    private static final class MapIndex extends SavedData {
        private int next;

        static MapIndex load(CompoundTag tag, HolderLookup.Provider registries) {
            MapIndex index = new MapIndex();
            index.next = tag.getInt("map") + 1;
            return index;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putInt("map", next - 1);
            return tag;
        }
    }

    // ---- chunks

    @Override
    protected LevelChunk loadChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk saved = unloaded.remove(key);
        if (saved != null) {
            return saved;
        }
        newChunks.add(key);
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    @Override
    protected void onChunkLoaded(LevelChunk chunk) {
        boolean fresh = newChunks.remove((Long) chunk.getPos().toLong());
        if (fresh) {
            ChunkGenerator generator = chunkSource.getGenerator();
            RandomState random = chunkSource.randomState();
            chunk.beginGeneration();
            // Only the noise and surface steps run here. The game's generation also places
            // structures and runs carvers, features, lighting and mob spawning.
            generator.fillFromNoise(Blender.empty(), random, structureManager, chunk).join();
            generator.buildSurface(new WorldGenRegion(this, chunk), structureManager, random, chunk);
            chunk.endGeneration();
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, fresh));
    }

    /** Unloads a loaded chunk (ChunkEvent.Unload); it is kept in memory and comes back as it was. */
    public void unloadChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.remove(key);
        if (chunk != null) {
            unloaded.put(key, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
        }
    }

    // ---- entities

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                out.add(player);
            }
        }
        return out;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    public void addDuringTeleport(Entity entity) { addFreshEntity(entity); }

    public <T extends Entity> List<? extends T> getEntities(EntityType<T> type, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (entity.getType() == type && !entity.isRemoved()) {
                @SuppressWarnings("unchecked")
                T cast = (T) entity;
                if (predicate.test(cast)) {
                    out.add(cast);
                }
            }
        }
        return out;
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Nothing is sent and 0 is always returned. The game sends the particles to nearby players
        // and returns how many players received them.
        return 0;
    }

    // ---- ticking

    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
        List<LevelChunk> ticking = new ArrayList<>();
        for (ServerPlayer player : players()) {
            int cx = player.blockPosition().getX() >> 4;
            int cz = player.blockPosition().getZ() >> 4;
            for (int dx = -viewDistance; dx <= viewDistance; dx++) {
                for (int dz = -viewDistance; dz <= viewDistance; dz++) {
                    LevelChunk chunk = getChunk(cx + dx, cz + dz);
                    if (!ticking.contains(chunk)) {
                        ticking.add(chunk);
                    }
                }
            }
        }
        blockTicks.runDue(gameTime, (pos, block) -> {
            BlockState state = getBlockState(pos);
            if (state.is(block)) {
                state.tick(this, pos, random);
            }
        });
        int speed = gameRules.getInt(GameRules.RULE_RANDOMTICKING);
        for (LevelChunk chunk : ticking) {
            randomTick(chunk, speed);
            tickBlockEntities(chunk);
        }
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) {
                entities.remove(entity);
                continue;
            }
            if (!(entity instanceof ServerPlayer)) {
                // Every non-player entity ticks here, wherever it is. The game ticks entities only
                // in entity-ticking chunks.
                entity.tick();
            }
            if (!entity.isRemoved() && entity.level() == this) {
                insideBlocks(entity);
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    private void randomTick(LevelChunk chunk, int speed) {
        LevelChunkSection[] sections = chunk.getSections();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int index = 0; index < sections.length; index++) {
            LevelChunkSection section = sections[index];
            if (!section.isRandomlyTicking()) {
                continue;
            }
            int baseY = chunk.getSectionYFromSectionIndex(index) << 4;
            for (int i = 0; i < speed; i++) {
                int x = random.nextInt(16), y = random.nextInt(16), z = random.nextInt(16);
                BlockState state = section.getBlockState(x, y, z);
                if (state.isRandomlyTicking()) {
                    cursor.set(chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z);
                    state.randomTick(this, cursor.immutable(), random);
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities(LevelChunk chunk) {
        for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
            BlockState state = blockEntity.getBlockState();
            if (blockEntity.isRemoved() || !(state.getBlock() instanceof EntityBlock entityBlock)) {
                continue;
            }
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    private void insideBlocks(Entity entity) {
        AABB box = entity.getBoundingBox().deflate(1.0E-7);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    cursor.set(x, y, z);
                    if (!hasChunkAt(cursor) || isOutsideBuildHeight(cursor)) {
                        continue;
                    }
                    BlockState state = getBlockState(cursor);
                    if (!state.isAir()) {
                        state.entityInside(this, cursor.immutable(), entity);
                    }
                }
            }
        }
    }

    /** Writes the level's saved data. */
    public void saveAll() { dataStorage.save(); }
}
