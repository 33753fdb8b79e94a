package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** Stand-in for Minecraft's ServerLevel: the server's world and its tick. */
public class ServerLevel extends Level {
    /** The server's levels, for sending packets to the players in a dimension. */
    private static final Set<ServerLevel> LEVELS = Collections.newSetFromMap(new WeakHashMap<>());
    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
        LEVELS.add(this);
    }

    public static List<ServerPlayer> players(ResourceKey<Level> dimension) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerLevel level : new ArrayList<>(LEVELS)) {
            if (!level.m_46472_().equals(dimension)) continue;
            for (Entity e : level.entities) {
                if (e instanceof ServerPlayer p && !p.m_213877_()) found.add(p);
            }
        }
        return found;
    }

    /** sendParticles: a sight for clients, which the stand-in game does not draw; returns how many were sent */
    public int m_8767_(ParticleOptions type, double x, double y, double z, int count,
                       double dx, double dy, double dz, double speed) {
        return count;
    }

    /** One game tick: every entity ticks, then LevelTickEvent END is posted and game time advances. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_()) continue;
            e.f_19797_++;
            e.tick();
        }
        entities.removeIf(Entity::m_213877_);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
        gameTime++;
    }
}
