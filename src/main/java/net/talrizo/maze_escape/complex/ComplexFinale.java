/*
 * Runs a boss fight around the complex's core: an iron golem with raised attributes spawns in the
 * arena once all three HQ gates are open and a survival player is inside. `tick` runs every server
 * tick. It resolves queued lightning strikes, and every 20 ticks it handles spawning, targeting,
 * health-based phases, summons and the boss bar. `onDeath` records the defeat, clears minions,
 * drops loot chests and restores the exit lever. After that, `onUse` on that lever awards the
 * escape and takes the player out of the maze. The bar, strike queue, phase and bound world are
 * static, so they describe one fight at a time.
 */
package net.talrizo.maze_escape.complex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.world.MazeAdvancements;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;
import net.talrizo.maze_escape.world.MazePlayers;

public final class ComplexFinale {

    /**
     * Marks the boss golem; `find` looks for it and `onDeath` ignores any entity without it.
     */
    public static final String TAG = "maze_escape.aegis_core";
    public static final String DEFEAT_ADVANCEMENT = "maze/aegis_core";
    public static final String ESCAPE_ADVANCEMENT = "maze/complex_escaped";
    /**
     * Marks summoned mobs so they count toward `MINION_CAP`, get retargeted in `tick`, and are
     * discarded when the boss dies.
     */
    private static final String MINION_TAG = "maze_escape.aegis_core_minion";

    /**
     * The main logic runs only on game times divisible by this, so the "seconds" in `tick` count
     * these 20-tick passes.
     */
    private static final int TICK_INTERVAL = 20;
    private static final double HEALTH = 600.0;
    private static final double DAMAGE = 20.0;
    private static final double SCALE = 2.2;
    private static final int ARENA_HEIGHT = 18;
    private static final double BAR_RANGE = 16.0;

    /**
     * Periods in seconds: guards in phase 1, strikes in phase 2, strikes in phase 3, vexes in
     * phase 3.
     */
    private static final int GUARD_SECONDS = 12;
    private static final int STRIKE_SECONDS_MID = 8;
    private static final int STRIKE_SECONDS_RAGE = 5;
    private static final int VEX_SECONDS = 10;
    /**
     * Summons only top the tagged minions inside the arena up to this count.
     */
    private static final int MINION_CAP = 6;
    /**
     * Ticks between a strike's warning and the bolt landing, 1.5 seconds at 20 ticks per second.
     */
    private static final int STRIKE_DELAY = 30;
    private static final double STRIKE_RADIUS = 3.0;
    private static final float STRIKE_DAMAGE = 8.0F;
    /**
     * Refreshed on every pass while a player is inside, so the anger never runs out mid-fight.
     */
    private static final int ANGER_TICKS = 600;
    private static final double REWARD_RANGE = 64.0;

