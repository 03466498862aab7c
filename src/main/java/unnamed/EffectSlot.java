package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectSlot implements RandomHolder
{
    public static EffectSlot[] slots = new EffectSlot[10];

    private Animator sprite = null;

    private int spriteX;
    private int spriteY;

    public static void spawn(Sprite spriteSheet, int sequence, int x, int y, int transform)
    {
        for (int i = 0; i < 10; ++i)
        {
            if (slots[i].sprite == null)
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
        for (int i = 0; i < 10; ++i)
        {
            slots[i] = new EffectSlot(null, 0, 0, 0, 0);
        }
    }

    private EffectSlot(Sprite spriteSheet, int sequence, int x, int y, int transform)
    {
        if (spriteSheet != null)
        {
            sprite = spriteSheet.createAnimator(sequence, false, transform);
            spriteX = x;
            spriteY = y;
        }
    }

    private void setup(Sprite spriteSheet, int sequence, int x, int y, int transform)
    {
        if (spriteSheet != null)
        {
            sprite = spriteSheet.createAnimator(sequence, false, transform);
            spriteX = x;
            spriteY = y;
        }
    }

    private boolean draw(Graphics graphics)
    {
        if (sprite == null)
        {
            return true;
        } else
        {
            sprite.draw(graphics, spriteX - StageManager.getCamera().x, spriteY - StageManager.getCamera().y);
            return ((sprite.ended) ? (sprite = null) == null : false);
        }
    }
}
