package net.talrizo.maze_escape.effect;

import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.common.EffectCure;

/**
 * A harmful effect with no cures attached to it.
 */
public class SculkInfectionEffect extends MobEffect {

    //sculk ink blue
    private static final int COLOR = 0x0D4F5C;

    public SculkInfectionEffect() {
        // HARMFUL category with the fixed COLOR; the empty cure set below is what keeps milk from
        // clearing it, not the category.
        super(MobEffectCategory.HARMFUL, COLOR);
    }

    // no cures are registered, so milk and similar cures can't remove it
    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) {
    }
}
