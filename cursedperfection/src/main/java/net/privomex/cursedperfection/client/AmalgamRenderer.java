/*
 * Draws an Amalgam entity with AmalgamModel. It pushes a pose, lifts, turns and scales it, then
 * updates the segment animation from the entity's tick count plus the partial tick. It renders the
 * model into a buffer for TEXTURE and pops the pose. Only after that does it let the base renderer
 * do its own work.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.privomex.cursedperfection.CursedPerfection;
import net.privomex.cursedperfection.entity.AmalgamEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class AmalgamRenderer extends EntityRenderer<AmalgamEntity> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation(CursedPerfection.MODID, "textures/entity/amalgam.png");
    private final AmalgamModel model;

    public AmalgamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new AmalgamModel(ctx.m_174023_(PerfectionClient.AMALGAM_LAYER));
    }

    @Override
    public void m_7392_(AmalgamEntity entity, float entityYaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_85837_(0, 2.6, 0); // model origin sits near the ground; lift to the body
        // The yaw-dependent turn is applied first, then a fixed half turn about a second axis.
        // Swapping them would change the final orientation.
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - entityYaw));
        pose.m_252781_(Axis.f_252403_.m_252977_(180f));
        // The scale comes after the lift, so the 2.6 offset itself is not scaled, but every model
        // unit drawn afterwards is scaled by 1.7.
        float scale = 1.7f;
        pose.m_85841_(scale, scale, scale);
        // AmalgamModel reads only the entity and the age argument, so the four zeros have no
        // effect.
        model.m_6973_(entity, 0, 0, entity.f_19797_ + partialTick, 0, 0);
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(TEXTURE)),
                light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        // Popping before super hands the base renderer the unmodified pose.
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(AmalgamEntity entity) {
        return TEXTURE;
    }
}
