// Stand-in for Minecraft's BlockEntityRenderDispatcher: finds each block entity's renderer and draws it at its block.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        providers.put(type, provider);
    }

    public void bake() {
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
        providers.forEach((type, provider) -> renderers.put(type, provider.m_173570_(context)));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityRenderer<T> renderer(T blockEntity) {
        return (BlockEntityRenderer<T>) renderers.get(blockEntity.m_58903_());
    }

    /**
     * Unlike Minecraft's dispatcher, this stub takes the light from the caller and skips the
     * renderer's view-distance check.
     */
    public <T extends BlockEntity> void render(T blockEntity, BlockEntityRenderer<T> renderer, Vec3 cam, float pt,
                                               PoseStack pose, MultiBufferSource buffers, int light) {
        BlockPos pos = blockEntity.m_58899_();
        int depth = pose.depth();
        pose.m_85836_();
        pose.m_85837_(pos.m_123341_() - cam.f_82479_, pos.m_123342_() - cam.f_82480_, pos.m_123343_() - cam.f_82481_);
        renderer.m_6922_(blockEntity, pt, pose, buffers, light, OverlayTexture.f_118083_);
        // Minecraft does not check the pose stack depth here, but this stub throws when a renderer
        // leaves it unbalanced.
        if (pose.depth() != depth + 1) {
            throw new IllegalStateException(renderer.getClass().getSimpleName() + " left the pose stack unbalanced");
        }
        pose.m_85849_();
    }
}
