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

/** Draws blades (stance 1) or clubs (any other active stance) onto a
 *  player's arms while their stance is active. */
public class StanceLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * The blade and club UV boxes below are laid out on this texture, so its size must stay 64x64.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("cursedperfection", "textures/entity/stancearms.png");
    /**
     * Holds only positive stances, keyed by player UUID; a missing entry means stance 0. This is a
     * concurrent map, so set and the render lookup need no extra locking.
     */
    private static final Map<UUID, Integer> STANCES = new ConcurrentHashMap<>();

    private final ModelPart bladeR, bladeL, clubR, clubL;

    public StanceLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                       ModelPart baked) {
        super(parent);
        // These names must match the ones defined in createLayer.
        this.bladeR = baked.m_171324_("blade_r");
        this.bladeL = baked.m_171324_("blade_l");
        this.clubR = baked.m_171324_("club_r");
        this.clubL = baked.m_171324_("club_l");
    }

    public static void set(UUID player, int stance) {
        // Zero or negative clears the entry instead of storing it, so get returns 0 for those
        // players.
        if (stance <= 0) STANCES.remove(player);
        else STANCES.put(player, stance);
    }

    public static int get(UUID player) { return STANCES.getOrDefault(player, 0); }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("blade_r", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-0.5F, 2.0F, -3.0F, 1.0F, 18.0F, 6.0F), PartPose.f_171404_);
        root.m_171599_("blade_l", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-0.5F, 2.0F, -3.0F, 1.0F, 18.0F, 6.0F), PartPose.f_171404_);
        // A cube's UV footprint is 2*(w+d) wide and d+h tall. Blades take 14x24 from (0,0), so
        // clubs start at row 26 to avoid overlap. Clubs take 28x16, using rows 26 to 41.
        root.m_171599_("club_r", CubeListBuilder.m_171558_().m_171514_(0, 26)
                .m_171481_(-3.5F, 4.0F, -3.5F, 7.0F, 9.0F, 7.0F), PartPose.f_171404_);
        root.m_171599_("club_l", CubeListBuilder.m_171558_().m_171514_(0, 26)
                .m_171481_(-3.5F, 4.0F, -3.5F, 7.0F, 9.0F, 7.0F), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Null means no active stance. Nothing is drawn while m_20145_ is true.
        Integer stance = STANCES.get(player.m_20148_());
        if (stance == null || player.m_20145_()) return;
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        // Only stance 1 gives blades; every other stored value gives clubs.
        ModelPart right = stance == 1 ? bladeR : clubR;
        ModelPart left = stance == 1 ? bladeL : clubL;
        // The right shape always goes on f_102811_ and the left on f_102812_.
        renderOnArm(pose, buffer, light, this.m_117386_().f_102811_, right);
        renderOnArm(pose, buffer, light, this.m_117386_().f_102812_, left);
    }

    /** Hangs the overlay shape off an arm bone so it follows the arm's pose. */
    private static void renderOnArm(PoseStack pose, VertexConsumer buffer, int light, ModelPart arm, ModelPart shape) {
        // The push/pop pair keeps this arm's transform out of the other arm and out of later
        // layers.
        pose.m_85836_();
        // The arm transform must be applied before drawing, so the shape follows the arm's pose.
        arm.m_104299_(pose);
        shape.m_104301_(pose, buffer, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
