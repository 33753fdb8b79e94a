package net.minecraftforge.common;

/** Stand-in for Forge's ToolAction. */
public record ToolAction(String name) {
}
