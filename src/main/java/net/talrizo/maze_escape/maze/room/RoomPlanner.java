package net.talrizo.maze_escape.maze.room;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.Boulevards;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.maze.sector.Districts;
import net.talrizo.maze_escape.maze.sector.RingRoad;

/**
 * Which rooms a sector holds, and where they sit.
 */
public final class RoomPlanner {

    /**
     * Scopes the symbol sector selection.
     */
    public static final int SYMBOL_SALT = 4_243;

    /**
     * Scopes room placement.
     */
    private static final int ROOM_SALT = 9_001;

    /**
     * Rooms lie within cells MIN_CELL..MAX_CELL inclusive. With span = 15 - size, a size-2 room
     * starts at 1..13 and ends by cell 14.
     */
    private static final int MIN_CELL = 1;
    private static final int MAX_CELL = 14;
    private static final int ATTEMPTS = 24;
    private static final int BASE_ROOMS = 4;
    private static final float SAFE_CHANCE = 0.60f;
    private static final float VILLAGE_CHANCE = 0.35f;
    private static final int VILLAGE_MAX_RING = 3;
    private static final int VILLAGE_SIZE = 3;

    /**
     * Footprint of a symbol room.
     */
    private static final int SYMBOL_SIZE = 2;
    private static final int SYMBOL_MIN_RING = 2;
    private static final int EXTRA_PUZZLES = 2;
    private static final float EXTRA_PUZZLE_CHANCE = 0.45f;
    /**
     * Scopes the per-district key/vault placement.
     */
    public static final int DISTRICT_SALT = 4_247;
    /**
     * Key-puzzle room kinds available districts roll over.
     */
    private static final int KEY_ROOM_TYPES = 8;
    private static final int PARKOUR_SIZE = 3;
    private static final int PUZZLE_SIZE = 2;

    private RoomPlanner() {
    }

    /**
     * Rolls and places the rooms for one sector.
     */
    public static List<MazeRoom> plan(PositionalRandomFactory factory, int sectorX, int sectorZ, int ring) {
        // Every roll below draws from this one sector stream in order. Adding, removing or
        // reordering a draw changes every room placed after it.
        RandomSource random = factory.at(sectorX, ROOM_SALT, sectorZ);
        List<MazeRoom> rooms = new ArrayList<>();

        // The exit room skips isFree, but later rooms still avoid it through overlaps because it
        // is already in the list.
        ExitSite exit = ExitSite.of(factory);
        if (exit.sectorX() == sectorX && exit.sectorZ() == sectorZ) {
            // The exit room goes in first, ahead of every other room.
            rooms.add(new MazeRoom(RoomType.EXIT, sectorX, sectorZ, exit.cellX(), exit.cellZ(),
                    3, random.nextLong(), 0));
        }

        int sym = symbolIndex(factory, sectorX, sectorZ);
        if (sym >= 0) {
            // The symbol index becomes the room's variant. Required placement falls back to a full
            // scan.
            tryPlace(rooms, random, RoomType.SYMBOL, SYMBOL_SIZE, sectorX, sectorZ, sym, ring, true);
        }

        if (RingRoad.isZone(sectorX, sectorZ)) {
            // Both streams are keyed at (0, 0), so every sector derives the identical plan.
            int[][] plan = districtPlan(factory.at(0, DISTRICT_SALT, 0), factory.at(0, SYMBOL_SALT, 0), MazeConfig.RINGS.get());
            for (int slot = 0; slot < plan.length; slot++) {
                int[] p = plan[slot];
                if (p == null) continue;
                if (p[0] == sectorX && p[1] == sectorZ) {
                    // District rooms carry variant slot + 1 (1..8), while all other rooms use 0.
                    tryPlace(rooms, random, RoomType.VAULT, PUZZLE_SIZE, sectorX, sectorZ, slot + 1, ring, true);
                }
                // This is not an else: when a district has one sector, key and vault share it and
                // both are placed.
                if (p[2] == sectorX && p[3] == sectorZ) {
                    RoomType kind = keyRoomType(p[4]);
                    int ksize = puzzleSize(kind);
                    tryPlace(rooms, random, kind, ksize, sectorX, sectorZ, slot + 1, ring, true);
                }
            }
            for (int i = 0; i < EXTRA_PUZZLES; i++) {
                if (random.nextFloat() < EXTRA_PUZZLE_CHANCE) {
                    RoomType kind = keyRoomType(random.nextInt(KEY_ROOM_TYPES));
                    tryPlace(rooms, random, kind, puzzleSize(kind), sectorX, sectorZ, 0, ring, false);
                }
            }
        }

        // The short-circuit means the chance is only drawn for ring 3 and below, so later draws
        // line up differently per ring.
        boolean villageLands = ring <= VILLAGE_MAX_RING && random.nextFloat() < VILLAGE_CHANCE;
        if (villageLands) {
            tryPlace(rooms, random, RoomType.VILLAGE, VILLAGE_SIZE, sectorX, sectorZ, 0, ring, false);
        }

        // Ring 5 gives 4 + 2 = 6 rolls.
        int count = BASE_ROOMS + ring / 2;
        for (int i = 0; i < count; i++) {
            // The SAFE chance is drawn only when i is 0.
            RoomType type = (i == 0 && random.nextFloat() < SAFE_CHANCE) ? RoomType.SAFE : pickType(random, ring);
            // nextBoolean is drawn only for LOOT, which gives it a half chance of a one-cell
            // footprint.
            int size = type == RoomType.LOOT && random.nextBoolean() ? 1 : 2;
            tryPlace(rooms, random, type, size, sectorX, sectorZ, 0, ring, false);
        }
        return List.copyOf(rooms);
    }

