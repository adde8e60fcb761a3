// Stand-in for Minecraft's CrossCollisionBlock (the game can't be had here): a block joining its four sides (fences, bars, panes).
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class CrossCollisionBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    private final double width;

    public CrossCollisionBlock(double width, BlockBehaviour.Properties properties) {
        super(properties);
        this.width = width;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, WATERLOGGED);
    }

    public static BooleanProperty sideProperty(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH; case EAST -> EAST; case SOUTH -> SOUTH; case WEST -> WEST;
            default -> throw new IllegalArgumentException("No side " + direction);
        };
    }

    /** Whether this block joins the neighbour on that side. */
    protected boolean connectsTo(BlockState neighbor, boolean sturdy, Direction direction) {
        // This stub excludes only leaves. Minecraft's fences and panes also refuse barriers,
        // pumpkins, jack o'lanterns, melons and shulker boxes, even where their face is sturdy.
        return sturdy && !(neighbor.getBlock() instanceof LeavesBlock);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return Block.updateFromNeighbourShapes(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction.getAxis().isVertical()) return state;
        return state.setValue(sideProperty(direction),
                connectsTo(neighbor, neighbor.isFaceSturdy(level, neighborPos, direction.getOpposite()), direction));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This stub gives no separate collision shape, so everything here is one block tall.
        // Minecraft's fences collide up to one and a half blocks.
        double a = 8 - width, b = 8 + width;
        VoxelShape shape = Block.box(a, 0, a, b, 16, b);
        if (state.getValue(NORTH)) shape = Shapes.or(shape, Block.box(a, 0, 0, b, 16, a));
        if (state.getValue(SOUTH)) shape = Shapes.or(shape, Block.box(a, 0, b, b, 16, 16));
        if (state.getValue(WEST)) shape = Shapes.or(shape, Block.box(0, 0, a, a, 16, b));
        if (state.getValue(EAST)) shape = Shapes.or(shape, Block.box(b, 0, a, 16, 16, b));
        return shape;
    }
}
