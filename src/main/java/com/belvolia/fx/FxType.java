/*
 * Holds the integer effect ids that KingFx writes into an FxPacket's type slot, plus suggested
 * effect colours packed as 0xRRGGBB.
 */
package com.belvolia.fx;

/** 客户端/服务端共享的特效类型常量。 */
public final class FxType {
    /**
     * Ids 0 to 7 are distinct and both sides must agree on them, so renumbering one changes which
     * effect an existing id selects.
     */
    public static final int CIRCLE = 0;       // 圆形地面预警
    public static final int LINE = 1;         // 直线预警
    public static final int FAN = 2;          // 扇形预警
    public static final int SHOCKWAVE = 3;    // 水平冲击环
    public static final int COLUMN = 4;       // 上升水汽柱
    public static final int SHAKE = 5;        // 镜头震动
    public static final int BEAM = 6;         // 光束
    public static final int RIPPLE = 7;       // 范围环

    // 推荐颜色（RGB 整型）
    public static final int CLOUD = 0xF2FAFF;
    public static final int SKY = 0x8FD6FF;
    public static final int DANGER = 0xFFC861;
    public static final int MIST = 0xC9D9EA;

    public static final int WATER = 0x4FC3F7;
    public static final int GOLD = 0xFFE7A0;

    private FxType() {}
}
