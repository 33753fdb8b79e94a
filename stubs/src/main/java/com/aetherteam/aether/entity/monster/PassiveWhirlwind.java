package com.aetherteam.aether.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for The Aether's PassiveWhirlwind. */
public class PassiveWhirlwind extends AbstractWhirlwind {
    /**
     * The type argument is ignored, unlike the real class.
     */
    public PassiveWhirlwind(EntityType<? extends PassiveWhirlwind> type, Level level) {
        super(level);
    }
}
