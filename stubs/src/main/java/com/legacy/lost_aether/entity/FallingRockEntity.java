package com.legacy.lost_aether.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Stand-in for The Lost Aether's falling rock: thrown, it falls and breaks where it lands. */
public class FallingRockEntity extends Entity {
    public FallingRockEntity(Level level, LivingEntity owner) {
        super(level, 1.0F, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (onGround) discard();
    }
}
