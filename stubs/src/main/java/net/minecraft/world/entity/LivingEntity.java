package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * Stand-in for Minecraft's LivingEntity: health, the attributes it was made with (null for others), a hurt
 * that lowers health and kills at 0, effects that count down, and blocking with a raised item. Each tick
 * posts LivingTickEvent, runs the server AI, then moves.
 */
public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private float health;
    private ItemStack useItem = ItemStack.EMPTY;
    /** yBodyRot */
    public float f_20883_;
    /** yHeadRot */
    public float f_20885_;

    public LivingEntity(Level level, float width, float height, Map<Attribute, Double> attributes) {
        super(level, width, height);
        attributes.forEach((a, v) -> this.attributes.put(a, new AttributeInstance(v)));
        health = m_21233_();
    }

    /** getAttribute: null when the entity lacks it */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.name());
        return instance.getValue();
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** setHealth, kept between 0 and the maximum */
    public void m_21153_(float value) {
        health = Math.max(0, Math.min(value, m_21233_()));
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }

    /** hurt: lowers health; at 0 the entity dies, and anything but a player is removed */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_()) return false;
        m_21153_(health - amount);
        if (health <= 0 && !(this instanceof Player)) discard();
        return true;
    }

    /** addEffect */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    public void startBlocking(ItemStack item) {
        useItem = item;
    }

    /** isBlocking: raising an item that blocks */
    public boolean m_21254_() {
        return useItem.canPerformAction(net.minecraftforge.common.ToolActions.SHIELD_BLOCK);
    }

    /** getUseItem */
    public ItemStack m_21211_() {
        return useItem;
    }

    @Override
    public void tick() {
        if (!m_6084_() || MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        effects.values().removeIf(e -> !e.tick());
        if (!level.m_5776_()) serverAiStep();
        super.tick();
    }

    protected void serverAiStep() {
    }
}
