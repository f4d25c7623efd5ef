/*
 * Keeps per-player visual effect state in concurrent maps and lists and draws it from Forge client
 * events. Calls such as setGhosts, setTendrils, addEcho, setHidden and onHammersShown record
 * entries, and the render, HUD and tick handlers read them back. Most timed entries hold
 * wall-clock milliseconds and are pruned by the pass that draws them. The off-hand slam queue
 * instead uses level game time and is drained in onClientTick. onRenderLevel draws three passes
 * after entities: a ring of eight translucent copies of a player, fading afterimages, and swaying
 * strands from a caster to a target.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.privomex.cursedperfection.net.C2SStanceUse;
import net.privomex.cursedperfection.net.PerfectionNet;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "cursedperfection", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PerfectionClientEvents {

    private PerfectionClientEvents() {}

    /** Suppresses the first-person body while a combat one-shot plays; transient. */
    private static volatile long fpSuppressUntil = 0L;

    /** Casters awaiting their second (off-hand) slam, keyed to the game tick it fires at. */
    private static final Map<UUID, Long> PENDING_OFFHAND_SLAM = new ConcurrentHashMap<>();

    /**
     * Wall-clock time of the last C2SStanceUse sent; onAttackInput drops use-item triggers within
     * 300 ms of it.
     */
    private static volatile long lastStanceUseSent = 0L;

    /** Whether first-person rendering is currently suppressed. */
    static boolean isFpSuppressed() {
        return System.currentTimeMillis() < fpSuppressUntil;
    }

    // ---- Off-hand slam stagger ----
    public static void onHammersShown(UUID casterId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Returns quietly when the UUID does not resolve to an AbstractClientPlayer, so nothing is
        // queued for it.
        if (!(mc.f_91073_.m_46003_(casterId) instanceof AbstractClientPlayer caster)) return;
        trySlam(caster, false);
        long now = mc.f_91073_.m_46467_();
        // A repeat call for the same caster overwrites the queued tick, so at most one off-hand
        // slam is pending per caster.
        PENDING_OFFHAND_SLAM.put(casterId, now + 4L); // 4 ticks ≈ 0.2s stagger
    }

    private static void trySlam(AbstractClientPlayer player, boolean offHand) {
        try {
            BetterCombatBridge.playSlam(player, offHand);
            Minecraft mc = Minecraft.m_91087_();
            // Reached only if playSlam did not throw, and only for mc.f_91074_, so other players
            // never extend suppression.
            if (player == mc.f_91074_) suppressFirstPerson(700);
        } catch (Throwable ignored) {
            // Better Combat animation unavailable — stay quiet.
        }
    }

    /** Generic one-shot: play the given Better Combat animation on a player in this level. */
    public static void playNamedAnim(UUID casterId, String anim) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        if (!(mc.f_91073_.m_46003_(casterId) instanceof AbstractClientPlayer caster)) return;
        try {
            BetterCombatBridge.playNamed(caster, anim);
            if (caster == mc.f_91074_) suppressFirstPerson(700);
        } catch (Throwable ignored) {}
    }

    private static void suppressFirstPerson(long ms) {
        // Keeps the later deadline, so a short request never shortens a longer one; with 500 ms
        // left, suppressFirstPerson(300) changes nothing.
        fpSuppressUntil = Math.max(fpSuppressUntil, System.currentTimeMillis() + ms);
    }

    @SubscribeEvent
    public static void onAttackInput(InputEvent.InteractionKeyMappingTriggered event) {
        // Attack presses only extend suppression and return, so the stance logic below sees
        // use-item presses only.
        if (event.isAttack()) {
            suppressFirstPerson(700);
            return;
        }
        if (!event.isUseItem()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (StanceLayer.get(mc.f_91074_.m_20148_()) == 0) return;
        long now = System.currentTimeMillis();
        // Example: triggers at 0, 200 and 350 ms send at 0 and 350; the 200 ms one falls within
        // 300 ms of the last send.
        if (now - lastStanceUseSent < 300) return; // throttle held right-click autorepeat
        lastStanceUseSent = now;
        PerfectionNet.toServer(new C2SStanceUse());
    }

    // ---- Forced-form countdown shown on the HUD ----
    private static volatile long formEndMs = 0L;

    public static void setFormTimer(int ticks) {
        // Converts ticks at 50 ms each, e.g. 1200 ticks puts the deadline 60000 ms ahead; zero or
        // negative stores 0, which onHudPost reads as no timer.
        formEndMs = ticks <= 0 ? 0L : System.currentTimeMillis() + ticks * 50L;
    }

    @SubscribeEvent
    public static void onHudPost(RenderGuiEvent.Post event) {
        // Reads the volatile once so all checks use one value; an expired deadline is reset to 0
        // so later frames stop at the first check.
        long end = formEndMs;
        if (end == 0L) return;
        long left = end - System.currentTimeMillis();
        if (left <= 0L) {
            formEndMs = 0L;
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) return;
        // Rounds up so 0:00 never shows while time remains: 59001 ms gives 60 seconds and "1:00",
        // 400 ms gives "0:01".
        int secs = (int) Math.ceil(left / 1000.0);
        String txt = String.format("%d:%02d", secs / 60, secs % 60);
        GuiGraphics g = event.getGuiGraphics();
        // Centres this exact string horizontally at a fixed height of 46.
        int x = (mc.m_91268_().m_85445_() - mc.f_91062_.m_92895_(txt)) / 2;
        int colour = secs <= 10 ? 0xFF5555 : 0xC77DFF;
        g.m_280056_(mc.f_91062_, txt, x, 46, colour, true);
    }

    // ---- Player hide / spin (render-side) ----
    private static final Set<UUID> HIDDEN = ConcurrentHashMap.newKeySet();

    public static void setHidden(UUID player, boolean hidden) {
        if (hidden) HIDDEN.add(player); else HIDDEN.remove(player);
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // Checked before the spin, so a hidden player is never drawn whatever its spin state.
        if (HIDDEN.contains(event.getEntity().m_20148_())) {
            event.setCanceled(true); // hidden: stay invisible until revealed
            return;
        }
        // A zero angle means no spin is active, and then the pose stack is left untouched.
        float deg = PoseHooks.spinAngleDegrees(event.getEntity().m_20148_());
        if (deg != 0f) {
            event.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(deg)); // whole-body spin
        }
    }

    // ---- Ghosts + tendrils (state + render pass) ----
    private static final Map<UUID, Long> GHOSTS = new ConcurrentHashMap<>();
    /**
     * The int target id is widened to long to share the array with the end time, and narrowed back
     * in onRenderLevel.
     */
    private static final Map<UUID, long[]> TENDRILS = new ConcurrentHashMap<>(); // caster -> [targetId, endMs]
    /**
     * Camera type in use before forcing; null means no forced camera is active.
     */
    private static volatile CameraType savedCamera = null;

    public static void setGhosts(UUID player, boolean active) {
        // Each activation restarts a 3400 ms lifetime, and onRenderLevel drops the entry once it
        // passes.
        if (active) GHOSTS.put(player, System.currentTimeMillis() + 3400L); else GHOSTS.remove(player);
    }

    public static void setTendrils(UUID caster, int targetId, boolean active) {
        if (active) TENDRILS.put(caster, new long[]{targetId, System.currentTimeMillis() + 3000L}); else TENDRILS.remove(caster);
    }

    public static void setForcedCamera(boolean force) {
        Minecraft mc = Minecraft.m_91087_();
        if (force) {
            // The camera is captured only on the first force, so repeated forcing cannot overwrite
            // it with THIRD_PERSON_BACK; releasing without a force does nothing.
            if (savedCamera == null) savedCamera = mc.f_91066_.m_92176_();
            mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        } else if (savedCamera != null) {
            mc.f_91066_.m_92157_(savedCamera);
            savedCamera = null;
        }
    }

    // ---- Blink echoes (render-side afterimage) ----
    /** player uuid, x, y, z, yawDeg, startMs */
    private static final List<Object[]> ECHOES = new CopyOnWriteArrayList<>();
    private static final long ECHO_MS = 650L;

    public static void addEcho(UUID player, double x, double y, double z, float yaw) {
        // Layout must match the casts in onRenderLevel: UUID, Double x, y, z, Float yaw, Long
        // start; the primitives autobox to those types here.
        ECHOES.add(new Object[]{player, x, y, z, yaw, System.currentTimeMillis()});
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires at several stages, so drawing happens once per frame, after entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (GHOSTS.isEmpty() && TENDRILS.isEmpty() && ECHOES.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        long now = System.currentTimeMillis();

        Iterator<Map.Entry<UUID, Long>> it = GHOSTS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            if (now > e.getValue()) { it.remove(); continue; }
            if (!(mc.f_91073_.m_46003_(e.getKey()) instanceof AbstractClientPlayer body)) continue;
            if (!(mc.m_91290_().m_114382_(body) instanceof PlayerRenderer renderer)) continue;
            PlayerModel<AbstractClientPlayer> model = renderer.m_7200_();
            float limbSwing = body.f_267362_.m_267590_(pt);
            float limbAmount = Math.min(1.0f, body.f_267362_.m_267711_(pt));
            model.m_6973_(body, limbSwing, limbAmount, body.f_19797_ + pt, 0, 0);
            RenderType rt =
                    RenderType.m_110467_(body.m_108560_());
            VertexConsumer vc = buffers.m_6299_(rt);
            double px = Mth.m_14139_(pt, body.f_19790_, body.m_20185_());
            double py = Mth.m_14139_(pt, body.f_19791_, body.m_20186_());
            double pz = Mth.m_14139_(pt, body.f_19792_, body.m_20189_());
            // The ring turns once per 800 ms: at now % 800 = 200, spin is π/2, and copy i sits a
            // further i·45° round.
            double spin = (now % 800L) / 800.0 * Math.PI * 2.0;
            for (int i = 0; i < 8; i++) {
                double a = spin + i * Math.PI / 4.0;
                float yaw = (float) Math.toDegrees(a);
                pose.m_85836_();
                // Places each copy 3 units from the body on that circle, minus the camera
                // position.
                pose.m_85837_(px + Math.cos(a) * 3.0 - cam.f_82479_, py - cam.f_82480_, pz + Math.sin(a) * 3.0 - cam.f_82481_);
                // The echo pass repeats this rotate, flip and lower sequence, so both passes draw
                // the model the same way.
                pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
                pose.m_85841_(-1.0f, -1.0f, 1.0f);
                pose.m_85837_(0, -1.501, 0);
                model.m_7695_(pose, vc, 0xF000F0, OverlayTexture.f_118083_, 1f, 1f, 1f, 0.45f);
                // The pop matches the push above, so each copy starts from the same base matrix.
                pose.m_85849_();
            }
        }

        for (Object[] ec : ECHOES) {
            long born = (long) ec[5];
            float lived = (now - born) / (float) ECHO_MS;
            // Removal inside for-each works on a CopyOnWriteArrayList because the loop walks a
            // snapshot.
            if (lived >= 1f) { ECHOES.remove(ec); continue; }
            if (!(mc.f_91073_.m_46003_((UUID) ec[0]) instanceof AbstractClientPlayer body)) continue;
            if (!(mc.m_91290_().m_114382_(body) instanceof PlayerRenderer renderer)) continue;
            PlayerModel<AbstractClientPlayer> model = renderer.m_7200_();
            model.m_6973_(body, 0, 0, body.f_19797_ + pt, 0, 0);
            RenderType rt = RenderType.m_110467_(body.m_108560_());
            VertexConsumer vc = buffers.m_6299_(rt);
            pose.m_85836_();
            pose.m_85837_((double) ec[1] - cam.f_82479_, (double) ec[2] - cam.f_82480_, (double) ec[3] - cam.f_82481_);
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - (float) ec[4]));
            pose.m_85841_(-1.0f, -1.0f, 1.0f);
            pose.m_85837_(0, -1.501, 0);
            // Alpha fades linearly from 0.5 to 0; at 325 ms, lived is 0.5 and alpha 0.25.
            model.m_7695_(pose, vc, 0xF000F0, OverlayTexture.f_118083_, 1f, 1f, 1f, 0.5f * (1f - lived));
            pose.m_85849_();
        }

        Iterator<Map.Entry<UUID, long[]>> tit = TENDRILS.entrySet().iterator();
        while (tit.hasNext()) {
            Map.Entry<UUID, long[]> e = tit.next();
            if (now > e.getValue()[1]) { tit.remove(); continue; }
            if (!(mc.f_91073_.m_46003_(e.getKey()) instanceof AbstractClientPlayer caster)) continue;
            // Skips drawing while the target id does not resolve to a LivingEntity or m_6084_ is
            // false; the entry still expires on time.
            if (!(mc.f_91073_.m_6815_((int) e.getValue()[0]) instanceof LivingEntity target) || !target.m_6084_()) continue;
            // three swaying dark strands from just in front of the caster's eyes to the target's middle
            Vec3 eye = caster.m_20299_(pt);
            Vec3 look = caster.m_20252_(pt);
            Vec3 from = eye.m_82549_(look.m_82490_(0.5)).m_82520_(0, -0.3, 0);
            Vec3 to = new Vec3(
                    Mth.m_14139_(pt, target.f_19790_, target.m_20185_()),
                    Mth.m_14139_(pt, target.f_19791_, target.m_20186_()) + target.m_20206_() * 0.5,
                    Mth.m_14139_(pt, target.f_19792_, target.m_20189_()));
            VertexConsumer vc = buffers.m_6299_(
                    RenderType.m_269166_());
            Vec3 lineDir = to.m_82546_(from);
            // Crossing the line with straight up gives a sideways axis for the horizontal part of
            // each strand's sway.
            Vec3 binorm = lineDir.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            pose.m_85836_();
            // Vertices are built in world coordinates; this one translation makes them
            // camera-relative.
            pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            Matrix4f mat = pose.m_85850_().m_252922_();
            // 22 segments give 23 points, so each strand is 22 quads.
            final int steps = 22;
            double phase = now * 0.006;
            for (int strand = 0; strand < 3; strand++) {
                // Strands sit a third of a turn apart, both in wave phase and in sway direction.
                double off = strand * (Math.PI * 2.0 / 3.0);
                Vec3 prev = null;
                for (int i = 0; i <= steps; i++) {
                    double t = i / (double) steps;
                    // Three half-waves along the line, damped by sin(πt) so both ends stay pinned;
                    // the sway peaks near 0.35 in the middle.
                    double sway = Math.sin(t * Math.PI * 3 + phase + off) * 0.35 * Math.sin(t * Math.PI);
                    // Splits the sway between sideways and vertical by cos and sin of the offset,
                    // so strand 0 sways only sideways.
                    Vec3 at = from.m_165921_(to, t)
                            .m_82549_(binorm.m_82490_(sway * Math.cos(off)))
                            .m_82520_(0, sway * Math.sin(off), 0);
                    if (prev != null) {
                        Vec3 seg = at.m_82546_(prev);
                        Vec3 toCam = cam.m_82546_(prev).m_82541_();
                        // Widens each segment across the direction to the camera, so the ribbon
                        // faces the viewer; 0.045 per side gives 0.09 in total.
                        Vec3 w = seg.m_82537_(toCam).m_82541_().m_82490_(0.045);
                        // Corners go round the rectangle in order: prev+w, prev−w, at−w, at+w.
                        quad(vc, mat, prev.m_82549_(w), prev.m_82546_(w), at.m_82546_(w), at.m_82549_(w));
                    }
                    prev = at;
                }
            }
            pose.m_85849_();
        }
        // Runs once after all three passes over the shared buffer source.
        buffers.m_109911_();
    }

    /**
     * Emits four vertices transformed by m, all with one colour of RGBA 14, 6, 20, 245.
     */
    private static void quad(VertexConsumer vc, Matrix4f m,
                             Vec3 a, Vec3 b,
                             Vec3 c, Vec3 d) {
        vc.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_6122_(14, 6, 20, 245).m_5752_();
        vc.m_252986_(m, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_).m_6122_(14, 6, 20, 245).m_5752_();
        vc.m_252986_(m, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_6122_(14, 6, 20, 245).m_5752_();
        vc.m_252986_(m, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_6122_(14, 6, 20, 245).m_5752_();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            // With no level, queued slams are dropped, so none fires in a later level.
            PENDING_OFFHAND_SLAM.clear();
            return;
        }
        long now = mc.f_91073_.m_46467_();
        Iterator<Map.Entry<UUID, Long>> it = PENDING_OFFHAND_SLAM.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            // Fires once game time reaches the stored tick; a slam queued at 1000 fires on the
            // first tick at 1004 or later.
            if (now < e.getValue()) continue;
            // The entry is removed before the slam plays, so it fires at most once even when the
            // caster no longer resolves.
            it.remove();
            if (mc.f_91073_.m_46003_(e.getKey()) instanceof AbstractClientPlayer caster) {
                trySlam(caster, true); // off-hand — second stagger beat
            }
        }
    }
}
