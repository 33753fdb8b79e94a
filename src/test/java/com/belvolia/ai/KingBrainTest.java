/*
 * Checks KingBrain's reading of the king across updates: the stage, the roar queued on crossing
 * into stage two, dash counting and cooldown stamps, and how KingHazards runs and drops its
 * callbacks for a level. Each brain test makes a brain with KingBrain.of, changes the king, calls
 * update(king) and reads the brain's fields.
 */
package com.belvolia.ai;

import static org.junit.jupiter.api.Assertions.*;

import com.belvolia.TestMod;
import com.belvolia.config.KingConfig;
import com.belvolia.example.Example;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KingBrainTest {
    ServerLevel level;
    AerwhaleKingEntity king;

    @BeforeEach
    void setUp() throws Exception {
        TestMod.start();
        // KingHazards keeps its callbacks between tests, so it is cleared before each one.
        KingHazards.clear();
        level = Example.world();
        king = new AerwhaleKingEntity(level);
        king.setBossFight(true);
    }

    /**
     * The brain is made while the king is whole and sees half of m_21233_() on its first update,
     * so it observes the crossing into stage two.
     */
    KingBrain crossToStageTwo() {
        KingBrain brain = KingBrain.of(king);
        king.m_21153_(king.m_21233_() * 0.5f);
        brain.update(king);
        return brain;
    }

    @Test
    void crossingInFightQueuesRoar() {
        KingBrain brain = crossToStageTwo();
        assertEquals(2, brain.stage);
        assertTrue(brain.pendingRoar);
    }

    @Test
    void noRoarWhenStageRoarOff() {
        KingConfig.STAGE_ROAR.set(false);
        assertFalse(crossToStageTwo().pendingRoar);
    }

    @Test
    void outsideFightRoarAndChargesClear() {
        king.setBossFight(false);
        KingBrain brain = KingBrain.of(king);
        brain.pendingRoar = true;
        brain.chargesDone = 3;
        king.m_21153_(1);
        brain.update(king);
        assertFalse(brain.pendingRoar);
        assertEquals(0, brain.chargesDone);
    }

    @Test
    void dropBackQueuesNothing() {
        king.m_21153_(1);
        KingBrain brain = KingBrain.of(king);
        king.m_21153_(king.m_21233_());
        brain.update(king);
        assertEquals(1, brain.stage);
        assertFalse(brain.pendingRoar);
    }

    @Test
    void firstSeenInStageTwoNeverRoars() {
        king.m_21153_(1);
        // Made after m_21153_(1), the brain already finds stage two on its first update, so there
        // is no crossing to roar for.
        KingBrain brain = KingBrain.of(king);
        brain.update(king);
        assertEquals(2, brain.stage);
        assertFalse(brain.pendingRoar);
    }

    /**
     * A dash is counted on the update where setPosTargetted goes back to false, not on the one
     * where it starts; a busy brain does not count it.
     */
    int charges(boolean busy) {
        KingBrain brain = KingBrain.of(king);
        brain.busy = busy;
        king.setPosTargetted(true);
        brain.update(king);
        assertEquals(0, brain.chargesDone);
        king.setPosTargetted(false);
        brain.update(king);
        return brain.chargesDone;
    }

    @Test
    void dashCountsWhenItEnds() {
        assertEquals(1, charges(false));
    }

    @Test
    void busyDashNotCounted() {
        assertEquals(0, charges(true));
    }

    @Test
    void readyExactlyAtStamp() {
        KingBrain brain = KingBrain.of(king);
        // A stamp of 100 means ready from tick 100 on, so tick 99 is not ready.
        brain.ready.put(SkillType.GEYSER, 100L);
        assertFalse(brain.isReady(SkillType.GEYSER, 99));
        assertTrue(brain.isReady(SkillType.GEYSER, 100));
    }

    @Test
    void hazardAddedDuringTickWaitsBehindSurvivors() {
        List<String> log = new ArrayList<>();
        // A callback returns true when it is done. The first one logs "a", adds another and stays;
        // the new one first runs on the next tick, after the survivor, giving a, a, b.
        KingHazards.add(level, l -> {
            if (log.isEmpty()) KingHazards.add(l, l2 -> log.add("b") && false);
            return !log.add("a");
        });
        KingHazards.tick(level);
        assertEquals(List.of("a"), log);
        KingHazards.tick(level);
        assertEquals(List.of("a", "a", "b"), log);
    }

    @Test
    void finishedHazardsDropInOrder() {
        List<String> log = new ArrayList<>();
        // Only "b" reports done, so the second tick runs a and then c, still in order.
        for (String s : new String[]{"a", "b", "c"}) KingHazards.add(level, l -> log.add(s) && s.equals("b"));
        KingHazards.tick(level);
        KingHazards.tick(level);
        assertEquals(List.of("a", "b", "c", "a", "c"), log);
    }
}
