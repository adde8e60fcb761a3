// Stand-in for NeoForge's EntityTeleportEvent (NeoForge can't be had here): posted before an entity teleports; cancelling stops it.
package net.neoforged.neoforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Holds the target coordinates with getters only; this stub has no setters to move the destination
 * as NeoForge does.
 */
public abstract class EntityTeleportEvent extends EntityEvent implements ICancellableEvent {
    protected double targetX;
    protected double targetY;
    protected double targetZ;

    public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
        super(entity);
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }

    public static class EnderPearl extends EntityTeleportEvent {
        private final ServerPlayer player;
        private final float attackDamage;

        /**
         * The pearl entity and hit result are dropped here, so there is no getPearlEntity or
         * getHitResult as in NeoForge.
         */
        public EnderPearl(ServerPlayer entity, double targetX, double targetY, double targetZ, ThrownEnderpearl pearlEntity,
                float attackDamage, HitResult hitResult) {
            super(entity, targetX, targetY, targetZ);
            this.player = entity;
            this.attackDamage = attackDamage;
        }

        public ServerPlayer getPlayer() {
            return player;
        }

        public float getAttackDamage() {
            return attackDamage;
        }
    }

    public static class ChorusFruit extends EntityTeleportEvent {
        private final LivingEntity entityLiving;

        public ChorusFruit(LivingEntity entity, double targetX, double targetY, double targetZ) {
            super(entity, targetX, targetY, targetZ);
            this.entityLiving = entity;
        }

        public LivingEntity getEntityLiving() {
            return entityLiving;
        }
    }
}
