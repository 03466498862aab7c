/*
 * Plays story mode from an empty save through the prologue chapters to stage 1-1 and back to the
 * map, then returns to the title with that save to check that new game asks before overwriting and
 * that continue resumes at 1-2 with the saved score. The static story helper moves the game on,
 * tapping through any playing chapter, until a target stage or the map is reached.
 */
package unnamed;

import org.junit.Test;

/* Jobs 9 and 17: story mode from a new game through the prologue (nightmare, wakeup) to stage 1-1 and its scene;
   with a save, new game asks to overwrite (no keeps it) and continue resumes slot 1 */
public class StoryTest {
    static int scene() {
        return Phone.getInt(Phone.screen(), "currentState");
    }

    /* frames, OK tapped while a chapter plays, until `stage` is loaded and playing, or until the stage map */
    static void story(int stage, int max) {
        // A negative stage means stop on scene 11, the stage map; otherwise stop once stageIndex
        // equals stage and scene 2 is showing.
        for (int i = 0; i < max && !(stage < 0 ? scene() == 11 : StageManager.stageIndex == stage && scene() == 2); i++) {
            // FIRE goes only on even iterations while a chapter plays; every other iteration taps
            // key code 0, so presses stay separate.
            Phone.tap(StoryManager.isPlaying() && i % 2 == 0 ? Phone.FIRE : 0);
        }
    }

    public static class NewGame implements Runnable {
        public void run() {
            Phone.bootToMenu();
            Phone.tap(Phone.FIRE, 10);
            Phone.tap(Phone.FIRE, 10);
            // Scene 7, the difficulty choice, comes straight away only when there is no save.
            Phone.check(scene() == 7, "no save: difficulty first");
            Phone.tap(Phone.FIRE, 10);
            Phone.tap(Phone.UP, 5);
            Phone.tap(Phone.FIRE, 5);
            Phone.check(scene() == 32, "prologue yes: the story text scrolls");
            Phone.tap(Phone.OK);
            story(15, 300);
            Phone.check(StoryManager.isPlaying(), "the nightmare's chapter 0 plays");
            story(19, 2000);
            Phone.check(StageManager.stageIndex == 19, "the nightmare's chapter 1 ends it (FlagEvent): wakeup");
            story(-1, 2000);
            byte[] save = SaveStore.loadRecord((byte) 1);
            // Record 1 must start with bytes 0, 0, 1 after the wakeup chapter.
            Phone.check(scene() == 11 && save[0] == 0 && save[1] == 0 && save[2] == 1, "wakeup ends on the map of 1-1, saved");
            Phone.tap(Phone.FIRE);
            // Scene 6 is the stage name card: wait for it to come up, then for it to go.
            for (int i = 0; i < 300 && scene() != 6; i++) {
                Phone.frame();
            }
            for (int i = 0; i < 100 && scene() == 6; i++) {
                Phone.frame();
            }
            Phone.check(StageManager.stageIndex == 0 && StoryManager.isPlaying(), "1-1 after its name card, its scene playing");
            Phone.fight(2000);
            Phone.check(!StoryManager.isPlaying() && GameObject.isCountingDown(), "scene over, stage cleared");
            for (int i = 0; i < 300 && !GameObject.isReadyForInput(); i++) {
                Phone.frame();
            }
            Phone.tap(Phone.FIRE, 5);
            int score = Player2.totalScore;
            Phone.check(scene() == 11 && score > 0, "on to the map of 1-2");
            Phone.tap(Phone.BACK, 10);
            StageManager.resetStage();
            // resetStage then loadProgress, so the menu below works from the progress read back
            // from the save.
            StageManager.loadProgress();
            Phone.tap(Phone.FIRE, 10);
            Phone.check(scene() == 10, "a save: new game or continue");
            Phone.tap(Phone.UP, 5);
            Phone.tap(Phone.FIRE, 10);
            Phone.check(scene() == 23, "new game asks to overwrite");
            // FIRE on the overwrite prompt answers no, back to scene 10 with the save kept.
            Phone.tap(Phone.FIRE, 10);
            Phone.check(scene() == 10, "no: back, the save kept");
            Phone.tap(Phone.FIRE, 5);
            Phone.tap(Phone.FIRE);
            story(1, 400);
            Phone.check(StageManager.stageIndex == 1 && Player2.totalScore == score, "continue: 1-2 with the saved score");
            StoryManager.loadChapter(9);
            // Chapter 9 has no file, so loading it leaves nothing playing.
            Phone.check(!StoryManager.isPlaying(), "a chapter without its file does not play");
        }
    }

    @Test
    public void newGameThroughPrologueAndContinue() throws Exception {
        Host.run(NewGame.class);
    }
}
