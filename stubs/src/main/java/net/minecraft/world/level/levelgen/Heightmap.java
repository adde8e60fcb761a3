// Stand-in for Minecraft's Heightmap (the game can't be had here): per column the first free y above the
// highest block the type counts, kept up to date as blocks are written.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    private final int[] firstFree = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        java.util.Arrays.fill(firstFree, chunk.getMinBuildHeight());
    }

    /** Called after the block at local x, z and world y became state; true when the height changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int index = x + z * 16;
        int current = firstFree[index];
        if (y <= current - 2) {
            return false;
        }
        if (type.isOpaque().test(state)) {
            if (y >= current) {
                firstFree[index] = y + 1;
                return true;
            }
            return false;
        }
        if (current - 1 == y) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int below = y - 1; below >= chunk.getMinBuildHeight(); below--) {
                cursor.set(chunk.getPos().getMinBlockX() + x, below, chunk.getPos().getMinBlockZ() + z);
                if (type.isOpaque().test(chunk.getBlockState(cursor))) {
                    firstFree[index] = below + 1;
                    return true;
                }
            }
            firstFree[index] = chunk.getMinBuildHeight();
            return true;
        }
        return false;
    }

    public int getHighestTaken(int x, int z) { return firstFree[x + z * 16] - 1; }

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.blocksMotion() || !state.getFluidState().isEmpty())
                && !(state.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
