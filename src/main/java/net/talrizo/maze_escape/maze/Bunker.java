package net.talrizo.maze_escape.maze;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.talrizo.maze_escape.world.MazeAdvancements;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;
import net.talrizo.maze_escape.world.MazeGeneration;
import net.talrizo.maze_escape.world.MazePlayers;
import net.talrizo.maze_escape.world.MazeZones;

/**
 * The bunker's driver: builds the site once a player comes close, hands out bunker compasses
 * to players in the desert, runs the spawner gates and the boss, and handles the escape lever.
 */
public final class Bunker {
    /**
     * Advancement id awarded when the escape lever is used.
     */
    public static final String ADVANCEMENT = "maze/bunker";

    /** Build-check and compass cadence. */
    private static final int CHECK_INTERVAL = 40;
    /** Gate poll cadence. */
    private static final int GATE_INTERVAL = 20;
    /** A player is "near" when within this many blocks of the site (squared into the check). */
    private static final double BUILD_RANGE = 200.0D;

    /**
     * The current maze generation is appended to this prefix, so each new generation hands out a
     * fresh compass.
     */
    private static final String COMPASS_TAG = "maze_escape.bunker_compass_";

    private Bunker() {
    }

    /**
     * Tick the site: build it once a player comes within reach, hand out compasses in the
     * desert zone, and run the spawner gates and the boss.
     */
    public static void tick(ServerLevel level, MazeWorld world) {
        BunkerSite site = BunkerSite.of(world);
        long tick = level.getGameTime();

        // Building and compass hand-outs share the 40-tick cadence; the built flag in the world
        // state keeps the build from running twice.
        if (tick % CHECK_INTERVAL == 0L) {
            if (!world.state().isBunkerBuilt() && isPlayerNear(level, site)) {
                BunkerBuilder.build(level, site);
                // Set right after the build so later checks skip it, even if players remain close.
                world.state().setBunkerBuilt(true);
            }
            giveCompasses(level, world, site);
        }

        // The boss and the gates only run once the site exists.
        if (!world.state().isBunkerBuilt()) {
            return;
        }

        BunkerProgress progress = BunkerProgress.get(level);
        // The boss ticks every game tick so its cooldowns are refreshed; the gates are polled once
        // a second.
        BunkerBoss.tick(level, site, progress);

        if (tick % GATE_INTERVAL == 0L) {
            BunkerGates.tick(level, site, progress);
        }
    }

    /** {@code true} for blocks inside the built bunker site in the maze dimension. */
    public static boolean isProtected(ServerLevel level, BlockPos pos) {
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return false;
        }

        MazeWorld world = MazeChunkGenerator.find(level);

        return world != null && world.state().isBunkerBuilt() && BunkerSite.of(world).contains(pos);
    }

    /** Forwards deaths to the boss logic. */
    public static void onDeath(LivingDeathEvent event) {
        BunkerBoss.onDeath(event);
    }

    /**
     * Run the escape lever: right-clicking it awards the advancement and sends the player out of the
     * maze. Matched by the lever block at the exact calculated position, so nothing else in the site
     * answers the call.
     */
    public static void onLeverUse(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ServerLevel level = player.serverLevel();

        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }

        BlockPos pos = event.getPos();

        if (!level.getBlockState(pos).is(Blocks.LEVER)) {
            return;
        }

        MazeWorld world = MazeChunkGenerator.find(level);

        if (world == null || !pos.equals(BunkerSite.of(world).lever())) {
            return;
        }

        // Cancelling stops the normal click handling, so the lever is not flipped.
        event.setCanceled(true);
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.2F);
        MazeAdvancements.award(player, ADVANCEMENT);
        MazePlayers.leave(player);
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("title.maze_escape.home")));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("subtitle.maze_escape.home")));
    }

    private static boolean isPlayerNear(ServerLevel level, BunkerSite site) {
        // Compared squared to avoid a root: 200 * 200 = 40000. Only X and Z count, so height does
        // not matter.
        double range2 = BUILD_RANGE * BUILD_RANGE;

        for (ServerPlayer player : level.players()) {
            if (site.distanceSquared(player.getX(), player.getZ()) <= range2) {
                return true;
            }
        }

        return false;
    }

    /** Hand a bunker compass to every player in the desert, once per maze generation. */
    private static void giveCompasses(ServerLevel level, MazeWorld world, BunkerSite site) {
        String tag = COMPASS_TAG + MazeGeneration.current();

        for (ServerPlayer player : level.players()) {
            // Spectators are skipped. Players outside the desert are checked again at the next
            // interval.
            if (player.isSpectator() || player.getTags().contains(tag)
                    || !MazeZones.isDesert(world, player.getBlockX(), player.getBlockZ())) {
                continue;
            }

            ItemStack compass = MazeCompasses.bunker(site);

            // With a full inventory the compass is dropped at the player instead.
            if (!player.getInventory().add(compass)) {
                player.drop(compass, false);
            }

            // The tag is added even when the compass was dropped, so each player gets one compass
            // per generation.
            player.addTag(tag);
        }
    }
}
