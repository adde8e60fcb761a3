// Stand-in for Minecraft's DimensionType (the game can't be had here): the vertical extent of a level (the host
// reads min_y and height from data/<ns>/dimension_type/<name>.json), and where a dimension's files live.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DimensionType(int minY, int height, int logicalHeight, boolean hasSkyLight) {
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path root) {
        if (dimension == Level.OVERWORLD || dimension.equals(Level.OVERWORLD)) {
            return root;
        }
        if (dimension.equals(Level.END)) {
            return root.resolve("DIM1");
        }
        if (dimension.equals(Level.NETHER)) {
            return root.resolve("DIM-1");
        }
        return root.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
    }
}
