package net.minecraft.world.entity;

/** Stand-in for Minecraft's EntityType. */
public record EntityType<T extends Entity>(String name) {
}
