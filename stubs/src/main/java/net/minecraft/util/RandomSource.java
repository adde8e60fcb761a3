// Stand-in for Minecraft's RandomSource (the game can't be had here): a seeded 48-bit linear congruential generator.
package net.minecraft.util;

/**
 * Has fewer methods than Minecraft's RandomSource: there is no nextGaussian, fork or
 * nextIntBetweenInclusive here.
 */
public interface RandomSource {
    static RandomSource create() {
        return new Lcg(System.nanoTime() ^ Double.doubleToLongBits(Math.random()));
    }

    static RandomSource create(long seed) {
        return new Lcg(seed);
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    default double triangle(double center, double spread) {
        return center + spread * (nextDouble() - nextDouble());
    }

    final class Lcg implements RandomSource {
        private static final long MULT = 0x5DEECE66DL, ADD = 0xBL, MASK = (1L << 48) - 1;
        private long seed;
        private double nextGaussian = Double.NaN;

        Lcg(long seed) {
            setSeed(seed);
        }

        @Override
        public void setSeed(long seed) {
            this.seed = (seed ^ MULT) & MASK;
            this.nextGaussian = Double.NaN;
        }

        private int next(int bits) {
            seed = (seed * MULT + ADD) & MASK;
            return (int) (seed >> (48 - bits));
        }

        @Override
        public int nextInt() {
            return next(32);
        }

        @Override
        public int nextInt(int bound) {
            if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
            if ((bound & -bound) == bound) return (int) ((long) bound * next(31) >> 31);
            int bits, val;
            do {
                bits = next(31);
                val = bits % bound;
            } while (bits - val + (bound - 1) < 0);
            return val;
        }

        @Override
        public long nextLong() {
            return ((long) next(32) << 32) + next(32);
        }

        @Override
        public boolean nextBoolean() {
            return next(1) != 0;
        }

        @Override
        public float nextFloat() {
            return next(24) / (float) (1 << 24);
        }

        @Override
        public double nextDouble() {
            return (((long) next(26) << 27) + next(27)) * 0x1.0p-53;
        }
    }
}
