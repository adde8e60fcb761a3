// Stand-in for Minecraft's StateDefinition (the game can't be had here): the properties of a block and its canonical states.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    /** Makes the state object for an owner and one value per property (in definition order). */
    public interface Factory<O, S> {
        S create(O owner, StateDefinition<O, S> definition, Comparable<?>[] values);
    }

    private final O owner;
    private final Property<?>[] properties;
    private final Map<String, Property<?>> byName = new LinkedHashMap<>();
    private final Factory<O, S> factory;
    private final Map<List<Comparable<?>>, S> states = new ConcurrentHashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = properties.toArray(new Property<?>[0]);
        this.factory = factory;
        for (Property<?> p : properties) byName.put(p.getName(), p);
    }

    public Collection<Property<?>> getProperties() { return List.of(properties); }

    public Property<?> getProperty(String name) { return byName.get(name); }

    /** The state with the first value of every property. */
    public S any() {
        Comparable<?>[] values = new Comparable<?>[properties.length];
        for (int i = 0; i < values.length; i++) values[i] = properties[i].getPossibleValues().get(0);
        return state(values);
    }

    /** Index of a property in this definition, or -1. */
    public int indexOf(Property<?> property) {
        for (int i = 0; i < properties.length; i++) if (properties[i] == property) return i;
        for (int i = 0; i < properties.length; i++) if (properties[i].equals(property)) return i;
        return -1;
    }

    public Property<?> propertyAt(int index) { return properties[index]; }

    /** The canonical state for these values (one object per combination). */
    public S state(Comparable<?>[] values) {
        List<Comparable<?>> key = Arrays.asList(values.clone());
        S s = states.get(key);
        return s != null ? s : states.computeIfAbsent(key, k -> factory.create(owner, this, k.toArray(new Comparable<?>[0])));
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                if (byNameIn(p.getName())) throw new IllegalArgumentException(owner + " has property " + p.getName() + " twice");
                properties.add(p);
            }
            return this;
        }

        private boolean byNameIn(String name) {
            for (Property<?> p : properties) if (p.getName().equals(name)) return true;
            return false;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
