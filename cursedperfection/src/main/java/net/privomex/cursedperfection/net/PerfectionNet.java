package net.privomex.cursedperfection.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's network channel. Every packet is registered here, in the same order on both sides.
 *
 * The channel protocol string carries no meaning beyond "this client and this server speak the same packets".
 */
public final class PerfectionNet {

    private PerfectionNet() {}

    /**
     * Both acceptance checks compare against this string, so a client and a server holding
     * different values refuse each other. Change it whenever the packet list or any wire format
     * changes.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("cursedperfection", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    /** Registers every packet; the ids follow the registration order. */
    public static void register() {
        // Ids count up from 0: S2CHammers is 0, C2SStanceUse is 6 and S2CFormTimer is 12.
        // Inserting or reordering a line shifts every later id on both sides, so add new packets
        // at the end.
        int id = 0;
        // s2c — visuals
        CHANNEL.registerMessage(id++, S2CHammers.class, S2CHammers::encode, S2CHammers::decode, S2CHammers::handle);
        CHANNEL.registerMessage(id++, S2CStance.class, S2CStance::encode, S2CStance::decode, S2CStance::handle);
        CHANNEL.registerMessage(id++, S2CFleshForm.class, S2CFleshForm::encode, S2CFleshForm::decode, S2CFleshForm::handle);
        CHANNEL.registerMessage(id++, S2CPose.class, S2CPose::encode, S2CPose::decode, S2CPose::handle);
        CHANNEL.registerMessage(id++, S2CDomainFog.class, S2CDomainFog::encode, S2CDomainFog::decode, S2CDomainFog::handle);
        CHANNEL.registerMessage(id++, S2CBcAnim.class, S2CBcAnim::encode, S2CBcAnim::decode, S2CBcAnim::handle);

        // c2s — stance use
        CHANNEL.registerMessage(id++, C2SStanceUse.class, C2SStanceUse::encode, C2SStanceUse::decode, C2SStanceUse::handle);

        // s2c — visuals
        CHANNEL.registerMessage(id++, S2CGhosts.class, S2CGhosts::encode, S2CGhosts::decode, S2CGhosts::handle);
        CHANNEL.registerMessage(id++, S2CTendrils.class, S2CTendrils::encode, S2CTendrils::decode, S2CTendrils::handle);
        CHANNEL.registerMessage(id++, S2CEcho.class, S2CEcho::encode, S2CEcho::decode, S2CEcho::handle);
        CHANNEL.registerMessage(id++, S2CCamera.class, S2CCamera::encode, S2CCamera::decode, S2CCamera::handle);
        CHANNEL.registerMessage(id++, S2CHide.class, S2CHide::encode, S2CHide::decode, S2CHide::handle);
        CHANNEL.registerMessage(id++, S2CFormTimer.class, S2CFormTimer::encode, S2CFormTimer::decode, S2CFormTimer::handle);
    }

    /** Client -> server. */
    public static void toServer(Object msg) {
        CHANNEL.sendToServer(msg);
    }
    /** Server -> every client. */
    public static void toAll(Object msg) {
        // Reaches every connected client, including the one the message is about.
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }
    /** Server -> one client. */
    public static void toClient(ServerPlayer player, Object msg) {
        // Goes only to this player's connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }
}
