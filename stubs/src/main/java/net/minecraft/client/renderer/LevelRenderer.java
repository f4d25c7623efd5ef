// Stand-in for Minecraft's LevelRenderer: draws the level's entities, players and block entities, one printed line each.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Out;

public class LevelRenderer {
    public void renderLevel(Minecraft mc, Camera camera, CameraType type, float pt) {
        Frustum frustum = new Frustum(camera.m_90583_(), camera.look());
        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        buffers.report();
        List<Entity> entities = List.copyOf(mc.f_91073_.entities());
        for (Entity e : entities) {
            if (!(e instanceof Player)) renderEntity(mc, e, "entity " + e.name() + " #" + e.m_19879_(), frustum, camera, pt, pose, buffers);
        }
        for (Entity e : entities) {
            if (!(e instanceof AbstractClientPlayer p)) continue;
            String head = "player " + p.name() + " #" + p.m_19879_() + (p == mc.f_91074_ ? " (this client)" : "");
            if (p == mc.f_91074_ && type == CameraType.FIRST_PERSON) {
                Out.line(head + ": first person, body not drawn");
            } else {
                renderEntity(mc, p, head, frustum, camera, pt, pose, buffers);
            }
            String animations = p.takeAnimations();
            if (animations != null) Out.line("  " + animations);
        }
        Map<String, List<BlockEntity>> byType = new TreeMap<>();
        for (BlockEntity be : mc.f_91073_.blockEntities()) {
            byType.computeIfAbsent(String.valueOf(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_())),
                    k -> new ArrayList<>()).add(be);
        }
        byType.forEach((id, all) -> renderBlockEntities(mc, id, all, frustum, camera, pt, pose, buffers));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, new PoseStack(), pt, camera));
        List<String> drawn = buffers.report();
        if (!drawn.isEmpty()) Out.line("after entities:");
        print(drawn);
    }

    private static void renderBlockEntities(Minecraft mc, String type, List<BlockEntity> all, Frustum frustum, Camera camera,
                                            float pt, PoseStack pose, MultiBufferSource.BufferSource buffers) {
        BlockEntityRenderer<BlockEntity> renderer = mc.blockEntityRenderDispatcher.renderer(all.get(0));
        if (renderer == null) {
            Out.line("block entities " + type + ": " + all.size() + ", no renderer");
            return;
        }
        int drawn = 0;
        for (BlockEntity be : all) {
            BlockPos pos = be.m_58899_();
            if (!frustum.sees(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5), 0.87)) continue;
            mc.blockEntityRenderDispatcher.render(be, renderer, camera.m_90583_(), pt, pose, buffers, GameRenderer.FULL_LIGHT);
            drawn++;
        }
        Out.line("block entities " + type + ": " + drawn + " drawn" + (drawn < all.size() ? ", " + (all.size() - drawn) + " not in view" : ""));
        print(buffers.report());
    }

    private static void renderEntity(Minecraft mc, Entity e, String head, Frustum frustum, Camera camera, float pt,
                                     PoseStack pose, MultiBufferSource.BufferSource buffers) {
        EntityRenderer<? super Entity> renderer = mc.m_91290_().m_114382_(e);
        if (renderer == null) {
            Out.line(head + ": no renderer");
            return;
        }
        Out.line(head + " at " + e.m_20182_());
        if (!mc.m_91290_().render(e, renderer, frustum, camera.m_90583_(), pt, pose, buffers, GameRenderer.FULL_LIGHT)) {
            Out.line("  not in view");
        }
        print(buffers.report());
    }

    private static void print(List<String> lines) {
        lines.forEach(l -> Out.line("  " + l));
    }
}
