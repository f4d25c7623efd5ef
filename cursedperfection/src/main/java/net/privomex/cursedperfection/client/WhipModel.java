/*
 * Builds a chain of box links as children of one chain part, each placed SPACING pixels further
 * along -Z, and draws the whole chain with the caller's pose and colour. Even-indexed links are
 * tall and thin, odd ones wide and flat. Each link is 7 px long, so with 6 px spacing neighbours
 * overlap by one pixel. The animation hook is empty.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.privomex.cursedperfection.entity.WhipEntity;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * A chain of {@link #LINKS} links laid along -Z, alternating between upright
 * and flat links.
 */
public class WhipModel extends EntityModel<WhipEntity> {
    /**
     * The last link's centre sits at -(LINKS-1)*SPACING, so with 22 links it is at -126 px and the
     * chain ends at -129.5.
     */
    public static final int LINKS = 22;
    public static final float SPACING = 6.0F; // px between link centres

    private final ModelPart chain;

    public WhipModel(ModelPart root) {
        this.chain = root.m_171324_("chain");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition chain = root.m_171599_("chain", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        for (int i = 0; i < LINKS; i++) {
            float z = -i * SPACING;
            // The upright link's UV region is 13 rows tall, so the flat link's offset at row 20
            // doesn't overlap it.
            CubeListBuilder cube = (i % 2 == 0)
                    // upright link
                    ? CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-1.0F, -3.0F, -3.5F, 2, 6, 7)
                    // flat link
                    : CubeListBuilder.m_171558_().m_171514_(0, 20).m_171481_(-3.0F, -1.0F, -3.5F, 6, 2, 7);
            // Each child needs a unique name, hence the index suffix. Links are only translated,
            // never rotated.
            chain.m_171599_("link_" + i, cube, PartPose.m_171419_(0.0F, 0.0F, z));
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(WhipEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        this.chain.m_104306_(pose, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
