// Stand-in for Minecraft's FeatureFlagSet (the game can't be had here): experimental features are not modelled,
// so every set is the same "all enabled" set.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    static final FeatureFlagSet ALL = new FeatureFlagSet();

    private FeatureFlagSet() {
    }
}
