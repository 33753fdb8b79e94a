package com.belvolia.ai.skill;

import static org.junit.jupiter.api.Assertions.*;

import com.belvolia.TestMod;
import com.belvolia.ai.KingBrain;
import com.belvolia.ai.SkillType;
import com.belvolia.config.KingConfig;
import com.belvolia.example.Example;
import com.belvolia.network.FxPacket;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** A dungeon fight in the stand-in game with only one skill enabled, cast as soon as the king may. */
final class Fight {
    static final Vec3 CENTRE = new Vec3(0.5, Example.FLOOR_Y, 0.5);
    record Hit(int tick, int player, float amount) {}

    final ServerLevel level = Example.world();
    final AerwhaleKingEntity king = Example.spawnKing(level, true);
    final KingBrain brain = KingBrain.of(king);
    final List<ServerPlayer> players = new ArrayList<>();
    final List<Hit> hits = new ArrayList<>();
    /** Runs before each tick, e.g. to steer a player. */
    Runnable before = () -> {};
    int now, castAt, stunnedAt;

    /** Players at the given x, z pairs; the first one starts the fight. */
    static Fight with(SkillType skill, double... xz) throws Exception {
        TestMod.start();
        for (SkillType type : SkillType.values()) type.config.enabled.set(type == skill);
        KingConfig.CHARGES_PER_SKILL.set(0);
        KingConfig.CHARGES_PER_SKILL_STAGE_TWO.set(0);
        KingConfig.ACTION_INTERVAL.set(0);
        return new Fight(xz);
    }

    private Fight(double[] xz) {
        for (int i = 0; i < xz.length; i += 2) {
            players.add(Example.spawnPlayer(level, xz[i], xz[i + 1], 1000));
        }
    }

    /** Below half health before the fight, so the fight opens in stage two without a roar. */
    Fight stageTwo() {
        king.m_21153_(king.m_21233_() * 0.4f);
        return this;
    }

    Fight begin() {
        ServerPlayer first = players.get(0);
        king.m_6469_(first.m_269291_().playerAttack(first), 1);
        return this;
    }

    /** Ticks until the next cast starts. */
    Fight cast() {
        if (!king.isBossFight()) begin();
        until(() -> brain.busy, 400);
        castAt = now;
        return this;
    }

    Fight endCast() {
        until(() -> !brain.busy, 1000);
        return this;
    }

    void tick() {
        before.run();
        float[] health = new float[players.size()];
        for (int i = 0; i < health.length; i++) health[i] = players.get(i).m_21223_();
        boolean stunned = king.isStunned();
        level.tick();
        now++;
        if (king.isStunned() && !stunned) stunnedAt = now;
        for (int i = 0; i < health.length; i++) {
            float lost = health[i] - players.get(i).m_21223_();
            if (lost > 0) hits.add(new Hit(now, i, lost));
        }
    }

    void until(BooleanSupplier done, int max) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < max, "not reached in " + max + " ticks");
            tick();
        }
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Health the player lost to each hit since the cast started. */
    List<Float> damage(int player) {
        return hits.stream().filter(h -> h.player() == player && h.tick() > castAt).map(Hit::amount).toList();
    }

    List<Integer> hitTicks(int player) {
        return hits.stream().filter(h -> h.player() == player && h.tick() > castAt).map(Hit::tick).toList();
    }

    boolean hitNow(int player) {
        return hits.stream().anyMatch(h -> h.tick() == now && h.player() == player);
    }

    /** Ticks from the one that stunned the king to the one he recovers in. */
    int stunTicks() {
        assertTrue(king.isStunned());
        until(() -> !king.isStunned(), 1000);
        return now - stunnedAt;
    }

    /** Effects of a type and size that the player's client was sent. */
    List<FxPacket> fx(int player, int type, float size) {
        return players.get(player).received.stream().filter(o -> o instanceof FxPacket p && p.type() == type
                && p.radius() == size).map(o -> (FxPacket) o).toList();
    }

    static double flat(Vec3 a, Vec3 b) {
        return Math.hypot(a.f_82479_ - b.f_82479_, a.f_82481_ - b.f_82481_);
    }

    static double flat(FxPacket p, Vec3 b) {
        return flat(new Vec3(p.x(), p.y(), p.z()), b);
    }
}
