/*
 * Drives each skill through a real cast with the Fight helper, which enables one skill, casts it,
 * ticks the level and records every drop in each player's health and every packet each player
 * receives. The assertions read timings as tick offsets from the cast start, damage lists per
 * player, positions measured flat from CENTRE, and counts of FxPacket effects picked by type and
 * size. Players are placed by x, z pairs, and the first one starts the fight.
 */
package com.belvolia.ai.skill;

import static com.belvolia.ai.skill.Fight.CENTRE;
import static com.belvolia.ai.skill.Fight.flat;
import static org.junit.jupiter.api.Assertions.*;

import com.aetherteam.aether.entity.monster.PassiveWhirlwind;
import com.belvolia.ai.KingHazards;
import com.belvolia.ai.KingSkillGoal;
import com.belvolia.ai.SkillType;
import com.belvolia.config.KingConfig;
import com.belvolia.fx.FxType;
import com.belvolia.network.FxPacket;
import com.legacy.lost_aether.capability.player.LCPlayer;
import com.legacy.lost_aether.entity.FallingRockEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Each skill cast by KingSkillGoal in a dungeon fight of the stand-in game, with only that skill enabled. */
class SkillsTest {
    /** Five players 12 from the centre, far enough apart that marks around one never reach another. */
    static final double[] FIVE = new double[10];

    static {
        // Five points 72 degrees apart on a circle of radius 12 around (0.5, 0.5); the first is
        // (12.5, 0.5).
        for (int i = 0; i < 5; i++) {
            FIVE[2 * i] = 0.5 + 12 * Math.cos(i * Math.PI * 2 / 5);
            FIVE[2 * i + 1] = 0.5 + 12 * Math.sin(i * Math.PI * 2 / 5);
        }
    }

    /**
     * The one-slot array lets the lambda write the result; if LCPlayer.ifPresent never calls back,
     * 0 is returned.
     */
    static int fog(ServerPlayer p) {
        int[] fog = {0};
        LCPlayer.ifPresent(p, c -> fog[0] = c.getFogTime());
        return fog[0];
    }

    @Test
    void whaleSongRisesOverTheCentreAndEachRingHitsGroundedFoesOnceOutwardSparingTheAirborne() throws Exception {
        // Player 2 is held three above the floor with no motion before every tick, so the rings
        // meet him in the air; the other two stand on the floor about 8 from the centre.
        Fight f = Fight.with(SkillType.WHALE_SONG, 8.5, 0.5, -6.5, 4.5, 0.5, -7.5).cast();
        ServerPlayer flyer = f.players.get(2);
        f.before = () -> {
            flyer.m_6034_(0.5, CENTRE.f_82480_ + 3, -7.5);
            flyer.m_20334_(0, 0, 0);
        };
        // These distances are taken once the cast has begun, as the baseline for the outward push.
        double[] from = {flat(f.players.get(0).m_20182_(), CENTRE), flat(f.players.get(1).m_20182_(), CENTRE)};
        f.endCast();
        assertTrue(f.king.m_20182_().m_82554_(CENTRE.m_82520_(0, 9, 0)) < 0.5, "hovers 9 over the floor centre");
        for (int i = 0; i < 2; i++) {
            assertEquals(List.of(12f, 12f), f.damage(i), "two rings, each hitting once");
            assertTrue(flat(f.players.get(i).m_20182_(), CENTRE) > from[i] + 2, "pushed outward");
        }
        assertEquals(List.of(), f.damage(2));
    }

    @Test
    void stageTwoRoarSendsFourRingsAndAStageTwoCastThree() throws Exception {
        Fight f = Fight.with(SkillType.WHALE_SONG, 5.5, 0.5).begin();
        f.king.m_21153_(200); // crossing half health in the fight queues the roar
        f.cast();
        // The roar leaves no WHALE_SONG cooldown stamp, so the key first appears when the
        // following cast starts; by then the four roar rings have landed.
        f.until(() -> f.brain.ready.containsKey(SkillType.WHALE_SONG), 300);
        assertEquals(4, f.damage(0).size(), "the roar: 2, 1 more in stage two, 1 more as the roar");
        // Counting restarts here, so damage(0) afterwards holds only the rings of the cast that
        // set the stamp.
        f.castAt = f.now;
        f.players.get(0).m_6034_(5.5, 64, 0.5); // back from where four rings pushed him
        f.endCast();
        assertEquals(3, f.damage(0).size(), "the next cast, which stamps the cooldown the roar does not");
    }

