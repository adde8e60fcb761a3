// Stand-in for Minecraft's AbstractArrow (the game can't be had here): hurts the living entity it hits by its speed
// times its base damage, sticks in blocks (removed after a minute); picking arrows back up is not rebuilt.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private static final double BASE_DAMAGE = 2.0;
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        setPos(x, y, z);
    }

    @Override
    protected boolean isFlying() { return !inGround; }

    @Override
    public void tick() {
        super.tick();
        if (inGround && tickCount > 1200) {
            discard();
        }
    }

    @Override
    protected void onHitEntity(LivingEntity target) {
        float speed = (float) getDeltaMovement().length();
        int damage = (int) Math.ceil(Math.max(0.0, speed * BASE_DAMAGE));
        target.hurt(damageSources().arrow(this, getOwner()), damage);
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        inGround = true;
        setDeltaMovement(0.0, 0.0, 0.0);
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
