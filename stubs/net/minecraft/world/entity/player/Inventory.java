// Stand-in for Minecraft's player inventory: item names.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

public final class Inventory {
    public final List<String> items = new ArrayList<>();

    public void m_36071_() { items.clear(); }
}