    @Test
    void cloudTorrentClimbsAndBombsMarkedAroundFourFoesHurtSlowAndPush() throws Exception {
        // On each tick one of players 0 to 3 is hurt, the effect checked must last 40 ticks at
        // amplifier 1 and his upward motion must be positive.
        Fight f = Fight.with(SkillType.CLOUD_TORRENT, FIVE).cast();
        double top = 0;
        while (f.brain.busy) {
            f.tick();
            top = Math.max(top, f.king.m_20186_());
            for (int i = 0; i < 4; i++) {
                if (!f.hitNow(i)) continue;
                MobEffectInstance slow = f.players.get(i).getEffect(MobEffects.f_19597_);
                assertEquals(40, slow.getDuration());
                assertEquals(1, slow.getAmplifier());
                assertTrue(f.players.get(i).m_20184_().f_82480_ > 0, "pushed up and away");
            }
        }
        // The highest y seen during the cast is within one of 18 above the floor.
        assertEquals(CENTRE.f_82480_ + 18, top, 1);
        for (int i = 0; i < 4; i++) assertTrue(f.damage(i).contains(12f), "player " + i);
        assertEquals(List.of(), f.damage(4), "a fifth foe gets no bombs");
        List<FxPacket> marks = f.fx(0, FxType.CIRCLE, 2.6f);
        // Circles of size 2.6 sent to player 0 count the marks: 3 waves × 4 marks × 4 foes = 48.
        assertEquals(3 * 4 * 4, marks.size(), "3 waves of 4 marks around each of 4 foes");
        for (int i = 0; i < 4; i++) {
            Vec3 p = new Vec3(FIVE[2 * i], 64, FIVE[2 * i + 1]);
            assertTrue(marks.stream().anyMatch(m -> flat(m, p) < 0.01), "the first mark is under a still foe");
        }
    }

    @Test
    void geyserSpoutsEruptOneAfterAnotherAfterTheWarningAndLaunchEachFoeOnce() throws Exception {
        // A rise in the count of size-1.8 columns sent to player 0 over one tick records an
        // eruption, as ticks since the cast started.
        Fight f = Fight.with(SkillType.GEYSER, FIVE).cast();
        List<Integer> eruptions = new ArrayList<>();
        for (int t = 0; t < 80; t++) {
            int columns = f.fx(0, FxType.COLUMN, 1.8f).size();
            f.tick();
            if (f.fx(0, FxType.COLUMN, 1.8f).size() > columns) eruptions.add(f.now - f.castAt);
            for (int i = 0; i < 4; i++) {
                if (f.hitNow(i)) assertTrue(f.players.get(i).m_20184_().f_82480_ > 0.5, "launched");
            }
        }
        assertEquals(3, eruptions.size(), "three spouts a foe, erupting apart");
        assertEquals(18 + 26 - 1, eruptions.get(0), "marked after the 18-tick charge, erupting once the warning has counted down");
        // After the first at 43 ticks, the spouts erupt 6 ticks apart, at 49 and 55.
        assertEquals(6, eruptions.get(1) - eruptions.get(0));
        assertEquals(6, eruptions.get(2) - eruptions.get(1));
        // Each of the first four players is hurt just once, for 13.5, though three spouts erupt.
        for (int i = 0; i < 4; i++) assertEquals(List.of(13.5f), f.damage(i), "player " + i);
        assertEquals(List.of(), f.damage(4), "a fifth foe gets no spouts");
    }

    @Test
    void stormVortexPullsInHurtsItsEyeEvery10TicksAndBurstsOutward() throws Exception {
        // Player 1 stands one block east of the centre, in the eye; player 2 starts 7 along -z and
        // player 0 is 17 east.
        Fight f = Fight.with(SkillType.STORM_VORTEX, 17.5, 0.5, 1.5, 0.5, 0.5, -6.5).cast();
        f.endCast();
        List<Integer> eye = f.hitTicks(1);
        assertTrue(eye.size() >= 10, "then the burst");
        // The loop checks every gap between hits except the last one, so all eye hits but the
        // final burst come exactly 10 ticks apart.
        for (int i = 2; i < eye.size(); i++) assertEquals(10, eye.get(i - 1) - eye.get(i - 2), "eye hits " + eye);
        assertTrue(f.damage(1).stream().allMatch(d -> d == 7.5f));
        assertTrue(flat(f.players.get(2).m_20182_(), CENTRE) < 4, "pulled in from 7");
        for (int i = 1; i < 3; i++) {
            Vec3 out = f.players.get(i).m_20182_().m_82546_(CENTRE);
            Vec3 v = f.players.get(i).m_20184_();
            // A positive flat dot product of motion with the offset from the centre means the
            // final motion points away from it.
            assertTrue(v.f_82479_ * out.f_82479_ + v.f_82481_ * out.f_82481_ > 0, "burst pushes outward");
        }
    }

