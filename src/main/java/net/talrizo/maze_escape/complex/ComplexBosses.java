/*
 * tick runs for the maze level with its MazeWorld and handles all three gates on every twentieth
 * game tick. For each gate it prunes and refreshes the boss bar, finds or spawns that gate's boss,
 * gives it a target and runs the gate's ability every tenth pass. onDeath receives the death
 * event, recognises a boss by its tags, records the defeat in ComplexState and opens the vault
 * through ComplexGate. Bosses and minions are found again on each pass only through their tag
 * strings, so spawn, find, summon and onDeath all depend on those strings. The per-gate arrays are
 * indexed by gate 0 to 2, and the three bars sit in one lazily filled static array shared by every
 * call.
 */
package net.talrizo.maze_escape.complex;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;

/**
 * Bosses guarding the three sealed headquarters gates. A boss spawns when a player
 * enters its gate's hall, shows a boss bar to players near the hall and uses an
 * ability every ten seconds:
 *
 * <ul>
 *   <li><b>Preparator</b> (evoker) — summons vindicators.</li>
 *   <li><b>Subject Zero</b> (ravager) — charges at its target.</li>
 *   <li><b>Storm Drone</b> (breeze) — summons breezes and speeds up.</li>
 * </ul>
 *
 * <p>On death the boss opens its gate's vault, nearby players are told and the
 * remaining minions in the hall are removed.
 */
public final class ComplexBosses {
    /**
     * Marks every boss; gateTag appends the gate number to form the per-gate tag that find and
     * gateOf look for.
     */
    public static final String TAG = "maze_escape.complex_boss";

