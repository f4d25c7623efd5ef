/*
 * Shows or hides a player's hammers on the client by sending the player's UUID and a show flag. On
 * arrival, HammerLayer records the flag. Only when the flag is true is
 * PerfectionClientEvents.onHammersShown also called, so a hide updates the layer alone. The UUID
 * is written before the boolean, and decode reads them back in that order.
 */
package net.privomex.cursedperfection.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.cursedperfection.client.HammerLayer;
import net.privomex.cursedperfection.client.PerfectionClientEvents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: show or hide a player's hammers.
 */
public class S2CHammers {

    private final UUID player;
    private final boolean show;

    public S2CHammers(UUID player, boolean show) {
        this.player = player;
        this.show = show;
    }

    public static void encode(S2CHammers msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.show);
    }

    public static S2CHammers decode(FriendlyByteBuf buf) {
        return new S2CHammers(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(S2CHammers msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> {
                    // The layer is set before the callback runs, so onHammersShown sees the
                    // hammers already marked as shown.
                    HammerLayer.setShown(msg.player, msg.show);
                    if (msg.show) PerfectionClientEvents.onHammersShown(msg.player);
                }));
        ctx.get().setPacketHandled(true);
    }
}
