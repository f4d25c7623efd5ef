// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection on the server side.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import standin.Out;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void m_9829_(Packet<?> packet) {
        if (player.hasClient) Out.verbose("[network to " + player.name() + "] " + packet);
    }

    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        // Moves the player at once; Minecraft also waits for the client to confirm the teleport.
        player.m_7678_(x, y, z, yaw, pitch);
        if (player.hasClient) Out.verbose(String.format("[network to %s] teleport %.2f %.2f %.2f", player.name(), x, y, z));
    }
}