    /**
     * The symbol pieces' sectors for this maze — at most one per district, preferring the
     * outermost ring.
     */
    public static List<int[]> symbolSectors(RandomSource random, int rings) {
        // The lowest ring is max(2, road ring), capped at rings.
        int minRing = Math.min(Math.max(SYMBOL_MIN_RING, RingRoad.roadRing()), rings);
        List<List<int[]>> byDistrict = new ArrayList<>();
        // Exactly eight district lists, so angleIndex must return 0..7.
        for (int i = 0; i < 8; i++) byDistrict.add(new ArrayList<>());
        // Outermost ring first; a district left empty falls back to a single sector from minRing out.
        for (int x = -rings; x <= rings; x++) {
            for (int z = -rings; z <= rings; z++) {
                if (MazeGrid.ring(x, z) == rings) byDistrict.get(Districts.angleIndex(x, z)).add(new int[]{x, z});
            }
        }
        for (int x = -rings; x <= rings; x++) {
            for (int z = -rings; z <= rings; z++) {
                int ring = MazeGrid.ring(x, z);
                List<int[]> list = byDistrict.get(Districts.angleIndex(x, z));
                // The fallback takes the first qualifying sector in scan order (x, then z
                // ascending), with no random choice.
                if (list.isEmpty() && ring >= minRing && ring <= rings) list.add(new int[]{x, z});
            }
        }
        List<int[]> chosen = new ArrayList<>();
        for (List<int[]> list : byDistrict) {
            if (list.isEmpty() || chosen.size() >= 8) continue;
            // Entries follow district order, and districts with no sector add nothing and draw
            // nothing.
            chosen.add(list.get(random.nextInt(list.size())));
        }
        return List.copyOf(chosen);
    }

