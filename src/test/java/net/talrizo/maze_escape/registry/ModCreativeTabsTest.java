/*
 * Starts a game and stops it right away, then reads the mod's creative tab from the static
 * registry and checks its title and the exact order of its items by registry path.
 */
package net.talrizo.maze_escape.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.talrizo.maze_escape.TestGame;
import org.junit.jupiter.api.Test;

class ModCreativeTabsTest {
    /** The registered tab is titled and lists the mod's block items, runes last in order. */
    @Test
    void tabListsTheModItems() {
        // The start and stop only fill the registries; the tab is read after the game is stopped.
        TestGame.start().stop();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(
                ResourceLocation.fromNamespaceAndPath("maze_escape", "maze_escape"));
        assertEquals("Maze", tab.getDisplayName().getString());
        // Maps each displayed stack to its item's registry path, dropping the namespace.
        List<String> items = tab.getDisplayItems().stream()
                .map(ItemStack::getItem).map(item -> BuiltInRegistries.ITEM.getKey(item).getPath()).toList();
        // List equality checks both order and count, so an added or reordered item changes this
        // list.
        assertEquals(List.of("spike_trap", "arrow_trap", "cartographer_table", "exit_block", "rune_stone",
                "rune_1", "rune_2", "rune_3", "rune_4", "rune_5", "rune_6", "rune_7", "rune_8"), items);
    }
}
