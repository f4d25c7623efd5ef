/*
 * Pushes a tick count from server to client, which PerfectionClientEvents.setFormTimer applies on
 * the client's main thread. The count is written with m_130130_ and read with m_130242_.
 */
package net.privomex.cursedperfection.net;

import java.util.function.Supplier;

import net.privomex.cursedperfection.client.PerfectionClientEvents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: set the form timer.
 */
public class S2CFormTimer {

    private final int ticks;

    public S2CFormTimer(int ticks) {
        this.ticks = ticks;
    }

    public static void encode(S2CFormTimer msg, FriendlyByteBuf buf) {
        // This must stay paired with m_130242_ in decode, so the reader consumes exactly what was
        // written.
        buf.m_130130_(msg.ticks);
    }

    public static S2CFormTimer decode(FriendlyByteBuf buf) {
        return new S2CFormTimer(buf.m_130242_());
    }

    public static void handle(S2CFormTimer msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PerfectionClientEvents.setFormTimer(msg.ticks)));
        ctx.get().setPacketHandled(true);
    }
}
