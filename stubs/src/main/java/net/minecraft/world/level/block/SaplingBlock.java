// Stand-in for Minecraft's SaplingBlock (the game can't be had here): a sapling with its two stages; grown out it becomes a small oak tree.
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
 * Describes a sapling that moves from stage 0 to stage 1 and then grows into an oak tree.
 */
public class SaplingBlock extends Block {
    public static final IntegerProperty STAGE = BlockStateProperties.STAGE;

    public SaplingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STAGE);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The game also needs a light level of 9 or more before this one-in-seven roll; here there
        // is no light check.
        if (random.nextInt(7) == 0) advanceTree(level, pos, state, random);
    }

    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.getValue(STAGE) == 0) {
            level.setBlock(pos, state.cycle(STAGE), Block.UPDATE_INVISIBLE);
            return;
        }
        // Past stage 0 it builds an oak trunk of 4 to 6 logs and its leaves itself, whatever the
        // sapling, instead of calling a tree grower as the game does.
        int height = 4 + random.nextInt(3);
        for (int y = 1; y <= height; y++) if (!level.getBlockState(pos.above(y)).canBeReplaced()) return;
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, 1);
        for (int dy = height - 2; dy <= height + 1; dy++) {
            int r = dy >= height ? 1 : 2;
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                BlockPos p = pos.offset(dx, dy, dz);
                if (level.getBlockState(p).canBeReplaced()) level.setBlock(p, leaves, Block.UPDATE_ALL);
            }
        }
        for (int y = 0; y < height; y++) level.setBlock(pos.above(y), Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Block.box(2, 0, 2, 14, 12, 14);
    }
}
