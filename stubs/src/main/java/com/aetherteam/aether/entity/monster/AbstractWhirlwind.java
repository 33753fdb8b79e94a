package com.aetherteam.aether.entity.monster;

import com.legacy.lost_aether.mixin.AbstractWhirlwindAccessor;

import java.util.Map;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** Stand-in for The Aether's AbstractWhirlwind: a whirlwind that vanishes when its life runs out. */
public abstract class AbstractWhirlwind extends Mob implements AbstractWhirlwindAccessor {
    private int lifeLeft = 600;
    private int dropsTimer;

    /**
     * Takes no entity type, unlike the real class; size and max health are fixed here.
     */
    protected AbstractWhirlwind(Level level) {
        super(level, 0.6F, 0.8F, Map.of(Attributes.f_22276_, 10.0));
    }

    public void setLifeLeft(int lifeLeft) {
        this.lifeLeft = lifeLeft;
    }

    @Override
    public void setDropsTimer(int timer) {
        dropsTimer = timer;
    }

    @Override
    protected void m_8024_() {
        if (--lifeLeft <= 0) discard();
    }
}
