package net.talrizo.maze_escape.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.talrizo.maze_escape.effect.SculkInfectionEffect;

public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "maze_escape");

    /**
     * Registered as "maze_escape:sculk_infection". The constructor reference runs when the
     * registry is filled, not when the class loads.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SCULK_INFECTION =
            EFFECTS.register("sculk_infection", SculkInfectionEffect::new);

    private ModEffects() {
    }
}
