/*
 * Sends one boolean from server to client, which PerfectionClientEvents.setForcedCamera applies on
 * the client's main thread. The single flag is the whole payload, so encode and decode only need
 * to agree on that one boolean.
 */
package net.privomex.cursedperfection.net;

import java.util.function.Supplier;

import net.privomex.cursedperfection.client.PerfectionClientEvents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: force or release the camera.
 */
public class S2CCamera {

    /**
     * True asks the client to force the camera, and false releases it.
     */
    private final boolean force;

    public S2CCamera(boolean force) {
        this.force = force;
    }

    public static void encode(S2CCamera msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.force);
    }

    public static S2CCamera decode(FriendlyByteBuf buf) {
        return new S2CCamera(buf.readBoolean());
    }

    public static void handle(S2CCamera msg, Supplier<NetworkEvent.Context> ctx) {
        // The double lambda keeps the client call from running on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PerfectionClientEvents.setForcedCamera(msg.force)));
        ctx.get().setPacketHandled(true);
    }
}
