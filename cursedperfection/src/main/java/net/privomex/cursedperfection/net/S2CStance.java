/*
 * Sets a player's stance on clients by sending the player's UUID and the stance as one byte.
 * StanceLayer.set receives both on the client's main thread. Encode writes the UUID and then the
 * byte, and decode reads them in the same order.
 */
package net.privomex.cursedperfection.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.cursedperfection.client.StanceLayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: set a player's stance, sent as a single byte.
 */
public class S2CStance {

    private final UUID player;
    private final int stance;

    public S2CStance(UUID player, int stance) {
        this.player = player;
        this.stance = stance;
    }

    public static void encode(S2CStance msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // writeByte keeps only the low eight bits and readByte returns them signed. So only values
        // from -128 to 127 come back unchanged; for example, 200 is read back as -56.
        buf.writeByte(msg.stance);
    }

    public static S2CStance decode(FriendlyByteBuf buf) {
        return new S2CStance(buf.m_130259_(), buf.readByte());
    }

    public static void handle(S2CStance msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> StanceLayer.set(msg.player, msg.stance)));
        ctx.get().setPacketHandled(true);
    }
}
