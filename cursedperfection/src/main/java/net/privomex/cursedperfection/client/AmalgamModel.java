/*
 * Builds a five-cube mesh: a large head and four body segments that shrink along +Z. Each frame,
 * only the segments are moved, using phase-shifted sine waves. The constructor looks up parts by
 * the seg_0 to seg_3 names that createLayer creates, so both places must use the same names and
 * count. AmalgamRenderer drives the animation before rendering the root.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.privomex.cursedperfection.entity.AmalgamEntity;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class AmalgamModel extends EntityModel<AmalgamEntity> {

    private final ModelPart root;
    /**
     * Caches the four segment parts so the per-frame code avoids name lookups. Its length must
     * equal the size table in createLayer.
     */
    private final ModelPart[] segments = new ModelPart[4];

    public AmalgamModel(ModelPart root) {
        this.root = root;
        for (int i = 0; i < segments.length; i++) {
            segments[i] = root.m_171324_("seg_" + i);
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-8f, -16f, -10f, 16f, 16f, 16f),
                PartPose.m_171419_(0, 24f, -6f));

        // Body segments shrink toward the tail, with a one-unit gap between them.
        int[] size = {14, 13, 11, 9};
        // z tracks the front edge of the next segment. seg_0 (14) is centred at 8 + 7 = 15, and z
        // becomes 23. seg_1 (13) is centred at 29.5, and z becomes 37. seg_2 (11) is centred at
        // 42.5, and z becomes 49. seg_3 (9) is centred at 53.5.
        float z = 8f;
        for (int i = 0; i < size.length; i++) {
            float s = size[i];
            float half = s / 2f;
            root.m_171599_("seg_" + i, CubeListBuilder.m_171558_()
                            .m_171514_(0, 32).m_171481_(-half, -s, -half, s, s, s),
                    PartPose.m_171419_(0, 24f, z + half));
            z += s + 1f;
        }
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public void m_6973_(AmalgamEntity e, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the fractional part of ageInTicks, from 0 up to 1, is handed to animationAge. The
        // returned t drives every wave below.
        float t = e.animationAge(ageInTicks - (int) ageInTicks);
        for (int i = 0; i < segments.length; i++) {
            // Each segment's phase lags the previous one by 0.9 radians, so the sway travels
            // toward the tail. The amplitude grows from 2 at seg_0 to 2 + 3 × 1.2 = 5.6 at seg_3.
            // The third value bobs up to 0.8 around the built pivot height of 24, with its own
            // phase.
            segments[i].f_104200_ = Mth.m_14031_(t * 0.55f - i * 0.9f) * (2f + i * 1.2f);
            segments[i].f_104204_ = Mth.m_14031_(t * 0.55f - i * 0.9f) * 0.25f;
            segments[i].f_104201_ = 24f + Mth.m_14031_(t * 0.4f + i * 1.1f) * 0.8f;
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light,
                        int overlay, float r, float g, float b, float a) {
        // Rendering the root draws the head and all four segments with the poses that were just
        // set.
        root.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }
}
