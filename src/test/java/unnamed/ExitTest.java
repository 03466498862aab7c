package unnamed;

import org.junit.Assert;
import org.junit.Test;
import org.microemu.MIDletBridge;

/* exit — yes (UP from the default "no") shows the exit screen, then the MIDlet is destroyed */
public class ExitTest {
    public static class Yes implements Runnable {
        public void run() {
            Phone.awaitMenu();
            // UP from the first menu item reaches exit; the second UP below moves from the default
            // "no" to "yes".
            Phone.menuKey(Phone.UP);
            Phone.key(Phone.OK);
            Phone.await(6, 3000);
            Phone.menuKey(Phone.UP);
            Phone.key(Phone.OK);
            Phone.await(13, 3000);
            Phone.awaitClosed();
        }
    }

    @Test
    public void yesDestroysTheMidlet() throws Exception {
        Host.runGame(Yes.class);
        // Once destroyed, the emulator's current MIDlet is no longer the game's class.
        Assert.assertFalse("MIDlet destroyed", MIDletBridge.getCurrentMIDlet().getClass().getName().startsWith("GameEngine"));
    }
}
