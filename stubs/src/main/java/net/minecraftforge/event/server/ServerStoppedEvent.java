package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's ServerStoppedEvent. */
public class ServerStoppedEvent extends Event {
}
