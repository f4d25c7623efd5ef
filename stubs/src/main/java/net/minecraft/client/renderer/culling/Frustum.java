// Stand-in for Minecraft's Frustum: what the camera can see (a cone around its look, out to the view distance).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.Vec3;

public class Frustum {
    private static final double HALF_ANGLE_COS = Math.cos(Math.toRadians(60)), DISTANCE = 192;
    private final Vec3 eye, look;

    public Frustum(Vec3 eye, Vec3 look) {
        this.eye = eye;
        this.look = look.m_82541_();
    }

    public boolean sees(Vec3 centre, double radius) {
        Vec3 d = centre.m_82546_(eye);
        double len = d.m_82553_();
        if (len <= radius) return true;
        return len - radius < DISTANCE && (d.f_82479_ * look.f_82479_ + d.f_82480_ * look.f_82480_ + d.f_82481_ * look.f_82481_) > HALF_ANGLE_COS * len - radius;
    }
}
