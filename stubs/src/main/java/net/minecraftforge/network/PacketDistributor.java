// Stand-in for Forge's PacketDistributor: picks which players' clients a message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import standin.Game;

/**
 * Each target works out its player list only when its supplier is called; unlike Forge's
 * PacketTarget, it sends nothing itself.
 */
public final class PacketDistributor<T> {
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(who -> Game.server.players());
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(who -> List.of(who.get()));

    private final Function<Supplier<T>, List<ServerPlayer>> players;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget noArg() { return new PacketTarget(() -> players.apply(null)); }

    public PacketTarget with(Supplier<T> who) { return new PacketTarget(() -> players.apply(who)); }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {}
}
