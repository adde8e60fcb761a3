// Stand-in for Minecraft's GameRules (the game can't be had here): only what maze_escape uses.
// Integer and boolean rules kept per level; the host reads RULE_DAYLIGHT and RULE_RANDOMTICKING when ticking.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<IntegerValue> RULE_RANDOMTICKING = new Key<>("randomTickSpeed", 3);
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory", false);

    private final Map<Key<?>, Object> values = new HashMap<>();

    public int getInt(Key<IntegerValue> key) { return (Integer) values.getOrDefault(key, key.defaultValue); }

    public boolean getBoolean(Key<BooleanValue> key) { return (Boolean) values.getOrDefault(key, key.defaultValue); }

    public void set(Key<?> key, Object value) { values.put(key, value); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Object defaultValue;

        Key(String id, Object defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class IntegerValue extends Value<IntegerValue> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
    }
}
