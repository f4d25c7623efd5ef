/*
 * Replaces the local player's first-person hands whenever a stance weapon, the hammers or the aim
 * pose is active, drawing the player's own arm model with weapons attached. onRenderHand reads
 * three states from StanceLayer, HammerLayer and PoseHooks, keyed by the player's UUID, and then
 * takes one of two paths. While aiming, it cancels every hand event and draws both arms once
 * through renderAimArms. Otherwise it cancels the event and draws only the arm for that event's
 * hand. Weapon meshes come from the layer definitions of StanceLayer and HammerLayer, built lazily
 * and cached in static fields.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * First-person counterpart of {@link StanceLayer}. While the player aims,
 * renders both of their arms extended with the stance weapon, and suppresses
 * the default first-person hand. Also draws the hammers in the hands.
 */
@Mod.EventBusSubscriber(modid = "cursedperfection", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FirstPersonRenderer {
    /**
     * The "purple" part of this model goes on the right arm and the "green" part on the left.
     */
    private static final ResourceLocation HAMMER_TEXTURE =
            new ResourceLocation("cursedperfection", "textures/entity/hammers.png");
    /**
     * Used only for stance 2's club parts; stances 1 and 3 are drawn by StanceLayer's own methods.
     */
    private static final ResourceLocation STANCE_TEXTURE =
            new ResourceLocation("cursedperfection", "textures/entity/stancearms.png");
    /**
     * Filled on the first call to stanceModel and reused on every later frame, so the mesh is
     * built only once.
     */
    private static ModelPart stanceParts;
    /**
     * Same lazy cache as stanceParts, filled by hammerModel.
     */
    private static ModelPart hammerParts;

    /**
     * Holds only static handlers and caches, so it is never instantiated.
     */
    private FirstPersonRenderer() {
    }

    /**
     * Runs once per hand event. Aiming is checked before the stance and hammer test, so the aim
     * pose shows even with stance 0 and no hammers.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // With no local player the event is left untouched and the default hand renders.
        if (player == null) return;

        // 1, 2 and 3 pick the blade, club and evolved weapons below; 0 or less means no stance
        // weapon.
        int stance = StanceLayer.get(player.m_20148_());
        boolean hammers = HammerLayer.isShown(player.m_20148_());
        boolean aiming = PoseHooks.aiming(player.m_20148_());

        // Aim pose: extend BOTH arms with stance weapons instead of the
        // default held hands. Drawn from the main-hand event so it happens
        // once.
        if (aiming) {
            // Cancelled for both hands: the off-hand event draws nothing, while the main-hand
            // event draws both arms.
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) {
                renderAimArms(event.getPoseStack(), event.getMultiBufferSource(),
                        event.getPackedLight(), player, stance);
            }
            return;
        }

        // With no stance weapon and no hammers, the default hand is kept.
        if (stance <= 0 && !hammers) return;

        // When suppressed, the hand is cancelled with nothing drawn in its place, so no arm is
        // shown.
        if (PerfectionClientEvents.isFpSuppressed()) {
            event.setCanceled(true);
            return;
        }
        event.setCanceled(true);

        // The main-hand event draws the arm from m_5737_, and the other event draws the arm
        // m_20828_ returns from it.
        HumanoidArm arm = event.getHand() == InteractionHand.MAIN_HAND
                ? player.m_5737_() : player.m_5737_().m_20828_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        float swing = event.getSwingProgress();
        float equip = event.getEquipProgress();

        pose.m_85836_();
        // side mirrors every sideways move and side-dependent rotation, so one transform chain
        // serves both arms.
        float side = arm == HumanoidArm.RIGHT ? 1f : -1f;

        // Swing and equip-drop transforms so the arms swing and lower like an
        // empty-handed swing.
        // swingRoot is the square root of swing. For swing 0.25, swingRoot = 0.5, so swingRight =
        // -0.3 and swingUp = 0.4 * sin(π) = 0.
        float swingRoot = Mth.m_14116_(swing);
        float swingRight = -0.3f * Mth.m_14031_(swingRoot * (float) Math.PI);
        float swingUp = 0.4f * Mth.m_14031_(swingRoot * (float) (Math.PI * 2));
        // At swing 0.5, swingIn = -0.4 · sin(π/2) = -0.4, the deepest forward push; it is 0 at
        // swing 0 and 1.
        float swingIn = -0.4f * Mth.m_14031_(swing * (float) Math.PI);
        // 0.64, -0.6 and -0.72 are the resting offset; equip 1 lowers the arm a further 0.6.
        pose.m_252880_(side * (swingRight + 0.64000005F), swingUp + -0.6f + equip * -0.6f, swingIn + -0.71999997F);
        pose.m_252781_(Axis.f_252436_.m_252977_(side * 45f));
        // Squaring swing delays the roll: at swing 0.5 the roll factor is sin(π/4) ≈ 0.71, while
        // swingYaw is already about 0.79.
        float swingRoll = Mth.m_14031_(swing * swing * (float) Math.PI);
        float swingYaw = Mth.m_14031_(swingRoot * (float) Math.PI);
        pose.m_252781_(Axis.f_252436_.m_252977_(side * swingYaw * 70f));
        pose.m_252781_(Axis.f_252403_.m_252977_(side * swingRoll * -20f));
        // From here on the chain matches renderAimArms, except that this path uses 200 degrees
        // where the aim pose uses 260.
        pose.m_252880_(side * -1f, 3.6f, 3.5f);
        pose.m_252781_(Axis.f_252403_.m_252977_(side * 120f));
        pose.m_252781_(Axis.f_252529_.m_252977_(200f));
        pose.m_252781_(Axis.f_252436_.m_252977_(side * -135f));
        pose.m_252880_(side * 5.6f, 0f, 0f);
        // Cast to PlayerRenderer so its per-arm calls can draw the arm; m_117770_ is used for
        // RIGHT and m_117813_ for LEFT.
        PlayerRenderer renderer = (PlayerRenderer) mc.m_91290_().m_114382_(player);
        if (arm == HumanoidArm.RIGHT) {
            renderer.m_117770_(pose, buffers, light, player);
        } else {
            renderer.m_117813_(pose, buffers, light, player);
        }

        // Back to the model's held-arm origin, then either the stance weapon
        // or the hammer grip.
        pose.m_252880_(side * -5f / 16f, 0.125f, 0f);
        // At most one stance weapon is drawn; a value other than 1, 2 or 3 draws none, but the
        // hammers can still follow.
        if (stance == 2) {
            VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(STANCE_TEXTURE));
            // Part names are picked per arm, so each hand shows its own club piece.
            ModelPart shape = stanceModel().m_171324_(arm == HumanoidArm.RIGHT ? "club_r" : "club_l");
            shape.m_104301_(pose, buffer, light, OverlayTexture.f_118083_);
        } else if (stance == 1) {
            StanceLayer.renderBladePlane(pose, buffers, light, arm == HumanoidArm.RIGHT);
        } else if (stance == 3) {
            StanceLayer.renderEvolvedPlane(pose, buffers, light, arm == HumanoidArm.RIGHT);
        }
        if (hammers) {
            VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(HAMMER_TEXTURE));
            ModelPart mallet = hammerModel().m_171324_(arm == HumanoidArm.RIGHT ? "purple" : "green");
            // These moves come after the stance weapon has been drawn, so they shift only the
            // hammer.
            pose.m_85837_(0.0, 0.6, 0.0);
            pose.m_252781_(Axis.f_252529_.m_252977_(90f));
            pose.m_252781_(Axis.f_252436_.m_252977_(90f));
            mallet.m_104301_(pose, buffer, light, OverlayTexture.f_118083_);
        }
        // Restores the level saved at the start, so the next hand event begins from the event's
        // pose.
        pose.m_85849_();
    }

    // Both arms extended holding the stance weapon — the held state while
    // aiming.
    private static void renderAimArms(PoseStack pose, MultiBufferSource buffers, int light,
                                      AbstractClientPlayer player, int stance) {
        Minecraft mc = Minecraft.m_91087_();
        PlayerRenderer renderer = (PlayerRenderer) mc.m_91290_().m_114382_(player);
        // Each arm saves and restores its own level, so the right arm's transforms don't carry
        // over into the left arm.
        for (HumanoidArm arm : HumanoidArm.values()) {
            float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
            pose.m_85836_();
            // The arm sits closer in and higher than the normal rest (0.3 vs 0.64 sideways, -0.52
            // vs -0.6 down), with no swing or equip terms, so the aim pose holds still.
            pose.m_252880_(side * 0.3f, -0.52f, -0.55f);
            pose.m_252781_(Axis.f_252436_.m_252977_(side * 40f));
            pose.m_252880_(side * -1f, 3.6f, 3.5f);
            pose.m_252781_(Axis.f_252403_.m_252977_(side * 120f));
            pose.m_252781_(Axis.f_252529_.m_252977_(260f));
            pose.m_252781_(Axis.f_252436_.m_252977_(side * -135f));
            pose.m_252880_(side * 5.6f, 0f, 0f);
            if (arm == HumanoidArm.RIGHT) {
                renderer.m_117770_(pose, buffers, light, player);
            } else {
                renderer.m_117813_(pose, buffers, light, player);
            }
            // With stance 0 or less only bare arms are drawn; hammers never appear in this pose.
            if (stance > 0) {
                pose.m_252880_(side * -5f / 16f, 0.125f, 0f);
                if (stance == 2) {
                    VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(STANCE_TEXTURE));
                    ModelPart shape = stanceModel().m_171324_(arm == HumanoidArm.RIGHT ? "club_r" : "club_l");
                    shape.m_104301_(pose, buffer, light, OverlayTexture.f_118083_);
                } else if (stance == 1) {
                    StanceLayer.renderBladePlane(pose, buffers, light, arm == HumanoidArm.RIGHT);
                } else if (stance == 3) {
                    StanceLayer.renderEvolvedPlane(pose, buffers, light, arm == HumanoidArm.RIGHT);
                }
            }
            pose.m_85849_();
        }
    }

    /**
     * Built from StanceLayer.createLayer on the first call, then the cached root is returned;
     * callers pick child parts by name.
     */
    private static ModelPart stanceModel() {
        if (stanceParts == null) stanceParts = StanceLayer.createLayer().m_171564_();
        return stanceParts;
    }

    /**
     * Same pattern as stanceModel, using HammerLayer's definition.
     */
    private static ModelPart hammerModel() {
        if (hammerParts == null) hammerParts = HammerLayer.createLayer().m_171564_();
        return hammerParts;
    }
}
