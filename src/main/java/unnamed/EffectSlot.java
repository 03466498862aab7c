/*
 * Fixed pool of ten one-shot effect animations drawn in world space. spawn gives a sprite sequence
 * to the first idle slot, and drawAll draws every slot relative to the camera each frame. A slot
 * frees itself by dropping its animator once its animation reports ended.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectSlot implements RandomHolder
{
    public static EffectSlot[] slots = new EffectSlot[10];

    private Animator animator = null;

    private int spriteX;
    private int spriteY;

    /**
     * Scans in index order. When all ten slots are busy the effect is simply not shown, and a null
     * sheet leaves the chosen slot idle.
     */
    public static void spawn(Sprite spriteSheet, int sequence, int x, int y, int transform)
    {
        for (int i = 0; i < 10; ++i)
        {
            if (slots[i].animator == null)
            {
                slots[i].setup(spriteSheet, sequence, x, y, transform);
                return;
            }
        }
    }

    public static void drawAll(Graphics graphics)
    {
        for (int i = 0; i < 10; ++i)
        {
            slots[i].draw(graphics);
        }
    }

    static {
        // Fills every slot with an idle instance before any spawn or drawAll runs, so neither loop
        // meets a null entry.
        for (int i = 0; i < 10; ++i)
        {
            slots[i] = new EffectSlot(null, 0, 0, 0, 0);
        }
    }

    private EffectSlot(Sprite spriteSheet, int sequence, int x, int y, int transform)
    {
        if (spriteSheet != null)
        {
            animator = spriteSheet.createAnimator(sequence, false, transform);
            spriteX = x;
            spriteY = y;
        }
    }

    private void setup(Sprite spriteSheet, int sequence, int x, int y, int transform)
    {
        if (spriteSheet != null)
        {
            animator = spriteSheet.createAnimator(sequence, false, transform);
            spriteX = x;
            spriteY = y;
        }
    }

    private boolean draw(Graphics graphics)
    {
        if (animator == null)
        {
            return true;
        } else
        {
            animator.draw(graphics, spriteX - StageManager.getCamera().x, spriteY - StageManager.getCamera().y);
            // Once the non-looping animation has ended, the animator is cleared, which frees the
            // slot, and true is returned; otherwise false. drawAll ignores this result.
            return ((animator.ended) ? (animator = null) == null : false);
        }
    }
}
