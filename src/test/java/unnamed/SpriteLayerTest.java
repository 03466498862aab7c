/*
 * Runs three Runnables through Host: the frame timing of an Animator in one-shot and looping mode,
 * which entries of /oe.dat Sprite.load decodes for a given mask, and how FixedMath.angleDegrees
 * maps a dy, dx pair to degrees in each quadrant.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/* Sprite layer: playback of a sequence, bundles loaded by mask, the integer angle */
public class SpriteLayerTest {

    /* the title logo of /oe.dat, as GameScreen plays it: once, then looped */
    public static class Playback implements Runnable {
        public void run() {
            Graphics g = Image.createImage(240, 320).getGraphics();
            // Entry 1 of the masked load is the logo; this mask leaves entry 2 undecoded.
            Sprite logo = Sprite.load("/oe.dat", new boolean[] { true, true, false, true })[1];
            int turn = 0;
            // Field 6 of each seven-short frame is summed as the number of draws one pass through
            // sequence 0 takes; frames lasting 3 and 5 would give turn 8.
            for (int i = 6; i < logo.frames[0].length; i += 7) {
                turn += logo.frames[0][i];
            }
            Animator once = logo.createAnimator(0, false, 0);
            int looped = 0;
            for (int i = 0; i < turn; i++) {
                Phone.check(!once.ended, "one-shot ended after " + i + " of " + turn + " draws");
                once.draw(g, 0, 0);
                // justLooped must be set on exactly one of the turn draws of the one-shot.
                looped += once.justLooped ? 1 : 0;
            }
            Phone.check(once.ended && looped == 1, "one-shot ends after its last frame");
            once.draw(g, 0, 0);
            Phone.check(once.ended && !once.justLooped, "one-shot stays ended");
            // resetFrame rewinds the one-shot so that ended is cleared.
            once.resetFrame();
            Phone.check(!once.ended, "restarted");

            Animator loop = logo.createAnimator(0, true, 0);
            looped = 0;
            for (int i = 0; i < 3 * turn; i++) {
                loop.draw(g, 0, 0);
                Phone.check(!loop.ended, "a loop never ends");
                // Over three passes justLooped must come up once per pass, three times in all.
                looped += loop.justLooped ? 1 : 0;
            }
            Phone.check(looped == 3, "justLooped once a turn, got " + looped + " in 3 turns");
        }
    }

    /* the masks GameScreen and GameScene pass for /oe.dat; a bundle that is not there */
    public static class Bundles implements Runnable {
        public void run() {
            // A mask shorter than the bundle leaves the entries past it undecoded: this
            // four-element mask gives five entries with the fifth null, so /oe.dat has five
            // entries.
            check(Sprite.load("/oe.dat", new boolean[] { true, true, false, true }), "11010");
            check(Sprite.load("/oe.dat", new boolean[] { true, true, false, false, true }), "11001");
            check(Sprite.load("/oe.dat", new boolean[] { false, false, true, false }), "00100");
            check(Sprite.load("/oe.dat"), "11111");
            Phone.check(Sprite.load("/no_such.dat") == null, "a missing bundle gives null");
        }

        static void check(Sprite[] s, String wanted) {
            Phone.check(s.length == wanted.length(), "entries " + s.length);
            for (int i = 0; i < s.length; i++) {
                // An entry must be non-null exactly where the mask string has '1'.
                Phone.check((s[i] != null) == (wanted.charAt(i) == '1'), "entry " + i + " of mask " + wanted);
                if (s[i] != null) {
                    Phone.check(Phone.get(s[i], "image") != null && s[i].frames.length > 0, "entry " + i + " decoded");
                }
            }
        }
    }

    /* screen coordinates (y down): 0 right, 90 down, 180 left, 270 up */
    public static class Angles implements Runnable {
        public void run() {
            // Each row is dy, dx and the expected degrees; dy=10 dx=17 is about 30.5 degrees and
            // must give 30, dy=17 dx=10 about 59.5 and must give 60, and the last two rows put a
            // very large value on one axis and 1 on the other.
            int[][] cases = { { 0, 5, 0 }, { 5, 0, 90 }, { 0, -5, 180 }, { -5, 0, 270 }, { 3, 3, 45 },
                    { 10, 17, 30 }, { 17, 10, 60 }, { 10, -17, 150 }, { 17, -10, 120 }, { -10, -17, 210 },
                    { -17, -10, 240 }, { -10, 17, 330 }, { -17, 10, 300 }, { -640000, 1, 270 }, { 1, 640000, 0 } };
            for (int i = 0; i < cases.length; i++) {
                int a = FixedMath.angleDegrees(cases[i][0], cases[i][1]);
                Phone.check(a == cases[i][2], "angle of dy=" + cases[i][0] + " dx=" + cases[i][1] + " is " + a);
            }
        }
    }

    @Test
    public void oneShotEndsAndLoopTurns() throws Exception {
        Host.run(Playback.class);
    }

    @Test
    public void bundleDecodesOnlyMaskedEntries() throws Exception {
        Host.run(Bundles.class);
    }

    @Test
    public void angleInEveryQuadrant() throws Exception {
        Host.run(Angles.class);
    }
}
