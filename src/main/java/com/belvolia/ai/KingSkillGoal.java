package com.belvolia.ai;

import com.belvolia.BelvoLia;
import com.belvolia.ai.skill.KingSkill;
import com.belvolia.config.KingConfig;
import com.belvolia.mixin.ChargeGoalAccessor;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Runs one whole special per cast: rolls a weighted, stage/cooldown-eligible
 * skill and drives it to completion. Not interruptible; gated goals pause
 * while it runs.
 */
public class KingSkillGoal extends Goal {
    public final AerwhaleKingEntity king;
    private KingSkill skill;
    private SkillType skillType;
    private LivingEntity lockedTarget;
    /** True for the one-off stage-2 roar instead of a weighted skill roll. */
    public boolean roarCast;

    public KingSkillGoal(AerwhaleKingEntity king) {
        this.king = king;
        // Claiming MOVE and LOOK keeps other goals with those flags from steering the King during
        // a cast.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /** Ticks on every game tick. */
    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public boolean m_6767_() {
        return false;
    }

    @Override
    public boolean m_8036_() {
        if (!KingConfig.ENABLED.get() || !king.m_6084_() || !king.isBossFight() || king.getDungeon() == null) {
            return false;
        }
        // No cast starts while stunned, shooting or holding a charge position, so a special never
        // cuts a dash short.
        if (king.isStunned() || king.isShooting() || king.hasTargetPos()) {
            return false;
        }
        LivingEntity target = king.m_5448_();
        if (target == null || !KingCombat.isValidTarget(target) || target.m_20270_(king) > KingConfig.COMBAT_RANGE.get()) {
            return false;
        }
        KingBrain brain = brain();
        // Stay out of the way while a charge holds its locked target position.
        if (brain.chargeGate != null && ((ChargeGoalAccessor) brain.chargeGate.inner).belvolia$getFinalTargetPos() != null) {
            return false;
        }
        // A queued stage-2 roar skips the weighted roll, the cooldowns and the
        // charge requirement, but still waits out any charge like every other
        // special.
        if (brain.pendingRoar && KingConfig.WHALE_SONG.enabled.get()) {
            skillType = SkillType.WHALE_SONG;
            roarCast = true;
            return true;
        }
        // A special waits for its earned run of charges and for the shared
        // action gate.
        if (brain.chargesDone < brain.chargesNeeded()) {
            return false;
        }
        long now = level().m_46467_();
        if (now < brain.nextAction) {
            return false;
        }
        SkillType picked = pick(now, brain);
        if (picked == null) {
            return false;
        }
        skillType = picked;
        roarCast = false;
        return true;
    }

    private SkillType pick(long now, KingBrain brain) {
        List<SkillType> pool = new ArrayList<>();
        int total = 0;
        // Weights are summed over eligible skills in enum order. A disabled, zero-weight,
        // too-early or cooling skill is left out.
        for (SkillType type : SkillType.values()) {
            if (!type.config.enabled.get()) {
                continue;
            }
            int weight = type.config.weight.get();
            if (weight <= 0 || brain.stage < type.config.minStage.get() || !brain.isReady(type, now)) {
                continue;
            }
            pool.add(type);
            total += weight;
        }
        if (total <= 0) {
            return null;
        }
        // The roll falls between 0 and total minus 1. With weights 3 and 1, rolls 0 to 2 pick the
        // first skill and 3 picks the second.
        int roll = king.m_217043_().m_188503_(total);
        for (SkillType type : pool) {
            roll -= type.config.weight.get();
            if (roll < 0) {
                return type;
            }
        }
        // Not reached while the weights read in both loops agree.
        return null;
    }

    @Override
    public void m_8056_() {
        KingBrain brain = brain();
        long now = level().m_46467_();
        // Set before the skill starts so gated goals pause from this tick on.
        brain.busy = true;
        if (roarCast) {
            // The stage roar only spends its trigger; it stamps no cooldown and
            // keeps the charge tally.
            brain.pendingRoar = false;
        } else {
            // A special spends the charge tally and stamps its own cooldown,
            // stretched by the stage multiplier.
            brain.chargesDone = 0;
            // Stamped at cast start, so the cast's own length counts against the cooldown.
            // Cooldown 400 at multiplier 0.75 gives 300 ticks; the cast truncates toward zero.
            brain.ready.put(skillType, now + (long) (skillType.config.cooldown.get() * brain.cooldownMultiplier()));
        }
        // Hold the target through a mid-cast chase reset.
        lockedTarget = king.m_5448_();
        // Drop any pending charge position before the skill starts.
        king.setPosTargetted(false);
        // Each cast gets a fresh skill from the factory.
        skill = skillType.create(this);
        skill.start();
    }

    @Override
    public boolean m_8045_() {
        // The cast ends on finish, death, stun or the end of the fight; m_8041_ then runs stop().
        return skill != null && !skill.isFinished() && king.m_6084_() && !king.isStunned() && king.isBossFight();
    }

    @Override
    public void m_8037_() {
        if (skill != null && !skill.isFinished()) {
            skill.tickSkill();
        }
    }

    @Override
    public void m_8041_() {
        // stop() runs for every ending, whether the skill finished or was cut short.
        if (skill != null) {
            skill.stop();
        }
        KingBrain brain = brain();
        brain.busy = false;
        // Lift the King back into the air if it ended the skill low and is not
        // stunned.
        if (!king.isStunned() && king.getDungeon() != null && king.m_20186_() <= origin().f_82480_ + 2.0) {
            brain.phaseTicks = 60;
            Vec3 vel = king.m_20184_();
            king.m_20334_(vel.f_82479_ * 0.3, Math.max(vel.f_82480_, 0.6), vel.f_82481_ * 0.3);
        }
        // The action gate counts from the cast's end. Interval 100 at multiplier 0.5 allows the
        // next special 50 ticks later.
        brain.nextAction = level().m_46467_() + (long) (KingConfig.ACTION_INTERVAL.get() * brain.cooldownMultiplier());
        king.m_146926_(0.0F);
        // Cleared so the tick and continue checks ignore the finished skill.
        skill = null;
        roarCast = false;
    }

    // -- shared helpers for skills -----------------------------------------

    public KingBrain brain() {
        return KingBrain.of(king);
    }

    public ServerLevel level() {
        return (ServerLevel) king.m_9236_();
    }

    public int stage() {
        return brain().stage;
    }

    /** Current combat target, locked once found so a skill survives a chase reset. */
    public LivingEntity target() {
        LivingEntity t = king.m_5448_();
        if (t != null && KingCombat.isValidTarget(t)) {
            lockedTarget = t;
            return t;
        }
        // Falls back to the locked target only while it is still valid; null when neither is.
        return (lockedTarget != null && KingCombat.isValidTarget(lockedTarget)) ? lockedTarget : null;
    }

    public List<LivingEntity> foes() {
        Vec3 o = origin();
        double r = arenaRadius() + 6;
        // A box, not a circle: arena radius plus 6 on both horizontal axes, and 40 blocks up and
        // down from the origin.
        return level().m_6443_(LivingEntity.class, new AABB(o, o).m_82377_(r, 40, r), KingCombat::isValidTarget);
    }

    public Vec3 origin() {
        return king.getDungeon() == null ? king.m_20182_() : king.getDungeon().originCoordinates();
    }

    /** The arena floor center. */
    public Vec3 floorCenter() {
        return floorCenter(king);
    }

    /**
     * The arena floor center: the dungeon origin, or the ground below it for
     * virtual Kings; the ground below the King without a dungeon.
     */
    public static Vec3 floorCenter(AerwhaleKingEntity king) {
        if (king.getDungeon() == null) {
            return KingCombat.onGround(king.m_9236_(), king.m_20182_());
        }
        Vec3 o = king.getDungeon().originCoordinates();
        // For virtual Kings, this snaps to the surface below a point one block above the origin;
        // other Kings use the origin as is.
        return BelvoLia.isVirtual(king) ? KingCombat.onGround(king.m_9236_(), o.m_82520_(0, 1, 0)) : o;
    }

    public double arenaRadius() {
        return arenaRadius(king);
    }

    /** Walkable radius read from the dungeon's room bounds, falling back to config. */
    public static double arenaRadius(AerwhaleKingEntity king) {
        if (king.getDungeon() == null) {
            return KingConfig.ARENA_RADIUS.get();
        }
        AABB box = king.getDungeon().roomBounds();
        // Half the room's X width, at least 6, so a 30-wide room gives 15. The Z extent is not
        // read.
        return Math.max(6.0, (box.f_82291_ - box.f_82288_) * 0.5);
    }

    /**
     * Pulls a point horizontally back onto the arena circle (radius minus
     * margin) when it lies outside; the height is kept.
     */
    public Vec3 clampToArena(Vec3 p, double margin) {
        Vec3 o = origin();
        double dx = p.f_82479_ - o.f_82479_;
        double dz = p.f_82481_ - o.f_82481_;
        // Never below 2, which also keeps d above zero in the division. Radius 15 and margin 3
        // give 12; a point 20 out is pulled in to 12 on the same bearing.
        double max = Math.max(2.0, arenaRadius() - margin);
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d <= max) {
            return p;
        }
        return new Vec3(o.f_82479_ + dx / d * max, p.f_82480_, o.f_82481_ + dz / d * max);
    }

