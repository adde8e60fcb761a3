/*
 * Slides a fixed set of blocks one block per step in one direction until distance steps are done.
 * The states are read from the world once, at construction, and kept in the same order as the
 * starting positions. Each step writes them one block further along and clears only the cells that
 * none of them now occupies. shifted gives the final positions.
 */
package net.talrizo.maze_escape.maze.shift;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.talrizo.maze_escape.maze.MazeWorld;

public final class SlidingPiece {

    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    private final List<BlockPos> positions;
    private final BlockState[] states;
    private final Direction direction;
    private final int distance;
    private int offset;

    public SlidingPiece(ServerLevel level, List<BlockPos> start, Direction direction, int distance) {
        this.positions = List.copyOf(start);
        this.states = new BlockState[this.positions.size()];
        this.direction = direction;
        this.distance = distance;
        for (int i = 0; i < this.positions.size(); i++) {
            this.states[i] = level.getBlockState(this.positions.get(i));
        }
    }

    public boolean isDone() {
        return offset >= distance;
    }

    public void step(ServerLevel level) {
        if (isDone()) {
            return;
        }
        List<BlockPos> next = new ArrayList<>(positions.size());
        // The targets go into a set so the clearing pass can tell which old cells are being
        // reused.
        Set<BlockPos> targets = new HashSet<>(positions.size() * 2);
        for (BlockPos pos : positions) {
            BlockPos target = pos.relative(direction, offset + 1);
            next.add(target);
            targets.add(target);
        }
        // Writing the targets before clearing keeps overlapping blocks. Two blocks at z 0 and 1
        // moving south by one fill 1 and 2, and then only 0 is cleared.
        for (int i = 0; i < next.size(); i++) {
            level.setBlock(next.get(i), states[i], FLAGS);
        }
        for (BlockPos pos : positions) {
            BlockPos old = pos.relative(direction, offset);
            if (!targets.contains(old)) {
                level.setBlock(old, MazeWorld.AIR, FLAGS);
            }
        }
        offset++;
    }

    public static List<BlockPos> shifted(List<BlockPos> positions, Direction direction, int distance) {
        List<BlockPos> result = new ArrayList<>(positions.size());
        for (BlockPos pos : positions) {
            result.add(pos.relative(direction, distance));
        }
        return result;
    }
}
