package net.minecraftforge.fml;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

/** Stand-in for Forge's ModLoadingContext: configs register into config/&lt;modid&gt;-&lt;type&gt;.toml. */
public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Reads the config file in the working folder, correcting it and writing it back. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        String file = FMLModContainer.active().modId + "-" + type.name().toLowerCase() + ".toml";
        spec.load(Path.of("config", file));
    }
}
