package net.privomex.cursedperfection.net;

import java.util.function.Supplier;

import net.privomex.cursedperfection.client.DomainFog;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: turn the domain fog on around a centre, or off.
 */
public class S2CDomainFog {

    private final Vec3 centre;
    private final boolean active;

    public S2CDomainFog(Vec3 centre, boolean active) {
        this.centre = centre;
        this.active = active;
    }

    /**
     * The centre's x, y and z, then the flag; decode reads them back in that order. The centre is
     * sent even when turning off, where the client ignores it.
     */
    public static void encode(S2CDomainFog msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.centre.f_82479_);
        buf.writeDouble(msg.centre.f_82480_);
        buf.writeDouble(msg.centre.f_82481_);
        buf.writeBoolean(msg.active);
    }

    public static S2CDomainFog decode(FriendlyByteBuf buf) {
        return new S2CDomainFog(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readBoolean());
    }

    public static void handle(S2CDomainFog msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the main client thread and skipped on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DomainFog.set(msg.centre, msg.active)));
        ctx.get().setPacketHandled(true);
    }
}
