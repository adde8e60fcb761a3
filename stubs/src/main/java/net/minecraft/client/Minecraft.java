// Stand-in for Minecraft's client (the game can't be had here): the singleton with its player, level, screen and sounds.
// The client shares the integrated server's JVM: joinWorld(serverPlayer) gives it a ClientLevel and LocalPlayer that
// mirror that player's level and position each tick; screens show the server's own menus. Nothing is drawn or played.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    /** The HUD layers in drawing order (the game keeps them in its Gui). */
    public final GuiLayerManager guiLayers = new GuiLayerManager();
    private final SoundManager soundManager = new SoundManager();
    /** Stand-in: the GUI size, a 960x540 window at GUI scale 2. */
    public int guiWidth = 480;
    public int guiHeight = 270;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private boolean pause;

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public SoundManager getSoundManager() { return soundManager; }

    public boolean isPaused() { return pause; }

    /** Prints the new screen's class and title (or that it closed) when the screen changes. */
    public void setScreen(Screen screen) {
        if (screen == this.screen) return;
        this.screen = screen;
        if (screen != null) screen.init(this, guiWidth, guiHeight);
        System.out.println(screen == null ? "[Screen] closed"
                : "[Screen] " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
    }

    /** Stand-in for the login packets: the client now plays as this server player. */
    public void joinWorld(ServerPlayer serverPlayer) {
        ServerPlayer.MENUS = MenuScreens::create;
        ServerGamePacketListenerImpl.CLIENT = (to, packet) -> {
            if (player != null && to == player.serverPlayer() && packet instanceof ClientboundSetTimePacket time) {
                level.setTimeFromServer(time.dayTime(), time.tickDayTime());
            }
        };
        level = new ClientLevel(serverPlayer.serverLevel());
        player = new LocalPlayer(this, level, serverPlayer);
    }

    public void disconnect() {
        setScreen(null);
        level = null;
        player = null;
        soundManager.playing.clear();
    }

    /** One client tick: ClientTickEvent.Pre, follow the server player, screen tick, sound tick, ClientTickEvent.Post. */
    public void tick() {
        pause = screen != null && screen.isPauseScreen();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) {
            ServerPlayer source = player.serverPlayer();
            if (source == null) {
                disconnect();
            } else {
                if (source.serverLevel() != level.serverLevel()) joinWorld(source);
                level.syncFromServer();
                player.syncFromServer(source);
            }
        }
        if (screen != null) screen.tick();
        soundManager.tick(pause);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A client tick followed by one frame. */
    public void runTick(boolean renderLevel) {
        tick();
        gameRenderer.render(DeltaTracker.ZERO, renderLevel);
    }
}
