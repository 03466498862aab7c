/*
 * Declines the sound question, opens the options page with the stamina row unlocked and turns
 * music, sound effects and stamina on with keys. It then overwrites those values in memory and
 * checks that loadSettings restores them from the store.
 */
package unnamed;

import org.junit.Test;

/* options — sound declined at start-up; music, sound effects and (once bought) infinite stamina
   are set here, kept in record slot 0 and read back */
public class OptionsTest {
    public static class Rows implements Runnable {
        public void run() {
            Screen.start(null);
            // BACK answers the sound question no.
            Phone.tap(Phone.BACK);
            Phone.until(7, 40);
            SoundManager audio = Screen.audio;
            Phone.check(audio.musicOption == 0 && !audio.isPlayingBgm(), "no: music off");
            Phone.tap(Phone.FIRE);
            for (int i = 0; i < 200 && Screen.isScrolling(); i++) {
                Phone.frame();
            }
            Phone.tap(Phone.FIRE, 20);
            // Set before options opens, so the stamina row can be changed.
            Player2.silverUnlocked = true;
            for (int i = 0; i < 3; i++) {
                Phone.tap(Phone.DOWN);
            }
            Phone.tap(Phone.OK, 20);
            Phone.check(Phone.state() == 3, "options");
            // LEFT on the music row moves it from off to level 3.
            Phone.tap(Phone.LEFT);
            Phone.check(audio.musicOption == 3 && audio.isPlayingBgm(), "music on, loudest");
            Phone.tap(Phone.DOWN);
            Phone.tap(Phone.RIGHT);
            Phone.tap(Phone.DOWN);
            Phone.tap(Phone.RIGHT);
            Phone.check(audio.seEnabled && Player2.bonusFlag, "sound effects and infinite stamina on");
            Phone.tap(Phone.BACK);
            // With music and the stamina flag cleared in memory, the check after loadSettings
            // passes only with values read from the store.
            audio.applyMusicOption(0);
            Player2.bonusFlag = false;
            Screen.loadSettings();
            Phone.check(audio.musicOption == 3 && audio.seOption == 1 && Player2.bonusFlag, "read back from slot 0");
        }
    }

    @Test
    public void setSavedAndReadBack() throws Exception {
        Host.run(Rows.class);
    }
}
