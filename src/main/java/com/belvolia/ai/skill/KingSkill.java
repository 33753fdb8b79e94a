/*
 * tickSkill runs the subclass tick, then advances ticks and stateTicks, so a subclass reads 0 on
 * its first tick and on the first tick after each setState. finish only raises the flag that
 * isFinished reports.
 */
package com.belvolia.ai.skill;

import com.belvolia.ai.KingSkillGoal;

public abstract class KingSkill {
    protected final KingSkillGoal goal;

    protected int ticks;

    protected int state;

    protected int stateTicks;

    private boolean finished;

    protected KingSkill(KingSkillGoal goal) {
        this.goal = goal;
    }

    public abstract void start();

    protected abstract void tick();

    public void stop() {}

    public final void tickSkill() {
        tick();
        this.ticks++;
        this.stateTicks++;
    }

    protected void setState(int state) {
        this.state = state;
        // Incremented right after the current tick, so the new state starts at 0
        this.stateTicks = -1;
    }

    protected void finish() {
        this.finished = true;
    }

    public boolean isFinished() {
        return this.finished;
    }
}
