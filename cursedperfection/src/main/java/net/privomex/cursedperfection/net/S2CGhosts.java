/*
 * Switches one player's ghosts on or off on the client. The packet carries the player's UUID and
 * an on/off flag, in that order. The handler hands both to PerfectionClientEvents.setGhosts on the
 * client's main thread. The server builds it with the target UUID, and the same order must hold in
 * encode and decode.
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
 * Server -> client: turn a player's ghosts on or off.
 */
public class S2CGhosts {
    private final UUID player;
    /**
     * True turns the ghosts on, and false turns them off.
     */
    private final boolean active;

    public S2CGhosts(UUID player, boolean active) {
        this.player = player;
        this.active = active;
    }

    public static void encode(S2CGhosts msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.active);
    }

    public static S2CGhosts decode(FriendlyByteBuf buf) {
        return new S2CGhosts(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(S2CGhosts msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PerfectionClientEvents.setGhosts(msg.player, msg.active)));
        ctx.get().setPacketHandled(true);
    }
}
