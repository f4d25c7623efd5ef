/*
 * Draws a FleshGrowthEntity as a clump of three boxes that grows from nothing and then pulses.
 * createLayer defines the boxes, and the constructor bakes them through
 * PerfectionClient.FLESHGROWTH_LAYER into the private LumpModel. m_7392_ derives a grow factor and
 * a pulse factor from the entity's tick age, then draws the model with a fixed light value. The
 * texture path is the same one GrabArmRenderer uses.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.privomex.cursedperfection.entity.FleshGrowthEntity;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders Fleshgrowth entities as a pulsating flesh lump that grows in over
 * its first ticks.
 */
public class FleshGrowthRenderer extends EntityRenderer<FleshGrowthEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("cursedperfection", "textures/entity/grabarm.png");

    private final LumpModel model;

    public FleshGrowthRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new LumpModel(context.m_174023_(PerfectionClient.FLESHGROWTH_LAYER));
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // A 6-unit core centred on the origin, a 4-unit knob offset on y and a 3-unit knob offset
        // on x and z, each with its own texture offset.
        root.m_171599_("lump", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-3, -3, -3, 6, 6, 6)
                        .m_171514_(0, 24).m_171481_(-1.5f, -5.5f, -1.5f, 4, 4, 4)
                        .m_171514_(24, 24).m_171481_(-4.5f, -1, 0.5f, 3, 3, 3),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public void m_7392_(FleshGrowthEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // t is ticks plus the partial tick, and grow reaches 1 at t = 4; for example, t = 2 gives
        // half size.
        float t = entity.f_19797_ + partialTick;
        float grow = Math.min(t / 4f, 1f);
        // pulse ranges from 0.88 to 1.12 and multiplies grow on all three axes alike.
        float pulse = 1f + Mth.m_14031_(t * 0.9f) * 0.12f;
        pose.m_85836_();
        pose.m_85837_(0.0, 0.2, 0.0);
        // The value from m_19879_ times 89, mod 360, gives each entity a fixed heading that
        // differs from its neighbours; for example, 5 gives 85 degrees.
        pose.m_252781_(Axis.f_252436_.m_252977_(entity.m_19879_() * 89 % 360));
        pose.m_85841_(grow * pulse, grow * pulse, grow * pulse);
        // A fixed light value replaces the light argument, so the lump's brightness doesn't follow
        // its surroundings.
        this.model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(TEXTURE)), 0xF000F0,
                OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        pose.m_85849_();
        // Called with the pose back as it was on entry, so the lump's transforms don't reach it.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(FleshGrowthEntity entity) {
        return TEXTURE;
    }

    private static final class LumpModel extends EntityModel<FleshGrowthEntity> {
        private final ModelPart lump;

        LumpModel(ModelPart root) {
            this.lump = root.m_171324_("lump");
        }

        /**
         * Left empty because the lump has no animated parts; all motion comes from the pose set in
         * m_7392_.
         */
        @Override
        public void m_6973_(FleshGrowthEntity entity, float limbSwing, float limbSwingAmount,
                            float ageInTicks, float netHeadYaw, float headPitch) {
        }

        /**
         * Passes colour and alpha straight to the lump part; the renderer passes 1 for each.
         */
        public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                            float r, float g, float b, float a) {
            this.lump.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        }
    }
}
