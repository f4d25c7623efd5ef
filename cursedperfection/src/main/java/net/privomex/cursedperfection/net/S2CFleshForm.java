/*
 * Tells clients whether a given player is in flesh form by sending the player's UUID and a flag.
 * On arrival, FleshFormLayer.set stores the pair on the client's main thread. The wire order is
 * the UUID and then the boolean, and decode must read them in that order.
 */
package net.privomex.cursedperfection.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.cursedperfection.client.FleshFormLayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: whether a player is in their flesh form.
 */
public class S2CFleshForm {

    private final UUID player;
    private final boolean active;

    public S2CFleshForm(UUID player, boolean active) {
        this.player = player;
        this.active = active;
    }

    public static void encode(S2CFleshForm msg, FriendlyByteBuf buf) {
        // The UUID must precede the flag; swapping one side alone would misread every packet.
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.active);
    }

    public static S2CFleshForm decode(FriendlyByteBuf buf) {
        return new S2CFleshForm(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(S2CFleshForm msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued and client-only, so the layer is only touched on the client thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> FleshFormLayer.set(msg.player, msg.active)));
        ctx.get().setPacketHandled(true);
    }
}
