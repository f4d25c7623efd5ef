/*
 * Draws two hammer models on a player's arms while that player is flagged as shown, and the flag
 * expires on its own after four seconds. setShown writes an expiry timestamp into a static map
 * keyed by player UUID, and shown checks it lazily, dropping entries that have passed. The render
 * method consults that map for each player it draws, then passes each hammer to renderInHand with
 * one of the parent model's arm parts so the hammers move with those parts.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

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

/** Two hammers attached to the player's arms so they follow every arm animation. */
public class HammerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("cursedperfection", "textures/entity/hammers.png");

    /** player -> expiry time in milliseconds. Each show lasts 4 seconds. */
    private static final Map<UUID, Long> SHOWN = new ConcurrentHashMap<>();

    private final ModelPart purple;
    private final ModelPart green;

    public HammerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                       ModelPart baked) {
        super(parent);
        this.purple = baked.m_171324_("purple");
        this.green = baked.m_171324_("green");
    }

    public static void setShown(UUID entity, boolean shown) {
        // Calling with true while already shown overwrites the entry and restarts the window:
        // shown at 1000 ms expires at 5000, and shown again at 3000 now lasts until 7000.
        if (shown) SHOWN.put(entity, System.currentTimeMillis() + 4000);
        else SHOWN.remove(entity);
    }

    public static boolean isShown(UUID entity) {
        return shown(entity);
    }

    private static boolean shown(UUID entity) {
        Long until = SHOWN.get(entity);
        if (until == null) return false;
        // The comparison is strict, so with until at 5000 the hammers still show at exactly 5000
        // and vanish from 5001, when the stale entry is also removed; otherwise an expired entry
        // stays in the map until its next lookup.
        if (System.currentTimeMillis() > until) { SHOWN.remove(entity); return false; }
        return true;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // shaft 22px up from the pivot, mallet head at the top
        root.m_171599_("purple", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-1f, -22f, -1f, 2f, 22f, 2f)
                .m_171514_(0, 26).m_171481_(-8f, -33f, -5f, 16f, 10f, 10f), PartPose.f_171404_);
        // Same geometry as the purple hammer, read from the texture region starting at u 56
        // instead of 0, so each hammer takes its own area of the 128 by 64 sheet.
        root.m_171599_("green", CubeListBuilder.m_171558_()
                .m_171514_(56, 0).m_171481_(-1f, -22f, -1f, 2f, 22f, 2f)
                .m_171514_(56, 26).m_171481_(-8f, -33f, -5f, 16f, 10f, 10f), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buf, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (player.m_20145_() || !shown(player.m_20148_())) return;
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(TEXTURE));
        renderInHand(pose, vc, light, m_117386_().f_102811_, purple);
        renderInHand(pose, vc, light, m_117386_().f_102812_, green);
    }

    private static void renderInHand(PoseStack pose, VertexConsumer vc, int light,
                                     ModelPart arm, ModelPart hammer) {
        // The push here and the pop below keep the arm transform and the offsets from carrying
        // over to the second hammer or to later layers.
        pose.m_85836_();
        arm.m_104299_(pose); // follow the arm's pose
        pose.m_85837_(0.0, 0.6, 0.0); // move down to the hand
        // Both quarter turns come after the translation, so they turn the hammer about the hand
        // point rather than about the arm pivot.
        pose.m_252781_(Axis.f_252529_.m_252977_(90f));
        pose.m_252781_(Axis.f_252436_.m_252977_(90f));
        hammer.m_104301_(pose, vc, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
