/*
 * An invisible 24 by 24 trigger. While countdown is still negative, the player overlapping it
 * calls startCountdown and sets the player idle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Countdown Checkpoint
 */
public final class Checkpoint extends GameObject {
    public Checkpoint(int x, int y) {
        super(x, y);
        setSize(24, 24);
        countdown = -1;
        invisible = true;
    }

    public final void draw(Graphics g) {
    }

    public final void update() {
        if (overlaps(GameObject.player) && countdown < 0) {
            startCountdown();
            GameObject.player.setIdle();
        }
    }
}
