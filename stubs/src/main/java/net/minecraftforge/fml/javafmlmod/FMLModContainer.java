package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Stand-in for Forge's mod loading: a new game starts with an empty event bus, constructs the @Mod class
 * with its own mod bus, then posts FMLCommonSetupEvent and runs the work it enqueued.
 */
public final class FMLModContainer {
    private static FMLModContainer active;

    public final String modId;
    public final IEventBus modBus = new EventBus();
    public final Object mod;

    private FMLModContainer(Class<?> modClass) throws ReflectiveOperationException {
        modId = modClass.getAnnotation(Mod.class).value();
        active = this;
        mod = modClass.getConstructor().newInstance();
    }

    public static FMLModContainer active() {
        return active;
    }

    public static FMLModContainer load(Class<?> modClass) throws ReflectiveOperationException {
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        FMLModContainer container = new FMLModContainer(modClass);
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        container.modBus.post(setup);
        setup.runEnqueuedWork();
        return container;
    }
}
