/*
 * A background hole for the hole boss: it draws its animator at its pixel position, and a
 * collision registers the hole with the focused BossEnemy2 and starts that boss's hole cycle. The
 * boss drives the hole through popUp and hide and polls isUp to know when it may emerge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BossHole extends GameObject {
    private static Sprite sprite;
    
    public BossHole(int x,int y) {
        super(x, y);
        if (sprite == null) {
            sprite = new Sprite("/a/boss_03_dong");
        }
        if (animator == null) {
            animator = sprite.createAnimator(0, false, 0);
        }
        tier = -1;
        needsRedraw = true;
        onBackLayer = true;
    }    

    public final void draw(Graphics g) {
        animator.draw(g, (x >> 6) - GameObject.camera.x, (y >> 6)
                - GameObject.camera.y);
    }
    
    public final void update() {
    }

    /**
     * Runs on every collision, so the same hole can be registered more than once.
     */
    public final void onCollide(GameObject other) { 
        if(GameObject.focusObject != null && GameObject.focusObject instanceof BossEnemy2) {
            ((BossEnemy2)GameObject.focusObject).addHole(this);
            ((BossEnemy2)GameObject.focusObject).onHit(1);
            System.out.println("add hole");
        }
    }

    public final void popUp() {// pop out
        animator.setSequence(1);
    }
    
    public final void hide() {
        animator.setSequence(3);
    }
    public final boolean isUp() {
        // True only after the pop-up sequence 1 has finished, not while it is still playing.
        if(animator.sequence == 1 && animator.ended == true) {
            return true;
        }
        return false;
    }

    public static void releaseSprite() {
        sprite = null; 
    }
}
