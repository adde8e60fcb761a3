/*
 * Checks the desert ring generated around the maze against the live server level. One test counts
 * blocks in boxes found from the first outpost's city: the ground beside it, its ruins, its first
 * outlier, a highway toward the city in the next region, and the yard fence past the maze wall.
 * The other test compares biomes and the generator's base columns and heights with the blocks
 * actually placed. Both tests share one TestGame, so they read the same world. The count helper
 * tallies blocks in a square column box, and biome samples the biome source at its 4-block grid.
 */
package net.talrizo.maze_escape.scorch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.maze.MazeWorld;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScorchTerrainTest {
    /**
     * Shared by both tests: created once in start and closed in stop, so the world carries over
     * from one test method to the next.
     */
    static TestGame game;

    @BeforeAll
    static void start() {
        game = TestGame.start();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** Desert with caves and ores, cities, a highway between two of them and the yard fence. */
    @Test
    void scorchGeneratesAroundTheMaze() {
        ServerLevel level = game.maze();
        MazeWorld world = game.world();
        ScorchCities cities = world.scorch().cities();
        BlockPos outpost = ScorchSites.outposts(world).get(0);
        // The outpost's column is looked up as a city; the assertion requires that the first
        // outpost lies inside one.
        ScorchCities.City city = cities.cityAt(outpost.getX(), outpost.getZ());
        assertNotNull(city);

        // A 16 by 16 patch 200 blocks east of the city centre, y 0 up to but not including 26: 16
        // * 16 = 256 columns, so a count of exactly 256 means one bedrock block per column in that
        // range.
        Map<Block, Integer> ground = count(level, city.centerX() + 200, city.centerZ(), 16, 0, 26);
        assertEquals(256, ground.get(Blocks.BEDROCK));
        assertTrue(ground.containsKey(Blocks.IRON_ORE) && ground.containsKey(Blocks.LAVA), ground.toString());
        // Of 16 * 16 * 26 = 6656 blocks sampled, more than 500 air blocks are taken as caves.
        assertTrue(ground.get(Blocks.AIR) > 500, "caves below the open desert: " + ground);

        // A 56 by 56 box centred on the city (starting 28 blocks before the centre on each axis),
        // from 12 to 40 blocks above the city's base.
        Map<Block, Integer> ruins = count(level, city.centerX() - 28, city.centerZ() - 28, 56,
                city.base() + 12, city.base() + 40);
        assertTrue(ruins.getOrDefault(Blocks.STONE_BRICKS, 0) > 100 && ruins.containsKey(Blocks.CHEST),
                "buildings stand above the drifted sand: " + ruins);

        ScorchCities.Outlier outlier = city.outliers().get(0);
        // The box side is the smaller lot side, so the square stays within the lot on both axes;
        // it spans base up to base + 5.
        Map<Block, Integer> lone = count(level, outlier.x(), outlier.z(),
                Math.min(outlier.lot().width(), outlier.lot().depth()), outlier.base(), outlier.base() + 5);
        assertTrue(lone.containsKey(outlier.lot().wall().getBlock()), "an outlier stands apart: " + lone);

        // floorDiv rounds toward negative infinity, so with a positive REGION a centre at -1 falls
        // in region -1, not region 0 as plain division would give.
        int regionX = Math.floorDiv(city.centerX(), ScorchCities.REGION);
        int regionZ = Math.floorDiv(city.centerZ(), ScorchCities.REGION);
        // The city one region further along z; the loop below assumes it exists and treats it as
        // the highway's far end.
        ScorchCities.City next = cities.cityInRegion(regionX, regionZ + 1);
        int road = 0;
        // Samples 21 points at fractions 5/30 through 25/30 of the way between the two centres,
        // leaving out both ends inside the cities; for example step 0 lands at centreX + dx * 5 /
        // 30, with integer division truncating toward zero.
        for (int step = 0; step <= 20; step++) {
            int x = city.centerX() + (next.centerX() - city.centerX()) * (5 + step) / 30;
            int z = city.centerZ() + (next.centerZ() - city.centerZ()) * (5 + step) / 30;
            int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            Block deck = level.getBlockState(new BlockPos(x, top - 1, z)).getBlock();
            // A raised deck means smooth stone right under the paving with air below that, so the
            // road stands above the ground rather than lying on it.
            boolean raised = level.getBlockState(new BlockPos(x, top - 2, z)).is(Blocks.SMOOTH_STONE)
                    && level.getBlockState(new BlockPos(x, top - 3, z)).isAir();
            boolean paved = deck == Blocks.POLISHED_ANDESITE || deck == Blocks.ANDESITE || deck == Blocks.GRAVEL;
            road += raised && paved ? 1 : 0;
        }
        // More than 5 of the 21 samples must land on a raised, paved deck, so samples that miss
        // the deck are tolerated.
        assertTrue(road > 5, "a highway deck links the two cities: " + road);

        // The first x past the maze wall, plus 32 blocks further out.
        int fenceX = ScorchZone.mazeMax(world.rings()) + ScorchZone.WALL_THICKNESS + 32;
        // Two 3 by 3 boxes at z 0 and z 16, y 41 to 44. putAll overwrites the count of any block
        // found in both boxes, so only the presence of a block is checked, never its total.
        Map<Block, Integer> yard = count(level, fenceX, 0, 3, 41, 45);
        yard.putAll(count(level, fenceX, 16, 3, 41, 45));
        assertTrue(yard.containsKey(Blocks.IRON_BARS) || yard.containsKey(Blocks.POLISHED_ANDESITE),
                "the yard fence: " + yard);
    }

    /** The biome and the heights other code asks for match the generated columns. */
    @Test
    void biomesAndBaseHeightsFollowTheTerrain() {
        ServerLevel level = game.maze();
        MazeWorld world = game.world();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        BiomeSource biomes = generator.getBiomeSource();
        // The first x outside the maze wall; the two assertions below sample 3 blocks inside it
        // and 1 block past it.
        int edge = ScorchZone.mazeMax(world.rings()) + ScorchZone.WALL_THICKNESS;
        assertEquals("plains", biome(biomes, edge - 3, 0));
        assertEquals("desert", biome(biomes, edge + 1, 0));
        int highlands = edge + 101; // a multiple of 4, as biomes are kept per 4 blocks
        // Steps east 16 blocks at a time until the scorch zone reports highlands at z 0. A step of
        // 16 keeps x at the same remainder mod 4, so the sample stays at the same position in the
        // biome grid.
        while (!world.scorch().isHighlands(highlands, 0)) {
            highlands += 16;
        }
        assertEquals("badlands", biome(biomes, highlands, 0));
        // A column 8 blocks east and 8 blocks south of the first depot.
        BlockPos far = ScorchSites.depots(world).get(0).offset(8, 0, 8);
        BlockPos outpost = ScorchSites.outposts(world).get(0);
        // Three columns: flat desert 20 blocks past the wall, the spot near the depot, and the
        // outpost.
        for (BlockPos column : new BlockPos[] {new BlockPos(edge + 20, 0, 5), far, outpost}) {
            int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ());
            RandomState random = level.getChunkSource().randomState();
            int base = generator.getBaseHeight(column.getX(), column.getZ(), Heightmap.Types.WORLD_SURFACE,
                    level, random);
            NoiseColumn states = generator.getBaseColumn(column.getX(), column.getZ(), level, random);
            // Every y from 0 up to the surface must hold the same block in the level as in the
            // generator's base column for that x and z.
            for (int y = 0; y < top; y++) {
                BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
                assertEquals(level.getBlockState(pos).getBlock(), states.getBlock(y).getBlock(), pos.toString());
            }
            if (column != outpost) { // where the city stands above its ground
                assertEquals(top, base, column.toString());
            }
        }
        // WORLD_SURFACE gives the y above the top block, so 41 means the ground's top block is at
        // y 40.
        assertEquals(41, level.getHeight(Heightmap.Types.WORLD_SURFACE, edge + 20, 5), "flat ground near the walls");
    }

    private static String biome(BiomeSource biomes, int blockX, int blockZ) {
        // Shifting right by 2 turns block coordinates into biome-grid coordinates (block x 103
        // becomes 25); grid y 16 is block y 64. The result is the path of the biome's id, such as
        // "desert".
        return biomes.getNoiseBiome(blockX >> 2, 16, blockZ >> 2, null).value().id().getPath();
    }

    /**
     * Counts every block with x in [x0, x0 + size), z in [z0, z0 + size) and y in [minY, maxY);
     * merge starts an absent block at 1 and adds 1 on each later hit.
     */
    private static Map<Block, Integer> count(ServerLevel level, int x0, int z0, int size, int minY, int maxY) {
        Map<Block, Integer> found = new HashMap<>();
        for (int x = x0; x < x0 + size; x++) {
            for (int z = z0; z < z0 + size; z++) {
                for (int y = minY; y < maxY; y++) {
                    found.merge(level.getBlockState(new BlockPos(x, y, z)).getBlock(), 1, Integer::sum);
                }
            }
        }
        return found;
    }
}