    /**
     * One static bar, shared across levels; `tick` keeps its player list in sync.
     */
    private static final ServerBossEvent BAR = new ServerBossEvent(
            Component.translatable("entity.maze_escape.aegis_core"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_12);

    /**
     * Pending strikes with the game time they land; `tickStrikes` drains them every tick.
     */
    private static final List<Strike> STRIKES = new ArrayList<>();

    /**
     * 0 means no fight; 1 to 3 follow the boss's health thirds and only ever rise within one
     * world.
     */
    private static int phase;
    /** The world the phase and strikes belong to; tick rebinds when it sees another. */
    private static MazeWorld boundWorld;

    private record Strike(BlockPos pos, long time) {}

    private ComplexFinale() {}

    public static void tick(ServerLevel level, MazeWorld world) {
        // The phase and queued strikes belong to the previous world's fight, so a new world
        // drops them.
        if (boundWorld != world) {
            boundWorld = world;
            phase = 0;
            STRIKES.clear();
        }
        // Strikes are resolved before the 20-tick check so each lands on its exact due tick rather
        // than the next pass.
        tickStrikes(level);
        if (level.getGameTime() % TICK_INTERVAL != 0L) {
            return;
        }
        ComplexLayout layout = world.scorch().complex();
        ComplexState state = ComplexState.get(level);
        // Once the fight is won, every pass clears the bar and calls `restore` again, which
        // retries it if the pedestal was unloaded when the boss died.
        if (state.isFinalDefeated()) {
            BAR.removeAllPlayers();
            restore(level, layout);
            return;
        }

        BlockPos center = ComplexHQ.coreCenter(layout);
        // All fight logic pauses while the core center is not loaded.
        if (!level.isLoaded(center)) {
            return;
        }
        AABB arena = arena(layout);
        // Spectators and creative players neither wake the boss nor get targeted.
        List<ServerPlayer> inside = level.getEntitiesOfClass(ServerPlayer.class, arena,
                player -> !player.isSpectator() && !player.isCreative());

        IronGolem boss = find(level, arena);
        if (boss == null) {
            // A boss spawns only with a player inside and all three gates open; otherwise nobody
            // should see the bar.
            if (inside.isEmpty() || !allGatesOpen(state)) {
                BAR.removeAllPlayers();
                return;
            }
            boss = spawn(level, center);
            phase = 1;
            announce(level, arena, "message.maze_escape.aegis_awake");
        }

        if (!inside.isEmpty()) {
            // Keeps the current target while it is still inside, otherwise picks a random player
            // inside.
            ServerPlayer target = boss.getTarget() instanceof ServerPlayer current && inside.contains(current)
                    ? current : inside.get(level.random.nextInt(inside.size()));
            boss.setTarget(target);
            boss.setPersistentAngerTarget(target.getUUID());
            boss.setRemainingPersistentAngerTime(ANGER_TICKS);
        }

        if (!inside.isEmpty()) {
            // Minions are searched 8 blocks beyond the arena so strays still get targets; only
            // those not already chasing a player are reassigned.
            for (Mob minion : level.getEntitiesOfClass(Mob.class, arena.inflate(8.0),
                    mob -> mob.getTags().contains(MINION_TAG))) {
                if (!(minion.getTarget() instanceof ServerPlayer)) {
                    minion.setTarget(inside.get(level.random.nextInt(inside.size())));
                }
            }
        }

        // A boss that outlived a restart is found in phase 1 or later, never in phase 0.
        phase = Math.max(phase, 1);
        // Example: 300 of 600 health gives 0.5, so phase 2; 150 gives 0.25, so phase 3. Exactly
        // 0.66 counts as phase 2 because the test is strict.
        float fraction = boss.getHealth() / boss.getMaxHealth();
        int newPhase = fraction > 0.66F ? 1 : (fraction > 0.33F ? 2 : 3);
        // Only upward changes count, so healing never lowers the phase. A jump from 1 straight to
        // 3 skips the phase-two message and resistance.
        if (newPhase > phase) {
            phase = newPhase;
            announce(level, arena, phase == 2 ? "message.maze_escape.aegis_phase_two"
                    : "message.maze_escape.aegis_phase_three");
            if (phase == 3) {
                // Infinite-duration Speed II and Strength I; Resistance from phase 2 is never
                // removed, so it carries into phase 3.
                boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, Integer.MAX_VALUE, 1));
                boss.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, 0));
            } else {
                boss.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, Integer.MAX_VALUE, 0));
            }
        }

        // Exact because this point is reached only when game time is a multiple of 20. Example:
        // time 240 gives 12 seconds, a guard wave in phase 1.
        long seconds = level.getGameTime() / TICK_INTERVAL;
        if (!inside.isEmpty()) {
            if (phase == 1 && seconds % GUARD_SECONDS == 0) {
                summonGuards(level, boss, arena);
            }
            if (phase >= 2 && seconds % (phase == 3 ? STRIKE_SECONDS_RAGE : STRIKE_SECONDS_MID) == 0) {
                for (ServerPlayer player : inside) {
                    // Each player gets a strike on the block they stand on now, so moving away
                    // within the delay avoids it.
                    queueStrike(level, player.blockPosition());
                }
            }
            if (phase == 3 && seconds % VEX_SECONDS == 0) {
                summon(level, boss, arena, EntityType.VEX, 3);
            }
        }

        BAR.setProgress(fraction);
        AABB barArea = arena.inflate(BAR_RANGE);
        // Iterates a copy because entries are removed. Because the bar is static, this drops
        // players who left or are in another level.
        for (ServerPlayer player : List.copyOf(BAR.getPlayers())) {
            if (player.isRemoved() || player.level() != level) {
                BAR.removePlayer(player);
            }
        }
        // Anyone within 16 blocks of the arena sees the bar, whatever their game mode.
        for (ServerPlayer player : level.players()) {
            if (barArea.contains(player.position())) {
                BAR.addPlayer(player);
            } else {
                BAR.removePlayer(player);
            }
        }
    }

    /**
     * Handles only the tagged boss dying in the maze dimension, and only when that level's maze
     * world is found.
     */
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.getTags().contains(TAG) || !(entity.level() instanceof ServerLevel level)
                || !level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            return;
        }
        ComplexLayout layout = world.scorch().complex();
        // The persisted defeat is recorded first; from then on `tick` stops the fight and only
        // restores the exit.
        ComplexState.get(level).defeatFinal();
        BAR.removeAllPlayers();
        AABB arena = arena(layout);
        // Minions are discarded rather than killed, so they drop nothing.
        for (Mob minion : level.getEntitiesOfClass(Mob.class, arena.inflate(8.0),
                mob -> mob.getTags().contains(MINION_TAG))) {
            minion.discard();
        }
        BlockPos center = ComplexHQ.coreCenter(layout);
        // Two loot chests, three blocks either side of the core center.
        placeChest(level, center.west(3));
        placeChest(level, center.east(3));
        restore(level, layout);
        level.playSound(null, center, SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 2.0F, 1.4F);
        // Rewards go to players within 64 blocks of the boss itself, not just those inside the
        // arena.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,
                entity.getBoundingBox().inflate(REWARD_RANGE))) {
            MazeAdvancements.award(player, DEFEAT_ADVANCEMENT);
            player.displayClientMessage(Component.translatable("message.maze_escape.aegis_defeated")
                    .withStyle(ChatFormatting.GOLD), false);
        }
    }

    /**
     * Only the lever on the pad center in the maze dimension is handled; cheap block and dimension
     * checks come before the world lookup.
     */
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)
                || !level.getBlockState(event.getPos()).is(Blocks.LEVER)) {
            return;
        }
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null || !event.getPos().equals(leverPos(world.scorch().complex()))) {
            return;
        }
        // Use is cancelled whether or not the boss is dead, so the lever can't be flipped early;
        // only after the defeat does it act as the exit.
        event.setCanceled(true);
        if (!ComplexState.get(level).isFinalDefeated()) {
            return;
        }
        level.playSound(null, event.getPos(), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.5F, 0.8F);
        MazeAdvancements.award(player, ESCAPE_ADVANCEMENT);
        // The title packets are sent after `MazePlayers.leave`, over the same connection.
        MazePlayers.leave(player);
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("title.maze_escape.escaped")));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("subtitle.maze_escape.escaped")));
    }

    private static boolean allGatesOpen(ComplexState state) {
        // Gates 0, 1 and 2 must all be open.
        for (int gate = 0; gate < 3; gate++) {
            if (!state.isHqGateOpen(gate)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A square of half-width `crownHalf` around the layout center, rising `ARENA_HEIGHT` blocks
     * from `floorY(13)`.
     */
    private static AABB arena(ComplexLayout layout) {
        int half = ComplexHQ.crownHalf();
        int base = ComplexHQ.floorY(13);
        return new AABB(layout.centerX() - half, base, layout.centerZ() - half,
                layout.centerX() + half, base + ARENA_HEIGHT, layout.centerZ() + half);
    }

    private static IronGolem find(ServerLevel level, AABB arena) {
        // Searches 8 blocks past the arena for a living tagged golem and takes the first if
        // several exist.
        List<IronGolem> found = level.getEntitiesOfClass(IronGolem.class, arena.inflate(8.0),
                golem -> golem.isAlive() && golem.getTags().contains(TAG));
        return found.isEmpty() ? null : found.get(0);
    }

    private static IronGolem spawn(ServerLevel level, BlockPos center) {
        IronGolem boss = EntityType.IRON_GOLEM.create(level);
        if (boss == null) {
            return null;
        }
        // Centered on the block and facing yaw 180.
        boss.moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, 180.0F, 0.0F);
        boss.addTag(TAG);
        boss.setPersistenceRequired();
        // A golem not marked player-created is still allowed to attack players.
        boss.setPlayerCreated(false);
        boss.setCustomName(Component.translatable("entity.maze_escape.aegis_core"));
        boss.setCustomNameVisible(true);
        setBase(boss, Attributes.MAX_HEALTH, HEALTH);
        setBase(boss, Attributes.ATTACK_DAMAGE, DAMAGE);
        setBase(boss, Attributes.SCALE, SCALE);
        setBase(boss, Attributes.KNOCKBACK_RESISTANCE, 1.0);
        setBase(boss, Attributes.ARMOR, 12.0);
        setBase(boss, Attributes.FOLLOW_RANGE, 48.0);
        // Max health is raised first, so this fills the boss to 600 rather than the golem default.
        boss.setHealth(boss.getMaxHealth());
        level.addFreshEntity(boss);
        level.playSound(null, center, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 2.0F, 0.6F);
        return boss;
    }

    /**
     * Attributes the mob lacks are skipped without error.
     */
    private static void setBase(Mob mob, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    private static void summonGuards(ServerLevel level, Mob boss, AABB arena) {
        int minions = level.getEntitiesOfClass(Mob.class, arena,
                mob -> mob.getTags().contains(MINION_TAG)).size();
        // Adds at most two per call and never past the cap. Example: 5 minions runs the loop once;
        // 6 adds none.
        for (int i = minions; i < Math.min(MINION_CAP, minions + 2); i++) {
            Mob guard = (Mob) (level.random.nextBoolean() ? EntityType.VINDICATOR : EntityType.PILLAGER).create(level);
            if (guard == null) {
                return;
            }
            // `place` runs `finalizeSpawn` before the iron armor is set, so the armor replaces any
            // equipment chosen there.
            place(level, boss, guard);
            guard.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
            guard.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
            // The armor never drops.
            guard.setDropChance(EquipmentSlot.HEAD, 0.0F);
            guard.setDropChance(EquipmentSlot.CHEST, 0.0F);
            guard.setCustomName(Component.translatable("entity.maze_escape.aegis_guard"));
            level.addFreshEntity(guard);
        }
        // The sound plays even when the cap allowed no new guard.
        level.playSound(null, boss.blockPosition(), SoundEvents.IRON_DOOR_OPEN, SoundSource.HOSTILE, 2.0F, 0.6F);
    }

    private static void summon(ServerLevel level, Mob boss, AABB arena,
                               EntityType<? extends Mob> type, int count) {
        int minions = level.getEntitiesOfClass(Mob.class, arena,
                mob -> mob.getTags().contains(MINION_TAG)).size();
        // Same cap rule as guards; vexes are requested three at a time.
        for (int i = minions; i < Math.min(MINION_CAP, minions + count); i++) {
            Mob minion = type.create(level);
            if (minion == null) {
                return;
            }
            place(level, boss, minion);
            level.addFreshEntity(minion);
        }
    }

    private static void place(ServerLevel level, Mob boss, Mob minion) {
        // A random point on a circle of radius 6 around the boss, at the boss's height.
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        minion.moveTo(boss.getX() + Math.cos(angle) * 6.0, boss.getY(),
                boss.getZ() + Math.sin(angle) * 6.0, level.random.nextFloat() * 360.0F, 0.0F);
        minion.finalizeSpawn(level, level.getCurrentDifficultyAt(boss.blockPosition()),
                MobSpawnType.EVENT, null);
        minion.addTag(MINION_TAG);
        minion.setTarget(boss.getTarget());
    }

    private static void queueStrike(ServerLevel level, BlockPos pos) {
        // Due `STRIKE_DELAY` ticks from now; the sparks and sound give the warning.
        STRIKES.add(new Strike(pos.immutable(), level.getGameTime() + STRIKE_DELAY));
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5, 40, 1.2, 0.1, 1.2, 0.05);
        level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.0F, 1.8F);
    }

    private static void tickStrikes(ServerLevel level) {
        if (STRIKES.isEmpty()) {
            return;
        }
        Iterator<Strike> iterator = STRIKES.iterator();
        while (iterator.hasNext()) {
            Strike strike = iterator.next();
            if (level.getGameTime() < strike.time()) {
                // Warning sparks repeat every 5 ticks until the strike is due.
                if (level.getGameTime() % 5L == 0L) {
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                            strike.pos().getX() + 0.5, strike.pos().getY() + 0.2,
                            strike.pos().getZ() + 0.5, 12, 1.0, 0.1, 1.0, 0.02);
                }
                continue;
            }
            // Removed before it fires, so each strike hits once.
            iterator.remove();
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(strike.pos().getX() + 0.5, strike.pos().getY(), strike.pos().getZ() + 0.5);
                // A visual-only bolt starts no fire and hurts no entity; damage is dealt below to
                // players only.
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
            // The block's box grown by 3 on each side, a 7-block cube around the strike.
            AABB area = new AABB(strike.pos()).inflate(STRIKE_RADIUS);
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, area)) {
                player.hurt(level.damageSources().lightningBolt(), STRIKE_DAMAGE);
            }
        }
    }

    private static void announce(ServerLevel level, AABB arena, String key) {
        // Messages reach everyone within bar range of the arena, not only players inside.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, arena.inflate(BAR_RANGE))) {
            player.displayClientMessage(Component.translatable(key)
                    .withStyle(ChatFormatting.DARK_PURPLE), false);
        }
    }

    private static void placeChest(ServerLevel level, BlockPos pos) {
        // Flag 3 updates neighbors and sends the change to clients.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, Direction.NORTH), 3);
        if (level.getBlockEntity(pos) instanceof RandomizableContainer container) {
            // A random seed is chosen per chest, so the two chests roll loot independently.
            container.setLootTable(ComplexBosses.LOOT, level.random.nextLong());
        }
    }

    private static BlockPos leverPos(ComplexLayout layout) {
        // The exit lever sits on top of the pad-center pedestal.
        return ComplexHQ.padCenter(layout).above();
    }

    private static void restore(ServerLevel level, ComplexLayout layout) {
        BlockPos pedestal = ComplexHQ.padCenter(layout);
        if (!level.isLoaded(pedestal)) {
            return;
        }
        // The crown doorway is opened with flag 2, which sends the change to clients without
        // neighbor updates.
        for (BlockPos pos : ComplexHQ.crownDoorway(layout)) {
            if (!level.getBlockState(pos).isAir()) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            }
        }
        // The pedestal and lever are rebuilt only when the lever is missing; an existing lever is
        // left as is.
        if (!level.getBlockState(pedestal.above()).is(Blocks.LEVER)) {
            level.setBlock(pedestal, Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), 3);
            level.setBlock(pedestal.above(), Blocks.LEVER.defaultBlockState()
                    .setValue(LeverBlock.FACE, AttachFace.FLOOR)
                    .setValue(LeverBlock.FACING, Direction.WEST), 3);
        }
    }
}
