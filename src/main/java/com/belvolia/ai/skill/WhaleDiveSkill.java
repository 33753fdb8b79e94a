/*
 * Runs a series of dives as a five-state machine in tick(). RISE flies the king HEIGHT above the
 * floor over a foe, MARK holds it there while lock()'s ground marker warns of the landing, and
 * DIVE flies it straight at the mark. Striking an enemy on the way sends it to BOUNCE, a short
 * climb back to dive height. Reaching the mark runs crash(), which blasts the area and then either
 * downs the king on the last dive or enters DAZE. BOUNCE and DAZE both hand over to next(), and
 * the done counter it advances is read by nextTarget() and crash() to pick foes and to detect the
 * last dive.
 */
package com.belvolia.ai.skill;

import com.belvolia.ai.KingCombat;
import com.belvolia.ai.KingSkillGoal;
import com.belvolia.config.KingConfig;
import com.belvolia.fx.FxType;
import com.belvolia.fx.KingFx;
import com.aetherteam.aether.client.AetherSoundEvents;
import com.legacy.lost_aether.registry.LCSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The breach. The king climbs above a target, marks the ground beneath it and dives onto
 * the mark. After each crash it is briefly dazed; the last dive knocks it down.
 */
public class WhaleDiveSkill extends KingSkill {

    private static final int RISE = 0, MARK = 1, DIVE = 2, BOUNCE = 3, DAZE = 4;
    private static final double HEIGHT = 16.0;
    private static final double SPEED = 2.2;
    private static final float BLAST = 3.5f;

    /**
     * Ids struck during the current dive, cleared when each dive starts. crash() adds to the same
     * set, so the landing blast skips anyone the dive already hit.
     */
    private final Set<Integer> hit = new HashSet<>();
    private Vec3 spot = Vec3.f_82478_, mark = Vec3.f_82478_;
    /**
     * Floor-centre height, used as the base of the hover height and as the lowest height the mark
     * search starts from.
     */
    private double floor;
    /**
     * dives is the total for this use, done the dives finished so far, and warn the MARK duration
     * in ticks.
     */
    private int dives, done, warn;

    public WhaleDiveSkill(KingSkillGoal goal) {
        super(goal);
    }

    @Override
    public void start() {
        LivingEntity t = goal.target();
        if (t == null) {
            finish();
            return;
        }
        dives = KingConfig.WHALE_DIVE_COUNT.get();
        done = 0;
        warn = KingConfig.WHALE_DIVE_WARN.get();
        // Stage 2 and later add a dive and cut the wind-up to three quarters, never under 5: 20
        // becomes 15, and 6 becomes 4, then 5.
        if (goal.stage() >= 2) {
            dives++;
            warn = Math.max(5, warn * 3 / 4);
        }
        floor = goal.floorCenter().f_82480_;
        goal.sound(LCSounds.ENTITY_AERWHALE_KING_IDLE, 4.0f, 0.8f);
        rise(t);
    }

    private void rise(LivingEntity t) {
        // The hover spot is HEIGHT above floor rather than above the target, after passing through
        // clampToArena with 3.0.
        Vec3 s = goal.clampToArena(t.m_20182_(), 3.0);
        spot = new Vec3(s.f_82479_, floor + HEIGHT, s.f_82481_);
        setState(RISE);
    }

    // every dive hunts a different foe, passing over each once before repeating
    private LivingEntity nextTarget() {
        List<LivingEntity> foes = goal.foes();
        // With no foes listed it falls back to the goal's target, which may be null; lock() and
        // next() end the skill on null.
        if (foes.isEmpty()) return goal.target();
        // done modulo the list size cycles through foes, so with 2 foes dives 0, 1 and 2 take
        // indices 0, 1 and 0.
        return foes.get(done % foes.size());
    }

