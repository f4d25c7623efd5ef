// Stand-in for Minecraft's BlockState: a block as placed in the world (the stand-in's blocks have one state each).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockState {
    public final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean m_60795_() { return block == Blocks.AIR; }

    public float m_60800_(Level level, BlockPos pos) { return block.hardness; }

    @Override
    public String toString() { return String.valueOf(ForgeRegistries.BLOCKS.getKey(block)); }
}
