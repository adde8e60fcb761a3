// Stand-in for Minecraft's AttributeInstance (the game can't be had here): an entity's base value of one attribute.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public void setBaseValue(double value) { baseValue = value; }
    public double getValue() { return attribute.value().sanitizeValue(baseValue); }
}