    /**
     * The per-district plan: a vault sector, a key-puzzle sector, and the kind of puzzle room the
     * district rolls for its key. Each entry is {@code {vaultX, vaultZ, keyX, keyZ, keyKind}}; a
     * slot is null when the district has no sector in range. The symbol-owning sector is avoided
     * whenever the district has another sector.
     */
    public static int[][] districtPlan(RandomSource random, RandomSource symbolRandom, int rings) {
        List<int[]> symbolSectors = symbolSectors(symbolRandom, rings);
        // Unlike symbolSectors, there is no SYMBOL_MIN_RING floor here, only the road ring capped
        // at rings.
        int minRing = Math.min(RingRoad.roadRing(), rings);
        int[][] plan = new int[8][];
        for (int district = 0; district < 8; district++) {
            List<int[]> boundary = new ArrayList<>();
            for (int x = -rings; x <= rings; x++) {
                for (int z = -rings; z <= rings; z++) {
                    int ring = MazeGrid.ring(x, z);
                    if (ring < minRing || ring > rings) continue;
                    if (Districts.angleIndex(x, z) == district) boundary.add(new int[]{x, z});
                }
            }
            if (boundary.isEmpty()) continue;
            int[] sym = district < symbolSectors.size() ? symbolSectors.get(district) : null;
            List<int[]> pool = new ArrayList<>();
            for (int[] s : boundary) {
                if (sym != null && s[0] == sym[0] && s[1] == sym[1]) continue;
                pool.add(s);
            }
            // If the symbol sector is the district's only sector, it can still hold the vault.
            if (pool.isEmpty()) pool = boundary;
            int[] vault = pool.get(random.nextInt(pool.size()));
            List<int[]> keyPool = new ArrayList<>();
            for (int[] s : pool) {
                if (s[0] == vault[0] && s[1] == vault[1]) continue;
                keyPool.add(s);
            }
            int[] key = keyPool.isEmpty() ? vault : keyPool.get(random.nextInt(keyPool.size()));
            // Draws per district are vault, key (only when other sectors exist), then kind.
            plan[district] = new int[]{vault[0], vault[1], key[0], key[1], random.nextInt(KEY_ROOM_TYPES)};
        }
        return plan;
    }

    /**
     * The puzzle-room kind for a key index; indices outside 0..6 map to the ledges.
     */
    public static RoomType keyRoomType(int index) {
        // nextInt(KEY_ROOM_TYPES) yields 0..7, so each kind here is equally likely.
        return switch (index) {
            case 0 -> RoomType.PARKOUR;
            case 1 -> RoomType.PLATES;
            case 2 -> RoomType.CLIMB;
            case 3 -> RoomType.LEVERS;
            case 4 -> RoomType.BUTTONS;
            case 5 -> RoomType.HEDGE;
            case 6 -> RoomType.PILLARS;
            default -> RoomType.LEDGES;
        };
    }

    /** The footprint a puzzle/key room of {@code type} needs — three for the parkour, climb,
     * hedge, pillars and ledges rooms, two for the rest. */
    private static int puzzleSize(RoomType type) {
        return switch (type) {
            case PARKOUR, CLIMB, HEDGE, PILLARS, LEDGES -> PARKOUR_SIZE;
            default -> PUZZLE_SIZE;
        };
    }

    /**
     * The world position of the symbol room a piece sits in — null when the index is out of
     * range or the sector holds no symbol room.
     */
    public static BlockPos symbolRoomCenter(MazeWorld world, int index) {
        List<int[]> sectors = symbolSectors(world.positional(0, SYMBOL_SALT, 0), world.rings());
        if (index < 0 || index >= sectors.size()) return null;
        int[] at = sectors.get(index);
        for (MazeRoom room : world.history(at[0], at[1]).rooms()) {
            if (room.type() == RoomType.SYMBOL) {
                // Horizontal centre of the footprint, one block above the floor block.
                return new BlockPos(room.worldMinX() + room.footprint() / 2, RoomColumn.FLOOR + 1,
                        room.worldMinZ() + room.footprint() / 2);
            }
        }
        return null;
    }

