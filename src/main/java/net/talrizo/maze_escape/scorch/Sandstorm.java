package net.talrizo.maze_escape.scorch;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.network.SandstormPayload;
import net.talrizo.maze_escape.world.MazeAdvancements;
import net.talrizo.maze_escape.world.MazeZones;

/**
 * Storm state lives in static fields, so it is shared by every level that calls tick and is not
 * saved across restarts.
 */
public final class Sandstorm {
    private static final int TICKS_PER_SECOND = 20;
    private static final int TICKS_PER_MINUTE = 20 * 60;
    /** How often exposure is evaluated and synced to clients. */
    private static final int SYNC_INTERVAL = 10;
    /** Interval of a full resend regardless of change. */
    private static final int FORCE_SYNC_INTERVAL = 40;

    /** Ramp-in/ramp-out duration. */
    private static final int FADE_TICKS = 200;
    /** Warning lead time before a storm begins. */
    private static final int WARNING_TICKS = 400;
    /** Exposure multiplier for players with a roof over their head. */
    private static final float SHELTER_FACTOR = 0.15F;
    /** Intensity at which players count as exposed and get slowed. */
    private static final float SLOW_THRESHOLD = 0.5F;
    /** Below this change in intensity a re-sync is skipped. */
    private static final float SYNC_STEP = 0.02F;
    /** Brief slowdown effect duration, reapplied on the sync interval. */
    private static final int SLOW_TICKS = 30;

    /** Husk spawn attempt interval during a storm. */
    private static final int HUSK_INTERVAL = 200;
    private static final float HUSK_CHANCE = 0.35F;
    private static final int HUSK_MIN_DISTANCE = 16;
    private static final int HUSK_SPREAD = 12;
    /** Stop spawning in a player's area once this many husks are already near them. */
    private static final int HUSK_LIMIT = 6;
    private static final double HUSK_RADIUS = 32.0D;

    /** Awarded at the end of a storm to players who were exposed and are still alive. */
    private static final String ADVANCEMENT = "maze/sandstorm";

    /** Last intensity sent to each player. */
    private static final Map<UUID, Float> SENT = new HashMap<>();
    /** Players exposed at or above the threshold during the current storm. */
    private static final Set<UUID> EXPOSED = new HashSet<>();

    /**
     * -1 means no cooldown has been rolled yet. The first tick with no storm running rolls one,
     * and start() rolls the next one.
     */
    private static int cooldown = -1;
    /** Ticks left in the current storm. */
    private static int remaining;
    /** Total ticks the current storm started with (for the ramp math). */
    private static int duration;

    private Sandstorm() {
    }

    /** Scorch tick hook, server side, once per level tick. */
    public static void tick(ServerLevel level, MazeWorld world) {
        // One RandomSource serves the cooldown, duration and husk rolls within this tick.
        RandomSource random = level.getRandom();

        // Turning the option off zeroes remaining without calling finish(), so no advancement is
        // awarded and EXPOSED is left as it is.
        if (!MazeConfig.SANDSTORM_ENABLED.get()) {
            // Disabled: end any running storm immediately.
            remaining = 0;
        } else if (remaining > 0) {
            remaining--;
            // finish() runs only when the countdown reaches zero naturally. stop() only shortens
            // the countdown, so a stopped storm still ends here.
            if (remaining == 0) {
                finish(level);
            }
        } else {
            if (cooldown < 0) {
                cooldown = nextCooldown(random);
            }
            // The cooldown only counts down between storms, because start() sets it while
            // remaining is still zero.
            cooldown--;
            // Warn once, WARNING_TICKS before the storm starts.
            if (cooldown == WARNING_TICKS) {
                warn(level, world);
            }
            if (cooldown <= 0) {
                start(random);
            }
        }

        long time = level.getGameTime();
        // Sync also runs between storms, so every player gets a final zero value after a storm
        // ends.
        if (time % SYNC_INTERVAL == 0L) {
            // Every fourth sync (40 / 10) is forced, which resends to each player even when the
            // value has not changed.
            sync(level, world, time % FORCE_SYNC_INTERVAL == 0L);
        }

        // Husk attempts happen on game-time multiples of HUSK_INTERVAL, not a fixed time after the
        // storm starts.
        if (remaining > 0 && time % HUSK_INTERVAL == 0L) {
            spawnHusks(level, world, random);
        }
    }

    /** Begins a storm and rolls its duration from the min/max seconds config. */
    public static void start(RandomSource random) {
        int min = MazeConfig.SANDSTORM_MIN_SECONDS.get();
        // The max is clamped to at least min, so a misordered config still gives nextInt a bound
        // of 1 or more.
        int max = Math.max(min, MazeConfig.SANDSTORM_MAX_SECONDS.get());
        // The roll is inclusive of both ends. For example, 60 and 120 seconds give 1200 to 2400
        // ticks.
        duration = (min + random.nextInt(max - min + 1)) * TICKS_PER_SECOND;
        EXPOSED.clear();
        remaining = duration;
        cooldown = nextCooldown(random);
    }

    /** Cancels a storm by skipping straight to its fade-out phase. */
    public static void stop() {
        // Capping at FADE_TICKS makes the fade-out start at 1.0, so intensity does not jump during
        // a full-strength storm. A storm already fading is left alone.
        if (remaining > FADE_TICKS) {
            remaining = FADE_TICKS;
        }
    }

    public static boolean isActive() {
        return remaining > 0;
    }

    /** Current global intensity: ramps in, sustains, ramps out. 0 when inactive. */
    public static float intensity() {
        if (remaining <= 0 || duration <= 0) {
            return 0.0F;
        }
        // For example, with a duration of 1200 and 1100 remaining, fadeIn is 100 / 200 = 0.5. A
        // storm shorter than 400 ticks never reaches 1.0: a duration of 300 peaks at 150 / 200 =
        // 0.75.
        float fadeIn = Math.min(1.0F, (duration - remaining) / (float) FADE_TICKS);
        float fadeOut = Math.min(1.0F, remaining / (float) FADE_TICKS);
        return Math.min(fadeIn, fadeOut);
    }

