/*
 * Checks the mod's jobs when it is started as Example starts it: config files written, read and
 * brought into range; a joining king's goals and stats; the virtual arena; the leash and lift; the
 * stage two roar; the rules for casting; and hazards and state cleared when the server stops. Each
 * test starts from default configs and a fresh floored level, and tests change config values
 * through set while the code reads them live.
 */
package com.belvolia;

import static org.junit.jupiter.api.Assertions.*;

import com.belvolia.ai.KingBrain;
import com.belvolia.ai.KingGate;
import com.belvolia.ai.KingHazards;
import com.belvolia.ai.KingSkillGoal;
import com.belvolia.ai.SkillType;
import com.belvolia.config.KingClientConfig;
import com.belvolia.config.KingConfig;
import com.belvolia.example.Example;
import com.belvolia.fx.FxType;
import com.belvolia.fx.KingFx;
import com.belvolia.network.FxPacket;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the mod started as the example starts it: loading, configs, setup, arena, stages, rotation, lifecycle. */
class StartJobsTest {
    private ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        TestMod.start();
        level = Example.world();
    }

    private ServerPlayer sturdyPlayer(double x, double z) {
        // 1000 maximum health keeps the player alive through long ticking.
        return Example.spawnPlayer(level, x, z, 1000);
    }

    private AerwhaleKingEntity kingInFight(ServerPlayer player) {
        AerwhaleKingEntity king = Example.spawnKing(level, true);
        // A 1-damage player hit starts the fight.
        king.m_6469_(player.m_269291_().playerAttack(player), 1);
        return king;
    }

    private static long packets(ServerPlayer p, int type) {
        // Every received object is cast to FxPacket, so the player must receive only effect
        // packets.
        return p.received.stream().filter(o -> ((FxPacket) o).type() == type).count();
    }

    @Test
    void loadingWritesBothConfigsAndRegistersTheFxChannel() throws Exception {
        String common = Files.readString(Path.of("config", "belvolia-common.toml"));
        // The common file holds the defaults with # comment lines, whale song cooldown 260 among
        // them.
        assertTrue(common.contains("[whaleSong]") && common.contains("cooldown = 260") && common.contains("#"));
        assertTrue(Files.readString(Path.of("config", "belvolia-client.toml")).contains("cameraShake = 1.0"));
        ServerPlayer player = Example.spawnPlayer(level, 3, 3);
        KingFx.circle(level, player.m_20182_(), 2f, 10, FxType.DANGER);
        // One circle at the player's spot reaches that player, which shows the effect channel is
        // registered.
        assertEquals(1, player.received.size());
    }

    @Test
    void configFilesAreReadAndBroughtIntoRange() throws Exception {
        Files.writeString(Path.of("config", "belvolia-common.toml"),
                "[king]\narenaRadius = 100.0\nmaxHealth = 800.0\n[whaleSong]\ncooldown = -5\n");
        // Camera shake 9 is clamped to 5.
        Files.writeString(Path.of("config", "belvolia-client.toml"), "[vfx]\ncameraShake = 9.0\nenableFx = false\n");
        // Restarting the mod reads the files just written.
        Example.startMod();
        assertEquals(64.0, KingConfig.ARENA_RADIUS.get());
        assertEquals(800.0, KingConfig.MAX_HEALTH.get());
        assertEquals(0, KingConfig.WHALE_SONG.cooldown.get());
        assertEquals(5.0, KingClientConfig.CAMERA_SHAKE.get());
        assertFalse(KingClientConfig.ENABLE_FX.get());
        assertTrue(KingConfig.ENABLED.get(), "missing keys take their defaults");
    }

    @Test
    void joiningKingGetsGatedGoalsOneSkillGoalAndConfiguredStats() {
        KingConfig.MAX_HEALTH.set(800.0);
        KingConfig.ATTACK_DAMAGE.set(20.0);
        AerwhaleKingEntity king = new AerwhaleKingEntity(level);
        // A goal that never starts, added at priority 7, stands for goals added by others and must
        // survive the mod's changes.
        Goal foreign = new Goal() {
            @Override
            public boolean m_8036_() {
                return false;
            }
        };
        king.f_21345_.m_25352_(7, foreign);
        level.m_7967_(king);
        // Posted explicitly, so the mod's join handling sees the king with that goal already in
        // place.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(king, level));
        List<WrappedGoal> goals = List.copyOf(king.f_21345_.m_148105_());
        assertEquals(1, goals.stream().filter(w -> w.m_26015_() instanceof KingSkillGoal).count());
        // Joining leaves one skill goal, three gates and a DoNothingGoal, and keeps the foreign
        // goal at priority 7.
        assertEquals(3, goals.stream().filter(w -> w.m_26015_() instanceof KingGate).count());
        assertTrue(goals.stream().anyMatch(w -> w.m_26015_().getClass().getSimpleName().equals("DoNothingGoal")));
        assertTrue(goals.stream().anyMatch(w -> w.m_26015_() == foreign && w.m_26012_() == 7));
        assertEquals(800, king.m_21233_());
        assertEquals(800, king.m_21223_(), "healed to the new maximum at full health");
        assertEquals(20.0, king.m_21133_(Attributes.f_22281_));

        king.m_21153_(300);
        KingConfig.MAX_HEALTH.set(900.0);
        // Posting the event again after a raise to 900 leaves the wounded king at 300; only a king
        // at full health is healed to the new maximum.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(king, level));
        assertEquals(300, king.m_21223_(), "a wounded king is not refilled");
    }

    @Test
    void disabledModLeavesTheKingAsHeIs() {
        KingConfig.ENABLED.set(false);
        AerwhaleKingEntity king = Example.spawnKing(level, false);
        assertNull(king.getDungeon());
        // Disabled, he keeps no arena, his 4 own goals and the 500 maximum.
        assertEquals(4, king.f_21345_.m_148105_().size());
        assertEquals(500, king.m_21233_());
    }

    @Test
    void virtualArenaAroundTheSpawnWakesOnASurvivalPlayer() {
        AerwhaleKingEntity king = Example.spawnKing(level, false);
        assertTrue(BelvoLia.isVirtual(king));
        assertEquals(new Vec3(0.5, Example.FLOOR_Y, 0.5).toString(), king.getDungeon().originCoordinates().toString());
        // The origin lies on the floor under him, and the radius is 20.5, half of a 41-wide room.
        assertEquals(20.5, KingSkillGoal.arenaRadius(king));
        AerwhaleKingEntity overVoid = new AerwhaleKingEntity(level);
        // At x 200.5 he is past the floor's edge at 48, with nothing below him.
        overVoid.m_6034_(200.5, 150, 0.5);
        level.m_7967_(overVoid);
        assertEquals(138.0, overVoid.getDungeon().originCoordinates().f_82480_, "12 below the spawn over a drop");

        ServerPlayer creative = Example.spawnPlayer(level, 4, 4);
        creative.setGameMode(GameType.CREATIVE);
        ServerPlayer survivor = Example.spawnPlayer(level, -4, 4);
        level.setDifficulty(Difficulty.PEACEFUL);
        // The creative player is passed over, and 20 ticks in peaceful start no fight.
        for (int i = 0; i < 20; i++) level.tick();
        assertFalse(king.isBossFight(), "never in peaceful");
        level.setDifficulty(Difficulty.NORMAL);
        for (int i = 0; i < 10; i++) level.tick();
        assertTrue(king.isBossFight());
        // Within 10 ticks on normal he targets the survival player, plays the sound and sends
        // ripples.
        assertSame(survivor, king.m_5448_());
        assertTrue(level.sounds.contains(SoundEvents.f_12563_));
        assertTrue(packets(survivor, FxType.RIPPLE) > 0);
    }

    @Test
    void noVirtualArenaWhenOff() {
        KingConfig.VIRTUAL_ARENA.set(false);
        assertNull(Example.spawnKing(level, false).getDungeon());
    }

    @Test
    void leashPullsHimBackAndTheLiftRaisesHimToTheFloor() {
        AerwhaleKingEntity king = kingInFight(sturdyPlayer(5, 5));
        king.m_6710_(null);
        // With no target and placed at x 30, outside the 20.5 radius, he is tested against the
        // leash.
        king.m_6034_(30, Example.FLOOR_Y + 8, 0.5);
        level.tick();
        // One tick pulls him 0.35 toward the centre and lifts him 0.25.
        assertEquals(30 - 0.35, king.m_20185_(), 1e-6);
        assertEquals(Example.FLOOR_Y + 8.25, king.m_20186_(), 1e-6);

        king.m_6710_(null);
        king.m_6034_(0.5, Example.FLOOR_Y - 4, 0.5);
        king.m_20256_(Vec3.f_82478_);
        level.tick();
        // Below the floor with no motion, one tick raises him 0.4.
        assertEquals(Example.FLOOR_Y - 3.6, king.m_20186_(), 1e-6, "rises through the floor");
        // He is left with 39 phase ticks, so he can pass up through the stone.
        assertEquals(39, KingBrain.of(king).phaseTicks);
    }

    @Test
    void stageTwoRoarIsAWhaleSongWithAnExtraRingAndNoCooldown() {
        // Effects on his built-in attacks are off, so only the mod's ripples are counted.
        KingConfig.ORIGINAL_FX.set(false);
        ServerPlayer player = sturdyPlayer(5, 5);
        AerwhaleKingEntity king = kingInFight(player);
        KingBrain brain = KingBrain.of(king);
        // Dropping his health to 200 moves him to stage two, and his next busy spell is the roar.
        king.m_21153_(200);
        while (!brain.busy) level.tick();
        assertEquals(2, brain.stage);
        assertFalse(brain.pendingRoar);
        while (brain.busy) level.tick();
        assertFalse(brain.ready.containsKey(SkillType.WHALE_SONG));
        // The roar leaves no WHALE_SONG stamp and sends 4 ripples of radius 22.
        assertEquals(4, player.received.stream().filter(o -> ((FxPacket) o).type() == FxType.RIPPLE
                && ((FxPacket) o).radius() == 22f).count(), "2 rings + stage two + roar");
    }

    @Test
    void castStampsItsCooldownScaledInStageTwoAndPausesHisOwnGoals() {
        for (SkillType type : SkillType.values()) type.config.enabled.set(type == SkillType.GEYSER);
        KingConfig.CHARGES_PER_SKILL_STAGE_TWO.set(0);
        KingConfig.ACTION_INTERVAL.set(100);
        // Only GEYSER can be cast, stage two needs no charges and there is no roar, so the first
        // busy spell is the geyser.
        KingConfig.STAGE_ROAR.set(false);
        AerwhaleKingEntity king = kingInFight(sturdyPlayer(5, 5));
        KingBrain brain = KingBrain.of(king);
        king.m_21153_(200);
        while (!brain.busy) level.tick();
        // The stamp is set on the tick the cast begins, which is one before the current game time.
        assertEquals(level.m_46467_() - 1 + 210, brain.ready.get(SkillType.GEYSER), "280 x 0.75");
        while (brain.busy) {
            assertFalse(king.hasTargetPos() || king.isShooting(), "his own goals wait");
            level.tick();
        }
        // The interval counts from the tick the cast ends, the last tick of the loop.
        assertEquals(level.m_46467_() - 1 + 75, brain.nextAction, "100 x 0.75 from the cast's end");
    }

    @Test
    void noCastUntilChargesIntervalAndAnEligibleSkill() {
        ServerPlayer player = sturdyPlayer(5, 5);
        AerwhaleKingEntity king = kingInFight(player);
        KingBrain brain = KingBrain.of(king);
        KingSkillGoal goal = new KingSkillGoal(king);
        brain.chargesDone = 1;
        // Stage one needs 2 charges before a cast.
        assertFalse(goal.m_8036_(), "2 charges in stage one");
        brain.chargesDone = 2;
        assertTrue(goal.m_8036_());
        brain.nextAction = level.m_46467_() + 1;
        // nextAction one tick ahead blocks the cast; setting it to 0 clears the block.
        assertFalse(goal.m_8036_(), "action interval");
        brain.nextAction = 0;

        for (SkillType type : SkillType.values()) type.config.enabled.set(type == SkillType.FOG_AMBUSH);
        assertFalse(goal.m_8036_(), "stage two only");
        SkillType.FOG_AMBUSH.config.enabled.set(false);
        SkillType.GEYSER.config.enabled.set(true);
        brain.ready.put(SkillType.GEYSER, level.m_46467_() + 1);
        assertFalse(goal.m_8036_(), "cooling down");
        // A stamp equal to the current game time already counts as ready.
        brain.ready.put(SkillType.GEYSER, level.m_46467_());
        assertTrue(goal.m_8036_(), "ready at the stamp");
        SkillType.GEYSER.config.weight.set(0);
        assertFalse(goal.m_8036_(), "weight 0");
    }

    @Test
    void noCastWhileStunnedChargingShootingOrOutOfRange() {
        ServerPlayer player = sturdyPlayer(5, 5);
        AerwhaleKingEntity king = kingInFight(player);
        KingSkillGoal goal = new KingSkillGoal(king);
        // With no charges needed, only the other conditions decide.
        KingConfig.CHARGES_PER_SKILL.set(0);
        assertTrue(goal.m_8036_());
        king.setStunned(true);
        assertFalse(goal.m_8036_());
        king.setStunned(false);
        king.setPosTargetted(true);
        assertFalse(goal.m_8036_());
        king.setPosTargetted(false);
        player.m_6034_(45, Example.FLOOR_Y, 0.5);
        // The player at x 45 is beyond combat range.
        assertFalse(goal.m_8036_(), "past combatRange");
        player.m_6034_(5, Example.FLOOR_Y, 5);
        // 20 charges hold skills back while ticking until he starts shooting; with 0 again,
        // shooting alone blocks the cast.
        KingConfig.CHARGES_PER_SKILL.set(20);
        for (int i = 0; i < 400 && !king.isShooting(); i++) level.tick();
        KingConfig.CHARGES_PER_SKILL.set(0);
        assertTrue(king.isShooting());
        assertFalse(goal.m_8036_());
    }

    @Test
    void hazardsTickOnceAtLevelEndAndStopWithTheServer() {
        int[] ticks = {0};
        // The hazard ends when it returns true, so this one would run 100 ticks.
        KingHazards.add(level, l -> ++ticks[0] > 100);
        level.tick();
        assertEquals(1, ticks[0]);
        AerwhaleKingEntity king = Example.spawnKing(level, true);
        KingBrain brain = KingBrain.of(king);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        level.tick();
        assertEquals(1, ticks[0]);
        // After the server stops the hazard does not run, and KingBrain.of makes a new brain, so
        // per-king state was dropped.
        assertNotSame(brain, KingBrain.of(king));
    }
}
