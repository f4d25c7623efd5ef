/*
 * Draws a GrabArmEntity as a stretched limb box that runs from its owner's shoulder point to a
 * fist box above the entity. m_7392_ finds the owner by UUID in the entity's level and
 * interpolates both positions by partialTick. It then lifts the fist along a rear-and-smash curve
 * from slamProgress, and aims and stretches the limb with a yaw and pitch computed from the gap.
 * All points are taken relative to the entity's interpolated position, which serves as the pose
 * origin.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.UUID;

import net.privomex.cursedperfection.entity.GrabArmEntity;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Renders Grab Arm projectiles as a long flesh limb stretching from the
 * caster's shoulder to the entity, with a fist at the far end.
 */
public class GrabArmRenderer extends EntityRenderer<GrabArmEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("cursedperfection", "textures/entity/grabarm.png");

    /**
     * A 7×7×16 box running from the origin along -Z, scaled in Z at render time so its length
     * matches the gap.
     */
    private final ModelPart limb;
    /**
     * A 14-unit cube centred on its own origin, drawn at the limb's far end.
     */
    private final ModelPart fist;

    public GrabArmRenderer(EntityRendererProvider.Context context) {
        super(context);
        ModelPart root = context.m_174023_(PerfectionClient.GRABARM_LAYER);
        this.limb = root.m_171324_("limb");
        this.fist = root.m_171324_("fist");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("limb", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-3.5f, -3.5f, -16, 7, 7, 16),
                PartPose.f_171404_);
        root.m_171599_("fist", CubeListBuilder.m_171558_()
                        .m_171514_(0, 24).m_171481_(-7, -7, -7, 14, 14, 14),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public void m_7392_(GrabArmEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        UUID ownerId = entity.ownerId();
        // With no owner id, or no such player in the level, nothing is drawn, not even the
        // superclass part.
        if (ownerId == null) return;
        Player owner = entity.m_9236_().m_46003_(ownerId);
        if (owner == null) return;

        Vec3 entityPos = new Vec3(
                Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
        // The shoulder point sits 0.35 below the owner's interpolated y plus m_20192_.
        Vec3 shoulder = new Vec3(
                Mth.m_14139_(partialTick, owner.f_19790_, owner.m_20185_()),
                Mth.m_14139_(partialTick, owner.f_19791_, owner.m_20186_()) + owner.m_20192_() - 0.35,
                Mth.m_14139_(partialTick, owner.f_19792_, owner.m_20189_()));

        // Slam pose: the fist rears up, then smashes down below its resting
        // height. Interpolated between ticks for smooth motion.
        Vec3 fistAt = entityPos.m_82520_(0, 1.0, 0);
        float slam = entity.slamProgress(partialTick);
        if (slam >= 0) { // negative = no slam → plain forward stab
            double lift;
            // Lift rises linearly to 1.6 at slam 0.40; at slam 0.2, k = 0.5 and lift = 0.8.
            if (slam < 0.40f) { // rear up
                float k = slam / 0.40f;
                lift = k * 1.6;
            } else { // smash down
                // Lift then falls from 1.6 to -0.4 by slam 1, so the fist ends 0.6 above the
                // entity instead of 1.0. At slam 0.7, k = 0.5 and lift = 0.8 - 0.2 = 0.6.
                float k = (slam - 0.40f) / 0.60f;
                lift = (1f - k) * 1.6 - 0.4 * k;
            }
            fistAt = fistAt.m_82520_(0, lift, 0);
        }

        // from and to are relative to the entity so they can be used directly as pose offsets; d
        // is the limb's direction and len its length.
        Vec3 from = shoulder.m_82546_(entityPos);
        Vec3 to = fistAt.m_82546_(entityPos);
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // Below 0.01 the limb is skipped along with the superclass render.
        if (len < 0.01) return;

        // The model extends along local -Z; point it at the target.
        float yawDeg = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        float pitchDeg = (float) Math.toDegrees(Math.atan2(d.f_82480_,
                Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));

        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        pose.m_85836_();
        pose.m_85837_(from.f_82479_, from.f_82480_, from.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - yawDeg));
        pose.m_252781_(Axis.f_252529_.m_252977_(pitchDeg));

        // A nested level, so the stretch applies only to the limb and not to the fist.
        pose.m_85836_();
        pose.m_85841_(1f, 1f, (float) len); // stretch the unit-length limb to full length
        this.limb.m_104301_(pose, buffer, light, OverlayTexture.f_118083_);
        pose.m_85849_();

        // Draw the fist at the far end of the limb.
        pose.m_85837_(0, 0, -len);
        this.fist.m_104301_(pose, buffer, light, OverlayTexture.f_118083_);
        pose.m_85849_();

        // Called with the pose restored to its entry state.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(GrabArmEntity entity) {
        return TEXTURE;
    }
}
