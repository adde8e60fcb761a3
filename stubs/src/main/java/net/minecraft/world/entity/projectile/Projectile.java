// Stand-in for Minecraft's Projectile (the game can't be had here): straight flight with gravity and drag each tick,
// stopping at the first block (level.clip) or living entity its swept box meets; no other physics.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }
    protected double getGravity() { return 0.05; }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize();
        dir = dir.add(random.triangle(0.0, 0.0172275 * inaccuracy), random.triangle(0.0, 0.0172275 * inaccuracy),
                random.triangle(0.0, 0.0172275 * inaccuracy)).scale(velocity);
        setDeltaMovement(dir);
        setYRot((float) (Mth.atan2(dir.x, dir.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Mth.atan2(dir.y, dir.horizontalDistance()) * Mth.RAD_TO_DEG));
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        float x = -Mth.sin(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        float y = -Mth.sin((xRot + zOffset) * Mth.DEG_TO_RAD);
        float z = Mth.cos(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        shoot(x, y, z, velocity, inaccuracy);
    }

    /** True while the projectile still flies (arrows stuck in a block stop). */
    protected boolean isFlying() { return true; }

    @Override
    public void tick() {
        super.tick();
        if (!isFlying() || isRemoved()) {
            return;
        }
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) {
            to = block.getLocation().subtract(motion.normalize().scale(0.2));
        }
        AABB swept = getBoundingBox().expandTowards(to.subtract(from)).inflate(0.3);
        LivingEntity hit = null;
        double best = Double.MAX_VALUE;
        // The owner is skipped for a fixed five ticks, not until the projectile has left the
        // owner's box as in the game.
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, swept,
                e -> e.isAlive() && !e.isSpectator() && (e != owner || tickCount > 5))) {
            double d = entity.distanceToSqr(from);
            if (d < best) {
                best = d;
                hit = entity;
            }
        }
        if (hit != null) {
            setPos(hit.getX(), hit.getY() + hit.getBbHeight() / 2, hit.getZ());
            onHitEntity(hit);
            return;
        }
        setPos(to);
        if (block.getType() != HitResult.Type.MISS) {
            onHitBlock(block);
            return;
        }
        // Drag stays 0.99 in water too; the game's projectiles slow much more there.
        setDeltaMovement(motion.scale(0.99).add(0.0, -getGravity(), 0.0));
    }

    protected abstract void onHitEntity(LivingEntity target);

    protected abstract void onHitBlock(BlockHitResult hit);
}
