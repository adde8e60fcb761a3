// Stand-in for Minecraft's Warden (the game can't be had here): brain memories and anger are recorded; no AI.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private final Map<UUID, Integer> anger = new HashMap<>();

    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Brain<Warden> getBrain() {
        return (Brain<Warden>) super.getBrain();
    }

    public void increaseAngerAt(Entity entity, int amount, boolean playSound) {
        anger.merge(entity.getUUID(), amount, (a, b) -> Math.min(150, a + b));
    }
}
