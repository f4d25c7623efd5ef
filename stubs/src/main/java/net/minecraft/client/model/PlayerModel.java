// Stand-in for Minecraft's PlayerModel: the humanoid player body (wide or slim arms) and the skin's outer layer, with its walk and look pose.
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
    public final ModelPart f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;
    public final ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_;
    private final ModelPart root;

    public PlayerModel(ModelPart root) {
        this.root = root;
        f_102808_ = root.m_171324_("head");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    /**
     * The overlay cube is part of the head here, while Minecraft's player mesh keeps it as a
     * separate hat part and also has ear and cloak parts, which this layer lacks.
     */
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
        root.m_171599_("jacket", CubeListBuilder.m_171558_().m_171514_(16, 32).m_171481_(-4.25f, -0.25f, -2.25f, 8.5f, 12.5f, 4.5f),
                PartPose.f_171404_);
        root.m_171599_("right_sleeve", CubeListBuilder.m_171558_().m_171514_(40, 32)
                .m_171481_(-arm + 0.75f, -2.25f, -2.25f, arm + 0.5f, 12.5f, 4.5f), PartPose.m_171419_(-5, slim ? 2.5f : 2, 0));
        root.m_171599_("left_sleeve", CubeListBuilder.m_171558_().m_171514_(48, 48)
                .m_171481_(-1.25f, -2.25f, -2.25f, arm + 0.5f, 12.5f, 4.5f), PartPose.m_171419_(5, slim ? 2.5f : 2, 0));
        root.m_171599_("right_pants", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-2.25f, -0.25f, -2.25f, 4.5f, 12.5f, 4.5f),
                PartPose.m_171419_(-1.9f, 12, 0));
        root.m_171599_("left_pants", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171481_(-2.25f, -0.25f, -2.25f, 4.5f, 12.5f, 4.5f),
                PartPose.m_171419_(1.9f, 12, 0));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        for (ModelPart part : new ModelPart[]{f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_}) {
            part.resetPose();
        }
        f_102808_.f_104204_ = (float) Math.toRadians(netHeadYaw);
        f_102808_.f_104203_ = (float) Math.toRadians(headPitch);
        // Limbs swing by the sine of limbSwing times 0.6 here, while Minecraft's HumanoidModel
        // uses a cosine of limbSwing times 0.6662 and also poses crouching, riding and attacks,
        // which this stub skips.
        float swing = Mth.m_14031_(limbSwing * 0.6f) * limbSwingAmount;
        f_102811_.f_104203_ = swing;
        f_102812_.f_104203_ = -swing;
        f_102813_.f_104203_ = -swing * 1.4f;
        f_102814_.f_104203_ = swing * 1.4f;
        f_102811_.f_104205_ = Mth.m_14031_(ageInTicks * 0.07f) * 0.05f + 0.05f;
        f_102812_.f_104205_ = -f_102811_.f_104205_;
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103378_.m_104315_(f_102810_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        root.m_104306_(pose, vc, light, overlay, r, g, b, a);
    }

    public String rotations() {
        return "head " + f_102808_.rotation() + ", body " + f_102810_.rotation() + ", right arm " + f_102811_.rotation()
                + ", left arm " + f_102812_.rotation() + ", right leg " + f_102813_.rotation()
                + ", left leg " + f_102814_.rotation() + "; jacket " + f_103378_.rotation()
                + ", right sleeve " + f_103375_.rotation() + ", left sleeve " + f_103374_.rotation()
                + ", right trouser leg " + f_103377_.rotation() + ", left trouser leg " + f_103376_.rotation();
    }
}