    private static int symbolIndex(PositionalRandomFactory factory, int sectorX, int sectorZ) {
        List<int[]> sectors = symbolSectors(factory.at(0, SYMBOL_SALT, 0), MazeConfig.RINGS.get());
        for (int i = 0; i < sectors.size(); i++) {
            int[] at = sectors.get(i);
            if (at[0] == sectorX && at[1] == sectorZ) return i;
        }
        return -1;
    }

    private static boolean tryPlace(List<MazeRoom> rooms, RandomSource random, RoomType type, int size,
                                    int sectorX, int sectorZ, int variant, int ring, boolean required) {
        // Size 2 gives span 13, so starts run 1..13.
        int span = MAX_CELL - MIN_CELL - size + 2;
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            int cx = MIN_CELL + random.nextInt(span);
            int cz = MIN_CELL + random.nextInt(span);
            if (isFree(rooms, ring, sectorX, sectorZ, cx, cz, size)) {
                rooms.add(new MazeRoom(type, sectorX, sectorZ, cx, cz, size, random.nextLong(), variant));
                return true;
            }
        }
        if (!required) return false;
        // The fallback scans z-major from the low corner and takes the first free cell. It draws
        // the room seed only on success.
        for (int cz = MIN_CELL; cz < MIN_CELL + span; cz++) {
            for (int cx = MIN_CELL; cx < MIN_CELL + span; cx++) {
                if (isFree(rooms, ring, sectorX, sectorZ, cx, cz, size)) {
                    rooms.add(new MazeRoom(type, sectorX, sectorZ, cx, cz, size, random.nextLong(), variant));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Room-free cells: off the active boulevards, off every ring road, and apart from the rooms
     * already placed.
     */
    private static boolean isFree(List<MazeRoom> rooms, int ring, int sectorX, int sectorZ, int cellX, int cellZ, int size) {
        // A clash on either axis alone rejects the spot.
        if (Boulevards.isActive(ring) && (Boulevards.intersects(cellX, size) || Boulevards.intersects(cellZ, size))) {
            return false;
        }
        if (RingRoad.blocksRoom(sectorX, sectorZ, cellX, cellZ, size)) return false;
        return !overlaps(rooms, cellX, cellZ, size);
    }

    /** Ring 2 and beyond add the nether and lava kinds. */
    private static RoomType pickType(RandomSource random, int ring) {
        // Ring 2 and beyond uses bands of 25 loot, 12 spawner, 13 ore, 10 quarry, 14 pitfall, 13
        // nether and 13 lava. Inner rings use 35, 15, 15, 15 and 20.
        int roll = random.nextInt(100);
        if (ring >= 2) {
            if (roll < 25) return RoomType.LOOT;
            if (roll < 37) return RoomType.SPAWNER;
            if (roll < 50) return RoomType.ORE;
            if (roll < 60) return RoomType.QUARRY;
            if (roll < 74) return RoomType.PITFALL;
            if (roll < 87) return RoomType.NETHER;
            return RoomType.LAVA;
        }
        if (roll < 35) return RoomType.LOOT;
        if (roll < 50) return RoomType.SPAWNER;
        if (roll < 65) return RoomType.ORE;
        if (roll < 80) return RoomType.QUARRY;
        return RoomType.PITFALL;
    }

    /**
     * Overlap keeps one cell of footprint clearance so rooms read as separate.
     */
    private static boolean overlaps(List<MazeRoom> rooms, int cellX, int cellZ, int size) {
        for (MazeRoom other : rooms) {
            // The +1 demands an empty cell between rooms. Size-2 rooms at x 1 and 4 do not overlap
            // (cell 3 stays free), but x 1 and 3 do.
            boolean overlapX = cellX < other.cellX() + other.size() + 1 && other.cellX() < cellX + size + 1;
            boolean overlapZ = cellZ < other.cellZ() + other.size() + 1 && other.cellZ() < cellZ + size + 1;
            if (overlapX && overlapZ) return true;
        }
        return false;
    }
}
