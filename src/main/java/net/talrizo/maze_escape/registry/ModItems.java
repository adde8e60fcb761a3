/*
 * Creates a plain block item, named after its block, for the two traps, the cartographer table,
 * the exit block, the rune stone and each rune block, all on one deferred item register. The maze
 * vine gets no item here.
 */
package net.talrizo.maze_escape.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("maze_escape");

    public static final DeferredItem<BlockItem> SPIKE_TRAP =
            ITEMS.registerSimpleBlockItem(ModBlocks.SPIKE_TRAP);

    public static final DeferredItem<BlockItem> ARROW_TRAP =
            ITEMS.registerSimpleBlockItem(ModBlocks.ARROW_TRAP);

    public static final DeferredItem<BlockItem> CARTOGRAPHER_TABLE =
            ITEMS.registerSimpleBlockItem(ModBlocks.CARTOGRAPHER_TABLE);

    public static final DeferredItem<BlockItem> EXIT_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.EXIT_BLOCK);

    public static final DeferredItem<BlockItem> RUNE_STONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.RUNE_STONE);

    /**
     * Reads ModBlocks.RUNES, so ModBlocks must be initialised first. It must also sit below ITEMS,
     * which registerRunes uses during static initialisation.
     */
    public static final List<DeferredItem<BlockItem>> RUNES = registerRunes();

    /**
     * Follows the order of ModBlocks.RUNES, so the item at index i belongs to the rune block at
     * index i; the returned list cannot be changed.
     */
    private static List<DeferredItem<BlockItem>> registerRunes() {
        List<DeferredItem<BlockItem>> runes = new ArrayList<>();
        for (DeferredBlock<?> rune : ModBlocks.RUNES) {
            runes.add(ITEMS.registerSimpleBlockItem(rune));
        }
        return List.copyOf(runes);
    }

    private ModItems() {
    }
}
