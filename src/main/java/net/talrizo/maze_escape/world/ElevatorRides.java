/*
 * Tracks elevator rides from the lever pull to the player's arrival in the maze. onLeverUse runs
 * when a lever inside the spawn elevator is right-clicked outside the maze dimension, and calls
 * start for every server player inside the elevator's box. start records a countdown in the static
 * RIDES map, blinds the player and plays the departure sound and shake. onServerTick counts each
 * ride down, rattling at intervals, and calls MazeArrival.arrive when a ride reaches zero.
 */
package net.talrizo.maze_escape.world;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.talrizo.maze_escape.network.MazeNetwork;

/**
 * The lever-triggered elevator ride into the maze: blindness, rattling and camera shake play out over the ride,
 * then the player arrives (see {@link MazeArrival}).
 */
public final class ElevatorRides {
    /** Structure key of the elevator. */
    public static final ResourceKey<Structure> ELEVATOR = ResourceKey.create(Registries.STRUCTURE,
            ResourceLocation.fromNamespaceAndPath("maze_escape", "elevator"));

    /**
     * A ride stored at 70 reaches zero on the seventieth server tick after it starts, and the
     * player arrives on that tick.
     */
    private static final int RIDE_TICKS = 70;
    /**
     * A rattle plays when the remaining count is a multiple of this value, so a 70-tick ride
     * rattles six times: at 60, 50, 40, 30, 20 and 10 ticks left.
     */
    private static final int RATTLE_INTERVAL = 10;
    private static final Map<UUID, Integer> RIDES = new HashMap<>();

    private ElevatorRides() {
    }

    /** Pulling the elevator's lever outside the maze starts a ride for every player inside the cabin. */
    public static void onLeverUse(PlayerInteractEvent.RightClickBlock event) {
        // Only main-hand events in a server level outside the maze count, so one click can't start
        // a ride twice.
        if (event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getLevel() instanceof ServerLevel level)
                || level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }
        BlockPos pos = event.getPos();
        if (!level.getBlockState(pos).is(Blocks.LEVER) || !SpawnElevator.contains(level, pos)) {
            return;
        }
        BoundingBox bb = SpawnElevator.box(level);
        // BoundingBox maxima are inclusive block coordinates while AABB maxima are exclusive, so
        // each maximum gets +1; a box spanning x 0 to 4 becomes 0 to 5.
        AABB shaft = new AABB(bb.minX(), bb.minY(), bb.minZ(), bb.maxX() + 1, bb.maxY() + 1, bb.maxZ() + 1);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, shaft)) {
            start(player);
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The elevator placement check runs on every tick before the empty check, so it doesn't
        // depend on any ride being active.
        SpawnElevator.ensurePlaced(server);

        if (RIDES.isEmpty()) {
            return;
        }
        for (Iterator<Map.Entry<UUID, Integer>> it = RIDES.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Integer> entry = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                // A player who is no longer online loses the ride and is never teleported;
                // removing through the iterator keeps the loop valid.
                it.remove();
                continue;
            }
            int left = entry.getValue() - 1;
            if (left <= 0) {
                it.remove();
                MazeArrival.arrive(player);
            } else {
                entry.setValue(left);
                if (left % RATTLE_INTERVAL == 0) {
                    player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.CHAIN_BREAK,
                            SoundSource.BLOCKS, 1.0F, 0.5F);
                    MazeNetwork.shakePlayer(player, 1.0F, 14);
                }
            }
        }
    }

    private static void start(ServerPlayer player) {
        // A second lever pull during a ride is ignored, so the countdown and effects are not
        // restarted.
        if (RIDES.containsKey(player.getUUID())) {
            return;
        }
        RIDES.put(player.getUUID(), RIDE_TICKS);
        // Blindness outlasts the ride a little; MazeArrival removes it on arrival.
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, RIDE_TICKS + 20, 0, false, false));
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.PISTON_EXTEND,
                SoundSource.BLOCKS, 1.5F, 0.4F);
        MazeNetwork.shakePlayer(player, 1.6F, 8);
    }
}
