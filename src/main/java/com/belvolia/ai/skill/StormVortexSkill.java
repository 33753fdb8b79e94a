/*
 * Runs a timed storm attack: start aborts through finish when there is no target; otherwise it
 * reads and stage-scales the duration and shot gap, picks an orbit direction and starting angle,
 * and registers a Vortex hazard with KingHazards. tick circles the king above the floor center
 * and, after the FORM warm-up, calls lob on a fixed gap, which registers a Lob hazard. Both
 * hazards implement KingHazards.Hazard, whose tick returns true once the hazard is done, so they
 * keep their own age counters apart from the skill: the vortex lasts FORM + duration of its ages
 * and each lob lands LOB_TICKS after it was fired.
 */
package com.belvolia.ai.skill;

import com.belvolia.ai.KingCombat;
import com.belvolia.ai.KingHazards;
import com.belvolia.ai.KingSkillGoal;
import com.belvolia.config.KingConfig;
import com.belvolia.fx.FxType;
import com.belvolia.fx.KingFx;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;
import com.legacy.lost_aether.registry.LCSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The king circles above the arena while a vortex at the floor center pulls
 * enemies in, hurts those in its core and finally bursts. Meanwhile the king
 * lobs cloud shots at where the target is heading.
 */
public class StormVortexSkill extends KingSkill {
    /**
     * Warm-up ticks: the vortex pull ramps from zero to full over them, its core does no damage
     * yet, and the skill fires no lobs.
     */
    private static final int FORM = 20;
    private static final double ORBIT = 11.0;
    private static final double ORBIT_HEIGHT = 8.0;
    /**
     * Package-private so Lob shares it: both the flight time of a lob and how early the skill
     * stops firing.
     */
    static final int LOB_TICKS = 26;

    private Vec3 center = Vec3.f_82478_;
    /**
     * Orbit angle in radians around center, advanced every tick.
     */
    private double angle;
    private int duration;
    private int shotGap;
    private int orbitSign = 1;

    public StormVortexSkill(KingSkillGoal goal) {
        super(goal);
    }

    @Override
    public void start() {
        if (goal.target() == null) {
            finish();
            return;
        }
        duration = KingConfig.STORM_VORTEX_DURATION.get();
        shotGap = KingConfig.STORM_VORTEX_SHOT_GAP.get();
        // tick's warm-up, lob schedule and end check all count from this zero.
        ticks = 0;
        // Later stages run longer and shoot faster.
        if (goal.stage() >= 2) {
            // Integer math: duration 200 becomes 250, shotGap 20 becomes 14, and shotGap 2 would
            // become 1, which the max raises back to 2.
            duration = duration * 5 / 4;
            shotGap = Math.max(2, shotGap * 7 / 10);
        }
        if (goal.king.m_217043_().m_188499_()) {
            orbitSign = -1;
        }
        center = goal.floorCenter();
        Vec3 from = goal.pos().m_82546_(center);
        // Starts the orbit at the king's current bearing from the center, so the first hold target
        // is not on the far side of the arena.
        angle = Math.atan2(from.f_82481_, from.f_82479_);

        float radius = KingConfig.STORM_VORTEX_RADIUS.get().floatValue();
        float storm = (float) goal.damage(KingConfig.STORM_VORTEX);
        ServerLevel level = goal.level();
        // The vortex gets the already scaled duration, so it ends together with the skill's own
        // schedule.
        KingHazards.add(level, new Vortex(goal.king, center, radius,
                KingConfig.STORM_VORTEX_PULL.get(), storm, FORM, duration));

        // Warning rings: the damaging core and the pull radius.
        KingFx.circle(level, center.m_82520_(0, 0.05, 0), radius * 0.2f, FORM + duration, FxType.DANGER);
        // Both rings last FORM + duration, the full life of the vortex.
        KingFx.circle(level, center.m_82520_(0, 0.04, 0), radius, FORM + duration, FxType.MIST);
        goal.sound(LCSounds.ENTITY_AERWHALE_KING_SPOUT_FOG, 4.0f, 0.6f);
        goal.sound(LCSounds.ENTITY_AERWHALE_KING_IDLE, 4.0f, 0.7f);
    }

