// Stand-in for Forge's death event.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public final class LivingDeathEvent extends Event {
    private final Player entity;

    /**
     * Forge's takes any living entity and a damage source; this one takes only a player.
     */
    public LivingDeathEvent(Player entity) { this.entity = entity; }

    public Player getEntity() { return entity; }
}
