/*
 * Tracks loot chests that players open in the maze dimension and gives each its loot table back
 * once enough maze days have passed. onOpen runs on a block right-click and drops the click if the
 * player isn't server-side, the dimension isn't the maze, the block has no loot table, the table
 * is excluded, or the room type is excluded. Otherwise it stores the position, table id and
 * current day in ChestRefillState. tick scans a copy of those entries and restores a table only
 * when the chest is loaded, empty, has no table left and has no player nearby. Both sides compute
 * the day the same way, from the maze state and the configured day and night lengths.
 */
package net.talrizo.maze_escape.maze.loot;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;

public final class ChestRefill {
    /**
     * Minimum age in maze days before a refill; e.g. an entry recorded on day 4 becomes eligible
     * on day 7, since 7 - 4 = 3.
     */
    private static final int REFILL_DAYS = 3;
    /**
     * tick scans only when game time is a multiple of this many ticks.
     */
    private static final int CHECK_INTERVAL = 200;
    /**
     * Any player within this many blocks of the chest centre postpones the refill to a later scan.
     */
    private static final double PLAYER_DISTANCE = 24.0D;

    /**
     * Chests in these room types are never recorded; the check applies only when roomAt finds a
     * room.
     */
    private static final Set<RoomType> EXCLUDED_ROOMS = Set.of(
        RoomType.PARKOUR, RoomType.PLATES, RoomType.CLIMB, RoomType.LEVERS,
        RoomType.BUTTONS, RoomType.HEDGE, RoomType.PILLARS, RoomType.LEDGES,
        RoomType.VAULT, RoomType.SYMBOL, RoomType.EXIT
    );

    /**
     * isExcluded matches these anywhere in the table path, not only at its start; e.g. any path
     * containing "bunker" is skipped.
     */
    private static final List<String> EXCLUDED_TABLES = List.of(
        "puzzle_",
        "vault_",
        "parkour_elite",
        "bunker",
        "box_supplies"
    );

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
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof RandomizableContainerBlockEntity container)) {
            return;
        }
        // A container whose loot table is already cleared has nothing to remember, so it is
        // ignored.
        if (container.getLootTable() == null) {
            return;
        }
        ResourceKey<LootTable> table = container.getLootTable();
        if (isExcluded(table)) {
            return;
        }
        MazeWorld maze = MazeChunkGenerator.find(level);
        if (maze == null) {
            return;
        }
        // Rooms are looked up by x and z only; a position with no room is still recorded.
        MazeRoom room = maze.roomAt(pos.getX(), pos.getZ());
        if (room != null && EXCLUDED_ROOMS.contains(room.type())) {
            return;
        }
        // Recording uses a map put, so reopening a chest that has not been refilled yet overwrites
        // its entry and restarts its day count.
        ChestRefillState.get(level).record(pos.asLong(), table.location().toString(), currentDay(maze));
    }

    public static void tick(ServerLevel level, MazeWorld maze) {
        if (level.getGameTime() % CHECK_INTERVAL != 0) {
            return;
        }
        ChestRefillState state = ChestRefillState.get(level);
        if (state.entries().isEmpty()) {
            return;
        }
        long today = currentDay(maze);
        // Works on a copy because state.remove changes the map inside the loop; iterating the live
        // map would throw ConcurrentModificationException.
        List<Map.Entry<Long, ChestRefillState.Entry>> snapshot = new ArrayList<>(state.entries().entrySet());
        for (Map.Entry<Long, ChestRefillState.Entry> e : snapshot) {
            if (today - e.getValue().day() < REFILL_DAYS) {
                continue;
            }
            BlockPos pos = BlockPos.of(e.getKey());
            // Unloaded chunks keep their entry for a later scan rather than being loaded here.
            if (!level.isLoaded(pos)) {
                continue;
            }
            BlockEntity be = level.getBlockEntity(pos);
            // The block is no longer a randomizable container, so the entry can never apply again
            // and is dropped.
            if (!(be instanceof RandomizableContainerBlockEntity container)) {
                state.remove(e.getKey());
                continue;
            }
            Player nearby = level.getNearestPlayer(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                PLAYER_DISTANCE, false);
            if (nearby != null) {
                continue;
            }
            // A chest still holding a table or any item is left for a later scan; only a rolled
            // and fully emptied chest gets its table back.
            if (container.getLootTable() != null || !container.isEmpty()) {
                continue;
            }
            // The string came from ResourceLocation.toString in onOpen; one that no longer parses
            // is discarded.
            ResourceLocation id = ResourceLocation.tryParse(e.getValue().table());
            if (id == null) {
                state.remove(e.getKey());
                continue;
            }
            // A fresh random seed lets each refill roll differently; setChanged marks the block
            // entity for saving.
            container.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, id), level.random.nextLong());
            container.setChanged();
            state.remove(e.getKey());
        }
    }

    private static boolean isExcluded(ResourceKey<LootTable> table) {
        String path = table.location().getPath();
        for (String prefix : EXCLUDED_TABLES) {
            if (path.contains(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must match OreRegrowth's day computation so that stored days and today share one scale.
     */
    private static long currentDay(MazeWorld maze) {
        return maze.state().day(MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
    }
}
