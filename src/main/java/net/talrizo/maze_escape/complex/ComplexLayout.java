/*
 * Builds a walled circular city one column at a time around a fixed centre, sorting each column by
 * its distance from that centre. The inner disc goes to ComplexCity. The next twelve blocks are
 * the wall with its gate and towers. Outside the wall lie buttresses, a slum of shacks, ruins and
 * camps, a ring where the ground blends back to natural height, and a boulevard running out from
 * the gate. The constructor derives the gate bearing and the socket and lock positions, and every
 * later query depends only on those final fields and the column's coordinates. surface yields a
 * ground height, and render writes one column through a ColumnWriter at a given surface.
 * Randomness comes only from hash and valueNoise, which mix in the centre, so a given column
 * always yields the same blocks.
 */
package net.talrizo.maze_escape.complex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.talrizo.maze_escape.maze.room.RoomRenderer;

/** Layout of the walled city: the city disc, its wall and gate, the slum ring and the out-road. */
public final class ComplexLayout {
    /**
     * Every fixed height in the layout counts from this level: the paved ground, wall base, slum
     * floors and pedestals all sit on it or a few blocks above.
     */
    public static final int GROUND = 43;
    public static final int CITY_RADIUS = 260;
    /**
     * WALL_OUTER works out to 272, so wall columns are those with radius from 260 up to but not
     * including 272.
     */
    public static final int WALL_THICKNESS = 12, WALL_OUTER = CITY_RADIUS + WALL_THICKNESS;
    /**
     * WALL_TOP is 43 + 90 = 133, the top y of a plain wall column; towers add TOWER_EXTRA on top
     * of that.
     */
    public static final int WALL_HEIGHT = 90, WALL_TOP = GROUND + WALL_HEIGHT;
    public static final int SLUM_RADIUS = 440;
    /**
     * BLEND_RADIUS is 520, so the ground eases from GROUND to natural height across the 80 blocks
     * between radius 440 and 520.
     */
    public static final int BLEND_RADIUS = SLUM_RADIUS + 80;
    public static final int PROTECTED_RADIUS = SLUM_RADIUS;
    public static final int GATE_HALF_WIDTH = 10, GATE_HEIGHT = 44;
    /**
     * Sockets stand at radius 280, just outside the wall; KEY_RADIUS puts the key locks 6 blocks
     * further out, at 286.
     */
    public static final int SOCKET_RADIUS = 280, SOCKET_COUNT = 3;
    public static final int KEY_COUNT = SOCKET_COUNT, KEY_RADIUS = SOCKET_RADIUS + 6;
    /**
     * These are arc lengths in blocks, not angles: the constructor divides them by a radius, so
     * the three pedestals of each row stand about 8 blocks apart along their ring, centred on the
     * gate axis.
     */
    private static final int[] SOCKET_OFFSETS = {-8, 0, 8};
    private static final int FRAME_WIDTH = 2, BUTTRESS_LENGTH = 24;
    private static final int BUTTRESS_COUNT = 36;
    private static final double BUTTRESS_HALF_WIDTH = 3.5;
    private static final int BUTTRESS_DROP = 8;
    private static final int TOWER_COUNT = 8;
    private static final double TOWER_HALF = 9;
    private static final int TOWER_EXTRA = 22;
    private static final int GROOVE_SPACING = 5, BAND_SPACING = 15;
    private static final int PARAPET_DEPTH = 2, GATE_CLEARANCE = 6;
    /**
     * The slum is cut into SHACK_CELL-sized square cells; a shack side is SHACK_MIN plus 0 to 2.
     */
    private static final int CELL = 13, SHACK_CELL = 10, SHACK_MIN = 4, STREET = 2;
    private static final int SLUM_GAP = 6, ROAD_HALF_WIDTH = 5, RUIN_FLOOR_HEIGHT = 5;
    private static final int BOULEVARD_SIDEWALK = 2;
    private static final BlockState ASPHALT = Blocks.BLACK_CONCRETE.defaultBlockState();
    private static final BlockState ASPHALT_WORN = Blocks.GRAY_CONCRETE.defaultBlockState();
    private static final BlockState ASPHALT_CRACKED = Blocks.COBBLED_DEEPSLATE.defaultBlockState();
    private static final BlockState LANE = Blocks.WHITE_CONCRETE.defaultBlockState();
    private static final BlockState MEDIAN_BLOCK = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState MEDIAN_PILLAR = Blocks.QUARTZ_PILLAR.defaultBlockState();
    private static final BlockState CURB_BLOCK = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState SIDEWALK_BLOCK = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
    private static final BlockState POST = Blocks.POLISHED_BLACKSTONE_WALL.defaultBlockState();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState CONCRETE = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
    private static final BlockState DARK_CONCRETE = Blocks.GRAY_CONCRETE.defaultBlockState();
    private static final BlockState GROOVE = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState BAND = Blocks.SMOOTH_STONE.defaultBlockState();
    private static final BlockState CRACKED = Blocks.ANDESITE.defaultBlockState();
    private static final BlockState FRAME = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    private static final BlockState GATE_PLATE = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
    private static final BlockState GATE_STRIPE = Blocks.IRON_BLOCK.defaultBlockState();
    private static final BlockState GATE_SEAM = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
    private static final BlockState LIGHT = Blocks.SEA_LANTERN.defaultBlockState();
    private static final BlockState PAVING = Blocks.SMOOTH_STONE.defaultBlockState();
    private static final BlockState PAVING_LINE = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState PEDESTAL = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
    private static final BlockState SOCKET_EMPTY = Blocks.TINTED_GLASS.defaultBlockState();
    private static final BlockState LOCK_EMPTY = Blocks.LODESTONE.defaultBlockState();
    /** Shack interior loot. */
    public static final ResourceKey<LootTable> SLUM_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.fromNamespaceAndPath("maze_escape", "chests/slum_loot"));
    private static final BlockState ROAD = Blocks.GRAVEL.defaultBlockState(), PATH = Blocks.DIRT_PATH.defaultBlockState();
    private static final BlockState FLOOR_PLANKS = Blocks.SPRUCE_PLANKS.defaultBlockState();
    private static final BlockState WINDOW = Blocks.IRON_BARS.defaultBlockState();
    private static final BlockState PATCH = Blocks.WAXED_OXIDIZED_CUT_COPPER.defaultBlockState();
    private static final BlockState CHEST = Blocks.CHEST.defaultBlockState(), BARREL = Blocks.BARREL.defaultBlockState();
    private static final BlockState CRAFTING_TABLE = Blocks.CRAFTING_TABLE.defaultBlockState();
    private static final BlockState CARPET = Blocks.BROWN_CARPET.defaultBlockState();
    private static final BlockState RUIN_FLOOR = Blocks.SMOOTH_STONE.defaultBlockState();
    private static final BlockState RUIN_PILLAR = Blocks.GRAY_CONCRETE.defaultBlockState();
    private static final BlockState RUIN_WALL = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
    private static final BlockState RUBBLE = Blocks.COBBLESTONE.defaultBlockState();
    private static final BlockState CAMPFIRE = Blocks.CAMPFIRE.defaultBlockState();
    /**
     * camp places LOG_X east or west of the fire and LOG_Z north or south of it; the Z and X axes
     * lay each log across the line from the fire.
     */
    private static final BlockState LOG_X = Blocks.SPRUCE_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
    private static final BlockState LOG_Z = Blocks.SPRUCE_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
    /** Shack kits: walls and roofs/eaves compose by rolling axes independently. */
    private static final BlockState[] SHACK_WALLS = {
            Blocks.WAXED_EXPOSED_COPPER.defaultBlockState(), Blocks.WAXED_WEATHERED_COPPER.defaultBlockState(),
            Blocks.DARK_OAK_PLANKS.defaultBlockState(), Blocks.SPRUCE_PLANKS.defaultBlockState(),
            Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState(), Blocks.MUD_BRICKS.defaultBlockState(),
            Blocks.COBBLED_DEEPSLATE.defaultBlockState(), Blocks.WAXED_EXPOSED_CUT_COPPER.defaultBlockState()
    };
    /**
     * shack picks a roof and its eaves with the same index, so SHACK_ROOFS and SHACK_EAVES must
     * keep the same length and order.
     */
    private static final BlockState[] SHACK_ROOFS = {
            Blocks.WAXED_EXPOSED_CUT_COPPER.defaultBlockState(), Blocks.WAXED_WEATHERED_CUT_COPPER.defaultBlockState(),
            Blocks.DARK_OAK_PLANKS.defaultBlockState(), Blocks.SPRUCE_PLANKS.defaultBlockState(),
            Blocks.WAXED_EXPOSED_CUT_COPPER.defaultBlockState(), Blocks.MUD_BRICKS.defaultBlockState()
    };
    /** Bottom-slab eaves matching each roof kind. */
    private static final BlockState[] SHACK_EAVES = {
            bottomSlab(Blocks.WAXED_EXPOSED_CUT_COPPER_SLAB.defaultBlockState()),
            bottomSlab(Blocks.WAXED_WEATHERED_CUT_COPPER_SLAB.defaultBlockState()),
            bottomSlab(Blocks.DARK_OAK_SLAB.defaultBlockState()), bottomSlab(Blocks.SPRUCE_SLAB.defaultBlockState()),
            bottomSlab(Blocks.WAXED_EXPOSED_CUT_COPPER_SLAB.defaultBlockState()),
            bottomSlab(Blocks.MUD_BRICK_SLAB.defaultBlockState())
    };
    /** Road geometry: flat half-width, embankment width and run-out past the blend ring. */
    private static final double ROAD_FLAT = 11, EMBANKMENT = 10;
    private static final int ROAD_RUNOUT = 70;
    private static final BlockState TARP = Blocks.BROWN_WOOL.defaultBlockState();
    private static final BlockState POST_WOOD = Blocks.DARK_OAK_LOG.defaultBlockState();
    private static final BlockState DARK_PANE = Blocks.GRAY_STAINED_GLASS_PANE.defaultBlockState();
    /**
     * junk picks an entry with the column hash modulo the array length.
     */
    private static final BlockState[] JUNK = {
            Blocks.COBBLESTONE.defaultBlockState(), Blocks.GRAVEL.defaultBlockState(),
            Blocks.BARREL.defaultBlockState(), Blocks.HAY_BLOCK.defaultBlockState(),
            Blocks.COMPOSTER.defaultBlockState()
    };
    private static final BlockState[] WASTE = {
            Blocks.COARSE_DIRT.defaultBlockState(), Blocks.GRAVEL.defaultBlockState(),
            Blocks.SAND.defaultBlockState(), Blocks.PACKED_MUD.defaultBlockState(),
            Blocks.COARSE_DIRT.defaultBlockState()
    };

    /**
     * The centre and the values derived from it in the constructor are the only state; everything
     * else is recomputed from coordinates on each call.
     */
    private final int centerX, centerZ;
    /**
     * Always a multiple of a quarter turn, so the gate faces east, south, west or north.
     */
    private final double gateAngle;
    private final List<BlockPos> sockets;
    private final List<BlockPos> keyLocks;

    public ComplexLayout(int centerX, int centerZ) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        double quarter = Math.PI / 2;
        // Points the gate back toward the world origin, snapped to the nearest quarter turn. For a
        // centre at (1000, 0), atan2(0, -1000) is pi, which divides to 2 quarters, so the gate
        // faces west. For (500, 500), -3pi/4 divides to -1.5, Math.round gives -1, and the gate
        // faces negative z. A centre at (0, 0) gives atan2(0, 0) = 0, so the gate faces east.
        this.gateAngle = Math.round(
                Math.atan2(-centerZ, -centerX) / quarter) * quarter;
        List<BlockPos> list = new ArrayList<>();
        for (int offset : SOCKET_OFFSETS) {
            // Dividing the offset by the radius turns the block offset into an angle, so each
            // pedestal lies the same arc distance from the gate axis whatever the radius.
            double angle = gateAngle + offset / (double) SOCKET_RADIUS;
            list.add(new BlockPos(centerX + (int) Math.round(Math.cos(angle) * SOCKET_RADIUS),
                    GROUND + 2,
                    centerZ + (int) Math.round(Math.sin(angle) * SOCKET_RADIUS)));
        }
        // The list is immutable, so callers of sockets() cannot change the positions that render
        // matches against.
        this.sockets = List.copyOf(list);
        List<BlockPos> locks = new ArrayList<>();
        for (int offset : SOCKET_OFFSETS) {
            // KEY_RADIUS is used both to turn offsets into angles and as the ring radius, so the
            // locks keep the 8-block spacing of the sockets on their own ring.
            double angle = gateAngle + offset / (double) KEY_RADIUS;
            locks.add(new BlockPos(centerX + (int) Math.round(Math.cos(angle) * KEY_RADIUS),
                    GROUND + 2,
                    centerZ + (int) Math.round(Math.sin(angle) * KEY_RADIUS)));
        }
        this.keyLocks = List.copyOf(locks);
    }

    public int centerX() {
        return centerX;
    }

    public int centerZ() {
        return centerZ;
    }

    public List<BlockPos> sockets() {
        return sockets;
    }

    public List<BlockPos> keyLocks() {
        return keyLocks;
    }

    /** Point on the gate axis just outside the wall. */
    public BlockPos gateFront() {
        // Radius 276 along the gate axis is 4 blocks past the wall's outer face. The y value is
        // GATE_HEIGHT rather than a GROUND-based height.
        int outer = WALL_OUTER + 4;
        return new BlockPos(centerX + (int) Math.round(Math.cos(gateAngle) * outer),
                GATE_HEIGHT, centerZ + (int) Math.round(Math.sin(gateAngle) * outer));
    }

    /**
     * Horizontal distance from the centre; y plays no part. Every ring test in the layout compares
     * this value.
     */
    public double radius(int x, int z) {
        double dx = x - centerX, dz = z - centerZ;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Owns this column: the city disc, blend ring, or an out-road. */
    public boolean covers(int x, int z) {
        double radius = radius(x, z);
        if (radius < BLEND_RADIUS) {
            return true;
        }
        // Past the blend ring, only the road corridor is claimed, for another ROAD_RUNOUT blocks.
        // The 21 equals ROAD_FLAT + EMBANKMENT, the full width over which surface still shapes the
        // road.
        return radius < BLEND_RADIUS + ROAD_RUNOUT && Math.abs(gateArc(x, z, radius)) < 21;
    }

    public boolean isProtected(BlockPos pos) {
        // Uses the same 440 radius as the slum's outer edge, so everything from the city to the
        // slum counts as protected.
        return radius(pos.getX(), pos.getZ()) < PROTECTED_RADIUS;
    }

    /**
     * Ground height: flat inside the slum ring, easing to natural ground across
     * the blend ring; the out-road stays flat within ROAD_FLAT of its axis, then
     * embanks into the surrounding ground, and runs out to natural height.
     */
    public int surface(int x, int z, int natural) {
        double radius = radius(x, z);
        if (radius < SLUM_RADIUS) {
            // Inside the slum ring the ground is flat whatever the natural height is, which is why
            // the wall, slum and boulevard can place blocks at GROUND directly.
            return GROUND;
        }
        double base = radius >= BLEND_RADIUS ? natural
                : GROUND + (natural - GROUND) * smooth((radius - SLUM_RADIUS) / (BLEND_RADIUS - SLUM_RADIUS));
        double arc = Math.abs(gateArc(x, z, radius));
        // Off the road corridor, or past its run-out, the blended ground is final.
        if (arc >= 21 || radius >= BLEND_RADIUS + ROAD_RUNOUT) {
            return (int) Math.round(base);
        }
        // The road stays at GROUND through the blend ring and only starts rising after
        // BLEND_RADIUS, reaching natural height ROAD_RUNOUT blocks later.
        double road = radius < BLEND_RADIUS ? GROUND
                : GROUND + (natural - GROUND) * smooth((radius - BLEND_RADIUS) / ROAD_RUNOUT);
        // t is 0 on the flat road and eases to 1 across the embankment. At arc 21 it reaches 1, so
        // the road height meets the blended ground with no step at the corridor edge.
        double t = arc <= ROAD_FLAT ? 0 : smooth((arc - ROAD_FLAT) / EMBANKMENT);
        return (int) Math.round(road + (base - road) * t);
    }

    /**
     * Smoothstep with clamping: inputs at or below 0 give 0, at or above 1 give 1, and 0.5 gives
     * 0.5. The zero slope at both ends avoids kinks where ramps meet flat ground.
     */
    private static double smooth(double t) {
        double clamp = Math.max(0, Math.min(1, t));
        return clamp * clamp * (3 - 2 * clamp);
    }

    public boolean isGateColumn(int x, int z) {
        double radius = radius(x, z);
        // A gate column lies within the wall's thickness and within 10 blocks of arc on either
        // side of the gate axis, so the gate is 21 columns wide.
        return radius >= CITY_RADIUS && radius < WALL_OUTER
                && Math.abs(gateArc(x, z, radius)) <= GATE_HALF_WIDTH;
    }

    public List<int[]> gateColumns() {
        List<int[]> columns = new ArrayList<>();
        // isGateColumn already limits radius to below WALL_OUTER, so this looser bound excludes
        // nothing on its own.
        int outer = WALL_OUTER + 2;
        BlockPos front = gateFront();
        // A square of ±26 around gateFront holds the whole gate: the gate spans 20 blocks of arc,
        // and the wall's inner face lies 16 blocks inward of that point.
        int span = 26;
        for (int x = front.getX() - span; x <= front.getX() + span; x++) {
            for (int z = front.getZ() - span; z <= front.getZ() + span; z++) {
                if (radius(x, z) < outer && isGateColumn(x, z)) {
                    columns.add(new int[]{x, z});
                }
            }
        }
        return columns;
    }

    public void render(int x, int z, int surface, RoomRenderer.ColumnWriter out) {
        double radius = radius(x, z);
        // Locks and sockets are matched before any ring test, so their pedestals replace whatever
        // the wall, boulevard or slum would have put in that column.
        for (BlockPos lock : keyLocks) {
            if (lock.getX() == x && lock.getZ() == z) {
                out.set(surface, PAVING_LINE);
                // Pedestal parts use fixed GROUND-based heights, while the paving goes at the
                // given surface; on the flat ground inside the slum ring these are the same.
                out.set(GROUND + 1, PEDESTAL);
                out.set(GROUND + 2, LOCK_EMPTY);
                out.set(GROUND + 3, LIGHT);
                return;
            }
        }
        for (int index = 0; index < sockets.size(); index++) {
            BlockPos socket = sockets.get(index);
            if (socket.getX() == x && socket.getZ() == z) {
                out.set(surface, PAVING_LINE);
                out.set(GROUND + 1, PEDESTAL);
                out.set(GROUND + 2, SOCKET_EMPTY);
                out.set(GROUND + 3, LIGHT);
                return;
            }
        }
        if (radius < CITY_RADIUS) {
            // The city disc is delegated entirely; the layout passes itself along with the already
            // computed radius.
            ComplexCity.render(this, x, z, radius, out);
        } else if (radius < WALL_OUTER) {
            wall(x, z, radius, out);
        } else {
            double arc = gateArc(x, z, radius);
            // The boulevard continues past the slum and blend rings, to the end of the road
            // run-out, and takes priority over the buttresses and the edge ground.
            if (Math.abs(arc) <= GATE_HALF_WIDTH && radius < BLEND_RADIUS + ROAD_RUNOUT) {
                boulevard(x, z, arc, radius, surface, out);
            } else if (radius >= SLUM_RADIUS) {
                out.set(surface, edgeGround(x, z, radius));
            } else if (radius < WALL_OUTER + BUTTRESS_LENGTH
                    && isButtress(x, z, radius)) {
                // Buttress height falls linearly with distance from the wall. At the wall face it
                // is 133 - 43 - 8 = 82 blocks; at radius 284, halfway out, it is 41; at the rib's
                // outer end it reaches 0.
                int top = (int) Math.round(
                        (WALL_TOP - GROUND - BUTTRESS_DROP)
                                * (1 - (radius - WALL_OUTER) / BUTTRESS_LENGTH));
                for (int y = GROUND + 1; y <= GROUND + top; y++) {
                    // false skips the grooves, so buttresses show only bands and weathering.
                    out.set(y, wallMaterial(x, y, z, false));
                }
            } else if (radius < SLUM_RADIUS) {
                out.set(surface, waste(x, z));
                // The first 30 blocks outside the wall stay bare wasteland, apart from buttresses,
                // before slum structures may appear.
                if (radius >= 302) {
                    slum(x, z, radius, out);
                }
            }
        }
    }

    /**
     * Slum ring: per-cell shacks, ruins and camps on dirt and mud patches,
     * with scattered junk between them.
     */
    private void slum(int x, int z, double radius, RoomRenderer.ColumnWriter out) {
        // Each column is assigned to its 10-block cell. The cell's centre and hash drive every
        // choice below, so all columns of a cell agree on what stands there.
        int cellX = Math.floorDiv(x, SHACK_CELL), cellZ = Math.floorDiv(z, SHACK_CELL);
        int centerX = cellX * SHACK_CELL + 5, centerZ = cellZ * SHACK_CELL + 5;
        double centerRadius = radius(centerX, centerZ);
        // The test uses the cell centre, not the column, so a cell is all in or all out. That
        // keeps structures at least 52 blocks from the city edge, 10 inside the slum limit, and
        // more than 20 blocks of arc from the gate axis.
        boolean habitable = centerRadius > CITY_RADIUS + 52 && centerRadius < SLUM_RADIUS - 10
                && Math.abs(gateArc(centerX, centerZ, centerRadius)) > GATE_CLEARANCE + 14;
        double cityProximity = valueNoise(x, z, 40);
        int roll = hash(cellX, 31, cellZ);
        if (!habitable) {
            junk(x, z, out);
            return;
        }
        // Shack odds run from 30% where the noise is 0 up to 95% where it is 1.
        boolean shackHere = roll % 100 < 30 + cityProximity * 65;
        if (!shackHere) {
            if (cityProximity > 0.45) {
                out.set(GROUND, valueNoise(x - 300, z + 120, 6) < 0.5
                        ? PATH : Blocks.PACKED_MUD.defaultBlockState());
            }
            junk(x, z, out);
            return;
        }
        // Dividing by 101 draws a second number from the same hash: 6% of built cells become
        // ruins, 7% camps and the remaining 87% shacks.
        int kind = (roll / 101) % 100;
        if (kind < 6) {
            ruin(x, z, Math.floorMod(x, SHACK_CELL), Math.floorMod(z, SHACK_CELL),
                    SHACK_CELL, roll, out);
            return;
        }
        if (kind < 13) {
            camp(cellX, cellZ, Math.floorMod(x, SHACK_CELL), Math.floorMod(z, SHACK_CELL),
                    SHACK_CELL, roll, out);
            return;
        }
        int width = SHACK_MIN + roll % 3, depth = SHACK_MIN + (roll / 7) % 3;
        // The modulus leaves room for the porch ring on both sides. For width 6 it is 2, so the
        // offset is 1 or 2; the porch ring then spans u from -1 to 6, which ends at cell column 8
        // at most, inside the cell.
        int offsetX = 1 + (roll / 11) % (SHACK_CELL - width - 2);
        int offsetZ = 1 + (roll / 13) % (SHACK_CELL - depth - 2);
        int shackX = cellX * SHACK_CELL + offsetX, shackZ = cellZ * SHACK_CELL + offsetZ;
        int u = x - shackX, v = z - shackZ;
        out.set(GROUND, valueNoise(x - 300, z + 120, 6) < 0.5
                ? PATH : Blocks.PACKED_MUD.defaultBlockState());
        // Outside the footprint and its one-block porch ring, the cell is open yard with scattered
        // junk.
        if (u < -1 || v < -1 || u > width || v > depth) {
            junk(x, z, out);
            return;
        }
        shack(x, z, u, v, width, depth, roll, out);
    }

    private void shack(int x, int z, int u, int v, int width, int depth, int roll,
                       RoomRenderer.ColumnWriter out) {
        // Wall height is 3 or 4 blocks. The roof sits on the next level, and the porch eaves are
        // placed at that same height.
        int walls = 3 + roll % 2;
        // Needs width and depth of at least 5, so the upper storey, set one block in, still has a
        // room inside its walls.
        boolean twoStory = (roll / 17) % 10 < 3 && width >= SHACK_MIN + 1 && depth >= SHACK_MIN + 1;
        BlockState wallKind = SHACK_WALLS[(roll / 19) % SHACK_WALLS.length];
        int roofIndex = (roll / 23) % SHACK_ROOFS.length;
        BlockState roof = SHACK_ROOFS[roofIndex];
        BlockState eaves = SHACK_EAVES[roofIndex];
        // The porch is the one-column ring just outside the walls. It gets eaves overhead, and on
        // the door's side it may get a fence post with a lantern.
        boolean porch = u < 0 || v < 0 || u >= width || v >= depth;
        if (porch) {
            out.set(GROUND + walls + 1, eaves);
            int side = (roll / 3) % 4;
            boolean door = switch (side) {
                // Each case picks a porch column on the same side as the wall door chosen below,
                // one column further along that face.
                case 0 -> v == -1 && u == width / 2 + 1;
                case 1 -> u == width && v == depth / 2 + 1;
                case 2 -> v == depth && u == width / 2 + 1;
                default -> u == -1 && v == depth / 2 + 1;
            };
            if (door && roll / 29 % 2 == 0) {
                out.set(GROUND + 1, Blocks.DARK_OAK_FENCE.defaultBlockState());
                out.set(GROUND + 2, Blocks.LANTERN.defaultBlockState());
            }
            return;
        }
        boolean bounds = u == 0 || v == 0 || u == width - 1 || v == depth - 1;
        int side = (roll / 3) % 4;
        for (int y = GROUND + 1; y <= GROUND + walls; y++) {
            int height = y - GROUND;
            // Interior columns get at most a furnishing at floor level and stay open above it.
            if (!bounds) {
                if (height == 1) {
                    BlockState fill = furnishing(u, v, width, depth, roll);
                    if (fill == CHEST) {
                        int fillSeed = roll;
                        // The chest is placed with a callback that sets the loot table once the
                        // block entity exists; using the shack's roll as the seed gives each shack
                        // a repeatable chest fill.
                        out.setWithEntity(y, CHEST, be -> {
                            if (be instanceof RandomizableContainer chest) {
                                chest.setLootTable(SLUM_LOOT, fillSeed);
                            }
                        });
                    } else if (fill != null) {
                        out.set(y, fill);
                    }
                }
                continue;
            }
            boolean door = switch (side) {
                case 0 -> v == 0 && u == width / 2;
                case 1 -> u == width - 1 && v == depth / 2;
                case 2 -> v == depth - 1 && u == width / 2;
                default -> u == 0 && v == depth / 2;
            };
            // The door is a two-block-high gap in the wall; any higher wall levels still close
            // over it.
            if (door && height <= 2) {
                continue;
            }
            boolean corner = (u == 0 || u == width - 1) && (v == 0 || v == depth - 1);
            if (corner) {
                out.set(y, POST_WOOD);
                continue;
            }
            // runAxis is the position along the wall's length, so windows fall on every third
            // block of each wall at height 2.
            int runAxis = (u == 0 || u == width - 1) ? v : u;
            if (height == 2 && runAxis % 3 == 1) {
                out.set(y, (roll / 31 % 2 == 0) ? WINDOW : DARK_PANE);
            } else {
                // About one wall block in six, chosen by the block's own hash, takes a different
                // kit, with the index shifting by height.
                out.set(y, hash(x, y, z) % 6 == 0
                        ? SHACK_WALLS[(roll / 37 + height) % SHACK_WALLS.length] : wallKind);
            }
        }
        out.set(GROUND, FLOOR_PLANKS);
        int roofY = GROUND + walls + 1;
        out.set(roofY, roof);
        // The upper storey uses the ring one block in from the outer walls, with a window wherever
        // (u + v) is a multiple of 3 at its middle level, and a second roof four levels up.
        if (twoStory && u >= 1 && v >= 1 && u <= width - 2 && v <= depth - 2) {
            boolean upperWall = u == 1 || v == 1 || u == width - 2 || v == depth - 2;
            for (int y = roofY + 1; y <= roofY + 3; y++) {
                if (upperWall) {
                    out.set(y, y == roofY + 2 && (u + v) % 3 == 0 ? WINDOW : wallKind);
                }
            }
            out.set(roofY + 4, roof);
            if (u == 2 && v == 2) {
                out.set(roofY + 5, Blocks.LIGHTNING_ROD.defaultBlockState());
                out.set(roofY + 6, Blocks.LIGHTNING_ROD.defaultBlockState());
            }
        } else if (u == width - 2 && v == 1 && roll / 41 % 2 == 0) {
            out.set(roofY + 1, Blocks.IRON_BARS.defaultBlockState());
            out.set(roofY + 2, Blocks.IRON_BARS.defaultBlockState());
        }
    }

    /**
     * Returns the floor item for an interior column, or null to leave it empty. In a 4×4 shack the
     * interior is u, v in 1..2: the chest is at (1,1), the carpet at (2,1) and the roll-chosen
     * item at (2,2).
     */
    private BlockState furnishing(int u, int v, int width, int depth, int roll) {
        if (u == 1 && v == 1) {
            return CHEST;
        }
        if (u == width - 2 && v == depth - 2) {
            // The same hash digit picks an unlit campfire, a barrel or a crafting table, one third
            // each.
            return (roll / 43) % 3 == 0
                    ? CAMPFIRE.setValue(CampfireBlock.LIT,
                            Boolean.FALSE)
                    : (roll / 43) % 3 == 1 ? BARREL : CRAFTING_TABLE;
        }
        if (u == width - 2 && v == 1) {
            return CARPET;
        }
        return null;
    }

    private void junk(int x, int z, RoomRenderer.ColumnWriter out) {
        int roll = hash(x, 13, z);
        // Roughly 1 column in 37 gets a junk block. Of the rest, about 1 in 53 gets a dead bush.
        if (roll % 37 == 0) {
            out.set(GROUND + 1, JUNK[roll % JUNK.length]);
        } else if (roll % 53 == 0) {
            out.set(GROUND + 1, Blocks.DEAD_BUSH.defaultBlockState());
        }
    }

    private void ruin(int x, int z, int u, int v, int size, int roll,
                      RoomRenderer.ColumnWriter out) {
        // The ruin fills the cell except for a one-block border, which is 1..8 in a 10-block cell;
        // the border is left unchanged.
        final int MIN = 1, MAX = size - 2;
        if (u < MIN || v < MIN || u > MAX || v > MAX) {
            return;
        }
        boolean corner = (u == MIN || u == MAX) && (v == MIN || v == MAX);
        boolean edge = u == MIN || v == MIN || u == MAX || v == MAX;
        // Heights range from 10 to 23 blocks.
        int height = 10 + roll % 14;
        out.set(GROUND, RUIN_FLOOR);
        for (int y = GROUND + 1; y <= GROUND + height; y++) {
            int level = y - GROUND;
            if (corner) {
                out.set(y, RUIN_PILLAR);
            } else if (level % RUIN_FLOOR_HEIGHT == 0) {
                if (hash(x, y, z) % 4 != 0) {
                    out.set(y, RUIN_FLOOR);
                }
            } else if (edge && level < height - 2 && hash(x, y * 3, z) % 3 != 0) {
                out.set(y, hash(x, y, z) % 7 == 0 ? WINDOW : RUIN_WALL);
            }
        }
    }

    private void camp(int cellX, int cellZ, int u, int v, int size, int roll,
                      RoomRenderer.ColumnWriter out) {
        // In a 10-block cell the fire is at (5,5). Logs lie two blocks out along each axis, and
        // the tent square reaches three blocks out, to columns 2..8.
        int center = size / 2;
        int du = u - center, dv = v - center;
        out.set(GROUND, Blocks.PACKED_MUD.defaultBlockState());
        if (du == 0 && dv == 0) {
            out.set(GROUND + 1, CAMPFIRE);
            return;
        }
        if ((Math.abs(du) == 2 && dv == 0) || (Math.abs(dv) == 2 && du == 0)) {
            out.set(GROUND + 1, Math.abs(du) == 2 ? LOG_X : LOG_Z);
            return;
        }
        boolean tent = Math.abs(du) <= 3 && Math.abs(dv) <= 3;
        // Only the four tent corners carry fence posts, each three high with a tarp on top.
        if (tent && Math.abs(du) == 3 && Math.abs(dv) == 3) {
            for (int y = GROUND + 1; y <= GROUND + 3; y++) {
                out.set(y, Blocks.DARK_OAK_FENCE.defaultBlockState());
            }
            out.set(GROUND + 4, TARP);
            return;
        }
        // The tarp along the tent's edges is all present or all absent for a given camp, decided
        // by one bit of the cell's roll.
        if (tent && Math.abs(du) <= 3 && Math.abs(dv) <= 3
                && (Math.abs(du) == 3 || Math.abs(dv) == 3) && roll / 7 % 2 == 0) {
            out.set(GROUND + 4, TARP);
        }
        // The barrels stand in the cell's corners, outside the tent.
        if ((u == 1 || u == size - 2) && (v == 1 || v == size - 2)) {
            out.set(GROUND + 1, BARREL);
        }
    }

    private static BlockState bottomSlab(BlockState slab) {
        return slab.setValue(SlabBlock.TYPE, SlabType.BOTTOM);
    }

    /** Bearing from center to the gate door, radians east = 0. */
    public double gateAngle() {
        return gateAngle;
    }

    /** Angle off the main axis, wrapped so the door reads as zero. */
    public double relativeAngle(int x, int z) {
        // Zero on the gate axis, positive or negative to either side, within half a turn.
        return wrap(Math.atan2(z - centerZ, x - centerX) - gateAngle);
    }

    /** Flush asphalt out to sidewalks, a median sweeping into the gate throat. */
    private void boulevard(int x, int z, double arc, double radius, int surface,
                           RoomRenderer.ColumnWriter out) {
        double across = Math.abs(arc);
        // The roadway runs 8 blocks to each side of the axis. Beyond that, 8 < |arc| <= 9 is
        // sidewalk and 9 < |arc| <= 10 is curb, which ends at GATE_HALF_WIDTH.
        int half = GATE_HALF_WIDTH - 2;
        int height = (int) Math.round(radius);
        if (across > half) {
            out.set(surface, across > half + BOULEVARD_SIDEWALK - 1 ? CURB_BLOCK : SIDEWALK_BLOCK);
            // Curb lamps stand every 14 blocks of radius and stop at the protected radius, so the
            // road past the slum has no lights.
            if (across > half + BOULEVARD_SIDEWALK - 1 && Math.floorMod(height, 14) == 0
                    && radius < PROTECTED_RADIUS) {
                for (int y = surface + 1; y <= surface + 3; y++) {
                    out.set(y, POST);
                }
                out.set(surface + 4, LIGHT);
            }
            return;
        }
        if (across <= 1.0) {
            out.set(surface, MEDIAN_BLOCK);
            // Median pillar lights stand at radius 7 modulo 14, halfway between the curb lamps.
            if (Math.floorMod(height, 14) == 7 && radius < PROTECTED_RADIUS) {
                for (int y = surface + 1; y <= surface + 6; y++) {
                    out.set(y, MEDIAN_PILLAR);
                }
                out.set(surface + 7, LIGHT);
            }
            return;
        }
        // The lane marking runs along |arc| = 4, midway across each carriageway, dashed 3 blocks
        // on and 3 off by radius.
        boolean dash = Math.abs(across - half / 2.0) < 0.5 && Math.floorMod(height, 6) < 3;
        // Cracks appear only beyond radius 520 - 188 = 332, in about the outer part of the
        // boulevard, on patches where the fine noise is low.
        boolean cracked = radius > BLEND_RADIUS - 188 && valueNoise(x, z, 5) < 0.16;
        out.set(surface, dash ? LANE
                : cracked ? ASPHALT_CRACKED
                : (hash(x, GROUND, z) % 41 == 0 ? ASPHALT_WORN : ASPHALT));
    }

    private BlockState edgeGround(int x, int z, double radius) {
        // The ramp is 0 at the slum edge and 1 at BLEND_RADIUS. Sand replaces wasteland wherever
        // the noise is at or below the ramp, so sand grows outward; at and beyond BLEND_RADIUS the
        // noise, which is always below 1, always gives sand.
        double ramp = smooth((radius - SLUM_RADIUS) / (BLEND_RADIUS - SLUM_RADIUS));
        return valueNoise(x + 57, z - 91, 14) > ramp
                ? waste(x, z) : Blocks.SAND.defaultBlockState();
    }

    /** Patchy wasteland ground picked by a coarse zone noise and a finer detail noise. */
    private BlockState waste(int x, int z) {
        // The zone noise picks the pair of materials and the detail noise picks between them. For
        // example, zone 0.5 with detail 0.2 gives gravel.
        double zone = valueNoise(x, z, 24);
        double hi = valueNoise(x + 911, z - 377, 7);
        if (zone < 0.32) {
            return hi < 0.4 ? Blocks.PACKED_MUD.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState();
        }
        if (zone < 0.60) {
            return hi < 0.25 ? Blocks.GRAVEL.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState();
        }
        if (zone < 0.80) {
            return hi < 0.5 ? Blocks.SAND.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState();
        }
        return hi < 0.6 ? Blocks.GRAVEL.defaultBlockState() : Blocks.ANDESITE.defaultBlockState();
    }

    /** Smooth 0..1 value noise, lattice scale in columns. */
    private double valueNoise(int x, int z, int scale) {
        int gx = Math.floorDiv(x, scale), gz = Math.floorDiv(z, scale);
        // floorDiv keeps the fraction in 0..1 for negative coordinates as well. For example, x =
        // -1 at scale 40 gives cell -1 and fraction 39/40.
        double fx = (x - gx * scale) / (double) scale, fz = (z - gz * scale) / (double) scale;
        // The fractions are eased with the same smoothstep as smooth, so the noise has no creases
        // along lattice lines.
        double sx = fx * fx * (3 - 2 * fx), sz = fz * fz * (3 - 2 * fz);
        double top = corner(gx, gz, scale) + (corner(gx + 1, gz, scale) - corner(gx, gz, scale)) * sx;
        double bottom = corner(gx, gz + 1, scale)
                + (corner(gx + 1, gz + 1, scale) - corner(gx, gz + 1, scale)) * sx;
        // Bilinear blend of the four hashed corners, so the result always lies between the
        // smallest and largest corner value.
        return top + (bottom - top) * sz;
    }

    private double corner(int gx, int gz, int scale) {
        // The scale is hashed in as the y input, so noise at different scales uses unrelated
        // corner values. The modulo gives values from 0 to 0.999.
        return hash(gx, scale * 7 + 1, gz) % 1000 / 1000.0;
    }

    /** Deterministic city noise: stable across runs and chunk loads. */
    public int hash(int x, int y, int z) {
        // Java int arithmetic wraps on overflow, so the products are well defined for any
        // coordinate, negatives included. Mixing in the centre makes two layouts at different
        // places differ.
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791 ^ centerX * 2654435 ^ centerZ * 40503;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        h ^= h >>> 15;
        // Clearing the sign bit keeps the result non-negative, so callers can use % directly as an
        // array index or percentage.
        return h & 0x7fffffff;
    }

    private void wall(int x, int z, double radius, RoomRenderer.ColumnWriter out) {
        double arc = gateArc(x, z, radius);
        if (Math.abs(arc) <= GATE_HALF_WIDTH) {
            // Across the gate span, the ground under the wall continues the boulevard: the median
            // for one block either side of the axis and asphalt for the rest.
            out.set(GROUND, Math.abs(arc) <= 1 ? MEDIAN_BLOCK : ASPHALT);
        }
        boolean tower = isTower(x, z, radius);
        int top = tower ? WALL_TOP + TOWER_EXTRA : WALL_TOP;
        // The merlon ring is the outer two blocks of the wall plus its innermost block.
        boolean outermost = radius >= WALL_OUTER - PARAPET_DEPTH || radius < CITY_RADIUS + 1;
        for (int y = GROUND + 1; y <= top; y++) {
            BlockState state;
            // The gate panel fills its span from the ground to GATE_HEIGHT + 43, with a two-block
            // frame beside it rising two levels higher; plain wall continues above both.
            if (Math.abs(arc) <= GATE_HALF_WIDTH && y <= GATE_HEIGHT + 43) {
                state = gateBlock(arc, y);
            } else if (Math.abs(arc) <= GATE_HALF_WIDTH + FRAME_WIDTH
                    && y <= GATE_HEIGHT + 45) {
                state = FRAME;
            } else {
                state = wallMaterial(x, y, z, true);
            }
            out.set(y, state);
        }
        // Merlons stand on every other block of arc, which gives the crenellation.
        if (outermost && Math.floorMod((int) Math.round(arc), 2) == 0) {
            out.set(top + 1, DARK_CONCRETE); // merlons
        }
        // Only tower columns are tested, so this replaces the tower's top block with a light on
        // every fourth block of arc.
        if (tower && Math.floorMod((int) Math.round(arc), GROOVE_SPACING - 1) == 0) {
            out.set(top, LIGHT); // beacon row
        }
    }

    /** The gate panel: a seam down the middle and an iron stripe every fourth layer. */
    private BlockState gateBlock(double arc, int y) {
        int height = y - GROUND;
        if (Math.abs(arc) < 0.5) {
            return GATE_SEAM;
        }
        return height % 4 == 0 ? GATE_STRIPE : GATE_PLATE;
    }

    /** Aged concrete with vertical seam grooves and horizontal bands. */
    private BlockState wallMaterial(int x, int y, int z, boolean ribbed) {
        int height = y - GROUND;
        // Bands every 15 levels take priority over grooves, so they run unbroken around the wall.
        if (height % BAND_SPACING == 0) {
            return BAND;
        }
        double radius = radius(x, z);
        // Angle times radius gives an arc length in blocks, so the grooves stay 5 blocks apart at
        // every radius through the wall's thickness.
        int along = (int) Math.round(Math.atan2(z - centerZ, x - centerX) * radius);
        if (ribbed && Math.floorMod(along, GROOVE_SPACING) == 0) {
            return GROOVE;
        }
        // floorMod keeps the roll in 0..99 even when the xor is negative. 12% of blocks are dark,
        // 6% cracked and 82% plain concrete.
        int roll = Math.floorMod(x * 73856093 ^ y * 19349663 ^ z * 83492791, 100);
        return roll < 12 ? DARK_CONCRETE : roll < 18 ? CRACKED : CONCRETE;
    }

    /** Radial buttress ribs spaced evenly around the outside of the wall. */
    private boolean isButtress(int x, int z, double radius) {
        // With 10 + 6 + 3.5 = 19.5 blocks cleared either side of the gate axis, the rib nearest
        // the gate is dropped.
        if (Math.abs(gateArc(x, z, radius)) < GATE_HALF_WIDTH + GATE_CLEARANCE
                + BUTTRESS_HALF_WIDTH) {
            return false; // keep the gate approach clear
        }
        double step = 2 * Math.PI / BUTTRESS_COUNT;
        // Shifting by half a step puts ribs at 5, 15, 25 and so on degrees from the gate axis. At
        // radius 272 the first rib's centre lies about 23.7 blocks of arc away, just outside the
        // 19.5-block clearance.
        double local = wrap(Math.atan2(z - centerZ, x - centerX) - gateAngle - step / 2);
        double nearest = local - Math.round(local / step) * step;
        // Measuring the offset as arc length at the column's own radius keeps each rib a constant
        // 7 blocks wide as it extends outward.
        return Math.abs(nearest * radius) <= BUTTRESS_HALF_WIDTH;
    }

    /** Towers spaced evenly around the wall, rising above it. */
    private boolean isTower(int x, int z, double radius) {
        // The tower band, 266 ± 9, covers the whole wall thickness of 260..272.
        double middle = CITY_RADIUS + WALL_THICKNESS / 2.0;
        if (Math.abs(radius - middle) > TOWER_HALF) {
            return false;
        }
        double step = 2 * Math.PI / TOWER_COUNT;
        // Eight towers, 45 degrees apart and offset by 22.5 degrees, so none stands on the gate
        // axis; each spans 18 blocks of arc.
        double local = wrap(Math.atan2(z - centerZ, x - centerX) - gateAngle - step / 2);
        double nearest = local - Math.round(local / step) * step;
        return Math.abs(nearest * radius) <= TOWER_HALF;
    }

    /** Signed arc-distance from the column to the gate axis. */
    private double gateArc(int x, int z, double radius) {
        // Multiplying the wrapped angle by the radius converts it to blocks, so the same threshold
        // gives a fixed-width strip at any distance from the centre.
        return wrap(Math.atan2(z - centerZ, x - centerX) - gateAngle) * radius;
    }

    private static double wrap(double angle) {
        // Mth.wrapDegrees brings the angle into a single turn centred on zero, and the result is
        // converted back to radians.
        return Mth.wrapDegrees(Math.toDegrees(angle)) * Math.PI / 180;
    }
}
