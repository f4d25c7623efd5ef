package net.privomex.cursedperfection.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.cursedperfection.client.PerfectionClientEvents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: leave an afterimage of a player where they stood, facing the way they faced.
 */
public class S2CEcho {

    private final UUID player;
    private final double x, y, z;
    private final float yaw;

    public S2CEcho(UUID player, double x, double y, double z, float yaw) {
        this.player = player;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
    }

    /**
     * The player, then x, y, z and the yaw; decode reads them back in that order.
     */
    public static void encode(S2CEcho msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.yaw);
    }

    public static S2CEcho decode(FriendlyByteBuf buf) {
        return new S2CEcho(buf.m_130259_(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat());
    }

    public static void handle(S2CEcho msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the main client thread and skipped on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PerfectionClientEvents.addEcho(msg.player, msg.x, msg.y, msg.z, msg.yaw)));
        ctx.get().setPacketHandled(true);
    }
}
