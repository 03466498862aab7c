/*
 * A rain drop that plays sequence 0 of a shared rain sheet once without looping. update removes it
 * once that animation has ended. chooseFrame replaces the animator, which restarts the drop from
 * its first frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 雨滴：播放一次 "/a/rain" 的动作 0 后消失
 */
public class Rain extends GameObject {

    public Rain(int x, int y) {
        super(x, y);

        if (rainData == null) {
            rainData = new Sprite("/a/rain");
        }
        animator = rainData.createAnimator(0, false, 0);
    }

    public void chooseFrame() {
        animator = rainData.createAnimator(0, false, 0);
    }

    public void update() {
        // ended is set during draw, so removal happens on the first update after the last frame
        // has been drawn.
        if (animator.ended) {
            removed = true;
        }
    }

    public void draw(Graphics g) {
        drawSprite(g, animator);
    }
}
