// Stand-in for Minecraft's IntegerProperty (the game can't be had here): values min..max.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;
    private final int max;

    /**
     * Has no range check: the game rejects a negative min or a max not above min, while here max
     * below min gives an empty value list.
     */
    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        this.max = max;
        List<Integer> v = new ArrayList<>();
        for (int i = min; i <= max; i++) v.add(i);
        values = List.copyOf(v);
    }

    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }

    public int getMax() { return max; }

    @Override public List<Integer> getPossibleValues() { return values; }

    @Override public String getName(Integer value) { return value.toString(); }
}
