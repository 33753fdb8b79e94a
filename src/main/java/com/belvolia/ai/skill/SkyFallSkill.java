/*
 * Runs a three-phase aerial slam: start fixes a hover spot RISE_HEIGHT above the floor center's
 * height at the king's own x and z, and tick then drives RISE, WARN and FALL through setState and
 * stateTicks. When FALL ends, tick calls impact and then finish. impact damages and pushes enemies
 * around the ground point under the king, calls debris for rocks and whirlwinds, and stuns the
 * king. spot, center and radius are set only in start and read by every later phase, so start must
 * run before tick.
 */
package com.belvolia.ai.skill;

import com.belvolia.ai.KingCombat;
import com.belvolia.ai.KingSkillGoal;
import com.belvolia.config.KingConfig;
import com.belvolia.fx.FxType;
import com.belvolia.fx.KingFx;
import com.aetherteam.aether.entity.AetherEntityTypes;
import com.aetherteam.aether.entity.monster.PassiveWhirlwind;
import com.legacy.lost_aether.entity.FallingRockEntity;
import com.legacy.lost_aether.mixin.AbstractWhirlwindAccessor;
import com.legacy.lost_aether.registry.LCSounds;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The king climbs high above the arena, marks the landing circle, then
 * plummets onto the floor center. The impact deals damage with falloff,
 * throws rocks, spawns whirlwinds and leaves the king stunned.
 */
public class SkyFallSkill extends KingSkill {
    /**
     * Phases run RISE, WARN, FALL in that order. Each phase hands off through setState, and its
     * own timer is read from stateTicks.
     */
    private static final int RISE = 0;
    private static final int WARN = 1;
    private static final int FALL = 2;

    /**
     * Added to the floor center's y; x and z stay the king's own, so the king climbs straight up
     * instead of flying to the center.
     */
    private static final int RISE_HEIGHT = 26;
    private static final int WARN_TICKS = 36;
    /**
     * Upper bound on stateTicks during FALL, so the impact fires even if the king never reaches the floor
     * height or touches ground.
     */
    private static final int FALL_MAX = 24;

    /**
     * Hover target for RISE and WARN; the zero vector only until start replaces it.
     */
    private Vec3 spot = Vec3.f_82478_;
    /**
     * Fixed in start, so the warning circles, the fall drift and the landing height check all use
     * the same point even if the king moves.
     */
    private Vec3 center = Vec3.f_82478_;
    /**
     * Read from config once in start, so a changed value only applies from the next use of the
     * skill.
     */
    private float radius;

    public SkyFallSkill(KingSkillGoal goal) {
        super(goal);
    }

    @Override
    public void start() {
        Vec3 me = goal.pos();
        center = goal.floorCenter();
        // Example: king at x=10, z=-4 with the floor center at y=64 gives spot (10, 90, -4).
        spot = new Vec3(me.f_82479_, center.f_82480_ + RISE_HEIGHT, me.f_82481_);
        radius = KingConfig.SKY_FALL_RADIUS.get().floatValue();
        goal.sound(LCSounds.ENTITY_AERWHALE_KING_CHARGE, 4.0f, 0.6f);
        goal.sound(LCSounds.ENTITY_AERWHALE_KING_IDLE, 4.0f, 0.5f);
        setState(RISE);
    }

