/*
 * Darkens and thickens client fog while the camera is within 26 blocks of a centre supplied
 * through set. The centre and an expiry time are volatile fields: set writes them and both fog
 * handlers read them through inside. The 45-second expiry ends the effect even if no inactive call
 * arrives.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.shaders.FogShape;

import net.privomex.cursedperfection.CursedPerfection;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = CursedPerfection.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DomainFog {

    private static final double DOME_RADIUS = 26.0;
    /**
     * Each active call keeps the fog on for 45 000 ms. After that, inside returns false on its
     * own.
     */
    private static final long SAFETY_MS = 45_000L;

    private static volatile Vec3 center;
    private static volatile long activeUntil;

    private DomainFog() {}

    /**
     * An active call moves the centre and restarts the window. An inactive call leaves the old
     * centre in place but zeroes the expiry, which inside treats as already expired.
     */
    public static void set(Vec3 at, boolean active) {
        if (active) {
            center = at;
            activeUntil = System.currentTimeMillis() + SAFETY_MS;
        } else {
            activeUntil = 0L;
        }
    }

    private static boolean inside(double x, double y, double z) {
        // Reads center once into a local, so the null check and the distance maths use the same
        // value even if set runs in between.
        Vec3 c = center;
        if (c == null || System.currentTimeMillis() > activeUntil) {
            return false;
        }
        double dx = x - c.f_82479_;
        double dy = y - c.f_82480_;
        double dz = z - c.f_82481_;
        // Compares squared distances to skip a square root. The limit is 26² = 676, so an offset
        // of 20 on x and 17 on y gives 400 + 289 = 689, which counts as outside.
        return dx * dx + dy * dy + dz * dz < DOME_RADIUS * DOME_RADIUS;
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        Vec3 cam = event.getCamera().m_90583_();
        if (!inside(cam.f_82479_, cam.f_82480_, cam.f_82481_)) {
            return;
        }
        event.setRed(0.035F);
        event.setGreen(0.008F);
        event.setBlue(0.050F);
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        Vec3 cam = event.getCamera().m_90583_();
        if (!inside(cam.f_82479_, cam.f_82480_, cam.f_82481_)) {
            return;
        }
        // Fog starts 6 blocks out and ends at 30. Cancelling the event makes Forge use these
        // values in place of the vanilla ones.
        event.setNearPlaneDistance(6.0F);
        event.setFarPlaneDistance(30.0F);
        event.setFogShape(FogShape.SPHERE);
        event.setCanceled(true);
    }
}
