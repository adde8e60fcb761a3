// Stand-in for Minecraft's ClientboundSetTitleTextPacket (the game can't be had here): a plain record of the title shown.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
