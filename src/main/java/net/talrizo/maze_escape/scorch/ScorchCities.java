package net.talrizo.maze_escape.scorch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SmokerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;
import net.minecraft.world.level.storage.loot.LootTable;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.room.RoomRenderer;

/**
 * The Scorch city generator: streets and several lot types on a coarse grid —
 * towers, low buildings, rubble lots, plazas and empty ground. Buildings are open
 * inside, furnished per room with loot, and have floors reached by ladder. Towers
 * can lean or be stripped to a steel skeleton, broken wall tops sprout rebar, and
 * sand drifts pile up toward the rim.
 *
 * <p>City layout is derived from world coordinates and region seeds, so it is
 * deterministic and independent of which tiles happen to generate first; each
 * lot's contents depend only on its own cell.</p>
 */
public final class ScorchCities {

    // Loot tables for building rooms.
    public static final ResourceKey<LootTable> RUINS_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("maze_escape", "chests/scorch_ruins"));
    public static final ResourceKey<LootTable> RUINS_LOOT_OFFICE =
            loot("chests/scorch_office");
    public static final ResourceKey<LootTable> RUINS_LOOT_KITCHEN =
            loot("chests/scorch_kitchen");
    public static final ResourceKey<LootTable> RUINS_LOOT_INFIRMARY =
            loot("chests/scorch_infirmary");
    public static final ResourceKey<LootTable> RUINS_LOOT_STORE =
            loot("chests/scorch_store");
    public static final ResourceKey<LootTable> RUINS_LOOT_STORAGE =
            loot("chests/scorch_storage");
    public static final ResourceKey<LootTable> RUINS_LOOT_ARMORY =
            loot("chests/scorch_armory");

    // Shorter aliases used by the furniture code.
    private static final ResourceKey<LootTable> LOOT_KITCHEN    = RUINS_LOOT_KITCHEN;
    private static final ResourceKey<LootTable> LOOT_INFIRMARY  = RUINS_LOOT_INFIRMARY;
    private static final ResourceKey<LootTable> LOOT_STORE      = RUINS_LOOT_STORE;
    private static final ResourceKey<LootTable> LOOT_STORAGE    = RUINS_LOOT_STORAGE;
    private static final ResourceKey<LootTable> LOOT_ARMORY     = RUINS_LOOT_ARMORY;

    /** Size of one city region, in blocks. */
    public static final int REGION = 320;
    /** Chance that a region holds a city at all. */
    private static final float CITY_CHANCE = 0.55f;
    /** Margin a city keeps from its region's edges, so cities never touch. */
    private static final int CENTER_MARGIN = 8;
    /** Blocks farther out than this fraction of the radius are empty ground. */
    private static final double INNER = 0.8;
    /** Cities never generate within this distance of the spawn. */
    private static final int KEEP_OUT = 100;

    // Clamp ranges for city and outlier floor heights.
    private static final int BASE_MIN = 40;
    private static final int BASE_MAX = 48;
    private static final int OUTLIER_BASE_MIN = 30;
    private static final int OUTLIER_BASE_MAX = 100;
    private static final int OUTLIER_SPREAD = 70;
    /** Highest block a city structure column may reach. */
    private static final int MAX_TOP = 124;

    // Lot grid: a street band every BLOCK blocks; lot blocks are the rest.
    private static final int BLOCK = 28;
    private static final int STREET = 6;
    private static final int LOT = BLOCK - STREET; // 22

    /** Height of one floor in blocks. */
    private static final int FLOOR_HEIGHT = 5;
    /** Chance that a chest spot actually gets a loot chest. */
    private static final float CHEST_CHANCE = 0.75f;

    // Decay.
    /** Horizontal shift per level of a leaning tower above its lean start. */
    private static final double LEAN_RATE = 0.3;
    /** Extra sand depth piled up toward a city's rim. */
    private static final double BURY_EDGE = 7.0;

    // Independent random channels for city generation.
    private static final int CITY_SALT = 6100;
    /**
     * Distinct salts keep each purpose's random stream apart. Changing one reshapes every city
     * already generated from it.
     */
    private static final int LOT_SALT = 6200;
    private static final int LAMP_SALT = 6400;
    private static final int STREET_SALT = 6500;
    private static final int REBAR_SALT = 6600;
    private static final int GROUND_SALT = 6700;
    private static final int ROOM_SALT = 6800;
    private static final int FURNITURE_SALT = 6900;

    public enum Kind {
        /** A tall building, possibly leaning or skeletal. */
        TOWER,
        /** A low building. */
        BUILDING,
        /** A building brought down to a rubble mound. */
        COLLAPSED,
        /** An open plaza with a sandstone statue in the middle. */
        PLAZA,
        /** An empty lot of plain ground. */
        EMPTY
    }

    /**
     * One building lot: a structure whose origin corner sits inside its lot
     * rectangle. All measures are in blocks.
     *
     * @param lean      whether upper floors drift over (towers only)
     * @param skeleton  whether the upper part is an exposed frame (towers only)
     */
    public record Lot(Kind kind, int minU, int minV, int width, int depth, int height,
                      int tilt, int doorSide, BlockState wall, BlockState floor,
                      boolean lean, int leanX, int leanZ, int leanStart,
                      boolean skeleton, int skeletonStart) {
    }

    /**
     * A building standing apart from the city grid, around and beyond the city's rim,
     * built on the natural surface at its own position.
     */
    public record Outlier(int x, int z, int base, Lot lot) {
    }

    /**
     * One city region's layout — every field is derived deterministically from the
     * region coordinates and the Scorch seed.
     */
    public record City(int centerX, int centerZ, int radius, int base, long seed,
                       double size, List<Outlier> outliers) {

        public double distance(int x, int z) {
            double dx = x - centerX;
            double dz = z - centerZ;
            return Math.sqrt(dx * dx + dz * dz);
        }

        public double innerRadius() {
            return radius * INNER;
        }

        public boolean isInner(int x, int z) {
            return distance(x, z) <= innerRadius();
        }

        /**
         * How much of the city ground is fully flat: 1 through the inner area, 0
         * beyond the rim, smoothly blended between — keeping the rim seamless
         * against the surrounding ruins.
         */
        public double flatten(int x, int z) {
            double d = distance(x, z) / radius;
            if (d >= 1.0) {
                return 0;
            }
            if (d <= INNER) {
                return 1;
            }
            // t runs from 1 at the inner edge to 0 at the rim, and smoothstep meets both sides
            // with zero slope. At d = 0.9, t = 0.5 and the result is 0.5.
            double t = (1 - d) / (1 - INNER);
            return t * t * (3 - 2 * t);
        }
    }

    /** Source of the natural surface height at a world position. */
    @FunctionalInterface
    public interface SurfaceSampler {
        int naturalSurface(int x, int z);
    }

    // Canonical blocks, compared by identity and used as defaults.
    private static final BlockState SAND = Blocks.SAND.defaultBlockState();
    private static final BlockState GRAVEL = Blocks.GRAVEL.defaultBlockState();
    private static final BlockState COARSE_DIRT = Blocks.COARSE_DIRT.defaultBlockState();
    private static final BlockState COBBLESTONE = Blocks.COBBLESTONE.defaultBlockState();
    private static final BlockState ANDESITE = Blocks.ANDESITE.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState STONE_BRICKS = Blocks.STONE_BRICKS.defaultBlockState();
    private static final BlockState CRACKED_STONE_BRICKS = Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
    private static final BlockState SMOOTH_STONE = Blocks.SMOOTH_STONE.defaultBlockState();
    private static final BlockState BLACKSTONE = Blocks.BLACKSTONE.defaultBlockState();
    private static final BlockState POLISHED_BLACKSTONE = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState SMOOTH_SANDSTONE = Blocks.SMOOTH_SANDSTONE.defaultBlockState();
    private static final BlockState CUT_SANDSTONE = Blocks.CUT_SANDSTONE.defaultBlockState();
    private static final BlockState CHISELED_SANDSTONE = Blocks.CHISELED_SANDSTONE.defaultBlockState();
    private static final BlockState SANDSTONE = Blocks.SANDSTONE.defaultBlockState();
    private static final BlockState IRON_BARS = Blocks.IRON_BARS.defaultBlockState();
    private static final BlockState GLASS = Blocks.GLASS.defaultBlockState();
    private static final BlockState DEAD_BUSH = Blocks.DEAD_BUSH.defaultBlockState();

    // --- Furniture ---
    private static final BlockState LADDER =
            Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.EAST);
    private static final BlockState CHEST =
            Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH);
    private static final BlockState BARREL =
            Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP);
    private static final BlockState BARREL_EMPTY = BARREL;
    private static final BlockState BOOKSHELF = Blocks.BOOKSHELF.defaultBlockState();
    private static final BlockState LECTERN = Blocks.LECTERN.defaultBlockState();
    private static final BlockState CRAFTING_TABLE = Blocks.CRAFTING_TABLE.defaultBlockState();
    private static final BlockState FURNACE = Blocks.FURNACE.defaultBlockState();
    private static final BlockState SMOKER = Blocks.SMOKER.defaultBlockState();
    private static final BlockState WATER_CAULDRON =
            Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3);
    private static final BlockState BREWING_STAND = Blocks.BREWING_STAND.defaultBlockState();
    private static final BlockState GRINDSTONE = Blocks.GRINDSTONE.defaultBlockState();
    private static final BlockState CHIPPED_ANVIL = Blocks.CHIPPED_ANVIL.defaultBlockState();
    /** Desk or table top (office and kitchen furniture). */
    private static final BlockState DESK =
            Blocks.DARK_OAK_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP);
    private static final BlockState COBWEB = Blocks.COBWEB.defaultBlockState();
    private static final BlockState HANGING_LANTERN =
            Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
    private static final BlockState WHITE_CARPET = Blocks.WHITE_CARPET.defaultBlockState();
    private static final BlockState WHITE_BED = Blocks.WHITE_BED.defaultBlockState();

    private static final BlockState[] BEDS = {
            Blocks.RED_BED.defaultBlockState(),
            Blocks.BLUE_BED.defaultBlockState(),
            Blocks.GREEN_BED.defaultBlockState(),
            Blocks.BROWN_BED.defaultBlockState(),
    };
    /** Apartment carpets, picked per 4x4 patch. */
    private static final BlockState[] CARPETS = {
            Blocks.RED_CARPET.defaultBlockState(),
            Blocks.BROWN_CARPET.defaultBlockState(),
            Blocks.LIGHT_GRAY_CARPET.defaultBlockState(),
            Blocks.CYAN_CARPET.defaultBlockState(),
    };
    private static final BlockState[] WALLS = {
            Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState(),
            Blocks.GRAY_CONCRETE.defaultBlockState(),
            SMOOTH_SANDSTONE,
            STONE_BRICKS,
            Blocks.POLISHED_ANDESITE.defaultBlockState(),
            CUT_SANDSTONE,
            Blocks.TERRACOTTA.defaultBlockState(),
            Blocks.WHITE_TERRACOTTA.defaultBlockState(),
    };
    private static final BlockState[] FLOORS = {
            SMOOTH_STONE,
            Blocks.POLISHED_ANDESITE.defaultBlockState(),
            STONE_BRICKS,
            SMOOTH_SANDSTONE,
    };

    private final PositionalRandomFactory random;
    private final SurfaceSampler sampler;
    private final ImprovedNoise damageNoise;
    private final ImprovedNoise blastNoise;
    private final ImprovedNoise holeNoise;
    private final ImprovedNoise buryNoise;

    /**
     * Caches each region's layout, including regions without a city, so cityAt stays cheap across
     * the many columns of one region.
     */
    private final Map<Long, Optional<City>> regions = new ConcurrentHashMap<>();

    public ScorchCities(PositionalRandomFactory random, SurfaceSampler sampler) {
        this.random = random;
        this.sampler = sampler;
        // Each noise has its own fixed seed name, so the four fields are independent of each other
        // and stable for a world.
        this.damageNoise = new ImprovedNoise(random.fromHashOf("maze_escape:city_damage"));
        this.blastNoise = new ImprovedNoise(random.fromHashOf("maze_escape:city_blast"));
        this.holeNoise = new ImprovedNoise(random.fromHashOf("maze_escape:city_holes"));
        this.buryNoise = new ImprovedNoise(random.fromHashOf("maze_escape:city_bury"));
    }

    /** @return the city containing (x, z), or {@code null} for open ruins. */
    public City cityAt(int x, int z) {
        int regionX = Math.floorDiv(x, REGION);
        int regionZ = Math.floorDiv(z, REGION);
        City city = cityInRegion(regionX, regionZ);
        // A column on the rim itself counts as outside.
        if (city == null || city.distance(x, z) >= city.radius()) {
            return null;
        }
        return city;
    }

    /** @return the city in the given region, or {@code null}. */
    public City cityInRegion(int regionX, int regionZ) {
        // Region X goes in the high 32 bits and Z in the low 32. The mask stops a negative Z from
        // sign-extending over the X half, so (0, -1) and (-1, -1) get different keys.
        long key = ((long) regionX << 32) | (regionZ & 0xFFFFFFFFL);
        // The Optional lets regions without a city be cached too, since ConcurrentHashMap cannot
        // hold null values. computeIfAbsent builds each region at most once, even when columns are
        // rendered on several threads.
        return regions.computeIfAbsent(key,
                        k -> Optional.ofNullable(createCity(regionX, regionZ)))
                .orElse(null);
    }

    /**
     * Depth of drifted sand in a city column: noisy ridges everywhere, rising
     * toward the rim.
     */
    public int sandLevel(City city, int x, int z) {
        double d = city.distance(x, z) / city.radius();
        // This is 0 up to 45% of the radius and 1 from 80% on.
        double edge = smoothstep((d - 0.45) / 0.35);
        double ridge = 1.0 - Math.abs(buryNoise.noise(x * 0.035, 0, z * 0.035));
        // The ridge term ranges from -1.5 in the troughs to 3.5 on a crest, and the edge term adds
        // up to 7 more. A crest at the rim rounds to 11; negative values clamp to 0.
        double level = ridge * ridge * 5.0 - 1.5 + edge * BURY_EDGE;
        return Math.max(0, (int) Math.round(level));
    }

    // ------------------------------------------------------------------
    //  City ground and structures
    // ------------------------------------------------------------------

    /** Renders a city's ground surface and the structures covering a single column. */
    public void render(City city, int x, int z, int base, RoomRenderer.ColumnWriter out) {
        ColumnBuffer buf = new ColumnBuffer(base);
        int dx = x - city.centerX();
        int dz = z - city.centerZ();
        // floorDiv keeps columns west or north of the center in the right cell: dx = -3 gives i =
        // -1 and su = 25.
        int i = Math.floorDiv(dx, BLOCK);
        int j = Math.floorDiv(dz, BLOCK);
        int su = dx - i * BLOCK;
        int sv = dz - j * BLOCK;

        // The first STREET columns of each 28-block cell along either axis are street, so streets
        // run between all lots, and lx and lz below fall in 0..21.
        if (su < STREET || sv < STREET) {
            street(city, x, z, i, j, su, sv, base, buf);
        } else {
            Lot own = lot(city, i, j);
            int lx = su - STREET;
            int lz = sv - STREET;
            switch (own.kind()) {
                case COLLAPSED -> rubble(own, x, z, lx, lz, base, buf);
                case PLAZA -> plaza(x, z, lx, lz, base, buf);
                default -> ground(x, z, base, buf);
            }
        }

        // Structures covering this column: the neighbouring lots whose buildings may reach it.
        for (int di = -1; di <= 1; di++) {
            for (int dj = -1; dj <= 1; dj++) {
                Lot s = lot(city, i + di, j + dj);
                if (s.kind() == Kind.TOWER || s.kind() == Kind.BUILDING) {
                    int bx = city.centerX() + (i + di) * BLOCK + STREET;
                    int bz = city.centerZ() + (j + dj) * BLOCK + STREET;
                    building(s, bx, bz, x, z, base, buf);
                }
            }
        }

        // Sand goes in last so it only fills cells that stayed empty after ground and structures.
        buf.flush(out, sandLevel(city, x, z));
    }

    /**
     * Renders any detached building of a nearby city covering this column.
     *
     * @return whether an outlier was rendered here
     */
    public boolean renderOutliers(int x, int z, int surface, RoomRenderer.ColumnWriter out) {
        int regionX = Math.floorDiv(x, REGION);
        int regionZ = Math.floorDiv(z, REGION);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                City city = cityInRegion(regionX + dx, regionZ + dz);
                if (city == null) {
                    continue;
                }
                // The first outlier covering the column wins and ends the search. Regions are
                // scanned in a 3x3 block because an outlier can stand up to radius * 0.95 + 69
                // blocks from its city's center, which can lie in a neighbouring region.
                for (Outlier outlier : city.outliers()) {
                    if (renderOutlier(outlier, x, z, surface, out)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean renderOutlier(Outlier outlier, int x, int z, int surface, RoomRenderer.ColumnWriter out) {
        Lot lot = outlier.lot();
        int pad = reach(lot);
        if (x < outlier.x() - pad || x >= outlier.x() + lot.width() + pad
                || z < outlier.z() - pad || z >= outlier.z() + lot.depth() + pad) {
            return false;
        }

        // The buffer starts at the lower of surface and base, so both the foundation and the whole
        // building fit. With surface 50 and base 55, cells 51..54 become foundation wall. With
        // surface 60 and base 55, the buffer starts at 55.
        int surfaceBase = Math.min(surface, outlier.base());
        ColumnBuffer buf = new ColumnBuffer(surfaceBase);
        boolean footprint = x >= outlier.x() && x < outlier.x() + lot.width()
                && z >= outlier.z() && z < outlier.z() + lot.depth();
        if (footprint) {
            // Fill the foundation between the local natural surface and the building's base.
            for (int y = surface + 1; y < outlier.base(); y++) {
                buf.set(y, wallBlock(lot, x, y, z));
            }
        }
        building(lot, outlier.x(), outlier.z(), x, z, outlier.base(), buf);
        double ridge = 1.0 - Math.abs(buryNoise.noise(x * 0.05, 3, z * 0.05));
        int drift = Math.max(0, (int) Math.round(ridge * ridge * 4.0 - 1.0));
        // The sand count is measured from the buffer bottom, so it is offset by surface -
        // surfaceBase. With surface 60, base 55 and drift 2, cells 56..62 fill with sand where
        // empty.
        buf.flush(out, Math.max(0, surface + drift - surfaceBase));
        return true;
    }

    // ------------------------------------------------------------------
    //  Layout
    // ------------------------------------------------------------------

    private City createCity(int regionX, int regionZ) {
        RandomSource rng = random.at(regionX, CITY_SALT, regionZ);
        // Every layout value below comes from this one stream in a fixed draw order. Adding,
        // removing or reordering a draw changes every city in existing worlds.
        if (rng.nextFloat() >= CITY_CHANCE) {
            return null;
        }
        // City size: small, medium or large.
        double size;
        int radius;
        float roll = rng.nextFloat();
        if (roll < 0.35f) {
            // Radii: small 40..64, medium 64..100, large 100..140.
            radius = 40 + rng.nextInt(25);
            size = 0.6;
        } else if (roll < 0.8f) {
            radius = 64 + rng.nextInt(37);
            size = 1.0;
        } else {
            radius = 100 + rng.nextInt(41);
            size = 1.3;
        }
        int margin = radius + CENTER_MARGIN;
        // The center may fall anywhere that keeps the whole circle at least CENTER_MARGIN inside
        // the region. span is 305 - 2 * radius, so radius must stay at most 152 or nextInt gets a
        // bound of zero or less and throws. The largest radius here, 140, gives a span of 25.
        int span = REGION - 2 * margin + 1;
        int centerX = regionX * REGION + margin + rng.nextInt(span);
        int centerZ = regionZ * REGION + margin + rng.nextInt(span);

        // Keep the area around the spawn free of cities.
        int rings = MazeConfig.RINGS.get();
        // Rejects a city whose circle would come within KEEP_OUT of the spawn, measured with
        // ScorchZone.distance.
        if (ScorchZone.distance(centerX, centerZ, rings) < KEEP_OUT + radius) {
            return null;
        }

        int base = Mth.clamp(sampler.naturalSurface(centerX, centerZ), BASE_MIN, BASE_MAX);
        long seed = rng.nextLong();
        List<Outlier> outliers = new ArrayList<>();
        int count = 2 + rng.nextInt(4);
        for (int n = 0; n < count; n++) {
            double angle = rng.nextDouble() * Math.PI * 2.0;
            // Outliers ring the city from just inside its rim to 69 blocks beyond it.
            double distance = radius * 0.95 + rng.nextInt(OUTLIER_SPREAD);
            Kind kind = rng.nextFloat() < 0.7f ? Kind.TOWER : Kind.BUILDING;
            int width = 10 + rng.nextInt(7);
            int depth = 10 + rng.nextInt(7);
            // Subtracting half the size makes (ox, oz) the footprint corner, with the drawn point
            // at its middle.
            int ox = centerX + (int) Math.round(Math.cos(angle) * distance) - width / 2;
            int oz = centerZ + (int) Math.round(Math.sin(angle) * distance) - depth / 2;
            int outlierBase = Mth.clamp(sampler.naturalSurface(ox + width / 2, oz + depth / 2),
                    OUTLIER_BASE_MIN, OUTLIER_BASE_MAX);
            // minU and minV are 0, so the outlier's (x, z) is the footprint corner itself.
            Lot lot = makeLot(rng, kind, 0, 0, width, depth, size, outlierBase);
            // All draws for this outlier are made before the keep-out test, so dropping one leaves
            // the later outliers where they were.
            if (ScorchZone.distance(ox, oz, rings) >= KEEP_OUT) {
                outliers.add(new Outlier(ox, oz, outlierBase, lot));
            }
        }
        return new City(centerX, centerZ, radius, base, seed, size, List.copyOf(outliers));
    }

    /**
     * The lot in grid cell (i, j): kind decided from the cell's distance to the
     * center (towers cluster inside and thin out toward the edge), and geometry
     * fixed here.
     */
    private Lot lot(City city, int i, int j) {
        // Both halves of the city seed are folded into the cell coordinates, so the same grid cell
        // gets a different lot in each city.
        RandomSource rng = random.at(i + (int) city.seed(), LOT_SALT, j + (int) (city.seed() >> 32));
        int rx = city.centerX() + i * BLOCK + STREET;
        int rz = city.centerZ() + j * BLOCK + STREET;

        // This is the distance of the lot's center. t is 1 at the city center and 0 from the inner
        // radius outward.
        double d = city.distance(rx + LOT / 2, rz + LOT / 2);
        double t = 1.0 - Math.min(1.0, d / city.innerRadius());
        // Small cities get fewer towers; big cities get more.
        double towerBoost = city.size() < 0.8 ? 0.5 : city.size() > 1.1 ? 1.2 : 1.0;
        Kind kind;
        float roll = rng.nextFloat();
        // The thresholds are cumulative. For a medium city at its center: tower below 0.45,
        // building below 0.65, rubble below 0.80, plaza the rest. At the inner edge, tower drops
        // to 0.10 and building to 0.55. Small cities halve the tower band.
        if (roll < (0.10 + 0.35 * t) * towerBoost) {
            kind = Kind.TOWER;
        } else if (roll < 0.55 + 0.10 * t) {
            kind = Kind.BUILDING;
        } else if (roll < 0.80) {
            kind = Kind.COLLAPSED;
        } else {
            kind = Kind.PLAZA;
        }
        // Every corner of the whole lot must lie in the inner city area.
        boolean fits = city.isInner(rx, rz) && city.isInner(rx + LOT - 1, rz)
                && city.isInner(rx, rz + LOT - 1) && city.isInner(rx + LOT - 1, rz + LOT - 1);
        if (!fits) {
            // The kind is overridden only after the roll and before the geometry draws, so an
            // EMPTY lot still consumes the same random values as any other.
            kind = Kind.EMPTY;
        }

        // Asymmetric footprint: a corner offset plus independent width and depth, so
        // the standing buildings don't read as a grid of stamped boxes.
        int width = 12 + rng.nextInt(9);
        int depth = 12 + rng.nextInt(9);
        int minU = 1 + rng.nextInt(LOT - 1 - width);
        int minV = 1 + rng.nextInt(LOT - 1 - depth);
        return makeLot(rng, kind, minU, minV, width, depth, city.size(), city.base());
    }

    private static Lot makeLot(RandomSource rng, Kind kind, int minU, int minV,
                               int width, int depth, double size, int base) {
        int height = switch (kind) {
            // Before the clamp, tower heights scale with city size: 18..42 when small, 30..70 when
            // medium, 39..91 when large.
            case TOWER -> (int) Math.round((30 + rng.nextInt(41)) * size);
            case BUILDING -> 6 + rng.nextInt(13);
            default -> 5 + rng.nextInt(5);
        };
        // Caps the roof at least three blocks below MAX_TOP, leaving room for rebar. The outer max
        // keeps the bounds ordered when base is high. With base 40, a tower tops out at height 81.
        height = Mth.clamp(height, FLOOR_HEIGHT - 1, Math.max(FLOOR_HEIGHT - 1, MAX_TOP - base - 3));
        // The total tilt across the width is under 40% of the height; for example, height 20 gives
        // 0..7. The max keeps nextInt's bound at least 1.
        int tilt = rng.nextInt(Math.max(1, height * 2 / 5));
        int doorSide = rng.nextInt(4);
        BlockState wall = WALLS[rng.nextInt(WALLS.length)];
        BlockState floor = FLOORS[rng.nextInt(FLOORS.length)];

        boolean lean = kind == Kind.TOWER && rng.nextFloat() < 0.25f;
        // The lean direction and start are drawn even for lots that do not lean, keeping the draw
        // count the same for every kind.
        int dir = rng.nextInt(4);
        int leanX = dir == 0 ? 1 : dir == 1 ? -1 : 0;
        int leanZ = dir == 2 ? 1 : dir == 3 ? -1 : 0;
        // The lean starts between 30% and 50% of the height; for example, 12..20 for height 40.
        int leanStart = height * (3 + rng.nextInt(3)) / 10;

        // An occasional tower lost its outer shell: an open frame above
        // a little over half its height.
        boolean skeleton = kind == Kind.TOWER && rng.nextFloat() < 0.4f;
        int skeletonStart = height * 55 / 100;

        return new Lot(kind, minU, minV, width, depth, height, tilt, doorSide, wall, floor,
                lean, leanX, leanZ, leanStart, skeleton, skeletonStart);
    }

    /** Horizontal reach of a lot's leaning upper floors beyond its base footprint. */
    private static int reach(Lot lot) {
        // The shift at the roof is floor((height - leanStart) * LEAN_RATE), never more than height
        // * LEAN_RATE, so this bound covers it with a block to spare. Height 40 gives 13.
        return lot.lean() ? (int) Math.ceil(lot.height() * LEAN_RATE) + 1 : 0;
    }

    // ------------------------------------------------------------------
    //  Street grid
    // ------------------------------------------------------------------

    private void street(City city, int x, int z, int i, int j, int su, int sv,
                        int base, RoomRenderer.ColumnWriter buf) {
        // Where two streets cross there is no sidewalk. Otherwise rows 0 and STREET - 1 of the
        // band, next to the lots on either side, are sidewalk.
        boolean corner = su < STREET && sv < STREET;
        boolean sidewalk;
        if (corner) {
            sidewalk = false;
        } else if (su < STREET) {
            sidewalk = su == 0 || su == STREET - 1;
        } else {
            sidewalk = sv == 0 || sv == STREET - 1;
        }

        // A per-column roll, so street texture does not depend on render order.
        float cell = random.at(x, STREET_SALT, z).nextFloat();
        BlockState top;
        if (sidewalk) {
            top = cell < 0.2f ? COBBLESTONE : SMOOTH_STONE;
        } else {
            // Blackstone asphalt with cracked and gravel patches.
            top = cell < 0.10f ? BLACKSTONE : cell < 0.16f ? GRAVEL : POLISHED_BLACKSTONE;
        }
        buf.set(base, top);

        // Streetlights at some street crossings.
        if (su == 0 && sv == 0) {
            // Seeded per crossing with the city seed folded into the salt, so lamps differ between
            // cities.
            RandomSource lamp = random.at(i, LAMP_SALT + (int) city.seed(), j);
            if (lamp.nextFloat() < 0.4f) {
                int height = 2 + lamp.nextInt(5);
                for (int y = base + 1; y <= base + height; y++) {
                    buf.set(y, IRON_BARS);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    //  Buildings (towers and low buildings)
    // ------------------------------------------------------------------

    /**
     * Paints whatever part of a building covers this column: the floor plate, the
     * outer walls and the furnished interior, with upper levels shifted for a
     * leaning tower and the top broken off by damage.
     */
    private void building(Lot lot, int bx, int bz, int x, int z, int base,
                          RoomRenderer.ColumnWriter out) {
        int lx0 = bx + lot.minU();
        int lz0 = bz + lot.minV();
        int width = lot.width();
        int depth = lot.depth();
        int reach = reach(lot);
        if (x < lx0 - reach || x >= lx0 + width + reach
                || z < lz0 - reach || z >= lz0 + depth + reach) {
            return;
        }
        int top = base + lot.height();
        for (int y = base; y <= top; y++) {
            int k = y - base;
            // This is the level's shift in the lean direction. It is zero up to leanStart, then
            // grows 0.3 per level, so ten levels past the start move the floor three blocks. At k
            // == 0 it is always zero, so the ground plate never moves.
            int dx = lot.lean() ? (int) Math.floor(Math.max(0, k - lot.leanStart()) * LEAN_RATE) : 0;
            // Maps the column back into the unshifted footprint, so each upper level is drawn as
            // the base plan moved by the shift. Cells outside that plan are skipped for this level
            // only.
            int bu = x - lx0 - dx * lot.leanX();
            int bv = z - lz0 - dx * lot.leanZ();
            if (bu < 0 || bv < 0 || bu >= width || bv >= depth) {
                continue;
            }
            if (y == base) {
                out.set(y, lot.floor());
                continue;
            }
            int wx = lx0 + bu;
            int wz = lz0 + bv;
            // Damage is read at the footprint position, so the broken skyline travels with a
            // leaning floor. The floor of base + 2 keeps at least two wall levels standing however
            // deep the damage.
            int face = Math.max(base + 2, top - damage(lot, wx, wz, bu));
            if (y > face) {
                continue;
            }
            boolean facade = bu == 0 || bv == 0 || bu == width - 1 || bv == depth - 1;
            BlockState block = facade ? facade(lot, wx, y, wz, bu, bv, k)
                    : interior(lot, wx, y, wz, bu, bv, k, top, face, out);
            // A null leaves whatever the column already holds at this height, such as ground
            // written earlier, rather than clearing it.
            if (block != null) {
                out.set(y, block);
            }

            // Rebar sticking up from a broken-off wall top.
            if (facade && y == face && face < top) {
                RandomSource rust = random.at(wx, REBAR_SALT, wz);
                if (rust.nextFloat() < 0.15f) {
                    int stack = 1 + rust.nextInt(3);
                    for (int s = 1; s <= stack && y + s <= MAX_TOP; s++) {
                        out.set(y + s, IRON_BARS);
                    }
                }
            }
        }
    }

    /** An outer wall block, or {@code null} for a window, doorway or blast hole. */
    private BlockState facade(Lot lot, int wx, int y, int wz, int bu, int bv, int k) {
        int width = lot.width();
        int depth = lot.depth();
        boolean ou = bu == 0 || bu == width - 1;
        boolean ov = bv == 0 || bv == depth - 1;
        if (ou && ov) {
            return wallBlock(lot, wx, y, wz);      // corner posts carry every floor
        }
        int t = ou ? bv : bu;                      // distance along the wall
        int level = k % FLOOR_HEIGHT;

        // From skeletonStart up, the shell becomes uprights every third column plus the
        // floor-plate rows. Corners have already returned solid above.
        if (lot.skeleton() && k >= lot.skeletonStart()) {
            // Exposed frame: uprights every third column plus the floor plates,
            // with scattered iron bars between them.
            if (t % 3 == 0 || level == 0) {
                return wallBlock(lot, wx, y, wz);
            }
            return random.at(wx, y, wz).nextFloat() < 0.2f ? IRON_BARS : null;
        }

        // Sides: 0 at bv == 0, 1 at bu == width - 1, 2 at bv == depth - 1, 3 at bu == 0.
        int side = bv == 0 ? 0 : bu == width - 1 ? 1 : bv == depth - 1 ? 2 : 3;
        // Sides 1 and 3 run along v, so their middle is depth / 2.
        int center = side != 0 && side != 2 ? depth / 2 : width / 2;
        // The ladder corner: bu 0..3, bv 0..4.
        boolean nearLadder = bu <= 3 && bv <= 4;
        // Doorway in the middle of the door side.
        if (side == lot.doorSide() && Math.abs(t - center) <= 1 && k <= 3) {
            return null;
        }
        // Window rows on every floor, mostly with the glass broken out.
        if (t % 3 == 1 && (level == 2 || level == 3)) {
            return random.at(wx, y, wz).nextFloat() < 0.15f ? GLASS : null;
        }
        // Blast holes, kept away from the ladder corner.
        if (!nearLadder && blastNoise.noise(wx * 0.18, y * 0.18, wz * 0.18) > 0.52) {
            return null;
        }
        return wallBlock(lot, wx, y, wz);
    }

    /** An interior cell: ladder, floors, and scattered loot furniture. */
    private BlockState interior(Lot lot, int wx, int y, int wz, int bu, int bv,
                               int k, int top, int face, RoomRenderer.ColumnWriter out) {
        // The ladder faces east, so it backs onto the wall at bu == 0, which the nearLadder test
        // keeps clear of blast holes. It stops below the broken top so its last cell opens onto
        // the roof.
        if (bu == 1 && bv == 2) {
            return y < face ? LADDER : null;       // the ladder column
        }
        // Only columns whose top was not broken keep a roof.
        if (y == top && face == top) {
            return lot.floor();                    // intact roof
        }
        // This corner is the chest spot. Its floor plate never gets a hole, so the chest at level
        // 1 above it always stands on floor.
        boolean stair = bu == lot.width() - 2 && bv == lot.depth() - 2;
        int level = k % FLOOR_HEIGHT;
        if (level == 0) {
            // A floor plate with holes; the chest spot always keeps its floor.
            if (hasFloor(lot, wx, y, wz, k) || stair) {
                return lot.floor();
            }
            return null;
        }
        // Everything in a storey needs the plate at its bottom, tested at that plate's y and k. A
        // hole there leaves this column of the storey empty.
        if (stair || hasFloor(lot, wx, y - level, wz, k - level)) {
            // Rooms are keyed by the footprint origin and the storey index, so every cell of one
            // storey agrees on its room.
            Room room = room(lot, wx - bu, wz - bv, k / FLOOR_HEIGHT);
            if (level == 1 && stair) {
                // The chest spot holds the room's loot chest most of the time.
                if (random.at(wx, y - 1, wz).nextFloat() < CHEST_CHANCE) {
                    container(CHEST, room.loot(), y, wx, wz, out);
                }
                return null;
            }
            if (isClearance(lot, bu, bv)) {
                return null;                       // walkway to ladder and entrance
            }
            return furnish(lot, room, wx, y, wz, bu, bv, level,
                    y + FLOOR_HEIGHT - level <= face, out);
        }
        return null;                               // no floor below: open air
    }

    /**
     * Whether the floor plate at this cell holds. Holes come from noise and are
     * more common on the skeletal upper levels.
     */
    private boolean hasFloor(Lot lot, int wx, int y, int wz, int k) {
        boolean upper = lot.skeleton() && k >= lot.skeletonStart();
        double threshold = upper ? 0.20 : 0.45;
        return holeNoise.noise(wx * 0.3, y * 0.3, wz * 0.3) < threshold;
    }

    /** The room type of a floor — one per building floor, so rooms stay coherent. */
    private Room room(Lot lot, int lx0, int lz0, int floorIndex) {
        RandomSource rng = random.at(lx0, ROOM_SALT + floorIndex, lz0);
        // Ground-floor shops and kitchens in some low buildings.
        if (floorIndex == 0 && lot.kind() == Kind.BUILDING && rng.nextFloat() < 0.35f) {
            return rng.nextBoolean() ? Room.STORE : Room.KITCHEN;
        }
        Room[] pool = lot.kind() == Kind.TOWER ? TOWER_ROOMS : BUILDING_ROOMS;
        return pool[rng.nextInt(pool.length)];
    }

    /** Cells kept free of furniture: around the ladder and inside the door. */
    private static boolean isClearance(Lot lot, int bu, int bv) {
        // Keeps bu 0..2, bv 1..3 clear around the ladder at (1, 2).
        if (bu <= 2 && bv >= 1 && bv <= 3) {
            return true;
        }
        int width = lot.width();
        int depth = lot.depth();
        int cuz = width / 2;
        int cvz = depth / 2;
        // A strip three wide and two deep inside the doorway, on the side picked by doorSide,
        // numbered as in facade.
        return switch (lot.doorSide()) {
            case 0 -> bv <= 2 && Math.abs(bu - cuz) <= 1;
            case 1 -> bu >= width - 3 && Math.abs(bv - cvz) <= 1;
            case 2 -> bv >= depth - 3 && Math.abs(bu - cuz) <= 1;
            default -> bu <= 2 && Math.abs(bv - cvz) <= 1;
        };
    }

    /**
     * One sparsely furnished interior slot. The room type decides what may spawn
     * here; most slots stay bare. A lantern hangs in the middle of the ceiling and
     * cobwebs gather in the upper corners.
     */
    private BlockState furnish(Lot lot, Room room, int wx, int y, int wz,
                               int bu, int bv, int level, boolean ceiling,
                               RoomRenderer.ColumnWriter out) {
        int width = lot.width();
        int depth = lot.depth();
        boolean edge = bu == 1 || bv == 1 || bu == width - 2 || bv == depth - 2;
        boolean corner = (bu == 1 || bu == width - 2) && (bv == 1 || bv == depth - 2);
        // Seeded per column, not per height, so sparse is the same on every level and storey of
        // this column. That is what stacks bookshelves and barrels two high.
        RandomSource rng = random.at(wx, FURNITURE_SALT, wz);
        float sparse = rng.nextFloat();
        Direction facing = inward(bu, bv, width, depth);

        // Level 4 is the last cell under the next plate.
        if (level == 4) {     // just under the ceiling: lantern and cobwebs
            if (ceiling && bu == width / 2 && bv == depth / 2) {
                return HANGING_LANTERN;
            }
            return corner && sparse < 0.35f ? COBWEB : null;
        }
        // Beds stand on the first level above the floor.
        if (level == 1) {
            BlockState bed = bed(lot, room, wx, wz, bu, bv);
            if (bed != null) {
                return bed;
            }
        }
        if (!edge) {
            return level == 1 ? center(room, wx, wz, bu, bv, sparse, rng) : null;
        }
        // Wall pieces stop at level 2, leaving level 3 bare.
        if (level > 2) {     // wall furniture is at most two blocks high
            return null;
        }
        // crate writes its barrel directly and yields null, so nothing is set again over it.
        BlockState up = switch (room) {
            case OFFICE -> level == 1
                    ? (sparse < 0.35f ? BOOKSHELF
                    : sparse < 0.42f ? LECTERN.setValue(LecternBlock.FACING, facing) : sparse < 0.5f ? CRAFTING_TABLE : null)
                    : (sparse < 0.35f ? BOOKSHELF : null);
            case APARTMENT -> level == 1
                    ? (sparse < 0.12f ? crate(LOOT_STORAGE, y, wx, wz, out)
                    : sparse < 0.20f ? Blocks.FLOWER_POT.defaultBlockState() : null)
                    : null;
            case KITCHEN -> level == 1
                    ? (sparse < 0.12f ? FURNACE.setValue(FurnaceBlock.FACING, facing)
                    : sparse < 0.22f ? SMOKER.setValue(SmokerBlock.FACING, facing)
                    : sparse < 0.32f ? WATER_CAULDRON
                    : sparse < 0.45f ? crate(LOOT_KITCHEN, y, wx, wz, out)
                    : sparse < 0.55f ? CRAFTING_TABLE : null)
                    : null;
            case INFIRMARY -> level == 1
                    ? (sparse < 0.15f ? BREWING_STAND
                    : sparse < 0.30f ? WATER_CAULDRON
                    : sparse < 0.45f ? crate(LOOT_INFIRMARY, y, wx, wz, out) : null)
                    : null;
            // On level 2 the same sparse value gives a plain barrel, which sits on the loot barrel
            // below when sparse < 0.20.
            case STORE, STORAGE -> sparse < 0.5f
                    ? (level == 1 && sparse < 0.20f
                    ? crate(room == Room.STORE ? LOOT_STORE : LOOT_STORAGE, y, wx, wz, out)
                    : BARREL_EMPTY) : null;
            case ARMORY -> level == 1
                    ? (sparse < 0.10f
                    ? GRINDSTONE.setValue(GrindstoneBlock.FACE, AttachFace.FLOOR).setValue(GrindstoneBlock.FACING, facing)
                    : sparse < 0.18f
                    ? CHIPPED_ANVIL.setValue(AnvilBlock.FACING, facing.getClockWise())
                    : sparse < 0.40f ? crate(LOOT_ARMORY, y, wx, wz, out) : null)
                    : null;
        };
        return up;
    }

    /**
     * Bed placement: a bed along the back wall of an apartment, and a row of white
     * beds along the back wall of an infirmary.
     */
    private BlockState bed(Lot lot, Room room, int wx, int wz, int bu, int bv) {
        int width = lot.width();
        int depth = lot.depth();
        // A two-block bed runs east along the back wall, with its foot at bu 3 and head at bu 4.
        // Both halves are tested against the clearance, so a bed is never drawn as a single half.
        if (room == Room.APARTMENT && width > 7 && bv == depth - 2
                && (bu == 3 || bu == 4)) {
            if (isClearance(lot, 3, depth - 2) || isClearance(lot, 4, depth - 2)) {
                return null;
            }
            BedPart part = bu == 3 ? BedPart.FOOT : BedPart.HEAD;
            // The colour depends only on the footprint origin, so both halves and every apartment
            // bed in a building match. floorMod keeps negative coordinates in range.
            BlockState bed = BEDS[Math.floorMod((wx - bu) * 7 + (wz - bv) * 3, BEDS.length)];
            return bed.setValue(BedBlock.FACING, Direction.EAST).setValue(BedBlock.PART, part);
        }
        // Infirmary beds stand every third column from bu 2, running south with the head against
        // the back wall.
        if (room == Room.INFIRMARY && depth > 6 && bu % 3 == 2 && bu < width - 2
                && (bv == depth - 2 || bv == depth - 3)) {
            if (isClearance(lot, bu, depth - 2) || isClearance(lot, bu, depth - 3)) {
                return null;
            }
            BedPart part = bv == depth - 2 ? BedPart.HEAD : BedPart.FOOT;
            return WHITE_BED.setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, part);
        }
        return null;
    }

    /**
     * Floor furnishing for the center of a room: desks on a grid, carpets, storage
     * barrels, and the odd block of sand.
     */
    private BlockState center(Room room, int wx, int wz, int bu, int bv, float sparse, RandomSource rng) {
        if (sparse < 0.03f) {
            return SAND;
        }
        return switch (room) {
            case OFFICE -> bu % 3 == 2 && bv % 3 == 2 ? DESK : null;
            case APARTMENT -> sparse < 0.45f
                    ? CARPETS[Math.floorMod(Math.floorDiv(wx, 4) + Math.floorDiv(wz, 4), CARPETS.length)] : null;
            case KITCHEN -> bu % 4 == 2 && bv % 4 == 2 ? DESK : null;
            case INFIRMARY -> sparse < 0.30f ? WHITE_CARPET : null;
            case STORAGE -> bu % 3 != 0 && bv % 4 == 2 && sparse < 0.7f ? BARREL_EMPTY : null;
            default -> null;
        };
    }

    /** Room types, each with the loot table of its chests. */
    private enum Room {
        OFFICE(RUINS_LOOT_OFFICE),
        APARTMENT(RUINS_LOOT),
        KITCHEN(RUINS_LOOT_KITCHEN),
        INFIRMARY(RUINS_LOOT_INFIRMARY),
        STORE(RUINS_LOOT_STORE),
        STORAGE(RUINS_LOOT_STORAGE),
        ARMORY(RUINS_LOOT_ARMORY);

        private final ResourceKey<LootTable> loot;

        Room(ResourceKey<LootTable> loot) {
            this.loot = loot;
        }

        ResourceKey<LootTable> loot() {
            return loot;
        }
    }

    /** Room pools for towers and low buildings; repeated entries weigh the pick. */
    private static final Room[] TOWER_ROOMS = {
            Room.OFFICE, Room.OFFICE, Room.OFFICE, Room.STORAGE,
            Room.INFIRMARY, Room.ARMORY, Room.APARTMENT,
    };

    private static final Room[] BUILDING_ROOMS = {
            Room.APARTMENT, Room.APARTMENT, Room.KITCHEN, Room.STORAGE,
            Room.INFIRMARY, Room.OFFICE, Room.ARMORY,
    };

    /** Places a loot barrel; returns {@code null} since the barrel is already written. */
    private BlockState crate(ResourceKey<LootTable> table, int y, int wx, int wz,
                             RoomRenderer.ColumnWriter out) {
        container(BARREL, table, y, wx, wz, out);
        return null;
    }

    /** The direction from a wall block toward the room's interior. */
    private static Direction inward(int bu, int bv, int width, int depth) {
        if (bu == 1) {
            return Direction.EAST;
        }
        if (bu == width - 2) {
            return Direction.WEST;
        }
        if (bv == 1) {
            return Direction.SOUTH;
        }
        return Direction.NORTH;
    }

    /** Places a container at (y, wx, wz), wiring its loot table when its block entity is created. */
    private void container(BlockState chest, ResourceKey<LootTable> table, int y, int wx, int wz,
                           RoomRenderer.ColumnWriter out) {
        // The loot seed comes from the position, so the same spot regenerates with the same loot.
        // The table is attached once the block entity exists.
        long seed = random.at(wx, y, wz).nextLong();
        out.setWithEntity(y, chest, be -> {
            if (be instanceof RandomizableContainer container) {
                container.setLootTable(table, seed);
            }
        });
    }

    // ------------------------------------------------------------------
    //  Rubble lots, plazas and bare ground
    // ------------------------------------------------------------------

    /**
     * A building brought down: a mound whose height tapers from the centre to the
     * rim, with occasional rebar and a strip of wall poking up through the middle.
     */
    private void rubble(Lot lot, int wx, int wz, int lx, int lz, int base,
                        RoomRenderer.ColumnWriter out) {
        // Offsets from the lot center, 10.5 for a 22-wide lot, so lx 10 and 11 sit symmetrically
        // at -0.5 and 0.5.
        double du = lx - (LOT / 2.0 - 0.5);
        double dv = lz - (LOT / 2.0 - 0.5);
        // Normalised by half the lot width, so the mound is a circle of radius width / 2 centred
        // on the lot, whatever minU and minV are.
        double dist = Math.hypot(du, dv) / (lot.width() / 2.0);
        if (dist >= 1.0) {
            ground(wx, wz, base, out);
            return;
        }
        out.set(base, lot.floor());
        // Height falls off from the center. Height 7 at dist 0.5 gives 7 * 0.5^1.3, about 2.8,
        // before noise.
        int mound = (int) Math.round(lot.height() * Math.pow(1.0 - dist, 1.3)
                + damageNoise.noise(wx * 0.3, 0, wz * 0.3) * 1.5);
        for (int y = base + 1; y <= base + mound; y++) {
            out.set(y, rubbleBlock(lot, wx, y, wz));
        }
        // Occasional rebar on top of the heap.
        RandomSource rng = random.at(wx, REBAR_SALT, wz);
        if (mound > 2 && rng.nextFloat() < 0.08f) {
            out.set(base + mound + 1, IRON_BARS);
        }
        // A remaining strip of wall poking up through the mound.
        if (Math.abs(dv) < 0.6 && Math.abs(du) < (lot.width() / 2.0) * 0.7) {
            // The strip reaches up to height + 4 above the base, less noise, and is capped at
            // MAX_TOP. Blast noise punches gaps in it.
            int tip = base + lot.height() + 4
                    - (int) (Math.abs(damageNoise.noise(wx * 0.25, 5, wz * 0.25)) * 6);
            for (int y = base + mound + 1; y <= Math.min(tip, MAX_TOP); y++) {
                if (blastNoise.noise(wx * 0.2, y * 0.2, wz * 0.2) <= 0.4) {
                    out.set(y, wallBlock(lot, wx, y, wz));
                }
            }
        }
    }

    /** A plaza block: sandstone paving, with a sandstone statue on a pedestal in the middle. */
    private void plaza(int wx, int wz, int lx, int lz, int base, RoomRenderer.ColumnWriter out) {
        // Checkered paving.
        out.set(base, (lx + lz) % 2 == 0 ? SMOOTH_SANDSTONE : CUT_SANDSTONE);
        int mid = LOT / 2;
        // The pedestal is the 2x2 block with lx and lz in {10, 11}.
        boolean pedestal = (lx == mid - 1 || lx == mid) && (lz == mid - 1 || lz == mid);
        if (pedestal) {
            int height = 2 + (int) (Math.abs(damageNoise.noise(wx * 0.5, 9, wz * 0.5)) * 6);
            out.set(base + 1, CHISELED_SANDSTONE);
            for (int y = base + 2; y <= base + height; y++) {
                out.set(y, SANDSTONE);
            }
            // Cut sandstone cap on top.
            out.set(base + height + 1, CUT_SANDSTONE);
            return;
        }
        if (random.at(wx, GROUND_SALT, wz).nextFloat() < 0.03f) {
            out.set(base + 1, DEAD_BUSH);
        }
    }

    /** Bare city ground: mostly sand, with gravel, dirt and the odd cobblestone or dead bush. */
    private void ground(int wx, int wz, int base, RoomRenderer.ColumnWriter out) {
        RandomSource rng = random.at(wx, GROUND_SALT, wz);
        float cell = rng.nextFloat();
        out.set(base, cell < 0.60f ? SAND : cell < 0.75f ? GRAVEL
                : cell < 0.90f ? COARSE_DIRT : SMOOTH_SANDSTONE);
        float feature = rng.nextFloat();
        if (feature < 0.03f) {
            out.set(base + 1, COBBLESTONE);
        } else if (feature < 0.05f) {
            out.set(base + 1, DEAD_BUSH);
        }
    }

    // ------------------------------------------------------------------
    //  Blocks and damage
    // ------------------------------------------------------------------

    /**
     * How many blocks are broken off the top at (wx, wz): a noisy jagged skyline
     * plus the lot's tilt across its width.
     */
    private int damage(Lot lot, int wx, int wz, int bu) {
        double scale = lot.kind() == Kind.TOWER ? 0.30 : 0.15;
        int jagged = (int) (Math.abs(damageNoise.noise(wx * 0.2, 0, wz * 0.2)) * lot.height() * scale);
        // Tilt grows linearly across the width: tilt 8, width 17 and bu 8 give 4. The max guards a
        // width of 1.
        int tilt = lot.tilt() * bu / Math.max(1, lot.width() - 1);
        return jagged + tilt;
    }

    /** Varied structure walls: mostly the lot's facade block, cracked and pocked. */
    private BlockState wallBlock(Lot lot, int wx, int y, int wz) {
        float roll = random.at(wx, y, wz).nextFloat();
        if (roll < 0.05f) {
            return COBBLESTONE;
        }
        if (roll < 0.18f) {
            // Identity comparison works because WALLS holds this same STONE_BRICKS instance.
            return lot.wall() == STONE_BRICKS ? CRACKED_STONE_BRICKS : ANDESITE;
        }
        return lot.wall();
    }

    /** Mixed rubble: wall and floor blocks, cobblestone, andesite, stone and dirt. */
    private BlockState rubbleBlock(Lot lot, int wx, int y, int wz) {
        float roll = random.at(wx, y, wz).nextFloat();
        if (roll < 0.35f) {
            return lot.wall();
        }
        if (roll < 0.55f) {
            return COBBLESTONE;
        }
        if (roll < 0.70f) {
            return ANDESITE;
        }
        if (roll < 0.80f) {
            return STONE;
        }
        if (roll < 0.90f) {
            return lot.floor();
        }
        return COARSE_DIRT;
    }

    /** A loot chest, its loot table wired when its block entity is created. */
    private void chest(int y, int wx, int wz, RoomRenderer.ColumnWriter out) {
        long seed = random.at(wx, y, wz).nextLong();
        out.setWithEntity(y, CHEST, be -> {
            if (be instanceof RandomizableContainer container) {
                container.setLootTable(RUINS_LOOT, seed);
            }
        });
    }

    private static ResourceKey<LootTable> loot(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("maze_escape", path));
    }

    private static double smoothstep(double v) {
        double t = Mth.clamp(v, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Collects one column's blocks so empty cells can be filled with drifted sand
     * before the column is written out.
     */
    private static final class ColumnBuffer implements RoomRenderer.ColumnWriter {

        private final int minY;
        private final BlockState[] states;
        private final Map<Integer, Consumer<BlockEntity>> setups = new HashMap<>();

        ColumnBuffer(int minY) {
            this.minY = minY;
            // One cell per height from minY to MAX_TOP. Writes outside that range are dropped, and
            // the max keeps the array valid when minY is above MAX_TOP.
            this.states = new BlockState[Math.max(1, MAX_TOP - minY + 1)];
        }

        @Override
        public void set(int y, BlockState state) {
            int i = y - minY;
            if (i < 0 || i >= states.length) {
                return;
            }
            states[i] = state;
            // A plain set clears any pending block-entity setup at this height, so it is not
            // applied to the new block.
            setups.remove(y);
        }

        @Override
        public void setWithEntity(int y, BlockState state, Consumer<BlockEntity> setup) {
            int i = y - minY;
            if (i < 0 || i >= states.length) {
                return;
            }
            states[i] = state;
            setups.put(y, setup);
        }

        /** Writes the column out, filling empty cells up to {@code sand} blocks above the bottom with sand. */
        void flush(RoomRenderer.ColumnWriter out, int sand) {
            for (int i = 0; i < states.length; i++) {
                int y = minY + i;
                BlockState state = states[i];
                // Empty cells below the sand level fill with drifted sand.
                if ((state == null || state.isAir()) && i > 0 && i <= sand) {
                    state = SAND;
                }
                if (state == null) {
                    continue;
                }
                Consumer<BlockEntity> setup = setups.get(y);
                if (setup != null) {
                    out.setWithEntity(y, state, setup);
                } else {
                    out.set(y, state);
                }
            }
        }
    }
}
