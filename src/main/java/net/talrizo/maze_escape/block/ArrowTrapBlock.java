package net.talrizo.maze_escape.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A facing block that periodically looks down the column in front of it and, when a
 * visible survival player is in range, fires a non-pickup arrow at them and then
 * waits out a cooldown.
 */
public class ArrowTrapBlock extends HorizontalDirectionalBlock {

    /**
     * Lets the block type be rebuilt by codec from its properties alone.
     */
    public static final MapCodec<ArrowTrapBlock> CODEC = simpleCodec(ArrowTrapBlock::new);

    /** Reach in blocks in the facing direction, counted from the block itself. */
    private static final int RANGE = 10;
    /** Re-check interval in ticks while nobody is in range. */
    private static final int CHECK_INTERVAL = 10;
    /** Delay in ticks after firing before the next check. */
    private static final int COOLDOWN = 30;
    /**
     * Speed and inaccuracy handed to Arrow.shoot; a higher spread makes shots scatter more around
     * the aim point.
     */
    private static final float ARROW_SPEED = 1.8f;
    private static final float ARROW_SPREAD = 1.0f;

    public ArrowTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The trap faces back toward the player placing it, so it fires at whoever set it down.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!level.isClientSide()) {
            // Starts the check chain on the server, where scheduled ticks run. Every tick
            // reschedules itself, so this first one keeps the trap active.
            level.scheduleTick(pos, this, CHECK_INTERVAL);
        }
    }

    /**
     * Re-schedules the check if the block has no scheduled tick pending.
     */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Restarts the chain if no tick is pending. The guard keeps it to one pending check
        // instead of adding another on each random tick.
        if (!level.getBlockTicks().hasScheduledTick(pos, this)) {
            level.scheduleTick(pos, this, CHECK_INTERVAL);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        Direction facing = state.getValue(FACING);
        // 0.6 from the centre is 0.1 past the front face, so the arrow spawns just outside the
        // trap's own block.
        Vec3 mouth = Vec3.atCenterOf(pos).relative(facing, 0.6);
        Player target = findTarget(level, pos, facing, mouth);
        if (target == null) {
            // Nobody in sight: check again soon.
            level.scheduleTick(pos, this, CHECK_INTERVAL);
            return;
        }

        Arrow arrow = new Arrow(level, mouth.x, mouth.y, mouth.z, new ItemStack(Items.ARROW), null);
        // Aims at 60% of the target's height, measured from the mouth. A 1.8-tall player is aimed
        // at 1.08 above their feet.
        double lift = target.getY() + target.getBbHeight() * 0.6 - mouth.y;
        // Only the direction of this vector matters; shoot scales it to ARROW_SPEED and adds
        // ARROW_SPREAD inaccuracy.
        arrow.shoot(target.getX() - mouth.x, lift, target.getZ() - mouth.z, ARROW_SPEED, ARROW_SPREAD);
        // Players cannot collect these arrows.
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        level.addFreshEntity(arrow);
        level.playSound(null, pos, SoundEvents.DISPENSER_LAUNCH, SoundSource.BLOCKS, 1.0f, 1.2f);
        // After a shot the longer cooldown replaces the check interval. Every path through tick
        // schedules the next one.
        level.scheduleTick(pos, this, COOLDOWN);
    }

    /**
     * The nearest living survival player in front of the trap with a clear line of
     * sight from the mouth, or null.
     */
    private static Player findTarget(ServerLevel level, BlockPos pos, Direction facing, Vec3 mouth) {
        // The column in front of the trap, widened by one block on the sideways axis
        // and by two blocks vertically.
        double spanX = facing.getAxis() == Direction.Axis.X ? 0.0 : 1.0;
        // For a north-facing trap spanX is 1 and spanZ is 0. The zone is then 3 wide, 5 tall and
        // 10 deep.
        double spanZ = facing.getAxis() == Direction.Axis.Z ? 0.0 : 1.0;
        // Starts at the block in front and stretches 9 more, covering blocks 1 to 10 ahead. It is
        // then widened 1 block each way sideways and 2 each way vertically.
        AABB zone = new AABB(pos.relative(facing))
                .expandTowards(facing.getStepX() * (RANGE - 1.0), 0.0, facing.getStepZ() * (RANGE - 1.0))
                .inflate(spanX, 2.0, spanZ);

        Player nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Player player : level.getEntitiesOfClass(Player.class, zone,
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator())) {
            // Traces block colliders from the mouth to the eyes and ignores fluids. MISS means no
            // block is in the way.
            HitResult sight = level.clip(new ClipContext(mouth, player.getEyePosition(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (sight.getType() != HitResult.Type.MISS) {
                continue;
            }
            // Squared distance is enough for picking the nearest. A tie keeps the earlier player.
            double distance = player.distanceToSqr(mouth);
            if (distance < nearestDistance) {
                nearest = player;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
