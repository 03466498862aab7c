package unnamed;

import org.junit.Test;

/* launch — the sound question, loading, intro logo and title; music per the answer */
public class LaunchTest {
    public static class SoundYes implements Runnable {
        public void run() {
            Phone.bootToTitle();
            // Answering yes leaves musicOption non-zero.
            Phone.check(Screen.audio.musicOption != 0, "music on after yes");
            Phone.check(Screen.audio.isPlayingBgm(), "title music plays");
        }
    }

    @Test
    public void soundYesReachesTitleWithMusic() throws Exception {
        Host.run(SoundYes.class);
    }
}
