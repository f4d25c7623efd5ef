/*
 * Carries a player UUID and an animation name from server to client, where they are handed to
 * PerfectionClientEvents.playNamedAnim. The encoder writes the UUID and then the string, and the
 * decoder reads them back in that same order. The handler queues the call on the receiving side's
 * main thread and runs it only on the client dist.
 */
package net.privomex.cursedperfection.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.cursedperfection.client.PerfectionClientEvents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: play an animation, given by its name, on a player.
 */
public class S2CBcAnim {

    private final UUID player;
    private final String anim;

    public S2CBcAnim(UUID player, String anim) {
        this.player = player;
        this.anim = anim;
    }

    public static void encode(S2CBcAnim msg, FriendlyByteBuf buf) {
        // The UUID goes first; decode relies on this order.
        buf.m_130077_(msg.player);
        buf.m_130070_(msg.anim);
    }

    public static S2CBcAnim decode(FriendlyByteBuf buf) {
        return new S2CBcAnim(buf.m_130259_(), buf.m_130277_());
    }

    public static void handle(S2CBcAnim msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PerfectionClientEvents.playNamedAnim(msg.player, msg.anim)));
        // Marked handled right away; the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}
