package net.talrizo.maze_escape.bunker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CopperBulbBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SmokerBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.VaultBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TrialSpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.talrizo.maze_escape.maze.MazeStructures;
import net.talrizo.maze_escape.scorch.ScorchCities;

/**
 * Carves the bunker directly into the world in one pass: terrain grading, the blockhouse on the
 * surface, then three underground levels connected by stairways.
 */
public final class BunkerBuilder {

    /**
     * Flag 2 sends each change to clients without notifying neighbouring blocks, because flag 1 is
     * not set.
     */
    private static final int FLAGS = 2;
    /**
     * Used by the entry stairs and by both stairways between levels. Step i sits i blocks lower
     * and i blocks further south. A run therefore drops 11 blocks from its first step to its last
     * and spans 12 rows of z.
     */
    private static final int STEPS = 12;
    /**
     * Headroom of the level-one stairway. It equals the spine's room height, so the cleared air
     * reaches the spine's top interior row.
     */
    private static final int LEVEL_HEIGHT = 6;
    private static final int HALL_HEIGHT = 7;
    /**
     * Must match the arena height passed in levelTwo (10). Ceiling grates and bulbs go at floor +
     * ARENA_HEIGHT + 1, which is the arena's ceiling row, and pillars rise to floor +
     * ARENA_HEIGHT.
     */
    private static final int ARENA_HEIGHT = 10;

    /**
     * Blockhouse footprint in local coordinates, inclusive (20 by 18 blocks). terraform measures
     * its blend distance from this rectangle.
     */
    private static final int HOUSE_MIN_X = 22;
    private static final int HOUSE_MAX_X = 41;
    private static final int HOUSE_MIN_Z = 0;
    private static final int HOUSE_MAX_Z = 17;
    /**
     * Radius of the terrain blend. terraform's loop bounds (x 8..55, z -14..31) are the footprint
     * widened by this value on every side.
     */
    private static final int BLEND_MARGIN = 14;
    /** Extra air cleared above the old ground where the terrain is lowered. */
    private static final int CLEAR_ABOVE = 4;