    @Test
    void stormVortexKingCirclesAndLobsWhereTheTargetIsHeading() throws Exception {
        // The runner starts at (12.5, -8) and is given 0.12 of z motion before every tick.
        Fight f = Fight.with(SkillType.STORM_VORTEX, 12.5, -8).cast();
        ServerPlayer runner = f.players.get(0);
        f.before = () -> runner.m_20334_(0, 0, 0.12);
        double angle = 0, last = Math.atan2(f.king.m_20189_(), f.king.m_20185_());
        while (f.brain.busy) {
            int lobs = f.fx(0, FxType.CIRCLE, 2.2f).size();
            double z = runner.m_20189_();
            f.tick();
            List<FxPacket> marks = f.fx(0, FxType.CIRCLE, 2.2f);
            // Each new lob mark lands 13.2 × 0.12 ≈ 1.58 further along z than the runner stood
            // before the tick, where 13.2 ticks of his motion would take him.
            for (FxPacket lob : marks.subList(lobs, marks.size())) assertEquals(13.2 * 0.12, lob.z() - z, 0.01, "leads him");
            double a = Math.atan2(f.king.m_20189_() - 0.5, f.king.m_20185_() - 0.5);
            // IEEEremainder wraps each step into -π..π, so crossing the ±π seam of atan2 adds a
            // small step, not a full turn; the summed steps must pass 1.5π.
            angle += Math.abs(Math.IEEEremainder(a - last, Math.PI * 2));
            last = a;
            // After the first 40 ticks of the cast the king stays 11 ± 1.5 from the centre.
            if (f.now - f.castAt > 40) assertEquals(11, flat(f.king.m_20182_(), CENTRE), 1.5);
        }
        assertTrue(angle > Math.PI * 1.5, "circles the vortex");
        assertTrue(f.damage(0).stream().filter(d -> d == 9f).count() >= 3, "lobs land on the runner");
    }

    @Test
    void whaleDiveMarksEachFoeInTurnAndBouncesUpOffAHit() throws Exception {
        // Each hit on player 0 or 1 must be for 15, and ten ticks later the king must be more than
        // 8 higher; those ten ticks pass inside the loop.
        Fight f = Fight.with(SkillType.WHALE_DIVE, 8.5, 0.5, -6.5, 4.5).cast();
        List<Integer> struck = new ArrayList<>();
        while (f.brain.busy) {
            f.tick();
            for (int i = 0; i < 2; i++) {
                if (!f.hitNow(i)) continue;
                struck.add(i);
                assertEquals(15f, f.hits.get(f.hits.size() - 1).amount());
                double y = f.king.m_20186_();
                f.ticks(10);
                assertTrue(f.king.m_20186_() > y + 8, "bounces back up");
            }
        }
        // The dives go for player 0, then player 1, then player 0 again.
        assertEquals(List.of(0, 1, 0), struck);
        assertFalse(f.king.isStunned(), "a hit on the last dive does not down him");
        // DANGER circles of size 3.5 are the dive marks, each within 1 of the player struck in the
        // same order.
        List<FxPacket> marks = f.fx(0, FxType.CIRCLE, 3.5f).stream().filter(p -> p.color() == FxType.DANGER).toList();
        assertEquals(3, marks.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(flat(marks.get(i), f.players.get(struck.get(i)).m_20182_()) < 1, "marked under the foe");
        }
    }

