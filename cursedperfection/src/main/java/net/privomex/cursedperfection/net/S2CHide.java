/*
 * Tells clients to hide or reveal a player by sending the player's UUID and a hidden flag.
 * PerfectionClientEvents.setHidden applies them on the client's main thread, and only on the
 * client dist. Encode writes the UUID then the boolean, and decode reads them in that same order.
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
 * Server -> client: hide or reveal a player.
 */
public class S2CHide {

    private final UUID player;
    /**
     * True hides the player, and false reveals them again.
     */
    private final boolean hidden;

    public S2CHide(UUID player, boolean hidden) {
        this.player = player;
        this.hidden = hidden;
    }

    public static void encode(S2CHide msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.hidden);
    }

    public static S2CHide decode(FriendlyByteBuf buf) {
        return new S2CHide(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(S2CHide msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PerfectionClientEvents.setHidden(msg.player, msg.hidden)));
        ctx.get().setPacketHandled(true);
    }
}
