package net.talrizo.maze_escape.maze;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The per-world bunker outside the maze: a 64x226-block footprint whose
 * floors stack straight down from the entrance surface, {@link #LEVEL_SPACING}
 * blocks apart.
 *
 * <h2>Placement</h2>
 * <p>The site follows from maze geometry, deterministically per world: the
 * candidate entrance lies at a random angle, 1200..2099 blocks beyond the
 * maze edge ({@code ScorchZone.mazeMax(rings) + 12}), and it is accepted only
 * if the whole footprint plus a margin is far enough from the maze and free
 * of cities. If no candidate qualifies, the first one is used.</p>
 *
 * <h2>Local coordinates</h2>
 * <p>The record stores the footprint origin {@code (originX, originZ)} and the
 * entrance surface height; layout coordinates are local and converted through
 * {@link #local}. The site is cached against the {@link MazeWorld} it was
 * computed for and recomputed when that world changes.</p>
 */
public record BunkerSite(int originX, int originZ, int surface) {

    /** Local footprint (blocks). */
    public static final int SIZE_X = 64;
    public static final int SIZE_Z = 226;
    /** Entrance position in local coordinates. */
    public static final int ENTRANCE_X = 32;
    public static final int ENTRANCE_Z = 8;
    /** Blocks between consecutive level floors. */
    public static final int LEVEL_SPACING = 12;
    /** Deepest level index below the entrance floor. */
    public static final int LEVELS = 3;

    private static final int SALT = 9100;
    /** Minimum distance of the entrance beyond the maze edge. */
    private static final int MIN_DISTANCE = 1200;
    private static final int SPREAD = 900;
    private static final int ATTEMPTS = 32;
    private static final int MIN_SURFACE = 46;
    private static final int MAX_SURFACE = 72;
    /** The footprint plus this scan margin must be clear. */
    private static final int CLEARANCE = 24;
    private static final int PROBE_STEP = 16;

    /** Containment margins for {@link #contains}. */
    private static final int GUARD_MARGIN = 2;
    private static final int GUARD_FRONT = 10;
    private static final int GUARD_BELOW = 3;
    private static final int GUARD_ABOVE = 16;

    private static MazeWorld cachedWorld;
    private static BunkerSite cachedSite;

    /** The world's site, cached per {@link MazeWorld}. */
    public static synchronized BunkerSite of(MazeWorld world) {
        // The cache is keyed on the world instance, so a different world object triggers a
        // recompute even if it describes the same maze. The method is synchronized so only one
        // thread reads or replaces the cached pair at a time.
        if (cachedWorld != world || cachedSite == null) {
            cachedSite = compute(world);
            cachedWorld = world;
        }
        return cachedSite;
    }

    /** Floor height of level {@code level} (0 = the entrance surface). */
    public int floor(int level) {
        // Level 0 is the surface itself; the deepest level, LEVELS = 3, is 36 blocks below it.
        return surface - level * LEVEL_SPACING;
    }

    public BlockPos local(int lx, int y, int lz) {
        return new BlockPos(originX + lx, y, originZ + lz);
    }

    /** The spawner position for {@code spawner}, placed above its floor. */
    public BlockPos spawnerPos(BunkerLayout.Spawner spawner) {
        // The spawner sits two blocks above its level's floor.
        return local(spawner.x(), floor(spawner.level()) + 2, spawner.z());
    }

    public BlockPos entrance() {
        return local(ENTRANCE_X, surface + 1, ENTRANCE_Z);
    }

    /** The lever position on the deepest floor. */
    public BlockPos lever() {
        // Local x 31, z 216, two blocks above the deepest floor: near the far z end, 10 short of
        // SIZE_Z.
        return local(ENTRANCE_X - 1, floor(LEVELS) + 2, 216);
    }

    /** Stable per-site seed derived from the origin. */
    public long seed() {
        // The long constants widen the origin before multiplying, so there is no int overflow. For
        // example, origin (1, 0) gives 341873128712.
        return originX * 341873128712L ^ originZ * 132897987541L;
    }

    /** True if {@code pos} is inside the footprint's box, widened by the
     *  containment margins. Y runs from just below the deepest floor to
     *  above the surface. */
    public boolean contains(BlockPos pos) {
        // The low-z side gets the wider margin of 10 because the entrance is at local z 8. With
        // surface 60, Y runs from 21 to 76.
        return pos.getX() >= originX - GUARD_MARGIN && pos.getX() <= originX + SIZE_X + GUARD_MARGIN
                && pos.getZ() >= originZ - GUARD_FRONT && pos.getZ() <= originZ + SIZE_Z + GUARD_MARGIN
                && pos.getY() >= floor(LEVELS) - GUARD_BELOW && pos.getY() <= surface + GUARD_ABOVE;
    }

    /** Squared horizontal distance to the footprint center. */
    public double distanceSquared(double x, double z) {
        // Half sizes are taken as doubles, so the center is origin plus (32, 113).
        double cx = originX + SIZE_X / 2.0;
        double cz = originZ + SIZE_Z / 2.0;
        double dx = x - cx;
        double dz = z - cz;
        return dx * dx + dz * dz;
    }

    // ---- placement --------------------------------------------------------

    private static BunkerSite compute(MazeWorld world) {
        RandomSource rng = world.positional(0, SALT, 0);
        int rings = world.rings();
        int mazeEdge = ScorchZone.mazeMax(rings) + 12;
        BunkerSite fallback = null;
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            double angle = rng.nextDouble() * Math.PI * 2.0;
            // This is mazeEdge + 1200 + 0..899, so the entrance lands 1200 to 2099 blocks past the
            // edge.
            double distance = mazeEdge + MIN_DISTANCE + rng.nextInt(SPREAD);
            int cx = (int) Math.round(Math.cos(angle) * distance);
            int cz = (int) Math.round(Math.sin(angle) * distance);
            // The origin is shifted back by the entrance offset so the entrance itself lands on
            // (cx, cz).
            BunkerSite candidate = create(world, cx - ENTRANCE_X, cz - ENTRANCE_Z, rings);
            // The first candidate is kept even if it fails isClear; it is the result when all 32
            // attempts fail.
            if (fallback == null) {
                fallback = candidate;
            }
            if (isClear(world, candidate.originX, candidate.originZ, rings)) {
                return candidate;
            }
        }
        // No clear spot found: keep the first candidate.
        return fallback;
    }

    private static BunkerSite create(MazeWorld world, int originX, int originZ, int rings) {
        int ex = originX + ENTRANCE_X;
        int ez = originZ + ENTRANCE_Z;
        // The surface is clamped to 46..72, which puts the deepest floor between 10 and 36.
        int surface = Mth.clamp(world.scorch().surface(ex, ez, ScorchZone.distance(ex, ez, rings)),
                MIN_SURFACE, MAX_SURFACE);
        return new BunkerSite(originX, originZ, surface);
    }

    /** Zone distance at least 100 and no city anywhere under the footprint
     *  (plus margin, sampled on a coarse grid). */
    private static boolean isClear(MazeWorld world, int originX, int originZ, int rings) {
        int buffer = 100;
        // Probes cover local x -24..88 and z -24..248 in steps of 16, which is 8 x 18 = 144
        // samples. Each sample checks zone distance and cities.
        for (int x = originX - CLEARANCE; x <= originX + SIZE_X + CLEARANCE; x += PROBE_STEP) {
            for (int z = originZ - CLEARANCE; z <= originZ + SIZE_Z + CLEARANCE; z += PROBE_STEP) {
                if (ScorchZone.distance(x, z, rings) < buffer) {
                    return false;
                }
                if (world.scorch().cities().cityAt(x, z) != null) {
                    return false;
                }
            }
        }
        return true;
    }
}
