// Stand-in for Minecraft's Blender (the game can't be had here): no blending with old terrain is done.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender empty() { return EMPTY; }
}
