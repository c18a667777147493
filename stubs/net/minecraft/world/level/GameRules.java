// Stand-in for Minecraft's game rules: boolean rules by name, false until set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public final class GameRules {
    public static final String f_46133_ = "keepInventory";
    public final Map<String, Boolean> rules = new HashMap<>();

    public boolean m_46207_(String key) { return rules.getOrDefault(key, false); }
}
