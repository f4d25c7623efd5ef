package net.privomex.cursedperfection.block;

import net.privomex.cursedperfection.block.entity.DomainVeilBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The domain's shell block. It holds a DomainVeilBlockEntity so DomainVeilRenderer has something
 * to draw the domain's sky on.
 */
public class DomainVeilBlock extends Block implements EntityBlock {

    public DomainVeilBlock() {
        super(BlockBehaviour.Properties.m_284310_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DomainVeilBlockEntity(pos, state);
    }
}
