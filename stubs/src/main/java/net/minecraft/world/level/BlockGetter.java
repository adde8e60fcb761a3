// Stand-in for Minecraft's BlockGetter (the game can't be had here): only what maze_escape uses.
// clip() marches along the ray in small steps and stops at the first block whose shape box holds the point.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Gives block and fluid lookups and a ray clip that samples the ray about every 0.05 blocks,
 * unlike vanilla's exact traversal, so it can miss shapes thinner than a step and reports a sample
 * point rather than the surface point.
 */
public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(delta.scale((double) i / steps));
            cursor.set((int) Math.floor(p.x), (int) Math.floor(p.y), (int) Math.floor(p.z));
            BlockState state = getBlockState(cursor);
            VoxelShape shape = context.getBlockShape(state, this, cursor);
            // This tests the shape's bounding box, while vanilla tests the exact shape.
            boolean hit = !shape.isEmpty() && shape.bounds().move(cursor.getX(), cursor.getY(), cursor.getZ())
                    .inflate(1.0E-7).contains(p);
            if (!hit && context.fluid() != ClipContext.Fluid.NONE) {
                FluidState fluid = state.getFluidState();
                hit = !fluid.isEmpty() && (context.fluid() == ClipContext.Fluid.ANY || fluid.isSource());
            }
            if (hit) {
                BlockPos pos = cursor.immutable();
                Direction face = i == 0 ? nearest(-delta.x, -delta.y, -delta.z)
                        : faceEntered(from.add(delta.scale((double) (i - 1) / steps)), pos);
                return new BlockHitResult(p, face, pos, i == 0);
            }
        }
        return BlockHitResult.miss(to, nearest(delta.x, delta.y, delta.z),
                new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x < 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return y < 0 ? Direction.DOWN : Direction.UP;
        return z < 0 ? Direction.NORTH : Direction.SOUTH;
    }

    private static Direction faceEntered(Vec3 before, BlockPos pos) {
        AABB box = new AABB(pos);
        if (before.x < box.minX) return Direction.WEST;
        if (before.x >= box.maxX) return Direction.EAST;
        if (before.y < box.minY) return Direction.DOWN;
        if (before.y >= box.maxY) return Direction.UP;
        if (before.z < box.minZ) return Direction.NORTH;
        return Direction.SOUTH;
    }
}
