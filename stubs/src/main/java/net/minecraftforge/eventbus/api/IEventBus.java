package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** Stand-in for Forge's IEventBus. */
public interface IEventBus {
    /** Listens for the events of the consumer's parameter type. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Registers the @SubscribeEvent methods of a class (static ones) or of an object. */
    void register(Object target);

    /** Calls each listener of the event's type; true when the event was canceled. */
    boolean post(Event event);
}
