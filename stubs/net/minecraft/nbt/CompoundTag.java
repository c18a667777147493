// Stand-in for Minecraft's NBT compound: named int and compound tags.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public final class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    // 10 is the game's type id of a compound, the only type the mod asks for.
    public boolean m_128425_(String key, int type) { return type == 10 && tags.get(key) instanceof CompoundTag; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }
    public void m_128365_(String key, CompoundTag tag) { tags.put(key, tag); }
    public int m_128451_(String key) { return tags.get(key) instanceof Integer value ? value : 0; }
    public void m_128405_(String key, int value) { tags.put(key, value); }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag instanceof CompoundTag compound ? compound.m_6426_() : tag));
        return copy;
    }
}
