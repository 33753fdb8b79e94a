package com.aetherteam.aether.entity;

import com.aetherteam.aether.entity.monster.PassiveWhirlwind;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;

/** Stand-in for The Aether's AetherEntityTypes (registry objects, here plain suppliers). */
public final class AetherEntityTypes {
    private static final EntityType<PassiveWhirlwind> PASSIVE_WHIRLWIND = new EntityType<>("aether:whirlwind");
    /**
     * Ready before registration; RegistryObject.get throws until registered.
     */
    public static final Supplier<EntityType<PassiveWhirlwind>> WHIRLWIND = () -> PASSIVE_WHIRLWIND;

    private AetherEntityTypes() {
    }
}
