package com.belvolia.ai;

import com.belvolia.config.KingConfig;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Per-King state, kept in a side table keyed by the entity: the phase stage,
 * a single global action gate, per-skill cooldowns and the charge tally.
 */
public final class KingBrain {
    /**
     * Weak keys let a removed King's state be collected; clear() drops every entry at once.
     */
    private static final Map<AerwhaleKingEntity, KingBrain> BRAINS = new WeakHashMap<>();
    public int stage;
    public boolean busy;
    public boolean pendingRoar;
    public long nextAction;
    public final Map<SkillType, Long> ready = new EnumMap<>(SkillType.class);
    public KingGate chargeGate;
    public boolean chargeWarned;
    public boolean wasStunned, wasShooting, wasDashing;
    public int stunTicks, phaseTicks, chargesDone;
    public boolean chargeDashing;

    /**
     * The stage starts from the King's current state, so a King first seen already in stage 2
     * never queues a roar.
     */
    private KingBrain(AerwhaleKingEntity king) {
        this.stage = stageOf(king);
    }

    public static KingBrain of(AerwhaleKingEntity king) {
        return BRAINS.computeIfAbsent(king, KingBrain::new);
    }

    public static void clear() {
        BRAINS.clear();
    }

    public static int stageOf(AerwhaleKingEntity king) {
        // Stage 2 once m_21223_ is at or below m_21233_ times STAGE_TWO_HEALTH. With 0.5 and 400,
        // that means 200 or less.
        return king.m_21223_() <= king.m_21233_() * KingConfig.STAGE_TWO_HEALTH.get() ? 2 : 1;
    }

    /**
     * Per-tick bookkeeping: stage edges and the charge counter that
     * earns the next special.
     */
    public void update(AerwhaleKingEntity king) {
        int now = stageOf(king);
        // Only a rising edge queues the roar. A drop back to stage 1 queues nothing, and crossing
        // again queues another.
        if (now > stage && king.isBossFight() && KingConfig.STAGE_ROAR.get()) {
            pendingRoar = true;
        }
        if (!king.isBossFight()) {
            pendingRoar = false;
            chargesDone = 0;
        }
        // A charge counts once its dash ends; dashes while a skill holds the
        // King are not counted.
        boolean dashing = king.hasTargetPos() && !busy;
        if (chargeDashing && !dashing) {
            chargesDone++;
        }
        chargeDashing = dashing;
        // Stored last, so the edge test above compares against the previous tick.
        stage = now;
    }

    /**
     * Number of finished charges needed before a special may fire, per stage.
     */
    public int chargesNeeded() {
        return stage >= 2 ? KingConfig.CHARGES_PER_SKILL_STAGE_TWO.get() : KingConfig.CHARGES_PER_SKILL.get();
    }

    /**
     * Factor applied to skill cooldowns and the action interval; configurable
     * in stage two, 1 otherwise.
     */
    public double cooldownMultiplier() {
        return stage >= 2 ? KingConfig.STAGE_TWO_COOLDOWN_MULTIPLIER.get() : 1.0;
    }

    public boolean isReady(SkillType type, long now) {
        Long at = ready.get(type);
        // A skill never cast is ready, and a skill is ready again exactly at its stamp.
        return at == null || now >= at;
    }
}
