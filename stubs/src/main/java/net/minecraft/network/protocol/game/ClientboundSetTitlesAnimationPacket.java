// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket (the game can't be had here): a plain record of title fade timings.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<ClientGamePacketListener> {
}
