package net.talrizo.maze_escape.scorch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.talrizo.maze_escape.bunker.BunkerSite;
import net.talrizo.maze_escape.maze.MazeWorld;

/**
 * Outposts and depots of the scorch: one pair per city near the maze. An outpost stands on the
 * street crossing at its city's centre and holds a datapad and the note to its depot; the depot
 * stands alone in the open desert past the city's outliers and holds a gate key. Each site is
 * built once, when a player comes near and its chunks are loaded, and recorded in
 * {@link ScorchSitesState} by its index.
 *
 * <p>Both lists are pure functions of the world: cities are taken region ring by region ring
 * outward from the maze, so index i is always the same city, and outpost i and depot i belong
 * together.</p>
 */
public final class ScorchSites {
    /** Sites of each kind. ScorchSitesState keeps one bit per index, so at most 32. */
    private static final int SITE_COUNT = 12;
    /** How many rings of city regions are searched for them. */
    private static final int REGION_RINGS = 16;
    /** Gate keys: the complex gate has three key locks. */
    private static final int KEY_COUNT = 3;

    /** Ticks between proximity checks. */
    private static final int CHECK_INTERVAL = 40;
    /** Horizontal distance at which a player makes a site be built. */
    private static final double BUILD_RANGE = 64.0;

    /**
     * The crossing at a city's centre covers the 6x6 columns from the centre towards +x and +z;
     * the outpost's middle sits two in, so its 5x5 footprint stays on the crossing.
     */
    private static final int CROSSING_OFFSET = 2;
    /** Depots stand this far past the city radius (beyond its outliers), plus up to SPREAD more. */
    private static final int DEPOT_GAP = 80, DEPOT_SPREAD = 48, DEPOT_ATTEMPTS = 16;
    /** Same keep-out from the maze as cities and bunkers. */
    private static final int KEEP_OUT = 100;
    private static final int DEPOT_SALT = 9600;