    @Override
    protected void tick() {
        // 0.045 radians per tick is a full lap in about 140 ticks; orbitSign picks the direction.
        angle += 0.045 * orbitSign;
        Vec3 orbit = new Vec3(center.f_82479_ + Math.cos(angle) * ORBIT,
                center.f_82480_ + ORBIT_HEIGHT,
                center.f_82481_ + Math.sin(angle) * ORBIT);
        goal.hold(orbit, 1.3);
        LivingEntity target = goal.target();
        if (target != null) {
            goal.face(target.m_20182_(), 12.0f);
        }

        // During warm-up event 8 is sent every tick and nothing else runs, including the finish
        // check.
        if (ticks < FORM) {
            goal.event(8);
            return;
        }

        // Lob every shotGap ticks, stopping early enough for the last lob to land.
        if (target != null && (ticks - FORM) % shotGap == 0
                && ticks < FORM + duration - LOB_TICKS) {
            // Example with duration 200 and shotGap 20: lobs fire at ticks 20, 40 through 180,
            // since 200 fails 200 < 194.
            lob(target);
        }

        // Finishes 4 ticks after the vortex's own end at FORM + duration.
        if (ticks >= FORM + duration + 4) {
            finish();
        }
    }

    private void lob(LivingEntity target) {
        ServerLevel level = goal.level();
        // Lead the target along its horizontal motion.
        Vec3 predicted = target.m_20182_().m_82549_(target.m_20184_().m_82542_(13.2, 0.0, 13.2));
        predicted = goal.clampToArena(predicted, 1.0);
        Vec3 landing = goal.groundAt(predicted.m_82520_(0.0, 2.0, 0.0));
        // Mark the landing spot for the lob's flight time.
        KingFx.circle(level, landing.m_82520_(0, 0.05, 0), 2.2f, LOB_TICKS, FxType.DANGER);

        // Damage is the king's attack times a config multiplier, fixed when the lob is fired.
        float damage = (float) (KingCombat.attack(goal.king) * KingConfig.STORM_VORTEX_SHOT_MULTIPLIER.get());
        KingHazards.add(level, new Lob(goal.king, goal.mouth(), landing, damage));
        goal.event(6);
        goal.event(9);
        goal.sound(LCSounds.ENTITY_AERWHALE_KING_SHOOT, 3.0f, 1.0f + goal.king.m_217043_().m_188501_() * 0.2f);
    }

    /** King-thrown cloud lob that arcs to a marked spot and bursts once on landing. */
    static final class Lob implements KingHazards.Hazard {
        /**
         * Peak height above the straight line from mouth to landing; 4t(1-t) reaches 1 at t = 0.5.
         */
        private static final double ARC = 6.0;
        private static final float BLAST = 2.4f;

        private final AerwhaleKingEntity owner;
        private final Vec3 from;
        private final Vec3 land;
        private final float damage;
        /**
         * Previous point, so each tick's beam joins the last position to the new one.
         */
        private Vec3 prev;
        private int age;

        Lob(AerwhaleKingEntity owner, Vec3 from, Vec3 land, float damage) {
            this.owner = owner;
            this.from = from;
            this.land = land;
            this.damage = damage;
            this.prev = from;
        }

        @Override
        public boolean tick(ServerLevel level) {
            age++;
            // Progress from 0 to 1 over LOB_TICKS; age 26 gives exactly 1.
            double t = Math.min(1.0, age / (double) LOB_TICKS);
            // Example: at age 13, t = 0.5, so the lob is halfway along and 6 blocks above the
            // line.
            Vec3 pos = from.m_82549_(land.m_82546_(from).m_82490_(t)).m_82520_(0, ARC * 4 * t * (1 - t), 0);
            KingFx.beam(level, prev, pos, 0.35f, 0.0f, 6, FxType.CLOUD);
            level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.2, 0.2, 0.2, 0.01);
            prev = pos;
            // Stays alive while in flight; the landing effects run once, on the first tick with t
            // at 1.
            if (t < 1.0) {
                return false;
            }

