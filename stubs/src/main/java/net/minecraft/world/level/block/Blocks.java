// Stand-in for Minecraft's Blocks (the game can't be had here): the vanilla blocks maze_escape names, each of its real kind
// with its real properties, registered into BuiltInRegistries.BLOCK as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.*;

public class Blocks {
    public static final Block AIR = reg("air", new Block(Properties.of().air().noCollission().replaceable().noLootTable()));
    /**
     * Water and lava are plain Blocks that only carry a LEVEL property, while Minecraft makes them
     * liquid blocks tied to a flowing fluid.
     */
    public static final Block WATER = reg("water", props(Properties.of().mapColor(MapColor.WATER).noCollission().replaceable().strength(100).noLootTable().liquid(Fluids.WATER.defaultFluidState()), LEVEL));
    /**
     * No light level is set, while Minecraft's lava gives light 15 and sets entities in it on
     * fire.
     */
    public static final Block LAVA = reg("lava", props(Properties.of().mapColor(MapColor.FIRE).noCollission().replaceable().strength(100).noLootTable().liquid(Fluids.LAVA.defaultFluidState()), LEVEL));
    public static final Block STONE = cube("stone", MapColor.STONE, 1.5f);
    public static final Block ANDESITE = cube("andesite", MapColor.STONE, 1.5f);
    public static final Block POLISHED_ANDESITE = cube("polished_andesite", MapColor.STONE, 1.5f);
    public static final Block POLISHED_DIORITE = cube("polished_diorite", MapColor.QUARTZ, 1.5f);
    public static final Block SMOOTH_STONE = cube("smooth_stone", MapColor.STONE, 2);
    public static final Block COBBLESTONE = cube("cobblestone", MapColor.STONE, 2);
    public static final Block MOSSY_COBBLESTONE = cube("mossy_cobblestone", MapColor.STONE, 2);
    public static final Block STONE_BRICKS = cube("stone_bricks", MapColor.STONE, 1.5f);
    public static final Block MOSSY_STONE_BRICKS = cube("mossy_stone_bricks", MapColor.STONE, 1.5f);
    public static final Block CRACKED_STONE_BRICKS = cube("cracked_stone_bricks", MapColor.STONE, 1.5f);
    public static final Block CHISELED_STONE_BRICKS = cube("chiseled_stone_bricks", MapColor.STONE, 1.5f);
    public static final Block BEDROCK = reg("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1, 3600000).noLootTable().pushReaction(PushReaction.BLOCK)));
    public static final Block OBSIDIAN = reg("obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50, 1200).pushReaction(PushReaction.BLOCK)));
    public static final Block CRYING_OBSIDIAN = reg("crying_obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50, 1200).pushReaction(PushReaction.BLOCK)));
    public static final Block DIRT = cube("dirt", MapColor.DIRT, 0.5f);
    public static final Block COARSE_DIRT = cube("coarse_dirt", MapColor.DIRT, 0.5f);
    public static final Block ROOTED_DIRT = cube("rooted_dirt", MapColor.DIRT, 0.5f);
    /**
     * This is a plain Block with no overrides, while Minecraft's grass block spreads onto nearby
     * dirt on random ticks and turns to dirt when it is covered.
     */
    public static final Block GRASS_BLOCK = reg("grass_block", props(Properties.of().mapColor(MapColor.GRASS).strength(0.6f).randomTicks(), SNOWY));
    public static final Block MYCELIUM = reg("mycelium", props(Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(0.6f), SNOWY));
    public static final Block PODZOL = reg("podzol", props(Properties.of().mapColor(MapColor.PODZOL).strength(0.5f), SNOWY));
    public static final Block DIRT_PATH = reg("dirt_path", shaped(Properties.of().mapColor(MapColor.DIRT).strength(0.65f), Block.box(0, 0, 0, 16, 15, 16)));
    public static final Block FARMLAND = reg("farmland", new FarmBlock(Properties.of().mapColor(MapColor.DIRT).strength(0.6f).randomTicks()));
    public static final Block CLAY = cube("clay", MapColor.CLAY, 0.6f);
    /**
     * The mud here is a full cube, while Minecraft's mud collides only up to 14 of 16 pixels, so
     * entities sink in slightly.
     */
    public static final Block MUD = cube("mud", MapColor.COLOR_GRAY, 0.5f);
    public static final Block PACKED_MUD = cube("packed_mud", MapColor.DIRT, 1);
    public static final Block MUD_BRICKS = cube("mud_bricks", MapColor.TERRACOTTA_WHITE, 1.5f);
    public static final Block MUD_BRICK_SLAB = slab("mud_brick_slab", MUD_BRICKS);
    public static final Block SAND = reg("sand", new FallingBlock(Properties.of().mapColor(MapColor.SAND).strength(0.5f)));
    public static final Block RED_SAND = reg("red_sand", new FallingBlock(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5f)));
    public static final Block GRAVEL = reg("gravel", new FallingBlock(Properties.of().mapColor(MapColor.STONE).strength(0.6f)));
    public static final Block SUSPICIOUS_SAND = reg("suspicious_sand", new BrushableBlock(Properties.of().mapColor(MapColor.SAND).strength(0.25f).pushReaction(PushReaction.DESTROY)));
    public static final Block SUSPICIOUS_GRAVEL = reg("suspicious_gravel", new BrushableBlock(Properties.of().mapColor(MapColor.STONE).strength(0.25f).pushReaction(PushReaction.DESTROY)));
    public static final Block SANDSTONE = cube("sandstone", MapColor.SAND, 0.8f);
    public static final Block CHISELED_SANDSTONE = cube("chiseled_sandstone", MapColor.SAND, 0.8f);
    public static final Block CUT_SANDSTONE = cube("cut_sandstone", MapColor.SAND, 0.8f);
    public static final Block SMOOTH_SANDSTONE = cube("smooth_sandstone", MapColor.SAND, 2);
    public static final Block SANDSTONE_SLAB = slab("sandstone_slab", SANDSTONE);
    public static final Block RED_SANDSTONE = cube("red_sandstone", MapColor.COLOR_ORANGE, 0.8f);
    public static final Block TERRACOTTA = cube("terracotta", MapColor.COLOR_ORANGE, 1.25f);
    public static final Block WHITE_TERRACOTTA = cube("white_terracotta", MapColor.TERRACOTTA_WHITE, 1.25f);
    public static final Block ORANGE_TERRACOTTA = cube("orange_terracotta", MapColor.COLOR_ORANGE, 1.25f);
    public static final Block YELLOW_TERRACOTTA = cube("yellow_terracotta", MapColor.COLOR_YELLOW, 1.25f);
    public static final Block LIME_TERRACOTTA = cube("lime_terracotta", MapColor.COLOR_GREEN, 1.25f);
    public static final Block GRAY_TERRACOTTA = cube("gray_terracotta", MapColor.COLOR_GRAY, 1.25f);
    public static final Block LIGHT_GRAY_TERRACOTTA = cube("light_gray_terracotta", MapColor.COLOR_LIGHT_GRAY, 1.25f);
    public static final Block CYAN_TERRACOTTA = cube("cyan_terracotta", MapColor.COLOR_CYAN, 1.25f);
    public static final Block BLUE_TERRACOTTA = cube("blue_terracotta", MapColor.COLOR_BLUE, 1.25f);
    public static final Block BROWN_TERRACOTTA = cube("brown_terracotta", MapColor.COLOR_BROWN, 1.25f);
    public static final Block GREEN_TERRACOTTA = cube("green_terracotta", MapColor.COLOR_GREEN, 1.25f);
    public static final Block RED_TERRACOTTA = cube("red_terracotta", MapColor.COLOR_RED, 1.25f);
    public static final Block WHITE_CONCRETE = cube("white_concrete", MapColor.SNOW, 1.8f);
    public static final Block YELLOW_CONCRETE = cube("yellow_concrete", MapColor.COLOR_YELLOW, 1.8f);
    public static final Block GRAY_CONCRETE = cube("gray_concrete", MapColor.COLOR_GRAY, 1.8f);
    public static final Block LIGHT_GRAY_CONCRETE = cube("light_gray_concrete", MapColor.COLOR_LIGHT_GRAY, 1.8f);
    public static final Block BLACK_CONCRETE = cube("black_concrete", MapColor.COLOR_BLACK, 1.8f);
    public static final Block BROWN_WOOL = cube("brown_wool", MapColor.COLOR_BROWN, 0.8f);
    /**
     * This carpet is a plain shaped Block, while Minecraft's carpet breaks when the block below it
     * is gone.
     */
    public static final Block WHITE_CARPET = carpet("white_carpet", MapColor.SNOW);
    public static final Block LIGHT_GRAY_CARPET = carpet("light_gray_carpet", MapColor.COLOR_LIGHT_GRAY);
    public static final Block GRAY_CARPET = carpet("gray_carpet", MapColor.COLOR_GRAY);
    public static final Block CYAN_CARPET = carpet("cyan_carpet", MapColor.COLOR_CYAN);
    public static final Block BROWN_CARPET = carpet("brown_carpet", MapColor.COLOR_BROWN);
    public static final Block RED_CARPET = carpet("red_carpet", MapColor.COLOR_RED);
    public static final Block MOSS_CARPET = carpet("moss_carpet", MapColor.COLOR_GREEN);
    public static final Block MOSS_BLOCK = cube("moss_block", MapColor.COLOR_GREEN, 0.1f);
    public static final Block GLASS = glass("glass", MapColor.NONE);
    public static final Block TINTED_GLASS = glass("tinted_glass", MapColor.COLOR_GRAY);
    public static final Block WHITE_STAINED_GLASS_PANE = reg("white_stained_glass_pane", new IronBarsBlock(Properties.of().mapColor(MapColor.SNOW).strength(0.3f).noOcclusion()));
    public static final Block GRAY_STAINED_GLASS_PANE = reg("gray_stained_glass_pane", new IronBarsBlock(Properties.of().mapColor(MapColor.COLOR_GRAY).strength(0.3f).noOcclusion()));
    public static final Block BLACK_STAINED_GLASS = glass("black_stained_glass", MapColor.COLOR_BLACK);
    public static final Block BLUE_STAINED_GLASS = glass("blue_stained_glass", MapColor.COLOR_BLUE);
    public static final Block CYAN_STAINED_GLASS = glass("cyan_stained_glass", MapColor.COLOR_CYAN);
    public static final Block GRAY_STAINED_GLASS = glass("gray_stained_glass", MapColor.COLOR_GRAY);
    public static final Block LIGHT_BLUE_STAINED_GLASS = glass("light_blue_stained_glass", MapColor.COLOR_LIGHT_BLUE);
    public static final Block LIGHT_GRAY_STAINED_GLASS = glass("light_gray_stained_glass", MapColor.COLOR_LIGHT_GRAY);
    public static final Block LIME_STAINED_GLASS = glass("lime_stained_glass", MapColor.COLOR_GREEN);
    public static final Block MAGENTA_STAINED_GLASS = glass("magenta_stained_glass", MapColor.COLOR_PURPLE);
    public static final Block ORANGE_STAINED_GLASS = glass("orange_stained_glass", MapColor.COLOR_ORANGE);
    public static final Block PURPLE_STAINED_GLASS = glass("purple_stained_glass", MapColor.COLOR_PURPLE);
    public static final Block OAK_PLANKS = cube("oak_planks", MapColor.WOOD, 2);
    public static final Block SPRUCE_PLANKS = cube("spruce_planks", MapColor.PODZOL, 2);
    public static final Block DARK_OAK_PLANKS = cube("dark_oak_planks", MapColor.COLOR_BROWN, 2);
    public static final Block OAK_LOG = pillar("oak_log", MapColor.WOOD, 2);
    public static final Block SPRUCE_LOG = pillar("spruce_log", MapColor.PODZOL, 2);
    public static final Block DARK_OAK_LOG = pillar("dark_oak_log", MapColor.COLOR_BROWN, 2);
    public static final Block BIRCH_LOG = pillar("birch_log", MapColor.SAND, 2);
    public static final Block STRIPPED_DARK_OAK_LOG = pillar("stripped_dark_oak_log", MapColor.COLOR_BROWN, 2);
    public static final Block SPRUCE_SLAB = slab("spruce_slab", SPRUCE_PLANKS);
    public static final Block DARK_OAK_SLAB = slab("dark_oak_slab", DARK_OAK_PLANKS);
    public static final Block SPRUCE_STAIRS = stairs("spruce_stairs", SPRUCE_PLANKS);
    public static final Block OAK_FENCE = reg("oak_fence", new FenceBlock(Properties.of().mapColor(MapColor.WOOD).strength(2, 3)));
    public static final Block SPRUCE_FENCE = reg("spruce_fence", new FenceBlock(Properties.of().mapColor(MapColor.PODZOL).strength(2, 3)));
    public static final Block DARK_OAK_FENCE = reg("dark_oak_fence", new FenceBlock(Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2, 3)));
    public static final Block OAK_DOOR = reg("oak_door", new DoorBlock(BlockSetType.OAK, Properties.of().mapColor(MapColor.WOOD).strength(3).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block SPRUCE_TRAPDOOR = reg("spruce_trapdoor", new TrapDoorBlock(BlockSetType.SPRUCE, Properties.of().mapColor(MapColor.PODZOL).strength(3).noOcclusion()));
    public static final Block IRON_TRAPDOOR = reg("iron_trapdoor", new TrapDoorBlock(BlockSetType.IRON, Properties.of().mapColor(MapColor.METAL).strength(5).noOcclusion()));
    public static final Block OAK_LEAVES = leaves("oak_leaves");
    public static final Block SPRUCE_LEAVES = leaves("spruce_leaves");
    public static final Block BIRCH_LEAVES = leaves("birch_leaves");
    public static final Block AZALEA_LEAVES = leaves("azalea_leaves");
    public static final Block FLOWERING_AZALEA_LEAVES = leaves("flowering_azalea_leaves");
    public static final Block SHORT_GRASS = plant("short_grass", true);
    public static final Block FERN = plant("fern", true);
    public static final Block DEAD_BUSH = plant("dead_bush", true);
    public static final Block DANDELION = plant("dandelion", false);
    public static final Block POPPY = plant("poppy", false);
    public static final Block ALLIUM = plant("allium", false);
    public static final Block AZURE_BLUET = plant("azure_bluet", false);
    public static final Block RED_TULIP = plant("red_tulip", false);
    public static final Block ORANGE_TULIP = plant("orange_tulip", false);
    public static final Block WHITE_TULIP = plant("white_tulip", false);
    public static final Block PINK_TULIP = plant("pink_tulip", false);
    public static final Block OXEYE_DAISY = plant("oxeye_daisy", false);
    public static final Block CORNFLOWER = plant("cornflower", false);
    public static final Block LILY_OF_THE_VALLEY = plant("lily_of_the_valley", false);
    public static final Block BROWN_MUSHROOM = plant("brown_mushroom", false);
    public static final Block RED_MUSHROOM = plant("red_mushroom", false);
    public static final Block PINK_PETALS = reg("pink_petals", props(Properties.of().mapColor(MapColor.PLANT).noCollission().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY), HORIZONTAL_FACING, FLOWER_AMOUNT));
    public static final Block TALL_GRASS = reg("tall_grass", new DoublePlantBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().replaceable().pushReaction(PushReaction.DESTROY)));
    public static final Block SUNFLOWER = doublePlant("sunflower");
    public static final Block LILAC = doublePlant("lilac");
    public static final Block ROSE_BUSH = doublePlant("rose_bush");
    public static final Block PEONY = doublePlant("peony");
    public static final Block LILY_PAD = reg("lily_pad", shaped(Properties.of().mapColor(MapColor.PLANT).instabreak().noOcclusion(), Block.box(1, 0, 1, 15, 1.5, 15)));
    public static final Block VINE = reg("vine", new VineBlock(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().randomTicks().strength(0.2f).pushReaction(PushReaction.DESTROY)));
    public static final Block GLOW_LICHEN = reg("glow_lichen", new MultifaceBlock(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().strength(0.2f).pushReaction(PushReaction.DESTROY)));
    public static final Block SCULK_VEIN = reg("sculk_vein", new MultifaceBlock(Properties.of().mapColor(MapColor.COLOR_BLACK).replaceable().noCollission().strength(0.2f).pushReaction(PushReaction.DESTROY)));
    public static final Block MANGROVE_ROOTS = reg("mangrove_roots", props(Properties.of().mapColor(MapColor.PODZOL).strength(0.7f).noOcclusion(), WATERLOGGED));
    public static final Block SUGAR_CANE = reg("sugar_cane", new SugarCaneBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().pushReaction(PushReaction.DESTROY)));
    public static final Block CACTUS = reg("cactus", new CactusBlock(Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.4f).pushReaction(PushReaction.DESTROY)));
    public static final Block WHEAT = crop("wheat");
    public static final Block CARROTS = crop("carrots");
    public static final Block POTATOES = crop("potatoes");
    public static final Block BEETROOTS = reg("beetroots", new CropBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().pushReaction(PushReaction.DESTROY)) {
        @Override
        protected net.minecraft.world.level.block.state.properties.IntegerProperty getAgeProperty() { return AGE_3; }
    });
    public static final Block NETHER_WART = reg("nether_wart", new NetherWartBlock(Properties.of().mapColor(MapColor.COLOR_RED).noCollission().randomTicks().pushReaction(PushReaction.DESTROY)));
    public static final Block BROWN_MUSHROOM_BLOCK = mushroom("brown_mushroom_block", MapColor.DIRT);
    public static final Block RED_MUSHROOM_BLOCK = mushroom("red_mushroom_block", MapColor.COLOR_RED);
    public static final Block MUSHROOM_STEM = mushroom("mushroom_stem", MapColor.WOOL);
    public static final Block HAY_BLOCK = pillar("hay_block", MapColor.COLOR_YELLOW, 0.5f);
    public static final Block BONE_BLOCK = pillar("bone_block", MapColor.SAND, 2);
    public static final Block BASALT = pillar("basalt", MapColor.COLOR_BLACK, 1.25f);
    public static final Block POLISHED_BASALT = pillar("polished_basalt", MapColor.COLOR_BLACK, 1.25f);
    public static final Block QUARTZ_PILLAR = pillar("quartz_pillar", MapColor.QUARTZ, 0.8f);
    public static final Block SMOOTH_QUARTZ = cube("smooth_quartz", MapColor.QUARTZ, 2);
    public static final Block SMOOTH_QUARTZ_SLAB = slab("smooth_quartz_slab", SMOOTH_QUARTZ);
    public static final Block POLISHED_ANDESITE_SLAB = slab("polished_andesite_slab", POLISHED_ANDESITE);
    public static final Block POLISHED_ANDESITE_STAIRS = stairs("polished_andesite_stairs", POLISHED_ANDESITE);
    public static final Block SMOOTH_STONE_SLAB = slab("smooth_stone_slab", SMOOTH_STONE);
    public static final Block STONE_BRICK_SLAB = slab("stone_brick_slab", STONE_BRICKS);
    public static final Block MOSSY_STONE_BRICK_SLAB = slab("mossy_stone_brick_slab", MOSSY_STONE_BRICKS);
    public static final Block DEEPSLATE = pillar("deepslate", MapColor.DEEPSLATE, 3);
    public static final Block COBBLED_DEEPSLATE = cube("cobbled_deepslate", MapColor.DEEPSLATE, 3.5f);
    public static final Block COBBLED_DEEPSLATE_SLAB = slab("cobbled_deepslate_slab", COBBLED_DEEPSLATE);
    public static final Block POLISHED_DEEPSLATE = cube("polished_deepslate", MapColor.DEEPSLATE, 3.5f);
    public static final Block POLISHED_DEEPSLATE_SLAB = slab("polished_deepslate_slab", POLISHED_DEEPSLATE);
    public static final Block DEEPSLATE_BRICKS = cube("deepslate_bricks", MapColor.DEEPSLATE, 3.5f);
    public static final Block DEEPSLATE_TILES = cube("deepslate_tiles", MapColor.DEEPSLATE, 3.5f);
    public static final Block CRACKED_DEEPSLATE_TILES = cube("cracked_deepslate_tiles", MapColor.DEEPSLATE, 3.5f);
    public static final Block CHISELED_DEEPSLATE = cube("chiseled_deepslate", MapColor.DEEPSLATE, 3.5f);
    public static final Block DEEPSLATE_TILE_STAIRS = stairs("deepslate_tile_stairs", DEEPSLATE_TILES);
    public static final Block TUFF = cube("tuff", MapColor.COLOR_GRAY, 1.5f);
    public static final Block POLISHED_TUFF = cube("polished_tuff", MapColor.COLOR_GRAY, 1.5f);
    public static final Block CHISELED_TUFF = cube("chiseled_tuff", MapColor.COLOR_GRAY, 1.5f);
    public static final Block TUFF_BRICKS = cube("tuff_bricks", MapColor.COLOR_GRAY, 1.5f);
    public static final Block CHISELED_TUFF_BRICKS = cube("chiseled_tuff_bricks", MapColor.COLOR_GRAY, 1.5f);
    public static final Block TUFF_BRICK_STAIRS = stairs("tuff_brick_stairs", TUFF_BRICKS);
    public static final Block CALCITE = cube("calcite", MapColor.TERRACOTTA_WHITE, 0.75f);
    public static final Block DRIPSTONE_BLOCK = cube("dripstone_block", MapColor.COLOR_BROWN, 1.5f);
    public static final Block POINTED_DRIPSTONE = reg("pointed_dripstone", new PointedDripstoneBlock(Properties.of().mapColor(MapColor.COLOR_BROWN).noOcclusion().strength(1.5f, 3).pushReaction(PushReaction.DESTROY)));
    public static final Block BLACKSTONE = cube("blackstone", MapColor.COLOR_BLACK, 1.5f);
    public static final Block GILDED_BLACKSTONE = cube("gilded_blackstone", MapColor.COLOR_BLACK, 1.5f);
    public static final Block POLISHED_BLACKSTONE = cube("polished_blackstone", MapColor.COLOR_BLACK, 2);
    public static final Block CHISELED_POLISHED_BLACKSTONE = cube("chiseled_polished_blackstone", MapColor.COLOR_BLACK, 1.5f);
    public static final Block POLISHED_BLACKSTONE_BRICKS = cube("polished_blackstone_bricks", MapColor.COLOR_BLACK, 1.5f);
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = cube("cracked_polished_blackstone_bricks", MapColor.COLOR_BLACK, 1.5f);
    public static final Block POLISHED_BLACKSTONE_SLAB = slab("polished_blackstone_slab", POLISHED_BLACKSTONE);
    public static final Block POLISHED_BLACKSTONE_STAIRS = stairs("polished_blackstone_stairs", POLISHED_BLACKSTONE);
    public static final Block POLISHED_BLACKSTONE_BRICK_STAIRS = stairs("polished_blackstone_brick_stairs", POLISHED_BLACKSTONE_BRICKS);
    public static final Block POLISHED_BLACKSTONE_WALL = reg("polished_blackstone_wall", new WallBlock(Properties.of().mapColor(MapColor.COLOR_BLACK).strength(2, 6)));
    public static final Block NETHERRACK = cube("netherrack", MapColor.NETHER, 0.4f);
    public static final Block NETHER_BRICKS = cube("nether_bricks", MapColor.NETHER, 2);
    public static final Block CRACKED_NETHER_BRICKS = cube("cracked_nether_bricks", MapColor.NETHER, 2);
    public static final Block CHISELED_NETHER_BRICKS = cube("chiseled_nether_bricks", MapColor.NETHER, 2);
    public static final Block RED_NETHER_BRICKS = cube("red_nether_bricks", MapColor.NETHER, 2);
    /**
     * Soul sand here is a full cube, while Minecraft's collides only up to 14 of 16 pixels, slows
     * entities walking on it and feeds bubble columns.
     */
    public static final Block SOUL_SAND = cube("soul_sand", MapColor.COLOR_BROWN, 0.5f);
    public static final Block SOUL_SOIL = cube("soul_soil", MapColor.COLOR_BROWN, 0.5f);
    /**
     * This is a plain Block, while Minecraft's magma block hurts entities standing on it unless
     * they sneak, and gives light 3.
     */
    public static final Block MAGMA_BLOCK = reg("magma_block", new Block(Properties.of().mapColor(MapColor.NETHER).strength(0.5f)));
    public static final Block ANCIENT_DEBRIS = cube("ancient_debris", MapColor.COLOR_BLACK, 30);
    public static final Block COAL_ORE = ore("coal_ore", MapColor.STONE);
    public static final Block IRON_ORE = ore("iron_ore", MapColor.STONE);
    public static final Block COPPER_ORE = ore("copper_ore", MapColor.STONE);
    public static final Block GOLD_ORE = ore("gold_ore", MapColor.STONE);
    public static final Block LAPIS_ORE = ore("lapis_ore", MapColor.STONE);
    public static final Block DIAMOND_ORE = ore("diamond_ore", MapColor.STONE);
    public static final Block REDSTONE_ORE = reg("redstone_ore", props(Properties.of().mapColor(MapColor.STONE).strength(3).randomTicks(), LIT));
    /**
     * Every deepslate ore made by ore() gets hardness 3, while Minecraft's deepslate ores have
     * hardness 4.5, the value the deepslate redstone ore below does use.
     */
    public static final Block DEEPSLATE_COAL_ORE = ore("deepslate_coal_ore", MapColor.DEEPSLATE);
    public static final Block DEEPSLATE_IRON_ORE = ore("deepslate_iron_ore", MapColor.DEEPSLATE);
    public static final Block DEEPSLATE_COPPER_ORE = ore("deepslate_copper_ore", MapColor.DEEPSLATE);
    public static final Block DEEPSLATE_GOLD_ORE = ore("deepslate_gold_ore", MapColor.DEEPSLATE);
    public static final Block DEEPSLATE_LAPIS_ORE = ore("deepslate_lapis_ore", MapColor.DEEPSLATE);
    public static final Block DEEPSLATE_DIAMOND_ORE = ore("deepslate_diamond_ore", MapColor.DEEPSLATE);
    public static final Block DEEPSLATE_EMERALD_ORE = ore("deepslate_emerald_ore", MapColor.DEEPSLATE);
    public static final Block DEEPSLATE_REDSTONE_ORE = reg("deepslate_redstone_ore", props(Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5f, 3).randomTicks(), LIT));
    public static final Block RAW_GOLD_BLOCK = cube("raw_gold_block", MapColor.GOLD, 5);
    public static final Block GOLD_BLOCK = cube("gold_block", MapColor.GOLD, 3);
    public static final Block IRON_BLOCK = cube("iron_block", MapColor.METAL, 5);
    public static final Block WAXED_COPPER_BLOCK = cube("waxed_copper_block", MapColor.COLOR_ORANGE, 3);
    public static final Block WAXED_EXPOSED_COPPER = cube("waxed_exposed_copper", MapColor.TERRACOTTA_WHITE, 3);
    public static final Block WAXED_WEATHERED_COPPER = cube("waxed_weathered_copper", MapColor.COLOR_CYAN, 3);
    public static final Block WAXED_CHISELED_COPPER = cube("waxed_chiseled_copper", MapColor.COLOR_ORANGE, 3);
    public static final Block WAXED_CUT_COPPER = cube("waxed_cut_copper", MapColor.COLOR_ORANGE, 3);
    public static final Block WAXED_EXPOSED_CUT_COPPER = cube("waxed_exposed_cut_copper", MapColor.TERRACOTTA_WHITE, 3);
    public static final Block WAXED_WEATHERED_CUT_COPPER = cube("waxed_weathered_cut_copper", MapColor.COLOR_CYAN, 3);
    public static final Block WAXED_OXIDIZED_CUT_COPPER = cube("waxed_oxidized_cut_copper", MapColor.COLOR_CYAN, 3);
    public static final Block WAXED_EXPOSED_CUT_COPPER_SLAB = slab("waxed_exposed_cut_copper_slab", WAXED_EXPOSED_CUT_COPPER);
    public static final Block WAXED_WEATHERED_CUT_COPPER_SLAB = slab("waxed_weathered_cut_copper_slab", WAXED_WEATHERED_CUT_COPPER);
    public static final Block WAXED_COPPER_GRATE = grate("waxed_copper_grate", MapColor.COLOR_ORANGE);
    public static final Block WAXED_WEATHERED_COPPER_GRATE = grate("waxed_weathered_copper_grate", MapColor.COLOR_CYAN);
    public static final Block WAXED_OXIDIZED_COPPER_GRATE = grate("waxed_oxidized_copper_grate", MapColor.COLOR_CYAN);
    public static final Block WAXED_COPPER_BULB = reg("waxed_copper_bulb", new CopperBulbBlock(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(3, 6)));
    public static final Block IRON_BARS = reg("iron_bars", new IronBarsBlock(Properties.of().mapColor(MapColor.NONE).strength(5, 6).noOcclusion()));
    public static final Block CHAIN = reg("chain", new ChainBlock(Properties.of().mapColor(MapColor.NONE).strength(5, 6).noOcclusion()));
    public static final Block LIGHTNING_ROD = reg("lightning_rod", new LightningRodBlock(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(3, 6).noOcclusion()));
    public static final Block END_ROD = reg("end_rod", new EndRodBlock(Properties.of().mapColor(MapColor.NONE).instabreak().noOcclusion()));
    /**
     * None of these light blocks sets a light level, while in Minecraft glowstone, sea lanterns,
     * shroomlights and froglights all give light 15.
     */
    public static final Block GLOWSTONE = cube("glowstone", MapColor.SAND, 0.3f);
    public static final Block SEA_LANTERN = cube("sea_lantern", MapColor.QUARTZ, 0.3f);
    public static final Block SHROOMLIGHT = cube("shroomlight", MapColor.COLOR_RED, 0.3f);
    public static final Block OCHRE_FROGLIGHT = reg("ochre_froglight", new RotatedPillarBlock(Properties.of().mapColor(MapColor.SAND).strength(0.3f)));
    public static final Block VERDANT_FROGLIGHT = reg("verdant_froglight", new RotatedPillarBlock(Properties.of().mapColor(MapColor.GRASS).strength(0.3f)));
    public static final Block PEARLESCENT_FROGLIGHT = reg("pearlescent_froglight", new RotatedPillarBlock(Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(0.3f)));
    public static final Block REDSTONE_LAMP = reg("redstone_lamp", props(Properties.of().strength(0.3f), LIT));
    /**
     * This torch is a plain shaped Block with no support check and no light, while Minecraft's
     * torch breaks without a block beneath it and gives light 14.
     */
    public static final Block TORCH = reg("torch", shaped(Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY), Block.box(6, 0, 6, 10, 10, 10)));
    /**
     * The same centred box serves every facing, while Minecraft moves the wall torch's box against
     * the wall it is attached to.
     */
    public static final Block WALL_TORCH = reg("wall_torch", shaped(Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY), Block.box(5.5, 3, 5.5, 10.5, 13, 10.5), HORIZONTAL_FACING));
    public static final Block SOUL_TORCH = reg("soul_torch", shaped(Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY), Block.box(6, 0, 6, 10, 10, 10)));
    public static final Block SOUL_WALL_TORCH = reg("soul_wall_torch", shaped(Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY), Block.box(5.5, 3, 5.5, 10.5, 13, 10.5), HORIZONTAL_FACING));
    /**
     * Only the lit default is kept, while Minecraft's redstone torch gives a redstone signal and
     * turns off when the block it stands on is powered.
     */
    public static final Block REDSTONE_TORCH = reg("redstone_torch", lit(shaped(Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY), Block.box(6, 0, 6, 10, 10, 10), LIT)));
    public static final Block LANTERN = reg("lantern", new LanternBlock(Properties.of().mapColor(MapColor.METAL).strength(3.5f).noOcclusion().sound(SoundType.LANTERN)));
    public static final Block SOUL_LANTERN = reg("soul_lantern", new LanternBlock(Properties.of().mapColor(MapColor.METAL).strength(3.5f).noOcclusion().sound(SoundType.LANTERN)));
    public static final Block CAMPFIRE = reg("campfire", new CampfireBlock(Properties.of().mapColor(MapColor.PODZOL).strength(2).noOcclusion()));
    public static final Block CANDLE = reg("candle", new CandleBlock(Properties.of().mapColor(MapColor.SAND).noOcclusion().strength(0.1f)));
    /**
     * Fire is a plain Block carrying the properties, while Minecraft's fire spreads, burns out and
     * sets entities inside it alight.
     */
    public static final Block FIRE = reg("fire", props(Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().instabreak().noLootTable().pushReaction(PushReaction.DESTROY), AGE_15, NORTH, EAST, SOUTH, WEST, UP));
    /**
     * This is a plain Block, while Minecraft's soul fire burns entities and survives only on soul
     * sand or soul soil.
     */
    public static final Block SOUL_FIRE = reg("soul_fire", new Block(Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).replaceable().noCollission().instabreak().noLootTable().pushReaction(PushReaction.DESTROY)));
    public static final Block SNOW = reg("snow", new SnowLayerBlock(Properties.of().mapColor(MapColor.SNOW).replaceable().strength(0.1f).pushReaction(PushReaction.DESTROY)));
    public static final Block SNOW_BLOCK = cube("snow_block", MapColor.SNOW, 0.2f);
    /**
     * No friction is set on these ices, while Minecraft gives packed ice 0.98 and blue ice 0.989,
     * against 0.6 for most blocks, so entities slide on them.
     */
    public static final Block PACKED_ICE = cube("packed_ice", MapColor.ICE, 0.5f);
    public static final Block BLUE_ICE = cube("blue_ice", MapColor.ICE, 2.8f);
    /**
     * This cobweb is a plain Block with no collision, so entities pass through at full speed,
     * while Minecraft's cobweb slows any entity inside it.
     */
    public static final Block COBWEB = reg("cobweb", new Block(Properties.of().mapColor(MapColor.WOOL).noCollission().strength(4).pushReaction(PushReaction.DESTROY)));
    public static final Block LADDER = reg("ladder", new LadderBlock(Properties.of().strength(0.4f).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block RAIL = reg("rail", new RailBlock(Properties.of().noCollission().strength(0.7f)));
    public static final Block LEVER = reg("lever", new LeverBlock(Properties.of().noCollission().strength(0.5f).pushReaction(PushReaction.DESTROY)));
    public static final Block STONE_BUTTON = reg("stone_button", new ButtonBlock(BlockSetType.STONE, 20, Properties.of().noCollission().strength(0.5f).pushReaction(PushReaction.DESTROY)));
    /**
     * Only the POWERED property is kept, while Minecraft's pressure plate switches it on and gives
     * a redstone signal while entities stand on it.
     */
    public static final Block STONE_PRESSURE_PLATE = reg("stone_pressure_plate", shaped(Properties.of().mapColor(MapColor.STONE).noCollission().strength(0.5f).pushReaction(PushReaction.DESTROY), Block.box(1, 0, 1, 15, 1, 15), POWERED));
    public static final Block TARGET = reg("target", props(Properties.of().mapColor(MapColor.QUARTZ).strength(0.5f), POWER));
    /**
     * This is a plain Block with the properties only, while Minecraft's observer sends a redstone
     * pulse when the block it faces changes.
     */
    public static final Block OBSERVER = reg("observer", props(Properties.of().mapColor(MapColor.STONE).strength(3), FACING, POWERED));
    public static final Block DAYLIGHT_DETECTOR = reg("daylight_detector", shaped(Properties.of().mapColor(MapColor.WOOD).strength(0.2f), Block.box(0, 0, 0, 16, 6, 16), POWER, INVERTED));
    public static final Block CHEST = reg("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5f)));
    public static final Block BARREL = reg("barrel", new BarrelBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5f)));
    public static final Block ENDER_CHEST = reg("ender_chest", shaped(Properties.of().mapColor(MapColor.STONE).strength(22.5f, 600), Block.box(1, 0, 1, 15, 14, 15), HORIZONTAL_FACING, WATERLOGGED));
    /**
     * This is a plain cube, while using Minecraft's crafting table opens the crafting menu.
     */
    public static final Block CRAFTING_TABLE = cube("crafting_table", MapColor.WOOD, 2.5f);
    public static final Block CARTOGRAPHY_TABLE = cube("cartography_table", MapColor.WOOD, 2.5f);
    public static final Block FLETCHING_TABLE = cube("fletching_table", MapColor.WOOD, 2.5f);
    public static final Block SMITHING_TABLE = cube("smithing_table", MapColor.WOOD, 2.5f);
    public static final Block BOOKSHELF = cube("bookshelf", MapColor.WOOD, 1.5f);
    public static final Block LODESTONE = reg("lodestone", new Block(Properties.of().mapColor(MapColor.METAL).strength(3.5f).sound(SoundType.STONE).pushReaction(PushReaction.BLOCK)));
    public static final Block CRAFTER = cube("crafter", MapColor.STONE, 1.5f);
    public static final Block LOOM = reg("loom", props(Properties.of().mapColor(MapColor.WOOD).strength(2.5f), HORIZONTAL_FACING));
    public static final Block STONECUTTER = reg("stonecutter", shaped(Properties.of().mapColor(MapColor.STONE).strength(3.5f), Block.box(0, 0, 0, 16, 9, 16), HORIZONTAL_FACING));
    public static final Block GRINDSTONE = reg("grindstone", new GrindstoneBlock(Properties.of().mapColor(MapColor.METAL).strength(2, 6).pushReaction(PushReaction.BLOCK)));
    public static final Block LECTERN = reg("lectern", new LecternBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5f)));
    public static final Block COMPOSTER = reg("composter", props(Properties.of().mapColor(MapColor.WOOD).strength(0.6f), LEVEL_COMPOSTER));
    public static final Block FURNACE = reg("furnace", new FurnaceBlock(Properties.of().mapColor(MapColor.STONE).strength(3.5f)));
    public static final Block SMOKER = reg("smoker", new SmokerBlock(Properties.of().mapColor(MapColor.STONE).strength(3.5f)));
    public static final Block BLAST_FURNACE = reg("blast_furnace", props(Properties.of().mapColor(MapColor.STONE).strength(3.5f), HORIZONTAL_FACING, LIT));
    public static final Block BREWING_STAND = reg("brewing_stand", shaped(Properties.of().mapColor(MapColor.METAL).strength(0.5f).noOcclusion(), Block.box(1, 0, 1, 15, 14, 15)));
    /**
     * The cauldron here is a plain full cube, while Minecraft's cauldron is hollow with an open
     * top.
     */
    public static final Block CAULDRON = reg("cauldron", new Block(Properties.of().mapColor(MapColor.STONE).strength(2).noOcclusion()));
    public static final Block WATER_CAULDRON = reg("water_cauldron", new LayeredCauldronBlock(Properties.of().mapColor(MapColor.STONE).strength(2).noOcclusion()));
    public static final Block ANVIL = reg("anvil", new AnvilBlock(Properties.of().mapColor(MapColor.METAL).strength(5, 1200).sound(SoundType.ANVIL).pushReaction(PushReaction.BLOCK)));
    public static final Block CHIPPED_ANVIL = reg("chipped_anvil", new AnvilBlock(Properties.of().mapColor(MapColor.METAL).strength(5, 1200).sound(SoundType.ANVIL).pushReaction(PushReaction.BLOCK)));
    public static final Block BELL = reg("bell", props(Properties.of().mapColor(MapColor.GOLD).strength(5).pushReaction(PushReaction.DESTROY), HORIZONTAL_FACING, BELL_ATTACHMENT, POWERED));
    public static final Block BEACON = reg("beacon", new Block(Properties.of().mapColor(MapColor.DIAMOND).strength(3).noOcclusion()));
    public static final Block FLOWER_POT = reg("flower_pot", shaped(Properties.of().instabreak().noOcclusion().pushReaction(PushReaction.DESTROY), Block.box(5, 0, 5, 11, 6, 11)));
    public static final Block DECORATED_POT = reg("decorated_pot", shaped(Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(0).noOcclusion().pushReaction(PushReaction.DESTROY), Block.box(1, 0, 1, 15, 16, 15), HORIZONTAL_FACING, WATERLOGGED, CRACKED));
    public static final Block SKELETON_SKULL = reg("skeleton_skull", new SkullBlock(Properties.of().strength(1).pushReaction(PushReaction.DESTROY)));
    public static final Block SPAWNER = reg("spawner", new SpawnerBlock(Properties.of().mapColor(MapColor.STONE).strength(5).noOcclusion()));
    public static final Block TRIAL_SPAWNER = reg("trial_spawner", new TrialSpawnerBlock(Properties.of().mapColor(MapColor.STONE).strength(50).noOcclusion()));
    public static final Block VAULT = reg("vault", new VaultBlock(Properties.of().mapColor(MapColor.STONE).strength(50).noOcclusion()));
    public static final Block SCULK = cube("sculk", MapColor.COLOR_BLACK, 0.2f);
    public static final Block SCULK_CATALYST = reg("sculk_catalyst", props(Properties.of().mapColor(MapColor.COLOR_BLACK).strength(3), BLOOM));
    public static final Block SCULK_SENSOR = reg("sculk_sensor", shaped(Properties.of().mapColor(MapColor.COLOR_CYAN).strength(1.5f), Block.box(0, 0, 0, 16, 8, 16), POWER, WATERLOGGED));
    public static final Block STRUCTURE_BLOCK = reg("structure_block", new Block(Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(-1, 3600000).noLootTable()));
    public static final Block RED_BED = bed("red_bed", MapColor.COLOR_RED);
    public static final Block WHITE_BED = bed("white_bed", MapColor.WOOL);
    public static final Block LIGHT_GRAY_BED = bed("light_gray_bed", MapColor.COLOR_LIGHT_GRAY);
    public static final Block BROWN_BED = bed("brown_bed", MapColor.COLOR_BROWN);
    public static final Block GREEN_BED = bed("green_bed", MapColor.COLOR_GREEN);
    public static final Block BLUE_BED = bed("blue_bed", MapColor.COLOR_BLUE);

    private static <B extends Block> B reg(String name, B block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    /**
     * strength with one argument sets hardness and blast resistance to the same value, while
     * several of these cubes resist more in Minecraft, for example stone with hardness 1.5 and
     * resistance 6.
     */
    private static Block cube(String name, MapColor color, float strength) {
        return reg(name, new Block(Properties.of().mapColor(color).strength(strength)));
    }

    private static Block ore(String name, MapColor color) {
        return reg(name, new Block(Properties.of().mapColor(color).strength(3)));
    }

    private static Block pillar(String name, MapColor color, float strength) {
        return reg(name, new RotatedPillarBlock(Properties.of().mapColor(color).strength(strength)));
    }

    private static Block glass(String name, MapColor color) {
        return reg(name, new Block(Properties.of().mapColor(color).strength(0.3f).noOcclusion()));
    }

    private static Block grate(String name, MapColor color) {
        return reg(name, props(Properties.of().mapColor(color).strength(3, 6).noOcclusion(), WATERLOGGED));
    }

    private static Block slab(String name, Block base) {
        return reg(name, new SlabBlock(Properties.ofFullCopy(base)));
    }

    private static Block stairs(String name, Block base) {
        return reg(name, new StairBlock(base.defaultBlockState(), Properties.ofFullCopy(base)));
    }

    private static Block carpet(String name, MapColor color) {
        return reg(name, shaped(Properties.of().mapColor(color).strength(0.1f), Block.box(0, 0, 0, 16, 1, 16)));
    }

    private static Block leaves(String name) {
        return reg(name, new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2f).noOcclusion().pushReaction(PushReaction.DESTROY)));
    }

    private static Block plant(String name, boolean replaceable) {
        Properties p = Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().pushReaction(PushReaction.DESTROY);
        // One box serves every plant, while Minecraft uses 5 to 11 wide and 10 tall for flowers, 5
        // to 11 wide and 6 tall for mushrooms, and 2 to 14 wide and 13 tall for grass, ferns and
        // dead bushes.
        return reg(name, shaped(replaceable ? p.replaceable() : p, Block.box(3, 0, 3, 13, 13, 13)));
    }

    private static Block doublePlant(String name) {
        return reg(name, new DoublePlantBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().pushReaction(PushReaction.DESTROY)));
    }

    private static Block crop(String name) {
        return reg(name, new CropBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().pushReaction(PushReaction.DESTROY)));
    }

    private static Block mushroom(String name, MapColor color) {
        Block block = props(Properties.of().mapColor(color).strength(0.2f), UP, DOWN, NORTH, EAST, SOUTH, WEST);
        block.registerDefaultState(block.defaultBlockState().setValue(UP, true).setValue(DOWN, true).setValue(NORTH, true)
                .setValue(EAST, true).setValue(SOUTH, true).setValue(WEST, true));
        return reg(name, block);
    }

    private static Block bed(String name, MapColor color) {
        return reg(name, new BedBlock(Properties.of().mapColor(color).strength(0.2f).noOcclusion().pushReaction(PushReaction.DESTROY)));
    }

    private static Block lit(Block block) {
        block.registerDefaultState(block.defaultBlockState().setValue(LIT, true));
        return block;
    }

    /** A plain block kind with extra state properties (default: first value of each). */
    private static Block props(Properties properties, Property<?>... extra) {
        return shaped(properties, null, extra);
    }

    /** A plain block kind with its own outline shape and extra state properties. */
    private static Block shaped(Properties properties, VoxelShape shape, Property<?>... extra) {
        Block block = new Block(properties) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(extra);
            }

            @Override
            protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
                return shape != null ? shape : super.getShape(state, level, pos, context);
            }
        };
        return block;
    }

    /** A piston (the mod listens to its PistonEvent.Pre). */
    public static final Block PISTON = reg("piston", new PistonBaseBlock(Properties.of().mapColor(MapColor.STONE).strength(1.5f)
            .pushReaction(PushReaction.BLOCK)));
}
