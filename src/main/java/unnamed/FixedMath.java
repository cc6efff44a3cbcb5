package unnamed;

import java.util.Random;

/**
 * 20-bit fixed point: a value v stands for v / 2^20.
 */
public final class FixedMath {
    private static Random random = new Random();

    public static long mul(long a, long b) {
        // The product has 40 fraction bits and the shift brings it back to 20, e.g. 0.5 * 0.5:
        // 524288 * 524288 >> 20 = 262144, which is 0.25.
        return (a * b) >> 20;
    }

    /**
     * Integer square root, rounded down.
     */
    public static long sqrt(long value) {
        if (value <= 0) {
            return 0;
        }
        // The double square root can be one off for large values; the two loops correct it either
        // way.
        long x = (long) Math.sqrt(value);
        while (x * x > value) {
            x--;
        }
        while ((x + 1) * (x + 1) <= value) {
            x++;
        }
        return x;
    }

    /**
     * 0..n-1.
     */
    public static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        // Masking the sign bit keeps the remainder in 0..n-1.
        return (random.nextInt() & 0x7fffffff) % n;
    }
}
