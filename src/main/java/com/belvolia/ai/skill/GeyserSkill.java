/*
 * Runs a geyser attack. The king hovers at a point 10 blocks above the arena floor and charges for
 * CHARGE ticks. In a single cast it then places delayed water spouts on and around up to
 * MAX_TARGETS foes. Each Spout is registered with KingHazards and ticked there: it counts down its
 * delay while bubbling, erupts, then strikes and pushes enemies in its column for LINGER ticks.
 * The skill ends STAGGER ticks after the largest stagger offset, and the warning delay is not part
 * of that count, so spouts can still erupt after the skill has finished.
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GeyserSkill extends KingSkill {
    /**
     * CHARGE is the wind-up before casting, STAGGER the gap in ticks between successive marks
     * around one foe, and HEIGHT the spout column height in blocks.
     */
    private static final int CHARGE = 18;
    private static final int STAGGER = 6;
    private static final int MAX_TARGETS = 4;
    private static final float HEIGHT = 7.0F;

    private Vec3 spot = Vec3.f_82478_;
    /**
     * Largest stagger offset given to any mark in cast; it pushes back the tick on which the skill
     * finishes.
     */
    private int last;

    public GeyserSkill(KingSkillGoal goal) {
        super(goal);
    }

    @Override
    public void start() {
        if (this.goal.target() == null) {
            finish();
            return;
        }
        // The hover point is the king's position clamped 5 blocks inside the arena, raised 10
        // above the higher of the ground there and the floor center.
        Vec3 here = this.goal.clampToArena(this.goal.pos(), 5.0D);
        this.spot = new Vec3(here.f_82479_,
                Math.max(this.goal.ground(here), this.goal.floorCenter().f_82480_) + 10.0, here.f_82481_);
        this.goal.sound(LCSounds.ENTITY_AERWHALE_KING_SPOUT_FOG, 3.0F, 1.4F);
        // Resetting ticks and last lets the same instance run again from a clean count.
        this.ticks = 0;
        this.last = 0;
    }

    @Override
    protected void tick() {
        this.goal.hold(this.spot, 0.6D);
        LivingEntity target = this.goal.target();
        if (target != null)
            this.goal.face(target.m_20182_(), 8.0F);
        if (this.ticks < CHARGE) {
            this.goal.event(8);
            if (this.ticks % 3 == 0)
                this.goal.burst(ParticleTypes.f_123769_,
                        this.goal.mouth().m_82520_(0.0D, 0.5D, 0.0D), 12, 0.6D, 0.3D);
            return;
        }
        // cast runs exactly once. The skill finishes at CHARGE + last + STAGGER; with 3 marks,
        // last is 12 and the skill ends on tick 36.
        if (this.ticks == CHARGE)
            cast();
        if (this.ticks >= CHARGE + this.last + STAGGER)
            finish();
    }

    private void cast() {
        ServerLevel level = this.goal.level();
        int marks = KingConfig.GEYSER_MARKS.get();
        // Stage 2 or later adds two marks per foe.
        if (this.goal.stage() >= 2)
            marks += 2;
        float radius = KingConfig.GEYSER_RADIUS.get().floatValue();
        int warn = KingConfig.GEYSER_WARN.get();
        float damage = (float) this.goal.damage(KingConfig.GEYSER);
        List<LivingEntity> foes = this.goal.foes();
        int used = 0;
        // Foes are taken in list order, and only the first MAX_TARGETS of them get marks.
        for (LivingEntity foe : foes) {
            if (used >= MAX_TARGETS)
                break;
            used++;
            for (int i = 0; i < marks; i++) {
                Vec3 point = foe.m_20182_();
                // The first mark sits on the foe's position. Later marks land at a random angle
                // between 2.5 and 6 blocks away, then are clamped 1 block inside the arena.
                if (i > 0) {
                    double angle = this.goal.king.m_217043_().m_188500_() * Math.PI * 2.0D;
                    double dist = 2.5D + this.goal.king.m_217043_().m_188500_() * 3.5D;
                    point = point.m_82520_(Math.cos(angle) * dist, 0.0D, Math.sin(angle) * dist);
                }
                point = this.goal.clampToArena(point, 1.0D);
                Vec3 ground = this.goal.groundAt(point.m_82520_(0.0D, 2.0D, 0.0D));
                // Marks around one foe erupt STAGGER ticks apart after the shared warning. With a
                // warning of 20 and 3 marks, delays are 20, 26 and 32, and each circle shows for
                // its own delay.
                int delay = warn + i * STAGGER;
                this.last = Math.max(this.last, i * STAGGER);
                KingFx.circle(level, ground.m_82520_(0.0D, 0.05D, 0.0D), radius, delay, FxType.WATER);
                KingHazards.add(level, new Spout(this.goal.king, ground, radius, damage, delay));
            }
        }
        this.goal.event(9);
        this.goal.sound(LCSounds.ENTITY_AERWHALE_KING_SHOOT, 3.0F, 0.7F);
        KingFx.shockwave(level, this.goal.mouth(), 4.5F, 12, FxType.WATER);
    }

    /**
     * A single delayed water spout hazard. Its tick returns true when the spout is finished: once
     * the owner is removed after eruption, or after LINGER active ticks. During the delay it
     * always returns false.
     */
    private static final class Spout implements KingHazards.Hazard {
        private static final int LINGER = 18;

        private final AerwhaleKingEntity owner;
        private final Vec3 ground;
        private final float radius;
        private final float damage;
        private final Set<Integer> hit = new HashSet<>();
        private int delay;
        private int active;

        Spout(AerwhaleKingEntity owner, Vec3 ground, float radius, float damage, int delay) {
            this.owner = owner;
            this.ground = ground;
            this.radius = radius;
            this.damage = damage;
            this.delay = delay;
        }

        @Override
        public boolean tick(ServerLevel level) {
            // Bubbles every third countdown tick and erupts on the tick the delay reaches 0.
            // Damage starts on the following call.
            if (this.delay > 0) {
                this.delay--;
                if (this.delay % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123772_, this.ground.f_82479_,
                            this.ground.f_82480_ + 0.2D, this.ground.f_82481_, 6, this.radius * 0.5D, 0.05D,
                            this.radius * 0.5D, 0.02D);
                    level.m_8767_(ParticleTypes.f_123769_, this.ground.f_82479_,
                            this.ground.f_82480_ + 0.2D, this.ground.f_82481_, 6, this.radius * 0.4D, 0.05D,
                            this.radius * 0.4D, 0.1D);
                }
                if (this.delay == 0)
                    erupt(level);
                return false;
            }
            // The owner is only checked after eruption, so pending spouts still erupt if the king
            // is gone.
            if (this.owner.m_213877_())
                return true;
            if (this.active % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, this.ground.f_82479_,
                        this.ground.f_82480_ + 1.0D, this.ground.f_82481_, 4, this.radius * 0.3D, 1.5D,
                        this.radius * 0.3D, 0.12D);
                level.m_8767_(ParticleTypes.f_123769_, this.ground.f_82479_,
                        this.ground.f_82480_ + HEIGHT * 0.7D, this.ground.f_82481_, 8, this.radius * 0.4D, 0.5D,
                        this.radius * 0.4D, 0.2D);
            }
            // The box spans radius horizontally and HEIGHT upward from the ground. The check below
            // then trims it to a circle with 0.3 blocks of slack.
            for (LivingEntity entity : KingCombat.enemiesIn(level,
                    new AABB(this.ground, this.ground).m_82377_(this.radius, 0.0D, this.radius).m_82363_(0.0D, HEIGHT, 0.0D))) {
                double dx = entity.m_20185_() - this.ground.f_82479_;
                double dz = entity.m_20189_() - this.ground.f_82481_;
                if (dx * dx + dz * dz > (this.radius + 0.3D) * (this.radius + 0.3D))
                    continue;
                // The first contact strikes once and pushes along the offset from the center.
                // Later ticks in the column only get a push with a zero direction.
                if (this.hit.add(entity.m_19879_())) {
                    KingCombat.strike(this.owner, entity, this.damage);
                    KingCombat.push(entity, new Vec3(dx, 0.0D, dz), 0.1D, 1.0D);
                } else {
                    KingCombat.push(entity, Vec3.f_82478_, 0.0D, 0.08D);
                }
            }
            // The active phase lasts LINGER ticks, so effects every second tick fire 9 times.
            this.active++;
            return this.active >= LINGER;
        }

        private void erupt(ServerLevel level) {
            KingFx.column(level, this.ground, this.radius, HEIGHT, 24, FxType.WATER);
            KingFx.shockwave(level, this.ground.m_82520_(0.0D, 0.08D, 0.0D), this.radius + 1.5F, 12, FxType.WATER);
            KingFx.beam(level, this.ground, this.ground.m_82520_(0.0D, HEIGHT, 0.0D), this.radius * 0.45F, 0.0F, 10, FxType.WATER);
            level.m_8767_(ParticleTypes.f_123769_, this.ground.f_82479_, this.ground.f_82480_ + 1.0D,
                    this.ground.f_82481_, 50, this.radius * 0.4D, 1.5D, this.radius * 0.4D, 0.4D);
            level.m_8767_(ParticleTypes.f_123796_, this.ground.f_82479_, this.ground.f_82480_ + 0.5D,
                    this.ground.f_82481_, 20, this.radius * 0.4D, 0.3D, this.radius * 0.4D, 0.25D);
            // The first sound's pitch varies randomly between 0.8 and 1.1.
            level.m_6263_(null, this.ground.f_82479_, this.ground.f_82480_, this.ground.f_82481_, SoundEvents.f_12278_, SoundSource.HOSTILE, 1.6F, 0.8F + level.f_46441_.m_188501_() * 0.3F);
            level.m_6263_(null, this.ground.f_82479_, this.ground.f_82480_, this.ground.f_82481_, SoundEvents.f_11775_, SoundSource.HOSTILE, 1.5F, 1.0F);
        }
    }
}
