package com.legacy.lost_aether.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Stand-in for The Lost Aether's cloud shot: flies straight for 60 ticks and hurts the first living entity
 * other than its owner that it touches, with a projectile hit worth 0.3 of the owner's attack.
 */
public class CloudShotEntity extends Entity {
    private final LivingEntity owner;

    public CloudShotEntity(Level level, LivingEntity owner) {
        super(level, 0.5F, 0.5F);
        this.owner = owner;
        gravity = false;
        f_19794_ = true;
    }

    /** getOwner */
    public LivingEntity m_19749_() {
        return owner;
    }

    @Override
    public void tick() {
        super.tick();
        for (LivingEntity hit : level.m_6443_(LivingEntity.class, m_20191_(), e -> e != owner && e.m_6084_())) {
            hit.m_6469_(m_269291_().mobProjectile(this, owner), (float) owner.m_21133_(Attributes.f_22281_) * 0.3F);
            discard();
            return;
        }
        if (f_19797_ >= 60) discard();
    }
}
