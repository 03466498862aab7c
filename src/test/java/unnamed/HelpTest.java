/*
 * Opens the help page from the main menu and checks that page turns follow the entries of /help,
 * with LEFT from the first page wrapping to the last.
 */
package unnamed;

import org.junit.Test;

/* help — LEFT/RIGHT turn the pages of /help (round), each titled by its first line */
public class HelpTest {
    public static class Pages implements Runnable {
        public void run() {
            Phone.bootToMenu();
            for (int i = 0; i < 4; i++) {
                Phone.tap(Phone.DOWN);
            }
            Phone.tap(Phone.OK);
            Phone.check(Phone.state() == 4, "help");
            String[] help = Draw.loadText("/help");
            Phone.check(Screen.title.equals(title(help[0])), "page 1");
            Phone.tap(Phone.RIGHT);
            Phone.check(Screen.title.equals(title(help[1])), "RIGHT: page 2");
            Phone.tap(Phone.LEFT);
            // The first LEFT returns to page 1, and the second wraps round to the last entry.
            Phone.tap(Phone.LEFT);
            Phone.check(Screen.title.equals(title(help[help.length - 1])), "LEFT from page 1: the last page");
        }

        static String title(String page) {
            // The title is the text before the first '|', so an entry "操作说明|..." is titled "操作说明".
            return page.substring(0, page.indexOf('|'));
        }
    }

    @Test
    public void turnsPages() throws Exception {
        Host.run(Pages.class);
    }
}
