package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's ServerPlayer: a player on the server, with the packets sent to its client. */
public class ServerPlayer extends Player {
    public final List<Object> received = new ArrayList<>();

    public ServerPlayer(ServerLevel level) {
        super(level);
    }
}