    /**
     * Distance along a horizontal direction from a point until it leaves the
     * arena circle (ray vs. circle), capped at the given length.
     */
    public double reach(Vec3 from, Vec3 dir, double length, double margin) {
        Vec3 o = origin();
        double r = Math.max(2.0, arenaRadius() - margin);
        double fx = from.f_82479_ - o.f_82479_;
        double fz = from.f_82481_ - o.f_82481_;
        // The formula assumes a unit-length coefficient, so dir must be horizontal and of length
        // 1. From the center with r 12, the exit is 12; a start outside and facing away gives a
        // negative exit, returned as 0.
        double b = fx * dir.f_82479_ + fz * dir.f_82481_;
        double c = fx * fx + fz * fz - r * r;
        double disc = b * b - c;
        if (disc < 0) {
            return 0; // the ray's line misses the arena circle
        }
        double exit = -b + Math.sqrt(disc); // distance to where the ray leaves the circle
        return Math.max(0.0, Math.min(length, exit));
    }

    public Vec3 pos() {
        return king.m_20182_();
    }

    /** Horizontal forward direction from the body yaw. */
    public Vec3 forward() {
        float yaw = king.f_20883_ * ((float) Math.PI / 180F);
        // Yaw 0 points along +Z, matching the minus-90 offset in face and faceDir.
        return new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
    }

