package net.talrizo.maze_escape.scorch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.room.RoomRenderer;

/**
 * The raised-highway network linking the cities. Every highway runs between two grid-neighbouring city hubs. Roadway
 * decks stand above the ground on stone pillars, with ramps at both ends; some sections have collapsed, leaving a
 * ramp down to the ground and rubble below.
 *
 * <p>The network is computed per column from geometry, so every column that a link crosses renders its own part of
 * the deck regardless of which chunk it lies in.
 */
public final class ScorchHighways {
    /** Distance from the highway centre to the deck edge; the full deck is twice this wide. */
    private static final double HALF_WIDTH = 4.5;
    /** Past this distance from the centre-line the column gets a parapet instead of open roadway. */
    private static final double BARRIER_EDGE = 3.5;
    /**
     * Columns within this distance of the centre-line can hold a pillar, so pillars are about
     * three blocks across.
     */
    private static final double PILLAR_HALF = 1.5;
    /** Roadway height above the interpolated city base. */
    private static final int DECK_HEIGHT = 13;
    /** Length of the access ramps tapering from the ground up to the deck at both ends. */
    private static final int RAMP = 22;
    /** Length of one collapsable section. */
    private static final int SECTION = 40;
    /** Spacing between pillars along the highway. */
    private static final int PILLAR_SPACING = 20;
    /** How many blocks along the highway each pillar spans. */
    private static final int PILLAR_WIDTH = 3;
    /** Length of the ramp descending onto a collapsed section. */
    private static final int COLLAPSE_LENGTH = 12;
    /** Highest Y the deck may reach. */
    private static final int MAX_Y = 124;
    /** Chance per section that the deck has caved in. */
    private static final float GAP_CHANCE = 0.3F;

    /**
     * Separate salts keep the link seed, section collapses, pillar breaks and surface picks apart.
     * SURFACE_SALT + 1 and + 2 are also used, so new salts must avoid 8400 to 8402.
     */
    private static final int LINK_SALT = 8100;
    private static final int SECTION_SALT = 8200;
    private static final int PILLAR_SALT = 8300;
    private static final int SURFACE_SALT = 8400;

    /**
     * One highway between two city hubs, starting at the first hub's inner radius and running towards the second.
     */
    private record Link(double startX, double startZ, double dirX, double dirZ, double length, int startBase, int endBase, int seed) {
    }

    /**
     * ConcurrentHashMap cannot hold null values, so this marker caches "no link". Without it,
     * absent links would be recomputed on every lookup.
     */
    private static final Link NONE = new Link(0, 0, 0, 0, 0, 0, 0, 0);

    private static final BlockState SAND = Blocks.SAND.defaultBlockState();
    private static final BlockState COBBLESTONE = Blocks.COBBLESTONE.defaultBlockState();
    private static final BlockState ANDESITE = Blocks.ANDESITE.defaultBlockState();
    private static final BlockState POLISHED_ANDESITE = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState GRAVEL = Blocks.GRAVEL.defaultBlockState();
    private static final BlockState SMOOTH_STONE = Blocks.SMOOTH_STONE.defaultBlockState();
    private static final BlockState BARRIER = Blocks.SMOOTH_STONE_SLAB.defaultBlockState();
    private static final BlockState IRON_BARS = Blocks.IRON_BARS.defaultBlockState();

    private final PositionalRandomFactory random;
    private final ScorchCities cities;
    /** Noise deciding where sand drifts onto the roadway. */
    private final ImprovedNoise sandNoise;
    /**
     * Shared by every column lookup, so it uses a concurrent map and computeIfAbsent.
     */
    private final Map<Long, Link> links = new ConcurrentHashMap<>();

    public ScorchHighways(PositionalRandomFactory random, ScorchCities cities) {
        this.random = random;
        this.cities = cities;
        this.sandNoise = new ImprovedNoise(random.fromHashOf("maze_escape:highway_sand"));
    }

