/*
 * Writes the blocks of one world column of a maze room through a ColumnWriter, plus the pit and
 * shaft columns that run from PIT_BOTTOM up to the floor at height 40. renderColumn wraps the
 * writer in the sector theme for most room types. Ring columns are then drawn here as walls, vault
 * bars, crawl-hole walls or bare floor, and interior columns are handed as a RoomColumn to the
 * renderer for the room type. Pit details come from world.positional, seeded by the column's
 * coordinates, and hasCarpet is shared so that other callers pick the same carpet columns. The
 * class also maps a stage to a loot table and a spawner mob.
 */
package net.talrizo.maze_escape.maze.room;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.maze.puzzle.PuzzleRooms;
import net.talrizo.maze_escape.maze.sector.SectorTheme;
import net.talrizo.maze_escape.maze.trap.CorridorPits;

/**
 * Renders room columns into a {@link ColumnWriter}, plus the pit and shaft
 * columns below the floor.
 */
public final class RoomRenderer {

    /**
     * Sink for every block this class places; set writes a state at a world height in the current
     * column, and setWithEntity also passes a callback for the block entity, which the skull
     * placement below leaves empty.
     */
    public interface ColumnWriter {
        void set(int worldY, BlockState state);
        void setWithEntity(int worldY, BlockState state, Consumer<BlockEntity> loot);
    }

    /**
     * Lowest layer of pits and shafts, so they span 14 up to the floor at 40.
     */
    public static final int PIT_BOTTOM = 14;

    /**
     * Floor layer of every room; ring walls and bars run from here up to 87.
     */
    private static final int FLOOR = 40;
    /**
     * Crawl holes sit where the position along the ring modulo 8 equals this, for example along =
     * 5, 13, 21.
     */
    private static final int HOLE_OFFSET = 5;
    /**
     * Share of pit and shaft-area columns whose moss cover also gets a moss carpet, checked
     * against a positional float.
     */
    private static final float CARPET_CHANCE = 0.6f;

    /**
     * Tables in the maze_escape namespace, built through modLoot.
     */
    public static final ResourceKey<LootTable> SUPPLIES = modLoot("chests/supplies");
    public static final ResourceKey<LootTable> NETHER_SUPPLIES = modLoot("chests/nether_supplies");
    public static final ResourceKey<LootTable> DIG_SITE = modLoot("chests/dig_site");

    /**
     * Repeated entries weight the draw in lootForRing: SIMPLE_DUNGEON is 2 of 4 entries here, a
     * 50% chance.
     */
    private static final List<ResourceKey<LootTable>> LOOT_RING_1 = List.of(
            BuiltInLootTables.SIMPLE_DUNGEON, BuiltInLootTables.SIMPLE_DUNGEON,
            BuiltInLootTables.VILLAGE_WEAPONSMITH, BuiltInLootTables.SHIPWRECK_SUPPLY);
    private static final List<ResourceKey<LootTable>> LOOT_RING_2 = List.of(
            BuiltInLootTables.ABANDONED_MINESHAFT, BuiltInLootTables.ABANDONED_MINESHAFT,
            BuiltInLootTables.SIMPLE_DUNGEON, BuiltInLootTables.RUINED_PORTAL,
            BuiltInLootTables.SHIPWRECK_TREASURE);
    private static final List<ResourceKey<LootTable>> LOOT_RING_3 = List.of(
            BuiltInLootTables.DESERT_PYRAMID, BuiltInLootTables.JUNGLE_TEMPLE,
            BuiltInLootTables.NETHER_BRIDGE, BuiltInLootTables.NETHER_BRIDGE,
            BuiltInLootTables.PILLAGER_OUTPOST);
    private static final List<ResourceKey<LootTable>> LOOT_RING_4 = List.of(
            BuiltInLootTables.STRONGHOLD_CORRIDOR, BuiltInLootTables.BASTION_OTHER,
            BuiltInLootTables.BASTION_OTHER, BuiltInLootTables.WOODLAND_MANSION,
            BuiltInLootTables.NETHER_BRIDGE, BuiltInLootTables.BURIED_TREASURE);
    private static final List<ResourceKey<LootTable>> LOOT_RING_5 = List.of(
            BuiltInLootTables.ANCIENT_CITY, BuiltInLootTables.ANCIENT_CITY,
            BuiltInLootTables.BASTION_TREASURE, BuiltInLootTables.STRONGHOLD_LIBRARY);

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState STONE_BRICKS = Blocks.STONE_BRICKS.defaultBlockState();
    private static final BlockState DRIPSTONE_BLOCK = Blocks.DRIPSTONE_BLOCK.defaultBlockState();
    private static final BlockState MOSS_BLOCK = Blocks.MOSS_BLOCK.defaultBlockState();
    private static final BlockState MOSS_CARPET = Blocks.MOSS_CARPET.defaultBlockState();
    private static final BlockState BONE_BLOCK = Blocks.BONE_BLOCK.defaultBlockState();
    private static final BlockState SKULL = Blocks.SKELETON_SKULL.defaultBlockState();
    /**
     * Top-half slab at FLOOR+2 over air at FLOOR+1 leaves a one-and-a-half-block gap that has to
     * be crawled through.
     */
    private static final BlockState CRAWL_SLAB = Blocks.STONE_BRICK_SLAB.defaultBlockState()
            .setValue(SlabBlock.TYPE, SlabType.TOP);
    private static final BlockState GRAVEL = Blocks.GRAVEL.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    private static final BlockState LADDER = Blocks.LADDER.defaultBlockState()
            .setValue(LadderBlock.FACING, Direction.WEST);
    /**
     * Top-half trapdoor laid at FLOOR caps the ladder shaft.
     */
    private static final BlockState SHAFT_HATCH = Blocks.SPRUCE_TRAPDOOR.defaultBlockState()
            .setValue(TrapDoorBlock.HALF, Half.TOP).setValue(TrapDoorBlock.FACING, Direction.WEST);
    /** Layers above the gravel that hold water in safe lanes. */
    private static final int SAFE_WATER = 3;
    /**
     * The pit bottom is raised by nextInt(4), so it lands on layer 14 to 17.
     */
    private static final int PIT_ROUGHNESS = 4;
    private static final BlockState VAULT_FLOOR = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState BARS_ALONG_X = Blocks.IRON_BARS.defaultBlockState()
            .setValue(IronBarsBlock.EAST, true).setValue(IronBarsBlock.WEST, true);
    private static final BlockState BARS_ALONG_Z = Blocks.IRON_BARS.defaultBlockState()
            .setValue(IronBarsBlock.NORTH, true).setValue(IronBarsBlock.SOUTH, true);

