package net.talrizo.maze_escape.maze;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Unit;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.talrizo.maze_escape.world.MazeAdvancements;

/**
 * The bunker's boss: a tagged warden that emerges in the boss room once a player enters it, is
 * angered at everyone inside, and shows a boss bar to players close to the room.
 *
 * <p>Its death, seen through {@link LivingDeathEvent}, marks the boss defeated in
 * {@link BunkerProgress}, which opens the last gate.</p>
 */
public final class BunkerBoss {
    /**
     * Marks the boss. Both find and onDeath ignore wardens without it.
     */
    public static final String TAG = "maze_escape.bunker_boss";

    /**
     * Base values for max health and attack damage set on spawn.
     */
    private static final double HEALTH = 300.0D;
    private static final double DAMAGE = 18.0D;

    /** Brain memory spans, in game ticks. */
    private static final long SONIC_COOLDOWN = 40L;
    private static final long DIG_COOLDOWN = 1200L;
    /** The emerge animation duration. */
    private static final long EMERGE_TICKS = 134L;
    /** Anger added per player inside the room. */
    private static final int ANGER = 80;

    /** Anger, spawn and boss-bar updates run this often. */
    private static final int SLOW_INTERVAL = 20;
    /**
     * Players within this many blocks of the boss's box when it dies earn the advancement.
     */
    private static final double REWARD_RANGE = 48.0D;

    private static final String ADVANCEMENT = "maze/reactor_warden";

    /** The fight's bar, shown to everyone close to the boss room. */
    private static final ServerBossEvent BAR = new ServerBossEvent(
            Component.translatable("entity.maze_escape.bunker_boss"),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.NOTCHED_10);

    private BunkerBoss() {
    }

    /**
     * Tick the boss: spawn it on room intrusion, keep it angry at every player inside, refresh its
     * cooldowns and update the boss bar.
     */
    public static void tick(ServerLevel level, BunkerSite site, BunkerProgress progress) {
        // Once defeated the boss never spawns again; the bar is cleared and nothing else runs.
        if (progress.isBossDefeated()) {
            if (!BAR.getPlayers().isEmpty()) {
                BAR.removeAllPlayers();
            }

            return;
        }

        AABB room = room(site);

        // Nothing runs while the spawn point is unloaded, so the boss is never spawned into an
        // unloaded chunk.
        if (!level.isLoaded(site.local(BunkerLayout.BOSS_SPAWN_X, site.floor(3) + 1, BunkerLayout.BOSS_SPAWN_Z))) {
            return;
        }

        Warden boss = find(level, room);

        // The expiry is renewed before it can run out, so neither cooldown ever lapses while the
        // boss lives.
        if (boss != null) {
            // Re-set the sonic boom and dig cooldowns every tick while the boss exists.
            boss.getBrain().setMemoryWithExpiry(MemoryModuleType.SONIC_BOOM_COOLDOWN, Unit.INSTANCE, SONIC_COOLDOWN);
            boss.getBrain().setMemoryWithExpiry(MemoryModuleType.DIG_COOLDOWN, Unit.INSTANCE, DIG_COOLDOWN);
        }

        // Spawning, anger and the bar run once per 20 ticks; only the cooldowns above run every
        // tick.
        if (level.getGameTime() % SLOW_INTERVAL != 0L) {
            return;
        }

        // Spectators and creative players neither trigger the spawn nor draw anger.
        List<ServerPlayer> inside = level.getEntitiesOfClass(
                ServerPlayer.class, room, player -> !player.isSpectator() && !player.isCreative());

        // A freshly spawned boss is picked up by find on the next pass; until then no bar is
        // shown.
        if (boss == null) {
            if (!inside.isEmpty()) {
                spawn(level, site);
            }

            BAR.removeAllPlayers();

            return;
        }

        // Anger is re-applied to every player inside the room, not just whoever stepped in first.
        for (ServerPlayer player : inside) {
            // Added again every 20 ticks, so anger builds up the longer a player stays inside.
            boss.increaseAngerAt(player, ANGER, false);
        }

        // Health fraction in 0..1, e.g. 150 of 300 gives 0.5.
        BAR.setProgress(boss.getHealth() / boss.getMaxHealth());

        for (ServerPlayer player : level.players()) {
            // The bar reaches 8 blocks beyond the room on each side.
            boolean near = room.inflate(8.0D).contains(player.position());

            if (near) {
                BAR.addPlayer(player);
            } else {
                BAR.removePlayer(player);
            }
        }
    }

