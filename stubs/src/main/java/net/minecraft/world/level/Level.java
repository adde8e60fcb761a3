// Stand-in for Minecraft's Level (the game can't be had here): only what maze_escape uses.
// Blocks live in LevelChunks kept by chunk position (created by loadChunk on first access); entities live in a list.
// Sounds and particles are no-ops. Subclasses (ServerLevel, the client level) call the protected constructor.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.LevelTicks;

public abstract class Level implements LevelAccessor, AutoCloseable {
    /** Stand-in record of the last sounds played here (see playSound). */
    public final List<SoundEvent> soundsPlayed = new ArrayList<>();
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    protected final ResourceKey<Level> dimension;
    protected final DimensionType dimensionType;
    protected final RegistryAccess registryAccess;
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final GameRules gameRules = new GameRules();
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess,
                    boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    /** Makes the chunk at x, z the first time it is asked for (the client's are empty). */
    protected LevelChunk loadChunk(int x, int z) {
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public DimensionType dimensionType() { return dimensionType; }

    public RegistryAccess registryAccess() { return registryAccess; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    @Override
    public int getHeight() { return dimensionType.height(); }

    @Override
    public int getMinBuildHeight() { return dimensionType.minY(); }

    @Override
    public MinecraftServer getServer() { return null; }

    @Override
    public RandomSource getRandom() { return random; }

    public GameRules getGameRules() { return gameRules; }

    @Override
    public long getGameTime() { return gameTime; }

    @Override
    public long getDayTime() { return dayTime; }

    /**
     * Judged from the day time alone here; Minecraft goes by sky darkness and never counts it as
     * day in a dimension with fixed time.
     */
    public boolean isDay() { return Math.floorMod(getDayTime(), 24000L) < 12542L; }

    public boolean isNight() { return !isDay(); }

    public float getRainLevel(float partialTick) { return rainLevel; }

    public void setRainLevel(float level) { this.rainLevel = level; }

    public boolean isRaining() { return rainLevel > 0.2F; }

    public boolean isRainingAt(BlockPos pos) {
        // Only sky access is checked here; Minecraft also needs the biome at that spot to be one
        // where rain falls.
        return isRaining() && canSeeSky(pos);
    }

    /** The redstone power the block at pos gives toward the given side. */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getSignal(pos.relative(direction), direction) > 0) {
                return true;
            }
        }
        return false;
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess());
        }
        return damageSources;
    }

    // ---- chunks and blocks

    @Override
    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = loadChunk(x, z);
            chunks.put(key, chunk);
            onChunkLoaded(chunk);
        }
        return chunk;
    }

    /** Called once a freshly loaded chunk is in the level. */
    protected void onChunkLoaded(LevelChunk chunk) {
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override
    public boolean hasChunk(int x, int z) { return chunks.containsKey(ChunkPos.asLong(x, z)); }

    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && hasChunkAt(pos); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            // Plain air here; Minecraft gives void air above and below the build range.
            return Blocks.AIR.defaultBlockState();
        }
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? null : getChunkAt(pos).getBlockEntity(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        getChunkAt(pos).removeBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, (flags & 64) != 0);
        if (old == null) {
            return false;
        }
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (isOutsideBuildHeight(next) || !hasChunkAt(next)) {
                    continue;
                }
                BlockState neighbour = getBlockState(next);
                BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, next, pos);
                if (updated != neighbour) {
                    setBlock(next, updated, flags & ~(1 | 32), recursionLeft - 1);
                }
            }
        }
        if ((flags & 1) != 0) {
            updateNeighborsAt(pos, state.getBlock());
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.relative(direction);
            if (!isOutsideBuildHeight(next) && hasChunkAt(next)) {
                getBlockState(next).handleNeighborChanged(this, next, block, pos, false);
            }
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Always leaves air here; Minecraft puts the block's fluid in its place, so a waterlogged
        // block leaves water behind.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (movedByPiston ? 64 : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        levelEvent(2001, pos, Block.getId(state));
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos));
        }
        // Always leaves air here; Minecraft leaves the block's fluid, so a waterlogged block turns
        // into water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Block entity made for a state placed in a chunk when its block has one. */
    public static BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getBlock() instanceof EntityBlock entityBlock ? entityBlock.newBlockEntity(pos, state) : null;
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(pos.immutable(), block, gameTime + delay);
    }

    @Override
    public LevelTickAccess<Block> getBlockTicks() { return blockTicks; }

    // ---- entities

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Returns true here even for an entity already in the list; Minecraft's server level
        // returns false for an entity whose UUID is already in use.
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    /** Takes the entity out of this level (it stays as it is otherwise). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public abstract List<? extends Player> players();

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                    && predicate.test(type.cast(entity))) {
                out.add(type.cast(entity));
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return getEntitiesOfClass(Entity.class, box, entity -> entity != except && predicate.test(entity));
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, entity -> true);
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> predicate) {
        Player best = null;
        double bestSqr = Double.MAX_VALUE;
        for (Player player : players()) {
            if (player.isRemoved() || (predicate != null && !predicate.test(player))) {
                continue;
            }
            double sqr = player.distanceToSqr(x, y, z);
            if ((distance < 0 || sqr < distance * distance) && sqr < bestSqr) {
                best = player;
                bestSqr = sqr;
            }
        }
        return best;
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        return getNearestPlayer(x, y, z, distance,
                entity -> !entity.isSpectator() && !(creativePlayers && entity instanceof Player p && p.isCreative()));
    }

    // ---- maps (kept by the server's overworld; none here)

    public MapItemSavedData getMapData(MapId id) { return null; }

    /**
     * Map data is dropped here and getMapData always gives null; Minecraft keeps it in the saved
     * data of the server's overworld.
     */
    public void setMapData(MapId id, MapItemSavedData data) {
    }

    /**
     * Always id 0 here; Minecraft hands out a new id on each call.
     */
    public MapId getFreeMapId() { return new MapId(0); }

    // ---- effects that are not rebuilt (no sound, particles or light here)

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** Nothing is heard: the stand-in keeps the last 64 sounds played in soundsPlayed. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (soundsPlayed.size() == 64) {
            soundsPlayed.remove(0);
        }
        soundsPlayed.add(sound);
    }

    @Override
    public void levelEvent(Player except, int type, BlockPos pos, int data) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return Explosion.explode(this, source, x, y, z, radius, interaction);
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, BLOW, TRIGGER }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
