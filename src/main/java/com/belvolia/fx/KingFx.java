/*
 * Server-side helpers that turn one effect request into an FxPacket and broadcast it to players
 * near the effect's anchor point. Every method fills the same eleven-slot layout: effect id, the
 * anchor as doubles, a float triple, two float parameters, a duration in ticks and a colour, with
 * unused slots set to zero. The anchor also serves as the centre for KingNetwork.sendNear, always
 * with the fixed RANGE radius.
 */
package com.belvolia.fx;

import com.belvolia.network.FxPacket;
import com.belvolia.network.KingNetwork;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * 服务端发送特效的辅助类。向指定坐标附近的玩家发送 {@link FxPacket}。
 */
public final class KingFx {

    /**
     * Delivery radius in blocks for every effect; a player 130 blocks from the anchor gets
     * nothing, however large the effect itself is.
     */
    private static final double RANGE = 128.0D;

    private KingFx() {}

    public static void circle(ServerLevel level, Vec3 c, float radius, int ticks, int color) {
        FxPacket p = new FxPacket(FxType.CIRCLE, c.f_82479_, c.f_82480_, c.f_82481_, 0, 0, 0, radius, 0, ticks, color);
        KingNetwork.sendNear(level, c.f_82479_, c.f_82480_, c.f_82481_, RANGE, p);
    }

    /**
     * Both ends are sent, but delivery is measured from `from` alone: with a 200-block line, a
     * player standing at `to` is outside RANGE and never receives it.
     */
    public static void line(ServerLevel level, Vec3 from, Vec3 to, float width, int ticks, int color) {
        // The far point is narrowed to float while the start stays double; near coordinate
        // 1,000,000 a float can only step by 0.0625, so the end point may shift slightly.
        FxPacket p = new FxPacket(FxType.LINE, from.f_82479_, from.f_82480_, from.f_82481_,
                (float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_, width, 0, ticks, color);
        KingNetwork.sendNear(level, from.f_82479_, from.f_82480_, from.f_82481_, RANGE, p);
    }

    /**
     * dir goes in the float triple and range, halfAngleDeg in the two scalars; dir is copied as
     * given, so the receiver gets whatever length it has.
     */
    public static void fan(ServerLevel level, Vec3 origin, Vec3 dir, float range, float halfAngleDeg,
                           int ticks, int color) {
        FxPacket p = new FxPacket(FxType.FAN, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_, range, halfAngleDeg, ticks, color);
        KingNetwork.sendNear(level, origin.f_82479_, origin.f_82480_, origin.f_82481_, RANGE, p);
    }

    public static void shockwave(ServerLevel level, Vec3 c, float maxRadius, int ticks, int color) {
        FxPacket p = new FxPacket(FxType.SHOCKWAVE, c.f_82479_, c.f_82480_, c.f_82481_, 0, 0, 0, maxRadius, 0, ticks, color);
        KingNetwork.sendNear(level, c.f_82479_, c.f_82480_, c.f_82481_, RANGE, p);
    }

    public static void column(ServerLevel level, Vec3 base, float radius, float height, int ticks, int color) {
        FxPacket p = new FxPacket(FxType.COLUMN, base.f_82479_, base.f_82480_, base.f_82481_, 0, 0, 0, radius, height, ticks, color);
        KingNetwork.sendNear(level, base.f_82479_, base.f_82480_, base.f_82481_, RANGE, p);
    }

    /**
     * Same layout as line with jitter in the second scalar, so a beam also reaches only players
     * within RANGE of its start.
     */
    public static void beam(ServerLevel level, Vec3 from, Vec3 to, float width, float jitter,
                            int ticks, int color) {
        FxPacket p = new FxPacket(FxType.BEAM, from.f_82479_, from.f_82480_, from.f_82481_,
                (float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_, width, jitter, ticks, color);
        KingNetwork.sendNear(level, from.f_82479_, from.f_82480_, from.f_82481_, RANGE, p);
    }

    public static void ripple(ServerLevel level, Vec3 c, float radius, float height, int ticks, int color) {
        FxPacket p = new FxPacket(FxType.RIPPLE, c.f_82479_, c.f_82480_, c.f_82481_, 0, 0, 0, radius, height, ticks, color);
        KingNetwork.sendNear(level, c.f_82479_, c.f_82480_, c.f_82481_, RANGE, p);
    }

    /**
     * intensity travels in the first slot of the float triple and range in the first scalar, with
     * colour 0. That range is separate from RANGE: passing 200 still reaches only players within
     * 128 blocks.
     */
    public static void shake(ServerLevel level, Vec3 c, float intensity, float range, int ticks) {
        FxPacket p = new FxPacket(FxType.SHAKE, c.f_82479_, c.f_82480_, c.f_82481_, intensity, 0, 0, range, 0, ticks, 0);
        KingNetwork.sendNear(level, c.f_82479_, c.f_82480_, c.f_82481_, RANGE, p);
    }
}
