// Stand-in for Minecraft's QuartPos (the game can't be had here): biome quart (4-block) coordinates.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int toBlock(int quart) {
        return quart << 2;
    }

}
