// Stand-in for Minecraft's FallingBlock (the game can't be had here): sand, gravel and anvils (they do not fall here: no physics).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FallingBlock extends Block {
    public FallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
