// Stand-in for Minecraft's player connection: a disconnect prints its reason and takes the player offline.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void m_9942_(Component reason) {
        System.out.println("[" + player.name + " kicked] " + reason.getString());
        player.f_8906_ = null;
    }
}
