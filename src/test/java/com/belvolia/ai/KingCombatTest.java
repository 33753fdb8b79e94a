/*
 * Checks KingCombat's target filter, its knockback and its downward search for ground. Each push
 * test sets the player's resistance attribute first, then calls KingCombat.push and reads back the
 * player's resulting motion.
 */
package com.belvolia.ai;

import static com.belvolia.TestMod.assertVec;
import static org.junit.jupiter.api.Assertions.*;

import com.aetherteam.aether.entity.AetherEntityTypes;
import com.aetherteam.aether.entity.monster.PassiveWhirlwind;
import com.belvolia.TestMod;
import com.belvolia.config.KingConfig;
import com.belvolia.example.Example;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KingCombatTest {
    ServerLevel level;
    ServerPlayer player;

    @BeforeEach
    void setUp() throws Exception {
        TestMod.start();
        level = Example.world();
        player = Example.spawnPlayer(level, 5, 5);
    }

    Vec3 push(double resistance, Vec3 dir, double strength, double up) {
        player.m_21051_(Attributes.f_22278_).m_22100_(resistance);
        KingCombat.push(player, dir, strength, up);
        return player.m_20184_();
    }

    @Test
    void survivalPlayerIsTarget() {
        assertTrue(KingCombat.isValidTarget(player));
    }

    @Test
    void deadIsNotTarget() {
        player.m_21153_(0);
        assertFalse(KingCombat.isValidTarget(player));
    }

    @Test
    void kingIsNotTarget() {
        assertFalse(KingCombat.isValidTarget(Example.spawnKing(level, true)));
    }

    @Test
    void whirlwindIsNotTarget() {
        assertFalse(KingCombat.isValidTarget(new PassiveWhirlwind(AetherEntityTypes.WHIRLWIND.get(), level)));
    }

    @Test
    void creativeIsNotTarget() {
        player.setGameMode(GameType.CREATIVE);
        assertFalse(KingCombat.isValidTarget(player));
    }

    @Test
    void spectatorIsNotTarget() {
        player.setGameMode(GameType.SPECTATOR);
        assertFalse(KingCombat.isValidTarget(player));
    }

    @Test
    void resistanceAboveOneGivesNoPush() {
        // Resistance 1.5 leaves a factor below zero, which is held at zero, so no motion is added.
        assertVec(0, 0, 0, push(1.5, new Vec3(1, 0, 0), 2, 0.5));
        assertFalse(player.f_19812_);
    }

    @Test
    void negativeResistanceHeldAtFactorOne() {
        // Resistance -1 would scale the push above one; the factor stops at one, which leaves 0.7
        // from a strength of 1.
        assertEquals(0.7, push(-1, new Vec3(1, 0, 0), 1, 0).f_82479_, 1e-9);
    }

    @Test
    void resistanceAndMultiplierScaleAndFallingIsKept() {
        KingConfig.KNOCKBACK_MULTIPLIER.set(0.5);
        player.m_20334_(0, -3, 0);
        // Worked: (3, 0, 4) is 5 long, giving (0.6, 0, 0.8); the factor is 1 - 0.6 = 0.4 and the
        // multiplier 0.5, so with strength 2 x is 0.6·2·0.4·0.5 = 0.24 and z is 0.32, while the
        // 0.5 up becomes 0.1 and is added to the -3 already held, giving -2.9.
        assertVec(0.24, -2.9, 0.32, push(0.6, new Vec3(3, 0, 4), 2, 0.5));
    }

    @Test
    void upwardSpeedIsCapped() {
        assertEquals(0.9, push(0, new Vec3(1, 0, 0), 1, 5).f_82480_, 1e-9);
    }

    @Test
    void nearVerticalDirectionAddsAlmostNoHorizontalPush() {
        // Only the tiny x part of the direction pushes sideways, so x stays within 1e-3 of zero.
        assertEquals(0, push(0, new Vec3(5e-4, 1, 0), 2, 0).f_82479_, 1e-3);
    }

    @Test
    void groundFoundOnLastOf64Blocks() {
        // From 126 the search reaches the floor within its 64 blocks and returns 64; from 127 it
        // does not, and 107 comes back instead.
        assertEquals(64.0, KingCombat.groundY(level, 0.5, 126, 0.5));
    }

    @Test
    void groundMissedBeyond64Blocks() {
        assertEquals(107.0, KingCombat.groundY(level, 0.5, 127, 0.5));
    }
}
