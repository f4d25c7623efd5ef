// Stand-in for Minecraft's GameRenderer: one frame (camera, level, first-person hands, HUD, fog), printed.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import standin.Out;

public class GameRenderer {
    public static final int FULL_LIGHT = 0xF000F0;
    private static final float VIEW_DISTANCE = 192;
    private final Camera camera = new Camera();
    private final LevelRenderer levelRenderer = new LevelRenderer();

    public Camera m_109153_() {
        return camera;
    }

    public void render(Minecraft mc, float pt) {
        CameraType type = mc.f_91066_.m_92176_();
        camera.setup(mc.f_91074_, type, pt);
        Out.line("camera: " + type.describe() + " at " + camera.m_90583_());
        levelRenderer.renderLevel(mc, camera, type, pt);
        renderHands(mc, type);
        renderGui(mc);
        renderFog();
    }

    private void renderHands(Minecraft mc, CameraType type) {
        if (type != CameraType.FIRST_PERSON) {
            Out.line("hands: not drawn in " + type.describe());
            return;
        }
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        buffers.report();
        for (InteractionHand hand : InteractionHand.values()) {
            PoseStack pose = new PoseStack();
            boolean canceled = MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, FULL_LIGHT, 0, 0));
            String vanilla = canceled ? null : vanillaHand(mc, hand, pose, buffers);
            if (pose.depth() != 1) throw new IllegalStateException("hand drawing left the pose stack unbalanced");
            List<String> drawn = buffers.report();
            String how = !canceled ? "vanilla, " + vanilla : drawn.isEmpty() ? "hidden" : "custom";
            Out.line("hand " + (hand == InteractionHand.MAIN_HAND ? "main" : "off") + ": " + how);
            drawn.forEach(l -> Out.line("  " + l));
        }
    }

    private static String vanillaHand(Minecraft mc, InteractionHand hand, PoseStack pose, MultiBufferSource buffers) {
        LocalPlayer player = mc.f_91074_;
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_41619_()) return "holds " + stack;
        if (hand == InteractionHand.OFF_HAND) return "empty";
        if (player.m_20145_()) return "arm not drawn (invisible)";
        PlayerRenderer renderer = (PlayerRenderer) mc.m_91290_().m_114382_(player);
        if (player.m_5737_() == HumanoidArm.RIGHT) renderer.m_117770_(pose, buffers, FULL_LIGHT, player);
        else renderer.m_117813_(pose, buffers, FULL_LIGHT, player);
        return "bare arm";
    }

    private static void renderGui(Minecraft mc) {
        if (mc.f_91066_.f_92062_) {
            Out.line("hud: hidden");
            return;
        }
        GuiGraphics g = new GuiGraphics();
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(mc.m_91268_(), g))) {
            Out.line("hud: canceled by RenderGuiEvent.Pre");
        } else {
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(mc.m_91268_(), g));
            Out.line("hud:" + (g.drawn().isEmpty() ? " nothing drawn" : ""));
        }
        g.drawn().forEach(l -> Out.line("  " + l));
    }

    private void renderFog() {
        ViewportEvent.ComputeFogColor colour = new ViewportEvent.ComputeFogColor(camera, 0.75f, 0.85f, 1f);
        MinecraftForge.EVENT_BUS.post(colour);
        ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(camera, VIEW_DISTANCE * 0.9f, VIEW_DISTANCE, FogShape.CYLINDER);
        boolean applied = MinecraftForge.EVENT_BUS.post(fog);
        float near = applied ? fog.getNearPlaneDistance() : VIEW_DISTANCE * 0.9f;
        float far = applied ? fog.getFarPlaneDistance() : VIEW_DISTANCE;
        FogShape shape = applied ? fog.getFogShape() : FogShape.CYLINDER;
        Out.line(String.format("fog: colour %.3f %.3f %.3f, %s from %.1f to %.1f%s", colour.getRed(), colour.getGreen(),
                colour.getBlue(), shape.name().toLowerCase(), near, far, applied ? " (set by RenderFog)" : ""));
    }
}
