/*
 * A block entity with no data of its own that exists at each veil block so DomainVeilRenderer can
 * draw it. Its type comes from DOMAIN_VEIL_BE, which must already be registered when the
 * constructor runs.
 */
package net.privomex.cursedperfection.block.entity;

import net.privomex.cursedperfection.CursedPerfection;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class DomainVeilBlockEntity extends BlockEntity {
    public DomainVeilBlockEntity(BlockPos pos, BlockState state) {
        super(CursedPerfection.DOMAIN_VEIL_BE.get(), pos, state);
    }
}
