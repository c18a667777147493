// Stand-in for Minecraft's attribute instance: the max-health base value, without modifiers.
package net.minecraft.world.entity.ai.attributes;

public final class AttributeInstance {
    private double base = 20.0;

    public double m_22115_() { return base; }
    public void m_22100_(double base) { this.base = base; }
}
