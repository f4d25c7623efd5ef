/*
 * Starts or stops the tendrils a caster holds on a target. The packet carries the caster's UUID,
 * the target's entity id and an active flag, in that order. On the client's main thread, all three
 * go to PerfectionClientEvents.setTendrils. The target is referred to by entity id rather than
 * UUID, so the caster and the target are keyed differently.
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
 * Server → client: start or stop the tendrils a caster holds on a target.
 *
 * The target is carried as an entity id, not a position.
 */
public class S2CTendrils {
    private final UUID caster;
    /**
     * This is an int entity id, written with m_130130_ and read with m_130242_, unlike the
     * caster's UUID.
     */
    private final int targetId;
    private final boolean active;

    public S2CTendrils(UUID caster, int targetId, boolean active) {
        this.caster = caster;
        this.targetId = targetId;
        this.active = active;
    }

    public static void encode(S2CTendrils msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.caster);
        buf.m_130130_(msg.targetId);
        // The flag comes last, so decode reads it only after the UUID and the id.
        buf.writeBoolean(msg.active);
    }

    public static S2CTendrils decode(FriendlyByteBuf buf) {
        return new S2CTendrils(buf.m_130259_(), buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(S2CTendrils msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PerfectionClientEvents.setTendrils(msg.caster, msg.targetId, msg.active)));
        ctx.get().setPacketHandled(true);
    }
}
