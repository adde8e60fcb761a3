// Stand-in for Minecraft's MapColor (the game can't be had here): the colour a block shows on a map.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0), GRASS = new MapColor(1), SAND = new MapColor(2),
            WOOL = new MapColor(3), FIRE = new MapColor(4), ICE = new MapColor(5),
            METAL = new MapColor(6), PLANT = new MapColor(7), SNOW = new MapColor(8),
            CLAY = new MapColor(9), DIRT = new MapColor(10), STONE = new MapColor(11),
            WATER = new MapColor(12), WOOD = new MapColor(13), QUARTZ = new MapColor(14),
            COLOR_ORANGE = new MapColor(15), COLOR_LIGHT_BLUE = new MapColor(17),
            COLOR_YELLOW = new MapColor(18), COLOR_GRAY = new MapColor(21),
            COLOR_LIGHT_GRAY = new MapColor(22), COLOR_CYAN = new MapColor(23),
            COLOR_PURPLE = new MapColor(24), COLOR_BLUE = new MapColor(25),
            COLOR_BROWN = new MapColor(26), COLOR_GREEN = new MapColor(27),
            COLOR_RED = new MapColor(28), COLOR_BLACK = new MapColor(29), GOLD = new MapColor(30),
            DIAMOND = new MapColor(31), PODZOL = new MapColor(34),
            NETHER = new MapColor(35), TERRACOTTA_WHITE = new MapColor(36),
            DEEPSLATE = new MapColor(59);
    /**
     * Only the id is kept, unlike the game, whose map colours also hold an RGB value.
     */
    public final int id;

    private MapColor(int id) {
        this.id = id;
    }
}
