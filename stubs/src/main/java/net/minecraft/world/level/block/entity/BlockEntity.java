// Stand-in for Minecraft's BlockEntity: the extra object an entity block keeps at its position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos pos;
    /**
     * Final here, while Minecraft's BlockEntity can swap its state through setBlockState.
     */
    private final BlockState state;
    private Level level;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.pos = pos;
        this.state = state;
    }

    public BlockEntityType<?> m_58903_() { return type; }

    public BlockState state() { return state; }

    public void setLevel(Level level) { this.level = level; }

    public Level m_58904_() { return level; }

    public BlockPos m_58899_() { return pos; }
}
