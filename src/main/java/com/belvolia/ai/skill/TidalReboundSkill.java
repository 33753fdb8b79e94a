/*
 * Runs a multi-bounce charge as a three-state machine driven by tick(). SETUP flies the king to a
 * spot START_DISTANCE from the target, on the king's side of it. WARN holds the king in place
 * while a danger line and an end circle show the leg ahead, and DASH drives it along dir until the
 * planned length is covered. Each leg ends in wall(), which blasts the area, counts the bounce,
 * and then either downs the king or calls aim() to plan the next leg and return to WARN. dir,
 * length, travelled and hit are shared across these steps, so aim() must run before every DASH.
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
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Rebounding charge. The king dashes through the arena and every wall
 * it strikes detonates a blast that spits it back out on an angled line; only the final
 * wall knocks it down.
 */
public class TidalReboundSkill extends KingSkill {

    /**
     * State ids compared against the inherited state field and switched with setState.
     */
    private static final int SETUP = 0, WARN = 1, DASH = 2;
    private static final double START_DISTANCE = 12.0;
    private static final float WALL_BLAST = 4.5f;

    /**
     * Entity ids struck during the current dash. The set is cleared when each dash starts, so an
     * entity is rammed once per leg, and the wall blast skips anyone the dash already struck.
     */
    private final Set<Integer> hit = new HashSet<>();
    private Vec3 spot = Vec3.f_82478_, dir = new Vec3(1, 0, 0);
    /**
     * height is the fixed flight height, 0.5 above the floor centre. length is the planned
     * distance of the current leg, and travelled grows by speed each dash tick.
     */
    private double height, speed, length, travelled;
    /**
     * bounces is the wall total for this use and done counts walls hit so far. warn is the
     * configured wind-up, and curWarn is the wind-up of the leg now being shown.
     */
    private int bounces, done, warn, curWarn;

    public TidalReboundSkill(KingSkillGoal goal) {
        super(goal);
    }

    @Override
    public void start() {
        LivingEntity t = goal.target();
        if (t == null) {
            finish();
            return;
        }
        bounces = KingConfig.TIDAL_REBOUND_BOUNCES.get();
        // Stage 2 and later add one wall, so a configured 3 becomes 4.
        if (goal.stage() >= 2) bounces++;
        done = 0;
        speed = KingConfig.TIDAL_REBOUND_SPEED.get();
        warn = KingConfig.TIDAL_REBOUND_WARN.get();
        height = goal.floorCenter().f_82480_ + 0.5;

        // Horizontal offset from the target to the king, so the start spot lies on the king's side
        // of the target.
        Vec3 away = new Vec3(goal.pos().f_82479_ - t.m_20185_(), 0, goal.pos().f_82481_ - t.m_20189_());
        // A near-zero offset falls back to goal.forward() so the normalise on the next line has a
        // direction to work with.
        if (away.m_82556_() < 0.001) away = goal.forward();
        // START_DISTANCE out from the target along that offset, then passed through clampToArena
        // with 6.0.
        Vec3 spotAt = goal.clampToArena(t.m_20182_().m_82549_(away.m_82541_().m_82490_(START_DISTANCE)), 6.0);
        spot = new Vec3(spotAt.f_82479_, height, spotAt.f_82481_);
        goal.sound(LCSounds.ENTITY_AERWHALE_KING_SPOUT_FOG, 3.0f, 0.8f);
        setState(SETUP);
    }

    @Override
    protected void tick() {
        LivingEntity t = goal.target();
        if (state == SETUP) {
            goal.hold(spot, 1.6);
            if (t != null) goal.face(t.m_20182_(), 10);
            // Aims once the king is within 2.5 of the spot or after 36 ticks, whichever comes
            // first, so an unreachable spot cannot stall SETUP.
            if (stateTicks >= 36 || goal.pos().m_82554_(spot) < 2.5) {
                if (t == null) {
                    finish();
                    return;
                }
                // Adds the target's m_20184_ vector scaled by 5 horizontally and 0 vertically, so
                // the first leg leads a moving target.
                Vec3 aim = t.m_20182_().m_82549_(t.m_20184_().m_82542_(5, 0, 5));
                aim(new Vec3(aim.f_82479_ - goal.pos().f_82479_, 0, aim.f_82481_ - goal.pos().f_82481_), warn);
            }
            return;
        }

        if (state == WARN) {
            goal.hold(spot, 0.4);
            goal.faceDir(dir, 0, 14);
            if (stateTicks % 2 == 0) {
                Vec3 back = goal.pos().m_82546_(dir.m_82490_(3));
                goal.burst(ParticleTypes.f_123769_, back.m_82520_(0, 1, 0), 8, 1.2, 0.2);
                goal.burst(ParticleTypes.f_123796_, back.m_82520_(0, 1.5, 0), 3, 1.0, 0.06);
            }
            // Compares with curWarn, not warn, because later legs use the shorter wind-up that
            // wall() passes to aim().
            if (stateTicks >= curWarn) {
                // travelled and hit reset so the new leg measures and strikes from scratch.
                // Position targeting stays on until wall() or a shielded ram releases it.
                travelled = 0;
                hit.clear();
                goal.king.setPosTargetted(true);
                goal.sound(LCSounds.ENTITY_AERWHALE_KING_CHARGE, 3.0f, 1.0f + done * 0.1f);
                goal.event(7);
                KingFx.shockwave(goal.level(), goal.pos().m_82520_(0, 2, 0), 5f, 10, FxType.WATER);
                setState(DASH);
            }
            return;
        }

        dash();
    }

