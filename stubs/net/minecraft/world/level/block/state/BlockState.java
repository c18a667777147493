// Stand-in for Minecraft's block state, answering for its collision shape and fluid state too: air, stone, water.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

public enum BlockState {
    AIR, STONE, WATER;

    public boolean m_60783_(ServerLevel level, BlockPos pos, Direction face) { return this == STONE; }
    public BlockState m_60812_(ServerLevel level, BlockPos pos) { return this; }
    public boolean m_83281_() { return this != STONE; }
    public BlockState m_60819_() { return this; }
    public boolean m_76178_() { return this != WATER; }
}
