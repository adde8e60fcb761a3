package net.talrizo.maze_escape.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "maze_escape");

    /**
     * Lists every block item of ModItems, runes last in their numeric order. The icon and the
     * items are looked up only when the tab is built or opened, after items are registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAZE_ESCAPE =
            TABS.register("maze_escape", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.maze_escape"))
                    .icon(() -> new ItemStack(ModItems.EXIT_BLOCK.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.SPIKE_TRAP.get());
                        output.accept(ModItems.ARROW_TRAP.get());
                        output.accept(ModItems.CARTOGRAPHER_TABLE.get());
                        output.accept(ModItems.EXIT_BLOCK.get());
                        output.accept(ModItems.RUNE_STONE.get());
                        for (DeferredItem<?> rune : ModItems.RUNES) {
                            output.accept(rune.get());
                        }
                    })
                    .build());

    private ModCreativeTabs() {
    }
}
