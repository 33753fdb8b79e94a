/*
 * These events are built from ids alone and are never registered, as the real ones are.
 */
package com.legacy.lost_aether.registry;

import net.minecraft.sounds.SoundEvent;

/** Stand-in for The Lost Aether's LCSounds. */
public final class LCSounds {
    public static final SoundEvent ENTITY_AERWHALE_KING_CHARGE = new SoundEvent("lost_aether:entity.aerwhale_king.charge");
    public static final SoundEvent ENTITY_AERWHALE_KING_HURT = new SoundEvent("lost_aether:entity.aerwhale_king.hurt");
    public static final SoundEvent ENTITY_AERWHALE_KING_IDLE = new SoundEvent("lost_aether:entity.aerwhale_king.idle");
    public static final SoundEvent ENTITY_AERWHALE_KING_IDLE_DISTANT = new SoundEvent("lost_aether:entity.aerwhale_king.idle_distant");
    public static final SoundEvent ENTITY_AERWHALE_KING_SHOOT = new SoundEvent("lost_aether:entity.aerwhale_king.shoot");
    public static final SoundEvent ENTITY_AERWHALE_KING_SPOUT_FOG = new SoundEvent("lost_aether:entity.aerwhale_king.spout_fog");
    public static final SoundEvent ENTITY_CLOUD_SHOT_PUFF = new SoundEvent("lost_aether:entity.cloud_shot.puff");

    private LCSounds() {
    }
}
