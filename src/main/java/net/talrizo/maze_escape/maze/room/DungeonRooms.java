/*
 * Builds the interiors of four dungeon room types one vertical column at a time: each public
 * method gets a RoomColumn for a single interior cell and writes blocks at heights relative to the
 * floor at 0. The loot, spawner, nether and symbol rooms lay floor and ceiling, build the wall and
 * return for columns against one, then test fixed interior positions for features and fall through
 * to random clutter. The lava room has no ceiling or wall branch and works from the column's
 * distance to the room's middle instead. Draws on c.random() happen in code order, so adding,
 * removing or reordering a draw changes every later choice in that column.
 */
package net.talrizo.maze_escape.maze.room;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.talrizo.maze_escape.maze.exit.ExitCode;
import net.talrizo.maze_escape.registry.ModBlocks;

/**
 * Interior builders for the dungeon room types. Each fills its interior column by column through a
 * {@link RoomColumn}; features are derived from position and the room's seed.
 */
public final class DungeonRooms {
    private DungeonRooms() {}

    /**
     * Ceiling heights in blocks above the floor at height 0; the small loot room uses the lower
     * SMALL_LOOT_CEILING.
     */
    private static final int LOOT_CEILING = 6;
    private static final int SMALL_LOOT_CEILING = 5;
    private static final int SPAWNER_CEILING = 6;
    private static final int NETHER_CEILING = 7;
    private static final int SYMBOL_CEILING = 9;
    /**
     * The rune wall runs along interior row z = 1 from x = 2 to 10 and is built from height 1 to
     * SYMBOL_WALL_HEIGHT. The rune starts at x = RUNE_MIN_X and the digit at x = DIGIT_MIN_X.
     */
    private static final int SYMBOL_WALL_Z = 1;
    private static final int SYMBOL_WALL_MIN_X = 2;
    private static final int SYMBOL_WALL_MAX_X = 10;
    private static final int SYMBOL_WALL_HEIGHT = 7;
    private static final int RUNE_MIN_X = 3;
    private static final int DIGIT_MIN_X = 7;
    /**
     * Five-row, three-column glyphs for the digits 1 to 8, top row first, where '#' marks a
     * blackstone block; index 0 holds digit 1, so a glyph is read as DIGITS[digit - 1].
     */
    private static final String[][] DIGITS = {
            {" # ", "## ", " # ", " # ", "###"},
            {"###", "  #", "###", "#  ", "###"},
            {"###", "  #", "###", "  #", "###"},
            {"# #", "# #", "###", "  #", "  #"},
            {"###", "#  ", "###", "  #", "###"},
            {"###", "#  ", "###", "# #", "###"},
            {"###", "  #", "  #", "  #", "  #"},
            {"###", "# #", "###", "# #", "###"}
    };

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState STONE_BRICKS = Blocks.STONE_BRICKS.defaultBlockState();
    private static final BlockState MOSSY_STONE_BRICKS = Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
    private static final BlockState CRACKED_STONE_BRICKS = Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
    private static final BlockState COBBLESTONE = Blocks.COBBLESTONE.defaultBlockState();
    private static final BlockState MOSSY_COBBLESTONE = Blocks.MOSSY_COBBLESTONE.defaultBlockState();
    private static final BlockState BOOKSHELF = Blocks.BOOKSHELF.defaultBlockState();
    private static final BlockState OAK_LOG = Blocks.OAK_LOG.defaultBlockState();
    private static final BlockState SPRUCE_PLANKS = Blocks.SPRUCE_PLANKS.defaultBlockState();
    private static final BlockState DARK_OAK_PLANKS = Blocks.DARK_OAK_PLANKS.defaultBlockState();
    /**
     * Spruce log lying on its Z axis, used as a ceiling beam on every fourth x row of the loot
     * room.
     */
    private static final BlockState SPRUCE_BEAM = Blocks.SPRUCE_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
    private static final BlockState RED_CARPET = Blocks.RED_CARPET.defaultBlockState();
    private static final BlockState BARREL = Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP);
    private static final BlockState COBWEB = Blocks.COBWEB.defaultBlockState();
    private static final BlockState CHAIN = Blocks.CHAIN.defaultBlockState();
    private static final BlockState LANTERN = Blocks.LANTERN.defaultBlockState();
    private static final BlockState SOUL_LANTERN = Blocks.SOUL_LANTERN.defaultBlockState();
    private static final BlockState SPAWNER = Blocks.SPAWNER.defaultBlockState();
    private static final BlockState BONE_BLOCK = Blocks.BONE_BLOCK.defaultBlockState();
    private static final BlockState SKULL = Blocks.SKELETON_SKULL.defaultBlockState();

    private static final BlockState NETHER_BRICKS = Blocks.NETHER_BRICKS.defaultBlockState();
    private static final BlockState CRACKED_NETHER_BRICKS = Blocks.CRACKED_NETHER_BRICKS.defaultBlockState();
    private static final BlockState CHISELED_NETHER_BRICKS = Blocks.CHISELED_NETHER_BRICKS.defaultBlockState();
    private static final BlockState RED_NETHER_BRICKS = Blocks.RED_NETHER_BRICKS.defaultBlockState();
    private static final BlockState SOUL_SAND = Blocks.SOUL_SAND.defaultBlockState();
    private static final BlockState SOUL_SOIL = Blocks.SOUL_SOIL.defaultBlockState();
    private static final BlockState SOUL_FIRE = Blocks.SOUL_FIRE.defaultBlockState();
    private static final BlockState SHROOMLIGHT = Blocks.SHROOMLIGHT.defaultBlockState();
    private static final BlockState BREWING_STAND = Blocks.BREWING_STAND.defaultBlockState();

    private static final BlockState LAVA = Blocks.LAVA.defaultBlockState();
    private static final BlockState FIRE = Blocks.FIRE.defaultBlockState();
    private static final BlockState MAGMA_BLOCK = Blocks.MAGMA_BLOCK.defaultBlockState();
    private static final BlockState BASALT = Blocks.BASALT.defaultBlockState();
    private static final BlockState POLISHED_BASALT = Blocks.POLISHED_BASALT.defaultBlockState();
    private static final BlockState NETHERRACK = Blocks.NETHERRACK.defaultBlockState();
    private static final BlockState BLACKSTONE = Blocks.BLACKSTONE.defaultBlockState();
    private static final BlockState GILDED_BLACKSTONE = Blocks.GILDED_BLACKSTONE.defaultBlockState();
    private static final BlockState POLISHED_BLACKSTONE = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState POLISHED_BLACKSTONE_BRICKS = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState CHISELED_POLISHED_BLACKSTONE = Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState OBSIDIAN = Blocks.OBSIDIAN.defaultBlockState();
    private static final BlockState CRYING_OBSIDIAN = Blocks.CRYING_OBSIDIAN.defaultBlockState();

    private static final BlockState CALCITE = Blocks.CALCITE.defaultBlockState();
    private static final BlockState POLISHED_DEEPSLATE = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
    private static final BlockState DEEPSLATE_TILES = Blocks.DEEPSLATE_TILES.defaultBlockState();
    private static final BlockState DEEPSLATE_BRICKS = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    private static final BlockState CHISELED_DEEPSLATE = Blocks.CHISELED_DEEPSLATE.defaultBlockState();

    /** Loot room: stone brick floor, dark-oak ceiling, bookshelf walls, hanging lanterns, loot chests. */
    public static void loot(RoomColumn c) {
        // A room of size 1 counts as small: it gets the lower ceiling, one lantern, one chest and
        // no barrels or carpet.
        boolean small = c.room().size() == 1;
        int ceiling = small ? SMALL_LOOT_CEILING : LOOT_CEILING;
        RandomSource random = c.random();
        float stone = random.nextFloat();
        // One draw picks the floor: below 0.25 mossy (25%), 0.25 to 0.45 cracked (20%), otherwise
        // plain stone bricks (55%).
        c.set(0, stone < 0.25F ? MOSSY_STONE_BRICKS : (stone < 0.45F ? CRACKED_STONE_BRICKS : STONE_BRICKS));
        c.set(ceiling, c.ix() % 4 == 0 ? SPRUCE_BEAM : DARK_OAK_PLANKS);

        if (c.againstWall()) {
            // Every fourth block along the wall is an oak log column up to just below the ceiling;
            // the rest are bookshelves whose top row is a cobweb 15% of the time, spruce planks
            // otherwise.
            if (c.along() % 4 == 0) {
                c.fill(1, ceiling - 1, OAK_LOG);
            } else {
                c.fill(1, ceiling - 2, BOOKSHELF);
                c.set(ceiling - 1, random.nextFloat() < 0.15F ? COBWEB : SPRUCE_PLANKS);
            }
            return;
        }

        // hanging lanterns: one at the centre, four more in the large room
        if (isLootLantern(c, small)) {
            c.hangingLantern(ceiling, 1, LANTERN);
        } else if (c.isInnerRow() && random.nextFloat() < 0.12F) {
            c.set(ceiling - 1, COBWEB);
        }
        // loot chests: one in the small room, three in the large room
        int chest = lootChestIndex(c, small);
        if (chest >= 0) {
            // Supply chests depend on ring: at ring 2 or lower chests 0 and 1 hold supplies and
            // chest 2 ring loot; above that only chest 0 does. The small room's single chest
            // therefore always holds supplies.
            boolean supply = c.ring() <= 2 ? chest < 2 : chest == 0;
            // The chest index is passed both to c.seed and as the chest's own seed argument, so
            // each of the three chests gets a different value.
            c.chest(supply ? RoomRenderer.SUPPLIES : RoomRenderer.lootForRing(c.ring(), c.seed(chest)), chest, Direction.SOUTH);
            return;
        }
        int last = c.last();
        // Barrels stand at the corners (1, last - 1) and (last - 1, 1) of the large room unless
        // near the entrance; 40% are filled with supplies, and each carries a lit candle at height
        // 2.
        boolean barrelSpot = !small && (c.isAt(1, last - 1) || c.isAt(last - 1, 1));
        if (barrelSpot && !c.nearEntrance(2)) {
            boolean filled = c.at(55).nextFloat() < 0.4F;
            c.container(1, BARREL, filled ? RoomRenderer.SUPPLIES : null, 2978L);
            c.set(2, candle(c.at(56)));
            return;
        }
        // A red carpet runs along the centre row from x = 2 to last - 2, only in the large room.
        if (!small && c.iz() == c.center() && c.ix() >= 2 && c.ix() <= last - 2) {
            c.set(1, RED_CARPET);
            return;
        }
        // Any column left over gets a floor cobweb 2% of the time.
        if (random.nextFloat() < 0.02F) {
            c.set(1, COBWEB);
        }
    }

    /** A lantern at the centre, and in the large room also at the four inner corners. */
    private static boolean isLootLantern(RoomColumn c, boolean small) {
        int center = c.center();
        if (c.isAt(center, center)) return true;
        if (small) return false;
        // far mirrors x = 3 from the other side; e.g. with last() 12, far is 9 and lanterns hang
        // at (3,3), (3,9), (9,3) and (9,9) besides the centre.
        int far = c.last() - 3;
        return (c.ix() == 3 || c.ix() == far) && (c.iz() == 3 || c.iz() == far);
    }

    /** Index of the chest at this column, or -1; the small room only has the first one. */
    private static int lootChestIndex(RoomColumn c, boolean small) {
        // Chest positions are fixed interior cells rather than offsets from last(), and the
        // returned index also salts the chest's seed in loot().
        if (c.isAt(2, 2)) return 0;
        if (small) return -1;
        if (c.isAt(2, 10)) return 1;
        if (c.isAt(10, 10)) return 2;
        return -1;
    }

    public static void spawner(RoomColumn c) {
        // Spawner room: cobblestone walls, a mob spawner at the centre and one or two chests beside it.
        RandomSource random = c.random();
        // The floor is mossy cobblestone 40% of the time; the ceiling and each wall block are
        // mossy 35% of the time, drawn per column or per height.
        c.set(0, random.nextFloat() < 0.4F ? MOSSY_COBBLESTONE : COBBLESTONE);
        c.set(SPAWNER_CEILING, c.at(92).nextFloat() < 0.35F ? MOSSY_COBBLESTONE : COBBLESTONE);
        if (c.againstWall()) {
            for (int dy = 1; dy < SPAWNER_CEILING; dy++) {
                c.set(dy, c.atHeight(dy).nextFloat() < 0.35F ? MOSSY_COBBLESTONE : COBBLESTONE);
            }
            return;
        }
        int center = c.center();
        // far is three in from the far side, matching x = 3 from the near side.
        int far = c.last() - 3;
        // hanging chains at three inner corners, scattered cobwebs elsewhere
        if (c.isAt(3, 3) || c.isAt(far, far) || c.isAt(3, far)) {
            // Chains fill heights 3 to 5 below the ceiling at 6; the fourth inner corner (far, 3)
            // gets none.
            c.fill(3, 5, CHAIN);
        } else if (c.isInnerRow() && random.nextFloat() < 0.25F) {
            c.set(5, COBWEB);
        }
        if (c.isAt(center, center)) {
            // the spawner, set to the mob for this ring
            EntityType<?> mob = RoomRenderer.spawnerMob(c.ring());
            // The room seed, not the column's random, feeds setEntityId, so the same room always
            // configures its mob the same way.
            long seed = c.room().seed();
            c.entity(1, SPAWNER, blockEntity -> {
                // The instanceof guard makes the callback do nothing if the block entity it
                // receives is not a spawner.
                if (blockEntity instanceof SpawnerBlockEntity spawner) {
                    spawner.setEntityId(mob, RandomSource.create(seed));
                }
            });
            return;
        }
        if (c.isAt(center, center + 4)) {
            // The chest four blocks past the centre always appears; the one four blocks before it
            // only when the room seed is even. Each uses its own constant both for c.seed and as
            // its seed argument.
            c.chest(RoomRenderer.lootForRing(c.ring(), c.seed(23130L)), 23130L, Direction.NORTH);
            return;
        }
        if (c.isAt(center, center - 4) && (c.room().seed() & 1L) == 0L) {
            c.chest(RoomRenderer.lootForRing(c.ring(), c.seed(23131L)), 23131L, Direction.SOUTH);
            return;
        }
        // The 3x3 block around the spawner stays clear; the return comes before the clutter draw,
        // so these columns consume none.
        boolean nearCenter = Math.abs(c.ix() - center) <= 1 && Math.abs(c.iz() - center) <= 1;
        if (nearCenter) return;
        // One draw picks clutter: below 0.03 a skull (3%), up to 0.05 a bone block (2%), up to 0.1
        // a cobweb (5%), otherwise nothing. The skull goes through c.entity because skulls carry a
        // block entity, and its rotation is one of 0 to 15.
        float trap = random.nextFloat();
        if (trap < 0.03F) {
            c.entity(1, SKULL.setValue(SkullBlock.ROTATION, random.nextInt(16)));
        } else if (trap < 0.05F) {
            c.set(1, BONE_BLOCK);
        } else if (trap < 0.1F) {
            c.set(1, COBWEB);
        }
    }

    /** Nether room: nether-brick walls, soul fires in the corners, a nether wart farm and a supply chest at the centre. */
    public static void nether(RoomColumn c) {
        RandomSource random = c.random();
        int ix = c.ix();
        int iz = c.iz();
        int center = c.center();
        int last = c.last();
        c.set(0, NETHER_BRICKS);
        // Shroomlights light the ceiling where both x and z leave 2 mod 4, e.g. (2,2), (2,6),
        // (6,2) and (6,6).
        boolean light = ix % 4 == 2 && iz % 4 == 2;
        c.set(NETHER_CEILING, light ? SHROOMLIGHT : NETHER_BRICKS);

        if (c.againstWall()) {
            // Every fourth wall block along is a full column of red nether bricks; the rest have a
            // chiseled band at height 3 and are otherwise 15% cracked, drawn per height.
            if (c.along() % 4 == 0) {
                c.fill(1, NETHER_CEILING - 1, RED_NETHER_BRICKS);
            } else {
                for (int dy = 1; dy < NETHER_CEILING; dy++) {
                    if (dy == 3) c.set(dy, CHISELED_NETHER_BRICKS);
                    else c.set(dy, c.atHeight(dy).nextFloat() < 0.15F ? CRACKED_NETHER_BRICKS : NETHER_BRICKS);
                }
            }
            return;
        }
        // Inset corners near the entrance get a soul lantern; the others put soul soil under the
        // soul fire, which in the game only stays on a soul block.
        if (c.isInsetCorner(1)) {
            if (c.nearEntrance(2)) {
                c.set(1, SOUL_LANTERN);
            } else {
                c.set(0, SOUL_SOIL);
                c.set(1, SOUL_FIRE);
            }
            return;
        }
        if (c.isAt(center, center)) {
            c.set(0, SOUL_SOIL);
            c.chest(RoomRenderer.NETHER_SUPPLIES, 1255L, Direction.SOUTH);
            return;
        }
        // The loot chest and the brewing stand sit at the middle of two opposite edges, each left
        // out when its spot is near the entrance.
        if (c.isAt(center, 1) && !c.nearEntrance(2)) {
            c.chest(BuiltInLootTables.NETHER_BRIDGE, 1256L, Direction.SOUTH);
            return;
        }
        if (c.isAt(center, last - 1) && !c.nearEntrance(2)) {
            c.entity(1, BREWING_STAND);
            return;
        }
        // The wart farm covers x and z from 2 to last - 2 except the centre row and column, giving
        // four beds split by a cross-shaped path. 70% of its soul sand gets nether wart at a
        // random age from 0 to 3.
        boolean farm = ix >= 2 && ix <= last - 2 && iz >= 2 && iz <= last - 2 && ix != center && iz != center;
        if (farm) {
            c.set(0, SOUL_SAND);
            if (random.nextFloat() < 0.7F) {
                c.set(1, Blocks.NETHER_WART.defaultBlockState()
                        .setValue(NetherWartBlock.AGE, random.nextInt(4)));
            }
        }
    }

    /** Lava room: a lava pool ringed by magma, a ruined portal frame by one wall, basalt pillars in the corners. */
    public static void lava(RoomColumn c) {
        RandomSource random = c.random();
        int ix = c.ix();
        int iz = c.iz();
        // mid is the geometric middle of the interior, between two blocks when size is even. E.g.
        // with size 13, mid is 6.0 and column (9,8) lies about 3.61 away, just outside the pool
        // and inside the magma ring.
        double mid = (c.size() - 1) / 2.0;
        double distance = Math.hypot(ix - mid, iz - mid);
        if (distance <= 3.5) {
            // The pool is two blocks of lava deep, at heights -1 and 0, on a basalt bottom at -2.
            c.set(-2, BASALT);
            c.set(-1, LAVA);
            c.set(0, LAVA);
            return;
        }
        if (distance <= 4.8) {
            // Between 3.5 and 4.8 from the middle a ring of magma and basalt, half and half.
            c.set(0, random.nextFloat() < 0.5F ? MAGMA_BLOCK : BASALT);
            return;
        }
        // One draw seasons the floor: below 0.04 gilded blackstone (4%), up to 0.20 netherrack
        // (16%), up to 0.60 blackstone (40%), otherwise polished blackstone (40%). The netherrack
        // case is kept because fire is only placed on it.
        float seasoning = random.nextFloat();
        boolean netherrack = seasoning >= 0.04F && seasoning < 0.20F;
        c.set(0, seasoning < 0.04F ? GILDED_BLACKSTONE : (netherrack ? NETHERRACK
                : (seasoning < 0.60F ? BLACKSTONE : POLISHED_BLACKSTONE)));
        int dx = ix - c.center();
        // The portal stands on interior row z = 1, five blocks wide at dx -2 to 2 around the
        // centre column, unless near the entrance; its base at height 0 replaces the floor just
        // written.
        if (iz == 1 && Math.abs(dx) <= 2 && !c.nearEntrance(2)) {
            portal(c, dx);
            return;
        }
        if (c.isInsetCorner(1) && !c.nearEntrance(2)) {
            // Corner pillars start at height 1 and top out at 3 + nextInt(5), between 3 and 7,
            // drawn from c.at(93).
            c.fill(1, 3 + c.at(93).nextInt(5), POLISHED_BASALT);
            return;
        }
        if (c.isAt(2, 2)) {
            c.chest(BuiltInLootTables.RUINED_PORTAL, 2535L, Direction.SOUTH);
            return;
        }
        // Fire is only lit on netherrack, on which fire keeps burning in the game, and then 35% of
        // the time.
        if (netherrack && random.nextFloat() < 0.35F) {
            c.set(1, FIRE);
        }
    }

    /** A ruined portal frame of obsidian and crying obsidian; some blocks above the base are missing. */
    private static void portal(RoomColumn c, int dx) {
        // Side columns (dx = ±2) get frame blocks at every height 0 to 5, the middle three only at
        // the base 0 and the top 5; the opening between them is left untouched.
        boolean side = Math.abs(dx) == 2;
        for (int dy = 0; dy <= 5; dy++) {
            boolean frame = side || dy == 0 || dy == 5;
            if (frame) {
                // One roll makes both choices: above the base a roll below 0.25 leaves the block
                // missing, so there crying obsidian needs 0.25 to 0.45 (20%) and obsidian 0.45 or
                // more (55%). The base is always placed and is crying obsidian 45% of the time.
                float roll = c.atHeight(dy).nextFloat();
                if (dy <= 0 || roll >= 0.25F) c.set(dy, roll < 0.45F ? CRYING_OBSIDIAN : OBSIDIAN);
            }
        }
    }

    /** Symbol room: a deepslate hall with pillars, a soul lantern at the centre and the rune wall. */
    public static void symbol(RoomColumn c) {
        int ix = c.ix();
        int iz = c.iz();
        int center = c.center();
        int last = c.last();
        // A 3x3 mosaic of polished blackstone bricks with a chiseled centre marks the middle;
        // elsewhere the floor alternates by the parity of x + z.
        boolean mosaic = Math.abs(ix - center) <= 1 && Math.abs(iz - center) <= 1;
        if (mosaic) {
            c.set(0, ix == center && iz == center ? CHISELED_POLISHED_BLACKSTONE : POLISHED_BLACKSTONE_BRICKS);
        } else {
            c.set(0, (ix + iz) % 2 == 0 ? POLISHED_DEEPSLATE : DEEPSLATE_TILES);
        }
        c.set(SYMBOL_CEILING, POLISHED_DEEPSLATE);

        // The rune-wall test runs before the wall test, so every column it matches becomes rune
        // wall, whatever againstWall says.
        if (iz == SYMBOL_WALL_Z && ix >= SYMBOL_WALL_MIN_X && ix <= SYMBOL_WALL_MAX_X) {
            runeWall(c, ix);
            return;
        }
        if (c.againstWall()) {
            // The wall profile is polished deepslate at 1, deepslate bricks from 2 to
            // SYMBOL_WALL_HEIGHT and a chiseled band at 8, just below the ceiling at 9.
            c.set(1, POLISHED_DEEPSLATE);
            c.fill(2, SYMBOL_WALL_HEIGHT, DEEPSLATE_BRICKS);
            c.set(8, CHISELED_DEEPSLATE);
            return;
        }
        // Four pillars stand at x = 2 or last - 2 and z = 5 or last - 2; they repeat the wall
        // profile but with a chiseled base.
        boolean pillarX = ix == 2 || ix == last - 2;
        boolean pillarZ = iz == 5 || iz == last - 2;
        if (pillarX && pillarZ) {
            c.set(1, CHISELED_DEEPSLATE);
            c.fill(2, SYMBOL_WALL_HEIGHT, DEEPSLATE_BRICKS);
            c.set(8, CHISELED_DEEPSLATE);
            return;
        }
        // a soul lantern hangs above the centre; candles stand below the rune and the digit
        if (c.isAt(center, center)) {
            c.hangingLantern(9, 3, SOUL_LANTERN);
            return;
        }
        // The candle row at z = 2 spans x 3 to 5 under the rune and x 7 to 9 under the digit.
        boolean underRune = ix >= RUNE_MIN_X && ix <= 5;
        boolean underDigit = ix >= DIGIT_MIN_X && ix <= 9;
        if (iz == 2 && (underRune || underDigit)) {
            c.set(1, candle(c.at(57)));
            return;
        }
        // Remaining inset corners get a floor soul lantern unless near the entrance.
        if (c.isInsetCorner(1) && !c.nearEntrance(2)) c.set(1, SOUL_LANTERN);
    }

    /** The rune wall: the world's rune at this room's position in the exit code, then that position as a digit. */
    private static void runeWall(RoomColumn c, int ix) {
        // The room's variant is its position in the exit code; it indexes the world's code array
        // and must lie within its length.
        int order = c.room().variant();
        int rune = ExitCode.forWorld(c.world())[order];
        // Rune values are 1-based, so rune n is entry n - 1 of ModBlocks.RUNES.
        BlockState runeBlock = ModBlocks.RUNES.get(rune - 1).get().defaultBlockState();
        for (int dy = 1; dy <= SYMBOL_WALL_HEIGHT; dy++) {
            BlockState state = CALCITE;
            // The rune fills a 3x3 square at x 3 to 5, heights 2 to 4; the digit glyph takes x 7
            // to 9, heights 2 to 6; every other block up to SYMBOL_WALL_HEIGHT is calcite.
            boolean runeArea = ix >= RUNE_MIN_X && ix <= 5 && dy >= 2 && dy <= 4;
            boolean digitArea = ix >= DIGIT_MIN_X && ix <= 9 && dy >= 2 && dy <= 6;
            if (runeArea) {
                state = runeBlock;
            } else if (digitArea && digitBit(order + 1, ix - DIGIT_MIN_X, 6 - dy)) {
                state = POLISHED_BLACKSTONE;
            }
            c.set(dy, state);
        }
        c.set(8, CHISELED_DEEPSLATE);
    }

    /**
     * Digits outside 1 to DIGITS.length return false, leaving the digit area all calcite; column
     * and row are not range-checked and must be 0 to 2 and 0 to 4.
     */
    private static boolean digitBit(int digit, int column, int row) {
        if (digit < 1 || digit > DIGITS.length) return false;
        return DIGITS[digit - 1][row].charAt(column) == '#';
    }

    /**
     * A lit candle block holding 1 to 4 candles, the count drawn from the given source.
     */
    private static BlockState candle(RandomSource random) {
        return Blocks.CANDLE.defaultBlockState()
                .setValue(CandleBlock.CANDLES, 1 + random.nextInt(4))
                .setValue(CandleBlock.LIT, true);
    }
}
