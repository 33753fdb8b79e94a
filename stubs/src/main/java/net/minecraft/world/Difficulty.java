package net.minecraft.world;

/** Stand-in for Minecraft's Difficulty. */
public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
