// Stand-in for Minecraft's MenuScreens: the screen factory per menu type (filled by RegisterMenuScreensEvent).
// create(...) is what the open/close-screen packets do here: the server's menu itself is shown (one JVM, nothing to sync).
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    /** Handed to RegisterMenuScreensEvent by the loader. */
    public static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    /** Installed as ServerPlayer.MENUS by Minecraft.joinWorld: opens the registered screen for the menu the server
     *  opened for the client's player, or closes the menu screen when menu is null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void create(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.player.getUUID().equals(player.getUUID())) return;
        if (menu == null) {
            if (minecraft.screen instanceof MenuAccess<?>) minecraft.setScreen(null);
            return;
        }
        ScreenConstructor constructor = SCREENS.get(menu.getType());
        if (constructor == null) {
            LogUtils.getLogger().warn("Failed to create screen for menu type: {}", menu.getType());
            return;
        }
        minecraft.setScreen(constructor.create(menu, player.getInventory(), title));
    }

    /** The game bounds U by Screen & MenuAccess<T>; javac 17 can't infer that from the mod's lambdas, so Screen. */
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
