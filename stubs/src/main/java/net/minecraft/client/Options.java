// Stand-in for Minecraft's Options (client settings): only what maze_escape and the stand-in read.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    /** Stand-in: render distance in chunks, sets the default fog distance. */
    public int renderDistance = 12;
}
