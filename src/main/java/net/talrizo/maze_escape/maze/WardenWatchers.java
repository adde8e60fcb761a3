package net.talrizo.maze_escape.maze;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.trap.CorridorPits;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeZones;

/**
 * Watchers: wardens spawned around players in the maze at night.
 *
 * <p>They carry {@link #TAG} and are <i>maintained</i> periodically: while a player is near,
 * their sonic boom and digging are kept on cooldown. They leave when:
 * <ul>
 *   <li>They stand in a safe area (the glade or a safe room) — they are <b>discarded</b>.</li>
 *   <li>No player is near — they are <b>discarded</b>.</li>
 *   <li>It is day — they <b>dig into the ground</b> and are then discarded.</li>
 * </ul>
 * On death a watcher drops a compass pointing at a random symbol room, and sometimes one
 * pointing at the exit.</p>
 */
public final class WardenWatchers {
    /** Scoreboard tag that marks an entity as a watcher. */
    public static final String TAG = "maze_escape.watcher";

    /** Persistent-data key recording when the current dig began. */
    private static final String DIG_START = "maze_escape_dig_start";

    /** How often watchers are maintained, in ticks. */
    private static final int MAINTAIN_INTERVAL = 20;
    /** How often the ecology tries to spawn more watchers, in ticks. */
    private static final int SPAWN_INTERVAL = 200;
    /** Chance a qualifying player is visited by a spawn attempt. */
    private static final float SPAWN_CHANCE = 0.35f;
    /** Spawn positions to evaluate per player per cycle. */
    private static final int SPAWN_ATTEMPTS = 24;
    /** Inner spawn ring radius from the player, in blocks. */
    private static final int MIN_DISTANCE = 20;
    /** Outer spawn ring radius from the player, in blocks. */
    private static final int MAX_DISTANCE = 40;
    /** Radius for counting nearby watchers, in blocks. */
    private static final double COUNT_RADIUS = 64.0;
    /** Watchers further than this from every non-spectator player are discarded. */
    private static final double DESPAWN_RADIUS = 128.0;
    /** Ticks a watcher spends digging before it is removed. */
    private static final int DIG_TICKS = 100;
    /** Dig cooldown held on watchers at night, in ticks. */
    private static final long NIGHT_DIG_COOLDOWN = 1200L;
    /** Sonic-boom cooldown kept on watchers, in ticks. */
    private static final long SONIC_BOOM_BLOCK = 200L;
    /** Ring from which the full per-player watcher limit applies. */
    private static final int OUTER_RING = 3;

    private WardenWatchers() {
    }

    /** Maintain watchers and, at night, spawn new ones. */
    public static void tick(ServerLevel level, MazeWorld world) {
        // Both schedules run off absolute game time, so a cycle fires only on ticks that are a
        // multiple of its interval.
        long now = level.getGameTime();
        boolean night = world.state().isNight();

        if (now % MAINTAIN_INTERVAL == 0L) {
            for (Warden warden : watchers(level)) {
                maintain(level, world, warden, night, now);
            }
        }
        if (night && now % SPAWN_INTERVAL == 0L) {
            spawnAroundPlayers(level, world);
        }
    }

