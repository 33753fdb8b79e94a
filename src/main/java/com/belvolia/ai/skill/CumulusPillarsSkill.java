/*
 * Runs a boss attack in which the King hovers and raises a ring of cloud pillars one at a time.
 * start fixes the hover spot and precomputes every pillar base, evenly spaced on a ring at 0.55 of
 * the arena radius from a random start angle. tick holds the hover, raises the next base every GAP
 * ticks and finishes once all are up and a short wait has passed. Each raised Pillar is handed to
 * KingHazards and then ticks on its own, lobbing shots at the nearest foe. It shatters and stuns
 * the King if he flies into it, and fades on timeout or when the fight ends.
 */
package com.belvolia.ai.skill;

import com.belvolia.ai.KingBrain;
import com.belvolia.ai.KingCombat;
import com.belvolia.ai.KingHazards;
import com.belvolia.ai.KingSkillGoal;
import com.belvolia.config.KingConfig;
import com.belvolia.fx.FxType;
import com.belvolia.fx.KingFx;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;
import com.legacy.lost_aether.registry.LCSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Cumulus Pillars.
 *
 * The King hovers above the floor and raises a ring of cloud pillars around the
 * arena, one after another. Each pillar periodically lobs a cloud shot from its
 * top at the nearest foe. If the King flies into a pillar while heading for a
 * target position, the pillar shatters and stuns him. A pillar that times out
 * simply fades.
 */
public class CumulusPillarsSkill extends KingSkill {

    /**
     * Ticks between pillar raises; also the floor for a pillar's shot gap from stage 2 on.
     */
    private static final int GAP = 10;
    /**
     * Half-width and height of each pillar, shared by its collision box and its particle spreads.
     */
    private static final float RADIUS = 1.4f, HEIGHT = 11.0f;

    private final List<Vec3> bases = new ArrayList<>();
    private Vec3 spot = Vec3.f_82478_;
    /**
     * Number of pillars raised so far; it indexes the next base in bases and sets each pillar's
     * firing phase.
     */
    private int spawned;

    public CumulusPillarsSkill(final KingSkillGoal goal) {
        super(goal);
    }

    @Override
    public void start() {
        if (this.goal.target() == null) {
            finish();
            return;
        }
        final Vec3 c = this.goal.origin();
        final double floor = this.goal.floorCenter().f_82480_;
        // Hover 13 blocks above the floor, kept inside the arena.
        final Vec3 here = this.goal.clampToArena(this.goal.pos(), 6.0);
        this.spot = new Vec3(here.f_82479_, floor + 13.0, here.f_82481_);

        final int count = KingConfig.CUMULUS_PILLARS_COUNT.get();
        // Counters and the base list are reset here so a reused skill instance starts a fresh
        // cast.
        this.ticks = 0;
        this.spawned = 0;
        this.bases.clear();
        // Random start angle for the ring; pillars follow it at equal steps of 2π/count, so a
        // count of 6 puts them 60 degrees apart.
        final double base = this.goal.king.m_217043_().m_188500_() * Math.PI * 2.0;
        final double ring = this.goal.arenaRadius() * 0.55;
        for (int i = 0; i < count; i++) {
            final double ang = base + Math.PI * 2.0 * i / count;
            // Each base is found by groundAt from a point 2 blocks above the floor height.
            this.bases.add(this.goal.groundAt(new Vec3(c.f_82479_ + Math.cos(ang) * ring, floor + 2.0, c.f_82481_ + Math.sin(ang) * ring)));
        }
        this.goal.sound(LCSounds.ENTITY_AERWHALE_KING_SPOUT_FOG, 4.0f, 0.7f);
    }

    @Override
    protected void tick() {
        this.goal.hold(this.spot, 0.8);
        final LivingEntity t = this.goal.target();
        if (t != null) {
            this.goal.face(t.m_20182_(), 8.0f);
        }
        this.goal.event(8);

        // Raises begin only from ticks equal to GAP, so with 4 bases pillars rise at ticks 10, 20,
        // 30 and 40. The finish check then needs ticks of at least 10 × 5 + 10 = 60. With a count
        // of 0 no pillar rises, and the skill finishes from ticks 20 on.
        if (this.ticks >= GAP && this.ticks % GAP == 0 && this.spawned < this.bases.size()) {
            raise(this.bases.get(this.spawned));
            this.spawned++;
        }
        if (this.spawned >= this.bases.size() && this.ticks >= GAP * (this.spawned + 1) + GAP) {
            finish();
        }
    }

