// Stand-in for Minecraft's Unit (the game can't be had here): the one-value type.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