    private static int nextCooldown(RandomSource random) {
        int min = MazeConfig.SANDSTORM_MIN_MINUTES.get() * TICKS_PER_MINUTE;
        int max = Math.max(min, MazeConfig.SANDSTORM_MAX_MINUTES.get() * TICKS_PER_MINUTE);
        // The result is inclusive on both ends. For example, 10 and 20 minutes give 12000 to 24000
        // ticks. Equal bounds give exactly min.
        return min + random.nextInt(max - min + 1);
    }

    private static void sync(ServerLevel level, MazeWorld world, boolean force) {
        float intensity = intensity();
        for (ServerPlayer player : level.players()) {
            // Players outside the desert get 0, and sheltered players get 15% of the global
            // intensity.
            float value = intensity * exposure(level, world, player);
            Float last = SENT.get(player.getUUID());
            // A zero is always sent after a non-zero value, even a drift smaller than SYNC_STEP,
            // so the client can clear the effect completely.
            boolean changed = last == null
                    || Math.abs(last - value) > SYNC_STEP
                    || (value == 0.0F && last != 0.0F);
            if (force || changed) {
                PacketDistributor.sendToPlayer(player, new SandstormPayload(value));
                SENT.put(player.getUUID(), value);
            }
            // A player counts for the advancement at exactly the threshold, but slowness needs a
            // value strictly above it.
            if (value >= SLOW_THRESHOLD && !player.isCreative() && !player.isSpectator()) {
                EXPOSED.add(player.getUUID());
            }
            if (value > SLOW_THRESHOLD && !player.isCreative() && !player.isSpectator()) {
                // SLOW_TICKS (30) is longer than the 10-tick sync interval, so the slowness stays
                // continuous while the player remains exposed.
                player.addEffect(new MobEffectInstance(
                        MobEffects.MOVEMENT_SLOWDOWN, SLOW_TICKS, 0, false, false, false));
            }
        }
    }

    /** Storm over: award everyone who was caught outside and still stands. */
    private static void finish(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            // Players who left the level are not in level.players() and get nothing.
            if (player.isAlive() && EXPOSED.contains(player.getUUID())) {
                MazeAdvancements.award(player, ADVANCEMENT);
            }
        }
        EXPOSED.clear();
    }

    /**
     * How exposed this player is to the storm: 1 under open sky in the scorch
     * desert, a fraction when they have a roof over their head, 0 outside the desert.
     */
    private static float exposure(ServerLevel level, MazeWorld world, ServerPlayer player) {
        if (!MazeZones.isScorchDesert(world, player.getBlockX(), player.getBlockZ())) {
            return 0.0F;
        }
        // The check is on the block above the feet block, which is the player's head, so a roof
        // anywhere above it counts as shelter.
        return level.canSeeSky(player.blockPosition().above()) ? 1.0F : SHELTER_FACTOR;
    }

    private static void warn(ServerLevel level, MazeWorld world) {
        for (ServerPlayer player : level.players()) {
            if (!MazeZones.isScorchDesert(world, player.getBlockX(), player.getBlockZ())) {
                continue;
            }
            player.displayClientMessage(
                    Component.translatable("message.maze_escape.sandstorm_warning")
                            .withStyle(ChatFormatting.GOLD),
                    true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ELYTRA_FLYING, SoundSource.WEATHER, 0.4F, 0.5F);
        }
    }

    /**
     * While a storm rages, fully exposed players may get a husk spawned at a
     * distance around them in the desert.
     */
    private static void spawnHusks(ServerLevel level, MazeWorld world, RandomSource random) {
        for (ServerPlayer player : level.players()) {
            // The chance is rolled per player before the exposure and crowding checks. Creative
            // players are not excluded here.
            if (player.isSpectator() || random.nextFloat() >= HUSK_CHANCE) {
                continue;
            }
            // Only full exposure qualifies, which means the player is in the desert under open
            // sky.
            if (exposure(level, world, player) < 1.0F) {
                continue;
            }
            // Only husks within 32 blocks of the player's box in every direction count toward the
            // limit.
            int nearby = level.getEntitiesOfClass(Husk.class,
                    player.getBoundingBox().inflate(HUSK_RADIUS)).size();
            if (nearby >= HUSK_LIMIT) {
                continue;
            }

            double angle = random.nextDouble() * Math.PI * 2.0D;
            // nextInt(12) gives a distance of 16 to 27 blocks.
            int distance = HUSK_MIN_DISTANCE + random.nextInt(HUSK_SPREAD);
            int x = player.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
            int z = player.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
            // The spawn point itself must lie in the desert, not just the player.
            if (!MazeZones.isScorchDesert(world, x, z)) {
                continue;
            }
            BlockPos top = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            // This skips columns in unloaded chunks so no entity is added there.
            if (!level.isLoaded(top)) {
                continue;
            }

            Husk husk = EntityType.HUSK.create(level);
            // create can return null, for example when the entity type is disabled.
            if (husk == null) {
                continue;
            }
            husk.moveTo(top.getX() + 0.5D, top.getY(), top.getZ() + 0.5D,
                    random.nextFloat() * 360.0F, 0.0F);
            // MobSpawnType.EVENT marks the husk as an event spawn for finalize hooks and
            // listeners.
            EventHooks.finalizeMobSpawn(
                    husk, level, level.getCurrentDifficultyAt(top), MobSpawnType.EVENT, null);
            level.addFreshEntity(husk);
        }
    }
}
