// Stand-in for Minecraft's player with Forge's persistent data.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public abstract class Player {
    private final CompoundTag persistentData = new CompoundTag();

    public CompoundTag getPersistentData() { return persistentData; }
}
