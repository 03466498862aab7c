/*
 * Calls KeyState and SplashScreen directly to check the edge cases of per-frame key latching and
 * the return codes of the start-up sound question.
 */
package unnamed;

import org.junit.Test;

/* Engine core: keys are latched once per frame; the start-up sound question answers once */
public class KeyStateTest {
    public static class Latch implements Runnable {
        public void run() {
            // Pressed and released before any latch: the latch still records the press, but the
            // key no longer counts as held.
            KeyState.press(Phone.FIRE);
            KeyState.release(Phone.FIRE);
            KeyState.latch();
            Phone.check(KeyState.isJustPressed(KeyState.fireMask) && !KeyState.isHeld(KeyState.fireMask), "a tap between two frames counts");
            KeyState.latch();
            Phone.check(!KeyState.anyJustPressed(), "... for one frame only");
            KeyState.press(Phone.UP);
            KeyState.latch();
            // Two latches while the key stays down: the first frame reports the press, the second
            // only the hold.
            KeyState.latch();
            Phone.check(KeyState.isHeld(KeyState.dpadUpMask) && !KeyState.isJustPressed(KeyState.dpadUpMask), "a held key: pressed on its first frame only");
            Phone.check(SplashScreen.update() == 0, "the sound question waits");
            // Until answered, update returns 0; after a skip it returns 2, and after a start
            // request it keeps returning 3.
            SplashScreen.requestSkip();
            Phone.check(SplashScreen.update() == 2, "no: 2, once");
            SplashScreen.requestStart();
            Phone.check(SplashScreen.update() == 3 && SplashScreen.update() == 3, "then 3: done");
        }
    }

    @Test
    public void latchesOncePerFrame() throws Exception {
        Host.run(Latch.class);
    }
}
