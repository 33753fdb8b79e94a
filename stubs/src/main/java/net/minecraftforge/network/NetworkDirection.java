package net.minecraftforge.network;

/** Stand-in for Forge's NetworkDirection. */
public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