    private static final ResourceKey<LootTable> MEDICAL = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("maze_escape", "chests/bunker_medical"));

    // ---- Block palette -----------------------------------------------------------------------
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState SAND = Blocks.SAND.defaultBlockState();
    private static final BlockState SANDSTONE = Blocks.SANDSTONE.defaultBlockState();
    private static final BlockState LIGHT_CONCRETE = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
    private static final BlockState GRAY_CONCRETE = Blocks.GRAY_CONCRETE.defaultBlockState();
    private static final BlockState WHITE_CONCRETE = Blocks.WHITE_CONCRETE.defaultBlockState();
    private static final BlockState BLACK_CONCRETE = Blocks.BLACK_CONCRETE.defaultBlockState();
    private static final BlockState YELLOW_TERRACOTTA = Blocks.YELLOW_TERRACOTTA.defaultBlockState();
    private static final BlockState ANDESITE = Blocks.ANDESITE.defaultBlockState();
    private static final BlockState POLISHED_ANDESITE = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState POLISHED_DIORITE = Blocks.POLISHED_DIORITE.defaultBlockState();
    private static final BlockState SMOOTH_STONE = Blocks.SMOOTH_STONE.defaultBlockState();
    // Level two is tuff, level three is deepslate and sculk.
    private static final BlockState TUFF = Blocks.TUFF.defaultBlockState();
    private static final BlockState TUFF_BRICKS = Blocks.TUFF_BRICKS.defaultBlockState();
    private static final BlockState POLISHED_TUFF = Blocks.POLISHED_TUFF.defaultBlockState();
    private static final BlockState CHISELED_TUFF = Blocks.CHISELED_TUFF.defaultBlockState();
    private static final BlockState CHISELED_TUFF_BRICKS = Blocks.CHISELED_TUFF_BRICKS.defaultBlockState();
    private static final BlockState DEEPSLATE_TILES = Blocks.DEEPSLATE_TILES.defaultBlockState();
    private static final BlockState CRACKED_DEEPSLATE_TILES = Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState();
    private static final BlockState POLISHED_DEEPSLATE = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
    private static final BlockState CHISELED_DEEPSLATE = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
    private static final BlockState BLACKSTONE_BRICKS = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState POLISHED_BLACKSTONE = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState SCULK = Blocks.SCULK.defaultBlockState();
    private static final BlockState SCULK_CATALYST = Blocks.SCULK_CATALYST.defaultBlockState();
    private static final BlockState PACKED_ICE = Blocks.PACKED_ICE.defaultBlockState();
    private static final BlockState BLUE_ICE = Blocks.BLUE_ICE.defaultBlockState();
    private static final BlockState BOOKSHELF = Blocks.BOOKSHELF.defaultBlockState();
    // Copper accents: grates, vents, bulbs.
    private static final BlockState COPPER_BLOCK = Blocks.WAXED_COPPER_BLOCK.defaultBlockState();
    private static final BlockState CUT_COPPER = Blocks.WAXED_CUT_COPPER.defaultBlockState();
    private static final BlockState CHISELED_COPPER = Blocks.WAXED_CHISELED_COPPER.defaultBlockState();
    private static final BlockState GRATE = Blocks.WAXED_COPPER_GRATE.defaultBlockState();
    /** Oxidized grate that blocks the gates between sections. */
    private static final BlockState GATE = Blocks.WAXED_OXIDIZED_COPPER_GRATE.defaultBlockState();
    private static final BlockState IRON_BLOCK = Blocks.IRON_BLOCK.defaultBlockState();
    private static final BlockState IRON_BARS = Blocks.IRON_BARS.defaultBlockState();
    private static final BlockState GLASS = Blocks.GLASS.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    private static final BlockState CHAIN = Blocks.CHAIN.defaultBlockState();
    private static final BlockState LIGHTNING_ROD = Blocks.LIGHTNING_ROD.defaultBlockState();
    private static final BlockState SEA_LANTERN = Blocks.SEA_LANTERN.defaultBlockState();
    private static final BlockState BULB = Blocks.WAXED_COPPER_BULB.defaultBlockState()
            .setValue(CopperBulbBlock.LIT, Boolean.TRUE);
    /** An unlit bulb placed above each gate. */
    private static final BlockState BULB_OFF = Blocks.WAXED_COPPER_BULB.defaultBlockState();
    private static final BlockState HANGING_LANTERN = Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, Boolean.TRUE);
    private static final BlockState COBWEB = Blocks.COBWEB.defaultBlockState();
    private static final BlockState SKULL = Blocks.SKELETON_SKULL.defaultBlockState();
    private static final BlockState DECORATED_POT = Blocks.DECORATED_POT.defaultBlockState();
    private static final BlockState TARGET = Blocks.TARGET.defaultBlockState();
    private static final BlockState HAY = Blocks.HAY_BLOCK.defaultBlockState();
    private static final BlockState ANVIL = Blocks.ANVIL.defaultBlockState();
    private static final BlockState SMITHING_TABLE = Blocks.SMITHING_TABLE.defaultBlockState();
    private static final BlockState GRINDSTONE = Blocks.GRINDSTONE.defaultBlockState()
            .setValue(GrindstoneBlock.FACE, AttachFace.FLOOR);
    private static final BlockState CRAFTING_TABLE = Blocks.CRAFTING_TABLE.defaultBlockState();
    private static final BlockState CARTOGRAPHY_TABLE = Blocks.CARTOGRAPHY_TABLE.defaultBlockState();
    private static final BlockState LECTERN = Blocks.LECTERN.defaultBlockState();
    private static final BlockState BREWING_STAND = Blocks.BREWING_STAND.defaultBlockState();
    private static final BlockState DAYLIGHT_DETECTOR = Blocks.DAYLIGHT_DETECTOR.defaultBlockState();
    private static final BlockState WATER_CAULDRON = Blocks.WATER_CAULDRON.defaultBlockState()
            .setValue(LayeredCauldronBlock.LEVEL, 3);
    private static final BlockState MUD_BRICKS = Blocks.MUD_BRICKS.defaultBlockState();
    private static final BlockState MUD_BRICK_SLAB = Blocks.MUD_BRICK_SLAB.defaultBlockState();
    private static final BlockState SPRUCE_SLAB_TOP = Blocks.SPRUCE_SLAB.defaultBlockState()
            .setValue(SlabBlock.TYPE, SlabType.TOP);
    private static final BlockState GRAY_CARPET = Blocks.GRAY_CARPET.defaultBlockState();
    private static final BlockState WHITE_PANE = Blocks.WHITE_STAINED_GLASS_PANE.defaultBlockState();
    private static final BlockState BLACK_GLASS = Blocks.BLACK_STAINED_GLASS.defaultBlockState();
    private static final BlockState CYAN_GLASS = Blocks.CYAN_STAINED_GLASS.defaultBlockState();

    /**
     * Block that seal() lays over world blocks next to carved openings.
     */
    private static final BlockState SEAL = Blocks.TUFF_BRICKS.defaultBlockState();

    /** Weathered copper band along the top of room walls. */
    private static final BlockState BAND = Blocks.WAXED_WEATHERED_CUT_COPPER.defaultBlockState();
    /** Weathered copper grate for wall vents. */
    private static final BlockState VENT = Blocks.WAXED_WEATHERED_COPPER_GRATE.defaultBlockState();
    /** Ceiling beams. */
    private static final BlockState BEAM = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
    /** Lightning rods laid sideways read as a conduit run along the ceiling. */
    private static final BlockState PIPE_X = Blocks.LIGHTNING_ROD.defaultBlockState()
            .setValue(LightningRodBlock.FACING, Direction.EAST);
    private static final BlockState PIPE_Z = Blocks.LIGHTNING_ROD.defaultBlockState()
            .setValue(LightningRodBlock.FACING, Direction.SOUTH);
    /** Cave-ins and dust: scattered floor clutter that breaks up factory-clean rooms. */
    private static final BlockState DUST = Blocks.GRAY_CARPET.defaultBlockState();
    private static final BlockState RUBBLE_SLAB = Blocks.COBBLED_DEEPSLATE_SLAB.defaultBlockState();

    /** Wall pilasters this far apart. */
    private static final int PILLAR_SPACING = 4;
    /** Wall vents in the band, this far apart along a side wall. */
    private static final int VENT_SPACING = 7;
    /** Ceiling beams this far apart along x. */
    private static final int BEAM_SPACING = 5;
    /** Conduit only runs along ceilings at least this high. */
    private static final int PIPE_MIN_HEIGHT = 5;
    /** Chance of rubble or dust per floor tile. */
    private static final float DEBRIS_CHANCE = 0.012F;
    /** Chance of a cobweb in each upper room corner. */
    private static final float COBWEB_CHANCE = 0.4F;

    /**
     * Facing north puts the high side of each step toward the north. That is the direction the
     * stair climbs, because each step lies one lower and one further south than the step before
     * it.
     */
    private static final BlockState TUFF_STAIRS_NORTH = Blocks.TUFF_BRICK_STAIRS.defaultBlockState()
            .setValue(StairBlock.FACING, Direction.NORTH);
    private static final BlockState DEEP_STAIRS_NORTH = Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState()
            .setValue(StairBlock.FACING, Direction.NORTH);
    private static final BlockState CONCRETE_STAIRS_NORTH = Blocks.POLISHED_ANDESITE_STAIRS.defaultBlockState()
            .setValue(StairBlock.FACING, Direction.NORTH);

    private static final BlockState VAULT = Blocks.VAULT.defaultBlockState()
            .setValue(VaultBlock.FACING, Direction.NORTH);
    // Floor lever in the transit room.
    private static final BlockState LEVER = Blocks.LEVER.defaultBlockState()
            .setValue(LeverBlock.FACE, AttachFace.FLOOR)
            .setValue(LeverBlock.FACING, Direction.NORTH);

    /** Mixed wall material so long straight runs read as built rather than printed. */
    private static final Palette CONCRETE_WALL = random -> {
        // 10% smooth stone, 6% andesite, 84% light gray concrete. Each call takes one value from
        // the shared random stream.
        float roll = random.nextFloat();
        return roll < 0.10F ? SMOOTH_STONE : roll < 0.16F ? ANDESITE : LIGHT_CONCRETE;
    };
    /**
     * 12% tuff, otherwise tuff bricks.
     */
    private static final Palette TUFF_WALL = random -> random.nextFloat() < 0.12F ? TUFF : TUFF_BRICKS;
    private static final Palette DEEP_WALL = random -> {
        // 8% sculk, 12% cracked tiles, 80% deepslate tiles.
        float roll = random.nextFloat();
        return roll < 0.08F ? SCULK : roll < 0.20F ? CRACKED_DEEPSLATE_TILES : DEEPSLATE_TILES;
    };

    private BunkerBuilder() {
    }

    /**
     * Canvas takes x and z relative to the site origin and y as absolute world height. Later
     * writes overwrite earlier ones, so the order of the calls below decides what survives
     * wherever two parts overlap.
     */
    public static void build(ServerLevel level, BunkerSite site) {
        // World coordinates: local x -8..72 and z -12..234, world y 0..127.
        MazeStructures.ensureChunks(level, new BoundingBox(
                site.originX() - 8, 0, site.originZ() - 12,
                site.originX() + 64 + 8, 127,
                site.originZ() + 226 + 8));

        // One random stream, seeded from the site, drives every palette pick, scatter roll and
        // loot seed. A site comes out the same only while the number and order of draws stay
        // unchanged; adding or moving a draw changes everything generated after it.
        Canvas canvas = new Canvas(level, site.originX(), site.originZ(),
                RandomSource.create(site.seed()));
        int surface = site.surface();
        int one = site.floor(1);
        int two = site.floor(2);
        int three = site.floor(3);

        // Grading runs first so that the blockhouse, and its talus which reads the live world,
        // build on the graded ground.
        terraform(canvas, surface);
        blockhouse(canvas, surface);
        // All three levels are carved before any stairway or connecting opening. room() rewrites
        // its whole edge ring and would close an opening cut earlier.
        levelOne(canvas, one);
        levelTwo(canvas, two);
        levelThree(canvas, three);
        // Runs after the blockhouse so the foundation fill does not bury the stairwell. The last
        // step lands at z 17, against the airlock's north wall at z 18, which the next fill opens.
        entryStairs(canvas, surface);

        // Stairways from level one to two and from two to three.
        canvas.fill(30, one + 1, 18, 33, one + 4, 18, AIR);
        // Starts in the spine's floor at z 56 and ends at z 67, against the checkpoint's north
        // wall at z 68. clearTop stays at one + 6 for every step, so headroom grows as the stair
        // drops: at the last step (y = one - 11) air runs from one - 10 up to one + 6. With a null
        // ceiling, a wall block is laid at one + 7, the spine's ceiling row.
        descend(canvas, one, 56, TUFF_WALL, TUFF_STAIRS_NORTH,
                one + LEVEL_HEIGHT, one, null);
        // Opens the checkpoint's north wall where the first stairway arrives.
        canvas.fill(30, two + 1, 68, 33, two + 4, 68, AIR);
        // Opens the vault approach's south wall at z 135. The second stairway starts right behind
        // it at z 136.
        canvas.fill(30, two + 1, 135, 33, two + 4, 135, AIR);
        // Headroom to two + 7 and a deepslate ceiling at two + 8 match the vault approach's height
        // of 7 and its ceiling row. The stair ends at z 147, against the arrival room's north
        // wall.
        descend(canvas, two, 136, DEEP_WALL, DEEP_STAIRS_NORTH,
                two + 7, two + 7 + 1, DEEPSLATE_TILES);
        // Opens the arrival room's north wall where the second stairway ends.
        canvas.fill(30, three + 1, 148, 33, three + 4, 148, AIR);

        // Trial spawners on pedestals.
        for (BunkerLayout.Spawner spawner : BunkerLayout.SPAWNERS) {
            // Level-3 spawners stand on chiseled deepslate; those on any other level stand on
            // chiseled tuff.
            BlockState pedestal = spawner.level() == 3 ? CHISELED_DEEPSLATE : CHISELED_TUFF;
            canvas.spawner(spawner.x(), site.floor(spawner.level()), spawner.z(), spawner.type(), pedestal);
        }

        // Gates are grated off, with an unlit bulb above each.
        for (BunkerLayout.Gate gate : BunkerLayout.GATES) {
            int floor = site.floor(gate.level());
            // Gates are filled after all rooms and stairways, so no later carving overwrites them.
            canvas.fill(gate.minX(), floor + 1, gate.z(), gate.maxX(), floor + gate.height(), gate.z(), GATE);
            // The bulb sits one block above the top of the grate.
            canvas.set(gate.centerX(), floor + gate.height() + 1, gate.z(), BULB_OFF);
        }

        // Must come last, because sealing and the shape refresh both work from the complete record
        // of placed and cleared positions.
        canvas.finish(surface);
    }

    // =========================================================================================
    // Terrain and the blockhouse
    // =========================================================================================

    /** Smoothstep blend of the terrain toward the surface height around the blockhouse. */
    private static void terraform(Canvas canvas, int surface) {
        // The loop covers a square. Its corners lie beyond the circular blend radius and are
        // skipped by the distance check below.
        for (int x = 8; x <= 55; x++) {
            for (int z = HOUSE_MIN_Z - 14; z <= 31; z++) {
                // Distance outside the footprint along each axis, 0 when inside. Example: x = 15
                // gives dx = 7.
                int dx = x < HOUSE_MIN_X ? HOUSE_MIN_X - x : x > HOUSE_MAX_X ? x - HOUSE_MAX_X : 0;
                int dz = z < HOUSE_MIN_Z ? HOUSE_MIN_Z - z : z > HOUSE_MAX_Z ? z - HOUSE_MAX_Z : 0;
                // Euclidean distance to the nearest footprint point, zero for every column under
                // the house.
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance > BLEND_MARGIN) {
                    continue;
                }
                // Smoothstep weight of the original ground: 0 at the footprint, 1 at BLEND_MARGIN.
                // Example: distance 7 gives t = 0.5 and blend 0.5, so surface 64 and ground 70
                // give a target of 67.
                double t = distance / BLEND_MARGIN;
                double blend = t * t * (3.0 - 2.0 * t);
                // Top existing block of the column, read before the column changes. Each column is
                // graded exactly once.
                int ground = canvas.ground(x, z);
                int target = (int) Math.round(surface + (ground - surface) * blend);
                if (ground < target) {
                    // Raising the ground: the top two blocks up to the target are sand, the rest
                    // sandstone.
                    for (int y = ground + 1; y <= target; y++) {
                        canvas.set(x, y, z, y >= target - 1 ? SAND : SANDSTONE);
                    }
                } else if (ground > target) {
                    // Lowering the ground: clears from above the target up to CLEAR_ABOVE blocks
                    // over the old ground, then caps the new level with sand.
                    canvas.fill(x, target + 1, z, x, ground + CLEAR_ABOVE, z, AIR);
                    canvas.set(x, target, z, SAND);
                }
            }
        }
    }

    /**
     * The talus step reads the live world, so this must run after terraform.
     */
    private static void blockhouse(Canvas canvas, int surface) {
        int min_x = HOUSE_MIN_X;
        int max_x = HOUSE_MAX_X;
        int min_z = HOUSE_MIN_Z;
        int max_z = HOUSE_MAX_Z;

        // Clears one block beyond the footprint, up to surface + 12, before the walls go up.
        canvas.fill(min_x - 1, surface + 1, min_z - 1, max_x + 1, surface + 12, max_z + 1, AIR);

        // Clear the approach in front of the door.
        canvas.fill(28, surface + 1, -8, 35, surface + 7, -1, AIR);

        // Foundation four blocks deep under the floor. entryStairs cuts through it later.
        canvas.fill(min_x, surface - 4, min_z, max_x, surface - 1, max_z, GRAY_CONCRETE);
        canvas.fill(min_x, surface, min_z, max_x, surface, max_z, POLISHED_ANDESITE);

        for (int x = min_x; x <= max_x; x++) {
            for (int z = min_z; z <= max_z; z++) {
                boolean edgeX = x == min_x || x == max_x;
                boolean edgeZ = z == min_z || z == max_z;
                if (!edgeX && !edgeZ) {
                    continue;
                }
                boolean corner = edgeX && edgeZ;
                // Walls are five high. Corners and the top course are always gray concrete; the
                // rest comes from the mixed palette.
                for (int y = surface + 1; y <= surface + 5; y++) {
                    BlockState wall = corner || y == surface + 5 ? GRAY_CONCRETE
                            : CONCRETE_WALL.pick(canvas.random);
                    canvas.set(x, y, z, wall);
                }
                // Every other perimeter block gets a block at surface + 7, one above the roof,
                // forming an alternating parapet.
                if ((x + z) % 2 == 0) {
                    canvas.set(x, surface + 7, z, SMOOTH_STONE);
                }
            }
        }
        canvas.fill(min_x, surface + 6, min_z, max_x, surface + 6, max_z, SMOOTH_STONE);
        // Doorway in the north wall.
        canvas.fill(30, surface + 1, min_z, 33, surface + 3, min_z, AIR);

        // Barred windows.
        for (int z = 4; z <= 12; z += 4) {
            // Windows sit at z 4, 8 and 12 on both side walls.
            canvas.set(min_x, surface + 3, z, IRON_BARS);
            canvas.set(max_x, surface + 3, z, IRON_BARS);
        }
        canvas.set(25, surface + 3, min_z, IRON_BARS);
        canvas.set(38, surface + 3, min_z, IRON_BARS);

        // Stairwell opening in the floor, railed with iron bars.
        canvas.fill(30, surface, 6, 33, surface, 16, AIR);
        // Railing along both long sides of the floor opening, on x 29 and 34, above the stair's
        // side walls.
        for (int z = 6; z <= 16; z++) {
            canvas.set(29, surface + 1, z, IRON_BARS);
            canvas.set(34, surface + 1, z, IRON_BARS);
        }

        // Supplies and lighting.
        canvas.barrel(23, surface + 1, 1, Direction.UP, ScorchCities.RUINS_LOOT);
        // A barrel given null gets no loot table and stays empty, but it still draws a loot seed,
        // which keeps the random stream aligned.
        canvas.barrel(23, surface + 2, 1, Direction.UP, null);
        canvas.barrel(24, surface + 1, 1, Direction.UP, null);
        canvas.barrel(23, surface + 1, 2, Direction.UP, null);
        canvas.chest(40, surface + 1, 2, Direction.WEST, ScorchCities.RUINS_LOOT);
        canvas.set(23, surface + 1, 15, CARTOGRAPHY_TABLE);
        canvas.set(24, surface + 1, 15, LECTERN);
        canvas.set(40, surface + 1, 15, CRAFTING_TABLE);
        canvas.hangingLantern(26, surface + 5, 8);
        canvas.hangingLantern(37, surface + 5, 8);

        // Sand drifted onto the floor.
        for (int x = 23; x <= 27; x++) {
            for (int z = 10; z <= 14; z++) {
                // Each tile of this 5 by 5 patch turns to sand with 25% chance.
                if (canvas.random.nextFloat() < 0.25F) {
                    canvas.set(x, surface + 1, z, SAND);
                }
            }
        }

        // Two antennas on the roof, each topped by a lightning rod.
        canvas.fill(39, surface + 7, 15, 39, surface + 13, 15, IRON_BARS);
        // The mast of bars runs from surface + 7 to surface + 13 on the roof at surface + 6, with
        // the rod on top.
        canvas.set(39, surface + 14, 15, LIGHTNING_ROD);

        canvas.fill(24, surface + 7, 2, 24, surface + 10, 2, IRON_BARS);
        canvas.set(24, surface + 11, 2, LIGHTNING_ROD);

        // Low mud-brick wall in front of the door.
        for (int x = 26; x <= 37; x++) {
            // The gap at x 30..33 lines up with the doorway.
            if (x < 30 || x > 33) {
                canvas.set(x, surface + 1, -3, MUD_BRICKS);
                if (canvas.random.nextFloat() < 0.7F) {
                    canvas.set(x, surface + 2, -3, MUD_BRICK_SLAB);
                }
            }
        }

        // Talus: the desert sweeps up to the walls in a ramp, as if drifted in, not cliffed off.
        for (int x = min_x - 4; x <= max_x + 4; x++) {
            for (int z = min_z - 4; z <= max_z + 4; z++) {
                boolean inside = x >= min_x && x <= max_x && z >= min_z && z <= max_z;
                // Covers a ring four blocks wide around the house. It skips the house itself and
                // the approach strip x 27..36 in front of the door, which stays clear of sand.
                if (inside || (x >= 27 && x <= 36 && z < min_z)) {
                    continue;
                }
                int dx = x < min_x ? min_x - x : x > max_x ? x - max_x : 0;
                int dz = z < min_z ? min_z - z : z > max_z ? z - max_z : 0;
                // Height falls with the larger of the two distances. Next to the wall a pile is 3
                // or 4 blocks high; four blocks out it is 0 or 1.
                int height = 4 - Math.max(dx, dz) + canvas.random.nextInt(2);
                for (int dy = 1; dy <= height; dy++) {
                    // Sand only lands in air on top of a non-air block. Each pile therefore grows
                    // as an unbroken stack upward from surface height, and a column that is air at
                    // surface height gets no sand. Any non-air block, plants included, counts as
                    // support.
                    if (canvas.isSolid(x, surface + dy - 1, z) && !canvas.isSolid(x, surface + dy, z)) {
                        canvas.set(x, surface + dy, z, SAND);
                    }
                }
            }
        }
    }

    // =========================================================================================
    // Entry stairs (surface -> level 1)
    // =========================================================================================

    private static void entryStairs(Canvas canvas, int surface) {
        // Step i sits at z = 6 + i and y = surface - i. The first step lies in the house floor at
        // z 6; the last lies at z 17, eleven blocks lower.
        for (int i = 0; i < STEPS; i++) {
            int z = 6 + i;
            int y = surface - i;
            for (int x = 30; x <= 33; x++) {
                canvas.set(x, y - 1, z, POLISHED_ANDESITE);
                // Each step has polished andesite beneath it and four blocks of headroom above.
                canvas.set(x, y, z, CONCRETE_STAIRS_NORTH);
                canvas.fill(x, y + 1, z, x, y + 4, z, AIR);
            }
            // Side walls stop at surface - 1 so they never rise into the house. On the upper
            // steps, the railing on the floor above takes their place.
            int wallTop = Math.min(y + 5, surface - 1);
            for (int wy = y - 1; wy <= wallTop; wy++) {
                canvas.set(29, wy, z, CONCRETE_WALL.pick(canvas.random));
                canvas.set(34, wy, z, CONCRETE_WALL.pick(canvas.random));
            }
            // A ceiling is laid only from step 6 on, where y + 5 is at or below surface - 1. The
            // upper steps stay open to the house through the floor opening.
            if (y + 5 <= surface - 1) {
                canvas.fill(30, y + 5, z, 33, y + 5, z, SMOOTH_STONE);
            }
            // A bulb is placed on steps with i % 4 == 2 whose wall reaches y + 3: steps 6 and 10.
            if (i % 4 == 2 && y + 3 <= surface - 1) {
                canvas.set(29, y + 3, z, BULB);
                canvas.set(34, y + 3, z, BULB);
            }
        }
    }

    /**
     * Stairway between levels: twelve steps descending south, with side walls and a ceiling.
     * <ul>
     *   <li>{@code clearTop} - top of the cleared headroom</li>
     *   <li>{@code wallTop} - top of the side walls</li>
     *   <li>{@code ceiling} - block laid at {@code wallTop} ({@code null} lays a wall block just
     *   above the headroom instead)</li>
     * </ul>
     */
    private static void descend(Canvas canvas, int top, int startZ, Palette wall, BlockState stair,
                                int clearTop, int wallTop, BlockState ceiling) {
        // Same step geometry as the entry stairs: step s sits at z = startZ + s and y = top - s.
        for (int step = 0; step < STEPS; step++) {
            int z = startZ + step;
            int y = top - step;
            for (int x = 30; x <= 33; x++) {
                // The block under each step is always tuff bricks, whatever wall palette is
                // passed.
                canvas.set(x, y - 1, z, TUFF_BRICKS);
                canvas.set(x, y, z, stair);
                canvas.fill(x, y + 1, z, x, clearTop, z, AIR);
            }
            // Side walls reach at least one block above the headroom, so they enclose the roof
            // whichever way it is laid below.
            int sideTop = Math.max(wallTop, clearTop + 1);
            for (int wy = y - 1; wy <= sideTop; wy++) {
                canvas.set(29, wy, z, wall.pick(canvas.random));
                canvas.set(34, wy, z, wall.pick(canvas.random));
            }
            // With a ceiling block the roof sits at wallTop. With null, a palette block goes
            // directly over the headroom at clearTop + 1.
            if (ceiling != null) {
                canvas.fill(30, wallTop, z, 33, wallTop, z, ceiling);
            } else {
                canvas.fill(30, clearTop + 1, z, 33, clearTop + 1, z, wall.pick(canvas.random));
            }
            // Bulbs go on steps 1, 5 and 9, three blocks above the step.
            if (step % 4 == 1) {
                canvas.set(29, y + 3, z, BULB);
                canvas.set(34, y + 3, z, BULB);
            }
        }
    }

    // =========================================================================================
    // Level 1 - airlock, corridors, armory, dormitory, mess hall, med bay
    // =========================================================================================

    private static void levelOne(Canvas canvas, int f) {
        // Rooms share edge rows with their neighbours; for example, the airlock's south wall at z
        // 30 is also the spine's north wall. A room carved later rewrites the shared wall with its
        // own trim and palette.
        canvas.room(24, 18, 39, 30, f, 6, CONCRETE_WALL, GRAY_CONCRETE, POLISHED_ANDESITE, SMOOTH_STONE);            // airlock
        canvas.room(29, 30, 34, 68, f, 6, CONCRETE_WALL, GRAY_CONCRETE, POLISHED_ANDESITE, SMOOTH_STONE);            // spine
        canvas.room(2, 46, 61, 51, f, 6, CONCRETE_WALL, GRAY_CONCRETE, POLISHED_ANDESITE, SMOOTH_STONE);             // cross hall
        canvas.room(6, 32, 29, 46, f, 6, CONCRETE_WALL, GRAY_CONCRETE, POLISHED_ANDESITE, SMOOTH_STONE);             // armory
        canvas.room(34, 32, 57, 46, f, 6, CONCRETE_WALL, GRAY_CONCRETE, POLISHED_ANDESITE, SMOOTH_STONE);            // dorm
        canvas.room(6, 51, 29, 68, f, 6, CONCRETE_WALL, GRAY_CONCRETE, POLISHED_ANDESITE, SMOOTH_STONE);             // mess
        canvas.room(34, 51, 57, 68, f, 6, CONCRETE_WALL, GRAY_CONCRETE, WHITE_CONCRETE, SMOOTH_STONE);               // med bay

        // These openings are cut after every room on the level, because a later room() call would
        // rewrite the wall ring and close them.
        canvas.fill(30, f + 1, 30, 33, f + 4, 30, AIR);                 // airlock -> spine
        // The spine crossing is opened up to f + 6, the full room height, unlike the doors, which
        // are 3 or 4 high.
        canvas.fill(30, f + 1, 46, 33, f + 6, 46, AIR);                 // spine -> cross hall, north side
        canvas.fill(30, f + 1, 51, 33, f + 6, 51, AIR);                 // spine -> cross hall, south side
        canvas.fill(29, f + 1, 47, 29, f + 6, 50, AIR);                 // spine west wall at the crossing
        canvas.fill(34, f + 1, 47, 34, f + 6, 50, AIR);                 // spine east wall at the crossing
        canvas.fill(16, f + 1, 46, 18, f + 3, 46, AIR);                 // cross -> armory
        canvas.fill(29, f + 1, 38, 29, f + 3, 39, AIR);                 // spine -> armory
        canvas.fill(44, f + 1, 46, 46, f + 3, 46, AIR);                 // cross -> dorm
        canvas.fill(34, f + 1, 38, 34, f + 3, 39, AIR);                 // spine -> dorm
        canvas.fill(16, f + 1, 51, 18, f + 3, 51, AIR);                 // cross -> mess
        canvas.fill(44, f + 1, 51, 46, f + 3, 51, AIR);                 // cross -> med bay

        airlock(canvas, f);
        corridors(canvas, f);
        armory(canvas, f);
        dormitory(canvas, f);
        messHall(canvas, f);
        medBay(canvas, f);
    }

    /** Airlock: hazard stripe, barred decontamination bays, floor grates and cauldrons. */
    private static void airlock(Canvas canvas, int f) {
        for (int x = 25; x <= 38; x++) {
            canvas.set(x, f, 22, x % 2 == 0 ? YELLOW_TERRACOTTA : BLACK_CONCRETE);
            // The two bar screens leave their gaps at opposite ends (x 36..37 at z 23, x 26..27 at
            // z 27). The path through the airlock therefore zigzags instead of running straight
            // from the stairs to the spine.
            if (x < 36 || x > 37) {
                canvas.fill(x, f + 1, 23, x, f + 4, 23, IRON_BARS);
            }
            if (x < 26 || x > 27) {
                canvas.fill(x, f + 1, 27, x, f + 4, 27, IRON_BARS);
            }
        }
        for (int z = 19; z <= 29; z++) {
            canvas.set(31, f, z, GRATE);
            canvas.set(32, f, z, GRATE);
        }
        canvas.set(25, f + 1, 20, WATER_CAULDRON);
        canvas.set(38, f + 1, 20, WATER_CAULDRON);
        canvas.set(25, f + 1, 29, WATER_CAULDRON);
        canvas.set(38, f + 1, 29, WATER_CAULDRON);
        // The chain hangs in the top interior row (f + 6) with the lantern below it. The bulbs go
        // into the ceiling row at f + 7.
        canvas.hangingLantern(31, f + 6, 25);
        canvas.set(27, f + 6 + 1, 20, BULB);
        canvas.set(36, f + 6 + 1, 20, BULB);
        canvas.set(27, f + 6 + 1, 29, BULB);
        canvas.set(36, f + 6 + 1, 29, BULB);
    }

    /** Spine and cross hall: ceiling bulbs and grates, barrels at the cross hall's ends. */
    private static void corridors(Canvas canvas, int f) {
        // Bulbs at z 32, 37, 42, 47 and 52, set into the spine's ceiling row.
        for (int z = 32; z <= 54; z += 5) {
            canvas.set(31, f + 6 + 1, z, BULB);
            canvas.set(32, f + 6 + 1, z, BULB);
        }
        // Ceiling grates along the spine.
        for (int z = 31; z <= 45; z++) {
            // detail() laid the spine's conduit in this same row (x1 + 1, one below the ceiling),
            // so these grates replace it for z 31..45.
            canvas.set(30, f + 6, z, GRATE);
        }
        for (int x = 3; x <= 60; x++) {
            // Bulbs at every x divisible by 6, from 6 through 60.
            if (x % 6 == 0) {
                canvas.set(x, f + 6 + 1, 48, BULB);
            }
            // Outside the crossing, these grates replace the cross hall's conduit in row z 47.
            // Inside, at x 30..33, the conduit stays.
            if (x < 29 || x > 34) { // leave the spine crossing out
                canvas.set(x, f + 6, 47, GRATE);
            }
        }
        canvas.barrel(3, f + 1, 47, Direction.UP, ScorchCities.RUINS_LOOT);
        canvas.barrel(3, f + 1, 48, Direction.UP, null);
        canvas.barrel(3, f + 2, 47, Direction.UP, null);
        canvas.barrel(60, f + 1, 50, Direction.UP, null);
        canvas.barrel(60, f + 1, 49, Direction.UP, ScorchCities.RUINS_LOOT);
    }

    /** Armory: training dummies, weapon racks, a smithing corner and supply chests. */
    private static void armory(Canvas canvas, int f) {
        // Dummies stand at z 35, 39 and 43 against the west wall.
        for (int z = 35; z <= 43; z += 4) { // drill dummies
            canvas.set(7, f + 1, z, HAY);
            canvas.set(7, f + 2, z, TARGET);
        }
        for (int x = 9; x <= 27; x++) { // weapon racks
            // The pattern along the north wall repeats every three blocks: barrel, three-high
            // bars, gap. Only barrel positions draw a random value; 40% of those barrels get loot.
            if (x % 3 == 0) {
                canvas.barrel(x, f + 1, 33, Direction.SOUTH, canvas.random.nextFloat() < 0.4F ? ScorchCities.RUINS_LOOT : null);
            } else if (x % 3 == 1) {
                canvas.fill(x, f + 1, 33, x, f + 3, 33, IRON_BARS);
            }
        }
        canvas.set(18, f + 1, 40, ANVIL);
        canvas.set(20, f + 1, 40, SMITHING_TABLE);
        canvas.set(22, f + 1, 40, GRINDSTONE);
        canvas.chest(27, f + 1, 44, Direction.WEST, ScorchCities.RUINS_LOOT);
        canvas.chest(27, f + 1, 42, Direction.WEST, BuiltInLootTables.TRIAL_CHAMBERS_SUPPLY);
        // Bulbs at x 8, 14, 20, 26 and z 34, 40.
        canvas.ceilingLights(8, 34, 28, 45, f + 6 + 1, 6);
    }

    /** Dormitory: bunk beds along both walls with barrel lockers beside them. */
    private static void dormitory(Canvas canvas, int f) {
        int bed = 0;
        // Seven bunks per wall, at x 36 to 54 every 3 blocks, each with a barrel locker at x + 1.
        // Bed colours alternate.
        for (int x = 36; x <= 54; x += 3) {
            Block color = bed++ % 2 == 0 ? Blocks.WHITE_BED : Blocks.LIGHT_GRAY_BED;
            // Heads go against the wall. Facing north, the head is at z 33 and the foot at 34;
            // facing south, the head is at 45 and the foot at 44.
            canvas.bunk(x, f, 33, Direction.NORTH, color);
            canvas.bunk(x, f, 45, Direction.SOUTH, color);
            canvas.barrel(x + 1, f + 1, 33, Direction.SOUTH, null);
            canvas.barrel(x + 1, f + 2, 33, Direction.SOUTH, canvas.random.nextFloat() < 0.3F ? ScorchCities.RUINS_LOOT : null);
            canvas.barrel(x + 1, f + 1, 45, Direction.NORTH, null);
        }
        for (int x = 35; x <= 56; x++) { // aisle rug
            canvas.set(x, f + 1, 39, GRAY_CARPET);
        }
        canvas.ceilingLights(36, 34, 56, 45, f + 6 + 1, 6);
    }

    /** Mess: two long spruce tables between benches, galley against the west wall. */
    private static void messHall(Canvas canvas, int f) {
        canvas.set(7, f + 1, 53, Blocks.SMOKER.defaultBlockState().setValue(SmokerBlock.FACING, Direction.EAST));
        canvas.set(7, f + 1, 54, Blocks.SMOKER.defaultBlockState().setValue(SmokerBlock.FACING, Direction.EAST));
        canvas.set(7, f + 1, 55, Blocks.FURNACE.defaultBlockState().setValue(FurnaceBlock.FACING, Direction.EAST));
        canvas.barrel(7, f + 1, 56, Direction.EAST, ScorchCities.RUINS_LOOT);
        canvas.set(7, f + 1, 57, WATER_CAULDRON);
        canvas.set(7, f + 1, 58, CRAFTING_TABLE);
        canvas.barrel(7, f + 1, 59, Direction.EAST, null);
        // Two tables, at z 57 and 63, each running from x 11 to 26.
        for (int tableZ : new int[]{57, 63}) {
            for (int x = 11; x <= 26; x++) {
                canvas.set(x, f + 1, tableZ, SPRUCE_SLAB_TOP);
                // The gaps fall at x 15, 20 and 25.
                if (x % 5 != 0) { // benches on both sides, with a gap every fifth block
                    // The north bench faces north and the south bench faces south. Each stair's
                    // back is turned away from the table, so its seat opens toward it.
                    canvas.set(x, f + 1, tableZ - 1, Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH));
                    canvas.set(x, f + 1, tableZ + 1, Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH));
                }
            }
        }
        canvas.chest(27, f + 1, 66, Direction.WEST, ScorchCities.RUINS_LOOT);
        canvas.ceilingLights(8, 53, 28, 67, f + 6 + 1, 6);
    }

    /** Med bay: beds along the east wall between glass partitions, a counter on the west wall. */
    private static void medBay(Canvas canvas, int f) {
        // Beds at z 53, 56, 59, 62 and 65, with heads at x 56 and feet at 55. A two-high glass
        // partition sits one row south of each bed.
        for (int z = 53; z <= 66; z += 3) {
            canvas.bed(56, f + 1, z, Direction.EAST, Blocks.WHITE_BED);
            if (z + 1 <= 67) {
                canvas.fill(54, f + 1, z + 1, 56, f + 2, z + 1, WHITE_PANE); // partition between beds
            }
        }
        for (int z = 53; z <= 66; z++) { // west counter
            canvas.set(35, f + 1, z, POLISHED_DIORITE);
        }
        canvas.set(35, f + 2, 54, BREWING_STAND);
        canvas.set(35, f + 2, 58, BREWING_STAND);
        canvas.set(35, f + 2, 62, WATER_CAULDRON);
        canvas.chest(36, f + 1, 66, Direction.NORTH, MEDICAL);
        canvas.chest(36, f + 1, 53, Direction.SOUTH, MEDICAL);
        canvas.ceilingLights(36, 53, 56, 67, f + 6 + 1, 6);
    }

    // =========================================================================================
    // Level 2 - trial depths: checkpoint, halls, labs, arena, vault
    // =========================================================================================

    private static void levelTwo(Canvas canvas, int f) {
        canvas.room(22, 68, 41, 79, f, 6, TUFF_WALL, POLISHED_TUFF, POLISHED_TUFF, TUFF_BRICKS);        // checkpoint
        canvas.room(26, 79, 37, 98, f, 7, TUFF_WALL, POLISHED_TUFF, POLISHED_TUFF, TUFF_BRICKS);        // main hall
        canvas.room(4, 82, 26, 98, f, 6, TUFF_WALL, POLISHED_TUFF, POLISHED_TUFF, TUFF_BRICKS);         // labs
        canvas.room(37, 82, 59, 98, f, 6, TUFF_WALL, POLISHED_TUFF, POLISHED_TUFF, TUFF_BRICKS);        // generators
        // The height 10 must stay equal to ARENA_HEIGHT, which arena() uses for its ceiling and
        // pillars.
        canvas.room(6, 98, 57, 124, f, 10, TUFF_WALL, CHISELED_TUFF, POLISHED_TUFF, TUFF_BRICKS);      // arena
        canvas.room(20, 124, 43, 135, f, 7, TUFF_WALL, CHISELED_TUFF, POLISHED_TUFF, TUFF_BRICKS);     // vault approach

        canvas.fill(30, f + 1, 79, 33, f + 4, 79, AIR);                 // checkpoint -> main hall
        canvas.fill(26, f + 1, 89, 26, f + 3, 91, AIR);                 // labs -> main hall
        canvas.fill(37, f + 1, 89, 37, f + 3, 91, AIR);                 // hall -> generators

        checkpoint(canvas, f);
        mainHall(canvas, f);
        labs(canvas, f);
        generators(canvas, f);
        arena(canvas, f);
        vaults(canvas, f);
    }

    /** Checkpoint: iron bar barrier with a gap in the middle, a desk with detector and lectern, pots. */
    private static void checkpoint(Canvas canvas, int f) {
        for (int x = 23; x <= 40; x++) {
            // The gap at x 30..33 keeps the stair band open through the barrier.
            if (x < 30 || x > 33) {
                canvas.fill(x, f + 1, 74, x, f + 3, 74, IRON_BARS);
            }
        }
        canvas.fill(24, f + 1, 71, 28, f + 1, 71, POLISHED_TUFF);
        canvas.set(26, f + 2, 71, DAYLIGHT_DETECTOR);
        canvas.set(26, f + 1, 72, LECTERN);
        canvas.set(23, f + 1, 69, DECORATED_POT);
        canvas.set(40, f + 1, 69, DECORATED_POT);
        canvas.ceilingLights(24, 70, 40, 78, f + 6 + 1, 6);
    }

    /** Main hall: pillars with bulbs, pots, floor grates and hanging lanterns. */
    private static void mainHall(Canvas canvas, int f) {
        for (int z = 82; z <= 96; z += 4) {
            // Pillars at z 82, 86, 90 and 94 fill f + 1 to f + 7, the full height of this height-7
            // hall. The bulb replaces the pillar block at f + 5.
            canvas.fill(27, f + 1, z, 27, f + 7, z, CHISELED_TUFF_BRICKS);
            canvas.fill(36, f + 1, z, 36, f + 7, z, CHISELED_TUFF_BRICKS);
            canvas.set(27, f + 5, z, BULB);
            canvas.set(36, f + 5, z, BULB);
            canvas.set(28, f + 1, z, DECORATED_POT);
        }
        for (int z = 80; z <= 97; z++) {
            canvas.set(31, f, z, GRATE);
            canvas.set(32, f, z, GRATE);
        }
        // Lanterns at z 84, 90 and 96, with their chains in the top interior row at f + 7.
        for (int z = 84; z <= 96; z += 6) {
            canvas.hangingLantern(31, f + 7, z);
            canvas.hangingLantern(32, f + 7, z);
        }
    }

    /** Labs: barred cells along the west wall, copper vats and an analysis bench. */
    private static void labs(Canvas canvas, int f) {
        // Three barred cells along the west wall, each with a cobweb and a skull.
        int[] cellStarts = {83, 88, 93};
        // Each cell spans z start..start + 3, with a separator at start + 4 (z 87, 92, 97) and a
        // bar front on x 9.
        for (int start : cellStarts) {
            canvas.fill(5, f + 1, start + 4, 8, f + 6, start + 4, TUFF_BRICKS); // separator wall
            for (int z = start; z <= start + 3; z++) {
                // Only z 90 in the middle cell has no bars.
                boolean open = start == 88 && z == 90; // one gap in the middle cell's bars
                if (!open) {
                    canvas.fill(9, f + 1, z, 9, f + 4, z, IRON_BARS);
                }
            }
            canvas.set(6, f + 3, start + 1, COBWEB);
            canvas.set(5, f + 1, start + 2, SKULL);
        }
        // Four copper vats.
        int[][] vats = {{15, 86}, {21, 86}, {15, 93}, {21, 93}};
        // Each vat replaces the floor in its 3 by 3 footprint. Its chains reach f + 6, just under
        // the ceiling row.
        for (int[] vat : vats) {
            canvas.vat(vat[0], f, vat[1]);
        }
        // Analysis bench along the east wall.
        for (int z = 83; z <= 97; z++) {
            // The gap at z 88..92 keeps the bench clear of the main-hall door at z 89..91.
            if (z < 88 || z > 92) {
                canvas.set(25, f + 1, z, POLISHED_TUFF);
            }
        }
        canvas.set(25, f + 2, 84, BREWING_STAND);
        canvas.set(25, f + 2, 95, BREWING_STAND);
        canvas.set(24, f + 1, 88, LECTERN);
        canvas.chest(24, f + 1, 97, Direction.WEST, BuiltInLootTables.TRIAL_CHAMBERS_CORRIDOR);
        canvas.ceilingLights(11, 84, 24, 97, f + 6 + 1, 5);
    }

    /** Generator hall: copper generators, a hazard stripe under a ceiling grate, supply barrels. */
    private static void generators(Canvas canvas, int f) {
        // Generators at x 43, 49 and 55, in two rows at z 86 and 94.
        for (int cx = 43; cx <= 55; cx += 6) {
            canvas.generator(cx, f, 86);
            canvas.generator(cx, f, 94);
        }
        // The loop spans the whole interior along z 90: a grate in the top interior row above, a
        // stripe in the floor below.
        for (int x = 38; x <= 58; x++) { // ceiling grate over a hazard stripe
            canvas.set(x, f + 6, 90, GRATE);
            canvas.set(x, f, 90, x % 2 == 0 ? YELLOW_TERRACOTTA : BLACK_CONCRETE);
        }
        canvas.set(39, f + 1, 83, LECTERN);
        canvas.barrel(58, f + 1, 83, Direction.WEST, BuiltInLootTables.TRIAL_CHAMBERS_SUPPLY);
        canvas.barrel(58, f + 1, 84, Direction.WEST, null);
        canvas.barrel(58, f + 2, 83, Direction.WEST, null);
        canvas.ceilingLights(40, 83, 58, 97, f + 6 + 1, 6);
    }

    /** Arena: checkerboard floor, a raised centre platform, pillars and supply chests. */
    private static void arena(Canvas canvas, int f) {
        // Checkerboard floor with a chiseled border.
        for (int x = 7; x <= 56; x++) {
            // The loops cover exactly the arena interior. The border replaces the trim frame that
            // detail() laid in the same ring.
            for (int z = 99; z <= 123; z++) {
                boolean border = x == 7 || x == 56 || z == 99 || z == 123;
                canvas.set(x, f, z, border ? CHISELED_TUFF
                        : (x + z) % 2 == 0 ? POLISHED_TUFF : TUFF_BRICKS);
                // Ceiling grates and bulbs.
                int ceiling = f + ARENA_HEIGHT + 1;
                // Where a grate position and a bulb position coincide, the grate wins.
                if (x % 6 == 3 && z % 6 == 3) {
                    canvas.set(x, ceiling, z, GRATE);
                } else if (x % 8 == 4 && z % 8 == 0) {
                    canvas.set(x, ceiling, z, BULB);
                }
            }
        }
        // Raised centre platform.
        for (int x = 27; x <= 36; x++) {
            for (int z = 106; z <= 116; z++) {
                boolean edge = x == 27 || x == 36 || z == 106 || z == 116;
                canvas.set(x, f + 1, z, edge ? CHISELED_TUFF_BRICKS : POLISHED_TUFF);
            }
        }
        canvas.fill(31, f + 1, 111, 32, f + 1, 111, COPPER_BLOCK);
        canvas.set(31, f + 2, 111, DECORATED_POT);
        // Pillars with bulbs.
        for (int px : new int[]{12, 22, 41, 51}) {
            for (int pz : new int[]{103, 111, 119}) {
                // Pillars run from f + 1 to the top interior row, under the ceiling at f + 11.
                canvas.fill(px, f + 1, pz, px, f + ARENA_HEIGHT, pz, CHISELED_TUFF_BRICKS);
                canvas.set(px, f + 6, pz, BULB);
            }
        }
        // Corner pots.
        canvas.set(8, f + 1, 100, DECORATED_POT);
        canvas.set(55, f + 1, 100, DECORATED_POT);
        canvas.set(8, f + 1, 122, DECORATED_POT);
        canvas.set(55, f + 1, 122, DECORATED_POT);
        canvas.chest(8, f + 1, 111, Direction.EAST, BuiltInLootTables.TRIAL_CHAMBERS_SUPPLY);
        canvas.chest(55, f + 1, 111, Direction.WEST, BuiltInLootTables.TRIAL_CHAMBERS_SUPPLY);
    }

    /** Vault room: a copper walkway and four vaults on pedestals. */
    private static void vaults(Canvas canvas, int f) {
        // The walkway runs across the interior on the stair band, x 30..33.
        for (int z = 125; z <= 134; z++) {
            for (int x = 30; x <= 33; x++) {
                canvas.set(x, f, z, CUT_COPPER);
            }
        }
        // Vaults at x 24, 28, 35 and 39, each on a pedestal at f + 1, with a bulb at f + 5.
        for (int x : new int[]{24, 28, 35, 39}) {
            canvas.set(x, f + 1, 130, CHISELED_TUFF);
            canvas.set(x, f + 2, 130, VAULT);
            canvas.set(x, f + 5, 130, BULB);
        }
        canvas.set(21, f + 1, 125, DECORATED_POT);
        canvas.set(42, f + 1, 125, DECORATED_POT);
        canvas.set(21, f + 1, 134, DECORATED_POT);
        canvas.set(42, f + 1, 134, DECORATED_POT);
        canvas.hangingLantern(31, f + 7, 127);
        canvas.hangingLantern(32, f + 7, 133);
    }

    // =========================================================================================
    // Level 3 - the deep: arrival, cells, archive, cold room, reactor, transit
    // =========================================================================================

    private static void levelThree(Canvas canvas, int f) {
        canvas.room(22, 148, 41, 159, f, 6, DEEP_WALL, POLISHED_DEEPSLATE, POLISHED_DEEPSLATE, DEEPSLATE_TILES);  // arrival
        canvas.room(18, 159, 45, 184, f, 6, DEEP_WALL, POLISHED_DEEPSLATE, DEEPSLATE_TILES, DEEPSLATE_TILES);     // cell block
        canvas.room(4, 162, 18, 182, f, 6, DEEP_WALL, POLISHED_DEEPSLATE, POLISHED_DEEPSLATE, DEEPSLATE_TILES);   // archive
        canvas.room(45, 162, 59, 182, f, 6, DEEP_WALL, POLISHED_DEEPSLATE, PACKED_ICE, DEEPSLATE_TILES);          // cooling
        // The height 12 must match REACTOR_H in reactor().
        canvas.room(8, 184, 55, 212, f, 12, DEEP_WALL, POLISHED_DEEPSLATE, DEEPSLATE_TILES, DEEPSLATE_TILES);     // reactor
        canvas.room(24, 212, 39, 223, f, 7, DEEP_WALL, POLISHED_BLACKSTONE, POLISHED_DEEPSLATE, DEEPSLATE_TILES); // transit

        // Arrival -> cell block.
        canvas.fill(30, f + 1, 159, 33, f + 4, 159, AIR);
        // Both side doors span z 171..173, the rows that cellBlock leaves open as a cross passage.
        canvas.fill(18, f + 1, 171, 18, f + 3, 173, AIR); // cell block -> archive
        canvas.fill(45, f + 1, 171, 45, f + 3, 173, AIR); // cell block -> cooling

        lowerArrival(canvas, f);
        cellBlock(canvas, f);
        archive(canvas, f);
        coolingRoom(canvas, f);
        reactor(canvas, f);
        transit(canvas, f);
    }

    private static void lowerArrival(Canvas canvas, int f) {
        // Scattered sculk on the floor.
        for (int x = 23; x <= 40; x++) {
            // Each interior floor tile turns to sculk with 25% chance.
            for (int z = 149; z <= 158; z++) {
                if (canvas.random.nextFloat() < 0.25F) {
                    canvas.set(x, f, z, SCULK);
                }
            }
        }
        canvas.set(23, f + 1, 149, DECORATED_POT);
        canvas.set(40, f + 1, 149, DECORATED_POT);
        canvas.hangingLantern(31, f + 6, 153);
        canvas.hangingLantern(32, f + 6, 153);
        // Spacing 7 gives bulbs at x 25, 32, 39 and z 150, 157.
        canvas.ceilingLights(25, 150, 39, 158, f + 6 + 1, 7);
    }

    /** Cell block: a spine of iron-fronted cages. */
    private static void cellBlock(Canvas canvas, int f) {
        for (int z = 160; z <= 183; z++) {
            canvas.set(31, f, z, GRATE);
            canvas.set(32, f, z, GRATE);
            // These rows stay open so the cross passage joins the two side doors.
            if (z >= 171 && z <= 173) { // cross passage between the side doors stays open
                continue;
            }
            // Partitions at z 164, 170, 174 and 179 split each side into groups of cells.
            if (z == 170 || z == 174 || z == 164 || z == 179) { // solid walls between cell groups
                canvas.fill(19, f + 1, z, 27, f + 6, z, DEEPSLATE_TILES);
                canvas.fill(36, f + 1, z, 44, f + 6, z, DEEPSLATE_TILES);
            } else {
                // The cell fronts are at x 27 and 36. Cells occupy x 19..26 and 37..44.
                canvas.fill(27, f + 1, z, 27, f + 4, z, IRON_BARS);
                canvas.fill(36, f + 1, z, 36, f + 4, z, IRON_BARS);
                // Random values are drawn only in this branch, so partition and passage rows
                // consume none.
                if (canvas.random.nextFloat() < 0.3F) {
                    canvas.set(20 + canvas.random.nextInt(6), f + 1, z,
                            canvas.random.nextBoolean() ? COBWEB : SKULL);
                }
                if (canvas.random.nextFloat() < 0.3F) {
                    canvas.set(38 + canvas.random.nextInt(6), f + 1, z,
                            canvas.random.nextBoolean() ? COBWEB : SKULL);
                }
                if (canvas.random.nextFloat() < 0.35F) {
                    canvas.set(19 + canvas.random.nextInt(8), f, z, SCULK);
                }
            }
        }
        for (int z = 162; z <= 182; z += 5) {
            canvas.set(31, f + 6 + 1, z, BULB);
            canvas.set(32, f + 6 + 1, z, BULB);
        }
        canvas.chest(28, f + 1, 183, Direction.EAST, BuiltInLootTables.TRIAL_CHAMBERS_CORRIDOR);
    }

    /** Archive: rows of bookshelves with a central aisle, lecterns, chests and cobwebs. */
    private static void archive(Canvas canvas, int f) {
        // Four shelf rows, three blocks high, with an aisle at x 11.
        for (int shelfZ : new int[]{165, 168, 176, 179}) {
            for (int x = 6; x <= 16; x++) {
                if (x != 11) { // aisle through the stacks
                    canvas.fill(x, f + 1, shelfZ, x, f + 3, shelfZ, BOOKSHELF);
                }
            }
        }
        canvas.set(6, f + 1, 172, LECTERN);
        canvas.set(16, f + 1, 172, LECTERN);
        canvas.chest(5, f + 1, 163, Direction.EAST, BuiltInLootTables.TRIAL_CHAMBERS_CORRIDOR);
        canvas.chest(17, f + 1, 181, Direction.WEST, ScorchCities.RUINS_LOOT);
        for (int i = 0; i < 8; i++) {
            // The ranges cover exactly the archive interior (x 5..17, z 163..181). y = f + 4 is
            // one block above the shelves.
            canvas.set(5 + canvas.random.nextInt(13), f + 4, 163 + canvas.random.nextInt(19), COBWEB);
        }
        canvas.ceilingLights(7, 164, 16, 181, f + 6 + 1, 5);
    }

    /** Cooling room: blue ice in the floor, packed ice columns, supply barrels. */
    private static void coolingRoom(Canvas canvas, int f) {
        // Each interior floor tile becomes blue ice with 20% chance.
        for (int x = 46; x <= 58; x++) {
            for (int z = 163; z <= 181; z++) {
                if (canvas.random.nextFloat() < 0.2F) {
                    canvas.set(x, f, z, BLUE_ICE);
                }
            }
        }
        for (int px : new int[]{48, 56}) {
            for (int pz : new int[]{165, 172, 179}) {
                // Columns run from f + 1 to f + 6, under the ceiling row.
                canvas.fill(px, f + 1, pz, px, f + 6, pz, PACKED_ICE);
            }
        }
        canvas.barrel(58, f + 1, 163, Direction.WEST, BuiltInLootTables.TRIAL_CHAMBERS_SUPPLY);
        canvas.barrel(58, f + 1, 181, Direction.WEST, null);
        canvas.ceilingLights(47, 164, 58, 181, f + 6 + 1, 6);
    }

    /** Reactor: sculk-spotted floor, blackstone supports, a copper core around sea lanterns. */
    private static void reactor(Canvas canvas, int f) {
        // Must equal the reactor height passed in levelThree. Bulbs go into the ceiling row at f +
        // REACTOR_H + 1.
        int REACTOR_H = 12;
        for (int x = 9; x <= 54; x++) {
            for (int z = 185; z <= 211; z++) {
                // One random value per tile: 30% sculk, otherwise a checkerboard of tiles and
                // polished deepslate.
                BlockState floor = canvas.random.nextFloat() < 0.30F ? SCULK
                        : (x + z) % 2 == 0 ? DEEPSLATE_TILES : POLISHED_DEEPSLATE;
                canvas.set(x, f, z, floor);
                if (x % 8 == 4 && z % 8 == 4) {
                    canvas.set(x, f + REACTOR_H + 1, z, BULB);
                }
            }
        }
        // Reinforced supports.
        for (int px : new int[]{14, 48}) {
            for (int pz : new int[]{190, 205}) {
                // Supports are 2 by 2 and reach the top interior row.
                canvas.fill(px, f + 1, pz, px + 1, f + REACTOR_H, pz + 1, BLACKSTONE_BRICKS);
                canvas.set(px, f + 6, pz, BULB);
                canvas.set(px + 1, f + 6, pz + 1, BULB);
            }
        }
        // Core: copper plinth, a grate shell around sea lanterns, chiseled copper cap.
        canvas.fill(29, f + 1, 195, 34, f + 1, 200, CUT_COPPER);
        // The copper block overwrites the inner 4 by 4 of the 6 by 6 cut copper plinth.
        canvas.fill(30, f + 1, 196, 33, f + 1, 199, COPPER_BLOCK);
        for (int x = 30; x <= 33; x++) {
            for (int z = 196; z <= 199; z++) {
                // The inner 2 by 2 is sea lantern and the outer ring grate, from f + 2 to f + 10;
                // the cap sits at f + 11.
                boolean inner = x >= 31 && x <= 32 && z >= 197 && z <= 198;
                canvas.fill(x, f + 2, z, x, f + 10, z, inner ? SEA_LANTERN : GRATE);
                canvas.set(x, f + 11, z, CHISELED_COPPER);
            }
        }
        // The chains at f + 12 reach up to the ceiling row at f + 13.
        canvas.set(31, f + 12, 197, CHAIN);
        canvas.set(32, f + 12, 198, CHAIN);
        canvas.set(29, f + 2, 195, SCULK_CATALYST);
        canvas.set(34, f + 2, 195, SCULK_CATALYST);
        canvas.set(29, f + 2, 200, SCULK_CATALYST);
        canvas.set(34, f + 2, 200, SCULK_CATALYST);
    }

    /** Transit: a glass gate in the south wall, a row of detectors, and a lever on a copper base. */
    private static void transit(Canvas canvas, int f) {
        // Glass gate framed in blackstone.
        final int GATE_Z = 222;
        // The gate is at z 222, one row inside the south wall. The outer ring of the 12 by 4 frame
        // is blackstone; the inner 10 by 2 is random glass, 35% cyan.
        for (int x = 26; x <= 37; x++) {
            for (int wy = f + 2; wy <= f + 5; wy++) {
                boolean frame = x == 26 || x == 37 || wy == f + 2 || wy == f + 5;
                canvas.set(x, wy, GATE_Z, frame ? POLISHED_BLACKSTONE
                        : canvas.random.nextFloat() < 0.35F ? CYAN_GLASS : BLACK_GLASS);
            }
        }
        // Detectors on a stand in front of the gate, with a gap in the middle.
        for (int x = 27; x <= 36; x++) {
            // The gap at x 31..32 lines up with the lever.
            if (x == 31 || x == 32) {
                continue;
            }
            canvas.set(x, f + 1, GATE_Z - 2, POLISHED_DEEPSLATE);
            canvas.set(x, f + 2, GATE_Z - 2, DAYLIGHT_DETECTOR);
        }

        // Lever on a chiseled copper base, sea lanterns in the floor beside it.
        canvas.fill(31, f + 1, 216, 32, f + 1, 217, CHISELED_COPPER);
        // The lever stands on the copper base at f + 2. Sea lanterns set into the floor at x 30
        // and 33 flank the base.
        canvas.set(31, f + 2, 216, LEVER);
        canvas.set(30, f, 216, SEA_LANTERN);
        canvas.set(33, f, 216, SEA_LANTERN);
        canvas.set(30, f, 217, SEA_LANTERN);
        canvas.set(33, f, 217, SEA_LANTERN);
        canvas.set(27, f + 7 + 1, 215, BULB);
        canvas.set(36, f + 7 + 1, 215, BULB);
        canvas.set(27, f + 7 + 1, 221, BULB);
        canvas.set(36, f + 7 + 1, 221, BULB);
    }

    // =========================================================================================
    // Block helpers
    // =========================================================================================

    /** Weighted random block source for organic wall/floor materials. */
    @FunctionalInterface
    private interface Palette {
        BlockState pick(RandomSource random);
    }

    /**
     * Writes blocks relative to a site origin and records each write, so sealing and the shape
     * refresh can run once the build is complete. x and z are local offsets; y is absolute world
     * height.
     */
    private static final class Canvas {
        private final ServerLevel level;
        private final int originX;
        private final int originZ;
        private final RandomSource random;
        /**
         * Positions of connectable blocks, for finish(). The same position may appear more than
         * once.
         */
        private final List<BlockPos> shapes = new ArrayList<>();
        /** Every position this pass wrote. */
        private final Set<Long> placed = new HashSet<>();
        /** Every position this pass cleared to air: the openings the carve made. */
        private final Set<Long> cleared = new HashSet<>();
        /**
         * Shared by set() and entity(). entity() reads the block entity at pos right after set(),
         * so nothing may move pos between the two calls.
         */
        private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        Canvas(ServerLevel level, int originX, int originZ, RandomSource random) {
            this.level = level;
            this.originX = originX;
            this.originZ = originZ;
            this.random = random;
        }

        /**
         * Example: with the origin at (1000, 2000), set(30, 64, 18) writes world position (1030,
         * 64, 2018).
         */
        void set(int x, int y, int z, BlockState state) {
            pos.set(originX + x, y, originZ + z);
            level.setBlock(pos, state, FLAGS);
            long key = pos.asLong();
            placed.add(key);
            // A position stays in cleared only if the last write to it was air.
            if (state.isAir()) {
                cleared.add(key);
            } else {
                // A position cleared and then filled again is no longer an opening.
                cleared.remove(key);
            }
            Block block = state.getBlock();
            // Connectable blocks are remembered for the neighbour-shape refresh that runs once the
            // whole build is down - placed standalone they would come out unconnected.
            if (block instanceof IronBarsBlock || block instanceof FenceBlock || block instanceof WallBlock
                    || block instanceof StairBlock) {
                // Stored as an immutable copy, because pos changes on the next call.
                shapes.add(pos.immutable());
            }
        }

        /**
         * Inclusive on every axis, and corner order does not matter: fill(33, 5, 18, 30, 2, 18)
         * covers the same 4 by 4 by 1 block as fill(30, 2, 18, 33, 5, 18).
         */
        void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                    for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                        set(x, y, z, state);
                    }
                }
            }
        }

        /** Highest motion-blocking block (leaves ignored) at a local column. */
        int ground(int x, int z) {
            // The heightmap gives the first free y above the column; subtracting 1 gives the top
            // block itself.
            return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, originX + x, originZ + z) - 1;
        }

        boolean isSolid(int x, int y, int z) {
            // Any non-air state counts, fluids and plants included. A fresh BlockPos leaves the
            // shared pos untouched.
            return !level.getBlockState(new BlockPos(originX + x, y, originZ + z)).isAir();
        }

        /** Places a block entity and hands it to the setup callback. */
        void entity(int x, int y, int z, BlockState state, Consumer<BlockEntity> setup) {
            set(x, y, z, state);
            // Relies on pos still holding the position set() just wrote. The callback is skipped
            // when there is no block entity.
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null) {
                setup.accept(blockEntity);
            }
        }

        void chest(int x, int y, int z, Direction facing, ResourceKey<LootTable> table) {
            // The seed is drawn before placement and whatever the outcome, so every chest and
            // barrel consumes exactly one value from the stream.
            long seed = random.nextLong();
            entity(x, y, z, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing),
                    blockEntity -> {
                        if (blockEntity instanceof RandomizableContainer container) {
                            container.setLootTable(table, seed);
                        }
                    });
        }

        void barrel(int x, int y, int z, Direction facing, ResourceKey<LootTable> table) {
            long seed = random.nextLong();
            entity(x, y, z, Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, facing),
                    blockEntity -> {
                        // A null table leaves the barrel empty.
                        if (table != null && blockEntity instanceof RandomizableContainer container) {
                            container.setLootTable(table, seed);
                        }
                    });
        }

        void spawner(int x, int floor, int z, EntityType<?> type, BlockState pedestal) {
            set(x, floor + 1, z, pedestal);
            entity(x, floor + 2, z, Blocks.TRIAL_SPAWNER.defaultBlockState(), blockEntity -> {
                if (blockEntity instanceof TrialSpawnerBlockEntity spawner) {
                    spawner.setEntityId(type, random);
                }
            });
        }

        /**
         * The chain goes at ceilingY and the lantern one block below it.
         */
        void hangingLantern(int x, int ceilingY, int z) {
            set(x, ceilingY, z, CHAIN);
            set(x, ceilingY - 1, z, HANGING_LANTERN);
        }

        /** Copper bulbs laid out in a grid across a ceiling. */
        void ceilingLights(int x1, int z1, int x2, int z2, int ceilingY, int spacing) {
            // Bounds are inclusive, but the last bulb may stop short of x2 or z2. Example: 8..28
            // with spacing 6 gives 8, 14, 20, 26.
            for (int x = x1; x <= x2; x += spacing) {
                for (int z = z1; z <= z2; z += spacing) {
                    set(x, ceilingY, z, BULB);
                }
            }
        }

        /** A two-part bed with its head at the given position and its foot behind it. */
        void bed(int x, int y, int z, Direction facing, Block bedBlock) {
            set(x, y, z, bedBlock.defaultBlockState().setValue(BedBlock.FACING, facing)
                    .setValue(BedBlock.PART, BedPart.HEAD));
            set(x - facing.getStepX(), y, z - facing.getStepZ(), bedBlock.defaultBlockState()
                    .setValue(BedBlock.FACING, facing).setValue(BedBlock.PART, BedPart.FOOT));
        }

        /** Two beds stacked with a slab deck between them. */
        void bunk(int x, int floor, int z, Direction facing, Block bedBlock) {
            // Lower bed at floor + 1, a slab deck over both halves at floor + 2, upper bed at
            // floor + 3. The foot lies one step against facing: facing north (step z = -1) with
            // the head at z 33 puts the foot at z 34.
            bed(x, floor + 1, z, facing, bedBlock);
            set(x, floor + 2, z, SPRUCE_SLAB_TOP);
            set(x - facing.getStepX(), floor + 2, z - facing.getStepZ(), SPRUCE_SLAB_TOP);
            bed(x, floor + 3, z, facing, bedBlock);
        }

        /** Copper vat: a 3x3 glass tank around a water column, grate and cut copper top, chains above. */
        void vat(int cx, int floor, int cz) {
            // The copper base replaces the floor. The water column is closed in by glass on four
            // sides, copper below and a grate above.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    boolean center = dx == 0 && dz == 0;
                    set(cx + dx, floor, cz + dz, COPPER_BLOCK);
                    for (int y = floor + 1; y <= floor + 3; y++) {
                        set(cx + dx, y, cz + dz, center ? WATER : GLASS);
                    }
                    set(cx + dx, floor + 4, cz + dz, center ? GRATE : CUT_COPPER);
                }
            }
            set(cx, floor + 5, cz, CHAIN);
            set(cx, floor + 6, cz, CHAIN);
        }

        /** Generator: cut copper and grate ring around an iron core, topped by a lightning rod and chain. */
        void generator(int cx, int floor, int cz) {
            // The centre column is skipped here; a ring of eight surrounds it, and the core rises
            // to floor + 6.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    set(cx + dx, floor + 1, cz + dz, CUT_COPPER);
                    set(cx + dx, floor + 2, cz + dz, GRATE);
                }
            }
            set(cx, floor + 1, cz, COPPER_BLOCK);
            set(cx, floor + 2, cz, IRON_BLOCK);
            set(cx, floor + 3, cz, IRON_BLOCK);
            set(cx, floor + 4, cz, IRON_BLOCK);
            set(cx, floor + 5, cz, LIGHTNING_ROD);
            set(cx, floor + 6, cz, CHAIN);
        }

        /**
         * Encloses the dig below the surface: every neighbour of a carved opening that this pass
         * did not place and that is air, fluid or a falling block is replaced with the seal block.
         */
        private void seal(int surface) {
            // Kept separate from pos so sealing does not disturb it.
            BlockPos.MutableBlockPos neighbour = new BlockPos.MutableBlockPos();
            List<Long> openings = new ArrayList<>(cleared);
            for (long key : openings) {
                BlockPos air = BlockPos.of(key);
                for (Direction direction : Direction.values()) {
                    neighbour.setWithOffset(air, direction);
                    // Only neighbours below the surface are sealed, which leaves the blockhouse
                    // and the ground above it alone. Anything this pass wrote is never replaced.
                    if (neighbour.getY() >= surface || placed.contains(neighbour.asLong())) {
                        continue; // at or above the surface, or part of the build
                    }
                    BlockState state = level.getBlockState(neighbour);
                    // An air neighbour would leave the opening unclosed, a fluid could flow in,
                    // and a falling block such as sand could drop into it. Each of these becomes
                    // SEAL; other world blocks are left as they are.
                    if (state.isAir() || !state.getFluidState().isEmpty()
                            || state.getBlock() instanceof FallingBlock) {
                        level.setBlock(neighbour, SEAL, FLAGS);
                        // Recorded in placed so another opening sharing this neighbour skips it.
                        // Not added to cleared or shapes.
                        placed.add(neighbour.asLong());
                    }
                }
            }
        }

        /**
         * Carves a room: floor and ceiling across the footprint, edge walls with a trim course at
         * the bottom, air inside, then adds the room detail.
         */
        void room(int x1, int z1, int x2, int z2, int floor, int height,
                  Palette wall, BlockState trim, BlockState floorBlock, BlockState ceiling) {
            // The whole footprint gets floor at floor and ceiling at floor + height + 1. The edge
            // ring becomes wall from floor + 1 to floor + height, and the interior becomes air.
            // For example, a height-6 room on floor f has its ceiling at f + 7, where the level
            // methods set their bulbs.
            for (int x = x1; x <= x2; x++) {
                for (int z = z1; z <= z2; z++) {
                    boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
                    set(x, floor, z, floorBlock);
                    set(x, floor + height + 1, z, ceiling);
                    for (int y = floor + 1; y <= floor + height; y++) {
                        if (edge) {
                            set(x, y, z, y == floor + 1 ? trim : wall.pick(random));
                        } else {
                            set(x, y, z, AIR);
                        }
                    }
                }
            }
            // detail() runs inside room(), so everything the level methods place afterwards
            // overwrites its trim, beams, debris and cobwebs.
            detail(x1, z1, x2, z2, floor, height, trim);
        }

        /**
         * Structural and environmental detail for a freshly carved room: floor trim, ceiling beams,
         * debris, corner uprights, wall pilasters, copper band and vents, conduit and cobwebs.
         */
        private void detail(int x1, int z1, int x2, int z2, int floor, int height, BlockState trim) {
            // The top interior row is ceiling - 1.
            int ceiling = floor + height + 1;

            // Floor rim, columns and lighting band.
            for (int x = x1; x <= x2; x++) {
                for (int z = z1; z <= z2; z++) {
                    boolean edgeX = x == x1 || x == x2;
                    boolean edgeZ = z == z1 || z == z2;
                    if (!edgeX && !edgeZ) {
                        // Floor: a trim frame rings the interior footprint (one in from the walls).
                        boolean border = x == x1 + 1 || x == x2 - 1 || z == z1 + 1 || z == z2 - 1;
                        if (border) {
                            set(x, floor, z, trim);
                        }
                        // Ceiling beams at regular steps along x.
                        if ((x - x1) % BEAM_SPACING == 0) {
                            set(x, ceiling, z, BEAM);
                        }
                        // Cave-in scatter keeps factory-clean rooms honest.
                        float roll = random.nextFloat();
                        // Per interior tile, a 0.6% chance of a rubble slab and 0.6% of dust. The
                        // roll is drawn for every interior tile.
                        if (roll < DEBRIS_CHANCE) {
                            set(x, floor + 1, z, roll < DEBRIS_CHANCE * 0.5F ? RUBBLE_SLAB : DUST);
                        }
                        continue;
                    }
                    if (edgeX && edgeZ) {
                        // Corner uprights.
                        fill(x, floor + 1, z, x, floor + height, z, trim);
                        continue;
                    }
                    // Offset along the wall from its x1 or z1 end. Corners were handled above.
                    int along = edgeX ? z - z1 : x - x1;
                    // Pilasters stand at offsets 0, 4, 8 and so on. They start at floor + 2
                    // because floor + 1 is already trim.
                    if (along % PILLAR_SPACING == 0) {
                        // Structural pilaster, flush to the wall so every room reads as built
                        // rather than carved.
                        fill(x, floor + 2, z, x, floor + height, z, trim);
                    } else {
                        // Copper band along the top of the wall, with an occasional vent below it.
                        set(x, floor + height, z, BAND);
                        // VENT_SPACING / 2 is 3 in integer division, so vents fall at offsets 3,
                        // 10, 17 and so on. Offset 24 takes a pilaster instead.
                        if (along % VENT_SPACING == VENT_SPACING / 2 && height >= 4) {
                            set(x, floor + height - 1, z, VENT);
                        }
                    }
                }
            }

            // Conduit under the ceiling of tall rooms, along the longer axis.
            if (height >= PIPE_MIN_HEIGHT && x2 - x1 >= 4 && z2 - z1 >= 4) {
                // The conduit runs along x when the x span is at least the z span, ties included.
                // It sits one block in from the wall and one below the ceiling.
                boolean alongX = x2 - x1 >= z2 - z1;
                if (alongX) {
                    for (int x = x1 + 1; x < x2; x++) {
                        set(x, ceiling - 1, z1 + 1, PIPE_X);
                    }
                } else {
                    for (int z = z1 + 1; z < z2; z++) {
                        set(x1 + 1, ceiling - 1, z, PIPE_Z);
                    }
                }
            }

            // Cobwebs in the upper corners.
            int[][] corners = {{x1 + 1, z1 + 1}, {x2 - 1, z1 + 1}, {x1 + 1, z2 - 1}, {x2 - 1, z2 - 1}};
            for (int[] corner : corners) {
                // Four random values are drawn per room, whatever the outcome.
                if (random.nextFloat() < COBWEB_CHANCE) {
                    set(corner[0], ceiling - 1, corner[1], COBWEB);
                }
            }
        }

        /** Seals the carve, then refreshes the shapes of connectable blocks. */
        void finish(int surface) {
            // Sealing runs first so the refresh sees the seal blocks as neighbours.
            seal(surface);
            // Connectable blocks placed before their neighbours keep a stale shape; re-derive
            // every one now that the whole structure is down.
            for (BlockPos shapePos : shapes) {
                BlockState state = level.getBlockState(shapePos);
                // Re-derives the state from its current neighbours. Block states are shared
                // instances, so the identity comparison detects a change.
                BlockState updated = Block.updateFromNeighbourShapes(state, level, shapePos);
                if (updated != state) {
                    level.setBlock(shapePos, updated, FLAGS);
                }
            }
        }
    }
}
