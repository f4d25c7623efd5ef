// Stand-in for Minecraft's RandomSource: a level's random numbers.
package net.minecraft.util;

import java.util.Random;

/**
 * Minecraft's RandomSource is an interface, but this class wraps java.util.Random.
 */
public class RandomSource {
    private final Random random;

    public RandomSource(long seed) { random = new Random(seed); }

    public int m_188503_(int bound) { return random.nextInt(bound); }

    public float m_188501_() { return random.nextFloat(); }

    public double m_188500_() { return random.nextDouble(); }
}
