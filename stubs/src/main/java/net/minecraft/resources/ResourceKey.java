package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceKey: a typed registry key, such as a dimension's. */
public record ResourceKey<T>(ResourceLocation location) {
}
