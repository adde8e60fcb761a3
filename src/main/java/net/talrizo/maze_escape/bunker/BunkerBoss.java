/*
 * Runs one warden boss fight per bunker site. tick is called with a site and its BunkerProgress.
 * On every call it looks for the site's tagged warden near the boss room and refreshes that
 * warden's cooldown memories. Every 20 game ticks it also spawns the warden when a non-creative,
 * non-spectator player is inside the room and no warden exists, angers the warden at those
 * players, and syncs the site's boss bar. onDeath maps a dead boss back to its site index through
 * its tags, marks that site's progress as defeated, drops a glowing template and awards nearby
 * players. The static BARS map is shared state keyed by site index.
 */
package net.talrizo.maze_escape.bunker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.talrizo.maze_escape.world.MazeAdvancements;

public final class BunkerBoss {
    /**
     * Marker tag put on every bunker boss; indexTag adds a second tag that tells sites apart.
     */
    public static final String TAG = "maze_escape.bunker_boss";

    private static final double HEALTH = 300.0;
    private static final double DAMAGE = 18.0;
    /**
     * Both cooldowns are in ticks and are rewritten on every tick while the boss is found, so the
     * memories are refreshed before they can lapse.
     */
    private static final long SONIC_COOLDOWN = 40;
    private static final long DIG_COOLDOWN = 1200;
    /**
     * How long the IS_EMERGING memory lasts after a spawn.
     */
    private static final long EMERGE_TICKS = 134;
    /**
     * Anger added per player on each 20-tick pass, not per tick.
     */
    private static final int ANGER = 80;
    private static final int SLOW_INTERVAL = 20;
    private static final double REWARD_RANGE = 48.0;
    private static final String ADVANCEMENT = "maze/reactor_warden";
    /**
     * One bar per site index, created lazily by bar. Entries are never removed from the map; only
     * their players are cleared.
     */
    private static final Map<Integer, ServerBossEvent> BARS = new HashMap<>();

    private BunkerBoss() {
    }

    /**
     * computeIfAbsent returns the same bar on repeated calls for an index, so tick and onDeath act
     * on one shared bar per site.
     */
    private static ServerBossEvent bar(int index) {
        return BARS.computeIfAbsent(index, key -> new ServerBossEvent(
                Component.translatable("entity.maze_escape.bunker_boss"),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10));
    }

    /**
     * For example, index 2 gives "maze_escape.bunker_boss_2".
     */
    private static String indexTag(int index) {
        return "maze_escape.bunker_boss_" + index;
    }

    public static void tick(ServerLevel level, BunkerSite site, BunkerProgress progress) {
        ServerBossEvent bossBar = bar(site.index());
        // A defeated site only empties its bar and does no spawning or anger work. The emptiness
        // check skips a redundant removal.
        if (progress.isBossDefeated()) {
            if (!bossBar.getPlayers().isEmpty()) {
                bossBar.removeAllPlayers();
            }
            return;
        }

        AABB room = room(site);
        // The whole pass is skipped while the boss spawn position is unloaded, so no lookup or
        // spawn happens there.
        if (!level.isLoaded(site.local(BunkerLayout.BOSS_SPAWN_X, site.floor(3) + 1, BunkerLayout.BOSS_SPAWN_Z))) {
            return;
        }

        Warden boss = find(level, room, site.index());
        if (boss != null) {
            // Runs every tick, before the interval check below, so each memory is reset well
            // inside its expiry.
            boss.getBrain().setMemoryWithExpiry(MemoryModuleType.SONIC_BOOM_COOLDOWN, Unit.INSTANCE, SONIC_COOLDOWN);
            boss.getBrain().setMemoryWithExpiry(MemoryModuleType.DIG_COOLDOWN, Unit.INSTANCE, DIG_COOLDOWN);
        }
        // Everything below runs only when game time is a multiple of 20. For example, tick 1000
        // continues and tick 1001 returns here.
        if (level.getGameTime() % SLOW_INTERVAL != 0) {
            return;
        }

        List<ServerPlayer> inside = level.getEntitiesOfClass(ServerPlayer.class, room,
                player -> !player.isSpectator() && !player.isCreative());
        // With no boss, a warden is spawned only if someone is inside. The bar is cleared either
        // way, and the new warden gets its bar on a later pass once find sees it.
        if (boss == null) {
            if (!inside.isEmpty()) {
                spawn(level, site);
            }
            bossBar.removeAllPlayers();
            return;
        }

        for (ServerPlayer player : inside) {
            boss.increaseAngerAt(player, ANGER, false);
        }

        // For example, 150 health out of 300 shows 0.5.
        bossBar.setProgress(boss.getHealth() / boss.getMaxHealth());
        // Iterates over a copy because removePlayer changes the bar's player set. This drops
        // players who are removed or in another level, since the loop below visits only this
        // level's players.
        for (ServerPlayer player : List.copyOf(bossBar.getPlayers())) {
            if (player.isRemoved() || player.level() != level) {
                bossBar.removePlayer(player);
            }
        }
        for (ServerPlayer player : level.players()) {
            // The room grown by 8 blocks on each side decides who sees the bar.
            boolean near = room.inflate(8.0).contains(player.position());
            if (near) {
                bossBar.addPlayer(player);
            } else {
                bossBar.removePlayer(player);
            }
        }
    }

