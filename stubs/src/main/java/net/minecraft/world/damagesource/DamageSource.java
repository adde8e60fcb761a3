// Stand-in for Minecraft's DamageSource (the game can't be had here): the kind of damage (its message id) and the
// entities behind it; damage types are not data-driven here.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final boolean bypassesInvulnerability;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    /** The entity responsible (the shooter of an arrow, the attacker). */
    public Entity getEntity() { return causingEntity; }
    public boolean bypassesInvulnerability() { return bypassesInvulnerability; }
    /** Damage over time and starving ignore the hurt cooldown. */
    public boolean bypassesCooldown() { return bypassesInvulnerability || "starve".equals(msgId); }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
