/*
 * Holds the registry key of the maze dimension, which the event handlers compare against a level's
 * dimension to decide whether to act.
 */
package net.talrizo.maze_escape.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Key of the maze dimension. */
public final class MazeDimensions {

    public static final ResourceKey<Level> MAZE_LEVEL = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("maze_escape", "maze"));

    private MazeDimensions() { }
}
