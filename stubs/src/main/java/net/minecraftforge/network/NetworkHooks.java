// Stand-in for Forge's NetworkHooks: builds the packet that tells clients to spawn a mod's entity.
package net.minecraftforge.network;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class NetworkHooks {
    private NetworkHooks() {}

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity.m_19879_(), entity.m_20148_(), entity.m_20182_());
    }

    private record SpawnEntity(int id, UUID uuid, Vec3 pos) implements Packet<ClientGamePacketListener> {}
}
