// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: tells a client an entity's new motion.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    public final int id;
    public final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.id = entity.m_19879_();
        // Motion is kept unclamped here, while Minecraft clamps each axis to ±3.9.
        this.motion = entity.m_20184_();
    }

    @Override
    public String toString() { return "SetEntityMotion id=" + id + " motion=" + motion; }
}
