// Stand-in for Minecraft's MobEffect (the game can't be had here): a kind of status effect, with the cures
// (NeoForge's EffectCure) that clear it; by default milk and a totem do.
package net.minecraft.world.effect;

import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }


    /** Whether applyEffectTick runs this tick (never, for the plain effects here). */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) {
        cures.add(EffectCure.get("milk"));
        cures.add(EffectCure.get("protected_by_totem"));
    }
}