    /**
     * Renders this column's part of every highway that can cross it: the links leaving its own region and those
     * arriving from the neighbouring regions on the -X and -Z sides.
     *
     * @return whether anything was placed
     */
    public boolean render(int x, int z, int surface, RoomRenderer.ColumnWriter out) {
        if (ScorchZone.distance(x, z, MazeConfig.RINGS.get()) < 76) {
            return false;
        }

        // Regions are 320 blocks wide. floorDiv puts negative coordinates in the right region: x =
        // -1 gives -1, not 0.
        int rx = Math.floorDiv(x, 320);
        int rz = Math.floorDiv(z, 320);
        // Only links leaving this region or arriving from the -X and -Z neighbours are tested.
        boolean any = renderLink(link(rx - 1, rz, true), x, z, surface, out);
        any |= renderLink(link(rx, rz, true), x, z, surface, out);
        any |= renderLink(link(rx, rz - 1, false), x, z, surface, out);
        any |= renderLink(link(rx, rz, false), x, z, surface, out);
        return any;
    }

    /**
     * The highway for the link leaving grid hub ({@code rx}, {@code rz}) — horizontally to the +X hub when
     * {@code horizontal}, otherwise to the +Z hub — or {@code null} when there is none. Results are cached.
     */
    private Link link(int rx, int rz, boolean horizontal) {
        // Bit 0 holds the direction, bits 1–32 hold rz and bits 33–63 hold the low 31 bits of rx.
        long key = (rx & 0x7FFFFFFFL) << 33 | (rz & 0xFFFFFFFFL) << 1 | (horizontal ? 1 : 0);
        // create never returns null, so an absent link is cached as NONE as well.
        Link link = links.computeIfAbsent(key, k -> create(rx, rz, horizontal));

        return link == NONE ? null : link;
    }

    private Link create(int rx, int rz, boolean horizontal) {
        ScorchCities.City a = cities.cityInRegion(rx, rz);
        ScorchCities.City b = horizontal ? cities.cityInRegion(rx + 1, rz) : cities.cityInRegion(rx, rz + 1);
        if (a == null || b == null) {
            return NONE;
        }

        double dx = b.centerX() - a.centerX();
        double dz = b.centerZ() - a.centerZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double dirX = dx / dist;
        double dirZ = dz / dist;
        double length = dist - a.innerRadius() - b.innerRadius();
        // The link must fit both ramps plus one full section: 2 * 22 + 40 = 84 blocks.
        if (length < 2 * RAMP + SECTION) {
            return NONE;
        }

        // The salt differs by direction so the +X and +Z links from one hub get different seeds.
        RandomSource r = random.at(rx, LINK_SALT + (horizontal ? 1 : 0), rz);
        // The start is moved to the block centre to match the x + 0.5 used when rendering.
        return new Link(
                a.centerX() + 0.5 + dirX * a.innerRadius(),
                a.centerZ() + 0.5 + dirZ * a.innerRadius(),
                dirX, dirZ, length, a.base(), b.base(), r.nextInt()
        );
    }

