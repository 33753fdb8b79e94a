package net.minecraft.world.entity.player;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Player: 20 health, a UUID and a game mode. */
public class Player extends LivingEntity {
    /**
     * Minecraft takes a player's UUID from its game profile; this stub derives one instead.
     */
    private final UUID uuid = new UUID(m_217043_().m_188503_(Integer.MAX_VALUE), m_19879_());
    private GameType gameMode = GameType.SURVIVAL;

    public Player(Level level) {
        super(level, 0.6F, 1.8F, Map.of(Attributes.f_22276_, 20.0, Attributes.f_22281_, 1.0, Attributes.f_22278_, 0.0));
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setGameMode(GameType mode) {
        gameMode = mode;
    }

    /** isCreative */
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }
}
