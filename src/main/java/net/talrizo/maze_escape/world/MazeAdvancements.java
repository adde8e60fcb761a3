/*
 * Grants the mod's maze advancements by path, always through the single criterion named "done".
 * tick is called with the maze level and world. On each night-to-day change it awards FIRST_NIGHT
 * to players standing within the maze rings. Every CHECK_INTERVAL game ticks it looks at the room
 * each non-spectator stands in, awarding SHELTER in safe or village rooms and recording rune
 * visits in symbol rooms. Visited runes are kept as a bitmask in the player's attachment, tagged
 * with the maze generation they belong to.
 */
package net.talrizo.maze_escape.world;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.talrizo.maze_escape.maze.MazeCompasses;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.registry.ModAttachments;

/**
 * Server side of the in-maze advancements. This class only knows their paths and decides WHEN to grant them.
 */
public final class MazeAdvancements {
    public static final String FIRST_NIGHT = "maze/first_night";
    public static final String SHELTER = "maze/shelter";
    public static final String FIRST_RUNE = "maze/first_rune";
    public static final String ALL_RUNES = "maze/all_runes";
    public static final String CODE_CRACKED = "maze/code_cracked";
    public static final String ESCAPED = "maze/escaped";

    /**
     * Each advancement is expected to define a criterion with this name, and award only ever
     * grants that one.
     */
    private static final String CRITERION = "done";

    private static final String RUNES = "visitedRunes";
    private static final String RUNES_GENERATION = "visitedRunesGeneration";
    private static final int CHECK_INTERVAL = 20;
    /**
     * Shared by every call. It is seeded on the first tick in each world, so that tick can
     * never count as dawn.
     */
    private static Boolean wasNight;
    private static MazeWorld boundWorld;

    private MazeAdvancements() {
    }

    /**
     * An unknown path gives a null holder, and then nothing is granted.
     */
    public static void award(ServerPlayer player, String path) {
        AdvancementHolder holder = holder(player, path);
        if (holder != null) {
            player.getAdvancements().award(holder, CRITERION);
        }
    }

    public static boolean isDone(ServerPlayer player, String path) {
        AdvancementHolder holder = holder(player, path);
        // An unknown path counts as not done.
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        boolean night = world.state().isNight();
        if (boundWorld != world) {
            wasNight = night;
            boundWorld = world;
        }
        // Dawn is only the true-to-false change of isNight. wasNight is updated on every tick,
        // before the interval check returns early, so a change between checks is still seen.
        if (wasNight && !night) {
            awardSurvivors(level, world); // dawn — everyone still walking in the maze survived the night
        }
        wasNight = night;

        // Room checks run only when game time is a multiple of 20, for example at 40 and 60.
        if (level.getGameTime() % CHECK_INTERVAL != 0) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            MazeRoom room = world.roomAt(player.getBlockX(), player.getBlockZ());
            // Players outside any room, or in a room but not in its interior, are skipped.
            if (room == null || !room.isInterior(player.getBlockX(), player.getBlockZ())) {
                continue;
            }
            if (room.type() == RoomType.SAFE || room.type() == RoomType.VILLAGE) {
                award(player, SHELTER);
            } else if (room.type() == RoomType.SYMBOL) {
                visitRune(player, world, room.variant());
            }
        }
    }

    private static AdvancementHolder holder(ServerPlayer player, String path) {
        return player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("maze_escape", path));
    }

    private static void awardSurvivors(ServerLevel level, MazeWorld world) {
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            // The ring comes from the sector indexes of X and Z. Only rings 1 through
            // world.rings() count, so ring 0 and anything past the outermost ring earn nothing.
            int ring = MazeGrid.ring(
                    MazeGrid.sectorIndex(player.getBlockX()), MazeGrid.sectorIndex(player.getBlockZ()));
            if (ring >= 1 && ring <= world.rings()) {
                award(player, FIRST_NIGHT);
            }
        }
    }

    private static void visitRune(ServerPlayer player, MazeWorld world, int index) {
        CompoundTag data = player.getData(ModAttachments.MAZE_PLAYER);
        int generation = MazeGeneration.current();
        if (data.getInt(RUNES_GENERATION) != generation) {
            // Runes visited in an earlier maze generation don't count for the new one.
            data.putInt(RUNES, 0);
            data.putInt(RUNES_GENERATION, generation);
        }
        // Each rune variant sets its own bit: visiting variants 0 and 2 gives 0b101 = 5, which has
        // a bit count of 2. Java masks the shift count to five bits, so only indexes 0 to 31 map
        // to distinct bits.
        int visited = data.getInt(RUNES) | (1 << index);
        data.putInt(RUNES, visited);
        player.setData(ModAttachments.MAZE_PLAYER, data);

        award(player, FIRST_RUNE);
        // FIRST_RUNE is granted on every symbol-room visit. ALL_RUNES is granted once the number
        // of distinct rune bits reaches the world's symbol count.
        if (Integer.bitCount(visited) >= MazeCompasses.symbolCount(world)) {
            award(player, ALL_RUNES);
        }
    }
}
