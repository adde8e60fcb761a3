// Stand-in for Minecraft's ThrownEnderpearl (the game can't be had here): where it lands, NeoForge's
// EntityTeleportEvent.EnderPearl is posted; unless cancelled the thrower is moved there and takes 5 damage.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    public ThrownEnderpearl(Level level, LivingEntity shooter) {
        this(EntityType.ENDER_PEARL, level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
    }

    @Override
    protected double getGravity() { return 0.03; }

    @Override
    protected void onHitEntity(LivingEntity target) {
        target.hurt(damageSources().thrown(this, getOwner()), 0.0f);
        land(null);
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        land(hit);
    }

    private void land(HitResult hit) {
        // Only a living server player thrower moves; the game also moves other owners and may
        // spawn an endermite.
        if (getOwner() instanceof ServerPlayer player && player.level() == level() && player.isAlive()) {
            EntityTeleportEvent.EnderPearl event = new EntityTeleportEvent.EnderPearl(player, getX(), getY(), getZ(), this, 5.0f, hit);
            if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
                player.teleportTo(event.getTargetX(), event.getTargetY(), event.getTargetZ());
                player.hurt(damageSources().fall(), event.getAttackDamage());
            }
        }
        discard();
    }
}
