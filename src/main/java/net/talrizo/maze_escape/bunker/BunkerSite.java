package net.talrizo.maze_escape.bunker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.scorch.ScorchZone;

/**
 * Позиция одного из бункеров мира. Бункер занимает {@code SIZE_X × SIZE_Z}
 * блоков от угла {@code (originX, originZ)}; {@link #entrance()} — наземная
 * точка входа, этажи уходят вниз на {@code LEVEL_SPACING} блоков каждый.
 */
public record BunkerSite(int index, int originX, int originZ, int surface) {
    public static final int SIZE_X = 64;
    public static final int SIZE_Z = 226;
    public static final int ENTRANCE_X = 32;
    public static final int ENTRANCE_Z = 8;
    public static final int LEVEL_SPACING = 12;
    /** Сколько этажей под землёй. */
    public static final int LEVELS = 3;
    /** Сколько бункеров расставляется вокруг лабиринта. */
    public static final int COUNT = 3;

    private static final int SALT = 9100;
    /** Расстояние от края лабиринта до входа бункера и его случайный разброс. */
    private static final int MIN_DISTANCE = 1200, SPREAD = 900;
    private static final int ATTEMPTS = 32;
    /** Допустимые пределы высоты поверхности у входа. */
    private static final int MIN_SURFACE = 46, MAX_SURFACE = 72;
    /** Отступ вокруг контура кандидата и шаг, с которым он проверяется. */
    private static final int CLEARANCE = 24, PROBE_STEP = 16;
    /** Запас вокруг контура: по бокам и сзади, спереди (−z), снизу и сверху. */
    private static final int GUARD_MARGIN = 2, GUARD_FRONT = 10, GUARD_BELOW = 3, GUARD_ABOVE = 16;
    /** 60° — ширина сектора вокруг заданного направления. */
    private static final double SECTOR_SPREAD = Math.PI / 3.0;

    private static MazeWorld cachedWorld;
    private static List<BunkerSite> cachedSites;

    /** Первый бункер мира. */
    public static BunkerSite of(MazeWorld world) { return all(world).get(0); }
    public static BunkerSite of(MazeWorld world, int index) { return all(world).get(index); }

    /**
     * Полный набор бункеров мира в фиксированном порядке. Первый ставится
     * в случайном направлении, остальные — в секторах, повёрнутых от него
     * на равные доли полного круга, с разбросом {@code SECTOR_SPREAD}.
     * Кэш сбрасывается при смене {@link MazeWorld}.
     */
    public static synchronized List<BunkerSite> all(MazeWorld world) {
        // The cache is keyed by the identity of the world object, so a new MazeWorld always
        // rebuilds the list. The method is synchronized so concurrent callers never build the list
        // twice or read it half-written.
        if (cachedWorld != world || cachedSites == null) {
            List<BunkerSite> sites = new ArrayList<>();
            // NaN as the angle means no sector, so the first bunker gets a fully random direction.
            BunkerSite anchor = compute(world, 0, Double.NaN);
            sites.add(anchor);
            BlockPos e = anchor.entrance();
            // Entrances are placed at (cos·d, sin·d), so atan2(z, x) recovers the first bunker's
            // angle, up to rounding. With COUNT = 3 the others are centred at base + 120° and base
            // + 240°.
            double base = Math.atan2(e.getZ(), e.getX());
            for (int index = 1; index < COUNT; index++) {
                double fixedAngle = base + (index * Math.PI * 2.0 / COUNT);
                sites.add(compute(world, index, fixedAngle));
            }
            // The list is immutable, so callers cannot alter the shared cache.
            cachedSites = List.copyOf(sites);
            cachedWorld = world;
        }
        return cachedSites;
    }

    /** Бункер, чей контур покрывает мировой {@code pos}; {@code null},
     *  если точка не лежит ни на одном контуре. */
    public static BunkerSite at(MazeWorld world, BlockPos pos) {
        for (BunkerSite site : all(world)) if (site.contains(pos)) return site;
        return null;
    }

    /**
     * Level 0 is the surface. Example: surface 60, level 3 → 60 − 3·12 = 24.
     */
    public int floor(int level) { return surface - level * LEVEL_SPACING; }
    /** Локальная координата → мировая по углу бункера. */
    public BlockPos local(int x, int y, int z) { return new BlockPos(originX + x, y, originZ + z); }
    /** Мировая позиция спавнера: на два блока выше пола его этажа. */
    public BlockPos spawnerPos(BunkerLayout.Spawner spawn) {
        return local(spawn.x(), floor(spawn.level()) + 2, spawn.z());
    }
    /** Наземная точка входа. */
    public BlockPos entrance() { return local(ENTRANCE_X, surface + 1, ENTRANCE_Z); }
    /** Финальный рычаг на нижнем этаже. */
    public BlockPos lever() {
        // Sits on floor(LEVELS), which is surface − 36, two blocks above that floor.
        return local(31, floor(LEVELS) + 2, 216);
    }

