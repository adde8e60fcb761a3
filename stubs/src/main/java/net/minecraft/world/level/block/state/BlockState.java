// Stand-in for Minecraft's BlockState (the game can't be had here): a block with one value per property; canonical per
// combination. Shapes depend on the state alone here, so solidity answers are worked out once per state.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stores one value per property of its block and forwards behaviour questions to that block.
 * setValue returns the canonical state from the StateDefinition, and the solidity and full-block
 * answers are worked out on first call and then kept.
 */
public class BlockState {
    private final Block owner;
    private final StateDefinition<Block, BlockState> definition;
    private final Comparable<?>[] values;
    private final int id;
    private Boolean solid, fullCollision, solidRender;

    public BlockState(Block owner, StateDefinition<Block, BlockState> definition, Comparable<?>[] values) {
        this.owner = owner;
        this.definition = definition;
        this.values = values;
        this.id = Block.registerStateId(this);
    }

    public Block getBlock() { return owner; }

    /** Stand-in helper: this state's number (Block.getId). */
    public int id() { return id; }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(owner);
        return key != null && tag.contains(key);
    }

    public boolean isAir() { return owner.properties().isAir; }

    public Collection<Property<?>> getProperties() { return definition.getProperties(); }

    public boolean hasProperty(Property<?> property) { return definition.indexOf(property) >= 0; }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        int i = definition.indexOf(property);
        if (i < 0) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(values[i]);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        int i = definition.indexOf(property);
        if (i < 0) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        return with(i, value);
    }

    public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
        int i = definition.indexOf(property);
        return i < 0 ? this : with(i, value);
    }

    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        java.util.List<T> all = property.getPossibleValues();
        return setValue(property, all.get((all.indexOf(getValue(property)) + 1) % all.size()));
    }

    private BlockState with(int i, Comparable<?> value) {
        if (values[i].equals(value)) return this;
        if (!definition.propertyAt(i).getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + definition.propertyAt(i) + " to " + value + " on " + owner);
        Comparable<?>[] next = values.clone();
        next[i] = value;
        return definition.state(next);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) map.put(definition.propertyAt(i), values[i]);
        return map;
    }

    // ---- behaviour, asked of the block

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties().mapColor; }

    public PushReaction getPistonPushReaction() { return owner.getPistonPushReaction(this); }

    public boolean canBeReplaced() { return owner.properties().replaceable; }

    public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(this, context); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        if (fullCollision == null) fullCollision = getCollisionShape(level, pos).isFullBlock();
        return fullCollision;
    }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        if (solidRender == null) solidRender = owner.properties().canOcclude && getShape(level, pos).isFullBlock();
        return solidRender;
    }

    /** Solid as the game counts it: a collision box of most of a block, or a full-height one. */
    public boolean isSolid() {
        if (solid == null) {
            VoxelShape shape = getCollisionShape(null, BlockPos.ZERO);
            AABB b = shape.isEmpty() ? null : shape.bounds();
            // Multiplies the box's edges, so this tests volume; Minecraft instead compares the
            // mean edge length, AABB.getSize, against the same figure.
            solid = b != null && (b.getXsize() * b.getYsize() * b.getZsize() >= 0.7291666666666666 || b.getYsize() >= 1.0);
        }
        return solid;
    }

    public boolean blocksMotion() { return isSolid(); }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return getCollisionShape(level, pos).coversFace(face);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getSignal(this, level, pos, direction);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public BlockState updateShape(Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, direction, neighbor, level, pos, neighborPos);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }

    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity); }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public MenuProvider getMenuProvider(Level level, BlockPos pos) { return owner.getMenuProvider(this, level, pos); }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    /** Stand-in helper: turns every direction-like property by the rotation. */
    BlockState rotateProperties(Rotation rotation) {
        if (rotation == Rotation.NONE) return this;
        Comparable<?>[] next = values.clone();
        for (int i = 0; i < next.length; i++) {
            Property<?> p = definition.propertyAt(i);
            Comparable<?> v = values[i];
            if (v instanceof Direction d && d.getAxis() != Direction.Axis.Y) next[i] = rotation.rotate(d);
            else if (v instanceof Direction.Axis a && a != Direction.Axis.Y && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90))
                next[i] = a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
            else if (p.getName().equals("rotation") && v instanceof Integer r) next[i] = rotation.rotate(r, 16);
            else {
                Direction side = Direction.byName(p.getName());
                if (side == null || side.getAxis() == Direction.Axis.Y) continue;
                for (Direction d : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
                    if (rotation.rotate(d) != side) continue;
                    Property<?> from = definition.getProperty(d.getName());
                    if (from != null && from.getValueClass() == p.getValueClass()) next[i] = values[definition.indexOf(from)];
                }
            }
        }
        return definition.state(next);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Block{").append(BuiltInRegistries.BLOCK.getKey(owner)).append('}');
        if (values.length > 0) {
            sb.append('[');
            for (int i = 0; i < values.length; i++) {
                if (i > 0) sb.append(',');
                sb.append(definition.propertyAt(i).getName()).append('=').append(nameOf(definition.propertyAt(i), values[i]));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> p, Comparable<?> v) { return p.getName((T) v); }
}
