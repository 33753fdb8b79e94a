package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AreaEffectCloud: a cloud with an owner and a radius that lasts its duration. */
public class AreaEffectCloud extends Entity {
    private final LivingEntity owner;
    private final float radius;
    private final int duration;

    public AreaEffectCloud(Level level, LivingEntity owner, float radius, int duration) {
        super(level, radius * 2, 0.5F);
        this.owner = owner;
        this.radius = radius;
        this.duration = duration;
        gravity = false;
    }

    /** getOwner */
    public LivingEntity m_19749_() {
        return owner;
    }

    /** getRadius */
    public float m_19743_() {
        return radius;
    }

    @Override
    public void tick() {
        if (f_19797_ >= duration) discard();
    }
}
