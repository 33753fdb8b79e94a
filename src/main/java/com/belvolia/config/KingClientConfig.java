/*
 * Builds the client-only config spec: one "vfx" section holding a toggle for the custom render
 * effects and a camera shake multiplier, all created once in the static initializer so SPEC and
 * both values exist together.
 */
package com.belvolia.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** 仅客户端安全：不含任何服务端引用 */
public final class KingClientConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLE_FX;
    public static final ForgeConfigSpec.DoubleValue CAMERA_SHAKE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("客户端特效").push("vfx");
        ENABLE_FX = b.comment("启用地面预警、冲击环、水汽柱、吐息等自定义渲染特效")
                .define("enableFx", true);
        CAMERA_SHAKE = b.comment("镜头震动强度倍率")
                .defineInRange("cameraShake", 1.0D, 0.0D, 5.0D);
        b.pop();
        SPEC = b.build();
    }

    private KingClientConfig() {}
}
