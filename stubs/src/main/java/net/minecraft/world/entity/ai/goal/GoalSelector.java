package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Minecraft's GoalSelector. Each tick it stops the goals that can't continue, starts the
 * goals that can be used and whose flags are free or held by a goal they may replace, then ticks the
 * running goals.
 */
public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> locked = new EnumMap<>(Goal.Flag.class);

    /** getAvailableGoals */
    public Set<WrappedGoal> m_148105_() {
        return goals;
    }

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
    }

    /** removeGoal: stops it if it runs */
    public void m_25363_(Goal goal) {
        for (WrappedGoal w : goals) {
            if (w.m_26015_() == goal && w.running) stop(w);
        }
        goals.removeIf(w -> w.m_26015_() == goal);
    }

    public void tick() {
        for (WrappedGoal w : goals) {
            if (w.running && !w.m_26015_().m_8045_()) stop(w);
        }
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.running || !flagsFreeFor(w) || !w.m_26015_().m_8036_()) continue;
            for (Goal.Flag flag : w.m_26015_().m_7684_()) {
                WrappedGoal holder = locked.get(flag);
                if (holder != null && holder.running) stop(holder);
                locked.put(flag, w);
            }
            w.running = true;
            w.m_26015_().m_8056_();
        }
        for (WrappedGoal w : goals) {
            if (w.running) w.m_26015_().m_8037_();
        }
    }

    private boolean flagsFreeFor(WrappedGoal w) {
        for (Goal.Flag flag : w.m_26015_().m_7684_()) {
            WrappedGoal holder = locked.get(flag);
            if (holder != null && holder.running && holder != w && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }

    private void stop(WrappedGoal w) {
        w.running = false;
        w.m_26015_().m_8041_();
        locked.values().removeIf(h -> h == w);
    }
}
