package net.minecraft.world.effect;

/** Stand-in for Minecraft's MobEffects. */
public final class MobEffects {
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = new MobEffect("slowness");

    private MobEffects() {
    }
}
