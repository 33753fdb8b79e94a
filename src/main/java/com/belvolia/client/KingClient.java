/*
 * Forwards Forge client events to the effect systems. At the end of each client tick it advances
 * FxManager, but only with a world loaded and the game unpaused. It draws FxManager once per frame
 * after the particle stage, using the camera position and partial tick. It offsets camera yaw,
 * pitch and roll by the CameraShake strength at the camera, and clears FxManager on logout.
 */
package com.belvolia.client;

import com.belvolia.client.fx.CameraShake;
import com.belvolia.client.fx.FxManager;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only event forwarding: ticks and draws the effects and applies
 * camera shake.
 */
@Mod.EventBusSubscriber(modid = "belvolia", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KingClient {

    private KingClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so effects advance once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Effects only advance with a world loaded and the game unpaused.
        if (mc.f_91073_ == null || mc.m_91104_()) return;
        FxManager.tick();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing is tied to a single stage, so effects render once per frame, after vanilla
        // particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        FxManager.render(event.getPoseStack(), event.getCamera().m_90583_(), event.getPartialTick());
    }

    /** Shake the view by displacing the angles. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float partial = (float) event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();

        // Strength already carries the config multiplier and the 2.5 clamp; zero or less leaves
        // the angles untouched.
        float s = CameraShake.strength(cam, partial);
        if (s <= 0) return;

        // Clock plus partial tick keeps the offsets smooth between ticks.
        float t = CameraShake.time(partial);
        // 1.6 degrees per unit of strength; at the clamp of 2.5 with multiplier 1, yaw and pitch
        // swing up to 4 and roll up to 2.4.
        float amp = s * 1.6f;
        // Several incommensurate frequencies read as noise rather than a wobble.
        event.setYaw(event.getYaw() + Mth.m_14031_(t * 1.9f) * amp);
        event.setPitch(event.getPitch() + Mth.m_14031_(t * 2.7f + 1.3f) * amp);
        event.setRoll(event.getRoll() + Mth.m_14031_(t * 2.3f + 2.1f) * amp * 0.6f);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout stops effects from one world carrying into the next.
        FxManager.clear();
    }
}
