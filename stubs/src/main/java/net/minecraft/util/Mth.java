// Stand-in for Minecraft's Mth: small float/double math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /**
     * Exact sine; Minecraft's uses a lookup table, so results differ slightly.
     */
    public static float m_14031_(float rad) { return (float) Math.sin(rad); }

    public static float m_14116_(float f) { return (float) Math.sqrt(f); }

    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
}
