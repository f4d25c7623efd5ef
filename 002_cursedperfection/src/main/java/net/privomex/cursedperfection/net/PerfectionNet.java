package net.privomex.cursedperfection.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class PerfectionNet {

    /**
     * Both sides accept only an exact match of this string. Change it whenever message ids or
     * layouts change.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("cursedperfection", "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private PerfectionNet() {}

    public static void register() {
        // These ids go on the wire. Both sides must register the same class under the same id, so
        // add new messages with new ids and never renumber.
        CHANNEL.registerMessage(0, S2CHammers.class, S2CHammers::encode, S2CHammers::decode, S2CHammers::handle);
        CHANNEL.registerMessage(1, S2CStance.class, S2CStance::encode, S2CStance::decode, S2CStance::handle);
        CHANNEL.registerMessage(2, S2CFleshForm.class, S2CFleshForm::encode, S2CFleshForm::decode, S2CFleshForm::handle);
        CHANNEL.registerMessage(3, S2CPose.class, S2CPose::encode, S2CPose::decode, S2CPose::handle);
        CHANNEL.registerMessage(4, S2CDomainFog.class, S2CDomainFog::encode, S2CDomainFog::decode, S2CDomainFog::handle);
        CHANNEL.registerMessage(5, S2CBcAnim.class, S2CBcAnim::encode, S2CBcAnim::decode, S2CBcAnim::handle);
        CHANNEL.registerMessage(6, C2SStanceUse.class, C2SStanceUse::encode, C2SStanceUse::decode, C2SStanceUse::handle);
    }

    public static void toServer(Object message) { CHANNEL.sendToServer(message); }
    /**
     * Sends to every connected player, including the one the message is about.
     */
    public static void toAll(Object message) { CHANNEL.send(PacketDistributor.ALL.noArg(), message); }
    public static void toClient(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
