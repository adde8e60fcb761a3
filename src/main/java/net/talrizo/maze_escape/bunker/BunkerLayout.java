/*
 * Holds the fixed site-local coordinates of one bunker, which BunkerSite turns into world
 * positions through local, floor and spawnerPos. Each spawner and gate index is a bit position in
 * a BunkerProgress mask, so indexes must be unique and below 32. A gate lists the spawner indexes
 * that must all be done before it opens; the boss gate lists none and waits on the boss defeat
 * flag instead.
 */
package net.talrizo.maze_escape.bunker;

import java.util.List;

import net.minecraft.world.entity.EntityType;

public final class BunkerLayout {
    public static final int LEVER_X = 31;
    public static final int LEVER_Z = 216;

    /**
     * These bounds are inclusive, and BunkerBoss.room adds 1 to each maximum.
     */
    public static final int BOSS_MIN_X = 9;
    public static final int BOSS_MAX_X = 54;
    public static final int BOSS_MIN_Z = 185;
    public static final int BOSS_MAX_Z = 211;
    public static final int BOSS_HEIGHT = 12;
    public static final int BOSS_SPAWN_X = 31;
    public static final int BOSS_SPAWN_Z = 206;

    /**
     * level is the floor number passed to site.floor; x and z are local coordinates.
     */
    public record Spawner(int index, int level, int x, int z, EntityType<?> type) {
    }

    /**
     * The gate is a single z row of blocks spanning minX to maxX and rising height blocks above
     * the floor.
     */
    public record Gate(int index, int level, int minX, int maxX, int z, int height, List<Integer> spawners,
                       boolean boss) {
        /**
         * Integer division rounds down, so 30 and 33 give 31.
         */
        public int centerX() {
            return (minX + maxX) / 2;
        }
    }

    /**
     * Indexes run from 0 to 16, grouped by floor: five on floor 1, eight on floor 2 and four on
     * floor 3.
     */
    public static final List<Spawner> SPAWNERS = List.of(
            new Spawner(0, 1, 13, 42, EntityType.SKELETON),
            new Spawner(1, 1, 24, 36, EntityType.ZOMBIE),
            new Spawner(2, 1, 45, 39, EntityType.SPIDER),
            new Spawner(3, 1, 18, 60, EntityType.HUSK),
            new Spawner(4, 1, 45, 60, EntityType.ZOMBIE),

            new Spawner(5, 2, 18, 90, EntityType.BOGGED),
            new Spawner(6, 2, 12, 84, EntityType.CAVE_SPIDER),
            new Spawner(7, 2, 46, 90, EntityType.SKELETON),
            new Spawner(8, 2, 52, 90, EntityType.BREEZE),
            new Spawner(9, 2, 15, 105, EntityType.HUSK),
            new Spawner(10, 2, 48, 105, EntityType.STRAY),
            new Spawner(11, 2, 15, 117, EntityType.SPIDER),
            new Spawner(12, 2, 48, 117, EntityType.ZOMBIE),

            new Spawner(13, 3, 31, 166, EntityType.STRAY),
            new Spawner(14, 3, 32, 177, EntityType.CAVE_SPIDER),
            new Spawner(15, 3, 11, 172, EntityType.SKELETON),
            new Spawner(16, 3, 52, 172, EntityType.STRAY));

    /**
     * Every gate spans x 30 to 33. Gate 4 at z 212 lies just past the boss room's maximum z of
     * 211.
     */
    public static final List<Gate> GATES = List.of(
            new Gate(0, 1, 30, 33, 55, 6, List.of(0, 1, 2, 3, 4), false),
            new Gate(1, 2, 30, 33, 98, 5, List.of(5, 6, 7, 8), false),
            new Gate(2, 2, 30, 33, 124, 4, List.of(9, 10, 11, 12), false),
            new Gate(3, 3, 30, 33, 184, 4, List.of(13, 14, 15, 16), false),
            new Gate(4, 3, 30, 33, 212, 5, List.of(), true));

    private BunkerLayout() {
    }
}
