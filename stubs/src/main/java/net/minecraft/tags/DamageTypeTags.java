package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

/** Stand-in for Minecraft's DamageTypeTags. */
public final class DamageTypeTags {
    /** IS_PROJECTILE */
    public static final TagKey<DamageType> f_268524_ = new TagKey<>("is_projectile");

    private DamageTypeTags() {
    }
}