    private void raise(final Vec3 base) {
        final ServerLevel level = this.goal.level();
        int shotGap = KingConfig.CUMULUS_PILLARS_SHOT_GAP.get();
        if (this.goal.stage() >= 2) {
            // Stage 2 cuts the gap by a quarter with integer division, never below GAP: 40 becomes
            // 30, while 12 becomes 9 and is raised to 10.
            shotGap = Math.max(GAP, shotGap * 3 / 4);
        }
        final float dmg = (float) this.goal.damage(KingConfig.CUMULUS_PILLARS);

        KingFx.beam(level, this.goal.mouth(), base.m_82520_(0.0, HEIGHT, 0.0), 0.6f, 0.2f, 12, FxType.SKY);
        KingFx.shockwave(level, base.m_82520_(0.0, 0.1, 0.0), 4.0f, 14, FxType.CLOUD);
        KingFx.ripple(level, base.m_82520_(0.0, 0.08, 0.0), 5.0f, 1.0f, 14, FxType.SKY);
        level.m_8767_(ParticleTypes.f_123796_, base.f_82479_, base.f_82480_ + HEIGHT * 0.5, base.f_82481_, 60, RADIUS * 0.6, HEIGHT * 0.3, RADIUS * 0.6, 0.08);
        this.goal.event(9);
        this.goal.soundAt(base, LCSounds.ENTITY_AERWHALE_KING_SHOOT, 3.0f, 0.6f);
        this.goal.soundAt(base, SoundEvents.f_11736_, 1.5f, 1.4f);

        // spawned is read before tick increments it, so the first pillar gets phase 0 and the
        // second 13. This staggers when the pillars fire.
        KingHazards.add(level, new Pillar(this.goal.king, base, KingConfig.CUMULUS_PILLARS_LIFETIME.get(),
                shotGap, dmg, KingConfig.CUMULUS_PILLARS_STUN.get(), this.spawned * 13));
    }

    /** A pillar that shoots its nearest foe, shatters when the King runs into it, and otherwise fades. */
    private static final class Pillar implements KingHazards.Hazard {
        /**
         * Used as both the enemy search radius and the starting cap on the nearest squared
         * distance.
         */
        private static final double RANGE = 18.0;
        private final AerwhaleKingEntity owner;
        private final Vec3 base;
        /**
         * Collision volume from the base up HEIGHT blocks, RADIUS out on each horizontal side,
         * tested against the King's box.
         */
        private final AABB box;
        private final int life;
        private final int gap;
        private final float damage;
        private final int stun;
        private final int phase;
        private int age;

        Pillar(final AerwhaleKingEntity owner, final Vec3 base, final int life, final int gap, final float damage, final int stun, final int phase) {
            this.owner = owner;
            this.base = base;
            this.box = new AABB(base.f_82479_ - RADIUS, base.f_82480_, base.f_82481_ - RADIUS, base.f_82479_ + RADIUS, base.f_82480_ + HEIGHT, base.f_82481_ + RADIUS);
            this.life = life;
            this.gap = gap;
            this.damage = damage;
            this.stun = stun;
            this.phase = phase;
        }

        @Override
        public boolean tick(final ServerLevel level) {
            // If the King is removed, dead or no longer in the boss fight, the pillar fades at
            // once and asks to be dropped.
            if (this.owner.m_213877_() || !this.owner.m_6084_() || !this.owner.isBossFight()) {
                fade(level);
                return true;
            }
            // Periodic column, ground ring and drifting cloud visuals.
            if (this.age % 10 == 0) {
                KingFx.column(level, this.base, RADIUS, HEIGHT, 12, FxType.CLOUD);
            }
            if (this.age % 20 == 0) {
                KingFx.circle(level, this.base.m_82520_(0.0, 0.05, 0.0), 2.0f, 20, FxType.SKY);
            }
            if (this.age % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, this.base.f_82479_, this.base.f_82480_ + HEIGHT * 0.5, this.base.f_82481_, 3, RADIUS * 0.5, HEIGHT * 0.4, RADIUS * 0.5, 0.01);
            }

            // Shoot the nearest foe from the top of the pillar.
            if (this.age >= 20 && (this.age + this.phase) % this.gap == 0) {
                shoot(level);
            }

