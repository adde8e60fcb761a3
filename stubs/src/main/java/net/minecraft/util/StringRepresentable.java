// Stand-in for Minecraft's StringRepresentable (the game can't be had here): a value with a stable serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
