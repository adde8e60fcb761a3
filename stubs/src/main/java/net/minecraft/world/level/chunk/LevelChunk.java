// Stand-in for Minecraft's LevelChunk (the game can't be had here): a chunk in a level. Outside generation a write
// runs the old state's onRemove and the new state's onPlace and makes or drops block entities, as the game does.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private List<BlockPos> generatedEntityBlocks;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() { return level; }

    /** While generating, writes are plain; block entities the generator did not make are made at the end. */
    public void beginGeneration() { generatedEntityBlocks = new ArrayList<>(); }

    public void endGeneration() {
        List<BlockPos> pending = generatedEntityBlocks;
        generatedEntityBlocks = null;
        for (BlockPos pos : pending) {
            BlockState state = getBlockState(pos);
            if (getBlockEntity(pos) == null && state.getBlock() instanceof EntityBlock) {
                BlockEntity made = Level.newBlockEntity(pos, state);
                if (made != null) {
                    setBlockEntity(made);
                }
            }
        }
    }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = super.setBlockState(pos, state, isMoving);
        if (old == null) {
            return null;
        }
        if (generatedEntityBlocks != null) {
            if (state.getBlock() instanceof EntityBlock) {
                generatedEntityBlocks.add(pos.immutable());
            }
            return old;
        }
        BlockPos at = pos.immutable();
        boolean sameBlock = old.getBlock() == state.getBlock();
        if (!level.isClientSide()) {
            old.onRemove(level, at, state, isMoving);
        }
        // Drops the block entity on both sides when the block changes, while the game drops it
        // here only on the client and leaves the server case to onRemove.
        if (!sameBlock && getBlockEntity(at) != null) {
            removeBlockEntity(at);
        }
        if (!level.isClientSide()) {
            state.onPlace(level, at, old, isMoving);
        }
        // A made or updated block entity gets no ticker here, unlike the game.
        if (state.getBlock() instanceof EntityBlock && getBlockState(at) == state) {
            BlockEntity existing = getBlockEntity(at);
            if (existing == null) {
                BlockEntity made = Level.newBlockEntity(at, state);
                if (made != null) {
                    setBlockEntity(made);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        return old;
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockEntity old = blockEntities.get(blockEntity.getBlockPos());
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        super.setBlockEntity(blockEntity);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
}