    /**
     * Estimated mouth position, about 3 blocks up and 1 ahead, shifted by the
     * body pitch.
     */
    public Vec3 mouth() {
        float yp = -Mth.m_14031_(king.m_146909_() * ((float) Math.PI / 180F));
        Vec3 f = forward();
        // Pitch 0 puts the mouth 1 ahead and 3 up. Pitch 90 gives yp of -1, so 2 ahead and 2 up.
        float dist = 1.0f - yp;
        return pos().m_82520_(f.f_82479_ * dist, yp + 3.0, f.f_82481_ * dist);
    }

    public double ground(Vec3 p) {
        return KingCombat.groundY(level(), p.f_82479_, p.f_82480_ + 1.0, p.f_82481_);
    }

    public Vec3 groundAt(Vec3 p) {
        return new Vec3(p.f_82479_, ground(p), p.f_82481_);
    }

    /**
     * Turns the King so its mouth looks toward the given point, with the
     * pitch clamped to 80 degrees either way.
     */
    public void face(Vec3 point, float maxTurn) {
        Vec3 d = point.m_82546_(mouth());
        double flat = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        // A point at the mouth gives no direction, so the King keeps its rotation.
        if (flat < 1e-4 && Math.abs(d.f_82480_) < 1e-4) {
            return;
        }
        // 57.2957763671875 converts radians to degrees. Subtracting 90 turns the atan2 angle into
        // a yaw where 0 faces +Z.
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90.0f;
        // Points above the mouth give a negative pitch.
        float pitch = (float) -(Mth.m_14136_(d.f_82480_, flat) * 57.2957763671875);
        rotate(yaw, Mth.m_14036_(pitch, -80.0f, 80.0f), maxTurn);
    }