    public static void onDeath(LivingDeathEvent event) {
        // Only wardens carrying TAG are handled; every other death returns here.
        if (!(event.getEntity() instanceof Warden warden) || !warden.getTags().contains(TAG)) {
            return;
        }
        // Index defaults to 0, and the last matching index tag wins. A boss with no index tag maps
        // to site 0, which matches how find treats untagged bosses.
        int index = 0;
        for (int candidate = 0; candidate < 3; candidate++) {
            if (warden.getTags().contains(indexTag(candidate))) {
                index = candidate;
            }
        }
        if (warden.level() instanceof ServerLevel level) {
            BunkerProgress.get(level, index).setBossDefeated();
            ItemEntity template = new ItemEntity(level, warden.getX(), warden.getY() + 1.0, warden.getZ(),
                    new ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE));
            template.setGlowingTag(true);
            level.addFreshEntity(template);
            // Players whose boxes meet a 48-block inflation of the warden's box get the
            // advancement.
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,
                    warden.getBoundingBox().inflate(REWARD_RANGE))) {
                MazeAdvancements.award(player, ADVANCEMENT);
            }
        }
        // Runs even when the level is not a ServerLevel, so the bar is always emptied.
        bar(index).removeAllPlayers();
    }

    /**
     * Searches the room grown by 16 blocks for live tagged wardens. Index 0 accepts any warden
     * without another site's index tag; other indexes need their exact tag. With several matches
     * the first in the list is returned.
     */
    private static Warden find(ServerLevel level, AABB room, int index) {
        List<Warden> found = level.getEntitiesOfClass(Warden.class, room.inflate(16.0),
                warden -> warden.isAlive() && warden.getTags().contains(TAG)
                        && (index == 0 ? !hasOtherIndex(warden, 0) : warden.getTags().contains(indexTag(index))));
        return found.isEmpty() ? null : found.get(0);
    }

    private static void spawn(ServerLevel level, BunkerSite site) {
        // create can return null, in which case nothing is spawned.
        Warden warden = EntityType.WARDEN.create(level);
        if (warden == null) {
            return;
        }
        // Adding 0.5 centres the warden on the block. It faces yaw 180.
        double x = site.originX() + BunkerLayout.BOSS_SPAWN_X + 0.5;
        double y = site.floor(3) + 1;
        double z = site.originZ() + BunkerLayout.BOSS_SPAWN_Z + 0.5;
        warden.moveTo(x, y, z, 180.0F, 0.0F);
        warden.addTag(TAG);
        warden.addTag(indexTag(site.index()));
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
        // Set after raising max health, because setHealth clamps to the current maximum; set
        // before, the warden would start below 300.
        warden.setHealth((float) HEALTH);

        // The warden starts in the emerging pose, with the matching memory held for 134 ticks.
        warden.setPose(Pose.EMERGING);
        warden.getBrain().setMemoryWithExpiry(MemoryModuleType.IS_EMERGING, Unit.INSTANCE, EMERGE_TICKS);
        level.addFreshEntity(warden);
        level.playSound(null, warden.blockPosition(), SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 3.0F, 0.8F);
    }

    /**
     * Checks indexes 0 to 2 except the given one. A tag for index 3 or higher would not be seen.
     */
    private static boolean hasOtherIndex(Warden warden, int index) {
        for (int candidate = 0; candidate < 3; candidate++) {
            if (candidate != index && warden.getTags().contains(indexTag(candidate))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout bounds are inclusive block coordinates, so each maximum gets +1. For example, x
     * runs from origin+9 to origin+55, covering blocks 9 through 54, and y spans 13 blocks from
     * the floor-3 level.
     */
    private static AABB room(BunkerSite site) {
        int floor = site.floor(3);
        return new AABB(
                site.originX() + BunkerLayout.BOSS_MIN_X, floor, site.originZ() + BunkerLayout.BOSS_MIN_Z,
                site.originX() + BunkerLayout.BOSS_MAX_X + 1, floor + BunkerLayout.BOSS_HEIGHT + 1,
                site.originZ() + BunkerLayout.BOSS_MAX_Z + 1);
    }
}
