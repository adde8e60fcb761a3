// Stand-in for Minecraft's ClientGamePacketListener (the game can't be had here): the client side of play packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