    @Override
    protected void tick() {
        ServerLevel level = goal.level();

        if (state == RISE) {
            // Called with 2.2 here against 0.3 in WARN.
            goal.hold(spot, 2.2);
            goal.faceDir(goal.forward(), -30.0f, 6.0f);
            if (stateTicks % 2 == 0) {
                goal.burst(ParticleTypes.f_123796_, goal.pos().m_82520_(0.0, 1.0, 0.0), 8, 2.0, 0.05);
            }
            // The 50-tick cap moves a blocked climb on to WARN even if the king never gets within
            // 3 blocks of spot.
            if (stateTicks >= 50 || goal.pos().m_82554_(spot) < 3.0) {
                // The danger ring at full radius and the gold ring at 35 percent are drawn once,
                // on the transition, not every tick; the slightly different heights keep them from
                // overlapping.
                KingFx.circle(level, center.m_82520_(0, 0.05, 0), radius, 60, FxType.DANGER);
                KingFx.circle(level, center.m_82520_(0, 0.07, 0), radius * 0.35f, 60, FxType.GOLD);
                goal.sound(LCSounds.ENTITY_AERWHALE_KING_IDLE_DISTANT, 5.0f, 0.6f);
                setState(WARN);
            }
            return;
        }

        if (state == WARN) {
            goal.hold(spot, 0.3);
            Vec3 down = center.m_82546_(goal.pos());
            // The 1 percent forward term keeps the direction non-zero when the king is straight
            // above the center and down has no x or z left.
            goal.faceDir(new Vec3(down.f_82479_ + goal.forward().f_82479_ * 0.01, 0.0,
                    down.f_82481_ + goal.forward().f_82481_ * 0.01), 75.0f, 5.0f);
            if (stateTicks % 4 == 0) {
                // Warning particles rise from random spots inside the circle.
                for (int i = 0; i < 6; i++) {
                    double angle = goal.king.m_217043_().m_188500_() * Math.PI * 2.0;
                    // Distance is uniform along the radius, so the particles cluster toward the
                    // center rather than spreading evenly by area.
                    double distance = goal.king.m_217043_().m_188500_() * radius;
                    level.m_8767_(ParticleTypes.f_123810_,
                            center.f_82479_ + Math.cos(angle) * distance, center.f_82480_ + 0.3,
                            center.f_82481_ + Math.sin(angle) * distance, 1, 0.0, 0.6, 0.0, 0.05);
                }
                goal.burst(ParticleTypes.f_123796_, goal.pos().m_82520_(0.0, 2.0, 0.0), 10, 2.5, 0.08);
            }
            if (stateTicks % 12 == 0) {
                // Shake grows with stateTicks: 0.15 at 0, 0.51 at 36.
                KingFx.shake(level, center, 0.15f + stateTicks * 0.01f, radius + 10.0f, 12);
            }
            if (stateTicks >= WARN_TICKS) {
                goal.sound(LCSounds.ENTITY_AERWHALE_KING_CHARGE, 4.0f, 1.0f);
                // The charge sound and event 7 mark the last WARN tick, right before FALL starts.
                goal.event(7);
                setState(FALL);
            }
            return;
        }

        // FALL: plummet toward the center, drifting in.
        Vec3 toward = center.m_82546_(goal.pos());
        // Horizontal motion is 20 percent of the remaining offset each tick, so drift shrinks near
        // the center; the vertical part is a fixed -2.8 whatever the height.
        goal.king.m_20256_(new Vec3(toward.f_82479_ * 0.2, -2.8, toward.f_82481_ * 0.2));
        goal.faceDir(new Vec3(toward.f_82479_ + goal.forward().f_82479_ * 0.01, 0.0,
                toward.f_82481_ + goal.forward().f_82481_ * 0.01), 80.0f, 10.0f);
        KingFx.beam(level, goal.pos().m_82520_(0, 10, 0), goal.pos().m_82520_(0, 2, 0), 1.6f, 0.0f, 6,
                FxType.CLOUD);

        // Any of three conditions ends the fall: within 1.5 of floor height, on the ground, or
        // FALL_MAX ticks; impact is followed at once by finish.
        if (goal.pos().f_82480_ <= center.f_82480_ + 1.5 || goal.king.m_20096_() || stateTicks >= FALL_MAX) {
            impact();
            finish();
        }
    }

