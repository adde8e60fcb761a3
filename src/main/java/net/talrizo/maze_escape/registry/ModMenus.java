/*
 * Registers the two menu types the mod opens, one for the cartographer table and one for the exit
 * block. Each is built from its menu class's constructor and enabled under the default feature
 * flag set.
 */
package net.talrizo.maze_escape.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.talrizo.maze_escape.menu.CartographerMenu;
import net.talrizo.maze_escape.menu.ExitMenu;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "maze_escape");

    public static final DeferredHolder<MenuType<?>, MenuType<CartographerMenu>> CARTOGRAPHER =
            MENUS.register("cartographer_table",
                    () -> new MenuType<>(CartographerMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * The exit menu's id matches the exit block's id; the two live in separate registries, so they
     * do not clash.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ExitMenu>> EXIT =
            MENUS.register("exit_block",
                    () -> new MenuType<>(ExitMenu::new, FeatureFlags.DEFAULT_FLAGS));

    private ModMenus() {
    }
}
