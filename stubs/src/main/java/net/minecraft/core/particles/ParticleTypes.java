package net.minecraft.core.particles;

/** Stand-in for Minecraft's ParticleTypes: the particle kinds the mod sends, named by their runtime fields. */
public final class ParticleTypes {
    public static final ParticleOptions f_123758_ = of("f_123758_"), f_123759_ = of("f_123759_"),
            f_123769_ = of("f_123769_"), f_123772_ = of("f_123772_"), f_123796_ = of("f_123796_"),
            f_123797_ = of("f_123797_"), f_123810_ = of("f_123810_"), f_123812_ = of("f_123812_"),
            f_123813_ = of("f_123813_");

    private ParticleTypes() {
    }

    private static ParticleOptions of(String name) {
        return new ParticleOptions() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
