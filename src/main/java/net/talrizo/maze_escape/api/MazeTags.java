package net.talrizo.maze_escape.api;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** Item tags that classify heat equipment. */
public final class MazeTags {

    /** Fully negate the heat. */
    public static final TagKey<Item> HEAT_IMMUNE = item("heat_immune");

    /** Reduce the heat factor to 0.75. */
    public static final TagKey<Item> HEAT_RESISTANT = item("heat_resistant");

    /** Cooling tiers — the higher tier of a stack wins when an item appears in several. */
    public static final TagKey<Item> COOLING_STRONG = item("cooling_strong"); // 250
    /**
     * The numbers in these comments are not read from anywhere. The values actually used are the
     * constants in ScorchHeat.
     */
    public static final TagKey<Item> COOLING_MEDIUM = item("cooling_medium"); // 150
    public static final TagKey<Item> COOLING_LIGHT = item("cooling_light");   // 60

    private MazeTags() {
    }

    private static TagKey<Item> item(String name) {
        // The namespace is spelled out and must stay equal to MazeEscape.MOD_ID. For example, the
        // tag id here becomes "maze_escape:heat_immune".
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("maze_escape", name));
    }
}
