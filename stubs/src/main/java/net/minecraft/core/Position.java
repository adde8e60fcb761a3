// Stand-in for Minecraft's Position (the game can't be had here): a point in double coordinates (Vec3 implements it).
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
