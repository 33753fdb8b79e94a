/*
 * Runs the client side of the effects: KingFx calls on the server become FxPacket objects in each
 * nearby player's received list, and for the connected player they reach FxManager, which ages
 * them on client ticks and draws them when mc.render runs. Each frame clears the buffer source
 * first, so fx() and glow() list only the vertices drawn that frame for the two render types.
 * Camera shake is read back as the camera's yaw and pitch offsets from the player's own, plus its
 * roll.
 */
package com.belvolia.client;

import static org.junit.jupiter.api.Assertions.*;

import com.belvolia.TestMod;
import com.belvolia.client.fx.FxManager;
import com.belvolia.client.fx.FxRenderTypes;
import com.belvolia.config.KingClientConfig;
import com.belvolia.example.Example;
import com.belvolia.fx.FxType;
import com.belvolia.fx.KingFx;
import com.belvolia.network.FxPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 5: FX packets reach the client, which ticks, draws them and shakes the camera. */
class ClientJobsTest {
    final Minecraft mc = Minecraft.m_91087_();
    final MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
    ServerLevel level;
    ServerPlayer player;
    Vec3 feet, eye;

    @BeforeEach
    void setUp() throws Exception {
        TestMod.start();
        // Disconnecting and clearing before connecting keeps effects from an earlier test out of
        // this one.
        mc.disconnect();
        FxManager.clear();
        mc.setPaused(false);
        level = Example.world();
        player = Example.spawnPlayer(level, 8, 0);
        mc.connect(player);
        feet = player.m_20182_();
        // Shakes in these tests start from the eye, so the player begins at zero distance from
        // them.
        eye = feet.m_82520_(0, 1.62, 0);
    }

