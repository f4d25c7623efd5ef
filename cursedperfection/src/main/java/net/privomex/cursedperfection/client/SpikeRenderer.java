/*
 * Draws a spike entity with SpikeModel, taken from the baked layer PerfectionClient.SPIKE_LAYER.
 * The model's length along -Z is scaled by a factor computed from the entity's tick age, so the
 * spike shoots out and pulls back. Each frame pushes a pose, lifts to mid-height, rotates to the
 * entity's yaw and pitch, scales, draws, and pops before handing off to the base renderer.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.privomex.cursedperfection.entity.SpikeEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the spike oriented along the entity's rotation, growing out over the
 * first 3 ticks and retracting between ticks 6 and 9.
 */
public class SpikeRenderer extends EntityRenderer<SpikeEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("cursedperfection", "textures/entity/spike.png");
    private final SpikeModel model;

    public SpikeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new SpikeModel(context.m_174023_(PerfectionClient.SPIKE_LAYER));
    }

    @Override
    public void m_7392_(SpikeEntity entity, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Adding the partial tick makes the scale change smoothly between game ticks.
        float t = entity.f_19797_ + partialTick;
        float grow = Math.min(t / 3.0F, 1.0F);
        float retract = Math.min(Math.max((9.0F - t) / 3.0F, 0.0F), 1.0F);
        // Worked values: at t=1.5, grow=0.5 and retract=1, giving out=0.5. At t=4 both factors are
        // 1. At t=7.5 retract is 0.5. From t=9 on, retract is 0, and the 0.02 floor keeps a sliver
        // instead of a zero-length scale.
        float out = Math.max(Math.min(grow, retract), 0.02F);

        pose.m_85836_();
        // raise the model origin to the entity's mid-height
        pose.m_85837_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        // point the model's -Z axis along the entity's facing
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.m_146908_()));
        pose.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_()));
        pose.m_85841_(1.0F, 1.0F, out); // base stays at origin, spike extends outward
        this.model.m_6973_(entity, 0.0F, 0.0F, t, 0.0F, 0.0F);
        this.model.m_7695_(pose,
                buffers.m_6299_(RenderType.m_110458_(TEXTURE)),
                packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // The pop must pair with the push above so the rotation and scale don't leak into the base
        // renderer's drawing.
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(SpikeEntity entity) {
        return TEXTURE;
    }
}
