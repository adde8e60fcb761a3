// Stand-in for Minecraft's MappedRegistry (the game can't be had here): an insertion-ordered registry, with an
// optional default entry returned for unknown ids (as the block and item registries fall back to air).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Adds (or replaces) an entry; returns its holder, the same object for the key on every call. */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        Holder.Reference<T> ref = byId.get(entryKey.location());
        if (ref == null) {
            ref = new Holder.Reference<>(entryKey, value);
            byId.put(entryKey.location(), ref);
        } else {
            // Minecraft's registry throws on a duplicate key or value and refuses writes once
            // frozen; here a repeated key rebinds the existing holder and moves the new value to
            // the end of the iteration order, with no freeze check.
            if (ref.isBound()) {
                byValue.remove(ref.value());
                byIndex.remove(ref.value());
            }
            ref.bindValue(value);
        }
        byValue.put(value, ref);
        byIndex.add(value);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    private T defaultValue() {
        Holder.Reference<T> ref = defaultId == null ? null : byId.get(defaultId);
        return ref != null && ref.isBound() ? ref.value() : null;
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref != null && ref.isBound() ? ref.value() : defaultValue();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return entryKey == null ? defaultValue() : get(entryKey.location());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref != null && ref.isBound();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.location())).filter(Holder.Reference::isBound);
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return self.key;
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return self.byId.values().stream().filter(Holder.Reference::isBound).collect(Collectors.toList()).stream();
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
                return self.getHolder(k);
            }
        };
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(byIndex).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
