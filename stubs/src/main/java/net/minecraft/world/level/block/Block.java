// Stand-in for Minecraft's Block: a kind of block, its hardness and its (single) state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState state = new BlockState(this);

    public Block(Properties properties) { super(properties); }

    public BlockState m_49966_() { return state; }
}
