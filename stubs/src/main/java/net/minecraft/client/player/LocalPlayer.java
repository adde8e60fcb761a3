// Stand-in for Minecraft's LocalPlayer: the client's copy of its server player (one JVM), found again by UUID each
// tick (respawning makes a new ServerPlayer) and following its position and rotation. No movement or input here.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    private ServerPlayer source;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer source) {
        super(level, source.blockPosition(), source.getYRot(), source.getGameProfile());
        this.minecraft = minecraft;
        syncFromServer(source);
    }

    /** Stand-in: the server player this client plays as, or null once it left. */
    public ServerPlayer serverPlayer() {
        ServerPlayer current = source.server.getPlayerList().getPlayer(getUUID());
        if (current != null) source = current;
        return current;
    }

    /** Stand-in for the movement packets: takes the server player's position and rotation. */
    public void syncFromServer(ServerPlayer player) {
        source = player;
        setPos(player.getX(), player.getY(), player.getZ());
        setYRot(player.getYRot());
        setXRot(player.getXRot());
    }

    @Override public boolean isCreative() { return source.isCreative(); }
    @Override public boolean isSpectator() { return source.isSpectator(); }

    /** Closes the open menu on the server and the screen here. */
    @Override
    public void closeContainer() {
        ServerPlayer player = serverPlayer();
        if (player != null) player.closeContainer();
        minecraft.setScreen(null);
    }
}
