// Stand-in for Minecraft's IronBarsBlock (the game can't be had here): iron bars and glass panes joining bars, panes, walls and sturdy faces.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class IronBarsBlock extends CrossCollisionBlock {
    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(1, properties);
    }

    @Override
    protected boolean connectsTo(BlockState neighbor, boolean sturdy, Direction direction) {
        return neighbor.getBlock() instanceof IronBarsBlock || neighbor.getBlock() instanceof WallBlock || super.connectsTo(neighbor, sturdy, direction);
    }
}
