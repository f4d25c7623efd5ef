// Stand-in for Minecraft's BlockHitResult: a ray's hit on a block face, or its miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction side;
    private final BlockPos pos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction side, BlockPos pos, boolean miss) {
        super(location);
        this.side = side;
        this.pos = pos;
        this.miss = miss;
    }

    @Override
    public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
