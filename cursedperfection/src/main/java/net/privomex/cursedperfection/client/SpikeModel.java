/*
 * Defines and draws the spike's geometry. createLayer builds one part named spike holding two
 * boxes on a 64x64 texture, and the constructor looks that part up by the same name from the baked
 * root. Rendering draws the part with whatever pose, light and colour the caller supplies. The
 * animation hook is empty, so all motion comes from the caller's transforms.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.privomex.cursedperfection.entity.SpikeEntity;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** A thick 3x3 shaft along -Z plus a thin 1x1 needle beyond it. */
public class SpikeModel extends EntityModel<SpikeEntity> {
    private final ModelPart spike;

    public SpikeModel(ModelPart root) {
        // The name must match the one registered in createLayer, or the lookup finds no part.
        this.spike = root.m_171324_("spike");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The shaft spans z -24 to 0 and the needle z -38 to -24, so the boxes meet end to end and
        // the origin sits at the spike's base. The shaft's unwrapped UV region is 27 pixels tall,
        // so starting the needle at row 28 keeps the two regions apart.
        root.m_171599_("spike",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-1.5F, -1.5F, -24.0F, 3, 3, 24)
                        .m_171514_(0, 28).m_171481_(-0.5F, -0.5F, -38.0F, 1, 1, 14),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(SpikeEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        this.spike.m_104306_(pose, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
