/*
 * Runs a three-phase whale-song attack: RISE holds the king above a fixed floor centre while it
 * faces its target, SING emits one ring every RING_GAP ticks until the planned count is sent, and
 * RECOVER finishes after 16 ticks. Each sing() hands a Ring hazard to KingHazards, which then
 * ticks it apart from this skill. Each tick a ring grows its radius by a fixed speed and strikes
 * grounded enemies its front crosses, at most once per entity. It stops once the radius passes its
 * maximum or the owner check reports true.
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
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Whale song: rings expanding outward across the arena floor.
 */
public class WhaleSongSkill extends KingSkill {

    /**
     * State ids for setState: start() enters RISE, RISE moves to SING after RISE_TICKS, and
     * RECOVER ends the skill.
     */
    private static final int RISE = 0, SING = 1, RECOVER = 2;

    private static final int RISE_TICKS = 22;
    /**
     * Ticks between rings in SING; a ring fires whenever stateTicks % 14 == 0, e.g. at 0, 14 and
     * 28.
     */
    private static final int RING_GAP = 14;

    private Vec3 spot = Vec3.f_82478_;
    private Vec3 center = Vec3.f_82478_;
    /**
     * rings is the total planned for this cast; sent counts rings already emitted and is raised
     * only by sing().
     */
    private int rings, sent;

    public WhaleSongSkill(KingSkillGoal goal) {
        super(goal);
    }

    @Override
    public void start() {
        rings = KingConfig.WHALE_SONG_RINGS.get();
        // Base count from config, plus one at stage 2 or above, plus one after a roar; base 3 at
        // stage 2 after a roar gives 5.
        if (goal.stage() >= 2) rings++;
        if (goal.roarCast) rings++;
        sent = 0;

        // The centre is fixed for the whole cast, so every ring shares one origin; the hover spot
        // is 9 above it on y.
        center = goal.floorCenter();
        spot = center.m_82520_(0, 9, 0);
        goal.sound(LCSounds.ENTITY_AERWHALE_KING_CHARGE, 3.0f, 0.6f);
        setState(RISE);
    }

    @Override
    protected void tick() {
        if (state == RISE) {
            goal.hold(spot, 0.6);
            LivingEntity t = goal.target();
            if (t != null) goal.face(t.m_20182_(), 6f);
            if (stateTicks % 3 == 0) {
                goal.burst(ParticleTypes.f_123758_, goal.mouth().m_82520_(0, 1, 0), 3, 1.2, 1.0);
                goal.burst(ParticleTypes.f_123796_, goal.mouth(), 4, 0.8, 0.02);
            }
            // The GOLD floor circle telegraphs the song before the first ring; its count argument
            // grows with rings, e.g. 14 * 3 + 10 = 52.
            if (stateTicks >= RISE_TICKS) {
                KingFx.circle(goal.level(), center.m_82520_(0, 0.05, 0),
                        3f, 14 * rings + 10, FxType.GOLD);
                setState(SING);
            }
            return;
        }

        // Reached only in SING or RECOVER, which hold the spot with 0.3 instead of the 0.6 used
        // while rising.
        goal.hold(spot, 0.3);

        if (state == SING) {
            // Head pitch alternates with each ring.
            float lift = -35f;
            // Within each 14-tick gap, phases 0 to 6 pitch the head to -35 and phases 7 to 13 to
            // -15.
            if (stateTicks % RING_GAP > 6) lift = -15f;
            goal.faceDir(goal.forward(), lift, 6f);

            if (stateTicks % RING_GAP == 0 && sent < rings) sing();
            if (stateTicks % 2 == 0)
                goal.burst(ParticleTypes.f_123758_, goal.mouth().m_82520_(0, 1.5, 0), 2, 1.5, 1.0);

            // After the last ring the skill waits until the phase reaches 6; with rings at 0, 14
            // and 28 it enters RECOVER at 34.
            if (sent >= rings && stateTicks % RING_GAP >= 6) setState(RECOVER);
            return;
        }

        // RECOVER keeps holding the spot for 16 ticks, then ends the skill.
        if (stateTicks >= 16) finish();
    }

