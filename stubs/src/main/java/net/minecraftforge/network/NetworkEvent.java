// Stand-in for Forge's NetworkEvent: the context a channel's message handler runs in.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
    private NetworkEvent() {}

    public static class Context {
        private final ServerPlayer sender;
        private boolean handled;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /**
         * Runs the work at once; Forge queues it for the main thread.
         */
        public void enqueueWork(Runnable work) { work.run(); }

        public void setPacketHandled(boolean handled) { this.handled = handled; }

        public boolean packetHandled() { return handled; }

        public ServerPlayer getSender() { return sender; }
    }
}
