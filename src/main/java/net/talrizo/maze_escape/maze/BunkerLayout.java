package net.talrizo.maze_escape.maze;

import java.util.List;

import net.minecraft.world.entity.EntityType;

/**
 * The bunker's layout as pure data: the lever, the boss room, every spawner and gate, in
 * site-local coordinates.
 */
public final class BunkerLayout {
    /** The escape lever's position. */
    public static final int LEVER_X = 31;
    /**
     * Site-local; a lever click only triggers the escape at exactly this position.
     */
    public static final int LEVER_Z = 216;

    /** The boss room bounds. */
    public static final int BOSS_MIN_X = 9;
    /**
     * Max bounds are inclusive; the room box adds one block to them.
     */
    public static final int BOSS_MAX_X = 54;
    public static final int BOSS_MIN_Z = 185;
    public static final int BOSS_MAX_Z = 211;
    /**
     * The room spans from the level-3 floor up to floor + BOSS_HEIGHT + 1.
     */
    public static final int BOSS_HEIGHT = 12;

    /** Where the boss spawns. */
    public static final int BOSS_SPAWN_X = 31;
    public static final int BOSS_SPAWN_Z = 206;

    /**
     * Each index is a bit in the progress mask, so indexes must be unique and below 32. Gates list
     * these indexes.
     */
    public static final List<Spawner> SPAWNERS = List.of(
            // Level 1, behind gate 0.
            new Spawner(0, 1, 13, 42, EntityType.SKELETON),
            new Spawner(1, 1, 24, 36, EntityType.ZOMBIE),
            new Spawner(2, 1, 45, 39, EntityType.SPIDER),
            new Spawner(3, 1, 18, 60, EntityType.HUSK),
            new Spawner(4, 1, 45, 60, EntityType.ZOMBIE),
            // Level 2, behind gate 1.
            new Spawner(5, 2, 18, 90, EntityType.BOGGED),
            new Spawner(6, 2, 12, 84, EntityType.CAVE_SPIDER),
            new Spawner(7, 2, 46, 90, EntityType.SKELETON),
            new Spawner(8, 2, 52, 90, EntityType.BREEZE),
            // Level 2, behind gate 2.
            new Spawner(9, 2, 15, 105, EntityType.HUSK),
            new Spawner(10, 2, 48, 105, EntityType.STRAY),
            new Spawner(11, 2, 15, 117, EntityType.SPIDER),
            new Spawner(12, 2, 48, 117, EntityType.ZOMBIE),
            // Level 3, behind gate 3.
            new Spawner(13, 3, 31, 166, EntityType.STRAY),
            new Spawner(14, 3, 32, 177, EntityType.CAVE_SPIDER),
            new Spawner(15, 3, 11, 172, EntityType.SKELETON),
            new Spawner(16, 3, 52, 172, EntityType.STRAY));

    /**
     * Each gate index is also a progress bit. Every door lies in a single row at its z, one block
     * above the floor.
     */
    public static final List<Gate> GATES = List.of(
            new Gate(0, 1, 30, 33, 55, 6, List.of(0, 1, 2, 3, 4), false),
            new Gate(1, 2, 30, 33, 98, 5, List.of(5, 6, 7, 8), false),
            new Gate(2, 2, 30, 33, 124, 4, List.of(9, 10, 11, 12), false),
            new Gate(3, 3, 30, 33, 184, 4, List.of(13, 14, 15, 16), false),
            // The boss door, opened by the boss's death.
            new Gate(4, 3, 30, 33, 212, 5, List.of(), true));

    private BunkerLayout() {
    }

    /** One trial spawner: its level, position and the entity it summons. */
    public record Spawner(int index, int level, int x, int z, EntityType<?> type) {
    }

    /** One gate: its door blocks, the lamp above them, and the spawners (or boss) that open it. */
    public record Gate(int index, int level, int minX, int maxX, int z, int height, List<Integer> spawners,
                       boolean boss) {
        public int centerX() {
            // Integer division: (30 + 33) / 2 = 31.
            return (minX + maxX) / 2;
        }
    }
}
