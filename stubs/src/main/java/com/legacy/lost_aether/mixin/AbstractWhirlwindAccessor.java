package com.legacy.lost_aether.mixin;

/** Stand-in for The Lost Aether's accessor on whirlwinds (the stand-in whirlwind implements it). */
public interface AbstractWhirlwindAccessor {
    void setDropsTimer(int timer);
}
