package unnamed;

import org.junit.Test;

/* clearing 4-3 in story mode plays the ending of the score's tier to its FlagEvent, then the staff roll (BACK
   skips it), M134 for a run without deaths, name entry, the high-score table and the title */
public class EndingTest {
    /**
     * The scene is the GameScene's currentState, not the screen's state.
     */
    static int scene() {
        return Phone.getInt(Phone.screen(), "currentState");
    }

    static void until(int state, int max) {
        for (int i = 0; i < max && scene() != state; i++) {
            // FIRE every second frame only while a story scene plays, advancing its dialogue;
            // otherwise empty frames.
            Phone.tap(StoryManager.isPlaying() && i % 2 == 0 ? Phone.FIRE : 0);
        }
        Phone.check(scene() == state, "scene " + state);
    }

    public static class Endings implements Runnable {
        public void run() {
            // Each score picks a tier; the ending stage index of tier t is endings[t].
            int[] scores = {100000, 300000, 600000};
            int[] endings = {16, 18, 17};
            Phone.bootToMenu();
            for (int t = 0; t < 3; t++) {
                Phone.tap(Phone.FIRE, 10);
                GameObject.setDifficulty(1);
                StageManager.resetStage();
                // 15 advances move the continue choice onto 4-3, stage index 14.
                for (int i = 0; i < 15; i++) {
                    StageManager.advanceMenu(true);
                }
                Player2.totalScore = scores[t];
                Phone.tap(Phone.FIRE, 10);
                Phone.tap(Phone.FIRE, 5);
                Phone.tap(Phone.FIRE);
                until(2, 400);
                Phone.check(StageManager.stageIndex == 14, "continue: 4-3");
                Phone.fight(3000);
                for (int i = 0; i < 300 && !GameObject.isReadyForInput(); i++) {
                    Phone.frame();
                }
                Phone.tap(Phone.FIRE);
                until(2, 400);
                Phone.check(StageManager.stageIndex == endings[t], "the ending of tier " + t);
                until(18, 2000);
                Phone.tap(0, 30);
                Phone.tap(Phone.BACK);
                // Only the first run unlocks M134, so only then does BACK land on scene 19 before
                // the table.
                Phone.check(scene() == (t == 0 ? 19 : 16), "roll skipped; M134 unlocked the first time");
                until(16, 200);
                Phone.frames(40);
                // These taps enter the name; the check below expects its first two bytes to be 1
                // and 26.
                Phone.tap(Phone.DOWN);
                Phone.tap(Phone.RIGHT);
                Phone.tap(Phone.UP);
                Phone.tap(Phone.FIRE);
                until(29, 10);
                // Read by reflection because the table fields are not reachable directly.
                byte[] name = ((byte[][]) Phone.get(Player2.class, "bestNames"))[0];
                Phone.check(((int[]) Phone.get(Player2.class, "bestScores"))[0] == Player2.totalScore && name[0] == 1 && name[1] == 26,
                        "the score on top of the table with its name");
                Phone.tap(Phone.OK);
                Phone.until(8, 5);
                Phone.check(Player2.hasWeapon(15), "M134 kept");
                for (int i = 0; i < 200 && Screen.isScrolling(); i++) {
                    Phone.frame();
                }
                Phone.tap(Phone.FIRE);
                Phone.until(0, 5);
                Phone.frames(20);
            }
        }
    }

    @Test
    public void endingsByTier() throws Exception {
        Host.run(Endings.class);
    }
}
