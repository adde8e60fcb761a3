// Stand-in for Minecraft's LevelHeightAccessor (the game can't be had here): only what maze_escape uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int getHeight();

    int getMinBuildHeight();

    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }

    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }

    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    default int getMinSection() { return getMinBuildHeight() >> 4; }

    default int getSectionsCount() { return ((getMaxBuildHeight() - 1) >> 4) - getMinSection() + 1; }

    default int getSectionIndex(int y) { return (y >> 4) - getMinSection(); }

    default int getSectionYFromSectionIndex(int index) { return index + getMinSection(); }
}
