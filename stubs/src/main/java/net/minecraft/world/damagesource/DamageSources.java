package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's DamageSources: makes the sources of the kinds of damage the game deals. */
public class DamageSources {
    private static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    private static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    private static final DamageType MOB_PROJECTILE = new DamageType("mob_projectile", Set.of(DamageTypeTags.f_268524_));

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player);
    }

    /** A projectile's hit, charged to the entity that shot it. */
    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) {
        return new DamageSource(MOB_PROJECTILE, owner);
    }
}
