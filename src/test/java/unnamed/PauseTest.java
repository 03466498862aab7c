/*
 * Runs the real game on its own thread and, from the test thread, pauses it through the MIDlet at
 * start-up, in the menus and in play, and with BACK in play, checking after each step the state
 * reached and whether background music plays. Screen states are read with Phone.await, a
 * GameScene's play states with the local await; both poll every 50 ms up to a limit.
 */
package unnamed;

import GameEngine.MainMIDlet;

import org.junit.Test;

/* pause and resume — by the phone (pauseApp/startApp) during start-up, in the menus and in play,
   and by BACK in play; music stops and comes back; the pause menu leads back to the title */
public class PauseTest {
    public static class Game implements Runnable {
        public void run() {
            Phone.await(11, 3000);
            // The MIDlet is read by reflection from Screen.game, so its lifecycle methods can be
            // called as the phone would.
            MainMIDlet midlet = (MainMIDlet) Phone.get(Screen.game, "midlet");
            midlet.pauseApp();
            // Pausing during the sound question gives state 12; after resuming, a STAR press
            // brings back the question at state 11.
            Phone.await(12, 3000);
            midlet.initOrResume();
            Phone.sleep(300);
            Phone.key(Phone.STAR);
            Phone.await(11, 3000);
            Phone.awaitMenu();
            midlet.pauseApp();
            Phone.await(10, 3000);
            Phone.check(!music(), "menu paused: music stops");
            midlet.initOrResume();
            Phone.menuKey(Phone.OK);
            Phone.await(0, 3000);
            Phone.check(music(), "resumed: music");
            Phone.menuKey(Phone.OK);
            Phone.menuKey(Phone.OK);
            await(7, 3000);
            midlet.pauseApp();
            await(31, 3000);
            midlet.initOrResume();
            Phone.menuKey(Phone.OK);
            await(7, 3000);
            Phone.menuKey(Phone.OK);
            Phone.menuKey(Phone.UP);
            Phone.key(Phone.OK);
            await(32, 3000);
            Phone.key(Phone.OK);
            // Loading the stage can take long, hence the 20-second wait for play state 2.
            await(2, 20000);
            Phone.check(music(), "stage music");
            Phone.key(Phone.BACK);
            await(3, 3000);
            Phone.check(!music(), "BACK pauses: music stops");
            Phone.menuKey(Phone.OK);
            await(2, 3000);
            Phone.check(music(), "resume: music");
            midlet.pauseApp();
            await(3, 3000);
            Phone.check(!music(), "phone pauses play");
            midlet.initOrResume();
            Phone.menuKey(Phone.DOWN);
            Phone.key(Phone.OK);
            await(28, 3000);
            Phone.menuKey(Phone.UP);
            Phone.key(Phone.OK);
            Phone.await(8, 3000);
        }

        static void await(int state, int ms) {
            // Polls ms / 50 times, 50 ms apart, then asserts; 3000 gives 60 polls.
            for (int i = 0; i < ms / 50 && play() != state; i++) {
                Phone.sleep(50);
            }
            Phone.check(play() == state, "play state " + state + " not " + play());
        }

        static boolean music() {
            // The 300 ms wait gives playback time to start or stop before it is sampled.
            Phone.sleep(300);
            return Screen.audio.isPlayingBgm();
        }

        static int play() {
            Screen s = Phone.screen();
            // Any screen other than a GameScene reports -1, which no awaited state matches.
            return s instanceof GameScene ? Phone.getInt(s, "currentState") : -1;
        }
    }

    @Test
    public void pausesAndResumes() throws Exception {
        Host.runGame(Game.class);
    }
}
