// Stand-in for Minecraft's LevelReader (the game can't be had here): only what maze_escape uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockGetter {
    ChunkAccess getChunk(int x, int z);

    boolean hasChunk(int x, int z);

    DimensionType dimensionType();

    boolean isClientSide();

    default int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1;
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    default boolean canSeeSky(BlockPos pos) {
        // A heightmap test here; Minecraft checks for full sky light instead.
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /** Blocks only: true when no block's collision box meets the box. */
    default boolean noCollision(AABB box) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    cursor.set(x, y, z);
                    BlockState state = getBlockState(cursor);
                    if (state.isAir()) {
                        continue;
                    }
                    VoxelShape shape = state.getCollisionShape(this, cursor);
                    // Only the bounding box of each collision shape is tested, so the gap inside a
                    // stair counts as blocked; Minecraft tests the shape itself.
                    if (!shape.isEmpty() && shape.bounds().move(x, y, z).intersects(box)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
