package com.legacy.lost_aether.capability.player;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;

/** Stand-in for The Lost Aether's player capability: the fog a player sees. Every player has it. */
public class LCPlayer {
    private static final Map<Player, LCPlayer> PLAYERS = new WeakHashMap<>();
    private int fogTime;

    public static void ifPresent(Player player, Consumer<LCPlayer> action) {
        action.accept(PLAYERS.computeIfAbsent(player, p -> new LCPlayer()));
    }

    public int getFogTime() {
        return fogTime;
    }

    public void setFogTime(int fogTime) {
        this.fogTime = fogTime;
    }
}