    @Override
    protected void tick() {
        LivingEntity t = goal.target();
        if (state == RISE) {
            goal.hold(spot, 1.6);
            if (t != null) goal.face(t.m_20182_(), 10);
            if (stateTicks % 3 == 0) goal.burst(ParticleTypes.f_123796_, goal.pos().m_82520_(0, 1, 0), 5, 1.8, 0.04);
            // Locks after 30 ticks or within 3.0 of the spot, whichever comes first.
            if (stateTicks >= 30 || goal.pos().m_82554_(spot) < 3.0) lock(nextTarget());
            return;
        }

        if (state == MARK) {
            goal.hold(spot, 0.3);
            goal.face(mark, 8);
            if (stateTicks % 3 == 0) {
                // particles rising off the marked floor announce the dive
                ServerLevel level = goal.level();
                // Four particles per burst, at a random angle around the mark and a random radius
                // up to 3.5, drawn from the king's m_217043_.
                for (int k = 0; k < 4; k++) {
                    double ang = goal.king.m_217043_().m_188500_() * Math.PI * 2;
                    double r = goal.king.m_217043_().m_188500_() * 3.5;
                    level.m_8767_(ParticleTypes.f_123810_, mark.f_82479_ + Math.cos(ang) * r, mark.f_82480_ + 0.2, mark.f_82481_ + Math.sin(ang) * r,
                            1, 0, 0.5, 0, 0.04);
                }
                goal.burst(ParticleTypes.f_123796_, goal.pos().m_82520_(0, 2, 0), 4, 1.5, 0.05);
            }
            // After warn ticks the dive begins. hit clears, and targeting stays on until crash(),
            // a bounce or a shielded ram turns it off.
            if (stateTicks >= warn) {
                hit.clear();
                goal.king.setPosTargetted(true);
                goal.sound(LCSounds.ENTITY_AERWHALE_KING_CHARGE, 3.5f, 0.9f);
                goal.event(7);
                KingFx.shockwave(goal.level(), goal.pos().m_82520_(0, 2, 0), 6f, 12, FxType.CLOUD);
                setState(DIVE);
            }
            return;
        }

        if (state == DIVE) {
            dive();
            return;
        }

        if (state == BOUNCE) {
            // Holds dive height above the current position for 12 ticks, so a dive that struck
            // someone skips both the crash blast and the daze.
            goal.hold(new Vec3(goal.pos().f_82479_, floor + HEIGHT, goal.pos().f_82481_), 1.4);
            if (stateTicks >= 12) next();
            return;
        }

        // Any remaining state is DAZE: the king brakes until WHALE_DIVE_DAZE ticks have passed.
        goal.brake();
        if (stateTicks % 4 == 0) goal.burst(ParticleTypes.f_123797_, goal.pos().m_82520_(0, 4.5, 0), 6, 1.2, 0.1);
        if (stateTicks >= KingConfig.WHALE_DIVE_DAZE.get()) next();
    }

    // moves on to the next dive, or ends the skill after the last one
    private void next() {
        // done rises before the check, so with dives 3 the third call ends the skill.
        done++;
        if (done >= dives) {
            finish();
            return;
        }
        LivingEntity t = nextTarget();
        if (t == null) {
            finish();
            return;
        }
        rise(t);
    }

    private void lock(LivingEntity t) {
        if (t == null) {
            finish();
            return;
        }
        ServerLevel level = goal.level();
        Vec3 s = goal.clampToArena(t.m_20182_(), 2.0);
        // The mark is the ground found below the clamped spot, searching from 1 above the higher
        // of the target's m_20186_ and floor.
        mark = goal.groundAt(new Vec3(s.f_82479_, Math.max(t.m_20186_(), floor) + 1.0, s.f_82481_));
        // The circle lasts warn + 4 ticks, outliving MARK so it is still shown as the dive starts.
        KingFx.circle(level, mark.m_82520_(0, 0.05, 0), 3.5f, warn + 4, FxType.DANGER);
        KingFx.ripple(level, mark.m_82520_(0, 0.06, 0), 5.0f, 0.8f, warn, FxType.DANGER);
        KingFx.beam(level, goal.pos().m_82520_(0, 2, 0), mark.m_82520_(0, 0.5, 0), 0.4f, 0f, warn, FxType.DANGER);
        goal.soundAt(mark, LCSounds.ENTITY_AERWHALE_KING_IDLE_DISTANT, 3.0f, 1.2f);
        setState(MARK);
    }

