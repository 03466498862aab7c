/*
 * On a 640x360 canvas, paints the game screen and checks by pixel colour that the game sits at
 * (200,20) inside the touch pad, then presses, drags and releases the pointer over pad zones and
 * checks which key bits KeyState holds.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/* on a 640x360 touch screen the pad surrounds the game drawn at (200,20); its zones act as the game's keys */
public class TouchPadTest {
    public static class Pad implements Runnable {
        public void run() {
            Phone.await(11, 3000);
            GameCanvas c = Screen.game;
            Image img = Image.createImage(640, 360);
            c.paint(img.getGraphics());
            int[] px = new int[4];
            // Reads the 2x2 block at (199,19): px[0], px[1] and px[2] lie on the pad just outside
            // the game and must share a set colour bit, and px[3] at (200,20), the game's top-left
            // pixel, must be black.
            img.getRGB(px, 0, 2, 199, 19, 2, 2);
            Phone.check((px[0] & px[1] & px[2] & 0xffffff) != 0 && (px[3] & 0xffffff) == 0, "the game at (200,20) inside the pad");
            c.pointerPressed(100, 150);
            Phone.check(KeyState.isHeld(KeyState.dpadUpMask), "up");
            c.pointerDragged(100, 250);
            Phone.check(KeyState.isHeld(KeyState.dpadDownMask) && !KeyState.isHeld(KeyState.dpadUpMask), "dragged to down");
            c.pointerReleased(100, 250);
            // -1 covers every mask bit, so no key may still be held.
            Phone.check(!KeyState.isHeld(-1), "released");
            c.pointerPressed(160, 318);
            c.pointerReleased(160, 318);
            // The tap at (160,318) must lead to scene 7 within the wait.
            Phone.await(7, 3000);
            c.pointerPressed(570, 200);
            Phone.check(KeyState.isHeld(KeyState.fireMask), "button a: FIRE");
            c.pointerReleased(570, 200);
            Phone.await(8, 3000);
        }
    }

    @Test
    public void zonesActAsKeys() throws Exception {
        Host.runGame(Pad.class, 640, 360);
    }
}
