package net.minecraftforge.fml.loading.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stands in for the launcher that applies mixins in a real game: a java agent that applies the mixin
 * configs named in its argument (comma-separated) to classes as they load. A mixin that fails to apply
 * stops the JVM with the error, since the JVM would otherwise load the class unchanged.
 */
public final class MixinAgent {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/objectweb/asm/",
            "org/spongepowered/", "net/minecraftforge/fml/loading/mixin/"};

    private MixinAgent() {
    }

    public static void premain(String configs, Instrumentation instrumentation) {
        MixinBootstrap.init();
        for (String config : configs.split(",")) Mixins.addConfiguration(config);
        IMixinTransformer transformer = MixinService.start();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                    byte[] bytes) {
                if (loader == null || name == null) return null;
                for (String prefix : SKIPPED) {
                    if (name.startsWith(prefix)) return null;
                }
                String dotted = name.replace('/', '.');
                try {
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    System.err.println("Mixin failed on " + dotted + ":");
                    t.printStackTrace();
                    Runtime.getRuntime().halt(70);
                    return null;
                } finally {
                    MixinService.LOADED.add(dotted);
                }
            }
        });
    }
}
