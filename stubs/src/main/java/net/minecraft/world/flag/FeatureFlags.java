// Stand-in for Minecraft's FeatureFlags (the game can't be had here): only what maze_escape uses.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.ALL;
}
