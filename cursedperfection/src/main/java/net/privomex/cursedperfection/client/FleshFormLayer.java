/*
 * Draws an enlarged, breathing box around each player marked active, as a render layer on the
 * player model. set writes a static map keyed by UUID that every layer instance reads, so marking
 * a player affects all player renderers. createLayer defines the mesh, the constructor takes the
 * baked part, and m_6494_ scales and draws it each frame.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
import net.minecraft.util.Mth;

/**
 * Renders a pulsing flesh shell around players whose flesh form is active.
 * Active players are tracked client-side.
 */
public class FleshFormLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("cursedperfection", "textures/entity/fleshform.png");
    /**
     * Static and concurrent so all instances share it; only a key's presence is checked, and every
     * stored value is TRUE.
     */
    private static final Map<UUID, Boolean> ACTIVE = new ConcurrentHashMap<>();

    private final ModelPart root;

    public FleshFormLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                          ModelPart baked) {
        super(parent);
        this.root = baked;
    }

    /**
     * false removes the entry rather than storing FALSE, so only active players remain and
     * repeated calls change nothing.
     */
    public static void set(UUID player, boolean active) {
        if (active) ACTIVE.put(player, Boolean.TRUE);
        else ACTIVE.remove(player);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // One 24×44×24 box spanning y -15 to 29, larger than the player model so it wraps around
        // it.
        root.m_171599_("core",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-12, -15, -12, 24, 44, 24),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Players with no entry, or for whom m_20145_ is true, get nothing drawn.
        if (!ACTIVE.containsKey(player.m_20148_()) || player.m_20145_()) return;
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        pose.m_85836_();
        // pulse swings between 0.94 and 1.06, and height scales by 1.05/pulse: at 1.06, width
        // grows 6% while height falls to about 0.99, and at 0.94 height rises to about 1.12.
        float pulse = 1f + Mth.m_14031_(ageInTicks * 0.35f) * 0.06f;
        pose.m_85841_(pulse, 1f / pulse * 1.05f, pulse);
        root.m_104301_(pose, buffer, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