    /**
     * Turns the King's yaw along the horizontal part of a direction, with an
     * explicit pitch.
     */
    public void faceDir(Vec3 dir, float pitch, float maxTurn) {
        if (dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_ < 1e-6) {
            return;
        }
        float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.2957763671875) - 90.0f;
        rotate(yaw, pitch, maxTurn);
    }

    /** Turns body and head onto the given rotation, wrap-aware on yaw. */
    private void rotate(float yaw, float pitch, float maxTurn) {
        float cur = king.m_146908_();
        // The yaw difference is wrapped first, so turning from 170 to -170 goes 20 degrees, not
        // 340. Pitch is not wrapped.
        float next = cur + Mth.m_14036_(Mth.m_14177_(yaw - cur), -maxTurn, maxTurn);

        float curPitch = king.m_146909_();
        float nextPitch = curPitch + Mth.m_14036_(pitch - curPitch, -maxTurn, maxTurn);

        // Body and head share the new yaw so they turn together.
        king.m_146922_(next);
        king.f_20883_ = next;
        king.f_20885_ = next;
        king.m_146926_(nextPitch);
    }

    /** Eases the King toward a spot, its approach speed capped at maxSpeed. */
    public void hold(Vec3 spot, double maxSpeed) {
        Vec3 d = spot.m_82546_(pos());
        double len = d.m_82553_();
        Vec3 want = Vec3.f_82478_;
        if (len > 1e-3) {
            // Desired speed is 18% of the distance, capped at maxSpeed, so the King slows near the
            // spot; 2 blocks away gives 0.36.
            want = d.m_82490_(Math.min(maxSpeed, len * 0.18) / len);
        }
        Vec3 vel = king.m_20184_();
        // Each call closes 30% of the gap between current and desired velocity.
        king.m_20256_(vel.m_82549_(want.m_82546_(vel).m_82490_(0.3)));
    }

    public void brake() {
        // Each call keeps 60% of the velocity; three calls leave about 22%.
        king.m_20256_(king.m_20184_().m_82490_(0.6));
    }

    public void sound(SoundEvent sound, float volume, float pitch) {
        level().m_6263_(null, king.m_20185_(), king.m_20186_(), king.m_20189_(),
                sound, SoundSource.HOSTILE, volume, pitch);
    }

    public void soundAt(Vec3 p, SoundEvent sound, float volume, float pitch) {
        level().m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, sound, SoundSource.HOSTILE, volume, pitch);
    }

    /** Entity event for client-side attack animations. */
    public void event(int id) {
        level().m_7605_(king, (byte) id);
    }

    public void burst(ParticleOptions type, Vec3 p, int count, double spread, double speed) {
        level().m_8767_(type, p.f_82479_, p.f_82480_, p.f_82481_, count, spread, spread, spread, speed);
    }

    /**
     * Strike amount for a skill: the King's attack damage times the skill's
     * own multiplier.
     */
    public double damage(KingConfig.SkillConfig config) {
        // Attack 10 with multiplier 1.5 gives 15.
        return KingCombat.attack(king) * config.damageMultiplier.get();
    }
}
