package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BonusIcon extends ItemSprite
{

    public BonusIcon(int x, int y)
    {
        super((byte)3, x, y);
        sprite = itemData.createAnimator(frameGroups[5][0], true, 0);
    }

    public final void draw(Graphics graphics)
    {
        drawSpriteCentered(graphics, sprite, x, y + offsetY, 0);
    }

    public final void onInteract(int action, GameObject other)
    {
        if (other != player)
        {
            return;
        } else
        {
            sprite.setSequence(frameGroups[5][1]);
            sprite.loop = false;
            hasCollision = false;
            removed = true;
            player.tickEffectC();
            player.rankUp();
            resultScreen.show(13, false);
            return;
        }
    }
}