    /**
     * The same origin always gives the same seed. The long products may wrap on overflow, and that
     * stays deterministic.
     */
    public long seed() { return ((long) originX * 341873128712L) ^ ((long) originZ * 132897987541L); }

    public boolean contains(BlockPos pos) {
        // All bounds are inclusive. The front margin toward −z is wider (10) than the sides and
        // back (2).
        return pos.getX() >= originX - GUARD_MARGIN && pos.getX() <= originX + SIZE_X + GUARD_MARGIN
                && pos.getZ() >= originZ - GUARD_FRONT && pos.getZ() <= originZ + SIZE_Z + GUARD_MARGIN
                && pos.getY() >= floor(LEVELS) - GUARD_BELOW && pos.getY() <= surface + GUARD_ABOVE;
    }

    /** Квадрат горизонтального расстояния от (x, z) до центра контура бункера. */
    public double distanceSquared(double x, double z) {
        // ENTRANCE_X (32) is half of SIZE_X, so this is the centre along x. Along z it is 226 / 2
        // = 113.
        double center_x = originX + ENTRANCE_X, center_z = originZ + SIZE_Z / 2.0;
        double dx = x - center_x, dz = z - center_z;
        return dx * dx + dz * dz;
    }

    private static BunkerSite compute(MazeWorld world, int index, double fixedAngle) {
        // Randomness depends only on the world and index, so each index lands in the same place on
        // every computation.
        RandomSource rng = world.positional(index, SALT, 0);
        int rings = world.rings();
        // The entrance stays at least 12 + 1200 blocks beyond mazeMax, plus 0..899 from SPREAD.
        int radial = ScorchZone.mazeMax(rings) + 12 + MIN_DISTANCE;
        double center = fixedAngle;
        BunkerSite first = null;
        for (int i = 0; i < ATTEMPTS; i++) {
            double angle = Double.isNaN(center)
                    ? rng.nextDouble() * Math.PI * 2
                    : center + (rng.nextDouble() - 0.5) * SECTOR_SPREAD;
            int distance = radial + rng.nextInt(SPREAD);
            int entranceX = (int) Math.round(Math.cos(angle) * distance);
            int entranceZ = (int) Math.round(Math.sin(angle) * distance);
            // The origin is shifted so the entrance falls exactly on (entranceX, entranceZ).
            int originX = entranceX - ENTRANCE_X;
            int originZ = entranceZ - ENTRANCE_Z;
            BunkerSite site = create(world, index, originX, originZ, rings);
            // The first attempt is kept as a fallback. It is never null after the loop, since
            // ATTEMPTS > 0.
            if (first == null) first = site;
            // Высокогорья не проверяются только для уже построенного первого бункера.
            boolean avoidHighlands = index != 0 || !world.state().isBunkerBuilt();
            if (isClear(world, originX, originZ, rings, avoidHighlands)) return site;
        }
        return first; // ни одна попытка не подошла — берём первую
    }

    private static BunkerSite create(MazeWorld world, int index, int originX, int originZ, int rings) {
        int entranceX = originX + ENTRANCE_X, entranceZ = originZ + ENTRANCE_Z;
        int distance = ScorchZone.distance(entranceX, entranceZ, rings);
        // The surface is clamped to 46..72, so the lowest floor lies between 10 and 36.
        int surface = Mth.clamp(world.scorch().surface(entranceX, entranceZ, distance), MIN_SURFACE, MAX_SURFACE);
        return new BunkerSite(index, originX, originZ, surface);
    }

    private static boolean isClear(MazeWorld world, int originX, int originZ, int rings, boolean avoidHighlands) {
        int minDistance = 100;
        // Sampled every 16 blocks, so only grid points are checked. Along z the range of 274
        // blocks ends at offset 272, leaving the last two blocks unprobed.
        for (int x = originX - CLEARANCE; x <= originX + SIZE_X + CLEARANCE; x += PROBE_STEP)
            for (int z = originZ - CLEARANCE; z <= originZ + SIZE_Z + CLEARANCE; z += PROBE_STEP) {
                // Any sample closer than 100 to the maze by ScorchZone.distance rejects the
                // candidate.
                if (ScorchZone.distance(x, z, rings) < minDistance) return false;
                if (world.scorch().cities().cityAt(x, z) != null) return false;
                if (avoidHighlands && world.scorch().isHighlands(x, z)) return false;
            }
        return true;
    }
}
