// Stand-in for Minecraft's Camera: where the view is, at the local player's eye or 4 blocks behind or in front.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private static final double THIRD_PERSON_DISTANCE = 4;
    private Vec3 position = Vec3.f_82478_, look = new Vec3(0, 0, 1);

    public void setup(Entity entity, CameraType type, float pt) {
        Vec3 eye = entity.m_20299_(pt);
        Vec3 view = entity.m_20252_(pt);
        switch (type) {
            case FIRST_PERSON -> {
                position = eye;
                look = view;
            }
            case THIRD_PERSON_BACK -> {
                // The camera here stays a fixed 4 blocks from the eye, while Minecraft's Camera
                // moves closer when blocks are in the way.
                position = eye.m_82546_(view.m_82490_(THIRD_PERSON_DISTANCE));
                look = view;
            }
            case THIRD_PERSON_FRONT -> {
                position = eye.m_82549_(view.m_82490_(THIRD_PERSON_DISTANCE));
                look = view.m_82490_(-1);
            }
        }
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Vec3 look() {
        return look;
    }
}
