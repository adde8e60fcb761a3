// Stand-in for Minecraft's WallBlock (the game can't be had here): a wall with a post and low sides joining walls, bars and sturdy faces.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block {
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final EnumProperty<WallSide> NORTH_WALL = BlockStateProperties.NORTH_WALL;
    public static final EnumProperty<WallSide> EAST_WALL = BlockStateProperties.EAST_WALL;
    public static final EnumProperty<WallSide> SOUTH_WALL = BlockStateProperties.SOUTH_WALL;
    public static final EnumProperty<WallSide> WEST_WALL = BlockStateProperties.WEST_WALL;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public WallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(UP, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, NORTH_WALL, EAST_WALL, SOUTH_WALL, WEST_WALL, WATERLOGGED);
    }

    private static EnumProperty<WallSide> side(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH_WALL; case EAST -> EAST_WALL; case SOUTH -> SOUTH_WALL; case WEST -> WEST_WALL;
            default -> throw new IllegalArgumentException("No side " + direction);
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return Block.updateFromNeighbourShapes(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Vertical neighbours are ignored; the game rechecks the post and tall sides when the
        // block above changes.
        if (direction.getAxis().isVertical()) return state;
        Block b = neighbor.getBlock();
        // The game also joins fence gates that face along the wall, and it refuses sturdy-face
        // joins to more blocks than leaves.
        boolean joins = b instanceof WallBlock || b instanceof IronBarsBlock
                || neighbor.isFaceSturdy(level, neighborPos, direction.getOpposite()) && !(b instanceof LeavesBlock);
        // Sides here are only LOW or NONE; the game raises a side to TALL when a block above
        // covers it.
        BlockState next = state.setValue(side(direction), joins ? WallSide.LOW : WallSide.NONE);
        boolean n = next.getValue(NORTH_WALL) != WallSide.NONE, s = next.getValue(SOUTH_WALL) != WallSide.NONE;
        boolean e = next.getValue(EAST_WALL) != WallSide.NONE, w = next.getValue(WEST_WALL) != WallSide.NONE;
        return next.setValue(UP, !(n && s && !e && !w || e && w && !n && !s));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getValue(UP) ? Block.box(4, 0, 4, 12, 16, 12) : Shapes.empty();
        if (state.getValue(NORTH_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 0, 11, 14, 11));
        if (state.getValue(SOUTH_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 5, 11, 14, 16));
        if (state.getValue(WEST_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(0, 0, 5, 11, 14, 11));
        if (state.getValue(EAST_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 5, 16, 14, 11));
        return shape.isEmpty() ? Block.box(4, 0, 4, 12, 16, 12) : shape;
    }
}
