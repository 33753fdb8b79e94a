package net.minecraft.world.entity.ai.goal;

/** Stand-in for Minecraft's WrappedGoal: a goal with its priority and whether it runs. */
public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** getGoal */
    public Goal m_26015_() {
        return goal;
    }

    /** getPriority */
    public int m_26012_() {
        return priority;
    }

    public boolean isRunning() {
        return running;
    }

    /** A running goal gives way to a lower-numbered one that claims one of its flags, if it is interruptable. */
    boolean canBeReplacedBy(WrappedGoal other) {
        return goal.m_6767_() && other.priority < priority;
    }
}
