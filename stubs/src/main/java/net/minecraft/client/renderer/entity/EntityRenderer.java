// Stand-in for Minecraft's EntityRenderer: draws one kind of entity; the base draws nothing of its own.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /**
     * The camera coordinates are ignored here, unlike Minecraft, which first checks the entity's
     * render distance.
     */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        double radius = Math.max(entity.m_20205_(), entity.m_20206_());
        return frustum.sees(entity.m_20182_().m_82520_(0, entity.m_20206_() / 2, 0), radius);
    }

    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
    }

    public abstract ResourceLocation m_5478_(T entity);
}