            // Shatters when the King, heading for a target position and not busy, runs into the pillar.
            final KingBrain brain = KingBrain.of(this.owner);
            // A shatter is only possible while the King is heading for a target position, his
            // brain is not busy and he is not already stunned. His box, grown by 0.3, must overlap
            // the pillar's box.
            if (this.owner.hasTargetPos() && !brain.busy && !this.owner.isStunned()
                    && this.owner.m_20191_().m_82400_(0.3).m_82381_(this.box)) {
                shatter(level);
                return true;
            }

            // age rises after the checks, so the age-0 visuals play on the first tick. A lifetime
            // of 1 or less fades the pillar after that first tick.
            this.age++;
            if (this.age >= this.life) {
                fade(level);
                return true;
            }
            return false;
        }

        private void shoot(final ServerLevel level) {
            LivingEntity best = null;
            // Starting at RANGE squared means only foes strictly closer than RANGE to the base can
            // be picked. The search itself is centred 2 blocks above the base.
            double bestDistanceSq = RANGE * RANGE;
            for (final LivingEntity e : KingCombat.enemies(level, this.base.m_82520_(0.0, 2.0, 0.0), RANGE)) {
                final double d = e.m_20238_(this.base);
                if (d < bestDistanceSq) {
                    bestDistanceSq = d;
                    best = e;
                }
            }
            if (best == null) {
                return;
            }
            final Vec3 top = this.base.m_82520_(0.0, HEIGHT, 0.0);
            // The lob aims at the ground found below a point 1 block above the chosen foe, marked
            // beforehand by a danger circle.
            final Vec3 land = KingCombat.onGround(level, best.m_20182_().m_82520_(0.0, 1.0, 0.0));
            KingFx.circle(level, land.m_82520_(0.0, 0.05, 0.0), 2.2f, 26, FxType.DANGER);
            KingHazards.add(level, new StormVortexSkill.Lob(this.owner, top, land, this.damage));
            level.m_8767_(ParticleTypes.f_123796_, top.f_82479_, top.f_82480_, top.f_82481_, 12, 0.6, 0.4, 0.6, 0.08);
            level.m_6263_(null, top.f_82479_, top.f_82480_, top.f_82481_, LCSounds.ENTITY_AERWHALE_KING_SHOOT, SoundSource.HOSTILE, 2.0f, 1.3f);
        }

        private void shatter(final ServerLevel level) {
            KingFx.shockwave(level, this.base.m_82520_(0.0, 0.1, 0.0), 7.0f, 16, FxType.GOLD);
            KingFx.ripple(level, this.base.m_82520_(0.0, 0.08, 0.0), 9.0f, 1.6f, 20, FxType.CLOUD);
            KingFx.column(level, this.base, 2.8f, HEIGHT + 3.0f, 16, FxType.GOLD);
            KingFx.shake(level, this.base, 0.9f, 30.0f, 16);
            level.m_8767_(ParticleTypes.f_123796_, this.base.f_82479_, this.base.f_82480_ + HEIGHT * 0.5, this.base.f_82481_, 120, RADIUS * 1.5, HEIGHT * 0.4, RADIUS * 1.5, 0.3);
            level.m_8767_(ParticleTypes.f_123813_, this.base.f_82479_, this.base.f_82480_ + HEIGHT * 0.5, this.base.f_82481_, 6, RADIUS, HEIGHT * 0.3, RADIUS, 0.0);
            level.m_6263_(null, this.base.f_82479_, this.base.f_82480_, this.base.f_82481_, SoundEvents.f_11983_, SoundSource.HOSTILE, 3.0f, 0.6f);
            level.m_6263_(null, this.base.f_82479_, this.base.f_82480_, this.base.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 2.5f, 0.9f);
            level.m_6263_(null, this.owner.m_20185_(), this.owner.m_20186_(), this.owner.m_20189_(), LCSounds.ENTITY_AERWHALE_KING_HURT,
                    SoundSource.HOSTILE, 3.0f, 0.7f);
            // Stun length comes from the configured value passed in when the pillar was raised.
            this.owner.setStunned(true);
            this.owner.setStunTime(this.stun);
        }

        /**
         * Effects only; the hazard is removed because each caller returns true right after calling
         * this.
         */
        private void fade(final ServerLevel level) {
            KingFx.shockwave(level, this.base.m_82520_(0.0, 0.1, 0.0), 3.0f, 12, FxType.MIST);
            level.m_8767_(ParticleTypes.f_123759_, this.base.f_82479_, this.base.f_82480_ + HEIGHT * 0.5, this.base.f_82481_, 40, RADIUS, HEIGHT * 0.4, RADIUS, 0.05);
        }
    }
}
