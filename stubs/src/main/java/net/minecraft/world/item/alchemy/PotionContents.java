// Stand-in for Minecraft's PotionContents (the game can't be had here): which potion a bottle holds.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Holds only an optional potion, without vanilla's custom colour and custom effects.
 */
public record PotionContents(Optional<Holder<Potion>> potion) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().value() == other.value();
    }

    public List<MobEffectInstance> getAllEffects() {
        return potion.map(p -> p.value().getEffects()).orElse(List.of());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PotionContents other && potion.map(Holder::value).equals(other.potion.map(Holder::value));
    }

    @Override
    public int hashCode() {
        return potion.map(p -> p.value().hashCode()).orElse(0);
    }
}
