package net.talrizo.maze_escape.scorch;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.talrizo.maze_escape.api.ScorchHeat;
import net.talrizo.maze_escape.bunker.Bunker;
import net.talrizo.maze_escape.compat.LsoCompat;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.world.MazeAdvancements;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;
import net.talrizo.maze_escape.world.MazeZones;

/**
 * Dangers of the scorch desert:
 * - Heat exposure: direct sun builds up a per-player heat value with
 *   escalating effects (hunger, slowness and weakness, then damage). Drinks
 *   cool the player down. When LSO is loaded, only sun exposure is counted.
 * - Hordes: packs of husks and skeletons spawn around players in the deep desert.
 */
public final class ScorchDangers {
    /**
     * Persistent per-player tag that stores the last heat stage, so stage messages and
     * advancements fire only on a rise.
     */
    private static final String HEAT_STAGE = "maze_escape.heat_stage";
    /** Persistent: seconds of direct-sun exposure with LSO present. */
    private static final String LSO_EXPOSURE = "maze_escape.lso_exposure";
    /** Seconds of direct sun that earn the Sunstroke advancement with LSO present. */
    private static final int LSO_SUNSTROKE_SECONDS = 180;
    /** Set once the one-time hint line went out. */
    private static final String HINT_TAG = "maze_escape.scorch_hint";
    private static final String SUNSTROKE = "maze/sunstroke";
    private static final String COOL_HEAD = "maze/cool_head";
    private static final String NIGHTWALKER = "maze/nightwalker";

    private static final int SECOND = 20;
    /** Heat thresholds for stages 1 to 3. */
    private static final float STAGE_ONE = 12.0F * SECOND;
    /**
     * Heat units, not seconds: 240, 420 and 600. At a gain of 1 per second, stage one comes after
     * 240 seconds.
     */
    private static final float STAGE_TWO = 21.0F * SECOND;
    private static final float STAGE_THREE = 30.0F * SECOND;
    /** Heat lost per second while not exposed. */
    private static final float COOLING_PER_SECOND = 3.0F;
    /** Effect duration refreshed each second while at the stage. */
    private static final int EFFECT_TICKS = 3 * SECOND;
    /**
     * Damage below runs every fourth per-player second through a literal 4.
     */
    private static final int DAMAGE_INTERVAL = 4;
    private static final float HEAT_DAMAGE = 1.0F;
    /**
     * With lethal heat off, damage stops once health is at or below this value.
     */
    private static final float SAFE_HEALTH = 2.0F;

    /** Horde attempt interval. */
    private static final int HORDE_INTERVAL = 30 * SECOND;
    private static final float HORDE_NIGHT_CHANCE = 0.40F;
    private static final float HORDE_DAY_CHANCE = 0.12F;
    private static final int HORDE_MIN = 2;
    private static final int HORDE_SPREAD = 3;
    private static final int HORDE_MIN_DISTANCE = 20;
    private static final int HORDE_DISTANCE_SPREAD = 10;
    /** Skip when this many monsters are already near the player. */
    private static final int HORDE_LIMIT = 10;
    private static final double HORDE_RADIUS = 40.0D;
    private static final float SKELETON_CHANCE = 0.25F;

    /** Ring distance from which the deep desert begins. */
    private static final int DEEP_DESERT = 92;

    /** Last observed night state, for the sunrise check; not persisted. */
    private static boolean wasNight;

    private ScorchDangers() {
    }

    /** Runs each tick; per-player checks happen once per second. */
    public static void tick(ServerLevel level, MazeWorld world) {
        long time = level.getGameTime();
        // Per-player work runs on game-time multiples of 20, which is once per second.
        if (time % SECOND == 0L) {
            long second = time / SECOND;
            for (ServerPlayer player : level.players()) {
                // The hint runs whether or not heat is enabled.
                hint(world, player);
                if (LsoCompat.isLoaded()) {
                    lsoExposure(level, world, player);
                } else if (MazeConfig.HEAT_ENABLED.get()) {
                    // The heat bar is skipped when LSO is loaded.
                    heat(level, world, player, second);
                }
            }
            boolean night = world.state().isNight();
            // A sunrise is a change from night to day between two consecutive per-second checks.
            if (wasNight && !night) {
                sunrise(world, level);
            }
            wasNight = night;
        }
        // Horde attempts happen every 600 ticks of game time, with one independent roll per
        // player.
        if (time % HORDE_INTERVAL == 0L && MazeConfig.HORDES_ENABLED.get()) {
            for (ServerPlayer player : level.players()) {
                horde(level, world, player);
            }
        }
    }

