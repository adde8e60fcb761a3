// Stand-in for Minecraft's FenceBlock (the game can't be had here): a fence joining fences and sturdy faces.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FenceBlock extends CrossCollisionBlock {
    public FenceBlock(BlockBehaviour.Properties properties) {
        super(2, properties);
    }

    @Override
    protected boolean connectsTo(BlockState neighbor, boolean sturdy, Direction direction) {
        return neighbor.getBlock() instanceof FenceBlock || super.connectsTo(neighbor, sturdy, direction);
    }
}
