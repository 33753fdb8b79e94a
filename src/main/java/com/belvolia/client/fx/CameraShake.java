package com.belvolia.client.fx;

import com.belvolia.config.KingClientConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * A camera that can feel what the King does to the fight.
 *
 * <p>Shake is added at the world position, so it is only felt when the player
 * is actually close to the impact.</p>
 */
public final class CameraShake {

    private static final List<Shake> SHAKES = new ArrayList<>();

    /** Monotonic clock, advanced once per client tick. */
    private static int clock;

    private CameraShake() {
    }

    /**
     * @param intensity peak strength at the epicentre
     * @param radius    metres, beyond which nothing is felt
     * @param duration  ticks
     */
    public static void add(Vec3 pos, float intensity, float radius, int duration) {
        // Duration is at least 1, so the life fraction in strength() never divides by zero.
        SHAKES.add(new Shake(pos, intensity, radius, Math.max(1, duration)));
    }

    public static void tick() {
        clock++;
        Iterator<Shake> it = SHAKES.iterator();
        while (it.hasNext()) {
            Shake s = it.next();
            s.age++;
            // A shake is removed once its age reaches its duration, so it lasts exactly that many
            // ticks.
            if (s.age >= s.duration) it.remove();
        }
    }

    public static void clear() {
        SHAKES.clear();
    }

    /**
     * Total shake strength at the camera, already folded with the config
     * multiplier. Zero when disabled.
     */
    public static float strength(Vec3 cam, float partial) {
        double mult = KingClientConfig.CAMERA_SHAKE.get();
        if (mult <= 0 || SHAKES.isEmpty()) return 0f;

        float total = 0f;
        for (Shake s : SHAKES) {
            double d = s.pos.m_82554_(cam);
            // Only shakes whose radius reaches the camera count; a radius of 0 is never felt.
            if (d >= s.radius) continue;
            // Partial tick smooths the fade: age 5 of 10 at partial 0.5 gives life 0.45.
            float life = 1f - (s.age + partial) / s.duration;
            if (life <= 0) continue;
            // Stronger when close.
            double falloff = 1.0 - d / s.radius;
            // Intensity 0.35 at half the radius with full life adds 0.175.
            total += (float) (s.intensity * life * falloff);
        }
        // Clamp so several shakes at once cannot make the camera unusable.
        return (float) (Math.min(total, 2.5f) * mult);
    }

    /** Monotonic clock in ticks (driven by {@link #tick()}). */
    public static float time(float partial) {
        // The clock is never reset, not even by clear().
        return clock + partial;
    }

    // =========================================================================

    private static final class Shake {
        final Vec3 pos;
        final float intensity;
        final float radius;
        final int duration;
        int age;

        Shake(Vec3 pos, float intensity, float radius, int duration) {
            this.pos = pos;
            this.intensity = intensity;
            this.radius = radius;
            this.duration = duration;
        }
    }
}
