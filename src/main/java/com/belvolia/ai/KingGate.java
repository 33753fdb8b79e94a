package com.belvolia.ai;

import com.legacy.lost_aether.entity.AerwhaleKingEntity;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Wraps a vanilla goal and pauses it while a plus skill holds the King.
 * Start, stop and tick always forward to the inner goal.
 */
public final class KingGate extends Goal {
    public final Goal inner;
    private final AerwhaleKingEntity king;

    public KingGate(AerwhaleKingEntity king, Goal inner) {
        this.king = king;
        this.inner = inner;
        // Copies the inner goal's flags so the selector treats the wrapper like the goal it wraps.
        m_7021_(inner.m_7684_());
    }

    private boolean blocked() {
        return KingBrain.of(king).busy;
    }

    @Override
    public boolean m_8036_() {
        // The busy check comes first, so the inner goal is not consulted while a skill runs. A
        // running inner goal fails the continue check on the next tick.
        return !blocked() && inner.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        return !blocked() && inner.m_8045_();
    }

    @Override
    public boolean m_6767_() {
        return inner.m_6767_();
    }

    @Override
    public void m_8056_() {
        inner.m_8056_();
    }

    @Override
    public void m_8041_() {
        inner.m_8041_();
    }

    @Override
    public boolean m_183429_() {
        return inner.m_183429_();
    }

    @Override
    public void m_8037_() {
        inner.m_8037_();
    }
}
