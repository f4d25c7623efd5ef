/*
 * Asks clients to play one of seven poses on a player. The packet carries the player's UUID and a
 * pose number, written as the UUID followed by m_130130_ and read back in that order. On the
 * client's main thread, handle maps the number to the matching PoseHooks method. Senders must use
 * the constants declared here, since the number is the only link between the two sides.
 */
package net.privomex.cursedperfection.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.cursedperfection.client.PoseHooks;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: play a pose (aim/kick/uppercut/handout/spin/guard/spinfast) on a player. */
public class S2CPose {
    /**
     * These numbers form the wire format, so changing one breaks older peers. For example, 4
     * arrives and runs PoseHooks.spin.
     */
    public static final int AIM = 0, KICK = 1, UPPERCUT = 2, HAND_OUT = 3, SPIN = 4, GUARD = 5,
            SPINFAST = 6;

    private final UUID player;
    private final int pose;

    public S2CPose(UUID player, int pose) {
        this.player = player;
        this.pose = pose;
    }

    public static void encode(S2CPose msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.pose);
    }

    public static S2CPose decode(FriendlyByteBuf buf) {
        return new S2CPose(buf.m_130259_(), buf.m_130242_());
    }

    public static void handle(S2CPose msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> {
                    // The chain runs no more than one hook. Any value outside 0 to 6 matches
                    // nothing and is dropped without error.
                    if (msg.pose == AIM) PoseHooks.aim(msg.player);
                    else if (msg.pose == KICK) PoseHooks.kick(msg.player);
                    else if (msg.pose == UPPERCUT) PoseHooks.uppercut(msg.player);
                    else if (msg.pose == HAND_OUT) PoseHooks.handOut(msg.player);
                    else if (msg.pose == SPIN) PoseHooks.spin(msg.player);
                    else if (msg.pose == GUARD) PoseHooks.guard(msg.player);
                    else if (msg.pose == SPINFAST) PoseHooks.spinFast(msg.player);
                }));
        ctx.get().setPacketHandled(true);
    }
}