    // winds up on a line toward a fresh destination point
    private void aim(Vec3 flat, int warnTicks) {
        if (flat.m_82556_() < 0.001) flat = goal.forward();
        dir = flat.m_82541_();
        Vec3 start = new Vec3(goal.pos().f_82479_, height, goal.pos().f_82481_);
        length = goal.reach(start, dir, 64, 3.0);
        // a clamped line barely moves the king — never stall a rebound off the arena edge
        if (length < 6.0) {
            Vec3 c = goal.origin();
            Vec3 toC = new Vec3(c.f_82479_ - start.f_82479_, 0, c.f_82481_ - start.f_82481_);
            if (toC.m_82556_() > 0.001) {
                dir = toC.m_82541_();
                length = goal.reach(start, dir, 64, 3.0);
            }
        }
        // spot becomes the current position, so WARN holds the king where the leg begins.
        spot = start;
        curWarn = warnTicks;
        Vec3 end = start.m_82549_(dir.m_82490_(length));
        Vec3 groundStart = goal.groundAt(start.m_82520_(0, 2, 0));
        Vec3 groundEnd = goal.groundAt(new Vec3(end.f_82479_, height + 2, end.f_82481_));
        // The danger line lasts the wind-up plus 6 ticks. The end circle also covers the dash
        // time: warn 20, length 30 and speed 1.5 give 20 + 20 + 6 = 46 ticks.
        KingFx.line(goal.level(), groundStart.m_82520_(0, 0.06, 0), groundEnd.m_82520_(0, 0.06, 0), 4.6f, warnTicks + 6, FxType.DANGER);
        KingFx.circle(goal.level(), groundEnd.m_82520_(0, 0.05, 0), 4.5f, warnTicks + (int) (length / speed) + 6, FxType.WATER);
        goal.sound(LCSounds.ENTITY_AERWHALE_KING_IDLE, 3.0f, 1.3f);
        setState(WARN);
    }

    private void dash() {
        ServerLevel level = goal.level();
        // ascend toward the committed height, then keep a constant rush
        goal.king.m_20256_(dir.m_82490_(speed).m_82520_(0, (height - goal.pos().f_82480_) * 0.2, 0));
        goal.faceDir(dir, 0, 30);
        // Counts the planned step rather than actual movement, so a blocked king still reaches
        // length and ends the leg.
        travelled += speed;

        Vec3 pos = goal.pos();
        KingFx.beam(level, pos.m_82546_(dir.m_82490_(7)).m_82520_(0, 2, 0), pos.m_82520_(0, 2, 0), 1.3f, 0f, 7, FxType.WATER);
        level.m_8767_(ParticleTypes.f_123769_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 10, 1.5, 0.3, 1.5, 0.2);
        if (stateTicks % 3 == 0) KingFx.shockwave(level, goal.groundAt(pos.m_82520_(0, 2, 0)).m_82520_(0, 0.06, 0), 3.5f, 10, FxType.SKY);

        float dmg = (float) goal.damage(KingConfig.TIDAL_REBOUND);
        // side is dir turned a quarter in the horizontal plane. The sign of its product with each
        // victim's offset picks the side that victim is knocked toward.
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        for (LivingEntity e : KingCombat.enemiesIn(level, goal.king.m_20191_().m_82400_(1.2))) {
            if (!hit.add(e.m_19879_())) continue;
            // A shielded ram releases targeting and returns with the state still DASH. The next
            // tick resumes the leg, and the shielded id, already in hit, is skipped.
            if (KingCombat.ramShielded(goal.king, e)) {
                goal.king.setPosTargetted(false);
                return;
            }
            KingCombat.strike(goal.king, e, dmg);
            double ds = Math.signum(e.m_20182_().m_82546_(pos).m_82526_(side));
            // An entity exactly on the line is pushed to the positive side.
            if (ds == 0) ds = 1;
            KingCombat.push(e, dir.m_82549_(side.m_82490_(ds * 0.8)), 1.0, 0.45);
            goal.sound(AetherSoundEvents.ENTITY_ZEPHYR_SHOOT.get(), 2.5f, 1.0f);
            KingFx.shake(level, e.m_20182_(), 0.5f, 10, 8);
        }

        // Ends the leg once the distance is covered, or after length / speed + 4 ticks as a
        // fallback; length 30 at speed 1.5 caps it at 24 ticks.
        if (travelled >= length || stateTicks >= (int) (length / speed) + 4) wall();
    }

