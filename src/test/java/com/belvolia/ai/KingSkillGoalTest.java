/*
 * Checks KingSkillGoal's arena geometry: pulling a point into the room's circle less a margin, how
 * far a line from a point runs inside that circle, and the radius taken from the king's dungeon
 * room or from config.
 */
package com.belvolia.ai;

import static com.belvolia.TestMod.assertVec;
import static org.junit.jupiter.api.Assertions.*;

import com.aetherteam.nitrogen.entity.BossRoomTracker;
import com.belvolia.TestMod;
import com.belvolia.config.KingConfig;
import com.belvolia.example.Example;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;
import java.util.ArrayList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Dungeon origin (0.5, 64, 0.5), room 41 wide: radius 20.5, so margin 3 leaves 17.5. */
class KingSkillGoalTest {
    static final Vec3 O = new Vec3(0.5, 64, 0.5), EAST = new Vec3(1, 0, 0);
    ServerLevel level;
    KingSkillGoal goal;

    @BeforeEach
    void setUp() throws Exception {
        TestMod.start();
        level = Example.world();
        goal = new KingSkillGoal(Example.spawnKing(level, true));
    }

    @Test
    void clampLeavesInsidePoint() {
        Vec3 p = O.m_82520_(10, 6, 10);
        assertSame(p, goal.clampToArena(p, 3));
    }

    @Test
    void clampPullsOutsidePointOnBearing() {
        // Worked: the offset (30, 40) is 50 long; 17.5 / 50 = 0.35 scales it to (10.5, 14), which
        // is (11, 14.5) from O, and the 16 above O is kept, so y is 80.
        assertVec(11, 80, 14.5, goal.clampToArena(O.m_82520_(30, 16, 40), 3));
    }

    @Test
    void clampNeverBelowTwo() {
        // A margin of 30 is more than the 20.5 radius; the allowed radius is held at 2, so a point
        // 10 east is pulled back to 2 east.
        assertVec(2.5, 64, 0.5, goal.clampToArena(O.m_82520_(10, 0, 0), 30));
    }

    @Test
    void reachFromCentre() {
        assertEquals(17.5, goal.reach(O, EAST, 100, 3), 1e-9);
    }

    @Test
    void reachCappedAtLength() {
        assertEquals(5, goal.reach(O, EAST, 5, 3), 1e-9);
    }

    @Test
    void reachZeroWhenLineMisses() {
        // From 30 south of the centre an eastward line never enters the 17.5 circle.
        assertEquals(0, goal.reach(O.m_82520_(0, 0, 30), EAST, 100, 3));
    }

    @Test
    void reachZeroWhenOutsideFacingAway() {
        // From 30 east, facing east, the line only leads further out, so the reach is 0 here too.
        assertEquals(0, goal.reach(O.m_82520_(30, 0, 0), EAST, 100, 3));
    }

    @Test
    void radiusIsHalfRoomWidth() {
        assertEquals(20.5, goal.arenaRadius());
    }

    @Test
    void radiusAtLeastSix() {
        AerwhaleKingEntity king = goal.king;
        // This room is only 4 wide along x, yet the radius comes back as 6.
        king.setDungeon(new BossRoomTracker(king, O, new AABB(0, 64, 0, 4, 70, 40), new ArrayList<>()));
        assertEquals(6.0, KingSkillGoal.arenaRadius(king));
    }

    @Test
    void radiusFromConfigWithoutDungeon() {
        KingConfig.ARENA_RADIUS.set(17.0);
        // A king with no dungeon set takes its radius from ARENA_RADIUS.
        assertEquals(17.0, KingSkillGoal.arenaRadius(new AerwhaleKingEntity(level)));
    }
}
