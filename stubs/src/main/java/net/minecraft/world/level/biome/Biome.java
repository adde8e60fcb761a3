// Stand-in for Minecraft's Biome (the game can't be had here): a named biome; holders are decoded from ids.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class Biome {
    private static final Map<ResourceLocation, Holder<Biome>> BY_ID = new ConcurrentHashMap<>();
    public static final Codec<Holder<Biome>> CODEC = ResourceLocation.CODEC.xmap(Biome::holder, holder -> holder.value().id);

    private final ResourceLocation id;

    private Biome(ResourceLocation id) {
        this.id = id;
    }

    /** The one holder of the biome with this id. */
    public static Holder<Biome> holder(ResourceLocation id) {
        return BY_ID.computeIfAbsent(id, key -> Holder.direct(new Biome(key)));
    }

    public ResourceLocation id() { return id; }

    @Override
    public String toString() { return "Biome[" + id + "]"; }
}
