/*
 * Builds single vertical columns for five themed room kinds: an ore mine, a sandstone quarry, a
 * pitfall room, a safe park and a village. Each public method takes a RoomColumn and writes block
 * states at heights relative to the floor layer 0, choosing what to place from the column's offset
 * to the room centre, its edges and random draws. The shared constants hold reusable states.
 * boulderHeight rebuilds the same seed-fixed boulders for every column of a room, so the ore and
 * quarry columns form coherent heaps. The village layout comes from fixed column constants rather
 * than the room's computed centre.
 */
package net.talrizo.maze_escape.maze.room;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.talrizo.maze_escape.maze.MazeRoom;

/** Natural-themed room renderers: ores, quarry, pitfall, safe park and village. */
public final class WildRooms {

    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState DEEPSLATE = Blocks.DEEPSLATE.defaultBlockState();
    private static final BlockState ANDESITE = Blocks.ANDESITE.defaultBlockState();
    private static final BlockState COBBLED_DEEPSLATE = Blocks.COBBLED_DEEPSLATE.defaultBlockState();
    private static final BlockState GRAVEL = Blocks.GRAVEL.defaultBlockState();
    private static final BlockState SAND = Blocks.SAND.defaultBlockState();
    private static final BlockState RED_SAND = Blocks.RED_SAND.defaultBlockState();
    private static final BlockState CLAY = Blocks.CLAY.defaultBlockState();
    private static final BlockState SANDSTONE = Blocks.SANDSTONE.defaultBlockState();
    private static final BlockState CUT_SANDSTONE = Blocks.CUT_SANDSTONE.defaultBlockState();
    private static final BlockState CHISELED_SANDSTONE = Blocks.CHISELED_SANDSTONE.defaultBlockState();
    private static final BlockState SMOOTH_SANDSTONE = Blocks.SMOOTH_SANDSTONE.defaultBlockState();
    private static final BlockState SANDSTONE_SLAB = Blocks.SANDSTONE_SLAB.defaultBlockState();
    private static final BlockState SUSPICIOUS_SAND = Blocks.SUSPICIOUS_SAND.defaultBlockState();
    private static final BlockState SUSPICIOUS_GRAVEL = Blocks.SUSPICIOUS_GRAVEL.defaultBlockState();
    private static final BlockState DEAD_BUSH = Blocks.DEAD_BUSH.defaultBlockState();
    private static final BlockState DECORATED_POT = Blocks.DECORATED_POT.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    private static final BlockState STONE_BRICKS = Blocks.STONE_BRICKS.defaultBlockState();
    private static final BlockState MOSSY_STONE_BRICKS = Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
    private static final BlockState MOSS_CARPET = Blocks.MOSS_CARPET.defaultBlockState();
    private static final BlockState COBBLESTONE = Blocks.COBBLESTONE.defaultBlockState();
    private static final BlockState COBWEB = Blocks.COBWEB.defaultBlockState();
    private static final BlockState LANTERN = Blocks.LANTERN.defaultBlockState();
    /**
     * Used under the house ceiling, so the lantern hangs instead of standing.
     */
    private static final BlockState HANGING_LANTERN = Blocks.LANTERN.defaultBlockState()
            .setValue(LanternBlock.HANGING, true);
    private static final BlockState BARREL = Blocks.BARREL.defaultBlockState()
            .setValue(BarrelBlock.FACING, Direction.UP);
    private static final BlockState RAIL = Blocks.RAIL.defaultBlockState()
            .setValue(RailBlock.SHAPE, RailShape.EAST_WEST);
    private static final BlockState GRASS_BLOCK = Blocks.GRASS_BLOCK.defaultBlockState();
    private static final BlockState DIRT_PATH = Blocks.DIRT_PATH.defaultBlockState();
    /**
     * Moisture 7 is the wettest farmland state, so the field starts hydrated.
     */
    private static final BlockState FARMLAND = Blocks.FARMLAND.defaultBlockState()
            .setValue(FarmBlock.MOISTURE, 7);
    private static final BlockState SHORT_GRASS = Blocks.SHORT_GRASS.defaultBlockState();
    private static final BlockState OAK_LOG = Blocks.OAK_LOG.defaultBlockState();
    private static final BlockState OAK_PLANKS = Blocks.OAK_PLANKS.defaultBlockState();
    private static final BlockState OAK_FENCE = Blocks.OAK_FENCE.defaultBlockState();
    private static final BlockState SPRUCE_PLANKS = Blocks.SPRUCE_PLANKS.defaultBlockState();
    private static final BlockState SPRUCE_SLAB = Blocks.SPRUCE_SLAB.defaultBlockState();
    private static final BlockState GLASS = Blocks.GLASS.defaultBlockState();
    private static final BlockState BELL = Blocks.BELL.defaultBlockState();
    private static final BlockState COMPOSTER = Blocks.COMPOSTER.defaultBlockState();
    private static final BlockState CRAFTING_TABLE = Blocks.CRAFTING_TABLE.defaultBlockState();
    private static final BlockState DOOR_LOWER = Blocks.OAK_DOOR.defaultBlockState()
            .setValue(DoorBlock.FACING, Direction.SOUTH)
            .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
    private static final BlockState DOOR_UPPER = Blocks.OAK_DOOR.defaultBlockState()
            .setValue(DoorBlock.FACING, Direction.SOUTH)
            .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER);
    /**
     * Persistent leaves are not removed by natural decay, which matters for the hedges and for
     * crown leaves away from logs.
     */
    private static final BlockState OAK_LEAVES = Blocks.OAK_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);
    private static final BlockState HEDGE = Blocks.AZALEA_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);
    private static final BlockState FLOWERING_HEDGE = Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);
    /**
     * Picked uniformly with nextInt, so each flower has a quarter of the flower rolls.
     */
    private static final BlockState[] FLOWERS = {
        Blocks.POPPY.defaultBlockState(), Blocks.DANDELION.defaultBlockState(),
        Blocks.CORNFLOWER.defaultBlockState(), Blocks.OXEYE_DAISY.defaultBlockState()};
    /**
     * Indexed by house number modulo two: house 0 gets red beds and house 1 gets blue.
     */
    private static final Block[] BEDS = {Blocks.RED_BED, Blocks.BLUE_BED};
    /**
     * Each house gets one entry, chosen from a generator seeded by the room seed and the house
     * index.
     */
    private static final BlockState[] WORKSTATIONS = {
        Blocks.LECTERN.defaultBlockState(), Blocks.SMITHING_TABLE.defaultBlockState(),
        Blocks.FLETCHING_TABLE.defaultBlockState(), Blocks.CARTOGRAPHY_TABLE.defaultBlockState(),
        Blocks.BREWING_STAND.defaultBlockState(), Blocks.BARREL.defaultBlockState(),
        Blocks.BLAST_FURNACE.defaultBlockState(), Blocks.SMOKER.defaultBlockState(),
        Blocks.STONECUTTER.defaultBlockState(), Blocks.LOOM.defaultBlockState(),
        Blocks.GRINDSTONE.defaultBlockState(), Blocks.CAULDRON.defaultBlockState()};
    /**
     * The casts hold because these four blocks are CropBlock subclasses. field uses this array to
     * choose a crop for each four-column strip.
     */
    private static final CropBlock[] CROPS = {
        (CropBlock) Blocks.WHEAT, (CropBlock) Blocks.CARROTS,
        (CropBlock) Blocks.POTATOES, (CropBlock) Blocks.BEETROOTS};

    /**
     * Static-only holder; never instantiated.
     */
    private WildRooms() {}

    public static void ore(RoomColumn c) {
        // Rings 4 and above switch the host rock to deepslate, matching the deepslate ore palettes
        // from ring 4 on.
        boolean deep = c.ring() >= 4;
        BlockState rock = deep ? DEEPSLATE : STONE;
        RandomSource r = c.random();
        int ix = c.ix(), iz = c.iz(), center = c.center(), last = c.last();

        // Roughly 15% of floor cells become gravel.
        c.set(0, r.nextFloat() < 0.15F ? GRAVEL : rock);
        // Stone-vein ceiling.
        c.set(ORE_CEILING, c.at(94).nextFloat() < ORE_CHANCE ? (deep ? COBBLED_DEEPSLATE : ANDESITE) : rock);

        // Three x-lines (1, centre and last - 1) carry mine-mouth frames. Their columns within two
        // of the centre row get posts or an arch, and the rest of those lines fall through to
        // boulders.
        boolean perimeter = ix == 1 || ix == center || ix == last - 1;
        int dz = iz - center;
        // At |dz| == 2, fence posts fill heights 1 to 2 and plank caps sit at 3. For example, with
        // centre 10 this applies at iz 8 and 12.
        if (perimeter && Math.abs(dz) == 2) {
            c.fill(1, 2, OAK_FENCE); // support posts
            c.set(3, OAK_PLANKS);
        } else if (perimeter && Math.abs(dz) < 2) {
            c.set(3, OAK_PLANKS); // mine-mouth arch
            if (dz == 0) {
                c.set(1, RAIL);
                // Sits on top of the arch plank at height 3.
                c.set(4, LANTERN);
            } else if (c.isAt(last - 1, center + 1)) {
                c.chest(BuiltInLootTables.ABANDONED_MINESHAFT, 12670L, Direction.WEST);
            }
        } else if (dz == 0) {
            c.set(1, RAIL); // track along the centre row
        } else {
            // boulderHeight returns 0 within one column of either centre line, so boulders never
            // block the rail row or the perimeter frames' middle.
            int h = boulderHeight(c.room(), ix, iz);
            BlockState[] veins = oresForRing(c.ring());
            for (int y = 1; y <= h; y++) {
                // Each height draws from its own generator via atHeight, so each block's ore roll
                // is separate from the others in the stack. With ring 2, a 0.3 hit picks one of 7
                // entries, three of them iron.
                RandomSource rr = c.atHeight(y);
                c.set(y, rr.nextFloat() < ORE_CHANCE
                        ? veins[rr.nextInt(veins.length)] : rock);
            }
            // Only clear floor cells can get a cobweb, placed at height 6 (TRUNK_HEIGHT + 1).
            if (h == 0 && r.nextFloat() < 0.05F) {
                c.set(TRUNK_HEIGHT + 1, COBWEB);
            }
        }
    }

    /**
     * Placement is checked in order: pond block, wall band, survey axes, then interior features.
     * The first two end the column with an early return.
     */
    public static void quarry(RoomColumn c) {
        RandomSource r = c.random();
        int ix = c.ix(), iz = c.iz(), center = c.center();
        int dx = ix - center, dz = iz - center;
        // The 3x3 block at the centre becomes the pond: water over sandstone in the middle, and a
        // slab-topped sandstone rim around it.
        if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) {
            if (dx == 0 && dz == 0) {
                c.set(-1, SANDSTONE);
                c.set(0, WATER); // quarry pond
            } else {
                c.set(0, SANDSTONE); // pond rim
                c.set(1, SANDSTONE_SLAB);
            }
            return;
        }
        if (c.againstWall()) {
            c.set(0, SAND);
            // along() % 4 == 0 picks every fourth wall column for a five-high stack with a
            // chiseled top. The others get a two-high sandstone wall.
            if (c.along() % 4 == 0) {
                c.fill(1, 4, CUT_SANDSTONE); // tall stack every fourth column
                c.set(5, CHISELED_SANDSTONE);
            } else {
                c.set(1, SANDSTONE); // low quarried walls
                c.set(2, SANDSTONE_SLAB);
            }
            return;
        }
        boolean axis = dx == 0 || dz == 0;
        // Off-axis floors roll one of four materials. That same state object is later compared
        // with == to choose the surface decoration.
        BlockState floor = axis ? SMOOTH_SANDSTONE : quarryFloor(r.nextFloat());
        c.set(0, floor);
        if (axis) {
            return; // clear survey lines between the dig pits
        }
        // Pots go in the inset corners unless the corner is within 2 of an entrance, and the
        // barrel sits at (1, centre - 2). Neither spot gets a heap or decoration.
        if (c.isInsetCorner(1)) {
            if (!c.nearEntrance(2)) {
                c.entity(1, DECORATED_POT); // dig-site pottery
            }
        } else if (c.isAt(1, center - 2)) {
            c.container(1, BARREL, RoomRenderer.DIG_SITE, 3350L); // the dig-site crew's store
        } else {
            int h = boulderHeight(c.room(), ix, iz);
            if (h > 0) {
                // The heap material comes from c.at(55) rather than r, so the heap does not use up
                // r's draw sequence.
                BlockState pile = quarryMaterial(c.at(55).nextFloat());
                c.fill(1, h, pile); // loose heap
            } else {
                // One roll serves all three checks. Sand gets suspicious sand below 0.05 and a
                // dead bush from 0.05 to 0.10, so 5% each. Red sand gets a dead bush below 0.10,
                // gravel gets suspicious gravel below 0.06, and clay gets nothing.
                float roll = r.nextFloat();
                if (floor == SAND && roll < 0.05F) {
                    c.brushable(SUSPICIOUS_SAND, BuiltInLootTables.DESERT_WELL_ARCHAEOLOGY);
                } else if (floor == GRAVEL && roll < 0.06F) {
                    c.brushable(SUSPICIOUS_GRAVEL, BuiltInLootTables.TRAIL_RUINS_ARCHAEOLOGY_COMMON);
                } else if ((floor == SAND || floor == RED_SAND) && roll < 0.10F) {
                    c.set(1, DEAD_BUSH);
                }
            }
        }
    }

    /** A quarry's varied floor: sand, red sand, gravel and clay. */
    private static BlockState quarryFloor(float roll) {
        // Cumulative bands give 55% sand, 20% red sand, 15% gravel and 10% clay. A roll of 0.80
        // lands in the gravel band.
        if (roll < 0.55F) {
            return SAND;
        } else if (roll < 0.75F) {
            return RED_SAND;
        } else if (roll < 0.90F) {
            return GRAVEL;
        } else {
            return CLAY;
        }
    }

    /** Material for a quarry heap: sand, red sand, gravel or clay. */
    private static BlockState quarryMaterial(float roll) {
        // Heaps lean more toward gravel than floors do: 45% sand, 15% red sand, 25% gravel and 15%
        // clay.
        if (roll < 0.45F) {
            return SAND;
        } else if (roll < 0.60F) {
            return RED_SAND;
        } else if (roll < 0.85F) {
            return GRAVEL;
        } else {
            return CLAY;
        }
    }

    public static void pitfall(RoomColumn c) {
        // Pit columns are left wholly to RoomRenderer, and none of the floor, chest or moss steps
        // below run for them.
        if (RoomRenderer.isPitColumn(c.room(), c.x(), c.z())) {
            RoomRenderer.renderPitColumn(c.world(), c.x(), c.z(), c.out());
            return;
        }
        RandomSource r = c.random();
        c.set(0, r.nextFloat() < 0.6F ? MOSSY_STONE_BRICKS : STONE_BRICKS);
        // Seed-chosen corner for the treasure chest.
        int pick = (int) ((c.room().seed() >>> 3) & 3L);
        // Bits 3 and 4 of the room seed pick the chest corner. Bit 3 sets x to 0 or last, and bit
        // 4 sets z the same way. For example, seed 24 gives (24 >>> 3) & 3 = 3, which is the
        // (last, last) corner.
        int tx = (pick & 1) == 0 ? 0 : c.last();
        int tz = (pick & 2) == 0 ? 0 : c.last();
        // If that corner is within one column of an entrance, no chest is placed, and the cell
        // falls through to the moss roll like any other.
        if (c.isAt(tx, tz) && !c.nearEntrance(1)) {
            // The chest faces south on the z = 0 edge and north on the z = last edge, so it faces
            // toward the other z edge.
            Direction face = tz == 0 ? Direction.SOUTH : Direction.NORTH;
            // The same constant salts both the loot-table choice and the chest call, so one room
            // seed always yields the same table and contents.
            c.chest(RoomRenderer.lootForRing(c.ring(), c.seed(47639L)), 47639L, face);
        } else if (r.nextFloat() < 0.5F) {
            c.set(1, MOSS_CARPET);
        }
    }

    public static void safe(RoomColumn c) {
        RandomSource r = c.random();
        int ix = c.ix(), iz = c.iz(), center = c.center(), last = c.last();
        int dx = Math.abs(ix - center), dz = Math.abs(iz - center);
        c.set(0, GRASS_BLOCK);
        // The centre column alone holds the trunk at heights 1 to 5, capped with leaves at 6, and
        // it returns before any floor decoration.
        if (dx == 0 && dz == 0) {
            c.fill(1, TRUNK_HEIGHT, OAK_LOG); // the safe park's great tree
            c.set(TRUNK_HEIGHT + 1, OAK_LEAVES);
            return;
        } else if (dx <= 2 && dz <= 2) {
            // Crown: the outer corners are left out at random.
            boolean outer = dx == 2 && dz == 2;
            // Only the four outer corners of the 5x5 crown flip a coin. The rest always get leaves
            // at heights 4 and 5, and the inner 3x3 also at 6 around the trunk's top. This coin
            // flip comes before the floor roll, so reordering the draws changes later results for
            // the same seed.
            if (!outer || r.nextBoolean()) {
                c.set(TRUNK_HEIGHT - 1, OAK_LEAVES);
                c.set(TRUNK_HEIGHT, OAK_LEAVES);
            }
            if (dx <= 1 && dz <= 1) {
                c.set(TRUNK_HEIGHT + 1, OAK_LEAVES);
            }
        }
        // Crown columns fall through to this chain, so the ground under the crown can still get
        // hedges, furniture or grass. Every third wall column (along() % 3 == 1) uses flowering
        // hedge.
        if (c.againstWall()) {
            c.set(1, c.along() % 3 == 1 ? FLOWERING_HEDGE : HEDGE);
        } else if (c.isInsetCorner(1)) {
            c.set(1, LANTERN);
        } else if (c.isAt(1, center) && !c.nearEntrance(2)) {
            c.set(1, CRAFTING_TABLE); // gatherers' bench
        } else if (c.isAt(last - 1, center) && !c.nearEntrance(2)) {
            // A null loot table with seed 0 places a chest with no loot.
            c.chest(null, 0L, Direction.WEST); // empty chest
        } else {
            // 30% short grass, 7% flowers, and the remaining 63% stay bare.
            float roll = r.nextFloat();
            if (roll < 0.30F) {
                c.set(1, SHORT_GRASS);
            } else if (roll < 0.37F) {
                c.set(1, FLOWERS[r.nextInt(FLOWERS.length)]);
            }
        }
    }

    public static void village(RoomColumn c) {
        RandomSource r = c.random();
        int ix = c.ix(), iz = c.iz();
        // House footprints are checked first, then the field, then the green. Each match returns,
        // so a column belongs to exactly one of them. With the constants, house 0 covers ix 2 to 8
        // and house 1 covers ix 12 to 18, both over iz 2 to 8.
        for (int h = 0; h < HOUSE_X.length; h++) {
            int rx = ix - HOUSE_X[h];
            int rz = iz - HOUSE_Z;
            if (rx >= 0 && rx < HOUSE_SIZE && rz >= 0 && rz < HOUSE_SIZE) {
                house(c, h, rx, rz);
                return;
            }
        }
        // The field spans ix 2 to 18 and iz 12 to 18. It is tested before the street, so the ix ==
        // 10 street stops at iz 11.
        if (ix >= FIELD_MIN_X && ix <= FIELD_MAX_X && iz >= FIELD_MIN_Z && iz <= FIELD_MAX_Z) {
            field(c);
            return;
        }
        // The two centre lines form crossing dirt-path streets. Everything else on the green is
        // grass.
        boolean street = ix == VILLAGE_CENTER || iz == VILLAGE_CENTER;
        c.set(0, street ? DIRT_PATH : GRASS_BLOCK);
        if (c.isAt(VILLAGE_CENTER, VILLAGE_CENTER)) {
            c.entity(1, BELL);
        } else if (c.isAt(VILLAGE_CENTER, VILLAGE_CENTER + 1)) {
            // The composter column resets its floor to grass, overriding the path set above, since
            // it sits on the street line.
            c.set(0, GRASS_BLOCK);
            c.set(1, COMPOSTER);
        } else if (c.isInsetCorner(1)) {
            c.set(1, OAK_FENCE); // green-corner posts
            c.set(2, LANTERN);
        } else if (!street) {
            float roll = r.nextFloat();
            if (roll < 0.25F) {
                c.set(1, SHORT_GRASS);
            } else if (roll < 0.30F) {
                c.set(1, FLOWERS[r.nextInt(FLOWERS.length)]);
            }
        }
    }

    /**
     * rx and rz are offsets inside one 7x7 footprint, from 0 to 6. Rim cells build walls from
     * heights 1 to 3, and the ceiling sits at 4. Interior cells also get a slab at 5 and hold the
     * furniture.
     */
    private static void house(RoomColumn c, int h, int rx, int rz) {
        int last = HOUSE_SIZE - 1; // house footprint edge
        boolean px = rx == 0 || rx == last;
        boolean pz = rz == 0 || rz == last;
        boolean peri = px || pz;
        boolean corner = px && pz;
        c.set(0, peri ? COBBLESTONE : OAK_PLANKS); // cobblestone foundation rim
        c.set(TRUNK_HEIGHT - 1, SPRUCE_PLANKS); // ceiling
        if (!peri) {
            c.set(TRUNK_HEIGHT, SPRUCE_SLAB);
        }
        if (peri) {
            for (int y = 1; y <= TRUNK_HEIGHT - 2; y++) {
                BlockState wall = corner ? OAK_LOG : OAK_PLANKS;
                // TRUNK_HEIGHT - 2 is 3, the middle of the 7-wide footprint. The door therefore
                // sits at the middle of the rz == 6 wall, and windows at the middles of the other
                // three walls.
                boolean door = rz == last && rx == TRUNK_HEIGHT - 2;
                boolean window = y == 2 && !corner
                        && ((rz == 0 && rx == TRUNK_HEIGHT - 2)
                                || (rx == 0 && rz == TRUNK_HEIGHT - 2)
                                || (rx == last && rz == TRUNK_HEIGHT - 2));
                // Height 1 takes the lower door half and height 2 the upper half. Height 3 stays
                // plank, or log at the corners.
                if (door && y == 1) {
                    wall = DOOR_LOWER;
                } else if (door && y == 2) {
                    wall = DOOR_UPPER;
                } else if (window) {
                    wall = GLASS;
                }
                c.set(y, wall);
            }
        } else if ((rx == 1 || rx == last - 1) && (rz == 1 || rz == 2)) {
            BedPart part = rz == 1 ? BedPart.HEAD : BedPart.FOOT;
            BlockState bed = BEDS[h % BEDS.length].defaultBlockState()
                    .setValue(BedBlock.FACING, Direction.NORTH)
                    .setValue(BedBlock.PART, part);
            c.entity(1, bed); // bed half, head to the north
        } else if (rx == TRUNK_HEIGHT - 2 && rz == 1) {
            // The workstation is drawn from a fresh generator seeded with the room seed XOR h *
            // 7919. Each house in a room therefore gets a fixed choice that does not depend on the
            // column's own random draws.
            RandomSource hr = RandomSource.create(c.room().seed() ^ (h * 7919L));
            c.entity(1, WORKSTATIONS[hr.nextInt(WORKSTATIONS.length)]);
        } else if (rx == TRUNK_HEIGHT - 2 && rz == TRUNK_HEIGHT - 2) {
            // The lantern hangs at height 3, directly beneath the ceiling planks at height 4.
            c.set(TRUNK_HEIGHT - 2, HANGING_LANTERN);
        }
    }

    private static void field(RoomColumn c) {
        // Row iz 15 is a water channel that runs the full field width.
        if (c.iz() == FIELD_WATER_Z) {
            c.set(0, WATER);
        } else {
            c.set(0, FARMLAND);
            // Crops change every four columns from FIELD_MIN_X. For example, ix 2 to 5 gives
            // wheat, 6 to 9 carrots, 10 to 13 potatoes and 14 to 17 beetroots. Then ix 18 gives
            // (16 / 4) % 4 = 0, which is wheat again.
            CropBlock crop = CROPS[((c.ix() - FIELD_MIN_X) / 4) % CROPS.length];
            // Crops are placed at their maximum age, so the field starts fully grown.
            c.set(1, crop.getStateForAge(crop.getMaxAge()));
        }
    }

    /**
     * Seed-deterministic boulders: a handful scattered over the room's
     * interior, each a small heap rising up to 4 blocks.
     * Returns the boulder height at a column; never within one column of
     * the centre lines, and never in the two outermost columns.
     *
     * @param rx room x column
     * @param rz room z column
     * @return boulder height in blocks (0 = clear floor)
     */
    private static int boulderHeight(MazeRoom room, int rx, int rz) {
        // The interior width sets both the margins and the centre used for the clearances below.
        int s = room.interiorSize();
        if (rx < 2 || rz < 2 || rx > s - 3 || rz > s - 3) {
            return 0;
        }
        int center = s / 2;
        if (Math.abs(rx - center) <= 1 || Math.abs(rz - center) <= 1) {
            return 0;
        }
        // A fresh generator from the room seed on every call replays the same BOULDERS centres,
        // radii and heights. Every column of the room therefore agrees on one layout without
        // shared state.
        RandomSource r = RandomSource.create(room.seed());
        int best = 0;
        for (int i = 0; i < BOULDERS; i++) {
            // Math.max(1, s - 4) keeps the nextInt bound positive when the interior is narrower
            // than 5 columns.
            double bx = 2 + r.nextInt(Math.max(1, s - 4));
            double bz = 2 + r.nextInt(Math.max(1, s - 4));
            double radius = 1.5 + r.nextDouble() * 1.5;
            int h = 2 + r.nextInt(3); // 2 to 4 blocks at the boulder's middle
            double d = Math.hypot(rx - bx, rz - bz);
            if (d <= radius) {
                // The height falls off with whole distance. A height 4 boulder at distance 1.2
                // gives 4 - 1 = 3. Where boulders overlap, the tallest result wins, and negative
                // results, such as height 2 at distance 3, leave best at 0.
                best = Math.max(best, h - (int) d);
            }
        }
        return best;
    }

    /** Ore palette by ring depth: shallower rooms mix in coal and iron. */
    private static BlockState[] oresForRing(int ring) {
        // Any ring outside 1 to 4, including 0 or a negative value, gets the ring 5 palette.
        return switch (ring) {
            case 1 -> ORES_RING_1;
            case 2 -> ORES_RING_2;
            case 3 -> ORES_RING_3;
            case 4 -> ORES_RING_4;
            default -> ORES_RING_5;
        };
    }

    /** Shallow: mostly the humbler ores, rarest last. */
    private static final BlockState[] ORES_RING_1 = {
        Blocks.COAL_ORE.defaultBlockState(), Blocks.COAL_ORE.defaultBlockState(),
        Blocks.IRON_ORE.defaultBlockState(), Blocks.IRON_ORE.defaultBlockState(),
        Blocks.COPPER_ORE.defaultBlockState()};

    /** Mid: iron, coal, copper and a whisper of gold and lapis. */
    private static final BlockState[] ORES_RING_2 = {
        Blocks.IRON_ORE.defaultBlockState(), Blocks.IRON_ORE.defaultBlockState(),
        Blocks.IRON_ORE.defaultBlockState(), Blocks.COAL_ORE.defaultBlockState(),
        Blocks.COPPER_ORE.defaultBlockState(), Blocks.GOLD_ORE.defaultBlockState(),
        Blocks.LAPIS_ORE.defaultBlockState()};

    /** Deep: the stony ores, diamond rare but permitted. */
    private static final BlockState[] ORES_RING_3 = {
        Blocks.IRON_ORE.defaultBlockState(), Blocks.IRON_ORE.defaultBlockState(),
        Blocks.GOLD_ORE.defaultBlockState(), Blocks.GOLD_ORE.defaultBlockState(),
        Blocks.REDSTONE_ORE.defaultBlockState(), Blocks.LAPIS_ORE.defaultBlockState(),
        Blocks.DIAMOND_ORE.defaultBlockState()};

    /** Deepslate rings also yield the richer prize. */
    private static final BlockState[] ORES_RING_4 = {
        Blocks.DEEPSLATE_IRON_ORE.defaultBlockState(),
        Blocks.DEEPSLATE_IRON_ORE.defaultBlockState(),
        Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState(),
        Blocks.DEEPSLATE_REDSTONE_ORE.defaultBlockState(),
        Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState(),
        Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState()};

    /** Outer rings: the richest veins in the maze. */
    private static final BlockState[] ORES_RING_5 = {
        Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState(),
        Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState(),
        Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState(),
        Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState(),
        Blocks.DEEPSLATE_IRON_ORE.defaultBlockState(),
        Blocks.DEEPSLATE_EMERALD_ORE.defaultBlockState()};

    /**
     * This is the village's street line on both axes. The second house's x origin and the field's
     * z start are set 2 columns past it.
     */
    public static final int VILLAGE_CENTER = 10;

    /**
     * This is the height of the mine ceiling layer. Each ceiling block has an ORE_CHANCE roll to
     * become andesite, or cobbled deepslate in deep rings.
     */
    private static final int ORE_CEILING = 7;

    /**
     * This is how many boulder candidates each room rolls. Candidates can land outside the
     * interior margins or overlap, so fewer may show.
     */
    private static final int BOULDERS = 5;

    /**
     * The same chance is used for the ore ceiling's vein blocks and for each boulder block
     * becoming ore.
     */
    private static final float ORE_CHANCE = 0.3F;

    /**
     * This is the tree's trunk height, and it is also reused for the house walls, ceiling, slab
     * roof, door and window column, and the mine cobweb height. Changing it moves all of these.
     */
    private static final int TRUNK_HEIGHT = 5;

    /**
     * Each house occupies a 7x7 footprint, with its rim as walls.
     */
    private static final int HOUSE_SIZE = 7;

    /**
     * Both houses start at iz 2, so each spans rows 2 to 8.
     */
    private static final int HOUSE_Z = 2;

    /**
     * The x origins of the two houses, 2 and 12, put one house on each side of the ix == 10
     * street.
     */
    private static final int[] HOUSE_X = {2, VILLAGE_CENTER + 2};

    /**
     * With FIELD_MAX_X this gives 17 columns of field, enough for four crop strips plus one extra
     * wheat column.
     */
    private static final int FIELD_MIN_X = 2;

    /**
     * The field's last x column, 18, is the extra wheat column in the strip pattern.
     */
    private static final int FIELD_MAX_X = 18;

    /**
     * This places the field just south of the iz == 10 street, beyond the house rows.
     */
    private static final int FIELD_MIN_Z = VILLAGE_CENTER + 2;

    /**
     * The field's last z row is 18, so with FIELD_MIN_Z it spans seven rows.
     */
    private static final int FIELD_MAX_Z = 18;

    /**
     * This is row 15, the field's water channel, three rows before the field's far edge.
     */
    private static final int FIELD_WATER_Z = FIELD_MAX_Z - 3;
}
