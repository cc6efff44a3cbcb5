package unnamed;

/**
 * Sine and cosine of each whole degree 0..359 in 20-bit fixed point; the first instance fills them.
 */
public final class MathTables {
    public static long[] sin;
    public static long[] cos;

    public MathTables() {
        // Only the first instance fills the tables; later ones keep them.
        if (sin != null) {
            return;
        }
        sin = new long[360];
        cos = new long[360];
        for (int a = 0; a < 360; a++) {
            // 1048576 is 2^20, so sin[90] is 1048576. The cast truncates toward zero.
            sin[a] = (long) (Math.sin(Math.toRadians(a)) * 1048576.0);
            cos[a] = (long) (Math.cos(Math.toRadians(a)) * 1048576.0);
        }
    }
}