    @Test
    void whaleDiveMissDazesHimAndAMissOnTheLastDiveDownsHim() throws Exception {
        // Two dives with 45 downed ticks; on the first tick a dive target appears, the player is
        // put at his mirrored x, so each dive comes down where he is not.
        Fight f = Fight.with(SkillType.WHALE_DIVE, 8.5, 0.5);
        KingConfig.WHALE_DIVE_COUNT.set(2);
        KingConfig.WHALE_DIVE_DOWNED.set(45);
        f.cast();
        ServerPlayer p = f.players.get(0);
        boolean[] diving = {false};
        f.before = () -> {
            if (f.king.hasTargetPos() && !diving[0]) p.m_6034_(-p.m_20185_(), 64, p.m_20189_());
            diving[0] = f.king.hasTargetPos();
        };
        int dazed = 0;
        while (f.brain.busy) {
            f.tick();
            // A tick counts as dazed when the king has zero motion, is within one of the floor and
            // is not stunned; the total must be within 2 of WHALE_DIVE_DAZE.
            boolean still = f.king.m_20184_().m_82556_() == 0 && f.king.m_20186_() < CENTRE.f_82480_ + 1;
            if (still && !f.king.isStunned()) dazed++;
        }
        assertEquals(List.of(), f.damage(0), "both dives miss");
        assertEquals(KingConfig.WHALE_DIVE_DAZE.get(), dazed, 2, "still on the floor between the dives");
        assertEquals(45, f.stunTicks(), 1, "downed after the last miss");
    }

    @ParameterizedTest
    @EnumSource(value = SkillType.class, names = {"WHALE_DIVE", "TIDAL_REBOUND", "FOG_AMBUSH"})
    void aRaisedShieldTakesHisRegularAttackInsteadWhichStunsHim(SkillType skill) throws Exception {
        Fight f = Fight.with(skill, 8.5, 0.5);
        // Skills whose minStage is above 1 need the fight to open in stage two, or they would
        // never be cast.
        if (skill.config.minStage.get() > 1) f.stageTwo();
        f.cast();
        ServerPlayer p = f.players.get(0);
        p.startBlocking(ItemStack.SHIELD);
        float health = p.m_21223_();
        // One tick after the stun, the blocking player's health is unchanged and the brain is no
        // longer busy.
        f.until(f.king::isStunned, 300);
        f.tick();
        assertEquals(health, p.m_21223_());
        assertTrue(f.king.isStunned());
        assertFalse(f.brain.busy, "the stun ends the cast");
    }

    /** The same skill object started again after its run, from the same spot, runs the same way. */
    @ParameterizedTest
    @EnumSource(SkillType.class)
    void aSkillStartedAgainAfterItsRunRepeatsAsManyTimes(SkillType type) throws Exception {
        // Passing null enables no skill, so the goal never casts by itself; the skill is made
        // directly and ticked by hand in the before hook.
        Fight f = Fight.with(null, 8.5, 0.5).begin();
        KingSkill skill = type.create(new KingSkillGoal(f.king));
        f.brain.busy = true;
        Vec3 king = f.king.m_20182_();
        ServerPlayer p = f.players.get(0);
        List<List<Integer>> states = List.of(new ArrayList<>(), new ArrayList<>());
        int[] fx = new int[2], length = new int[2];
        for (int run = 0; run < 2; run++) {
            int r = run;
            List<Integer> seen = states.get(r);
            // Each run starts alike: the king recovered, at the same spot and yaw with no motion,
            // no hazards, and the player 8 east of the centre.
            f.until(() -> !f.king.isStunned(), 1000);
            f.king.m_6034_(king.f_82479_, king.f_82480_, king.f_82481_);
            f.king.m_20256_(Vec3.f_82478_);
            f.king.m_146922_(0);
            KingHazards.clear();
            p.m_6034_(8.5, CENTRE.f_82480_, 0.5);
            // Starting from minus the packets already received and adding the count after the run
            // leaves the number received during it.
            fx[run] = -p.received.size();
            skill.start();
            f.before = () -> {
                // Only changes of state are recorded, so a state held for many ticks appears once.
                if (seen.isEmpty() || seen.get(seen.size() - 1) != skill.state) seen.add(skill.state);
                skill.tickSkill();
                length[r]++;
            };
            // The second run must also last at least as long as the first, not just reach
            // isFinished.
            f.until(() -> skill.isFinished() && length[r] >= length[0], 1000);
            f.before = () -> {};
            // Eighty more ticks let anything the skill left behind send its packets into the
            // count.
            f.ticks(80);
            fx[run] += p.received.size();
        }
        assertEquals(states.get(0), states.get(1), "the same states, each repeat counted from zero");
        assertEquals(fx[0], fx[1], "as many effects");
    }