    private void impact() {
        ServerLevel level = goal.level();
        // Uses the ground under the king rather than the stored center, so a king that drifted
        // lands the blast where it actually is.
        Vec3 blast = goal.groundAt(goal.pos().m_82520_(0.0, 2.0, 0.0));
        KingFx.shockwave(level, blast.m_82520_(0, 0.1, 0), radius, 22, FxType.DANGER);
        KingFx.shockwave(level, blast.m_82520_(0, 0.12, 0), radius * 0.6f, 16, FxType.CLOUD);
        KingFx.ripple(level, blast.m_82520_(0, 0.08, 0), radius + 4.0f, 1.6f, 26, FxType.SKY);
        KingFx.column(level, blast, 3.5f, 12.0f, 30, FxType.CLOUD);
        KingFx.shake(level, blast, 1.3f, 48.0f, 30);
        level.m_8767_(ParticleTypes.f_123812_, blast.f_82479_, blast.f_82480_ + 1.0, blast.f_82481_, 2, 1.0, 0.2, 1.0, 0.0);
        level.m_8767_(ParticleTypes.f_123796_, blast.f_82479_, blast.f_82480_ + 0.5, blast.f_82481_, 120,
                radius * 0.35, 0.6, radius * 0.35, 0.3);
        level.m_8767_(ParticleTypes.f_123759_, blast.f_82479_, blast.f_82480_ + 0.5, blast.f_82481_, 60, 3.0, 0.5, 3.0, 0.3);
        goal.soundAt(blast, SoundEvents.f_11913_, 4.0f, 0.6f);
        goal.soundAt(blast, LCSounds.ENTITY_AERWHALE_KING_HURT, 4.0f, 0.6f);

        float base = (float) goal.damage(KingConfig.SKY_FALL);
        // Candidates come from radius + 1, one block wider than the falloff radius.
        for (LivingEntity hit : KingCombat.enemies(level, blast, radius + 1.0)) {
            // Only entities near the impact height are hit.
            if (hit.m_20186_() > blast.f_82480_ + 6.0 || hit.m_20186_() < blast.f_82480_ - 3.0) {
                continue;
            }
            double dx = hit.m_20185_() - blast.f_82479_;
            double dz = hit.m_20189_() - blast.f_82481_;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Example with radius 10: a target at 5 blocks gets 1 - 0.3 = 0.7; at 10 blocks and
            // beyond the floor of 0.4 applies. The push strength is scale + 0.3, from 1.3 at the
            // center down to 0.7.
            float scale = (float) Math.max(0.4, 1.0 - 0.6 * dist / radius);
            KingCombat.strike(goal.king, hit, base * scale);
            KingCombat.push(hit, new Vec3(dx, 0, dz), 1.0 * scale + 0.3, 0.5);
        }

        debris(level, blast);

        // The stun ends the attack with the king open; its length comes from config.
        goal.king.setStunned(true);
        goal.king.setStunTime(KingConfig.SKY_FALL_DOWNED.get());
    }

    private void debris(ServerLevel level, Vec3 blast) {
        int rocks = KingConfig.SKY_FALL_ROCKS.get();
        List<LivingEntity> targets = goal.foes();
        // Rock i aims at foe i while foes remain: 3 rocks against 5 foes target only the first 3,
        // and 5 rocks against 2 foes send 3 scattering.
        for (int i = 0; i < rocks; i++) {
            FallingRockEntity rock = new FallingRockEntity(level, goal.king);
            double angle = goal.king.m_217043_().m_188500_() * Math.PI * 2.0;
            // Each rock starts 1.5 out from the blast along its random angle and 2.5 up.
            Vec3 launch = blast.m_82520_(Math.cos(angle) * 1.5, 2.5, Math.sin(angle) * 1.5);
            rock.m_6034_(launch.f_82479_, launch.f_82480_, launch.f_82481_);
            Vec3 velocity;
            if (i < targets.size()) {
                // First rocks lob toward the players.
                Vec3 toward = targets.get(i).m_20182_().m_82546_(launch);
                // Horizontal speed is 1/30 of the offset: a foe 15 blocks away gets 0.5 per tick,
                // with a fixed 0.45 upward.
                velocity = new Vec3(toward.f_82479_ / 30.0, 0.45, toward.f_82481_ / 30.0);
            } else {
                // The rest scatter across the floor.
                double speed = 0.2 + goal.king.m_217043_().m_188500_() * 0.35;
                // Reuses the launch angle, so each scattered rock flies outward along the same
                // direction it was offset.
                velocity = new Vec3(Math.cos(angle) * speed, 0.35 + goal.king.m_217043_().m_188500_() * 0.2,
                        Math.sin(angle) * speed);
            }
            rock.m_20256_(velocity);
            level.m_7967_(rock);
        }

        // Short-lived passive whirlwinds around the crater; the drops timer is
        // set far back so they don't drop items.
        int winds = 2 + goal.king.m_217043_().m_188503_(2);
        for (int i = 0; i < winds; i++) {
            double angle = goal.king.m_217043_().m_188500_() * Math.PI * 2.0;
            // Placed in a ring starting 7 blocks out, beyond the inner part of the crater.
            double distance = 7.0 + goal.king.m_217043_().m_188500_() * 2.0;
            PassiveWhirlwind whirly = new PassiveWhirlwind(AetherEntityTypes.WHIRLWIND.get(), level);
            whirly.m_6034_(blast.f_82479_ + Math.cos(angle) * distance, blast.f_82480_, blast.f_82481_ + Math.sin(angle) * distance);
            // Lifetime is 100 ticks plus a random multiple of 20.
            whirly.setLifeLeft(100 + goal.king.m_217043_().m_188503_(2) * 20);
            ((AbstractWhirlwindAccessor) whirly).setDropsTimer(-2147483647);
            level.m_7967_(whirly);
        }
    }
}
