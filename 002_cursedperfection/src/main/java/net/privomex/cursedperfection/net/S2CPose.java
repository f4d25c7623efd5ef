package net.privomex.cursedperfection.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.cursedperfection.client.PoseHooks;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2CPose {
    /**
     * These codes travel on the wire and must stay in step with the branches in handle.
     */
    public static final int AIM = 0;
    public static final int KICK = 1;
    public static final int UPPERCUT = 2;
    public static final int HAND_OUT = 3;
    public static final int SPIN = 4;

    private final UUID player;
    private final int pose;

    public S2CPose(UUID player, int pose) {
        this.player = player;
        this.pose = pose;
    }

    public static void encode(S2CPose msg, FriendlyByteBuf buf) {
        // Write order must match read order in decode: UUID first, then pose.
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.pose);
    }

    public static S2CPose decode(FriendlyByteBuf buf) {
        return new S2CPose(buf.m_130259_(), buf.m_130242_());
    }

    public static void handle(S2CPose msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued, not run on the network thread. The client branch keeps PoseHooks
        // from running on a dedicated server. Unknown codes do nothing.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (msg.pose == AIM) PoseHooks.aim(msg.player);
            else if (msg.pose == KICK) PoseHooks.kick(msg.player);
            else if (msg.pose == UPPERCUT) PoseHooks.uppercut(msg.player);
            else if (msg.pose == HAND_OUT) PoseHooks.handOut(msg.player);
            else if (msg.pose == SPIN) PoseHooks.spin(msg.player);
        }));
        // The packet is marked handled right away, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
