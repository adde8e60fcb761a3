// Stand-in for Minecraft's BucketItem (the game can't be had here): an empty bucket takes up a source block of
// water or lava; a full one pours its fluid's block where the player looks (no fluid flow is rebuilt).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0f).scale(player.blockInteractionRange()));
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                content == Fluids.EMPTY ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.pass(stack);
        }
        BlockPos pos = hit.getBlockPos();
        if (content == Fluids.EMPTY) {
            FluidState fluid = level.getBlockState(pos).getFluidState();
            if (!fluid.isSource()) {
                return InteractionResultHolder.fail(stack);
            }
            // Any source block becomes air here, with no sound. In the game the block must be able
            // to give up its fluid, and a waterlogged block is drained rather than removed.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL_IMMEDIATE);
            Item filled = fluid.is(Fluids.LAVA) ? Items.LAVA_BUCKET : Items.WATER_BUCKET;
            return InteractionResultHolder.success(fill(stack, player, new ItemStack(filled)));
        }
        BlockState clicked = level.getBlockState(pos);
        BlockPos target = clicked.canBeReplaced() ? pos : pos.relative(hit.getDirection());
        if (!level.getBlockState(target).canBeReplaced()) {
            return InteractionResultHolder.fail(stack);
        }
        // Here the fluid's block is always set. In the game, water poured in an ultra-warm
        // dimension evaporates, and a waterloggable block takes the water in.
        level.setBlock(target, content.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE);
        return InteractionResultHolder.success(player.isCreative() ? stack : new ItemStack(Items.BUCKET));
    }

    private static ItemStack fill(ItemStack empty, Player player, ItemStack filled) {
        if (player.isCreative()) {
            if (!player.getInventory().contains(filled)) {
                player.getInventory().add(filled);
            }
            return empty;
        }
        empty.shrink(1);
        if (empty.isEmpty()) {
            return filled;
        }
        if (!player.getInventory().add(filled)) {
            player.drop(filled, false);
        }
        return empty;
    }
}
