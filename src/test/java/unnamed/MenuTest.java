package unnamed;

import org.junit.Test;

/* main menu — each item opens its page, BACK comes back; BACK on the menu returns to the title */
public class MenuTest {
    public static class Items implements Runnable {
        public void run() {
            Phone.bootToMenu();
            int[] pages = {9, 1, 2, 3, 4, 5, 6};
            for (int i = 0; i < pages.length; i++) {
                // BACK returns to the first item, so i DOWN taps reach item i; pages[i] is the
                // state that item opens.
                for (int d = 0; d < i; d++) {
                    Phone.tap(Phone.DOWN);
                }
                Phone.tap(Phone.OK, 20);
                Phone.check(Phone.state() == pages[i], "item " + i + " opens page " + pages[i]);
                Phone.tap(Phone.BACK, 20);
                Phone.check(Phone.state() == 0, "BACK from page " + pages[i]);
            }
            // BACK on the menu itself leaves for the title, state 8.
            Phone.tap(Phone.BACK);
            Phone.check(Phone.state() == 8, "BACK on the menu: the title");
        }
    }

    @Test
    public void eachItemOpensItsPage() throws Exception {
        Host.run(Items.class);
    }
}