    @AfterEach
    void tearDown() {
        mc.disconnect();
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) mc.tick();
    }

    /** Renders a frame at partial tick 0.5; returns the camera's offsets (yaw, pitch, roll). */
    float[] frame() {
        buffers.clear();
        mc.render(0.5f);
        return new float[]{mc.camera.yaw - player.m_146908_(), mc.camera.pitch - player.m_146909_(), mc.camera.roll};
    }

    List<float[]> fx() {
        return buffers.drawn(FxRenderTypes.FX);
    }

    List<float[]> glow() {
        return buffers.drawn(FxRenderTypes.GLOW);
    }

    static float maxAlpha(List<float[]> vs) {
        // Index 6 of each vertex is the alpha the fade test reads; an empty list gives 0.
        return (float) vs.stream().mapToDouble(v -> v[6]).max().orElse(0);
    }

    static boolean shaken(float[] o) {
        // Only a shake that moves all three of yaw, pitch and roll counts.
        return o[0] != 0 && o[1] != 0 && o[2] != 0;
    }

    @Test
    void packetReachesPlayersWithin128BlocksInItsDimensionAndTheClientDrawsIt() {
        // The source is at x 8, so near is 127.5 away and far 128.5; only near receives the
        // circle.
        ServerPlayer near = Example.spawnPlayer(level, 8 + 127.5, 0);
        ServerPlayer far = Example.spawnPlayer(level, 8 + 128.5, 0);
        // A second level with its own dimension key; its player gets only the shockwave sent
        // there.
        ServerLevel aether = new ServerLevel(new ResourceKey<>(new ResourceLocation("aether", "the_aether")), 7L);
        ServerPlayer elsewhere = Example.spawnPlayer(aether, 8, 0);
        KingFx.circle(level, feet, 2f, 20, FxType.DANGER);
        KingFx.shockwave(aether, feet, 2f, 20, FxType.SKY);
        // The packet carries the circle at (8, 64, 0), size 2, 20 ticks, DANGER.
        List<Object> sent = List.of(new FxPacket(FxType.CIRCLE, 8, 64, 0, 0, 0, 0, 2f, 0, 20, FxType.DANGER));
        assertEquals(sent, player.received);
        assertEquals(sent, near.received);
        assertEquals(List.of(), far.received);
        assertEquals(FxType.SHOCKWAVE, ((FxPacket) elsewhere.received.get(0)).type());
        assertEquals(1, elsewhere.received.size());
        frame();
        assertFalse(fx().isEmpty(), "the local client's FxManager took it");
    }

    @Test
    void effectsAndShakesAgeOncePerClientTickWithALevelUnpaused() {
        KingFx.circle(level, feet, 2f, 2, FxType.DANGER);
        KingFx.shake(level, eye, 1f, 10f, 2);
        // Five paused ticks and five with no client level must not age anything: one tick after
        // them the 2-tick effect and shake are still alive, and the next tick ends both.
        mc.setPaused(true);
        tick(5);
        mc.setPaused(false);
        mc.f_91073_ = null;
        tick(5);
        mc.f_91073_ = level;
        tick(1);
        assertTrue(shaken(frame()));
        assertFalse(fx().isEmpty());
        tick(1);
        assertArrayEquals(new float[3], frame());
        assertTrue(fx().isEmpty());
    }

    @Test
    void eachEffectIsDrawnAsQuadsIntoItsRenderType() {
        Vec3 to = feet.m_82520_(6, 1, 2);
        // Each of these six kinds draws a multiple of 4 vertices into FX and nothing into GLOW; a
        // beam draws only into GLOW, and a shake draws nothing.
        Runnable[] toFx = {
                () -> KingFx.circle(level, feet, 2f, 20, FxType.DANGER),
                () -> KingFx.line(level, feet, to, 2f, 20, FxType.DANGER),
                () -> KingFx.fan(level, feet, new Vec3(1, 0, 0), 5f, 30f, 20, FxType.DANGER),
                () -> KingFx.shockwave(level, feet, 4f, 20, FxType.SKY),
                () -> KingFx.column(level, feet, 2f, 5f, 20, FxType.MIST),
                () -> KingFx.ripple(level, feet, 4f, 1f, 20, FxType.GOLD)};
        for (Runnable send : toFx) {
            FxManager.clear();
            send.run();
            frame();
            assertTrue(!fx().isEmpty() && fx().size() % 4 == 0 && glow().isEmpty());
        }
        FxManager.clear();
        KingFx.beam(level, feet, to, 0.5f, 0.3f, 20, FxType.SKY);
        frame();
        assertTrue(!glow().isEmpty() && glow().size() % 4 == 0 && fx().isEmpty());
        FxManager.clear();
        KingFx.shake(level, eye, 1f, 10f, 20);
        frame();
        assertTrue(fx().isEmpty() && glow().isEmpty(), "no effect lives");
    }

    @Test
    void drawnOnceAFrameRelativeToTheCamera() {
        KingFx.circle(level, feet, 2f, 20, FxType.DANGER);
        frame();
        for (float[] v : fx()) { // a ring of radius 2 at the feet, 1.62 below the eyes
            // Vertices are relative to the eye: a ring of radius 2 at the feet lies within ±2
            // across and between -1.62 and -0.77 up.
            assertTrue(Math.abs(v[0]) <= 2.0001f && Math.abs(v[2]) <= 2.0001f && v[1] >= -1.6201f && v[1] <= -0.77f);
        }
        int drawn = fx().size();
        buffers.clear();
        // A direct render call draws as many vertices as the whole frame did, so the frame drew
        // the effects once.
        FxManager.render(new PoseStack(), eye, 0.5f);
        assertEquals(fx().size(), drawn, "drawn at AFTER_PARTICLES only");
    }

    @Test
    void effectsFadeInAndOutBeamsFaster() {
        KingFx.circle(level, feet, 2f, 20, FxType.DANGER);
        KingFx.beam(level, feet, feet.m_82520_(6, 1, 2), 0.5f, 0f, 20, FxType.SKY);
        // The ticks add up, so frames fall at ages 0, 4 and 18 of a 20-tick life, each at partial
        // tick 0.5; the first column is the circle's alpha, the second the beam's, which fades in
        // and out faster.
        float[][] want = {{0.9f * 0.125f, 0.9f * 0.25f}, {0.9f, 0.9f}, {0.9f * 0.3f, 0.9f * 0.75f}};
        int[] ticks = {0, 4, 14};
        for (int i = 0; i < 3; i++) {
            tick(ticks[i]);
            frame();
            assertEquals(want[i][0], maxAlpha(fx()), 1e-5);
            assertEquals(want[i][1], maxAlpha(glow()), 1e-5);
        }
    }

    @Test
    void shakeMovesTheCameraByDistanceLifeAndMultiplier() {
        // With a 10-tick life, after 5 ticks and partial 0.5 the old shake has 0.45 of its life
        // left and the new one 0.95, so the new offsets are the old times 0.95 / 0.45.
        KingFx.shake(level, eye, 1f, 10f, 10);
        tick(5);
        float[] old = frame();
        KingFx.shake(level, eye, 1f, 10f, 10);
        float[] both = frame();
        assertTrue(shaken(both));
        float[] fresh = new float[3], half = new float[3];
        for (int i = 0; i < 3; i++) {
            fresh[i] = both[i] - old[i];
            half[i] = both[i] / 2;
        }
        assertArrayEquals(fresh, scale(old, 0.95f / 0.45f), 1e-4f, "life 0.45 against 0.95");
        // At x 13 the player is 5 from the shakes' radius of 10, so both give half their offsets.
        player.m_6034_(13, 64, 0);
        assertArrayEquals(half, frame(), 1e-4f, "half the strength halfway out");
        // A multiplier of 2 doubles the halved offsets back to their values at zero distance.
        KingClientConfig.CAMERA_SHAKE.set(2.0);
        assertArrayEquals(both, frame(), 1e-4f);
        // At x 18.5 the player is 10.5 away, beyond the radius of 10.
        player.m_6034_(18.5, 64, 0);
        assertArrayEquals(new float[3], frame(), "beyond the radius");
        player.m_6034_(8, 64, 0);
        KingClientConfig.CAMERA_SHAKE.set(0.0);
        assertArrayEquals(new float[3], frame());
    }

    static float[] scale(float[] a, float s) {
        return new float[]{a[0] * s, a[1] * s, a[2] * s};
    }

    @Test
    void disabledFxDropsNewEffectsButNotShakes() {
        // With effects off, the circle and beam are dropped, but the shake still moves the camera.
        KingClientConfig.ENABLE_FX.set(false);
        KingFx.circle(level, feet, 2f, 20, FxType.DANGER);
        KingFx.beam(level, feet, feet.m_82520_(6, 1, 2), 0.5f, 0f, 20, FxType.SKY);
        KingFx.shake(level, eye, 1f, 10f, 10);
        assertTrue(shaken(frame()));
        assertTrue(fx().isEmpty() && glow().isEmpty());
    }

    @Test
    void loggingOutClearsEffectsAndShakes() {
        KingFx.circle(level, feet, 2f, 20, FxType.DANGER);
        KingFx.beam(level, feet, feet.m_82520_(6, 1, 2), 0.5f, 0f, 20, FxType.SKY);
        KingFx.shake(level, eye, 1f, 10f, 10);
        // Disconnecting and reconnecting leaves no effect and no shake behind.
        mc.disconnect();
        mc.connect(player);
        assertArrayEquals(new float[3], frame());
        assertTrue(fx().isEmpty() && glow().isEmpty());
    }
}