    @Test
    void cumulusPillarsRiseOneByOneAndShootTheNearestFoe() throws Exception {
        Fight f = Fight.with(SkillType.CUMULUS_PILLARS, 8.5, 0.5, 0.5, 0.5).cast();
        List<Integer> risen = new ArrayList<>();
        while (f.brain.busy) {
            int n = f.fx(0, FxType.SHOCKWAVE, 4f).size();
            f.tick();
            if (f.fx(0, FxType.SHOCKWAVE, 4f).size() > n) risen.add(f.now - f.castAt);
        }
        // A size-4 shockwave marks each pillar rising, at 10, 20 and 30 ticks into the cast.
        assertEquals(List.of(10, 20, 30), risen);
        List<FxPacket> pillars = f.fx(0, FxType.COLUMN, 1.4f);
        FxPacket first = pillars.get(0);
        Vec3 out = new Vec3(first.x() - 0.5, 0, first.z() - 0.5).m_82541_();
        ServerPlayer near = f.players.get(0);
        // Player 0 is put 2 beyond the first pillar on the line from the centre out through it,
        // making him that pillar's nearest foe.
        near.m_6034_(first.x() + out.f_82479_ * 2, 64, first.z() + out.f_82481_ * 2);
        f.king.setStunned(true); // kept still, so that only the pillars shoot
        f.king.setStunTime(1000);
        f.ticks(300);
        assertTrue(f.damage(0).contains(7.5f), "the nearest foe of the first pillar is shot");
        assertTrue(f.damage(1).contains(7.5f), "the nearest foe of the others");
    }

