// Stand-in for Minecraft's PlayerModel: the humanoid player body (wide or slim arms) with its walk and look pose.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, leftLeg;
    private final ModelPart root;

    public PlayerModel(ModelPart root) {
        this.root = root;
        f_102808_ = root.m_171324_("head");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition layer(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        float arm = slim ? 3 : 4;
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4, -8, -4, 8, 8, 8)
                .m_171514_(32, 0).m_171481_(-4.5f, -8.5f, -4.5f, 9, 9, 9), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171481_(-4, 0, -2, 8, 12, 4),
                PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171481_(-arm + 1, -2, -2, arm, 12, 4),
                PartPose.m_171419_(-5, slim ? 2.5f : 2, 0));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(32, 48).m_171481_(-1, -2, -2, arm, 12, 4),
                PartPose.m_171419_(5, slim ? 2.5f : 2, 0));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(-2, 0, -2, 4, 12, 4),
                PartPose.m_171419_(-1.9f, 12, 0));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(16, 48).m_171481_(-2, 0, -2, 4, 12, 4),
                PartPose.m_171419_(1.9f, 12, 0));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        for (ModelPart part : new ModelPart[]{f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, leftLeg}) {
            part.resetPose();
        }
        f_102808_.f_104204_ = (float) Math.toRadians(netHeadYaw);
        f_102808_.f_104203_ = (float) Math.toRadians(headPitch);
        float swing = Mth.m_14031_(limbSwing * 0.6f) * limbSwingAmount;
        f_102811_.f_104203_ = swing;
        f_102812_.f_104203_ = -swing;
        f_102813_.f_104203_ = -swing * 1.4f;
        leftLeg.f_104203_ = swing * 1.4f;
        f_102811_.f_104205_ = Mth.m_14031_(ageInTicks * 0.07f) * 0.05f + 0.05f;
        f_102812_.f_104205_ = -f_102811_.f_104205_;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        root.m_104306_(pose, vc, light, overlay, r, g, b, a);
    }

    public String rotations() {
        return "head " + f_102808_.rotation() + ", body " + f_102810_.rotation() + ", right arm " + f_102811_.rotation()
                + ", left arm " + f_102812_.rotation() + ", right leg " + f_102813_.rotation()
                + ", left leg " + leftLeg.rotation();
    }
}
