package net.talrizo.maze_escape.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A table that keeps one filled map. Using it opens the cartographer menu, whose screen shows the
 * map it holds.
 */
public class CartographerTableBlock extends Block implements EntityBlock {

    public static final MapCodec<CartographerTableBlock> CODEC = simpleCodec(CartographerTableBlock::new);

    public CartographerTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CartographerTableBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!level.isClientSide()) {
            player.openMenu(state.getMenuProvider(level, pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** The block entity is the menu provider, so the menu's slot is the table's own map. */
    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof CartographerTableBlockEntity table ? table : null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A broken table drops its map instead of losing it. A state change of the same block
        // keeps the block entity and the map.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CartographerTableBlockEntity table) {
            ItemStack map = table.removeItemNoUpdate(0);
            if (!map.isEmpty()) {
                popResource(level, pos, map);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
