// Stand-in for Minecraft's ClientboundSetTimePacket (the game can't be had here): a plain record of the time sent.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean tickDayTime)
        implements Packet<ClientGamePacketListener> {
}
