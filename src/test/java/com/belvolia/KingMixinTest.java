/*
 * Checks behaviour the mod adds to the king through mixins: the charge target read through the
 * charge gate's accessor, songstone placement on reset, the projectile rules, the damage cap and
 * phasing. Before each test TestMod.start deletes the config files so the mod reloads defaults,
 * which undoes the config sets made by earlier tests.
 */
package com.belvolia;

import static org.junit.jupiter.api.Assertions.*;

import com.belvolia.ai.KingBrain;
import com.belvolia.mixin.ChargeGoalAccessor;
import com.belvolia.ai.KingSkillGoal;
import com.belvolia.config.KingConfig;
import com.belvolia.example.Example;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod's mixins, applied by the stand-in launcher's agent, at work on the stand-in king. */
class KingMixinTest {
    private ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        TestMod.start();
        level = Example.world();
    }

    @Test
    void chargeTargetIsReadThroughTheKeptGate() {
        AerwhaleKingEntity king = Example.spawnKing(level, true);
        ServerPlayer player = Example.spawnPlayer(level, 6, 0);
        KingBrain brain = KingBrain.of(king);
        // The kept charge gate wraps the king's charge goal, and casting its inner goal to
        // ChargeGoalAccessor exposes that goal's final target.
        ChargeGoalAccessor charge = (ChargeGoalAccessor) brain.chargeGate.inner;
        // A 1-damage hit from the player starts the fight.
        king.m_6469_(player.m_269291_().playerAttack(player), 1);
        KingSkillGoal goal = new KingSkillGoal(king);
        brain.chargesDone = 5;
        // With 5 charges done the skill goal can start, which shows that the setup alone allows a
        // cast.
        assertTrue(goal.m_8036_());
        // With the count back at 0 skills stay out of the way, leaving the charge goal free to
        // lock a target.
        brain.chargesDone = 0;
        while (!king.hasTargetPos()) level.tick();
        // The locked target is the player's position, at (6, 64, 0).
        assertEquals(player.m_20182_().toString(), charge.belvolia$getFinalTargetPos().toString());

        brain.chargesDone = 5;
        // Only the flag is cleared; the accessor still holds a final target, and that alone keeps
        // the start check false despite 5 charges.
        king.setPosTargetted(false);
        assertFalse(goal.m_8036_(), "a locked charge target holds the skills back");
    }

    @Test
    void onlyAKingWithADungeonPlacesTheSongstone() {
        AerwhaleKingEntity virtual = Example.spawnKing(level, false);
        Vec3 o = virtual.getDungeon().originCoordinates();
        BlockPos origin = BlockPos.m_274561_(o.f_82479_, o.f_82480_, o.f_82481_);
        // With no dungeon he still gets a virtual arena, but reset leaves its origin block as air.
        virtual.reset();
        assertSame(BlockState.AIR, level.m_8055_(origin));

        AerwhaleKingEntity real = Example.spawnKing(level, true);
        o = real.getDungeon().originCoordinates();
        real.reset();
        // With a real dungeon, reset puts the songstone at the room's origin; the block is
        // identified by its state's name.
        assertEquals("songstone", level.m_8055_(BlockPos.m_274561_(o.f_82479_, o.f_82480_, o.f_82481_)).name);
    }

    @Test
    void projectilesHurtUnlessImmuneOrHisOwn() {
        AerwhaleKingEntity king = Example.spawnKing(level, true);
        ServerPlayer player = Example.spawnPlayer(level, 6, 0);
        DamageSource arrow = player.m_269291_().mobProjectile(player, player);
        assertTrue(king.m_6469_(arrow, 10));
        // A player's projectile lands in full: 500 - 10 = 490.
        assertEquals(490, king.m_21223_(), 1e-4);
        assertFalse(king.m_6469_(king.m_269291_().mobProjectile(king, king), 10), "his own shots never hurt him");

        KingConfig.PROJECTILE_IMMUNE.set(true);
        // With immunity on the same arrow is refused and health stays at 490.
        assertFalse(king.m_6469_(arrow, 10));
        assertEquals(490, king.m_21223_(), 1e-4);
    }

    @Test
    void damageCapScalesAndLimitsHitsOnlyWhenOn() {
        AerwhaleKingEntity king = Example.spawnKing(level, true);
        ServerPlayer player = Example.spawnPlayer(level, 6, 0);
        DamageSource hit = player.m_269291_().playerAttack(player);
        king.m_6469_(hit, 40);
        // 500 - 40 = 460.
        assertEquals(460, king.m_21223_(), 1e-4, "full damage with the cap off");

        KingConfig.DAMAGE_CAP.set(true);
        king.m_6469_(hit, 10);
        // With the cap on, 10 is scaled to 3: 460 - 3 = 457.
        assertEquals(457, king.m_21223_(), 1e-4, "x0.3");
        king.m_6469_(hit, 40);
        // 40 would scale to 12 and is held to 5: 457 - 5 = 452.
        assertEquals(452, king.m_21223_(), 1e-4, "at most 5");
        king.setStunned(true);
        king.m_6469_(hit, 40);
        // While he is stunned the same 40 removes 18: 452 - 18 = 434.
        assertEquals(434, king.m_21223_(), 1e-4, "at most 18 while stunned");
    }

    @Test
    void phasingWhileBusyThenUntilAboveTheRoomAndNeverStunned() {
        AerwhaleKingEntity king = Example.spawnKing(level, true);
        KingBrain brain = KingBrain.of(king);
        level.tick();
        // At rest, on one tick, the phasing flag stays false.
        assertFalse(king.f_19794_);

        brain.busy = true;
        brain.phaseTicks = 5;
        level.tick();
        // Busy forces phasing on and holds the counter at 5.
        assertTrue(king.f_19794_);
        assertEquals(5, brain.phaseTicks, "not spent while busy");

        brain.busy = false;
        king.m_6034_(0.5, Example.FLOOR_Y, 0.5);
        level.tick();
        assertTrue(king.f_19794_);
        // Once he is no longer busy, at floor level he keeps phasing and the counter drops from 5
        // to 4.
        assertEquals(4, brain.phaseTicks);
        king.m_6034_(0.5, Example.FLOOR_Y + 3, 0.5);
        level.tick();
        // At FLOOR_Y + 3, above origin + 2, the counter is cleared at once, and phasing ends on
        // the following tick.
        assertEquals(0, brain.phaseTicks, "ends above the room's origin + 2");
        level.tick();
        assertFalse(king.f_19794_);

        brain.phaseTicks = 30;
        brain.busy = true;
        king.setStunned(true);
        level.tick();
        // Being stunned outweighs both busy and a counter of 30: phasing is off and the counter is
        // cleared.
        assertFalse(king.f_19794_);
        assertEquals(0, brain.phaseTicks);
    }
}
