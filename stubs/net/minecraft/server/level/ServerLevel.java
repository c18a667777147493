// Stand-in for Minecraft's server level: a flat world, stone below y 64 and air from 64 up, with the blocks set over it.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;

public final class ServerLevel {
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final GameRules rules = new GameRules();
    private final MinecraftServer server;
    private final boolean hardcore;

    public ServerLevel(MinecraftServer server, boolean hardcore) {
        this.server = server;
        this.hardcore = hardcore;
    }

    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, pos.m_123342_() < 64 ? BlockState.STONE : BlockState.AIR); }
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public BlockPos m_220360_() { return new BlockPos(0, 64, 0); }
    // The level holds its own level data here.
    public ServerLevel m_6106_() { return this; }
    public boolean m_5466_() { return hardcore; }
    public MinecraftServer m_7654_() { return server; }
    public GameRules m_46469_() { return rules; }
}
