/*
 * An integer atan2 that returns degrees in screen coordinates, with y pointing down. A table of
 * tan for whole degrees 0 to 45, scaled by 65536, is built once at class load. angleDegrees
 * reduces the vector to a ratio of at most 1, looks up the nearest degree, and then mirrors the
 * result into the right quadrant.
 */
package unnamed;

/**
 * 整数角度计算 (CLDC 没有 Math.atan2)
 */
public final class FixedMath {

    // tan(k度) * 65536, k = 0..45
    private static final long[] TAN = new long[46];

    static {
        for (int k = 0; k < 46; k++) {
            TAN[k] = (long) (Math.tan(Math.toRadians(k)) * 65536.0 + 0.5);
        }
    }

    // 屏幕坐标下 (y 向下，顺时针) 的 atan2，单位为度，范围 [0,360)
    public static int angleDegrees(int dy, int dx) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        long ax = Math.abs((long) dx);
        long ay = Math.abs((long) dy);
        // The smaller side is divided by the larger, so the 16.16 ratio stays at or below 65536.
        // For steep vectors the complement is taken: dx 0, dy 5 gives 90 - 0 = 90.
        int deg = ay <= ax ? atanDeg((ay << 16) / ax) : 90 - atanDeg((ax << 16) / ay);
        if (dx < 0) {
            // A negative dx mirrors the angle across 90; then a negative dy mirrors it across 180.
            // For dx -1, dy -1 the value goes 45, then 135, then 225.
            deg = 180 - deg;
        }
        if (dy < 0) {
            deg = 360 - deg;
        }
        // Maps 360 to 0, which occurs when dy < 0 but the angle rounds to 0.
        return deg % 360;
    }

    private static int atanDeg(long ratio) {
        int k = 0;
        // Finds the largest k with TAN[k] <= ratio.
        while (k < 45 && TAN[k + 1] <= ratio) {
            k++;
        }
        // Moves to k+1 when the ratio is nearer the next table entry, so the result is rounded
        // rather than truncated.
        if (k < 45 && ratio - TAN[k] > TAN[k + 1] - ratio) {
            k++;
        }
        return k;
    }
}
