// Stand-in for Forge's NetworkRegistry: makes the mods' channels and checks their protocol versions when a client joins.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private record Channel(ResourceLocation name, Supplier<String> version, Predicate<String> client, Predicate<String> server) {}

    private static final List<Channel> CHANNELS = new ArrayList<>();

    private NetworkRegistry() {}

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAcceptor, Predicate<String> serverAcceptor) {
        CHANNELS.add(new Channel(name, version, clientAcceptor, serverAcceptor));
        return new SimpleChannel(name);
    }

    public static void checkJoin() {
        for (Channel c : CHANNELS) {
            // Both acceptors test this one version; Forge tests each side's acceptor against the
            // version the other side sent.
            String version = c.version().get();
            if (!c.client().test(version)) throw new IllegalStateException("The client refuses channel " + c.name() + " version " + version);
            if (!c.server().test(version)) throw new IllegalStateException("The server refuses channel " + c.name() + " version " + version);
        }
    }
}