    private void dive() {
        ServerLevel level = goal.level();
        Vec3 to = mark.m_82546_(goal.pos());
        double len = to.m_82553_();
        // Within 0.6 of the mark counts as landed.
        if (len < 0.6) {
            crash();
            return;
        }

        // Moves SPEED per tick, or just the remaining distance when closer: with 1.5 left the step
        // is 1.5, so the king does not overshoot.
        double step = Math.min(SPEED, len);
        goal.king.m_20256_(to.m_82490_(step / len));
        goal.face(mark, 30);

        Vec3 pos = goal.pos();
        // to scaled by 6 / len is a 6-block step back along the path, which becomes the tail of
        // the trail beam.
        KingFx.beam(level, pos.m_82546_(to.m_82490_(6 / len)).m_82520_(0, 2, 0), pos.m_82520_(0, 2, 0), 1.4f, 0f, 7, FxType.CLOUD);
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1.5, pos.f_82481_, 6, 1.5, 1.0, 1.5, 0.05);

        float dmg = (float) goal.damage(KingConfig.WHALE_DIVE);
        boolean struck = false;
        for (LivingEntity e : KingCombat.enemiesIn(level, goal.king.m_20191_().m_82400_(1.0))) {
            if (!hit.add(e.m_19879_())) continue;
            // A shielded ram releases targeting and returns with the state still DIVE, so the king
            // flies on next tick; the shielded id, already in hit, is then skipped.
            if (KingCombat.ramShielded(goal.king, e)) {
                goal.king.setPosTargetted(false);
                return;
            }
            KingCombat.strike(goal.king, e, dmg);
            KingCombat.push(e, e.m_20182_().m_82546_(pos), 0.8, 0.5);
            goal.sound(AetherSoundEvents.ENTITY_ZEPHYR_SHOOT.get(), 2.5f, 0.9f);
            KingFx.shake(level, e.m_20182_(), 0.5f, 10, 8);
            struck = true;
        }

        // A strike sets the king's m_20334_ to (0, 1.2, 0) and switches to BOUNCE before reaching
        // the mark, so no crash blast follows.
        if (struck) {
            // after hitting someone the king bounces back up
            goal.king.setPosTargetted(false);
            KingFx.shockwave(level, pos.m_82520_(0, 1, 0), 4f, 10, FxType.SKY);
            goal.king.m_20334_(0, 1.2, 0);
            setState(BOUNCE);
        }
    }

    private void crash() {
        ServerLevel level = goal.level();
        goal.king.setPosTargetted(false);
        goal.king.m_20256_(Vec3.f_82478_);

        KingFx.shockwave(level, mark.m_82520_(0, 0.1, 0), 5.5f, 16, FxType.DANGER);
        KingFx.ripple(level, mark.m_82520_(0, 0.08, 0), 8.5f, 1.2f, 18, FxType.CLOUD);
        KingFx.column(level, mark, 2.5f, 6, 16, FxType.CLOUD);
        KingFx.shake(level, mark, 0.8f, 28, 14);
        level.m_8767_(ParticleTypes.f_123796_, mark.f_82479_, mark.f_82480_ + 0.5, mark.f_82481_, 50, 2.5, 0.4, 2.5, 0.25);
        level.m_8767_(ParticleTypes.f_123759_, mark.f_82479_, mark.f_82480_ + 0.5, mark.f_82481_, 20, 2.0, 0.3, 2.0, 0.15);
        goal.soundAt(mark, SoundEvents.f_11913_, 2.5f, 0.8f);
        goal.soundAt(mark, LCSounds.ENTITY_AERWHALE_KING_HURT, 3.0f, 0.8f);

        // The landing blast deals 60% of the dive damage within BLAST of the mark.
        float dmg = (float) (goal.damage(KingConfig.WHALE_DIVE) * 0.6);
        for (LivingEntity e : KingCombat.enemies(level, mark.m_82520_(0, 0.8, 0), BLAST)) {
            if (!hit.add(e.m_19879_())) continue;
            KingCombat.strike(goal.king, e, dmg);
            KingCombat.push(e, e.m_20182_().m_82546_(mark), 0.7, 0.4);
        }

        // done only rises in next(), so done + 1 is this dive's number. On the last dive the king
        // is downed for WHALE_DIVE_DOWNED ticks.
        if (done + 1 >= dives) {
            goal.king.setStunned(true);
            goal.king.setStunTime(KingConfig.WHALE_DIVE_DOWNED.get());
            finish();
            return;
        }

        // the daze before the next dive lasts exactly as long as its warning ring
        KingFx.circle(level, mark.m_82520_(0, 0.05, 0), 3.5f, KingConfig.WHALE_DIVE_DAZE.get(), FxType.GOLD);
        setState(DAZE);
    }
}
