/*
 * Spawns villagers and a cat in a village room once, when a player is near it and the room is
 * loaded. tick runs every 40 game ticks and scans the 3x3 sectors around each player for village
 * rooms that the world state has not marked as populated. A room within 48 blocks horizontally of
 * its centre, with both corners loaded, goes through populate and is then marked, so later scans
 * skip it. populate seeds its randomness from the room seed and places every mob on the floor
 * around the village centre.
 */
package net.talrizo.maze_escape.maze.room;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.event.EventHooks;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;

/**
 * Spawns villagers and a cat in a village room once, when a player comes
 * near and the room is loaded. The populated flag is kept in the world
 * state so a room is never populated twice.
 */
public final class VillagePopulator {

    /**
     * 40 ticks is every two seconds at the normal 20 ticks per second.
     */
    private static final int CHECK_INTERVAL = 40;
    private static final double TRIGGER_DISTANCE = 48.0;
    private static final int VILLAGERS = 4;

    /** Spawn offsets from the village centre; the last one is the cat's. */
    private static final int[][] SPAWN_OFFSETS = {
        {-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {0, -1}
    };

    private VillagePopulator() {}

    public static void tick(ServerLevel level, MazeWorld world) {
        if (level.getGameTime() % CHECK_INTERVAL != 0) return;

        // Squared distance avoids a square root: 48 * 48 = 2304.
        final double reachSq = TRIGGER_DISTANCE * TRIGGER_DISTANCE;
        for (ServerPlayer player : level.players()) {
            int sectorX = MazeGrid.sectorIndex(player.getBlockX());
            int sectorZ = MazeGrid.sectorIndex(player.getBlockZ());
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Only sectors the world reports as shiftable have their room history scanned.
                    if (!world.isShiftable(sectorX + dx, sectorZ + dz)) continue;
                    for (MazeRoom room :
                            world.history(sectorX + dx, sectorZ + dz).rooms()) {
                        if (room.type() != RoomType.VILLAGE
                                || world.state().isVillagePopulated(room.key())) continue;
                        // Dividing by 2.0 keeps a half-block centre for odd footprints.
                        double cx = room.worldMinX() + room.footprint() / 2.0;
                        double cz = room.worldMinZ() + room.footprint() / 2.0;
                        double ddx = player.getX() - cx;
                        double ddz = player.getZ() - cz;
                        // Only x and z count, so the player's height does not matter.
                        if (ddx * ddx + ddz * ddz > reachSq) continue;
                        // Both corners of the room must be loaded.
                        if (!level.isLoaded(new BlockPos(room.worldMinX(), 40,
                                room.worldMinZ())) || !level.isLoaded(new BlockPos(
                                room.worldMaxX(), 40, room.worldMaxZ()))) continue;
                        populate(level, room);
                        // Marked straight after spawning, so another player, or an overlapping
                        // sector scan in the same tick, finds the flag and skips the room.
                        world.state().markVillagePopulated(room.key());
                    }
                }
            }
        }
    }

    private static void populate(ServerLevel level, MazeRoom room) {
        RandomSource random = RandomSource.create(room.seed());
        // The bell sits 3 + villageCenter() = 13 blocks in from the room's minimum corner on both
        // axes.
        int bellX = room.worldMinX() + 3 + RoomRenderer.villageCenter();
        int bellZ = room.worldMinZ() + 3 + RoomRenderer.villageCenter();

        for (int i = 0; i < VILLAGERS; i++) {
            // With 4 villagers and 5 offsets, i % 5 takes only the four diagonal offsets, leaving
            // {0, -1} for the cat.
            int[] offset = SPAWN_OFFSETS[i % SPAWN_OFFSETS.length];
            spawn(level, EntityType.VILLAGER.create(level), bellX + offset[0],
                bellZ + offset[1], random);
        }
        // 4 % 5 = 4 picks the last offset, {0, -1}, one block toward negative z from the bell.
        int[] door = SPAWN_OFFSETS[4 % SPAWN_OFFSETS.length];
        spawn(level, EntityType.CAT.create(level), bellX + door[0], bellZ + door[1], random);
    }

    private static void spawn(ServerLevel level, Mob mob, int x, int z, RandomSource random) {
        // Skips a mob that the entity type failed to create.
        if (mob == null) return;
        // Height 41 stands the mob on the floor at 40; the +0.5 centres it in the block, and the
        // yaw is random from 0 to 360 degrees.
        mob.moveTo(x + 0.5, 41.0, z + 0.5,
            random.nextFloat() * 360.0f, 0.0f);
        // Runs the spawn finalisation as a STRUCTURE spawn with no group data, so spawn-time setup
        // and event hooks apply before the mob is added.
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(mob.blockPosition()),
            MobSpawnType.STRUCTURE, null);
        // Persistent, so the villagers and cat do not despawn when players move away.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
    }
}
