/*
 * Tests the client effects: how strong camera shake is by distance, by remaining life and under
 * the configured multiplier, the effects on/off switch, effects expiring by tick count, and
 * FxPacket surviving a round trip through a byte buffer. Before each test, setUp starts the test
 * mod and clears both FxManager and the shared render buffers. The helper drawn() renders one
 * frame seen from the origin and returns the vertices that reached the FX render type.
 */
package com.belvolia.client.fx;

import static org.junit.jupiter.api.Assertions.*;

import com.belvolia.TestMod;
import com.belvolia.config.KingClientConfig;
import com.belvolia.network.FxPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FxTest {
    static final Vec3 O = Vec3.f_82478_;
    final MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();

    @BeforeEach
    void setUp() throws Exception {
        TestMod.start();
        FxManager.clear();
        buffers.clear();
    }

    static FxPacket packet(int type, int duration) {
        return new FxPacket(type, 0, 0, 0, 1f, 0, 0, 4f, 1f, duration, 0xFFC861);
    }

    List<float[]> drawn() {
        buffers.clear();
        FxManager.render(new PoseStack(), O, 0f);
        return buffers.drawn(FxRenderTypes.FX);
    }

    @Test
    void shakeFallsOffWithDistance() {
        CameraShake.add(O, 1f, 10f, 10);
        // A shake of strength 1 and radius 10, felt 5 away, is expected to give 0.5, halfway to
        // the edge.
        assertEquals(0.5f, CameraShake.strength(new Vec3(5, 0, 0), 0f), 1e-6);
    }

    @Test
    void zeroRadiusShakeNotFelt() {
        CameraShake.add(O, 1f, 0f, 10);
        assertEquals(0f, CameraShake.strength(O, 0f));
    }

    @Test
    void shakeFadesWithLife() {
        CameraShake.add(O, 1f, 10f, 10);
        for (int i = 0; i < 5; i++) CameraShake.tick();
        // After 5 of 10 ticks, with partial tick 0.5, the expected value is 0.45, which equals (10
        // - 5.5) / 10.
        assertEquals(0.45f, CameraShake.strength(O, 0.5f), 1e-6);
    }

    @Test
    void totalClampedBeforeMultiplier() {
        KingClientConfig.CAMERA_SHAKE.set(2.0);
        for (int i = 0; i < 3; i++) CameraShake.add(O, 1f, 10f, 10);
        // Three shakes of 1 add up to 3, yet the test expects 5, which is 2.0 times a clamped
        // total of 2.5.
        assertEquals(5f, CameraShake.strength(O, 0f), 1e-6);
    }

    @Test
    void zeroMultiplierGivesNoShake() {
        KingClientConfig.CAMERA_SHAKE.set(0.0);
        CameraShake.add(O, 1f, 10f, 10);
        assertEquals(0f, CameraShake.strength(O, 0f));
    }

    @Test
    void shakePacketBypassesDisabledFx() {
        KingClientConfig.ENABLE_FX.set(false);
        FxManager.accept(packet(5, 10));
        // Despite the disabled switch, the test expects full strength 1 at the origin.
        assertEquals(1f, CameraShake.strength(O, 0f), 1e-6);
    }

    @Test
    void disabledFxDropsOtherEffects() {
        KingClientConfig.ENABLE_FX.set(false);
        FxManager.accept(packet(0, 10));
        assertTrue(drawn().isEmpty());
    }

    @Test
    void effectExpiresExactlyAtDuration() {
        // With duration 3, the effect is still drawn after two ticks and gone after the third.
        FxManager.accept(packet(0, 3));
        FxManager.tick();
        FxManager.tick();
        assertFalse(drawn().isEmpty());
        FxManager.tick();
        assertTrue(drawn().isEmpty());
    }

    @Test
    void packetSurvivesEncodeDecode() {
        FxPacket p = new FxPacket(7, 1.25, -2.5, 3.75, 0.5f, -1.5f, 2.25f, 4.5f, 6.75f, 40, 0xFFC861);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        p.encode(buf);
        assertEquals(p, FxPacket.decode(buf));
        // Decoding must consume exactly the bytes that encode wrote.
        assertEquals(0, buf.readableBytes());
    }
}
