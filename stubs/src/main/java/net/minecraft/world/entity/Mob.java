package net.minecraft.world.entity;

import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Mob: a target, goals run each server tick, then customServerAiStep. */
public class Mob extends LivingEntity {
    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    private LivingEntity target;

    public Mob(Level level, float width, float height, Map<Attribute, Double> attributes) {
        super(level, width, height, attributes);
    }

    /** getTarget */
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    /** doHurtTarget: hits with the mob's attack damage */
    public boolean m_7327_(Entity target) {
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    @Override
    protected void serverAiStep() {
        f_21345_.tick();
        m_8024_();
    }

    /** customServerAiStep */
    protected void m_8024_() {
    }
}
