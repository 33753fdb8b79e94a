/*
 * No default or range, unlike Minecraft's attributes.
 */
package net.minecraft.world.entity.ai.attributes;

/** Stand-in for Minecraft's Attributes. */
public final class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = new Attribute("max_health");
    /** ATTACK_DAMAGE */
    public static final Attribute f_22281_ = new Attribute("attack_damage");
    /** KNOCKBACK_RESISTANCE */
    public static final Attribute f_22278_ = new Attribute("knockback_resistance");

    private Attributes() {
    }
}
