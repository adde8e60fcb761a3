// Stand-in for NeoForge's EffectCure (NeoForge can't be had here): a named way of curing a mob effect.
package net.neoforged.neoforge.common;

public record EffectCure(String name) {
    public static EffectCure get(String name) {
        return new EffectCure(name);
    }
}
