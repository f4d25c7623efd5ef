// Stand-in for Minecraft's PlayerRenderer: draws a player's posed model with its skin, then each added layer.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import standin.Out;

public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer>
        implements RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final ModelLayerLocation WIDE = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "main");
    public static final ModelLayerLocation SLIM = new ModelLayerLocation(new ResourceLocation("minecraft", "player_slim"), "main");
    private final PlayerModel<AbstractClientPlayer> model;
    private final List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers = new ArrayList<>();

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context);
        // No layers are added here, unlike Minecraft, whose constructor adds armour, held-item,
        // cape and other layers.
        model = new PlayerModel<>(context.m_174023_(slim ? SLIM : WIDE));
    }

    public void m_115326_(RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer) {
        layers.add(layer);
    }

    @Override
    public PlayerModel<AbstractClientPlayer> m_7200_() {
        return model;
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        return player.m_108560_();
    }

    @Override
    public void m_7392_(AbstractClientPlayer player, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        Matrix4f before = new Matrix4f(pose.m_85850_().m_252922_());
        // No Post event follows here, while Forge's renderer posts RenderPlayerEvent.Post after
        // drawing.
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, pose))) {
            Out.line("  not drawn: RenderPlayerEvent.Pre canceled");
            return;
        }
        float turned = (float) Math.toDegrees(before.invert().mul(pose.m_85850_().m_252922_())
                .getEulerAnglesYXZ(new Vector3f()).y);
        if (Math.abs(turned) > 0.01f) Out.line(String.format("  body turned %.1f degrees by RenderPlayerEvent.Pre", turned));
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        pose.m_85841_(-1, -1, 1);
        pose.m_85837_(0, -1.501, 0);
        float limbSwing = player.f_267362_.m_267590_(pt);
        float limbAmount = Math.min(1f, player.f_267362_.m_267711_(pt));
        float age = player.f_19797_ + pt;
        float pitch = Mth.m_14179_(pt, player.f_19860_, player.m_146909_());
        // Head yaw is fixed at 0 here, while Minecraft passes the head's turn relative to the
        // body.
        model.m_6973_(player, limbSwing, limbAmount, age, 0, pitch);
        Out.line("  pose: " + model.rotations() + (player.m_20145_() ? " (invisible)" : ""));
        section(buffers, "skin");
        // Invisible players are always skipped here, while Minecraft draws them translucent when
        // the viewer can see them.
        if (!player.m_20145_()) {
            model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(m_5478_(player))), light, OverlayTexture.f_118083_, 1, 1, 1, 1);
        }
        for (RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer : layers) {
            section(buffers, "layer " + layer.getClass().getSimpleName());
            layer.m_6494_(pose, buffers, light, player, limbSwing, limbAmount, pt, age, 0, pitch);
        }
        section(buffers, "");
        pose.m_85849_();
    }

    public void m_117770_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        renderArm(pose, buffers, light, player, model.f_102811_);
    }

    public void m_117813_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        renderArm(pose, buffers, light, player, model.f_102812_);
    }

    private void renderArm(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, ModelPart arm) {
        model.m_6973_(player, 0, 0, 0, 0, 0);
        arm.f_104203_ = 0;
        // Only the arm is drawn here, while Minecraft also draws the sleeve over it.
        arm.m_104301_(pose, buffers.m_6299_(RenderType.m_110458_(m_5478_(player))), light, OverlayTexture.f_118083_);
    }

    private static void section(MultiBufferSource buffers, String label) {
        if (buffers instanceof MultiBufferSource.BufferSource source) source.section(label);
    }
}
