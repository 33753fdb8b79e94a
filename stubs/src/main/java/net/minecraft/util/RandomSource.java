package net.minecraft.util;

import java.util.Random;

/** Stand-in for Minecraft's RandomSource, backed by java.util.Random. */
public class RandomSource {
    private final Random random;

    /**
     * RandomSource is an interface in Minecraft, a seeded class here.
     */
    public RandomSource(long seed) {
        random = new Random(seed);
    }

    /** nextBoolean */
    public boolean m_188499_() {
        return random.nextBoolean();
    }

    /** nextDouble */
    public double m_188500_() {
        return random.nextDouble();
    }

    /** nextFloat */
    public float m_188501_() {
        return random.nextFloat();
    }

    /** nextInt(n) */
    public int m_188503_(int n) {
        return random.nextInt(n);
    }
}