    private RoomRenderer() {}

    public static void renderColumn(MazeWorld world, MazeRoom room, int x, int z, int variant,
                                    ColumnWriter out) {
        // EXIT and PITFALL rooms get no theme, so their blocks go to the caller's writer
        // unchanged.
        SectorTheme theme = room.type() == RoomType.EXIT || room.type() == RoomType.PITFALL
                ? null : SectorTheme.ofSector(world, room.sectorX(), room.sectorZ());
        ColumnWriter writer = theme == null ? out : theme.wrap(out);
        // Columns outside the interior belong to the ring and never reach the per-type renderers.
        if (!room.isInterior(x, z)) {
            renderRing(world, room, x, z, variant, writer);
            return;
        }

        RoomColumn column = new RoomColumn(world, room, x, z, variant, writer);
        switch (room.type()) {
            case LOOT -> DungeonRooms.loot(column);
            case SPAWNER -> DungeonRooms.spawner(column);
            case NETHER -> DungeonRooms.nether(column);
            case LAVA -> DungeonRooms.lava(column);
            case SYMBOL -> DungeonRooms.symbol(column);
            case ORE -> WildRooms.ore(column);
            case QUARRY -> WildRooms.quarry(column);
            case PITFALL -> WildRooms.pitfall(column);
            case SAFE -> WildRooms.safe(column);
            case VILLAGE -> WildRooms.village(column);
            // The exit room takes the raw coordinates and writer rather than a RoomColumn.
            case EXIT -> ExitRoomRenderer.renderInterior(room, x, z, writer);
            case PARKOUR -> PuzzleRooms.parkour(column);
            case PLATES -> PuzzleRooms.plates(column);
            case VAULT -> PuzzleRooms.vault(column);
            case CLIMB -> PuzzleRooms.climb(column);
            case LEVERS -> PuzzleRooms.levers(column);
            case BUTTONS -> PuzzleRooms.buttons(column);
            case HEDGE -> PuzzleRooms.hedge(column);
            case PILLARS -> PuzzleRooms.pillars(column);
            case LEDGES -> PuzzleRooms.ledges(column);
            // Room types without a case write nothing for interior columns.
            default -> {}
        }
    }

