package com.belvolia.client.fx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Small vertex helpers shared by the primitives.
 *
 * <p>Every primitive here is emitted as quads. Triangles are emitted as
 * degenerate quads with two collapsed vertices.</p>
 */
public final class FxDraw {

    private FxDraw() {
    }

    /**
     * Colours are packed as 0xRRGGBB; anything above the low 24 bits is ignored, so 0x8FD6FF gives
     * red 143 / 255.
     */
    public static float r(int c) {
        return ((c >> 16) & 0xFF) / 255f;
    }

    public static float g(int c) {
        return ((c >> 8) & 0xFF) / 255f;
    }

    public static float b(int c) {
        return (c & 0xFF) / 255f;
    }

    /** One coloured vertex. */
    public static void v(VertexConsumer vc, Matrix4f m, double x, double y, double z, int rgb, float a) {
        // Alpha is clamped into 0..1, so faded or scaled alphas may be passed in without checks.
        vc.m_252986_(m, (float) x, (float) y, (float) z)
                .m_85950_(r(rgb), g(rgb), b(rgb), Mth.m_14036_(a, 0f, 1f))
                .m_5752_();
    }

    public static void quad(VertexConsumer vc, Matrix4f m,
                            double[] p1, double[] p2, double[] p3, double[] p4,
                            int rgb, float a) {
        v(vc, m, p1[0], p1[1], p1[2], rgb, a);
        v(vc, m, p2[0], p2[1], p2[2], rgb, a);
        v(vc, m, p3[0], p3[1], p3[2], rgb, a);
        v(vc, m, p4[0], p4[1], p4[2], rgb, a);
    }

    /** Degenerate quad standing in for a triangle. */
    public static void tri(VertexConsumer vc, Matrix4f m,
                           double[] p1, double[] p2, double[] p3, int rgb, float a) {
        // The third point is repeated, collapsing the fourth corner onto it.
        quad(vc, m, p1, p2, p3, p3, rgb, a);
    }

    /**
     * A flat ring (annulus) on the plane y = {@code cy}, with separate alpha
     * at the inner and outer edge.
     */
    public static void ring(VertexConsumer vc, Matrix4f m, double cx, double cy, double cz,
                            double rInner, double rOuter, int segments, int rgb,
                            float alphaInner, float alphaOuter) {
        // Each segment is one quad, inner-outer-outer-inner; zero segments draw nothing.
        for (int i = 0; i < segments; i++) {
            // The last segment ends at exactly 2π, closing the ring at angle 0.
            double a0 = Math.PI * 2D * i / segments;
            double a1 = Math.PI * 2D * (i + 1) / segments;
            double c0 = Math.cos(a0), s0 = Math.sin(a0);
            double c1 = Math.cos(a1), s1 = Math.sin(a1);

            v(vc, m, cx + c0 * rInner, cy, cz + s0 * rInner, rgb, alphaInner);
            v(vc, m, cx + c0 * rOuter, cy, cz + s0 * rOuter, rgb, alphaOuter);
            v(vc, m, cx + c1 * rOuter, cy, cz + s1 * rOuter, rgb, alphaOuter);
            v(vc, m, cx + c1 * rInner, cy, cz + s1 * rInner, rgb, alphaInner);
        }
    }

