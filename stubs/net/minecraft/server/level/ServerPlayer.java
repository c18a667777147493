// Stand-in for Minecraft's server player: the state that the mod reads and sets; what it receives is printed.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.GameType;

public final class ServerPlayer extends Player {
    public final String name;
    public ServerGamePacketListenerImpl f_8906_;
    public int f_19802_;
    public GameType mode = GameType.SURVIVAL;
    public BlockPos respawnPos;
    public double x, y, z;
    public int air = 300;
    private final Inventory inventory = new Inventory();
    private final FoodData food = new FoodData();
    private final AttributeInstance maxHealth = new AttributeInstance();
    private ServerLevel level;
    private float health = 20.0F;
    private float yaw, pitch;

    // A new player stands at its respawn position, or else at the world spawn.
    public ServerPlayer(ServerLevel level, String name, BlockPos respawnPos) {
        this.name = name;
        this.respawnPos = respawnPos;
        BlockPos at = respawnPos != null ? respawnPos : level.m_220360_();
        m_8999_(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
    }

    public void connect() { f_8906_ = new ServerGamePacketListenerImpl(this); }

    @Override
    public String toString() {
        return name + " online=" + (f_8906_ != null) + " " + mode + " health=" + health + "/" + m_21233_() + " at " + x + " " + y + " " + z
                + " food=" + food.level + " air=" + air + " invulnerable=" + f_19802_ + " items=" + inventory.items;
    }

    public boolean m_7500_() { return mode == GameType.CREATIVE; }
    public boolean m_5833_() { return mode == GameType.SPECTATOR; }
    public void m_143403_(GameType mode) { this.mode = mode; }
    public ServerLevel m_284548_() { return level; }
    public ServerLevel m_9236_() { return level; }
    public Inventory m_150109_() { return inventory; }
    /**
     * Reads only the attribute's base value, while the game's max health also counts modifiers.
     */
    public float m_21233_() { return (float) maxHealth.m_22115_(); }
    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    /**
     * Takes the attribute's name where the game takes the attribute itself; any attribute but max
     * health gives null.
     */
    public AttributeInstance m_21051_(String attribute) { return Attributes.f_22276_.equals(attribute) ? maxHealth : null; }
    public void m_213846_(Component message) { m_5661_(message, false); }
    // An offline player receives nothing.
    public void m_5661_(Component message, boolean actionBar) { if (f_8906_ != null) System.out.println("[" + name + (actionBar ? " actionbar] " : " chat] ") + message.getString()); }
    public String m_8963_() { return MinecraftServer.OVERWORLD; }
    public BlockPos m_8961_() { return respawnPos; }
    public void m_8127_() { }
    public void m_21219_() { }
    public void m_20095_() { }
    public void m_20301_(int air) { this.air = air; }
    public int m_6062_() { return 300; }
    public FoodData m_36324_() { return food; }
    public void m_20334_(double x, double y, double z) { }
    public void m_183634_() { }
    public float m_146908_() { return yaw; }
    public float m_146909_() { return pitch; }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