    /** True when {@code (x, z)} is open pit air inside a pit room. */
    public static boolean isPitColumn(MazeRoom room, int x, int z) {
        // Only pitfall interiors qualify; the one-column border of the interior stays outside the
        // pit.
        if (room.type() != RoomType.PITFALL || !room.isInterior(x, z)) return false;
        int ix = room.interiorX(x);
        int iz = room.interiorZ(z);
        int last = room.interiorSize() - 1;
        // Example with interiorSize 20: last = 19, so interior indices 1 to 18 on both axes are
        // pit and 0 and 19 are not.
        return ix > 0 && iz > 0 && ix < last && iz < last;
    }

    /**
     * A shaft column: gravel floor, a ladder waterlogged in its lowest
     * layers, and a trapdoor hatch at floor level.
     */
    public static void renderShaftColumn(MazeWorld world, int x, int z, ColumnWriter out) {
        out.set(PIT_BOTTOM, GRAVEL);
        for (int y = PIT_BOTTOM + 1; y < FLOOR; y++) {
            // True for layers 15 to 17 (PIT_BOTTOM + SAFE_WATER), matching the water depth of safe
            // pit lanes.
            boolean waterlogged = y <= PIT_BOTTOM + SAFE_WATER;
            out.set(y, LADDER.setValue(LadderBlock.WATERLOGGED, waterlogged));
        }
        out.set(FLOOR, SHAFT_HATCH);
    }

    /**
     * One world column of a pit. Safe lanes get a gravel floor with water to
     * break a fall; the rest get an uneven dripstone floor with stalagmites
     * and the odd bone block or skull. Both are covered with moss at floor
     * level.
     */
    public static void renderPitColumn(MazeWorld world, int x, int z, ColumnWriter out) {
        // All later rolls for this column come from this source in a fixed order (stalagmite
        // height, bottom, then bone or skull), so reordering the draws changes every pit.
        RandomSource variety = world.positional(x, 79, z);

        // Safe lanes are decided by CorridorPits for the column and use no rolls from variety.
        if (CorridorPits.isSafe(world, x, z)) {
            // Gravel, a few layers of water, then air up to the moss cover.
            out.set(PIT_BOTTOM, GRAVEL);
            for (int y = PIT_BOTTOM + 1; y < FLOOR; y++) {
                // Water fills 15 to 17 and air fills 18 to 39 beneath the moss cover.
                out.set(y, y <= PIT_BOTTOM + SAFE_WATER ? WATER : AIR);
            }
            out.set(FLOOR, MOSS_BLOCK);
            if (hasCarpet(world, x, z)) out.set(FLOOR + 1, MOSS_CARPET);
            return;
        }

        // 60% of columns get a stalagmite 1 to 3 blocks tall; the rest get height 0.
        int height = variety.nextFloat() < 0.6f ? 1 + variety.nextInt(3) : 0;
        int bottom = PIT_BOTTOM + variety.nextInt(PIT_ROUGHNESS);

        // Fills any gap between PIT_BOTTOM and the raised bottom so the pit has no holes under its
        // floor.
        for (int y = PIT_BOTTOM; y < bottom; y++) out.set(y, DRIPSTONE_BLOCK);
        out.set(bottom, DRIPSTONE_BLOCK);
        for (int y = bottom + 1; y < FLOOR; y++) {
            // above counts from 0 at the first layer over the bottom block.
            int above = y - bottom - 1;
            // Example with height 3 and bottom 15: layer 16 is BASE, 17 is FRUSTUM, 18 is TIP, and
            // 19 to 39 are air.
            out.set(y, above < height ? dripstone(above, height) : AIR);
        }

        // A chance bone block or skull where no stalagmite stands.
        if (height == 0) {
            // A roll under 0.05 gives a bone block (5%), 0.05 to 0.08 gives a skull (3%), and
            // anything else gives nothing.
            float roll = variety.nextFloat();
            if (roll < 0.05f) {
                out.set(bottom + 1, BONE_BLOCK);
            } else if (roll < 0.08f) {
                // 0 to 15 covers the full range of skull rotations.
                final int rotation = variety.nextInt(16);
                out.setWithEntity(bottom + 1,
                    SKULL.setValue(SkullBlock.ROTATION, rotation), blockEntity -> { });
            }
        }

        out.set(FLOOR, MOSS_BLOCK);
        if (hasCarpet(world, x, z)) out.set(FLOOR + 1, MOSS_CARPET);
    }

    /** Hash-driven, so every caller gets the same answer for a column. */
    public static boolean hasCarpet(MazeWorld world, int x, int z) {
        // Seeded at height FLOOR + 51 = 91 so it draws from a different positional source than the
        // pit rolls.
        return world.positional(x, FLOOR + 51, z).nextFloat() < CARPET_CHANCE;
    }

