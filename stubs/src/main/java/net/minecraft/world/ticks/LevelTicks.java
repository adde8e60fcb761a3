// Stand-in for Minecraft's LevelTicks (the game can't be had here): scheduled ticks by position and type, run by the level.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;

public class LevelTicks<T> implements LevelTickAccess<T> {
    private final Map<Key<T>, Long> due = new LinkedHashMap<>();

    private record Key<T>(BlockPos pos, T type) {
    }

    @Override
    public boolean hasScheduledTick(BlockPos pos, T type) {
        return due.containsKey(new Key<>(pos, type));
    }

    @Override
    public void schedule(BlockPos pos, T type, long dueTime) {
        due.putIfAbsent(new Key<>(pos.immutable(), type), dueTime);
    }

    /** Runs (and forgets) every tick due by the given time, in the order they were scheduled. */
    public void runDue(long time, BiConsumer<BlockPos, T> runner) {
        List<Key<T>> ready = new ArrayList<>();
        for (Iterator<Map.Entry<Key<T>, Long>> it = due.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Key<T>, Long> entry = it.next();
            if (entry.getValue() <= time) {
                ready.add(entry.getKey());
                it.remove();
            }
        }
        for (Key<T> key : ready) {
            runner.accept(key.pos(), key.type());
        }
    }
}
