package net.minecraft.util;

/** Stand-in for Minecraft's Mth, under the runtime names the mod calls. */
public final class Mth {
    private Mth() {
    }

    /** floor */
    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    /** clamp (double) */
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp (float) */
    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    /** sin */
    public static float m_14031_(float v) {
        return (float) Math.sin(v);
    }

    /** cos */
    public static float m_14089_(float v) {
        return (float) Math.cos(v);
    }

    /** atan2(y, x) */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    /** wrapDegrees to [-180, 180) */
    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** lerp(t, a, b) */
    public static double m_14139_(double t, double a, double b) {
        return a + t * (b - a);
    }
}
