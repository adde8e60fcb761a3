// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket (the game can't be had here): a plain record of the subtitle shown.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
