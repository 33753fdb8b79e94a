package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's DamageType: a kind of damage and the tags it carries. */
public record DamageType(String name, Set<TagKey<DamageType>> tags) {
}
