/*
 * Random source whose nextInt(n) returns 0 for n <= 0, and otherwise the absolute value of
 * nextInt() % n, in 0..n-1.
 */
package unnamed;

import java.util.Random;

public final class GameRandom extends Random {
    public GameRandom(long seed) {
        super(seed);
    }

    public final int nextInt(int n) {
        return n <= 0 ? 0 : Math.abs(nextInt() % n);
    }
}
