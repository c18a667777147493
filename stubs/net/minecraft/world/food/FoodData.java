// Stand-in for Minecraft's food data.
package net.minecraft.world.food;

public final class FoodData {
    public int level = 20;
    public float saturation = 5.0F;

    public void m_38705_(int level) { this.level = level; }
    public void m_38717_(float saturation) { this.saturation = saturation; }
}
