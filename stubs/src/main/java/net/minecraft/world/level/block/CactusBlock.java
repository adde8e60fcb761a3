// Stand-in for Minecraft's CactusBlock (the game can't be had here): cactus growing up to three high.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * No survival check or contact damage here, unlike the game's cactus.
 */
public class CactusBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;

    public CactusBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        growTall(this, AGE, state, level, pos);
    }

    /** Shared by cactus and sugar cane: age up, then grow one block higher while the column is under three. */
    static void growTall(Block block, IntegerProperty age, BlockState state, ServerLevel level, BlockPos pos) {
        if (!level.isEmptyBlock(pos.above())) return;
        int height = 1;
        while (level.getBlockState(pos.below(height)).is(block)) height++;
        if (height >= 3) return;
        int a = state.getValue(age);
        if (a == 15) {
            level.setBlockAndUpdate(pos.above(), block.defaultBlockState());
            level.setBlock(pos, state.setValue(age, 0), Block.UPDATE_INVISIBLE);
        } else {
            level.setBlock(pos, state.setValue(age, a + 1), Block.UPDATE_INVISIBLE);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // No collision shape is given here, while the game's cactus collides with a box a pixel
        // shorter than this one so entities touch it.
        return Block.box(1, 0, 1, 15, 16, 15);
    }
}
