package com.aetherteam.aether.client;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

/** Stand-in for The Aether's AetherSoundEvents (registry objects, here plain suppliers). */
public final class AetherSoundEvents {
    private static final SoundEvent ZEPHYR_SHOOT = new SoundEvent("aether:entity.zephyr.shoot");
    public static final Supplier<SoundEvent> ENTITY_ZEPHYR_SHOOT = () -> ZEPHYR_SHOOT;

    private AetherSoundEvents() {
    }
}
