/*
 * Checks the effect packets the mod sends over the king's built-in attacks (cloud shots, fog
 * clouds, charges, stuns and fog channelling) while that setting is on, and that none go out when
 * it is off. until ticks the level while collecting the packets the player receives, and
 * missedCharge chains two waits to steer a charge into a stun.
 */
package com.belvolia;

import static com.belvolia.fx.FxType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.belvolia.ai.KingBrain;
import com.belvolia.config.KingConfig;
import com.belvolia.example.Example;
import com.belvolia.network.FxPacket;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;
import com.legacy.lost_aether.entity.CloudShotEntity;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AreaEffectCloud;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 5, job 7: FX over the king's original attacks, sent when originalFx is on. */
class OriginalFxTest {
    ServerLevel level;
    AerwhaleKingEntity king;
    ServerPlayer player;
    /**
     * Written into the king's fog time before every tick, so a test fixes it for the whole of each
     * wait.
     */
    int fog = 0;

    @BeforeEach
    void setUp() throws Exception {
        TestMod.start();
        level = Example.world();
        king = Example.spawnKing(level, true);
        player = Example.spawnPlayer(level, 6, 0);
        KingBrain.of(king).nextAction = Long.MAX_VALUE; // no specials: only the original attacks
        king.m_6469_(player.m_269291_().playerAttack(player), 1); // starts the fight
    }

    /** Ticks the level, the player kept alive, until done holds; returns the FX sent meanwhile. */
    List<FxPacket> until(BooleanSupplier done) {
        // Packets already received are skipped, so each call returns only what arrived during it.
        int from = player.received.size();
        // Gives up with an AssertionError after 2000 ticks.
        for (int t = 0; t < 2000; t++) {
            king.setFogTime(fog);
            // Health is reset to 20 every tick so the player outlasts the attacks.
            player.m_21153_(20);
            level.tick();
            if (done.getAsBoolean()) {
                return player.received.subList(from, player.received.size()).stream().map(FxPacket.class::cast).toList();
            }
        }
        throw new AssertionError("never happened");
    }

    static long count(List<FxPacket> fx, int type, float radius) {
        // Effects are told apart by type plus exact float radius, since one type can appear at
        // several radii.
        return fx.stream().filter(p -> p.type() == type && p.radius() == radius).count();
    }

    /** Charge at the player's spot, then stun on reaching it empty: returns the FX of the charge and the stun. */
    List<List<FxPacket>> missedCharge() {
        until(king::hasTargetPos);
        // Moving the player to (-10, 64, 0) after the lock leaves the charge's target spot empty,
        // and reaching it empty stuns him.
        player.m_6034_(-10, 64, 0);
        // The first list holds the packets up to the stun, the second those sent while he is
        // stunned, until it ends.
        return List.of(until(king::isStunned), until(() -> !king.isStunned()));
    }

    @Test
    void kingsShotsAndFogCloudsGetFxWhenTheyJoin() {
        CloudShotEntity shot = new CloudShotEntity(level, king);
        shot.m_6034_(1, 70, 2);
        level.m_7967_(shot);
        // A shot owned by the player is added too, to show it gets no effect.
        level.m_7967_(new CloudShotEntity(level, player));
        AreaEffectCloud cloud = new AreaEffectCloud(level, king, 3f, 200);
        cloud.m_6034_(0, 64, 0);
        level.m_7967_(cloud);
        // Only his shot and his cloud get effects: a 2.2 shockwave at the shot, and for the cloud
        // a 4 shockwave at y 64.1 plus a danger circle of the cloud's radius 3 at y 64.05.
        assertEquals(List.of(new FxPacket(SHOCKWAVE, 1, 70, 2, 0, 0, 0, 2.2f, 0, 8, CLOUD),
                new FxPacket(SHOCKWAVE, 0, 64.1, 0, 0, 0, 0, 4f, 0, 12, SKY),
                new FxPacket(CIRCLE, 0, 64.05, 0, 0, 0, 0, 3f, 0, 40, DANGER)), player.received);
    }

    @Test
    void chargeWarnsOncePerTargetAndDashStartsTrailsAndBrakes() {
        List<FxPacket> hit = until(() -> !king.hasTargetPos());
        long dashTicks = count(hit, BEAM, 1.2f); // a trail beam each dashing tick, a ground burst each 3rd
        assertTrue(dashTicks > 2);
        // One each of line, circle, ripple, thin beam, shockwave and shake, plus one 3.2 shockwave
        // per third dashing tick; with 7 dashing ticks that is 7 / 3 = 2.
        assertEquals(List.of(1L, 1L, 1L, 1L, 1L, 1L, dashTicks / 3),
                List.of(count(hit, LINE, 4), count(hit, CIRCLE, 2.5f), count(hit, RIPPLE, 5), count(hit, BEAM, 0.35f),
                        count(hit, SHOCKWAVE, 6), count(hit, SHAKE, 24), count(hit, SHOCKWAVE, 3.2f)));
        // A condition that is already true runs exactly one tick, which here catches the brake.
        List<FxPacket> brake = until(() -> true);
        assertEquals(List.of(SHOCKWAVE, RIPPLE), brake.stream().map(FxPacket::type).toList());
        assertEquals(List.of(6f, 7f), brake.stream().map(FxPacket::radius).toList());

        player.m_6034_(-10, 64, 0);
        until(king::hasTargetPos);
        // Moving the player gives a new target, and the warning line is sent for it once more.
        assertEquals(1, count(until(() -> !king.hasTargetPos()), LINE, 4), "a new target warns again");
    }

    @Test
    void stunBurstsThenRingsEvery12TicksWithoutABrake() {
        List<FxPacket> stun = missedCharge().get(1); // 59 ticks stunned: rings at 0, 12, 24, 36, 48
        // While stunned there is one each of the 9 shockwave, 12 ripple, column and 28 shake, five
        // 3.5 rings, and none of the brake's 6 shockwave or 7 ripple.
        assertEquals(List.of(1L, 1L, 1L, 1L, 5L, 0L, 0L),
                List.of(count(stun, SHOCKWAVE, 9), count(stun, RIPPLE, 12), count(stun, COLUMN, 2.5f), count(stun, SHAKE, 28),
                        count(stun, CIRCLE, 3.5f), count(stun, SHOCKWAVE, 6), count(stun, RIPPLE, 7)));
    }

    @Test
    void fogChannelingBurstsWhenShootingStartsWith400FogTime() {
        fog = 399;
        until(king::isShooting);
        // At fog time 399 the shooting starts with no 30 shake.
        assertEquals(0, count(until(() -> true), SHAKE, 30));
        until(() -> !king.isShooting());
        fog = 400;
        until(king::isShooting);
        List<FxPacket> burst = until(() -> true); // the shockwave spans half the 41-wide room
        // At 400 the burst comes in the first tick of shooting: a 20.5 shockwave, a 3 column and a
        // 30 shake.
        assertEquals(List.of(1L, 1L, 1L), List.of(count(burst, SHOCKWAVE, 20.5f), count(burst, COLUMN, 3), count(burst, SHAKE, 30)));
    }

    @Test
    void originalFxOffSendsNone() {
        // With the setting off, the same stun, a fog-400 shooting spell and one of his clouds must
        // still leave the list empty.
        KingConfig.ORIGINAL_FX.set(false);
        fog = 400;
        missedCharge();
        until(king::isShooting);
        until(() -> !king.isShooting());
        level.m_7967_(new AreaEffectCloud(level, king, 3f, 200));
        assertEquals(List.of(), player.received);
    }
}
