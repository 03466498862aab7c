/*
 * Pickup that loops the first sequence of frame group 5 from the shared item sheet and is drawn
 * centred, shifted down by offsetY. Only a touch by the player uses it up: it plays the group's
 * second sequence once, stops colliding, marks itself removed, ticks player effect C, ranks the
 * player up and queues sound 13.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BonusIcon extends ItemSprite
{

    public BonusIcon(int x, int y)
    {
        super((byte)3, x, y);
        animator = itemData.createAnimator(frameGroups[5][0], true, 0);
    }

    public final void draw(Graphics graphics)
    {
        drawSpriteCentered(graphics, animator, x, y + offsetY, 0);
    }

    public final void takeDamage(int amount, GameObject other)
    {
        if (other != player)
        {
            return;
        } else
        {
            animator.setSequence(frameGroups[5][1]);
            animator.loop = false;
            hasCollision = false;
            removed = true;
            player.tickEffectC();
            player.rankUp();
            audio.queueSe(13, false);
            return;
        }
    }
}
