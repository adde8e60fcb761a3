/*
 * Tracks the running wall animations and how many run in each sector. start adds animations until
 * a global cap is reached and raises the sector's count; tick advances each animation, and as one
 * finishes, release lowers the count. When a sector's count reaches zero, the sector is no longer
 * busy and its chunks are queued for rebuilding through MazeShifter.enqueueSector, so rebuilds
 * wait until its animations end.
 */
package net.talrizo.maze_escape.maze.shift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;

public final class MazeAnimator {

    private static final int MAX_START_DELAY = 60;

    private final List<WallAnimation> active = new ArrayList<>();
    private final Map<Long, Integer> busySectors = new HashMap<>();

    public boolean isBusy(int sectorX, int sectorZ) {
        return busySectors.containsKey(MazeState.sectorKey(sectorX, sectorZ));
    }

    public int activeCount() {
        return active.size();
    }

    /**
     * maxActive caps the total across all sectors, not just this call. Each animation gets a
     * random start delay of 0 to 60 ticks inclusive. A null from WallAnimation.create is skipped
     * and not counted. Returns how many were added.
     */
    public int start(ServerLevel level, int sectorX, int sectorZ, List<WallMove> moves, int maxActive) {
        RandomSource random = level.getRandom();
        int started = 0;
        for (WallMove move : moves) {
            if (active.size() >= maxActive) {
                break;
            }
            WallAnimation animation = WallAnimation.create(level, sectorX, sectorZ, move, random.nextInt(MAX_START_DELAY + 1));
            if (animation != null) {
                active.add(animation);
                started++;
            }
        }
        if (started > 0) {
            busySectors.merge(MazeState.sectorKey(sectorX, sectorZ), started, Integer::sum);
        }
        return started;
    }

    public void tick(ServerLevel level, MazeWorld world, int stepTicks) {
        if (active.isEmpty()) {
            return;
        }
        // The iterator's remove drops finished animations during the loop without a concurrent
        // modification error.
        Iterator<WallAnimation> iterator = active.iterator();
        while (iterator.hasNext()) {
            WallAnimation animation = iterator.next();
            if (animation.tick(level, world, stepTicks)) {
                iterator.remove();
                release(level, world, animation.sectorX(), animation.sectorZ());
            }
        }
    }

    private void release(ServerLevel level, MazeWorld world, int sectorX, int sectorZ) {
        long key = MazeState.sectorKey(sectorX, sectorZ);
        // A sector missing from the map yields -1, which still takes the removal branch and
        // enqueues the sector.
        int left = busySectors.getOrDefault(key, 0) - 1;
        if (left <= 0) {
            busySectors.remove(key);
            MazeShifter.enqueueSector(level, world, sectorX, sectorZ);
        } else {
            busySectors.put(key, left);
        }
    }
}
