// Stand-in for Minecraft's DamageSources (the game can't be had here): the damage sources maze_escape and the
// stand-in use.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    /**
     * The registries are ignored and each call builds a new DamageSource, whereas Minecraft's
     * DamageSources builds its fixed sources once from the damage type registry and reuses them.
     */
    public DamageSources(RegistryAccess registries) {
    }

    private static DamageSource of(String msgId) {
        return new DamageSource(msgId, null, null, false);
    }

    public DamageSource generic() { return of("generic"); }
    public DamageSource genericKill() { return new DamageSource("genericKill", null, null, true); }
    public DamageSource magic() { return of("magic"); }
    public DamageSource dryOut() { return of("dryout"); }
    public DamageSource stalagmite() { return of("stalagmite"); }
    public DamageSource lightningBolt() { return of("lightningBolt"); }
    public DamageSource fall() { return of("fall"); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob, false); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player, false); }
    public DamageSource arrow(AbstractArrow arrow, Entity owner) { return new DamageSource("arrow", arrow, owner, false); }
    public DamageSource thrown(Entity projectile, Entity owner) { return new DamageSource("thrown", projectile, owner, false); }
}
