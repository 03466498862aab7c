/*
 * Keeps keyboard state as bitmasks. held tracks keys that are down now, and pending collects
 * presses since the last latch. latch, called once per frame, moves pending into justPressed. A
 * key pressed and released within one frame still counts as just pressed. The methods that change
 * state are synchronized because key events and the game loop both use it.
 */
package unnamed;

/* 按键状态：每帧锁存一次 */
public final class KeyState {
    /* 上 (方向键上 / 数字2) */
    public static final int dpadUpMask = 1 << 12 | 1 << 2;
    /* 下 (方向键下 / 数字8) */
    public static final int dpadDownMask = 1 << 13 | 1 << 8;
    /**
     * Each direction mask joins an arrow bit and a keypad digit: left is bit 14 and '4', right is
     * bit 15 and '6'.
     */
    public static final int dpadLeftMask = 1 << 14 | 1 << 4;
    public static final int dpadRightMask = 1 << 15 | 1 << 6;
    /**
     * Fire is bit 16 or '5'.
     */
    public static final int fireMask = 1 << 16 | 1 << 5;
    /* '*' 键 */
    public static final int starMask = 1 << 10;

    private static int held;
    private static int justPressed;
    private static int pending;

    public static boolean isJustPressed(int mask) {
        return (justPressed & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    public static boolean anyJustPressed() {
        // -1 has every bit set, so any key counts.
        return isJustPressed(-1);
    }

    public static synchronized void reset() {
        held = 0;
        justPressed = 0;
        pending = 0;
    }

    /* 每帧调用一次：本帧内按下过的键算作刚按下 */
    public static synchronized void latch() {
        justPressed = pending;
        pending = 0;
    }

    public static synchronized void press(int bit) {
        held |= bit;
        pending |= bit;
    }

    public static synchronized void release(int bit) {
        // Release does not clear pending, so a quick tap is still seen at the next latch.
        held &= ~bit;
    }
}
