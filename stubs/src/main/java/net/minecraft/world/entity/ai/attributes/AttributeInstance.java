package net.minecraft.world.entity.ai.attributes;

/** Stand-in for Minecraft's AttributeInstance: an entity's value of one attribute (no modifiers). */
public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) {
        this.base = base;
    }

    /** setBaseValue */
    public void m_22100_(double value) {
        base = value;
    }

    public double getValue() {
        return base;
    }
}
