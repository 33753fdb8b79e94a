package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

/** Stand-in for Forge's FMLJavaModLoadingContext: the mod bus of the mod being constructed. */
public final class FMLJavaModLoadingContext {
    private final FMLModContainer container;

    private FMLJavaModLoadingContext(FMLModContainer container) {
        this.container = container;
    }

    public static FMLJavaModLoadingContext get() {
        return new FMLJavaModLoadingContext(FMLModContainer.active());
    }

    public IEventBus getModEventBus() {
        return container.modBus;
    }
}