    @Test
    void cumulusPillarShattersWhenHisChargeRunsIntoItAndStunsHim() throws Exception {
        Fight f = Fight.with(SkillType.CUMULUS_PILLARS, 8.5, 0.5).cast().endCast();
        FxPacket pillar = f.fx(0, FxType.COLUMN, 1.4f).get(0);
        Vec3 base = new Vec3(pillar.x(), 64, pillar.z());
        // The horizontal unit vector from the king to the pillar base, scaled to 3 and added to
        // the base, gives a point 3 past the pillar on the king's line.
        Vec3 beyond = base.m_82546_(f.king.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(3).m_82549_(base);
        f.players.get(0).m_6034_(beyond.f_82479_, 64, beyond.f_82481_); // his next charge crosses the pillar
        f.until(f.king::isStunned, 200);
        assertEquals(1, f.fx(0, FxType.SHOCKWAVE, 7f).size(), "shattered");
        // A shattered pillar downs the king for 80 ticks, give or take one.
        assertEquals(80, f.stunTicks(), 1);
    }

    @Test
    void cumulusPillarsFadeAtTheirLifetimeAndAllWhenTheFightEnds() throws Exception {
        Fight f = Fight.with(SkillType.CUMULUS_PILLARS, 8.5, 0.5);
        KingConfig.CUMULUS_PILLARS_LIFETIME.set(40);
        f.cast();
        // The first pillar rises 10 ticks in and lives 40; two more ticks leave room for its
        // fading shockwave.
        f.ticks(10 + 40 + 2);
        assertEquals(1, f.fx(0, FxType.SHOCKWAVE, 3f).size(), "the first pillar faded");
        f.players.get(0).m_6034_(30, 64, 0.5); // out of the room
        f.tick();
        assertFalse(f.king.isBossFight());
        f.tick();
        // The king leaves the fight on the tick after the player steps out, and on the next tick
        // the other three pillars fade.
        assertEquals(3, f.fx(0, FxType.SHOCKWAVE, 3f).size(), "the rest faded with the fight");
        int columns = f.fx(0, FxType.COLUMN, 1.4f).size();
        f.ticks(60);
        // No new column packets arrive in the 60 ticks after that.
        assertEquals(columns, f.fx(0, FxType.COLUMN, 1.4f).size(), "none stands");
    }

    static List<FxPacket> walls(Fight f) {
        // Size-6 WATER shockwaves sent to player 0 are the wall blasts.
        return f.fx(0, FxType.SHOCKWAVE, 6f).stream().filter(w -> w.color() == FxType.WATER).toList();
    }

    @Test
    void tidalReboundBlastsAtEachWallReboundsTowardTheTargetAndTheLastWallStunsHim() throws Exception {
        Fight f = Fight.with(SkillType.TIDAL_REBOUND, 8.5, 0.5);
        KingConfig.TIDAL_REBOUND_DOWNED.set(45);
        f.cast().until(() -> walls(f).size() == 1, 200);
        assertEquals(List.of(15f), f.damage(0), "the first dash runs through the target");
        FxPacket first = walls(f).get(0);
        f.players.get(0).m_6034_(first.x() - 15, 64, first.z() + 10); // off the line a plain mirror would take
        f.until(f.king::isStunned, 300);
        List<FxPacket> walls = walls(f);
        assertEquals(3, walls.size(), "stunned at the third wall");
        // Every blast is more than 17 flat from the centre.
        for (FxPacket wall : walls) assertTrue(flat(wall, CENTRE) > 17, "at the arena's edge");
        assertTrue(walls.get(1).z() > first.z() + 3, "the rebound from a wall head-on bends toward the target");
        assertEquals(45, f.stunTicks(), 1);
    }

    @Test
    void fogAmbushFogsKingAndRoomStrikesFromBehindAsConfiguredAndClearsTheFog() throws Exception {
        // This skill is cast in stage two here, with three strikes configured.
        Fight f = Fight.with(SkillType.FOG_AMBUSH, 8.5, 0.5, -6.5, 4.5).stageTwo();
        KingConfig.FOG_AMBUSH_STRIKES.set(3);
        f.cast();
        ServerPlayer target = f.players.get(0);
        // The target faces yaw 90, and look keeps that direction for the whole cast.
        target.m_146922_(90);
        Vec3 look = target.m_20154_();
        int strikes = 0;
        boolean dashing = false;
        while (f.brain.busy) {
            f.tick();
            if (f.now - f.castAt == 30) {
                assertTrue(f.king.getFogTime() > 0);
                for (ServerPlayer p : f.players) assertTrue(fog(p) > 100, "the room is fogged");
            }
            // A strike starts on the tick a target position appears; the king must then be more
            // than 5 behind the target along look.
            if (f.king.hasTargetPos() && !dashing) {
                strikes++;
                assertTrue(f.king.m_20182_().m_82546_(target.m_20182_()).m_82526_(look) < -5, "from behind");
            }
            dashing = f.king.hasTargetPos();
        }
        assertEquals(3, strikes);
        assertTrue(f.damage(0).contains(19.5f));
        assertEquals(0, f.king.getFogTime());
        // After the cast the king has no fog and each player's fog time is 40 or less.
        for (ServerPlayer p : f.players) assertTrue(fog(p) <= 40, "the fog clears");
    }

    @Test
    void skyFallRisesWarnsOverTheCentreFallsWithFalloffThrowsDebrisAndIsDowned() throws Exception {
        // Players at 8 and 3 from the centre, the fight opened in stage two and downing set to 45
        // ticks.
        Fight f = Fight.with(SkillType.SKY_FALL, 8.5, 0.5, -2.5, 0.5).stageTwo();
        KingConfig.SKY_FALL_DOWNED.set(45);
        f.cast();
        double top = 0;
        // Ticking stops when the cast ends or the king is stunned, so top is the peak before the
        // fall.
        while (f.brain.busy && !f.king.isStunned()) {
            f.tick();
            top = Math.max(top, f.king.m_20186_());
        }
        assertTrue(top > CENTRE.f_82480_ + 23, "rises high");
        assertTrue(f.fx(0, FxType.CIRCLE, 16f).stream().anyMatch(c -> flat(c, CENTRE) < 0.01), "warns over the centre");
        assertTrue(f.damage(1).get(0) > f.damage(0).get(0), "damage falls off with distance");
        // 15 × 1.6 × 0.4 = 9.6 is the lowest the farther player's hit may be.
        assertTrue(f.damage(0).get(0) >= 15 * 1.6f * 0.4f, "down to 0.4 of the full hit");
        // Fourteen rocks, and two or three whirlwinds, are left in the level.
        assertEquals(14, f.level.entities().stream().filter(e -> e instanceof FallingRockEntity).count());
        long winds = f.level.entities().stream().filter(e -> e instanceof PassiveWhirlwind).count();
        assertTrue(winds == 2 || winds == 3);
        assertEquals(45, f.stunTicks(), 1);
    }
}
