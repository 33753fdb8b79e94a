/*
 * Runs a fog ambush attack as a state machine driven by tick. The king first spouts fog over the
 * arena. It then repeats a cycle: move to a point behind the target, mark a danger line, charge
 * along it, and recover briefly. The phases share state through fields: spot and height are set
 * while vanishing, dir and length are fixed by lock, and travelled and the hit set are reset
 * before each charge. The strike count and warning length are read from config once in start, and
 * they size the fog given to the king and to dungeon players.
 */
package com.belvolia.ai.skill;

import com.belvolia.ai.KingCombat;
import com.belvolia.ai.KingSkillGoal;
import com.belvolia.config.KingConfig;
import com.belvolia.fx.FxType;
import com.belvolia.fx.KingFx;
import com.aetherteam.aether.client.AetherSoundEvents;
import com.legacy.lost_aether.capability.player.LCPlayer;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;
import com.legacy.lost_aether.registry.LCSounds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class FogAmbushSkill extends KingSkill {
    /**
     * Phase values kept in the inherited state field; RECOVER is never compared directly, it is
     * the case that falls through to the end of tick.
     */
    private static final int SPOUT = 0;
    private static final int VANISH = 1;
    private static final int WARN = 2;
    private static final int STRIKE = 3;
    private static final int RECOVER = 4;
    /**
     * VANISH_TICKS is only an upper bound: the vanish phase can end after 12 ticks once the king
     * is within 2 blocks of its spot.
     */
    private static final int SPOUT_TICKS = 20;
    private static final int VANISH_TICKS = 36;
    /**
     * SPEED is both the charge velocity per tick and the amount added to travelled each STRIKE
     * tick; BEHIND is the horizontal distance from the target to the ambush point.
     */
    private static final double SPEED = 2.0;
    private static final double BEHIND = 13.0;

    /**
     * Entity ids already struck during the current charge, so each entity takes damage at most
     * once per charge; cleared when WARN hands over to STRIKE.
     */
    private final Set<Integer> hit = new HashSet<>();
    private Vec3 spot = Vec3.f_82478_;
    private Vec3 dir = new Vec3(1.0, 0.0, 0.0);
    /**
     * Charge altitude: the floor under the target plus 0.4, chosen on the first vanish tick of
     * each cycle and kept through lock and strike.
     */
    private double height;
    private double length;
    private double travelled;
    /**
     * Total charges for this run; done counts finished ones and warn is the length of each WARN
     * phase in ticks.
     */
    private int strikes;
    private int done;
    private int warn;

    public FogAmbushSkill(KingSkillGoal goal) {
        super(goal);
    }

    @Override
    public void start() {
        // Without a target the skill ends at once, before any fog or sound is started.
        if (this.goal.target() == null) {
            finish();
            return;
        }
        this.strikes = KingConfig.FOG_AMBUSH_STRIKES.get();
        this.done = 0;
        this.warn = KingConfig.FOG_AMBUSH_WARN.get();
        this.goal.sound(LCSounds.ENTITY_AERWHALE_KING_SPOUT_FOG, 3.5F, 0.9F);
        setState(SPOUT);
    }

    @Override
    protected void tick() {
        LivingEntity target = this.goal.target();
        if (target == null) {
            finish();
            return;
        }
        // Spreads the fog on tick 10 and moves to VANISH after 20 ticks; setState makes the next
        // phase's first tick read 0.
        if (this.state == SPOUT) {
            this.goal.brake();
            this.goal.face(target.m_20182_(), 8.0F);
            this.goal.event(8);
            if (this.stateTicks == 10) {
                spreadFog();
            }
            if (this.stateTicks >= SPOUT_TICKS)
                setState(VANISH);
            return;
        }
        if (this.state == VANISH) {
            keepFog();
            // On the first vanish tick, the target's look vector is flattened and reversed to
            // point behind them, then jittered by a random angle within half a radian either way.
            // Example: a target facing +x gives back (-1, 0, 0), an angle near π, and a point
            // about 13 blocks toward -x, clamped inside the arena with a 5-block margin.
            if (this.stateTicks == 0) {
                Vec3 look = target.m_20154_();
                Vec3 back = new Vec3(-look.f_82479_, 0.0, -look.f_82481_);
                // Looking straight up or down leaves almost no horizontal component, so +x is used
                // to give atan2 a defined direction.
                if (back.m_82556_() < 0.001D)
                    back = new Vec3(1.0D, 0.0D, 0.0D);
                double angle = Math.atan2(back.f_82481_, back.f_82479_) + (this.goal.king.m_217043_().m_188500_() - 0.5D);
                Vec3 point = this.goal.clampToArena(
                        target.m_20182_().m_82520_(Math.cos(angle) * BEHIND, 0.0D, Math.sin(angle) * BEHIND), 5.0D);
                this.height = this.goal.ground(target.m_20182_()) + 0.4D;
                this.spot = new Vec3(point.f_82479_, this.height, point.f_82481_);
            }
            this.goal.hold(this.spot, 1.8D);
            if (this.stateTicks % 3 == 0)
                this.goal.burst(ParticleTypes.f_123796_,
                        this.goal.pos().m_82520_(0.0D, 2.0D, 0.0D), 3, 1.5D, 0.02D);
            // Locks the charge after VANISH_TICKS at the latest, or sooner once 12 ticks have
            // passed and the king is within 2 blocks of the spot.
            if (this.stateTicks >= VANISH_TICKS || (this.stateTicks >= 12 && this.goal.pos().m_82554_(this.spot) < 2.0D))
                lock(target);
            return;
        }
        if (this.state == WARN) {
            keepFog();
            this.goal.hold(this.spot, 0.3D);
            this.goal.faceDir(this.dir, 0.0F, 15.0F);
            if (this.stateTicks % 4 == 0)
                this.goal.burst(ParticleTypes.f_123796_,
                        this.goal.pos().m_82520_(0.0D, 2.0D, 0.0D), 6, 1.2D, 0.05D);
            // Once the warning runs out, travelled and hit are reset so the coming charge starts
            // fresh, and the king is flagged for the charge until strike or stop clears it.
            if (this.stateTicks >= this.warn) {
                this.travelled = 0.0D;
                this.hit.clear();
                this.goal.king.setPosTargetted(true);
                this.goal.sound(LCSounds.ENTITY_AERWHALE_KING_CHARGE, 3.5F, 1.2F);
                this.goal.event(7);
                KingFx.shockwave(this.goal.level(), this.goal.pos().m_82520_(0.0D, 2.0D, 0.0D), 6.0F, 12, FxType.MIST);
                setState(STRIKE);
            }
            return;
        }
        if (this.state == STRIKE) {
            keepFog();
            strike();
            return;
        }
        // RECOVER: brakes for 8 ticks, then counts one finished charge and either ends the skill
        // or starts another vanish cycle.
        this.goal.brake();
        if (this.stateTicks >= 8) {
            this.done++;
            if (this.done >= this.strikes) {
                finish();
            } else {
                setState(VANISH);
            }
        }
    }

    private void spreadFog() {
        ServerLevel level = this.goal.level();
        // Long enough to cover every vanish, warn and strike cycle
        int time = VANISH_TICKS * this.strikes + (this.warn + 30) * this.strikes + 40;
        this.goal.king.setFogTime(time);
        playerFog(time);
        Vec3 c = this.goal.floorCenter();
        KingFx.shockwave(level, c.m_82520_(0.0D, 0.1D, 0.0D), (float) this.goal.arenaRadius(), 30, FxType.MIST);
        KingFx.column(level, c, 3.0F, 10.0F, 30, FxType.MIST);
        KingFx.shake(level, c, 0.3F, 30.0F, 16);
        this.goal.burst(ParticleTypes.f_123796_, this.goal.mouth(), 80, 3.0D, 0.25D);
    }

    private void keepFog() {
        // Tops the king's fog back up to 30 ticks in every later phase, so the fog cannot run out
        // if the cycles take longer than spreadFog's estimate.
        if (this.goal.king.getFogTime() < 30) {
            this.goal.king.setFogTime(30);
        }
    }
    private void playerFog(int time){
        AerwhaleKingEntity king = this.goal.king;
        // With no dungeon, only the king's own fog is set.
        if (king.getDungeon() == null) return;
        for (UUID id : king.getDungeon().dungeonPlayers()) {
            Player p = king.m_9236_().m_46003_(id);
            // Players not found in the king's level, or already removed, are skipped.
            if (p == null || p.m_213877_()) continue;
            LCPlayer.ifPresent(p, lcp -> {
                // A time of zero or less caps each player's fog at 40 ticks, which is how stop
                // lets it fade. A positive time only extends existing player fog and never
                // shortens it.
                if(time<=0) lcp.setFogTime(Math.min(lcp.getFogTime(),40));
                else lcp.setFogTime(Math.max(lcp.getFogTime(), time));
            });
        }
    }
    private void lock(LivingEntity target) {
        // Leads the target by five times its horizontal velocity and ignores vertical motion; a
        // target moving 0.2 blocks per tick along x is aimed 1 block ahead.
        Vec3 aim = target.m_20182_().m_82549_(target.m_20184_().m_82542_(5.0D, 0.0D, 5.0D));
        Vec3 flat = new Vec3(aim.f_82479_ - this.goal.pos().f_82479_, 0.0D,
                aim.f_82481_ - this.goal.pos().f_82481_);
        // If the king is directly above the aim point, its current facing is used so the division
        // below never uses a zero length.
        if (flat.m_82556_() < 0.001D)
            flat = this.goal.forward();
        double dist = flat.m_82553_();
        this.dir = flat.m_82490_(1.0 / dist);
        // The charge starts from the king's present horizontal position, at the stored height
        // rather than its current altitude.
        this.spot = new Vec3(this.goal.pos().f_82479_,
                this.height,
                this.goal.pos().f_82481_);
        // The distance asked of reach is 8 blocks beyond the aim point, so the charge carries past
        // the target. The returned length sets both the warning line's end and when STRIKE ends.
        this.length = this.goal.reach(this.spot, this.dir, dist + 8.0D, 3.0D);

        ServerLevel level = this.goal.level();
        Vec3 groundAim = this.goal.groundAt(aim.m_82520_(0.0D, 1.0D, 0.0D));
        // The warning marks last a few ticks longer than the WARN phase, so they are still visible
        // when the charge begins.
        KingFx.circle(level, groundAim.m_82520_(0.0D, 0.05D, 0.0D), 2.4F, this.warn + 4, FxType.DANGER);
        KingFx.ripple(level, groundAim.m_82520_(0.0D, 0.06D, 0.0D), 4.0F, 0.6F, this.warn, FxType.MIST);
        Vec3 groundStart = this.goal.groundAt(this.spot.m_82520_(0.0D, 1.0D, 0.0D));
        Vec3 end = this.spot.m_82549_(this.dir.m_82490_(this.length));
        Vec3 groundEnd = this.goal.groundAt(new Vec3(end.f_82479_, this.height + 2.0D, end.f_82481_));
        KingFx.line(level, groundStart.m_82520_(0.0D, 0.06D, 0.0D), groundEnd
                .m_82520_(0.0D, 0.06D, 0.0D), 3.6F, this.warn + 6, FxType.DANGER);
        this.goal.soundAt(groundAim, LCSounds.ENTITY_AERWHALE_KING_IDLE_DISTANT, 3.0F, 1.1F);
        setState(WARN);
    }

    private void strike() {
        ServerLevel level = this.goal.level();
        // Horizontal speed is SPEED along dir, and the vertical part closes 20% of the gap to
        // height each tick; a king 5 blocks too high gets -1.0.
        this.goal.king.m_20256_(
                this.dir.m_82490_(SPEED)
                        .m_82520_(0.0D,
                                (this.height - this.goal.pos().f_82480_) * 0.2D, 0.0D));
        this.goal.faceDir(this.dir, 0.0F, 30.0F);
        // travelled counts intended distance, not actual movement, so a blocked king still ends
        // its charge on schedule.
        this.travelled += SPEED;
        Vec3 pos = this.goal.pos();
        KingFx.beam(level, pos.m_82546_(this.dir.m_82490_(8.0D))
                .m_82520_(0.0D, 2.0D, 0.0D), pos
                .m_82520_(0.0D, 2.0D, 0.0D), 1.5F, 0.3F, 8, FxType.MIST);
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_,
                pos.f_82480_ + 1.5D, pos.f_82481_, 10, 1.8D, 1.0D, 1.8D, 0.06D);
        float damage = (float) this.goal.damage(KingConfig.FOG_AMBUSH);
        for (LivingEntity entity : KingCombat.enemiesIn(level, this.goal.king
                .m_20191_().m_82400_(1.2D))) {
            // Set.add returns false for an id already present, so already struck entities are
            // skipped.
            if (!this.hit.add(entity.m_19879_()))
                continue;
            if (KingCombat.ramShielded(this.goal.king, entity))
                return;
            KingCombat.strike(this.goal.king, entity, damage);
            KingCombat.push(entity, this.dir, 1.1D, 0.5D);
            this.goal.sound(AetherSoundEvents.ENTITY_ZEPHYR_SHOOT.get(), 2.5F, 0.8F);
            KingFx.shake(level, entity.m_20182_(), 0.6F, 10.0F, 8);
        }
        // travelled reaches length on tick ceil(length / SPEED); for a length of 20 the charge
        // ends on its tenth STRIKE tick.
        if (this.travelled >= this.length || this.stateTicks >= (int) (this.length / SPEED) + 4) {
            this.goal.king.setPosTargetted(false);
            setState(RECOVER);
        }
    }

    @Override
    public void stop() {
        // Can run in any phase: it clears the charge flag and the king's fog, while players' fog
        // is only capped at 40 ticks.
        this.goal.king.setPosTargetted(false);
        this.goal.king.setFogTime(0);
        playerFog(0);
    }
}
