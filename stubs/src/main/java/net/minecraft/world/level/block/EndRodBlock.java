// Stand-in for Minecraft's EndRodBlock (the game can't be had here): an end rod facing any side.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EndRodBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public EndRodBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // This stub always uses the clicked face. Minecraft flips the rod when it is placed
        // against an end rod that already faces that way, so the two rods point apart.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return rodShape(state.getValue(FACING));
    }

    static VoxelShape rodShape(Direction facing) {
        return switch (facing.getAxis()) {
            case X -> Block.box(0, 6, 6, 16, 10, 10);
            case Z -> Block.box(6, 6, 0, 10, 10, 16);
            default -> Block.box(6, 0, 6, 10, 16, 10);
        };
    }
}
