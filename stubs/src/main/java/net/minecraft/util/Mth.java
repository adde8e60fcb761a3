// Stand-in for Minecraft's Mth (the game can't be had here): small math helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0f;
    public static final float RAD_TO_DEG = 180.0f / PI;

    private Mth() {
    }

    /**
     * Calls Math.sin directly, whereas Minecraft's Mth.sin reads a precomputed lookup table, so
     * results can differ slightly from the game's.
     */
    public static float sin(float x) {
        return (float) Math.sin(x);
    }

    public static float cos(float x) {
        return (float) Math.cos(x);
    }

    public static int floor(double x) {
        return (int) Math.floor(x);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    public static float positiveModulo(float x, float m) {
        return (x % m + m) % m;
    }

    public static double wrapDegrees(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

}
