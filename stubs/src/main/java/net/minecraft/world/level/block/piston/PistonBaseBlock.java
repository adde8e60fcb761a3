// Stand-in for Minecraft's PistonBaseBlock (the game can't be had here): a redstone signal makes it post NeoForge's
// PistonEvent.Pre and, unless that is cancelled, push the line of blocks in front one block on (blocks that break are
// destroyed). The piston head, retracting and sticky pistons are not rebuilt.
package net.minecraft.world.level.block.piston;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.PistonEvent;

/**
 * On a redstone signal, posts NeoForge's PistonEvent.Pre and, unless it is cancelled, breaks and
 * moves the resolved blocks one step at once. Unlike Minecraft, there is no moving animation or
 * piston head, and once EXTENDED is set the piston never retracts.
 */
public class PistonBaseBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty EXTENDED = BooleanProperty.create("extended");

    public PistonBaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(EXTENDED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, EXTENDED);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        Direction facing = state.getValue(FACING);
        if (level.isClientSide() || state.getValue(EXTENDED) || !level.hasNeighborSignal(pos)) {
            return;
        }
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, facing, true);
        if (!resolver.resolve() || NeoForge.EVENT_BUS.post(
                new PistonEvent.Pre(level, pos, facing, PistonEvent.PistonMoveType.EXTEND)).isCanceled()) {
            return;
        }
        resolver.getToDestroy().forEach(broken -> level.destroyBlock(broken, true));
        List<BlockPos> moved = resolver.getToPush();
        List<BlockState> states = moved.stream().map(level::getBlockState).toList();
        moved.forEach(from -> level.setBlock(from, Blocks.AIR.defaultBlockState(), 2));
        for (int i = 0; i < moved.size(); i++) {
            level.setBlock(moved.get(i).relative(facing), states.get(i), 3);
        }
        level.setBlock(pos, state.setValue(EXTENDED, true), 3);
    }
}