    /** Applies drink cooling and awards the cool-head advancement. */
    public static void onItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItem();
        // With LSO loaded, drinks never change heat here. They only count toward the advancement,
        // and only inside the desert.
        if (LsoCompat.isLoaded()) {
            // With LSO, water bottles and LSO items drunk in the desert count for the advancement.
            boolean drink = ScorchHeat.isWaterBottle(stack) || LsoCompat.isLsoItem(stack);
            if (drink
                    && player.level().dimension().equals(MazeDimensions.MAZE_LEVEL)
                    && player.level() instanceof ServerLevel lvl) {
                // The scenario can be missing for this level, in which case nothing is awarded.
                MazeWorld scenario = MazeChunkGenerator.find(lvl);
                if (scenario != null && MazeZones.isScorchDesert(
                        scenario, player.getBlockX(), player.getBlockZ())) {
                    MazeAdvancements.award(player, COOL_HEAD);
                }
            }
            return;
        }
        int cooling = ScorchHeat.cooling(stack);
        if (cooling <= 0) {
            return;
        }
        float heat = ScorchHeat.get(player);
        // The advancement needs heat above zero before drinking, a water bottle, and the maze
        // dimension. The desert is not required on this path.
        if (ScorchHeat.isWaterBottle(stack) && heat > 0.0F
                && player.level().dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            MazeAdvancements.award(player, COOL_HEAD);
        }
        // Only positive cooling reaches here, so heat always decreases by the item's cooling
        // value.
        ScorchHeat.set(player, heat - cooling);
    }

    /** One-time hint on first entry into the scorch desert. */
    private static void hint(MazeWorld world, ServerPlayer player) {
        // Spectators are skipped without being tagged, so they still get the hint later as
        // players.
        if (player.isSpectator() || player.getTags().contains(HINT_TAG)) {
            return;
        }
        if (!MazeZones.isScorchDesert(world, player.getBlockX(), player.getBlockZ())) {
            return;
        }
        player.displayClientMessage(Component.translatable("message.maze_escape.scorch_hint")
                .withStyle(ChatFormatting.GOLD), true);
        // The entity tag persists with the player, so the hint shows once per player.
        player.addTag(HINT_TAG);
    }

    /** Sunrise: award players who are alive in the deep desert. */
    private static void sunrise(MazeWorld world, ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isCreative() || !player.isAlive()) {
                continue;
            }
            // Only players at ring distance 92 or more from ScorchZone qualify.
            if (ScorchZone.distance(player.getBlockX(), player.getBlockZ(), world.rings()) >= DEEP_DESERT) {
                MazeAdvancements.award(player, NIGHTWALKER);
            }
        }
    }

    /**
     * With LSO loaded: counts consecutive seconds of direct daytime sun in the
     * desert; the counter resets as soon as the player is not exposed.
     */
    private static void lsoExposure(ServerLevel level, MazeWorld world, ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        boolean exposed = !player.isCreative() && !player.isSpectator()
                && !world.state().isNight()
                && MazeZones.isScorchDesert(world, player.getBlockX(), player.getBlockZ())
                && level.canSeeSky(BlockPos.containing(player.getEyePosition()));
        // Any unexposed second resets the streak to zero. The counter is stored in persistent
        // data, so it survives relogging.
        int seconds = exposed ? tag.getInt(LSO_EXPOSURE) + 1 : 0;
        tag.putInt(LSO_EXPOSURE, seconds);
        // The check uses equality, so the advancement fires once per streak, not on every second
        // after 180.
        if (seconds == LSO_SUNSTROKE_SECONDS) {
            MazeAdvancements.award(player, SUNSTROKE);
        }
    }

    private static void heat(ServerLevel level, MazeWorld world, ServerPlayer player, long second) {
        CompoundTag tag = player.getPersistentData();
        float heat = ScorchHeat.get(player);

        if (player.isCreative() || player.isSpectator()) {
            // Creative and spectator players are reset to zero heat and stage 0. The stage is
            // reset only when heat was non-zero.
            if (heat != 0.0F) {
                ScorchHeat.set(player, 0.0F);
                tag.putInt(HEAT_STAGE, 0);
            }
            return;
        }

        // Direct daytime sun at eye level in the desert, outside water and rain.
        // The heat gained scales with the player's protection factor.
        boolean exposed = !world.state().isNight()
                && MazeZones.isScorchDesert(world, player.getBlockX(), player.getBlockZ())
                && level.canSeeSky(BlockPos.containing(player.getEyePosition()))
                && !player.isInWaterOrRain();
        // Exposed players gain the protection factor each second. Unexposed players lose 3, so
        // cooling from 600 to zero takes 200 seconds.
        heat += exposed
                ? ScorchHeat.protectionFactor(player)
                : -COOLING_PER_SECOND;
        ScorchHeat.set(player, heat);
        // Heat is read back so the stage is computed from the stored value, not the local sum.
        heat = ScorchHeat.get(player);

        int stage = heat >= STAGE_THREE ? 3 : heat >= STAGE_TWO ? 2 : heat >= STAGE_ONE ? 1 : 0;
        int lastStage = tag.getInt(HEAT_STAGE);
        // Any rise, including reaching stage one, awards Sunstroke and shows the message for the
        // new stage. A drop only updates the stored stage.
        if (stage > lastStage) {
            MazeAdvancements.award(player, SUNSTROKE);
            player.displayClientMessage(
                    Component.translatable("message.maze_escape.heat_" + stage)
                            .withStyle(stage == 3 ? ChatFormatting.RED : ChatFormatting.GOLD),
                    true);
        }
        tag.putInt(HEAT_STAGE, stage);

        if (stage >= 1) {
            // The 60-tick effects are refreshed every 20 ticks, so they stay continuous and wear
            // off up to three seconds after the stage drops.
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, EFFECT_TICKS, 0, false, false, true));
        }
        if (stage >= 2) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EFFECT_TICKS, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_TICKS, 0, false, false, true));
        }
        if (stage >= 3 && second % 4L == 0L) {
            // With HEAT_LETHAL off, each hit needs more than 2 health. For example, 2.5 health
            // drops to 1.5 and then stops.
            if (MazeConfig.HEAT_LETHAL.get() || player.getHealth() > SAFE_HEALTH) {
                player.hurt(level.damageSources().dryOut(), HEAT_DAMAGE);
            }
        }
    }

    /**
     * One pack attempt per player per interval: the chance depends on the time
     * of day, and the pack spawns at a distance around players under open sky
     * in the deep desert, targeting them.
     */
    private static void horde(ServerLevel level, MazeWorld world, ServerPlayer player) {
        if (player.isSpectator() || player.isCreative()) {
            return;
        }
        RandomSource random = level.getRandom();
        float chance = world.state().isNight() ? HORDE_NIGHT_CHANCE : HORDE_DAY_CHANCE;
        // The chance is rolled first. Night uses 40% and day uses 12%.
        if (random.nextFloat() >= chance) {
            return;
        }
        if (ScorchZone.distance(player.getBlockX(), player.getBlockZ(), world.rings()) < DEEP_DESERT) {
            return;
        }
        // There is no pack when the player's position is bunker-protected or the block above the
        // feet cannot see the sky.
        if (Bunker.isProtected(level, player.blockPosition()) || !level.canSeeSky(player.blockPosition().above())) {
            return;
        }
        // All monsters within 40 blocks count toward the limit, not just the ones spawned here.
        int nearby = level.getEntitiesOfClass(Monster.class,
                player.getBoundingBox().inflate(HORDE_RADIUS)).size();
        if (nearby >= HORDE_LIMIT) {
            return;
        }

        double angle = random.nextDouble() * Math.PI * 2.0D;
        // The pack center is 20 to 29 blocks from the player.
        int distance = HORDE_MIN_DISTANCE + random.nextInt(HORDE_DISTANCE_SPREAD);
        int centerX = player.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
        int centerZ = player.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
        // A pack has 2 to 4 members, each placed within 2 blocks of the center on both axes.
        int count = HORDE_MIN + random.nextInt(HORDE_SPREAD);
        for (int i = 0; i < count; i++) {
            int x = centerX + random.nextInt(5) - 2;
            int z = centerZ + random.nextInt(5) - 2;
            if (!MazeZones.isScorchDesert(world, x, z)) {
                continue;
            }
            BlockPos top = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            // Each member is checked on its own, so a pack can come up short or empty when its
            // spots fall outside the desert, in unloaded chunks or on protected ground.
            if (!level.isLoaded(top) || Bunker.isProtected(level, top)) {
                continue;
            }
            boolean skeleton = random.nextFloat() < SKELETON_CHANCE;
            Monster mob = skeleton
                    ? EntityType.SKELETON.create(level)
                    : EntityType.HUSK.create(level);
            if (mob == null) {
                continue;
            }
            mob.moveTo(top.getX() + 0.5D, top.getY(), top.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            EventHooks.finalizeMobSpawn(
                    mob, level, level.getCurrentDifficultyAt(top), MobSpawnType.EVENT, null);
            if (!skeleton) {
                // Husks get a permanent speed boost.
                mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 0, false, false));
            }
            // The target is set before the mob is added so it heads for the player from its first
            // tick.
            mob.setTarget(player);
            level.addFreshEntity(mob);
        }
    }
}
