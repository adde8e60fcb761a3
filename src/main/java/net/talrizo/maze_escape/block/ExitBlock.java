package net.talrizo.maze_escape.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.talrizo.maze_escape.menu.ExitMenu;

/**
 * The exit terminal: using it opens the exit menu, where the eight-rune code is entered.
 */
public class ExitBlock extends Block {

    public static final MapCodec<ExitBlock> CODEC = simpleCodec(ExitBlock::new);

    public ExitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * Only plain clicks get here: Waypoints cancels a sneaking click first and opens the waypoint
     * menu instead.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!level.isClientSide()) {
            player.openMenu(state.getMenuProvider(level, pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * The access remembers this block, so ExitMenu.stillValid and ExitCode's sounds refer to the
     * terminal that was used. The block's name is the screen title.
     */
    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return new SimpleMenuProvider((id, inventory, player) ->
                new ExitMenu(id, inventory, ContainerLevelAccess.create(level, pos)), getName());
    }
}