    /** A dead bunker boss is recorded as defeated and rewards the players nearby. */
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Warden warden) || !warden.getTags().contains(TAG)) {
            return;
        }

        // Defeat and rewards are only recorded on the server side; the bar is cleared either way.
        if (warden.level() instanceof ServerLevel level) {
            BunkerProgress progress = BunkerProgress.get(level);
            progress.setBossDefeated();

            for (ServerPlayer player : level.getEntitiesOfClass(
                    ServerPlayer.class, warden.getBoundingBox().inflate(REWARD_RANGE))) {
                MazeAdvancements.award(player, ADVANCEMENT);
            }
        }

        BAR.removeAllPlayers();
    }

    /** The living tagged boss around the room; ordinary wardens are ignored. */
    private static Warden find(ServerLevel level, AABB room) {
        // Searched 16 blocks beyond the room so a boss that strays a little out still counts. Only
        // the first match is used.
        List<Warden> found = level.getEntitiesOfClass(
                Warden.class, room.inflate(16.0D), warden -> warden.isAlive() && warden.getTags().contains(TAG));

        return found.isEmpty() ? null : found.get(0);
    }

    private static void spawn(ServerLevel level, BunkerSite site) {
        Warden warden = EntityType.WARDEN.create(level);

        // If creation fails, the spawn is retried a second later while players are still inside.
        if (warden == null) {
            return;
        }

        // The 0.5 offsets centre the boss on its block.
        double x = site.originX() + BunkerLayout.BOSS_SPAWN_X + 0.5D;
        double y = site.floor(3) + 1;
        double z = site.originZ() + BunkerLayout.BOSS_SPAWN_Z + 0.5D;

        warden.moveTo(x, y, z, 180.0F, 0.0F);
        warden.addTag(TAG);
        warden.setPersistenceRequired();
        warden.setCustomName(Component.translatable("entity.maze_escape.bunker_boss"));

        AttributeInstance health = warden.getAttribute(Attributes.MAX_HEALTH);

        if (health != null) {
            health.setBaseValue(HEALTH);
        }

        AttributeInstance damage = warden.getAttribute(Attributes.ATTACK_DAMAGE);

        if (damage != null) {
            damage.setBaseValue(DAMAGE);
        }

        // Set after raising max health; otherwise health would be capped at the old maximum.
        warden.setHealth((float) HEALTH);
        warden.setPose(Pose.EMERGING);
        // The emerging memory lasts as long as the emerge animation.
        warden.getBrain().setMemoryWithExpiry(MemoryModuleType.IS_EMERGING, Unit.INSTANCE, EMERGE_TICKS);
        level.addFreshEntity(warden);
        level.playSound(null, warden.blockPosition(), SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 3.0F, 0.8F);
    }

    /**
     * The max bounds get +1 so the box covers the last block row fully, e.g. X spans origin+9 to
     * origin+55, 46 blocks.
     */
    private static AABB room(BunkerSite site) {
        int floor = site.floor(3);

        return new AABB(
                site.originX() + BunkerLayout.BOSS_MIN_X,
                floor,
                site.originZ() + BunkerLayout.BOSS_MIN_Z,
                site.originX() + BunkerLayout.BOSS_MAX_X + 1,
                floor + BunkerLayout.BOSS_HEIGHT + 1,
                site.originZ() + BunkerLayout.BOSS_MAX_Z + 1);
    }
}
