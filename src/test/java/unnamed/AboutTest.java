/*
 * Opens the about page from the main menu and checks that the text box holds the first entry of
 * /about, wrapped at 200 pixels.
 */
package unnamed;

import java.util.Arrays;

import org.junit.Test;

/* about — the /about text in the text box */
public class AboutTest {
    public static class Text implements Runnable {
        public void run() {
            Phone.bootToMenu();
            // Five DOWN taps from the first item reach the about entry, whose page is state 5.
            for (int i = 0; i < 5; i++) {
                Phone.tap(Phone.DOWN);
            }
            Phone.tap(Phone.OK);
            Phone.check(Phone.state() == 5, "about");
            Phone.check(Arrays.equals(Screen.wrappedLines, Draw.wrapText(Draw.loadText("/about")[0], 200)), "the /about text");
        }
    }

    @Test
    public void showsAboutText() throws Exception {
        Host.run(Text.class);
    }
}
