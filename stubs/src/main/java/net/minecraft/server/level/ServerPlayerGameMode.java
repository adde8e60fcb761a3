// Stand-in for Minecraft's ServerPlayerGameMode (the game can't be had here): the player's game mode and the
// player actions as the game runs them, posting NeoForge's events first:
//   useItemOn: PlayerInteractEvent.RightClickBlock, then the block's useItemOn / useWithoutItem, then the item's
//     useOn (a block item places its block, posting BlockEvent.EntityPlaceEvent);
//   useItem: PlayerInteractEvent.RightClickItem, then the item's use;
//   destroyBlock: BlockEvent.BreakEvent, then the block is removed (and dropped unless in creative).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    /**
     * Unlike the game, only the stored mode changes here; the player's abilities, such as flight
     * and instant building, are not updated.
     */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) {
            return false;
        }
        gameModeForPlayer = type;
        return true;
    }

    /** The player right-clicks a block with the item in the hand. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                       BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (gameModeForPlayer == GameType.SPECTATOR) {
            MenuProvider provider = state.getMenuProvider(level, pos);
            if (provider != null) {
                player.openMenu(provider);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        // Only cancellation is read here; the event's separate use-block and use-item settings,
        // which NeoForge's game code consults, are ignored.
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return event.getCancellationResult();
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            ItemInteractionResult result = state.useItemOn(stack.copy(), level, player, hand, hit);
            if (result.consumesAction()) {
                return result.result();
            }
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) {
                    return plain;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (isCreative()) {
            stack.setCount(count);
        }
        return result;
    }

    /** The player right-clicks with the item in the hand, aiming at no block. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) {
            return InteractionResult.PASS;
        }
        // Unlike the game, no item cooldown is checked first, so an item that is cooling down is
        // still used.
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return event.getCancellationResult();
        }
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        ItemStack after = result.getObject();
        if (after == stack && after.getCount() == count && !player.isUsingItem()) {
            return result.getResult();
        }
        if (result.getResult() == InteractionResult.FAIL && !player.isUsingItem()) {
            return result.getResult();
        }
        if (after != stack) {
            player.setItemInHand(hand, after);
        }
        if (isCreative() && after != ItemStack.EMPTY) {
            after.setCount(count);
        }
        if (after.isEmpty()) {
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
        return result.getResult();
    }

    /** The player breaks the block (as when mining finishes). */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        // Adventure mode never breaks blocks in this stub, whereas the game allows it when the
        // held item's can-break rule matches the block.
        if (state.isAir() || gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) {
            return false;
        }
        // Unlike the game, the tool takes no wear, and drops come even without the correct tool
        // for the block.
        if (!isCreative()) {
            ItemStack tool = player.getMainHandItem();
            state.getBlock().playerDestroy(level, player, pos, destroyed, blockEntity, tool.copy());
        }
        return true;
    }
}