    /**
     * A vertical cylindrical shell — a wall, not a disc.
     */
    public static void wall(VertexConsumer vc, Matrix4f m, double cx, double cy, double cz,
                            double radius, double height, int segments, int rgb,
                            float alphaBottom, float alphaTop) {
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2D * i / segments;
            double a1 = Math.PI * 2D * (i + 1) / segments;
            double x0 = cx + Math.cos(a0) * radius, z0 = cz + Math.sin(a0) * radius;
            double x1 = cx + Math.cos(a1) * radius, z1 = cz + Math.sin(a1) * radius;

            // Each panel runs bottom-bottom-top-top, matching the quad order used in ring().
            v(vc, m, x0, cy, z0, rgb, alphaBottom);
            v(vc, m, x1, cy, z1, rgb, alphaBottom);
            v(vc, m, x1, cy + height, z1, rgb, alphaTop);
            v(vc, m, x0, cy + height, z0, rgb, alphaTop);
        }
    }

    /**
     * Helical ribbons rising along the Y axis. Built from quads, so it needs no
     * line rendering.
     *
     * @param bands    number of interleaved strands
     * @param twist    rotation per metre of height, rad
     * @param phase    rotation applied by the caller, rad
     * @param span     vertical thickness of the ribbon, m
     * @param segments steps along the height of each strand
     */
    public static void spiral(VertexConsumer vc, Matrix4f m, double cx, double cy, double cz,
                              double rBottom, double rTop, double height, int bands,
                              double twist, double phase, double span, int segments,
                              int rgb, float alpha) {
        for (int band = 0; band < bands; band++) {
            // Strands are spaced evenly around the axis: 3 bands start 120 degrees apart, shifted
            // by phase.
            double a0 = Math.PI * 2D * band / bands + phase;

            for (int i = 0; i < segments; i++) {
                double t0 = (double) i / segments;
                double t1 = (double) (i + 1) / segments;

                double y0 = t0 * height, y1 = t1 * height;
                // Radius moves from rBottom at the base to rTop at the top of the strand.
                double r0 = Mth.m_14139_(t0, rBottom, rTop);
                double r1 = Mth.m_14139_(t1, rBottom, rTop);
                // Rotation grows with height: twist 0.5 over a height of 4 turns the strand 2 rad.
                double ang0 = a0 + y0 * twist;
                double ang1 = a0 + y1 * twist;

                // Alpha fades towards the ends so the strand does not end abruptly.
                float fa0 = (float) (alpha * Math.sin(Math.PI * t0));
                float fa1 = (float) (alpha * Math.sin(Math.PI * t1));

                double x00 = cx + Math.cos(ang0) * r0, z00 = cz + Math.sin(ang0) * r0;
                double x10 = cx + Math.cos(ang1) * r1, z10 = cz + Math.sin(ang1) * r1;

                // Vertical ribbon: lower edge opaque, upper edge faded.
                v(vc, m, x00, cy + y0, z00, rgb, fa0);
                v(vc, m, x10, cy + y1, z10, rgb, fa1);
                // The upper edge keeps a fifth of the lower edge's alpha.
                v(vc, m, x10, cy + y1 + span, z10, rgb, fa1 * 0.2f);
                v(vc, m, x00, cy + y0 + span, z00, rgb, fa0 * 0.2f);
            }
        }
    }

    /**
     * A crystal: octahedron with semi-axes rx, ry, rz, oriented by the matrix.
     */
    public static void octahedron(VertexConsumer vc, Matrix4f m,
                                  double rx, double ry, double rz,
                                  int rgb, float alpha, int tipRgb, float tipAlpha) {
        double[] top = {0, ry, 0};
        double[] bottom = {0, -ry, 0};
        // The four equator points lie in the XZ plane, one on each axis direction.
        double[][] mid = {
                {rx, 0, 0},
                {0, 0, rz},
                {-rx, 0, 0},
                {0, 0, -rz}
        };

        for (int i = 0; i < 4; i++) {
            double[] a = mid[i];
            // Wraps so the last face joins the fourth equator point back to the first.
            double[] b = mid[(i + 1) % 4];
            // Each face is a degenerate quad; the tip carries its own colour.
            v(vc, m, top[0], top[1], top[2], tipRgb, tipAlpha);
            v(vc, m, a[0], a[1], a[2], rgb, alpha);
            v(vc, m, b[0], b[1], b[2], rgb, alpha);
            v(vc, m, b[0], b[1], b[2], rgb, alpha);

            // The lower face lists b before a, because mirroring a face across the equator flips
            // its winding; this keeps every face wound the same way seen from outside.
            v(vc, m, bottom[0], bottom[1], bottom[2], tipRgb, tipAlpha);
            v(vc, m, b[0], b[1], b[2], rgb, alpha);
            v(vc, m, a[0], a[1], a[2], rgb, alpha);
            v(vc, m, a[0], a[1], a[2], rgb, alpha);
        }
    }
}
