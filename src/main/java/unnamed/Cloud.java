/*
 * A decorative cloud placed at a screen edge by respawnAtEdge(3, 2). It drifts down and to the
 * right every update and is removed once isFarFromView reports it far from the view. The sprite is
 * shared and loaded on first use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 云：从画面左边或上边出现，向右下方飘过，离开画面后消失
 */
public final class Cloud extends GameObject {

    private static Sprite cloudData = null;

    public Cloud() {
        super(0, 0);

        if (cloudData == null) {
            cloudData = new Sprite("/a/cloud");
        }
        animator = cloudData.createAnimator(0, true, 0);
        setSize(64, 32);
        respawnAtEdge(3, 2);
    }

    public void update() {
        // Moves 64 right and 32 down per update, the same 2:1 ratio as its 64 by 32 size.
        x += 64;
        y += 32;
        if (isFarFromView()) {
            removed = true;
        }
    }

    public void draw(Graphics g) {
        drawSprite(g, animator);
    }
}
