// Stand-in for Minecraft's StructureProcessor (the game can't be had here): changes or drops a template block as it is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public abstract class StructureProcessor {
    /** The block to place instead of {@code current}, or null to place nothing there. */
    public abstract StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pos,
                                                                      StructureTemplate.StructureBlockInfo original,
                                                                      StructureTemplate.StructureBlockInfo current,
                                                                      StructurePlaceSettings settings);
}
