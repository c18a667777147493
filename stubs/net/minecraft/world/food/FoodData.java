// Stand-in for Minecraft's food data.
package net.minecraft.world.food;

public final class FoodData {
    public int level = 20;

    public void m_38705_(int level) { this.level = level; }
    // Nothing here reads saturation.
    public void m_38717_(float saturation) { }
}
