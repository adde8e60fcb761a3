package net.talrizo.maze_escape.maze;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;

/**
 * Lazy chest refill in the maze: a container with a loot table that a player
 * opens is recorded with the current maze day. Once {@link #REFILL_DAYS} days
 * have passed, it gets its loot table back on a later check — but only if the
 * chest is loaded, no player is within {@link #PLAYER_DISTANCE} blocks, and
 * it is empty. Containers in excluded rooms or with excluded loot tables are
 * not recorded.
 */
public final class ChestRefill {

    /** Days since the recorded open before a refill. */
    private static final int REFILL_DAYS = 3;
    private static final int CHECK_INTERVAL = 200;
    private static final double PLAYER_DISTANCE = 24.0;

    private static final Set<RoomType> EXCLUDED_ROOMS = Set.of(
            RoomType.PARKOUR, RoomType.PLATES, RoomType.CLIMB, RoomType.LEVERS,
            RoomType.BUTTONS, RoomType.HEDGE, RoomType.PILLARS, RoomType.LEDGES,
            RoomType.VAULT, RoomType.SYMBOL, RoomType.EXIT);

    private static final List<String> EXCLUDED_TABLES =
            List.of("puzzle_", "vault_", "parkour_elite", "bunker");

    private ChestRefill() {
    }

    public static void onOpen(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }
        BlockPos pos = event.getPos();
        // Only containers whose loot table is still set are recorded. Opening the same position
        // again overwrites its day.
        if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container
                && container.getLootTable() != null) {
            ResourceKey<LootTable> table = container.getLootTable();
            if (isExcluded(table)) {
                return;
            }
            MazeWorld world = MazeChunkGenerator.find(level);
            if (world == null) {
                return;
            }
            MazeRoom room = world.roomAt(pos.getX(), pos.getZ());
            if (room != null && EXCLUDED_ROOMS.contains(room.type())) {
                return;
            }
            ChestRefillState.get(level).record(pos.asLong(), table.location().toString(), currentDay(world));
        }
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        // Checks run every 200 game ticks, not every tick.
        if (level.getGameTime() % CHECK_INTERVAL != 0) {
            return;
        }
        ChestRefillState state = ChestRefillState.get(level);
        if (state.entries().isEmpty()) {
            return;
        }
        long today = currentDay(world);
        // This iterates over a copy because state.remove changes the map inside the loop;
        // iterating the live HashMap would throw ConcurrentModificationException.
        List<Map.Entry<Long, ChestRefillState.Entry>> entries = new ArrayList<>(state.entries().entrySet());
        for (Map.Entry<Long, ChestRefillState.Entry> e : entries) {
            // Example: a chest opened on day 5 becomes eligible from day 8.
            if (today - e.getValue().day() < REFILL_DAYS) {
                continue;
            }
            BlockPos pos = BlockPos.of(e.getKey());
            // Unloaded chests are skipped without loading their chunk, and the entry stays for a
            // later check.
            if (!level.isLoaded(pos)) {
                continue;
            }
            if (!(level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container)) {
                // Block broken or replaced: drop the registry entry.
                state.remove(e.getKey());
                continue;
            }
            // The distance is measured from the block center. Any player found in range postpones
            // the refill.
            if (level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    PLAYER_DISTANCE, false) != null) {
                continue;
            }
            if (!container.isEmpty() || container.getLootTable() != null) {
                continue; // still has items or a pending loot table; check again later
            }
            ResourceLocation id = ResourceLocation.tryParse(e.getValue().table());
            if (id == null) {
                state.remove(e.getKey());
                continue;
            }
            // A fresh loot seed is used, so each refill rolls its loot anew.
            container.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, id), level.random.nextLong());
            container.setChanged();
            // The entry is dropped once refilled; the next open records it again.
            state.remove(e.getKey());
        }
    }

    private static boolean isExcluded(ResourceKey<LootTable> table) {
        String path = table.location().getPath();
        for (String excluded : EXCLUDED_TABLES) {
            // This is a substring match anywhere in the path, not a prefix match.
            if (path.contains(excluded)) {
                return true;
            }
        }
        return false;
    }

    private static long currentDay(MazeWorld world) {
        return world.state().day(MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
    }
}
