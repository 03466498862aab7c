/*
 * Runs the real game, picks the second main-menu item and confirms it, then checks through the
 * emulator's message listener that the closing game asked the phone to open the portal address.
 */
package unnamed;

import org.junit.Assert;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/* more games — yes closes the game and asks the phone to open the portal URL */
public class MoreGamesTest implements MessageListener {
    /**
     * Static, so the text that showMessage appends during the game run is still there for the
     * assertion afterwards.
     */
    static String asked = "";

    public void showMessage(int level, String title, String text, Throwable t) {
        asked += text;
    }

    public static class Yes implements Runnable {
        public void run() {
            // Set before the menu is reached, so the confirmation uses the local address.
            SplashScreen.portalUrl = "http://localhost:8000/";
            Phone.awaitMenu();
            Phone.menuKey(Phone.DOWN);
            Phone.key(Phone.OK);
            Phone.await(1, 3000);
            Phone.menuKey(Phone.OK);
            Phone.awaitClosed();
        }
    }

    @Test
    public void yesQuitsAndOpensPortal() throws Exception {
        Message.addListener(this);
        Host.runGame(Yes.class);
        Assert.assertTrue(asked, asked.indexOf("http://localhost:8000/") >= 0);
    }
}
