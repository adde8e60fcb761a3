// Stand-in for Minecraft's BambooStalkBlock (the game can't be had here): bamboo with its age, leaves stage and growth.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BambooStalkBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_1;
    public static final IntegerProperty STAGE = BlockStateProperties.STAGE;

    public BambooStalkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE, STAGE);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(STAGE);
        // Only flips STAGE to 1 one tick in three; Minecraft grows a new stalk above, given room
        // and light.
        if (age < 1 && random.nextInt(3) == 0) level.setBlock(pos, state.setValue(STAGE, age + 1), Block.UPDATE_CLIENTS);
    }
}
