/*
 * Registers client screen factories on the mod event bus, so opening the cartographer or exit menu
 * shows CartographerScreen or ExitScreen.
 */
package net.talrizo.maze_escape.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.talrizo.maze_escape.registry.ModMenus;

/** Клиентская регистрация экранов меню лабиринта. */
@EventBusSubscriber(modid = "maze_escape", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MazeClientSetup {

    private MazeClientSetup() {}

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        // Each factory builds its screen from the menu, player inventory and title handed over by
        // the event.
        event.register(ModMenus.CARTOGRAPHER.get(),
                (menu, inventory, title) -> new CartographerScreen(menu, inventory, title));
        event.register(ModMenus.EXIT.get(),
                (menu, inventory, title) -> new ExitScreen(menu, inventory, title));
    }
}
