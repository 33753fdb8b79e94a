package net.minecraft.sounds;

import net.minecraft.core.Holder;

/** Stand-in for Minecraft's SoundEvents: the sounds the mod plays, named by their runtime fields. */
public final class SoundEvents {
    public static final SoundEvent f_11736_ = new SoundEvent("f_11736_"), f_11775_ = new SoundEvent("f_11775_"),
            f_11886_ = new SoundEvent("f_11886_"), f_11913_ = new SoundEvent("f_11913_"),
            f_11983_ = new SoundEvent("f_11983_"), f_12278_ = new SoundEvent("f_12278_"),
            f_12563_ = new SoundEvent("f_12563_"), f_215771_ = new SoundEvent("f_215771_");
    public static final Holder<SoundEvent> f_12210_ = Holder.direct(new SoundEvent("f_12210_"));

    private SoundEvents() {
    }
}
