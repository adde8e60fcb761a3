// Stand-in for Minecraft's RegistryAccess (the game can't be had here). In the stand-in every registry kind,
// data-driven ones too (biomes, structures, features, loot tables), lives in BuiltInRegistries.REGISTRY and is
// filled by whoever loads that data; registryOrThrow makes an empty one for a kind nobody filled yet.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() {};

    @SuppressWarnings({"unchecked", "rawtypes"})
    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.of((Registry<E>) BuiltInRegistries.getOrCreate((ResourceKey) key));
    }

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }
}