            KingFx.shockwave(level, land.m_82520_(0, 0.08, 0), BLAST + 1.0f, 12, FxType.CLOUD);
            level.m_8767_(ParticleTypes.f_123796_, land.f_82479_, land.f_82480_ + 0.5, land.f_82481_, 20, 1.0, 0.3, 1.0, 0.1);
            level.m_8767_(ParticleTypes.f_123759_, land.f_82479_, land.f_82480_ + 0.4, land.f_82481_, 10, 0.8, 0.2, 0.8, 0.06);
            level.m_6263_(null, land.f_82479_, land.f_82480_, land.f_82481_, LCSounds.ENTITY_CLOUD_SHOT_PUFF, SoundSource.HOSTILE, 1.8f,
                    0.9f + level.f_46441_.m_188501_() * 0.3f);

            // The landing effects still play, but a removed owner deals no damage.
            if (owner.m_213877_()) {
                return true;
            }
            // Hits within 2.8 of a point 0.8 above the landing; BLAST only sizes the shockwave
            // ring.
            for (LivingEntity entity : KingCombat.enemies(level, land.m_82520_(0, 0.8, 0), 2.8f)) {
                KingCombat.strike(owner, entity, damage);
            }
            return true;
        }
    }

    /**
     * Storm hazard: pulls enemies toward the center, hurts those inside the
     * core and bursts when its lifetime ends.
     */
    private static final class Vortex implements KingHazards.Hazard {
        private final AerwhaleKingEntity owner;
        private final Vec3 center;
        private final float radius;
        private final double pull;
        private final float damage;
        private final int form;
        private final int duration;
        /**
         * Entity id to the age of its last core hit; entries are only added or overwritten, so
         * they stay for the hazard's life.
         */
        private final Map<Integer, Integer> lastHit = new HashMap<>();
        private int age;

        Vortex(AerwhaleKingEntity owner, Vec3 center, float radius, double pull, float damage, int form, int duration) {
            this.owner = owner;
            this.center = center;
            this.radius = radius;
            this.pull = pull;
            this.damage = damage;
            this.form = form;
            this.duration = duration;
        }

        @Override
        public boolean tick(ServerLevel level) {
            // Ends at once, without the burst, when these owner checks fail.
            if (owner.m_213877_() || !owner.m_6084_()) {
                return true;
            }
            // The damaging core is 20 percent of the pull radius, matching the inner warning ring
            // drawn in start.
            float core = radius * 0.2f;
            if (age % 20 == 0) {
                // Refresh the storm columns once a second.
                KingFx.column(level, center, core, 12.0f, 22, FxType.SKY);
                KingFx.column(level, center, core * 1.8f, 5.0f, 22, FxType.MIST);
            }
            if (age % 2 == 0) {
                // Cloud motes spiral in toward the center.
                for (int mote = 0; mote < 4; mote++) {
                    // Each mote's phase loops from 0 to 1 every 50 ticks, offset by a quarter per
                    // mote; distance shrinks from radius to 0 while height rises by up to 2.
                    double phase = (age * 0.02 + mote / 4.0) % 1.0;
                    double dist = radius * (1.0 - phase);
                    double a = age * 0.22 + mote * Math.PI * 0.5 + dist * 0.35;
                    double px = center.f_82479_ + Math.cos(a) * dist;
                    double pz = center.f_82481_ + Math.sin(a) * dist;
                    double vx = -Math.sin(a) * 0.35 - Math.cos(a) * 0.25;
                    double vz = Math.cos(a) * 0.35 - Math.sin(a) * 0.25;
                    level.m_8767_(ParticleTypes.f_123796_, px, center.f_82480_ + 0.4 + phase * 2.0, pz, 0,
                            vx, 0.04, vz, 1.0);
                }
            }

            // Pull ramps linearly over form: at age 10 of 20 it is half of pull, and full from age
            // 20.
            double strength = pull * Math.min(1.0, age / (double) form);
            for (LivingEntity entity : KingCombat.enemies(level, center.m_82520_(0, 2, 0), radius + 2.0)) {
                double dx = center.f_82479_ - entity.m_20185_();
                double dz = center.f_82481_ - entity.m_20189_();
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Skips enemies outside the horizontal radius or more than 10 above the center.
                if (dist > radius || entity.m_20186_() > center.f_82480_ + 10.0) {
                    continue;
                }
                double resist = KingCombat.resistFactor(entity);
                // The 0.4 minimum keeps dx / dist from dividing by near zero; enemies with a
                // resist factor of 0 are not pulled.
                if (dist > 0.4 && resist > 0.0) {
                    // Pull is strongest near the center: at half the radius the factor is 0.75, at
                    // the edge 0.5.
                    double scale = strength * resist * (0.5 + 0.5 * (1.0 - dist / radius));
                    Vec3 v = entity.m_20184_().m_82520_(dx / dist * scale, 0.0, dz / dist * scale);
                    double flat = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
                    // Caps the horizontal speed at 0.45 while keeping its direction and the
                    // vertical part.
                    if (flat > 0.45) {
                        v = new Vec3(v.f_82479_ / flat * 0.45, v.f_82480_, v.f_82481_ / flat * 0.45);
                    }
                    entity.m_20256_(v);
                    entity.f_19812_ = true;
                    if (entity instanceof ServerPlayer) {
                        entity.f_19864_ = true;
                    }
                }
                // The core hurts, at most once every 10 ticks per entity.
                if (age >= form && dist <= core) {
                    Integer last = lastHit.get(entity.m_19879_());
                    // The first core hit lands at once, then at most one hit every 10 ages.
                    if (last == null || age - last >= 10) {
                        lastHit.put(entity.m_19879_(), age);
                        KingCombat.strike(owner, entity, damage);
                        level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), 8, 0.3, 0.4, 0.3, 0.1);
                    }
                }
            }

            if (age % 30 == 0) {
                level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11886_,
                        SoundSource.HOSTILE, 1.5f, 0.6f);
            }
            // Incremented after the work, so the first tick runs at age 0 and the columns and
            // sound fire at once; the burst comes on the tick that brings age to form + duration.
            age++;
            if (age >= form + duration) {
                burst(level, core);
                return true;
            }
            return false;
        }

        private void burst(ServerLevel level, float core) {
            KingFx.shockwave(level, center.m_82520_(0, 0.1, 0), radius, 18, FxType.CLOUD);
            KingFx.ripple(level, center.m_82520_(0, 0.08, 0), radius + 2.0f, 1.4f, 20, FxType.SKY);
            KingFx.shake(level, center, 0.7f, radius + 12.0f, 14);
            level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_, 80, 2.0, 1.5, 2.0, 0.35);
            level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, center.f_82480_ + 0.5, center.f_82481_, 30, 1.5, 0.5, 1.5, 0.2);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 2.5f, 1.3f);

            // Every enemy found within half the radius is pushed outward, but only those whose
            // away vector, measured by m_165924_, is within twice the core (0.4 of the radius) are
            // also struck.
            for (LivingEntity entity : KingCombat.enemies(level, center.m_82520_(0, 1, 0), radius * 0.5)) {
                Vec3 away = entity.m_20182_().m_82546_(center);
                if (away.m_165924_() <= core * 2.0) {
                    KingCombat.strike(owner, entity, damage);
                }
                KingCombat.push(entity, away, 0.9, 0.35);
            }
        }
    }
}