    // hits a wall: detonates, then either continues the rebound or downs the king
    private void wall() {
        ServerLevel level = goal.level();
        // Targeting is released and movement zeroed first, so the king rests at the wall while the
        // blast plays.
        goal.king.setPosTargetted(false);
        goal.king.m_20256_(Vec3.f_82478_);
        Vec3 here = goal.pos();
        // The blast centre is the ground 2 blocks further along dir than the king.
        Vec3 c = goal.groundAt(here.m_82549_(dir.m_82490_(2)).m_82520_(0, 2, 0));

        KingFx.shockwave(level, c.m_82520_(0, 0.1, 0), 6f, 14, FxType.WATER);
        KingFx.ripple(level, c.m_82520_(0, 0.08, 0), 8.5f, 1.4f, 16, FxType.SKY);
        KingFx.column(level, c, 2.0f, 7, 14, FxType.WATER);
        KingFx.shake(level, c, 0.7f, 26, 12);
        level.m_8767_(ParticleTypes.f_123769_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 60, 2, 1.2, 2, 0.4);
        level.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 30, 2, 1, 2, 0.2);
        goal.soundAt(c, SoundEvents.f_11913_, 2.0f, 1.1f);
        goal.soundAt(c, SoundEvents.f_12278_, 2.0f, 0.7f);

        // The wall blast deals 70% of the skill damage and skips anyone the dash itself struck.
        float dmg = (float) (goal.damage(KingConfig.TIDAL_REBOUND) * 0.7);
        for (LivingEntity e : KingCombat.enemies(level, c.m_82520_(0, 0.8, 0), WALL_BLAST)) {
            if (hit.contains(e.m_19879_())) continue;
            KingCombat.strike(goal.king, e, dmg);
            KingCombat.push(e, e.m_20182_().m_82546_(c), 0.9, 0.4);
        }

        done++;
        // done includes this wall, so with bounces 4 the fourth wall downs the king for
        // TIDAL_REBOUND_DOWNED ticks.
        if (done >= bounces) {
            goal.soundAt(c, LCSounds.ENTITY_AERWHALE_KING_HURT, 3.0f, 0.7f);
            goal.king.setStunned(true);
            goal.king.setStunTime(KingConfig.TIDAL_REBOUND_DOWNED.get());
            finish();
            return;
        }

        // glance off the wall and rebound toward the next angle
        Vec3 origin = goal.origin();
        // inward runs from the arena origin out to the king; if the king sits on the origin, dir
        // is kept unchanged.
        Vec3 inward = new Vec3(here.f_82479_ - origin.f_82479_, 0, here.f_82481_ - origin.f_82481_);
        Vec3 nextDir = dir;
        if (inward.m_82556_() > 0.001) {
            inward = inward.m_82541_();
            nextDir = dir.m_82546_(inward.m_82490_(2 * dir.m_82526_(inward)));
        }
        LivingEntity t = goal.target();
        if (t != null) {
            Vec3 toT = new Vec3(t.m_20185_() - here.f_82479_, 0, t.m_20189_() - here.f_82481_);
            // Blends the bounced direction and the direction to the target half and half, so each
            // rebound bends toward the target. aim() normalises the sum.
            if (toT.m_82556_() > 0.001) nextDir = nextDir.m_82490_(0.5).m_82549_(toT.m_82541_().m_82490_(0.5));
        }
        // Rebound legs wind up for half of warn but never under 5 ticks: 16 gives 8, 6 gives 5.
        aim(nextDir, Math.max(5, warn / 2));
    }
}
