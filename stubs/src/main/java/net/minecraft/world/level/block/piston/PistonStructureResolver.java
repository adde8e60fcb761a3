// Stand-in for Minecraft's PistonStructureResolver (the game can't be had here): the straight line of blocks a piston
// moves (up to 12) and the ones it breaks; sticky blocks (slime, honey) are not rebuilt.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/**
 * Walks the straight line from the block in front (two blocks out when retracting) and collects up
 * to 12 blocks to push and at most one to break; unlike Minecraft, slime and honey never drag
 * neighbouring blocks along.
 */
public class PistonStructureResolver {
    public static final int MAX_PUSH_DEPTH = 12;
    private final Level level;
    private final BlockPos pistonPos, startPos;
    private final boolean extending;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>(), toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.extending = extending;
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
        this.startPos = extending ? pistonPos.relative(pistonDirection) : pistonPos.relative(pistonDirection, 2);
    }

    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = startPos;
        while (true) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || pos.equals(pistonPos)) return true;
            PushReaction reaction = state.getPistonPushReaction();
            boolean immovable = reaction == PushReaction.BLOCK || state.hasBlockEntity() || state.getDestroySpeed(level, pos) < 0;
            if (reaction == PushReaction.DESTROY || state.canBeReplaced()) {
                if (!extending && pos.equals(startPos)) return true;
                toDestroy.add(pos);
                return true;
            }
            if (immovable) return !extending && pos.equals(startPos);
            if (!extending && !pos.equals(startPos)) return true;
            if (toPush.size() >= MAX_PUSH_DEPTH) return false;
            toPush.add(pos);
            pos = pos.relative(pushDirection);
            if (level.isOutsideBuildHeight(pos)) return false;
        }
    }

    public Direction getPushDirection() { return pushDirection; }

    public List<BlockPos> getToPush() { return toPush; }

    public List<BlockPos> getToDestroy() { return toDestroy; }
}
