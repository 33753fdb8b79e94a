package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

/** Stand-in for Forge's NetworkEvent. */
public final class NetworkEvent {
    private NetworkEvent() {
    }

    /** A received packet's context. The stand-in game has one thread, so enqueued work runs at once on it. */
    public static class Context {
        private boolean handled;

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            this.handled = handled;
        }
    }
}