    public static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("maze_escape", "chests/complex_boss"));

    /** Name keys per gate. */
    private static final String[] NAMES = {
            "entity.maze_escape.preparator",
            "entity.maze_escape.subject_zero",
            "entity.maze_escape.storm_drone"
    };

    /**
     * Indexed by gate in the same order as NAMES and the spawn switch.
     */
    private static final double[] HEALTH = {250, 400, 300};
    private static final double[] DAMAGE = {8, 16, 10};
    private static final double[] SCALE = {1.4, 1.3, 2.0};
    private static final BossEvent.BossBarColor[] COLORS = {
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarColor.RED, BossEvent.BossBarColor.BLUE
    };

    /**
     * tick acts only on game times divisible by 20, and abilities fire when the time is divisible
     * by 200 (20 × 10), which is every tenth working pass.
     */
    private static final int TICK_INTERVAL = 20;
    private static final int ABILITY_SECONDS = 10;
    /**
     * summon stops adding minions once this many tagged minions are in the hall.
     */
    private static final int MINION_CAP = 4;
    /** The bar shows for players within this distance of the hall. */
    private static final double BAR_RANGE = 12.0;
    private static final double CHARGE_SPEED = 1.6;
    private static final double REWARD_RANGE = 48.0;
    private static final String MINION_TAG = "maze_escape.complex_minion";

    /**
     * One bar per gate, created on first use by bar() and kept across calls and levels.
     */
    private static final ServerBossEvent[] BARS = new ServerBossEvent[3];

    private ComplexBosses() {
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        if (level.getGameTime() % TICK_INTERVAL != 0) {
            return;
        }
        ComplexLayout layout = world.scorch().complex();
        ComplexState state = ComplexState.get(level);
        for (int gate = 0; gate < 3; gate++) {
            ServerBossEvent bar = bar(gate);
            // Viewers who died or are no longer in this level are taken off the bar.
            for (ServerPlayer viewer : List.copyOf(bar.getPlayers())) {
                if (viewer.isRemoved() || viewer.level() != level) {
                    bar.removePlayer(viewer);
                }
            }
            // Sealed only: open gates and dead bosses carry no bar.
            if (state.isHqGateOpen(gate) || state.isBossDefeated(gate)) {
                // This also clears bars that were shown before the gate opened or the boss died.
                bar.removeAllPlayers();
                continue;
            }
            BlockPos center = ComplexHQ.bossCenter(layout, gate);
            // An unloaded hall is skipped without spawning or touching the bar further, so its
            // viewers in this level stay as they were.
            if (!level.isLoaded(center)) {
                continue;
            }

            AABB hall = hall(layout, gate);
            // Only players who are neither spectators nor in creative count here; they trigger
            // spawning, targeting and abilities.
            List<ServerPlayer> inside = level.getEntitiesOfClass(ServerPlayer.class, hall,
                    player -> !player.isSpectator() && !player.isCreative());
            // The search box is the hall grown by 8 blocks, so a boss knocked just outside is
            // still found rather than spawned again.
            Mob boss = find(level, hall, gate);
            if (boss == null) {
                // With nobody inside, no boss is spawned and the bar is cleared; the same happens
                // if spawn returns null.
                if (!inside.isEmpty()) {
                    boss = spawn(level, center, gate);
                }
                if (boss == null) {
                    bar.removeAllPlayers();
                    continue;
                }
            }

            if (!inside.isEmpty() && boss.getTarget() == null) {
                // A random player from inside becomes the target, and is kept until the boss's
                // target becomes null again.
                boss.setTarget(inside.get(level.random.nextInt(inside.size())));
            }
            // Abilities need players inside the hall, which keeps an empty hall from filling with
            // minions.
            if (level.getGameTime() % (TICK_INTERVAL * ABILITY_SECONDS) == 0 && !inside.isEmpty()) {
                ability(level, boss, gate, hall);
            }

            // Progress runs from 0 to 1 as health over max health.
            bar.setProgress(boss.getHealth() / boss.getMaxHealth());
            for (ServerPlayer player : level.players()) {
                // Players of this level within BAR_RANGE of the hall are added on every pass and
                // removed once they are out of range.
                if (hall.inflate(BAR_RANGE).contains(player.position())) {
                    bar.addPlayer(player);
                } else {
                    bar.removePlayer(player);
                }
            }
        }
    }

    /** Reward and unlock for a complex boss's death. */
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Only tagged bosses that die in the maze dimension on the server side are handled.
        if (!entity.getTags().contains(TAG) || !(entity.level() instanceof ServerLevel level)
                || !level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }
        int gate = gateOf(entity);
        MazeWorld world = MazeChunkGenerator.find(level);
        // gate is -1 when no per-gate tag is present.
        if (gate < 0 || world == null) {
            return;
        }
        ComplexLayout layout = world.scorch().complex();
        // Once the defeat is recorded, tick sees isBossDefeated, keeps the bar empty and never
        // respawns the boss.
        ComplexState.get(level).defeatBoss(gate);
        ComplexGate.openVault(level, layout, gate);
        bar(gate).removeAllPlayers();
        Component name = Component.translatable(NAMES[gate]);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,
                entity.getBoundingBox().inflate(REWARD_RANGE))) {
            player.displayClientMessage(Component.translatable("message.maze_escape.boss_defeated", name)
                    .withStyle(ChatFormatting.GOLD), false);
        }
        // Only tagged minions within the hall box itself are discarded; minions that wandered
        // beyond it remain.
        for (Mob minion : level.getEntitiesOfClass(Mob.class, hall(layout, gate),
                mob -> mob.getTags().contains(MINION_TAG))) {
            minion.discard();
        }
    }

    private static ServerBossEvent bar(int gate) {
        if (BARS[gate] == null) {
            BARS[gate] = new ServerBossEvent(Component.translatable(NAMES[gate]),
                    COLORS[gate], BossEvent.BossBarOverlay.NOTCHED_10);
        }
        return BARS[gate];
    }

    /**
     * For example, gate 1 gives "maze_escape.complex_boss_1".
     */
    private static String gateTag(int gate) {
        return TAG + "_" + gate;
    }

    /**
     * Returns the first gate whose tag matches, or -1.
     */
    private static int gateOf(LivingEntity entity) {
        for (int gate = 0; gate < 3; gate++) {
            if (entity.getTags().contains(gateTag(gate))) {
                return gate;
            }
        }
        return -1;
    }

    private static AABB hall(ComplexLayout layout, int gate) {
        // The hall spans local x and z from 1 to 79, and from the boss floor's y up by that
        // floor's height; block corners serve as the box edges.
        BlockPos min = ComplexHQ.local(layout, 1, ComplexHQ.floorY(ComplexHQ.BOSS_FLOORS[gate]), 1);
        BlockPos max = ComplexHQ.local(layout, 79,
                ComplexHQ.floorY(ComplexHQ.BOSS_FLOORS[gate]) + ComplexHQ.floorHeight(ComplexHQ.BOSS_FLOORS[gate]),
                79);
        return new AABB(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ());
    }

    private static Mob find(ServerLevel level, AABB hall, int gate) {
        List<Mob> found = level.getEntitiesOfClass(Mob.class, hall.inflate(8.0),
                mob -> mob.isAlive() && mob.getTags().contains(gateTag(gate)));
        // If several tagged mobs match, the first one in the list is used.
        return found.isEmpty() ? null : found.get(0);
    }

    private static Mob spawn(ServerLevel level, BlockPos center, int gate) {
        EntityType<? extends Mob> type = switch (gate) {
            case 0 -> EntityType.EVOKER;
            case 1 -> EntityType.RAVAGER;
            // The default branch covers gate 2.
            default -> EntityType.BREEZE;
        };
        Mob boss = type.create(level);
        if (boss == null) {
            return null;
        }
        // Adding 0.5 centres the boss on the block; the yaw is 180 degrees.
        boss.moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, 180.0f, 0.0f);
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(center), MobSpawnType.EVENT, null);
        boss.addTag(TAG);
        boss.addTag(gateTag(gate));
        // Keeps the boss from despawning when players leave.
        boss.setPersistenceRequired();
        boss.setCustomName(Component.translatable(NAMES[gate]));
        boss.setCustomNameVisible(true);
        setBase(boss, Attributes.MAX_HEALTH, HEALTH[gate]);
        setBase(boss, Attributes.ATTACK_DAMAGE, DAMAGE[gate]);
        setBase(boss, Attributes.SCALE, SCALE[gate]);
        setBase(boss, Attributes.KNOCKBACK_RESISTANCE, 0.8);
        setBase(boss, Attributes.ARMOR, 8.0);
        // This is needed after raising MAX_HEALTH; otherwise health stays at the type's default
        // value and the bar starts far from full.
        boss.setHealth(boss.getMaxHealth());
        if (gate == 0) {
            // The preparator wears a netherite helmet that never drops.
            boss.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.NETHERITE_HELMET));
            boss.setDropChance(EquipmentSlot.HEAD, 0.0f);
        }
        level.addFreshEntity(boss);
        level.playSound(null, center, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.5f, 1.4f);
        return boss;
    }

    /**
     * Attributes the mob type lacks are skipped.
     */
    private static void setBase(Mob mob, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    /** Runs the gate-specific ability of the boss. */
    private static void ability(ServerLevel level, Mob boss, int gate, AABB hall) {
        switch (gate) {
            case 0 -> summon(level, boss, hall, EntityType.VINDICATOR);
            case 1 -> charge(level, boss);
            default -> {
                summon(level, boss, hall, EntityType.BREEZE);
                // Speed amplifier 1, level II, for 100 ticks, which is five seconds.
                boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1));
            }
        }
    }

    private static void summon(ServerLevel level, Mob boss, AABB hall, EntityType<? extends Mob> type) {
        int minions = level.getEntitiesOfClass(Mob.class, hall,
                mob -> mob.getTags().contains(MINION_TAG)).size();
        // Adds at most two minions per call and never goes past the cap: with 3 existing, count
        // runs from 3 to min(4, 5) = 4, so one minion spawns; with 4 or more, none spawn, but the
        // sound still plays.
        for (int count = minions; count < Math.min(MINION_CAP, minions + 2); count++) {
            Mob minion = type.create(level);
            if (minion == null) {
                // A failed create returns before the sound is played.
                return;
            }
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            // Each minion is placed at a random point 4 blocks from the boss, at the boss's
            // height.
            minion.moveTo(boss.getX() + Math.cos(angle) * 4.0, boss.getY(),
                    boss.getZ() + Math.sin(angle) * 4.0, level.random.nextFloat() * 360.0f, 0.0f);
            minion.finalizeSpawn(level, level.getCurrentDifficultyAt(boss.blockPosition()), MobSpawnType.EVENT, null);
            minion.addTag(MINION_TAG);
            // Minions share the boss's target, which may be null.
            minion.setTarget(boss.getTarget());
            level.addFreshEntity(minion);
        }
        level.playSound(null, boss.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.5f, 0.8f);
    }

    /** Lunge at the current target. */
    private static void charge(ServerLevel level, Mob boss) {
        LivingEntity target = boss.getTarget();
        if (target == null) {
            return;
        }
        Vec3 direction = target.position().subtract(boss.position()).normalize();
        // Horizontal speed is 1.6 times the unit direction to the target plus 0.4 upward; the
        // direction's y part is ignored.
        boss.setDeltaMovement(direction.x * CHARGE_SPEED, 0.4, direction.z * CHARGE_SPEED);
        // Setting hurtMarked makes the server send the new motion to clients.
        boss.hurtMarked = true;
        boss.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 100, 0));
        level.playSound(null, boss.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 2.0f, 0.7f);
    }
}
