/*
 * Draws a single oversized box on one leg of a player's model whenever PoseHooks.kickProgress
 * returns a non-negative value for that player. createLayer defines the box as the part leg_club
 * on a 64 by 64 texture, and the constructor takes that part back from the baked model. The render
 * method attaches it to the parent model's leg part before drawing.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Giant foot club attached to the player's right leg. Visible only while PoseHooks reports
 *  an active kick for the player. */
public class KickLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("cursedperfection", "textures/entity/stancearms.png");

    private final ModelPart club;

    public KickLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                     ModelPart baked) {
        super(parent);
        // This must match the part name used in createLayer.
        this.club = baked.m_171324_("leg_club");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("leg_club", CubeListBuilder.m_171558_()
                .m_171514_(0, 26).m_171481_(-3.5f, 4f, -4.5f, 7f, 10f, 8f), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buf, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Zero counts as active and any negative value hides the club. The progress amount does
        // not shape the draw, so the club simply appears and disappears while following the leg.
        if (player.m_20145_() || PoseHooks.kickProgress(player.m_20148_()) < 0f) return;
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(TEXTURE));
        // Pushing before the leg transform and popping after it keeps that transform from leaking
        // into layers drawn later.
        pose.m_85836_();
        m_117386_().f_102813_.m_104299_(pose);
        club.m_104301_(pose, vc, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
