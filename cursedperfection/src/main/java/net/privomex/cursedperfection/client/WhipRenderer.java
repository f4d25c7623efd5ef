/*
 * Draws a whip as two crossed textured ribbons. They are computed in world space from the owner's
 * interpolated eye position and look direction, not from the entity's own rotation. The owner is
 * resolved each frame from the entity's stored UUID in the client world, and nothing is drawn if
 * it isn't found. The tip distance follows a triangle wave over the entity's age. One ribbon faces
 * the camera and the second is perpendicular to it. Coordinates are made relative to the entity's
 * interpolated position because the pose stack is centred there.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.privomex.cursedperfection.entity.WhipEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the chain as two crossed flat ribbons in world space, running from the
 * owner's hand along their look direction. It extends over the first half of
 * the 10-tick life and retracts over the second.
 */
public class WhipRenderer extends EntityRenderer<WhipEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("cursedperfection", "textures/entity/chain2d.png");
    private static final double REACH = 16.0D; // blocks
    private static final float HALF_WIDTH = 0.24F;
    private static final int FULLBRIGHT = 0xF000F0;

    public WhipRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(WhipEntity entity, Frustum frustum, double x, double y, double z) {
        return true; // geometry extends far from the entity origin
    }

    @Override
    public void m_7392_(WhipEntity entity, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        UUID ownerId = entity.ownerId();
        Player owner = ownerId == null ? null : entity.m_9236_().m_46003_(ownerId);
        // This returns before the base render as well, so a whip without a resolvable owner draws
        // nothing at all.
        if (owner == null) return;

        // 0 -> 1 over the first 5 ticks, back to 0 over the next 5
        float phase = Mth.m_14036_((entity.f_19797_ + partialTick) / 10.0F, 0.0F, 1.0F);
        // Examples: age 2.5 gives phase 0.25 and extend 0.5, age 5 gives 1, and age 7.5 gives 0.5.
        // Age 10 or more clamps phase to 1, which gives extend 0.
        float extend = phase < 0.5F ? phase / 0.5F : 1.0F - (phase - 0.5F) / 0.5F;

        Vec3 entPos = new Vec3(
                Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
        // Eye height minus 0.2 blocks anchors the whip slightly below the eyes.
        Vec3 eye = new Vec3(
                Mth.m_14139_(partialTick, owner.f_19790_, owner.m_20185_()),
                Mth.m_14139_(partialTick, owner.f_19791_, owner.m_20186_()) + owner.m_20192_() - 0.2D,
                Mth.m_14139_(partialTick, owner.f_19792_, owner.m_20189_()));
        float yaw = Mth.m_14179_(partialTick, owner.f_19859_, owner.m_146908_());
        Vec3 look = owner.m_20252_(partialTick).m_82541_();
        // This is the horizontal right-hand side of the owner's facing; at yaw 0, facing +Z, it is
        // (-1,0,0).
        Vec3 right = new Vec3(-Math.cos(Math.toRadians(yaw)), 0.0D,
                -Math.sin(Math.toRadians(yaw))).m_82541_();
        // The hand sits 0.35 blocks to the right and 0.4 blocks forward of the anchor.
        Vec3 hand = eye.m_82549_(right.m_82490_(0.35D)).m_82549_(look.m_82490_(0.4D));
        // At full extension the tip is 16 blocks out, and at extend 0.5 it is 8.
        Vec3 tip = hand.m_82549_(look.m_82490_(REACH * extend));

        double length = hand.m_82554_(tip);
        // Very short ribbons are skipped, which also avoids normalising a direction that is nearly
        // zero.
        if (length < 0.1D) return;

        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        Vec3 axis = tip.m_82546_(hand).m_82541_();
        Vec3 toCam = cam.m_82546_(hand.m_82549_(tip).m_82490_(0.5D)).m_82541_();
        // The cross product of the chain axis and the direction to the camera from the ribbon's
        // midpoint is a sideways vector. This turns the first ribbon's face toward the viewer, and
        // scaling by 0.24 makes it 0.48 blocks wide.
        Vec3 side = axis.m_82537_(toCam).m_82541_().m_82490_(HALF_WIDTH);
        // relative to the entity's render origin
        Vec3 from = hand.m_82546_(entPos);
        Vec3 to = tip.m_82546_(entPos);
        // For example, a 16-block length gives v = 32, so the texture tiles 32 times along the
        // whip.
        float vLen = (float) (length / 0.5D); // texture repeats every half block

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        Matrix4f mat = pose.m_85850_().m_252922_();
        // The corners run from+side, from-side, to-side, to+side, so u spans the width and v spans
        // the length.
        quad(vc, mat, from.m_82549_(side), from.m_82546_(side), to.m_82546_(side), to.m_82549_(side), 0.0F, 0.0F, 1.0F, vLen);
        // perpendicular second ribbon keeps the chain visible when the first is seen edge-on
        Vec3 side2 = axis.m_82537_(side).m_82541_().m_82490_(HALF_WIDTH);
        quad(vc, mat, from.m_82549_(side2), from.m_82546_(side2), to.m_82546_(side2), to.m_82549_(side2), 0.0F, 0.0F, 1.0F, vLen);
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    private static void quad(VertexConsumer vc, Matrix4f mat,
                             Vec3 a, Vec3 b, Vec3 c, Vec3 d, float u0, float v0, float u1, float v1) {
        put(vc, mat, a, u0, v0);
        put(vc, mat, b, u1, v0);
        put(vc, mat, c, u1, v1);
        put(vc, mat, d, u0, v1);
    }

    private static void put(VertexConsumer vc, Matrix4f mat, Vec3 p, float u, float v) {
        // Every vertex uses full-bright light and a fixed upward normal instead of the light
        // passed to render, so world lighting doesn't darken the ribbon.
        vc.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULLBRIGHT)
                .m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(WhipEntity entity) {
        return TEXTURE;
    }
}
