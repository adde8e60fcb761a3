// Stand-in for Minecraft's Brain (the game can't be had here): memories with expiry, counted down each tick; no AI.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> values = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiry = new HashMap<>();

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticks) {
        values.put(type, value);
        expiry.put(type, ticks);
    }

    /** Counts expiring memories down, forgetting those that run out. */
    public void tick() {
        Iterator<Map.Entry<MemoryModuleType<?>, Long>> it = expiry.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<MemoryModuleType<?>, Long> e = it.next();
            if (e.getValue() <= 1) {
                values.remove(e.getKey());
                it.remove();
            } else {
                e.setValue(e.getValue() - 1);
            }
        }
    }
}