    /** The deck piece of one link at a column, written above the region's surface plan. */
    private boolean renderLink(Link link, int x, int z, int surface, RoomRenderer.ColumnWriter out) {
        if (link == null) {
            return false;
        }

        // t is the distance along the link and side is the distance across it, using the
        // perpendicular (-dirZ, dirX). With direction (1, 0), px = 10 and pz = -3 give t = 10 and
        // side = 3.
        double px = x + 0.5 - link.startX();
        double pz = z + 0.5 - link.startZ();
        double t = px * link.dirX() + pz * link.dirZ();
        if (t < 0 || t > link.length()) {
            return false;
        }
        double side = Math.abs(px * -link.dirZ() + pz * link.dirX());
        if (side > HALF_WIDTH) {
            return false;
        }

        int y = deckY(link, t);
        // Worked example: length 130 gives sections 0 to 3 and last = 3. Only section 1 can
        // collapse, because the check also excludes last - 1.
        int section = (int) (t / SECTION);
        int last = (int) (link.length() / SECTION);
        double into = t - section * (double) SECTION;
        // Sections at either end never collapse.
        RandomSource sections = random.at(section, SECTION_SALT, link.seed());
        boolean collapsed = section > 0 && section < last - 1 && sections.nextFloat() < GAP_CHANCE;

        boolean any = false;
        // Pillars stand along the centre of the deck, away from the ramps.
        boolean pillars = side <= PILLAR_HALF && Math.floorMod((int) t, PILLAR_SPACING) < PILLAR_WIDTH
                && t > RAMP && t < link.length() - RAMP;
        if (pillars) {
            // Pillars stop below the deck's underside course; under a collapse they are broken off lower.
            int top = y - 2;
            if (collapsed) {
                // Keyed by pillar index, so all columns of one pillar break at the same height, 0
                // to 7 blocks lower. If top falls to the surface or below, no pillar blocks are
                // placed.
                top -= random.at((int) t / PILLAR_SPACING, PILLAR_SALT, link.seed()).nextInt(8);
            }
            for (int dy = surface + 1; dy <= top; dy++) {
                out.set(dy, concrete(x, dy, z));
                any = true;
            }
        }

        if (collapsed) {
            if (into < COLLAPSE_LENGTH) {
                // The ramp drops linearly from the deck to the surface over 12 blocks. With y =
                // 80, surface = 67 and into = 6: 80 - 13 * 0.5 = 73.5, which rounds to 74.
                int dy = (int) Math.round(y - (y - surface) * (into / COLLAPSE_LENGTH));
                if (dy > surface) {
                    out.set(dy, road(x, z));
                    any = true;
                }
            } else if (into > SECTION - 3 && y - 3 > surface) {
                // A short stub of bars hangs from the far side of the gap.
                out.set(y - 2, IRON_BARS);
                out.set(y - 3, IRON_BARS);
                any = true;
            } else if (random.at(x, SURFACE_SALT, z).nextFloat() < 0.06F) {
                // The cave-in's rubble on the ground below.
                out.set(surface + 1, COBBLESTONE);
                any = true;
            }
            // A collapsed section skips the deck, underside and parapet entirely.
            return any;
        }

        // A smooth stone underside course beneath the road.
        if (y - 1 > surface) {
            out.set(y - 1, SMOOTH_STONE);
        }
        if (y > surface) {
            out.set(y, road(x, z));
            any = true;

            // The deck edges get a broken slab parapet; the open roadway collects sand in noise pockets.
            if (side > BARRIER_EDGE) {
                // About 80% of edge columns get a slab, leaving gaps in the parapet.
                if (random.at(x, SURFACE_SALT + 1, z).nextFloat() > 0.2F) {
                    out.set(y + 1, BARRIER);
                }
            } else if (sandNoise.noise(x * 0.06, 0, z * 0.06) > 0.45) {
                out.set(y + 1, SAND);
            }
        }

        return any;
    }

    /** Y of the road surface at distance {@code t} along the link, ramped at both ends. */
    private static int deckY(Link link, double t) {
        // The base blends linearly between the two city bases. The rise climbs from 1 at each end
        // to 13 once RAMP is passed: t = 11 gives 1 + 12 * 0.5 = 7.
        double progress = t / link.length();
        double base = link.startBase() + (link.endBase() - link.startBase()) * progress;
        double rise = DECK_HEIGHT;
        if (t < RAMP) {
            rise = 1 + (DECK_HEIGHT - 1) * (t / RAMP);
        } else if (t > link.length() - RAMP) {
            rise = 1 + (DECK_HEIGHT - 1) * ((link.length() - t) / RAMP);
        }

        // The cap also applies on the ramps, so a high base flattens the deck at Y 124.
        return Math.min(MAX_Y, (int) Math.round(base + rise));
    }

    private BlockState road(int x, int z) {
        // 20% andesite, 5% gravel, 75% polished andesite.
        float r = random.at(x, SURFACE_SALT + 2, z).nextFloat();
        if (r < 0.2F) {
            return ANDESITE;
        }
        if (r < 0.25F) {
            return GRAVEL;
        }

        return POLISHED_ANDESITE;
    }

    private BlockState concrete(int x, int y, int z) {
        // Keyed by y as well, so each pillar block varies: 10% andesite, 5% cobblestone, 85%
        // smooth stone.
        float r = random.at(x, y, z).nextFloat();
        if (r < 0.1F) {
            return ANDESITE;
        }
        if (r < 0.15F) {
            return COBBLESTONE;
        }

        return SMOOTH_STONE;
    }
}
