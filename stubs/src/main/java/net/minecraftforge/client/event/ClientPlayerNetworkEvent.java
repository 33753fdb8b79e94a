package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's ClientPlayerNetworkEvent. */
public class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client's player leaves the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
