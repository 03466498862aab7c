package unnamed;

import org.junit.Test;

/* high scores — the table kept in record slot 3 is read at start-up and its rows slide in */
public class HighScoresTest {
    public static class Table implements Runnable {
        public void run() {
            SaveStore.initStore();
            int[] best = (int[]) Phone.get(Player2.class, "bestScores");
            // Saved to slot 3, then cleared in memory, so only the start-up read can bring 4321
            // back.
            best[0] = 4321;
            Player2.saveScores();
            best[0] = 0;
            Phone.bootToMenu();
            Phone.tap(Phone.DOWN);
            Phone.tap(Phone.DOWN);
            Phone.tap(Phone.OK, 20);
            Phone.check(Phone.state() == 2 && best[0] == 4321, "the saved table");
            int[] rows = (int[]) Phone.get(Player2.class, "resultOffsets");
            // An offset of 0 means the row has fully slid in; rows 0 and 4 are checked.
            Phone.check(rows[0] == 0 && rows[4] == 0, "its rows drawn in place");
        }
    }

    @Test
    public void showsSavedTable() throws Exception {
        Host.run(Table.class);
    }
}