    public static BlockState pitCover() { return MOSS_BLOCK; }

    public static BlockState pitCarpet() { return MOSS_CARPET; }

    /** Offset of the village centre inside the room interior. */
    public static int villageCenter() { return 10; }

    /**
     * The same seed always picks the same table; any stage other than 1 to 4 falls to the ring-5
     * pool.
     */
    public static ResourceKey<LootTable> lootForRing(int stage, long seed) {
        List<ResourceKey<LootTable>> pool = switch (stage) {
            case 1 -> LOOT_RING_1;
            case 2 -> LOOT_RING_2;
            case 3 -> LOOT_RING_3;
            case 4 -> LOOT_RING_4;
            default -> LOOT_RING_5;
        };
        // Example: stage 3 has 5 entries, so NETHER_BRIDGE is picked with a chance of 2 in 5.
        return pool.get(RandomSource.create(seed).nextInt(pool.size()));
    }

    public static EntityType<?> spawnerMob(int stage) {
        // Stages outside 1 to 4 all get blazes.
        return switch (stage) {
            case 1 -> EntityType.ZOMBIE;
            case 2 -> EntityType.SKELETON;
            case 3 -> EntityType.SPIDER;
            case 4 -> EntityType.STRAY;
            default -> EntityType.BLAZE;
        };
    }

    private static void renderRing(MazeWorld world, MazeRoom room, int x, int z, int variant,
                                   ColumnWriter out) {
        // Wall columns are filled from FLOOR to 87 with the world's wall block and skip every
        // room-specific treatment.
        if (world.isWall(x, z, variant)) {
            for (int y = FLOOR; y <= 87; y++) {
                out.set(y, world.wallBlock(x, y, z));
            }
            return;
        }
        // Rooms other than safe and village leave their ring open, which is bars for a vault and
        // otherwise only a floor block.
        if (room.type() != RoomType.SAFE && room.type() != RoomType.VILLAGE) {
            if (room.type() == RoomType.VAULT) {
                // Blackstone floor with iron bars up to the ceiling, running along the ring.
                int along = x - room.worldMinX();
                int side = 3;
                // The first and last 3 columns on x form the strips that run along z. With
                // footprint 26, along 0 to 2 and 23 to 25 get north-south bars and the rest get
                // east-west bars, so each strip's bars connect along its length.
                boolean ringWall = along < side || along >= room.footprint() - side;
                BlockState bars = ringWall ? BARS_ALONG_Z : BARS_ALONG_X;
                out.set(FLOOR, VAULT_FLOOR);
                for (int y = FLOOR + 1; y <= 87; y++) {
                    out.set(y, bars);
                }
                return;
            }
            // Only the floor layer is written, so the space above is left to whatever the writer
            // already holds.
            out.set(FLOOR, world.floorBlock(x, z, false, true));
            return;
        }

        // Safe and village rooms: solid walls with a crawl hole every 8 blocks.
        boolean hole = Math.floorMod(alongRing(room, x, z), 8) == HOLE_OFFSET;
        for (int y = FLOOR; y <= 87; y++) {
            if (hole && y == FLOOR) out.set(y, STONE_BRICKS);
            else if (hole && y == FLOOR + 1) out.set(y, AIR);
            else if (hole && y == FLOOR + 2) out.set(y, CRAWL_SLAB);
            else out.set(y, world.wallBlock(x, y, z));
        }
    }

    /**
     * On the x-edge strips the position is counted along z, and on the others along x, so every
     * side of the ring is measured along its own length.
     */
    private static int alongRing(MazeRoom room, int x, int z) {
        int along = x - room.worldMinX();
        int across = z - room.worldMinZ();
        int side = 3;
        boolean ringWall = along < side || along >= room.footprint() - side;
        return ringWall ? across : along;
    }

    /** Tapered stalagmite: base, frustum, then tip, pointing up. */
    private static BlockState dripstone(int above, int height) {
        // The top layer is TIP and the one below it FRUSTUM, with BASE under those, so a 1-tall
        // stalagmite is only a tip and a 2-tall one is frustum then tip.
        DripstoneThickness thickness = above == height - 1 ? DripstoneThickness.TIP
                : above == height - 2 ? DripstoneThickness.FRUSTUM : DripstoneThickness.BASE;
        return Blocks.POINTED_DRIPSTONE.defaultBlockState()
                .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP)
                .setValue(PointedDripstoneBlock.THICKNESS, thickness);
    }

    private static ResourceKey<LootTable> modLoot(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("maze_escape", path));
    }
}