    /** Drop the compass relics from a dying watcher. */
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Warden warden)
                || !warden.getTags().contains(TAG)) {
            return;
        }
        if (!(warden.level() instanceof ServerLevel level)) {
            return;
        }
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            return;
        }
        RandomSource random = warden.getRandom();

        // Always a compass to a random symbol room.
        int symbols = MazeCompasses.symbolCount(world);
        // symbolCount may be zero, and nextInt needs a positive bound, so the roll is skipped when
        // there are no symbol rooms.
        if (symbols > 0) {
            drop(event, warden, MazeCompasses.symbol(world, random.nextInt(symbols)));
        }
        // Sometimes a compass to the exit as well.
        if (random.nextDouble() < MazeConfig.EXIT_COMPASS_CHANCE.get()) {
            drop(event, warden, MazeCompasses.exit(world));
        }
    }

    private static void drop(LivingDropsEvent event, Warden warden, ItemStack stack) {
        // An empty stack means no compass could be made, so nothing is dropped instead of an empty
        // item.
        if (stack.isEmpty()) {
            return;
        }
        // The drop appears half a block above the warden's feet.
        event.getDrops().add(new ItemEntity(warden.level(),
                warden.getX(), warden.getY() + 0.5, warden.getZ(), stack));
    }

    private static List<? extends Warden> watchers(ServerLevel level) {
        return level.getEntities(EntityType.WARDEN, warden -> warden.getTags().contains(TAG));
    }

    /**
     * Keep a watcher engaged, discard it in a safe area or away from players, and dig it away
     * by day.
     */
    private static void maintain(ServerLevel level, MazeWorld world, Warden warden, boolean night, long now) {
        int x = warden.getBlockX();
        int z = warden.getBlockZ();
        boolean safe = MazeZones.isGladeInterior(x, z) || MazeZones.isSafeRoom(world, x, z);
        // Discard in safe areas or when no player is near.
        if (safe || !hasPlayerNear(level, warden)) {
            warden.discard();
            return;
        }

        // Keep the sonic boom on cooldown.
        warden.getBrain().setMemoryWithExpiry(MemoryModuleType.SONIC_BOOM_COOLDOWN,
                Unit.INSTANCE, SONIC_BOOM_BLOCK);

        // The 1200-tick dig cooldown is renewed every 20 ticks, so it only runs down once night
        // ends.
        if (night) {
            // At night, keep it from digging away.
            warden.getBrain().setMemoryWithExpiry(MemoryModuleType.DIG_COOLDOWN,
                    Unit.INSTANCE, NIGHT_DIG_COOLDOWN);
        } else {
            if (warden.hasPose(Pose.EMERGING)) {
                return; // let the emergence animation finish
            }
            CompoundTag data = warden.getPersistentData();
            // The first daytime pass starts the dig and records its start. Later passes wait for
            // DIG_TICKS, here the fifth pass, 100 ticks on.
            if (!warden.hasPose(Pose.DIGGING)) {
                // By day, withdraw into the ground.
                warden.getNavigation().stop();
                // With its AI off the warden stays where it is while the dig pose and timer run.
                warden.setNoAi(true);
                warden.setPose(Pose.DIGGING);
                data.putLong(DIG_START, now);
                level.playSound(null, warden.getX(), warden.getY(), warden.getZ(),
                        SoundEvents.WARDEN_DIG, SoundSource.HOSTILE, 5.0f, 1.0f);
            } else if (now - data.getLong(DIG_START) >= DIG_TICKS) {
                // Fully buried: remove it.
                warden.discard();
            }
        }
    }

    private static boolean hasPlayerNear(ServerLevel level, Warden warden) {
        // Squared distances avoid a square root: 128 blocks compares as 16384.
        double max = DESPAWN_RADIUS * DESPAWN_RADIUS;
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator() && player.distanceToSqr(warden) <= max) {
                return true;
            }
        }
        return false;
    }

    /** Try to spawn watchers around each eligible player. */
    private static void spawnAroundPlayers(ServerLevel level, MazeWorld world) {
        int perPlayer = MazeConfig.WATCHERS_PER_PLAYER.get();
        int maxTotal = MazeConfig.MAX_WATCHERS.get();
        // A non-positive per-player or total limit turns spawning off entirely.
        if (perPlayer <= 0 || maxTotal <= 0) {
            return;
        }
        // Counted once per cycle and raised only on a successful spawn, so each player adds at
        // most one and the cap is rechecked before every player.
        int total = watchers(level).size();
        RandomSource random = level.getRandom();
        for (ServerPlayer player : level.players()) {
            if (total >= maxTotal) {
                return;
            }
            if (player.isCreative() || player.isSpectator()) {
                continue;
            }
            int ring = MazeGrid.ring(MazeGrid.sectorIndex(player.getBlockX()),
                    MazeGrid.sectorIndex(player.getBlockZ()));
            // Players below the configured minimum ring, or beyond the maze's last ring, get no
            // watchers.
            if (ring < MazeConfig.WATCHER_MIN_RING.get() || ring > world.rings()) {
                continue;
            }
            // Inner rings allow at most one watcher per player.
            int limit = ring >= OUTER_RING ? perPlayer : Math.min(1, perPlayer);
            // The count uses a 64-block box, not a sphere, and includes watchers drawn by other
            // players nearby.
            AABB area = player.getBoundingBox().inflate(COUNT_RADIUS);
            if (level.getEntitiesOfClass(Warden.class, area,
                    warden -> warden.getTags().contains(TAG)).size() >= limit) {
                continue;
            }
            // The 35% roll comes after the limit check, so only players still under their limit
            // are rolled for.
            if (random.nextFloat() >= SPAWN_CHANCE) {
                continue;
            }
            BlockPos spawn = findSpawn(level, world, player, random);
            if (spawn != null && spawn(level, spawn, random)) {
                total++;
            }
        }
    }

    /**
     * A spawn spot in a quiet corridor 20-40 blocks from the player, or {@code null} when every
     * try fails.
     */
    private static BlockPos findSpawn(ServerLevel level, MazeWorld world, ServerPlayer player, RandomSource random) {
        for (int i = 0; i < SPAWN_ATTEMPTS; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // nextInt(21) gives 0..20, so the distance is 20..40 inclusive.
            int distance = MIN_DISTANCE + random.nextInt(MAX_DISTANCE - MIN_DISTANCE + 1);
            int x = player.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
            int z = player.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
            // Spawns are always at y 41; only x and z are tested against the maze layout.
            BlockPos pos = new BlockPos(x, 41, z);
            // The cell and its four neighbours must all be open floor, which keeps spawns off
            // corridor edges and pits.
            if (!level.isLoaded(pos)
                    || !isOpenFloor(world, x, z)
                    || !isOpenFloor(world, x + 1, z) || !isOpenFloor(world, x - 1, z)
                    || !isOpenFloor(world, x, z + 1) || !isOpenFloor(world, x, z - 1)) {
                continue; // not loaded, or not open corridor floor all around
            }
            // The warden's spawn box must be free.
            AABB box = EntityType.WARDEN.getSpawnAABB(x + 0.5, pos.getY(), z + 0.5);
            if (level.noCollision(box)) {
                return pos;
            }
        }
        // After 24 failed tries the player simply gets no watcher this cycle.
        return null;
    }

    /** A quiet corridor cell without a pit. */
    private static boolean isOpenFloor(MazeWorld world, int x, int z) {
        return world.isQuietCorridor(x, z) && CorridorPits.at(world, x, z) == null;
    }

    private static boolean spawn(ServerLevel level, BlockPos pos, RandomSource random) {
        Warden warden = EntityType.WARDEN.create(level);
        if (warden == null) {
            return false;
        }
        // Centred on the block with a random facing of 0..360 degrees.
        warden.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0f, 0.0f);
        warden.addTag(TAG);
        // The attributes are set after finalizing, so the configured health and damage are what
        // remain.
        EventHooks.finalizeMobSpawn(warden, level, level.getCurrentDifficultyAt(pos), MobSpawnType.TRIGGERED, null);
        AttributeInstance health = warden.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.setBaseValue(MazeConfig.WATCHER_HEALTH.get());
        }
        AttributeInstance damage = warden.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.setBaseValue(MazeConfig.WATCHER_DAMAGE.get());
        }
        // Health is set after the max-health change so the watcher starts full at the configured
        // value.
        warden.setHealth(warden.getMaxHealth());
        // Exempt from normal despawning; watchers leave only through maintain.
        warden.setPersistenceRequired();

        // Start with the sonic boom and digging on cooldown.
        warden.getBrain().setMemoryWithExpiry(MemoryModuleType.SONIC_BOOM_COOLDOWN, Unit.INSTANCE, SONIC_BOOM_BLOCK);
        warden.getBrain().setMemoryWithExpiry(MemoryModuleType.DIG_COOLDOWN, Unit.INSTANCE, NIGHT_DIG_COOLDOWN);

        // A failed add returns false, so the caller does not count it.
        return level.addFreshEntity(warden);
    }
}
