// Stand-in for Minecraft's LightningBolt (the game can't be had here): unless visual only, it hurts the living
// entities within three blocks once (5 damage); no fire. It is gone after a few ticks.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && !visualOnly && !level().isClientSide()) {
            for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0),
                    LivingEntity::isAlive)) {
                entity.hurt(damageSources().lightningBolt(), 5.0f);
            }
        }
        if (tickCount >= 3) {
            discard();
        }
    }
}
