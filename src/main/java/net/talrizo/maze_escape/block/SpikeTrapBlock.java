/*
 * Contact drives the state. entityInside sets EXTENDED to true only while it is false and
 * schedules a single tick, and tick sets it back to false. Each contact slows and hurts the entity
 * whether the spikes were already out or not. Both states share the same one-pixel plate shape.
 */
package net.talrizo.maze_escape.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin spike plate: when a living entity (other than a creative or spectator player)
 * is inside it, the spikes extend, slow the entity and hurt it. The spikes retract
 * again after a delay.
 */
public class SpikeTrapBlock extends Block {

    public static final MapCodec<SpikeTrapBlock> CODEC = simpleCodec(SpikeTrapBlock::new);

    /** True while the spikes are out. Only set {@code true} from {@link #entityInside}. */
    public static final BooleanProperty EXTENDED = BooleanProperty.create("extended");

    /**
     * A full-width plate one sixteenth of a block tall, since box coordinates are in pixels. It is
     * returned for both states.
     */
    private static final VoxelShape PLATE = Block.box(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);

    /** Ticks the spikes stay up (1.5s). */
    private static final int RETRACT_DELAY = 30;

    private static final float DAMAGE = 4.0f;

    /**
     * Multipliers passed to makeStuckInBlock: horizontal movement is scaled to 60% and vertical
     * movement to 80% while inside.
     */
    private static final Vec3 SLOWDOWN = new Vec3(0.6, 0.8, 0.6);

    public SpikeTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(EXTENDED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(EXTENDED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return PLATE;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Runs on the server only and for living entities only. The pattern binding provides the
        // LivingEntity that is slowed and hurt below.
        if (level.isClientSide || !(entity instanceof LivingEntity living)) {
            return;
        }
        // Creative/spectator players walk straight past.
        if (entity instanceof Player player
                && (player.isCreative() || player.isSpectator())) {
            return;
        }

        // Checking the flag first means only one retract tick is scheduled per extension. An
        // entity that stays on the plate adds no new ticks, so the spikes retract 30 ticks after
        // the first contact. Further contact then extends them again.
        if (!state.getValue(EXTENDED)) {
            level.setBlock(pos, state.setValue(EXTENDED, true), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1.0f, 1.6f);
            // Retract automatically after the delay.
            level.scheduleTick(pos, this, RETRACT_DELAY);
        }

        // These calls run on every contact while the entity is inside, not only when the spikes
        // first extend. The entity's damage cooldown decides how often the 4 damage actually
        // lands.
        living.makeStuckInBlock(state, SLOWDOWN);
        living.hurt(level.damageSources().stalagmite(), DAMAGE);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The guard turns a tick on an already retracted block into a no-op, with no block update
        // and no sound.
        if (state.getValue(EXTENDED)) {
            level.setBlock(pos, state.setValue(EXTENDED, false), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 1.0f, 1.6f);
        }
    }
}
