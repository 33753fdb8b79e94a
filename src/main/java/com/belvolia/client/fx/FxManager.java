/*
 * Client-side store and renderer for short-lived visual effects that arrive as FxPacket values.
 * accept sends shake packets to CameraShake and, only when ENABLE_FX is on, queues every other
 * packet in the shared ACTIVE list. tick ages each queued effect by one and drops it once its age
 * reaches the packet's duration, then advances CameraShake. render runs once per frame,
 * interpolating each effect's age by the partial tick: non-beam types go through the FX render
 * type, then beams go through GLOW. clear empties both the list and the shake state.
 */
package com.belvolia.client.fx;

import com.belvolia.config.KingClientConfig;
import com.belvolia.fx.FxType;
import com.belvolia.network.FxPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class FxManager {
    /**
     * Live effects in arrival order; accept appends, tick removes expired ones, and render reads
     * the list twice per frame without changing it.
     */
    private static final List<Fx> ACTIVE = new ArrayList<>();

    private FxManager() {
    }

    /**
     * A shake packet reuses a for its strength and is never stored here, so FX ticking and
     * rendering never see it.
     */
    public static void accept(FxPacket packet) {
        // type 5 is a camera shake; it bypasses the FX toggle
        if (packet.type() == FxType.SHAKE) {
            CameraShake.add(new Vec3(packet.x(), packet.y(), packet.z()),
                    packet.a(), packet.radius(), packet.duration());
            return;
        }
        if (!KingClientConfig.ENABLE_FX.get()) {
            return;
        }
        // Each queued packet is wrapped with age 0, so its first tick brings it to age 1.
        ACTIVE.add(new Fx(packet));
    }

    public static void tick() {
        Iterator<Fx> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Fx fx = it.next();
            fx.age++;
            // An effect with duration 20 survives 20 ticks (age 20 removes it); a duration of 0 or
            // less is removed on its first tick and is only drawn if a frame renders before then.
            if (fx.age >= fx.packet.duration()) {
                it.remove();
            }
        }
        // Shakes are advanced even when ACTIVE is empty or FX are disabled.
        CameraShake.tick();
    }

    public static void clear() {
        ACTIVE.clear();
        CameraShake.clear();
    }

    public static void render(PoseStack ps, Vec3 cam, float partial) {
        // With nothing queued, neither batch is requested, so beams and glow are skipped as well.
        if (ACTIVE.isEmpty()) {
            return;
        }
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer vc = buffers.m_6299_(FxRenderTypes.FX);

        ps.m_85836_();
        // Vertices are then given in world coordinates and come out camera-relative through this
        // matrix, which both passes share.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f matrix = ps.m_85850_().m_252922_();

        for (Fx fx : ACTIVE) {
            // Worked example with duration 20: at age 2.0, progress is 0.1 and fade is 0.5 ×
            // min(1, 18/5) = 0.5; at age 18.0, fade is 1 × 0.4 = 0.4. The max(1, …) guard avoids
            // dividing by zero when duration is 0.
            float age = fx.age + partial;
            float progress = Mth.m_14036_(age / Math.max(1, fx.packet.duration()), 0.0f, 1.0f);
            float fade = Math.min(1.0f, age / 4.0f) * Math.min(1.0f, (fx.packet.duration() - age) / 5.0f);
            fade = Mth.m_14036_(fade, 0.0f, 1.0f);

            // Shockwave and ripple fade by progress alone and ignore fade. BEAM and any unknown
            // type fall to the empty default here.
            switch (fx.packet.type()) {
                case FxType.CIRCLE -> drawCircle(vc, matrix, fx.packet, age, progress, fade);
                case FxType.LINE -> drawLine(vc, matrix, fx.packet, age, progress, fade);
                case FxType.FAN -> drawFan(vc, matrix, fx.packet, age, progress, fade);
                case FxType.SHOCKWAVE -> drawShockwave(vc, matrix, fx.packet, progress);
                case FxType.COLUMN -> drawColumn(vc, matrix, fx.packet, age, fade);
                case FxType.RIPPLE -> drawRipple(vc, matrix, fx.packet, progress);
                default -> {
                }
            }
        }

        // The FX batch is finished before the GLOW consumer is requested, so the two types are not
        // open at the same time.
        buffers.m_109912_(FxRenderTypes.FX);

        // beams (type 6) are drawn in a separate glow pass
        VertexConsumer glow = buffers.m_6299_(FxRenderTypes.GLOW);
        for (Fx fx : ACTIVE) {
            if (fx.packet.type() != FxType.BEAM) {
                continue;
            }
            float age = fx.age + partial;
            // Beams fade in and out over 2 ticks instead of 4 and 5, so a 6-tick beam is at full
            // alpha only at age 2 to 4.
            float fade = Math.min(1.0f, age / 2.0f) * Math.min(1.0f, (fx.packet.duration() - age) / 2.0f);
            drawBeam(glow, matrix, fx.packet, age, Mth.m_14036_(fade, 0.0f, 1.0f));
        }

        ps.m_85849_();
        buffers.m_109912_(FxRenderTypes.GLOW);
    }

    /**
     * Draws a solid rim of width 0.16 at the full radius. Inside it goes a translucent disc
     * growing to radius × progress, then a thin leading edge lifted 0.01 above the disc, then a
     * wall at the rim. Segment count scales with radius: r = 1.5 gives 15, raised to the minimum
     * 24; r = 5 gives 50.
     */
    private static void drawCircle(VertexConsumer vc, Matrix4f m, FxPacket p, float age, float progress, float fade) {
        double r = p.radius();
        int seg = Math.max(24, (int) (r * 10.0));
        float pulse = 0.0f;
        // Only in the last quarter of the lifetime does the disc brightness and wall height
        // oscillate, from 0.45 up to 0.85 for the wall.
        if (progress > 0.75f) {
            pulse = (float) (0.5 + 0.5 * Math.sin(age * 1.6));
        }
        FxDraw.ring(vc, m, p.x(), p.y(), p.z(), r - 0.16, r, seg, p.color(), 0.90f * fade, 0.90f * fade);
        FxDraw.ring(vc, m, p.x(), p.y(), p.z(), 0.0, r * progress, seg, p.color(),
                0.08f * fade, (0.28f + 0.30f * pulse) * fade);
        FxDraw.ring(vc, m, p.x(), p.y() + 0.01, p.z(), Math.max(0.0, r * progress - 0.12), r * progress, seg,
                p.color(), 0.70f * fade, 0.70f * fade);
        FxDraw.wall(vc, m, p.x(), p.y(), p.z(), r, 0.45 + 0.40 * pulse, seg, p.color(), 0.35f * fade, 0.0f);
    }

    /**
     * Draws a strip from the start (x, y, z) to the end (a, b, c), with width set by radius.
     * Direction and length use only X and Z, so a sloped line keeps the horizontal length.
     */
    private static void drawLine(VertexConsumer vc, Matrix4f m, FxPacket p, float age, float progress, float fade) {
        double sx = p.x();
        double sy = p.y();
        double sz = p.z();
        double dx = p.a() - sx;
        double dz = p.c() - sz;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Start and end points that coincide in X and Z give no direction to normalise, so nothing
        // is drawn.
        if (len < 0.001) {
            return;
        }
        double fx = dx / len;
        double fz = dz / len;
        double half = p.radius() * 0.5;
        // Rotates the horizontal direction by 90° and scales it to half the width, giving the
        // offset from centreline to each long edge.
        double px = -fz * half;
        double pz = fx * half;
        double ey = p.b();
        int color = p.color();

        FxDraw.quad(vc, m,
                new double[]{sx + px, sy, sz + pz},
                new double[]{p.a() + px, ey, p.c() + pz},
                new double[]{p.a() - px, ey, p.c() - pz},
                new double[]{sx - px, sy, sz - pz},
                color, 0.16f * fade);

        // Each bright edge strip spans 12% of the half-width and runs inward from its edge.
        double ex = px * 0.12;
        double ez = pz * 0.12;
        FxDraw.quad(vc, m,
                new double[]{sx + px, sy, sz + pz},
                new double[]{p.a() + px, ey, p.c() + pz},
                new double[]{p.a() + px - ex, ey, p.c() + pz - ez},
                new double[]{sx + px - ex, sy, sz + pz - ez},
                color, 0.85f * fade);
        FxDraw.quad(vc, m,
                new double[]{sx - px, sy, sz - pz},
                new double[]{p.a() - px, ey, p.c() - pz},
                new double[]{p.a() - px + ex, ey, p.c() - pz + ez},
                new double[]{sx - px + ex, sy, sz - pz + ez},
                color, 0.85f * fade);

        double spacing = 2.2;
        // Chevrons sit 2.2 apart and slide 0.45 per tick toward the end; at age 10 the shift is
        // 4.5 mod 2.2 = 0.1, so the first chevron is 0.1 from the start.
        double shift = (age * 0.45) % spacing;
        for (double d = shift; d < len; d += spacing) {
            double t = d / len;
            double cx = sx + dx * t;
            double cy = sy + (ey - sy) * t + 0.01;
            double cz = sz + dz * t;
            double tipX = cx + fx * 0.9;
            double tipZ = cz + fz * 0.9;
            double w = 0.18;
            // sin(πt) makes chevrons transparent at both ends and brightest mid-line.
            float a = 0.6f * fade * (float) Math.sin(Math.PI * t);
            FxDraw.quad(vc, m,
                    new double[]{cx + px * 0.7, cy, cz + pz * 0.7},
                    new double[]{tipX, cy, tipZ},
                    new double[]{tipX - fx * w, cy, tipZ - fz * w},
                    new double[]{cx + px * 0.7 - fx * w, cy, cz + pz * 0.7 - fz * w},
                    color, a);
            FxDraw.quad(vc, m,
                    new double[]{cx - px * 0.7, cy, cz - pz * 0.7},
                    new double[]{tipX, cy, tipZ},
                    new double[]{tipX - fx * w, cy, tipZ - fz * w},
                    new double[]{cx - px * 0.7 - fx * w, cy, cz - pz * 0.7 - fz * w},
                    color, a);
        }
    }

    private static void drawFan(VertexConsumer vc, Matrix4f m, FxPacket p, float age, float progress, float fade) {
        // Here a, b, c is the cone direction, not an end point; a zero vector draws nothing.
        Vec3 dir = new Vec3(p.a(), p.b(), p.c());
        if (dir.m_82556_() < 1.0e-6) {
            return;
        }
        dir = dir.m_82541_();
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 side = dir.m_82537_(up);
        // A direction straight up or down has no usable cross product with world up, so the X axis
        // stands in as the side vector.
        if (side.m_82556_() < 1.0e-4) {
            side = new Vec3(1, 0, 0);
        }
        side = side.m_82541_();
        Vec3 normalUp = side.m_82537_(dir).m_82541_();
        // extra is the half-angle in degrees; the cone spans twice that, and it is drawn as two
        // crossing sectors, one spread along side and one along normalUp.
        double half = Math.toRadians(p.extra());
        double length = p.radius();
        Vec3 origin = new Vec3(p.x(), p.y(), p.z());
        // this colour makes the wave bands travel outward instead of inward
        boolean outward = p.color() == FxType.DANGER;

        drawSector(vc, m, origin, dir, side, half, length, age, fade, p.color(), outward);
        drawSector(vc, m, origin, dir, normalUp, half, length, age, fade, p.color(), outward);
    }

    /**
     * Splits the sector into 16 slices across [-half, half]. Each slice is emitted as a quad whose
     * first and last vertices are both the origin, so it renders as a triangle fading from 0.20
     * alpha at the apex to 0.02 at the rim.
     */
    private static void drawSector(VertexConsumer vc, Matrix4f m, Vec3 origin, Vec3 dir, Vec3 axis, double half,
                                   double length, float age, float fade, int color, boolean outward) {
        int seg = 16;
        for (int i = 0; i < seg; i++) {
            double a0 = -half + (2.0 * half) * i / seg;
            double a1 = -half + (2.0 * half) * (i + 1) / seg;
            Vec3 d0 = dir.m_82490_(Math.cos(a0)).m_82549_(axis.m_82490_(Math.sin(a0)));
            Vec3 d1 = dir.m_82490_(Math.cos(a1)).m_82549_(axis.m_82490_(Math.sin(a1)));
            Vec3 p0 = origin.m_82549_(d0.m_82490_(length));
            Vec3 p1 = origin.m_82549_(d1.m_82490_(length));

            FxDraw.v(vc, m, origin.f_82479_, origin.f_82480_, origin.f_82481_, color, 0.20f * fade);
            FxDraw.v(vc, m, p0.f_82479_, p0.f_82480_, p0.f_82481_, color, 0.02f * fade);
            FxDraw.v(vc, m, p1.f_82479_, p1.f_82480_, p1.f_82481_, color, 0.02f * fade);
            FxDraw.v(vc, m, origin.f_82479_, origin.f_82480_, origin.f_82481_, color, 0.20f * fade);

            for (int k = 0; k < 4; k++) {
                // Four bands start a quarter of the length apart and advance 0.04 per tick, so
                // each cycles over 25 ticks; unless outward, the phase is mirrored so bands move
                // toward the origin.
                double phase = (k / 4.0 + age * 0.04) % 1.0;
                if (!outward) {
                    phase = 1.0 - phase;
                }
                double rr = length * phase;
                double w = 0.25;
                Vec3 q0 = origin.m_82549_(d0.m_82490_(rr));
                Vec3 q1 = origin.m_82549_(d1.m_82490_(rr));
                Vec3 q2 = origin.m_82549_(d1.m_82490_(rr + w));
                Vec3 q3 = origin.m_82549_(d0.m_82490_(rr + w));
                // Bands fade to zero at apex and rim; a band near the rim can reach 0.25 past
                // length, since rr + w is not clamped.
                float a = (float) (0.55 * fade * Math.sin(Math.PI * phase));
                FxDraw.v(vc, m, q0.f_82479_, q0.f_82480_, q0.f_82481_, color, a);
                FxDraw.v(vc, m, q1.f_82479_, q1.f_82480_, q1.f_82481_, color, a);
                FxDraw.v(vc, m, q2.f_82479_, q2.f_82480_, q2.f_82481_, color, a);
                FxDraw.v(vc, m, q3.f_82479_, q3.f_82480_, q3.f_82481_, color, a);
            }
        }
    }

    private static void drawShockwave(VertexConsumer vc, Matrix4f m, FxPacket p, float progress) {
        // Cubic ease-out makes the ring expand fast then slow: progress 0.5 gives ease 0.875, so
        // the radius is already 87.5% of its final size.
        float ease = 1.0f - (1.0f - progress) * (1.0f - progress) * (1.0f - progress);
        double r = p.radius() * ease;
        // Ring width shrinks linearly from 1.45 to 0.25, while the wall height drops from 1.8 to
        // 0.2 and alpha falls to zero.
        double width = 0.25 + 1.2 * (1.0f - progress);
        float a = 1.0f - progress;
        int seg = Math.max(32, (int) (p.radius() * 8.0f));
        FxDraw.ring(vc, m, p.x(), p.y(), p.z(), Math.max(0.0, r - width), r, seg, p.color(), 0.0f, 0.85f * a);
        FxDraw.wall(vc, m, p.x(), p.y(), p.z(), r, 1.6 * (1.0f - progress) + 0.2, seg, p.color(), 0.60f * a, 0.0f);
    }

    /**
     * extra is the column height here. The second spiral uses the CLOUD colour and negated
     * age-driven arguments, while the first uses positive ones.
     */
    private static void drawColumn(VertexConsumer vc, Matrix4f m, FxPacket p, float age, float fade) {
        double r = p.radius();
        double h = p.extra();
        FxDraw.spiral(vc, m, p.x(), p.y(), p.z(), r * 0.55, r * 1.25, h, 3, 0.32, age * 0.22, 1.40, 48, p.color(),
                0.55f * fade);
        FxDraw.spiral(vc, m, p.x(), p.y(), p.z(), r * 0.90, r * 1.60, h, 4, -0.22, -age * 0.15, 0.80, 48,
                FxType.CLOUD, 0.30f * fade);
        FxDraw.wall(vc, m, p.x(), p.y(), p.z(), r * 1.30, h * 0.35, 48, p.color(), 0.20f * fade, 0.0f);
        FxDraw.ring(vc, m, p.x(), p.y() + 0.03, p.z(), r * 0.20, r * 1.30, 48, p.color(), 0.0f, 0.35f * fade);
    }

    /**
     * Radius grows linearly with progress. The main ring trails up to 1.1 inside the front, and a
     * CLOUD-coloured band 0.35 wide sits just outside it.
     */
    private static void drawRipple(VertexConsumer vc, Matrix4f m, FxPacket p, float progress) {
        double r = p.radius() * progress;
        // Alpha stays at 1 until progress reaches about 0.286, where (1 − p) × 1.4 drops below 1,
        // then falls to 0 at the end.
        float a = Mth.m_14036_((1.0f - progress) * 1.4f, 0.0f, 1.0f);
        int seg = Math.max(32, (int) (r * 6.0));
        FxDraw.ring(vc, m, p.x(), p.y(), p.z(), Math.max(0.0, r - 1.1), r, seg, p.color(), 0.0f, 0.80f * a);
        FxDraw.ring(vc, m, p.x(), p.y() + 0.01, p.z(), r, r + 0.35, seg, FxType.CLOUD, 0.90f * a, 0.0f);
        FxDraw.wall(vc, m, p.x(), p.y(), p.z(), r, p.extra(), seg, p.color(), 0.55f * a, 0.0f);
        FxDraw.wall(vc, m, p.x(), p.y(), p.z(), Math.max(0.0, r - 0.6), p.extra() * 0.6, seg, FxType.CLOUD,
                0.30f * a, 0.0f);
    }

    /**
     * Draws a beam from (x, y, z) to (a, b, c) with half-width radius. extra sets how far interior
     * points may jitter off the straight line.
     */
    private static void drawBeam(VertexConsumer vc, Matrix4f m, FxPacket p, float age, float fade) {
        Vec3 from = new Vec3(p.x(), p.y(), p.z());
        Vec3 to = new Vec3(p.a(), p.b(), p.c());
        Vec3 axis = to.m_82546_(from);
        double len = axis.m_82553_();
        if (len < 0.001) {
            return;
        }
        Vec3 dir = axis.m_82490_(1.0 / len);
        Vec3 side = dir.m_82537_(new Vec3(0, 1, 0));
        if (side.m_82556_() < 1.0e-4) {
            side = new Vec3(1, 0, 0);
        }
        side = side.m_82541_();
        Vec3 up = side.m_82537_(dir).m_82541_();
        double width = p.radius();
        double jitter = p.extra();
        // One segment per 1.2 units of length, for example 6 for a length of 7.5; without jitter a
        // single straight segment is used.
        int steps = Math.max(1, (int) (len / 1.2));
        if (jitter <= 0.0) {
            steps = 1;
        }
        int frame = (int) (age * 0.6f);
        Vec3 prev = from;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 next = from.m_82549_(axis.m_82490_(t));
            // The last point is never offset, so the beam always ends exactly on its target.
            // Offsets depend on frame and index, so the zig-zag holds for about 1.7 ticks at a
            // time.
            if (jitter > 0.0 && i < steps) {
                double ox = hash(frame * 131 + i * 17) * jitter;
                double oy = hash(frame * 71 + i * 29 + 5) * jitter;
                next = next.m_82549_(side.m_82490_(ox)).m_82549_(up.m_82490_(oy));
            }
            // Three passes per segment: a wide faint halo at 1.8× width, the coloured body, and a
            // 0xFFFFFF core at 0.35× width.
            drawBeamPiece(vc, m, prev, next, side, up, width * 1.8, p.color(), 0.22f * fade);
            drawBeamPiece(vc, m, prev, next, side, up, width, p.color(), 0.60f * fade);
            drawBeamPiece(vc, m, prev, next, side, up, width * 0.35, 16777215, 0.90f * fade);
            prev = next;
        }
    }

    /**
     * Emits two quads crossing along the segment, one spread along side and one along up, so the
     * strip keeps visible width when seen edge-on to either.
     */
    private static void drawBeamPiece(VertexConsumer vc, Matrix4f m, Vec3 start, Vec3 end, Vec3 side, Vec3 up,
                                      double half, int color, float alpha) {
        Vec3 s = side.m_82490_(half);
        Vec3 u = up.m_82490_(half);
        FxDraw.quad(vc, m,
                new double[]{start.f_82479_ + s.f_82479_, start.f_82480_ + s.f_82480_, start.f_82481_ + s.f_82481_},
                new double[]{end.f_82479_ + s.f_82479_, end.f_82480_ + s.f_82480_, end.f_82481_ + s.f_82481_},
                new double[]{end.f_82479_ - s.f_82479_, end.f_82480_ - s.f_82480_, end.f_82481_ - s.f_82481_},
                new double[]{start.f_82479_ - s.f_82479_, start.f_82480_ - s.f_82480_, start.f_82481_ - s.f_82481_},
                color, alpha);
        FxDraw.quad(vc, m,
                new double[]{start.f_82479_ + u.f_82479_, start.f_82480_ + u.f_82480_, start.f_82481_ + u.f_82481_},
                new double[]{end.f_82479_ + u.f_82479_, end.f_82480_ + u.f_82480_, end.f_82481_ + u.f_82481_},
                new double[]{end.f_82479_ - u.f_82479_, end.f_82480_ - u.f_82480_, end.f_82481_ - u.f_82481_},
                new double[]{start.f_82479_ - u.f_82479_, start.f_82480_ - u.f_82480_, start.f_82481_ - u.f_82481_},
                color, alpha);
    }

    /**
     * Mixes n with multiplies and xor-shifts, then maps the low 16 bits to [-1, 1]: 0 gives -1.0
     * and 0xFFFF gives 1.0. Equal inputs always give equal outputs, which keeps beam jitter stable
     * within a frame index.
     */
    private static double hash(int n) {
        int x = n * 668265261;
        x ^= x >>> 15;
        x *= -2048144789;
        x ^= x >>> 13;
        return ((x & 0xFFFF) / 65535.0) * 2.0 - 1.0;
    }

    /**
     * Pairs an immutable packet with a tick counter that only tick increments.
     */
    private static final class Fx {
        final FxPacket packet;
        int age;

        Fx(FxPacket packet) {
            this.packet = packet;
        }
    }
}
