package com.belvolia.ai.skill;

import com.belvolia.ai.KingCombat;
import com.belvolia.ai.KingHazards;
import com.belvolia.ai.KingSkillGoal;
import com.belvolia.config.KingConfig;
import com.belvolia.fx.FxType;
import com.belvolia.fx.KingFx;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;
import com.legacy.lost_aether.registry.LCSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Cloud Torrent.
 *
 * The King climbs to a point high above the midpoint between the target and the
 * arena origin, then sends waves of cloud bombs around up to four foes. Each bomb
 * is marked by a ground circle and bursts once its fuse runs out, damaging,
 * slowing and pushing back foes caught in the blast.
 */
public class CloudTorrentSkill extends KingSkill {

    /**
     * Phase values for this.state: the King climbs in ASCEND, fires waves in POUR, then hovers in
     * RECOVER before the skill ends.
     */
    private static final int ASCEND = 0, POUR = 1, RECOVER = 2;
    /**
     * Ticks between waves. Waves go out whenever stateTicks is a multiple of this.
     */
    private static final int WAVE_GAP = 16;
    private static final int MAX_TARGETS = 4;

    private int waves;
    private int warn;
    /** Hover point above the midpoint between the target and the arena origin. */
    private Vec3 spot = Vec3.f_82478_;
    private int sent;

    public CloudTorrentSkill(final KingSkillGoal goal) {
        super(goal);
    }

    @Override
    public void start() {
        final LivingEntity t = this.goal.target();
        if (t == null) {
            finish();
            return;
        }
        this.waves = KingConfig.CLOUD_TORRENT_WAVES.get();
        this.sent = 0;
        this.warn = KingConfig.CLOUD_TORRENT_WARN.get();
        final Vec3 c = this.goal.origin();
        // The hover point is the midpoint of the target and the origin, clamped to the arena. For
        // example, a target at x=10 and an origin at x=0 give x=5.
        final Vec3 mid = this.goal.clampToArena(t.m_20182_().m_82549_(c).m_82490_(0.5), 4.0);
        // The height comes from the origin plus 18, not from the target, so a climbing foe does
        // not lift the hover point.
        this.spot = new Vec3(mid.f_82479_, c.f_82480_ + 18.0, mid.f_82481_);

        this.goal.sound(LCSounds.ENTITY_AERWHALE_KING_SPOUT_FOG, 3.0f, 1.3f);
        setState(ASCEND);
    }

    @Override
    protected void tick() {
        final LivingEntity t = this.goal.target();
        if (this.state == ASCEND) {
            this.goal.hold(this.spot, 1.2);
            if (t != null) {
                this.goal.face(t.m_20182_(), 8.0f);
            }
            if (this.stateTicks % 4 == 0) {
                this.goal.burst(ParticleTypes.f_123796_, this.goal.pos().m_82520_(0.0, 1.0, 0.0), 6, 2.0, 0.03);
            }
            // The climb ends after 40 ticks even if the spot is never reached within 2.5 blocks,
            // so an unreachable spot cannot stall the skill.
            if (this.stateTicks >= 40 || this.goal.pos().m_82554_(this.spot) < 2.5) {
                setState(POUR);
            }
            return;
        }

        // Hover in place while pouring waves and while recovering.
        this.goal.hold(this.spot, 0.4);
        if (t != null) {
            this.goal.face(t.m_20182_(), 6.0f);
        }
        if (this.state == POUR) {
            if (this.stateTicks % WAVE_GAP == 0 && this.sent < this.waves) {
                wave();
            }
            if (this.stateTicks % 2 == 0) {
                this.goal.event(6);
            }
            // After the last wave, the skill waits until 4 ticks into the gap before switching. If
            // waves is 0, nothing fires and the switch comes at the first stateTicks with stateTicks % 16 >= 4.
            if (this.sent >= this.waves && this.stateTicks % WAVE_GAP >= 4) {
                setState(RECOVER);
            }
        } else if (this.stateTicks >= this.warn) {
            finish();
        }
    }