    private void sing() {
        ServerLevel level = goal.level();
        double radius = KingConfig.WHALE_SONG_RADIUS.get();
        double speed = KingConfig.WHALE_SONG_SPEED.get();
        // Ticks for the front to reach the radius, rounded up, so the ripple lasts as long as the
        // hazard; radius 20 at speed 0.75 gives 27.
        int duration = (int) Math.ceil(radius / speed);
        float dmg = (float) goal.damage(KingConfig.WHALE_SONG);

        // Pitch rises 0.08 per ring already sent: 0.55, 0.63, 0.71 and so on.
        goal.sound(LCSounds.ENTITY_AERWHALE_KING_IDLE, 5.0f, 0.55f + sent * 0.08f);
        goal.sound(SoundEvents.f_215771_, 1.6f, 1.8f);
        goal.event(9);

        KingFx.ripple(level, center.m_82520_(0, 0.06, 0), (float) radius, 1.3f,
                duration, FxType.SKY);
        KingFx.shockwave(level, goal.mouth(), 5f, 12, FxType.CLOUD);
        KingFx.shake(level, center, 0.35f, (float) radius + 6f, 10);
        goal.burst(ParticleTypes.f_123758_, goal.mouth().m_82520_(0, 1, 0), 12, 2, 1.0);

        // Config values are read again at each ring, so a ring keeps the values it was built with.
        KingHazards.add(level, new Ring(goal.king, center, radius, speed, dmg));
        sent++;
    }

    @Override
    public void stop() {
        // Resets the king's x rotation, which SING changes through faceDir.
        goal.king.m_146926_(0);
    }

    // =========================================================================
    //  The ring itself
    // =========================================================================

    private static final class Ring implements KingHazards.Hazard {

        private final AerwhaleKingEntity owner;
        private final Vec3 center;
        private final double max, speed;
        private final float damage;
        /**
         * Entity ids this ring has already struck; each ring damages an entity at most once, but
         * separate rings can each hit it.
         */
        private final Set<Integer> hit = new HashSet<>();

        /**
         * Current radius; it starts at 0 and grows before any check, so the first tick already
         * tests r = speed.
         */
        private double r;

        Ring(AerwhaleKingEntity owner, Vec3 c,
             double max, double speed, float damage) {
            this.owner = owner;
            this.center = c;
            this.max = max;
            this.speed = speed;
            this.damage = damage;
        }

        @Override
        public boolean tick(ServerLevel level) {
            r += speed;
            // Returning true removes the hazard; the growth step comes first, so a front at
            // exactly max still runs its tick.
            if (owner.m_213877_() || r > max) return true;

            // Visual front.
            int pts = Math.max(10, (int) (r * 1.6));
            // The front is drawn only on even game ticks, from a random start angle; points scale
            // with radius, at least 10, e.g. 19 at r = 12.
            if (level.m_46467_() % 2 == 0) {
                double start = level.f_46441_.m_188500_() * Math.PI * 2;
                for (int i = 0; i < pts; i++) {
                    double a = start + Math.PI * 2 * i / pts;
                    double x = center.f_82479_ + Math.cos(a) * r;
                    double z = center.f_82481_ + Math.sin(a) * r;
                    // Ground is probed from 3 above the centre, so the points follow uneven
                    // floors.
                    double y = KingCombat.groundY(level, x, center.f_82480_ + 3, z);
                    level.m_8767_(ParticleTypes.f_123796_, x, y + 0.2, z, 1, 0.1, 0.05, 0.1, 0.02);
                }
            }

            // Hit targets whose distance from the centre the front has just crossed.
            for (LivingEntity e : KingCombat.enemies(level, center, r + 2)) {
                double dx = e.m_20185_() - center.f_82479_;
                double dz = e.m_20189_() - center.f_82481_;
                double d = Math.sqrt(dx * dx + dz * dz);
                // A target counts only inside the band r - 1 to r + 0.5, e.g. 9 to 10.5 at r = 10;
                // the band is 1.5 wide, so fronts moving up to 1.5 per tick leave no gaps.
                if (d < r - 1.0 || d > r + 0.5) continue;
                // Must be on (roughly) the floor; airborne targets are spared.
                double floor = KingCombat.groundY(level, e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_());
                // Targets more than 0.9 above the ground under them are skipped.
                if (e.m_20186_() - floor > 0.9) continue;
                if (hit.contains(e.m_19879_())) continue;
                hit.add(e.m_19879_());

                KingCombat.strike(owner, e, damage);
                // The knockback is horizontal and points outward from the ring centre.
                KingCombat.push(e, new Vec3(dx, 0, dz), 0.7, 0.35);
                level.m_8767_(ParticleTypes.f_123758_, e.m_20185_(), e.m_20186_() + 1.8, e.m_20189_(),
                        3, 0.3, 0.2, 0.3, 1);
            }
            // False keeps the ring alive for another tick.
            return false;
        }
    }
}
