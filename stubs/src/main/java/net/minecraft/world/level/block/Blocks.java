// Stand-in for Minecraft's Blocks: the vanilla blocks of the stand-in world (registered by Bootstrap; f_50652_'s id is its field name).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block(BlockBehaviour.Properties.of(0));
    public static final Block STONE = new Block(BlockBehaviour.Properties.of(1.5F));
    public static final Block BEDROCK = new Block(BlockBehaviour.Properties.of(-1));
    public static final Block f_50652_ = new Block(BlockBehaviour.Properties.of(2));
}