    /** One wave: a set of delayed cloud bombs around each of the first few foes. */
    private void wave() {
        final ServerLevel level = this.goal.level();
        int baseMarks = KingConfig.CLOUD_TORRENT_MARKS.get();
        if (this.goal.stage() >= 2) {
            baseMarks += 2; // more marks from stage 2 on
        }
        final float radius = KingConfig.CLOUD_TORRENT_RADIUS.get().floatValue();
        final float dmg = (float) this.goal.damage(KingConfig.CLOUD_TORRENT);
        int used = 0;
        for (final LivingEntity p : this.goal.foes()) {
            // The counter rises before the check, so only the first four foes in foes() order get
            // marks.
            if (used++ >= MAX_TARGETS) {
                break;
            }
            // The first mark leads the target by its velocity; the rest scatter
            // 2.5 to 7 blocks around it. Every point is clamped inside the arena.
            for (int i = 0; i < baseMarks; i++) {
                final Vec3 pt;
                if (i == 0) {
                    // The mark leads by ten times the horizontal velocity, with vertical motion
                    // dropped. A velocity of 0.2 on x puts the mark 2 blocks ahead.
                    pt = p.m_20182_().m_82549_(p.m_20184_().m_82542_(10.0, 0.0, 10.0));
                } else {
                    final double ang = this.goal.king.m_217043_().m_188500_() * Math.PI * 2.0;
                    // The distance falls in [2.5, 7) blocks.
                    final double dist = 2.5 + this.goal.king.m_217043_().m_188500_() * 4.5;
                    pt = p.m_20182_().m_82520_(Math.cos(ang) * dist, 0.0, Math.sin(ang) * dist);
                }
                final Vec3 safe = this.goal.clampToArena(pt, 1.0);
                // The ground search starts 2 blocks above the clamped point.
                final Vec3 loc = this.goal.groundAt(safe.m_82520_(0.0, 2.0, 0.0));
                // With warn 30 and 5 marks, the fuses are 30, 32, 34, 36 and 38.
                final int fuse = this.warn + i * 2; // staggered fuses
                KingFx.circle(level, loc.m_82520_(0.0, 0.05, 0.0), radius, fuse, FxType.DANGER);
                KingHazards.add(level, new Bomb(this.goal.king, loc, radius, dmg, fuse));
            }
        }
        this.goal.event(9);
        this.goal.sound(LCSounds.ENTITY_AERWHALE_KING_SHOOT, 3.0f, 0.8f);
        KingFx.shockwave(level, this.goal.mouth(), 4.0f, 10, FxType.CLOUD);
        // This counts as a wave even when there are no foes and no bombs were placed.
        this.sent++;
    }

    /** A cloud bomb: counts down its fuse on the ground, then bursts. */
    private static final class Bomb implements KingHazards.Hazard {
        private final AerwhaleKingEntity owner;
        private final Vec3 ground;
        private final float radius;
        private final float damage;
        private int delay;

        Bomb(final AerwhaleKingEntity owner, final Vec3 ground, final float radius, final float damage, final int delay) {
            this.owner = owner;
            this.ground = ground;
            this.radius = radius;
            this.damage = damage;
            this.delay = delay;
        }

        @Override
        public boolean tick(final ServerLevel level) {
            // The fuse drops before any check, so a delay of d bursts on the d-th tick. A delay of
            // 0 or less bursts on the first tick.
            this.delay--;
            // A brief vertical flare marks the exact strike column shortly before the burst.
            if (this.delay == 6) {
                KingFx.beam(level, this.ground.m_82520_(0.0, 24.0, 0.0), this.ground.m_82520_(0.0, 0.3, 0.0), 0.7f, 0.0f, 7, FxType.CLOUD);
            }
            if (this.delay > 0) {
                if (this.delay % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, this.ground.f_82479_, this.ground.f_82480_ + 0.2, this.ground.f_82481_, 2,
                            this.radius * 0.4, 0.05, this.radius * 0.4, 0.01);
                }
                return false;
            }
            KingFx.shockwave(level, this.ground.m_82520_(0.0, 0.08, 0.0), this.radius + 1.2f, 14, FxType.CLOUD);
            KingFx.column(level, this.ground, this.radius * 0.6f, 2.6f, 14, FxType.SKY);
            level.m_8767_(ParticleTypes.f_123796_, this.ground.f_82479_, this.ground.f_82480_ + 0.6, this.ground.f_82481_, 26,
                    this.radius * 0.5, 0.4, this.radius * 0.5, 0.12);
            level.m_8767_(ParticleTypes.f_123759_, this.ground.f_82479_, this.ground.f_82480_ + 0.4, this.ground.f_82481_, 14,
                    this.radius * 0.4, 0.3, this.radius * 0.4, 0.08);
            level.m_6263_(null, this.ground.f_82479_, this.ground.f_82480_, this.ground.f_82481_,
                    LCSounds.ENTITY_CLOUD_SHOT_PUFF, SoundSource.HOSTILE, 2.0f,
                    0.8f + level.f_46441_.m_188501_() * 0.3f);
            level.m_6263_(null, this.ground.f_82479_, this.ground.f_82480_, this.ground.f_82481_,
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 0.6f, 1.6f);
            // If the owner has been removed, the burst still shows and sounds but deals no damage.
            if (this.owner.m_213877_()) {
                return true;
            }
            // The hit zone is centred 0.8 above the ground and reaches 0.6 past the drawn radius.
            for (final LivingEntity e : KingCombat.enemies(level, this.ground.m_82520_(0.0, 0.8, 0.0), this.radius + 0.6)) {
                KingCombat.strike(this.owner, e, this.damage);
                // The effect lasts 40 ticks at amplifier 1, credited to the owner.
                e.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 1), this.owner);
                // Foes are pushed outward from the bomb centre.
                KingCombat.push(e, e.m_20182_().m_82546_(this.ground), 0.3, 0.25);
            }
            // Returning true ends the hazard; false keeps it counting down.
            return true;
        }
    }
}
