// Stand-in for Forge's SimpleChannel: sends registered messages between the server and the local client, encoded to bytes and decoded on the other side.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.Game;
import standin.Out;

public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byId.containsKey(id)) throw new IllegalArgumentException("Channel " + name + ": message id " + id + " is registered twice");
        if (byType.containsKey(type)) throw new IllegalArgumentException("Channel " + name + ": " + type.getName() + " is registered twice");
        Message<M> m = new Message<>(id, type, encoder, decoder, handler);
        byId.put(id, m);
        byType.put(type, m);
    }

    /**
     * Decodes and handles the message right away, once per player with a client, with a null
     * sender; Forge sends the packet over each player's connection for the client to handle later.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<?> m = registered(message);
        for (ServerPlayer p : target.players().get()) {
            if (!p.hasClient) continue;
            Out.verbose("[network " + name + "] " + m.type().getSimpleName() + " to " + p.m_36316_().getName());
            deliver(m, message, null);
        }
    }

    /**
     * The sender is the server player whose UUID matches the local client's player; Forge sends
     * over the client's own connection instead.
     */
    public <M> void sendToServer(M message) {
        Message<?> m = registered(message);
        ServerPlayer sender = Game.server.player(Minecraft.m_91087_().f_91074_.m_20148_());
        Out.verbose("[network " + name + "] " + m.type().getSimpleName() + " from " + sender.m_36316_().getName());
        deliver(m, message, sender);
    }

    private Message<?> registered(Object message) {
        Message<?> m = byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Channel " + name + ": " + message.getClass().getName() + " is not registered");
        return m;
    }

    private void deliver(Message<?> m, Object message, ServerPlayer sender) {
        ByteBuf bytes = Unpooled.buffer();
        bytes.writeByte(m.id());
        encode(m, message, new FriendlyByteBuf(bytes));
        receive(byId.get((int) bytes.readUnsignedByte()), bytes, new NetworkEvent.Context(sender));
    }

    private static <M> void encode(Message<M> m, Object message, FriendlyByteBuf buf) {
        m.encoder().accept(m.type().cast(message), buf);
    }

    private <M> void receive(Message<M> m, ByteBuf bytes, NetworkEvent.Context context) {
        M decoded = m.decoder().apply(new FriendlyByteBuf(bytes));
        if (bytes.isReadable()) throw new IllegalStateException("Channel " + name + ": " + m.type().getSimpleName() + " left " + bytes.readableBytes() + " bytes unread");
        m.handler().accept(decoded, () -> context);
        if (!context.packetHandled()) Out.verbose("[network " + name + "] " + m.type().getSimpleName() + " was not marked handled");
    }
}
