package net.privomex.cursedperfection.net;

import java.util.function.Supplier;

import net.privomex.cursedperfection.ability.PerfectionManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: the stance's right click. The message carries nothing; the server reads the
 * stance and the cooldown itself.
 */
public class C2SStanceUse {

    public static void encode(C2SStanceUse msg, FriendlyByteBuf buf) {
    }

    public static C2SStanceUse decode(FriendlyByteBuf buf) {
        return new C2SStanceUse();
    }

    public static void handle(C2SStanceUse msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the server thread for the player who sent it.
        ctx.get().enqueueWork(() -> PerfectionManager.onStanceRightClick(ctx.get().getSender()));
        ctx.get().setPacketHandled(true);
    }
}