    /** Shelter shape: 5x5 footprint, walls three high, roof, then air cleared above. */
    private static final int HALF = 2, WALL_HEIGHT = 3, CLEAR_HEIGHT = 6;
    private static final int FLAGS = Block.UPDATE_CLIENTS;

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState FLOOR = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState OUTPOST_WALL = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
    private static final BlockState OUTPOST_ROOF = Blocks.SMOOTH_STONE.defaultBlockState();
    private static final BlockState DEPOT_WALL = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState DEPOT_ROOF = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    /** Faces the door in the south wall. */
    private static final BlockState CHEST =
            Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH);

    private static MazeWorld cachedWorld;
    private static List<BlockPos> cachedOutposts;
    private static List<BlockPos> cachedDepots;

    private ScorchSites() {
    }

    /** Builds the sites players have come near, once each. */
    public static void tick(ServerLevel level, MazeWorld world) {
        if (level.getGameTime() % CHECK_INTERVAL != 0 || level.players().isEmpty()) {
            return;
        }
        ScorchSitesState state = ScorchSitesState.get(level);
        List<BlockPos> outposts = outposts(world);
        List<BlockPos> depots = depots(world);
        for (int i = 0; i < outposts.size(); i++) {
            if (!state.isOutpostPlaced(i) && isReady(level, outposts.get(i))) {
                BlockPos chest = shelter(level, outposts.get(i), OUTPOST_WALL, OUTPOST_ROOF);
                // The note leads to this city's own depot.
                fill(level, chest, ScorchIntel.datapad(), ScorchIntel.depotNote(depots.get(i)));
                state.markOutpost(i);
            }
            if (!state.isDepotPlaced(i) && isReady(level, depots.get(i))) {
                BlockPos chest = shelter(level, depots.get(i), DEPOT_WALL, DEPOT_ROOF);
                fill(level, chest, ScorchIntel.gateKey(keyNumber(i)));
                state.markDepot(i);
            }
        }
    }

    /** Outpost positions (floor level + 1 at the middle), index = city index. */
    public static List<BlockPos> outposts(MazeWorld world) {
        compute(world);
        return cachedOutposts;
    }

    /** Depot positions (floor level + 1 at the middle), index = the outpost's city index. */
    public static List<BlockPos> depots(MazeWorld world) {
        compute(world);
        return cachedDepots;
    }

    /** The gate key (1..3) a depot holds; the first three depots hold one each. */
    public static int keyNumber(int depotIndex) {
        return depotIndex % KEY_COUNT + 1;
    }

    /**
     * Cached per MazeWorld object like BunkerSite.all; synchronized so the command thread and the
     * tick never see half-built lists.
     */
    private static synchronized void compute(MazeWorld world) {
        if (cachedWorld == world && cachedOutposts != null) {
            return;
        }
        ScorchTerrain terrain = world.scorch();
        ScorchCities cities = terrain.cities();
        List<BlockPos> outposts = new ArrayList<>();
        List<BlockPos> depots = new ArrayList<>();
        // Ring r holds the regions whose farther edge from the maze centre is r + 1 regions out;
        // regions -1 and 0 meet at the centre, so both are ring 0. Cities near the maze never
        // exist (ScorchCities keeps them out), so the first rings are usually empty.
        for (int ring = 0; ring <= REGION_RINGS && outposts.size() < SITE_COUNT; ring++) {
            for (int regionX = -ring - 1; regionX <= ring; regionX++) {
                for (int regionZ = -ring - 1; regionZ <= ring; regionZ++) {
                    if (Math.max(ringOf(regionX), ringOf(regionZ)) != ring || outposts.size() >= SITE_COUNT) {
                        continue;
                    }
                    ScorchCities.City city = cities.cityInRegion(regionX, regionZ);
                    // A city under the complex is never drawn (the complex owns those columns).
                    if (city == null || terrain.complex().covers(city.centerX(), city.centerZ())) {
                        continue;
                    }
                    int x = city.centerX() + CROSSING_OFFSET;
                    int z = city.centerZ() + CROSSING_OFFSET;
                    // On top of the drifted sand of the crossing.
                    outposts.add(new BlockPos(x, city.base() + cities.sandLevel(city, x, z) + 1, z));
                    depots.add(depot(world, city));
                }
            }
        }
        cachedOutposts = List.copyOf(outposts);
        cachedDepots = List.copyOf(depots);
        cachedWorld = world;
    }

    private static int ringOf(int region) {
        return region < 0 ? -region - 1 : region;
    }

    /**
     * A spot in the open desert around the city, drawn from the city's own seed. The first draw is
     * the fallback when no draw is clear.
     */
    private static BlockPos depot(MazeWorld world, ScorchCities.City city) {
        RandomSource rng = world.positional(city.centerX(), DEPOT_SALT, city.centerZ());
        BlockPos first = null;
        for (int attempt = 0; attempt < DEPOT_ATTEMPTS; attempt++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            int distance = city.radius() + DEPOT_GAP + rng.nextInt(DEPOT_SPREAD);
            int x = city.centerX() + (int) Math.round(Math.cos(angle) * distance);
            int z = city.centerZ() + (int) Math.round(Math.sin(angle) * distance);
            int zone = ScorchZone.distance(x, z, world.rings());
            BlockPos pos = new BlockPos(x, world.scorch().surface(x, z, zone) + 1, z);
            if (first == null) {
                first = pos;
            }
            if (zone >= KEEP_OUT && world.scorch().cities().cityAt(x, z) == null
                    && !world.scorch().isHighlands(x, z) && !world.scorch().complex().covers(x, z)
                    && BunkerSite.at(world, pos) == null) {
                return pos;
            }
        }
        return first;
    }

    /** A player within range horizontally, and the whole footprint loaded. */
    private static boolean isReady(ServerLevel level, BlockPos site) {
        if (!level.isLoaded(site.offset(-HALF, 0, -HALF)) || !level.isLoaded(site.offset(HALF, 0, HALF))) {
            return false;
        }
        double range = BUILD_RANGE * BUILD_RANGE;
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - site.getX() - 0.5;
            double dz = player.getZ() - site.getZ() - 0.5;
            if (dx * dx + dz * dz <= range) {
                return true;
            }
        }
        return false;
    }

    /**
     * A 5x5 shelter centred on {@code site} (its floor one below), with a two-high door in the
     * middle of the south wall. Clears what stood there, such as drifted sand or a street lamp.
     *
     * @return where its chest goes: against the north wall, facing the door
     */
    private static BlockPos shelter(ServerLevel level, BlockPos site, BlockState wall, BlockState roof) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -HALF; dx <= HALF; dx++) {
            for (int dz = -HALF; dz <= HALF; dz++) {
                boolean edge = Math.abs(dx) == HALF || Math.abs(dz) == HALF;
                boolean door = dx == 0 && dz == HALF;
                for (int dy = -1; dy <= CLEAR_HEIGHT; dy++) {
                    BlockState state;
                    if (dy < 0) {
                        state = FLOOR;
                    } else if (dy < WALL_HEIGHT) {
                        state = edge && !(door && dy < 2) ? wall : AIR;
                    } else {
                        state = dy == WALL_HEIGHT ? roof : AIR;
                    }
                    level.setBlock(pos.set(site.getX() + dx, site.getY() + dy, site.getZ() + dz), state, FLAGS);
                }
            }
        }
        return site.north();
    }

    private static void fill(ServerLevel level, BlockPos pos, ItemStack... items) {
        level.setBlock(pos, CHEST, FLAGS);
        if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest) {
            for (int slot = 0; slot < items.length; slot++) {
                chest.setItem(slot, items[slot]);
            }
        }
    }
}
