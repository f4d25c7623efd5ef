// Stand-in for Minecraft's WalkAnimationState: how far and how fast a living entity's limbs have swung.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    public void update(float target) {
        speedOld = speed;
        speed += (target - speed) * 0.4F;
        position += speed;
    }

    public void copyFrom(WalkAnimationState o) {
        speedOld = o.speedOld;
        speed = o.speed;
        position = o.position;
    }

    public float m_267590_(float pt) { return position - speed * (1 - pt); }

    public float m_267711_(float pt) { return speedOld + (speed - speedOld) * pt; }
}
