// Stand-in for Minecraft's Packet (the game can't be had here): a message to a connection's other side.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
