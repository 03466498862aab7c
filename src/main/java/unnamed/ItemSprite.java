/*
 * A pickup that rests until something collides with it. onCollide moves it to the source's
 * position and launches it upward with collision off. update then applies gravity until offsetY
 * returns to 0, when it lands and collision is restored. When the player touches it, takeDamage
 * heals, refills ammo or unlocks a weapon according to kind, plays the pickup sequence and removes
 * the item. readFrom creates the animator, so it must run before draw or takeDamage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class ItemSprite extends GameObject 
{
    public int offsetY;
    
    private int velocity;
    /**
     * Vertical units are 1/64 of a pixel; velocity grows by 192 per tick.
     */
    private static int GRAVITY = 64 * 3;

    private byte kind;
    private byte variant;
    
    /** The amount restored by health items, per variant. */
    private static final int[] ITEM_COUNTS = { 3, 3 * 2, 3 * 4 };
    private static final int[] DELAYS = { 50, 200, 30, 100 };
    /** Animation sequence IDs per item type. */
    private static final byte[] ANIM_IDS = { 22, 32, 27 };
    /** Bonus item kind IDs. */
    private static final byte[] BONUS_IDS = { 3, 6, 9, 12, 1, 4, 7, 10, 13, 15 };
    
    public ItemSprite(byte kind, int x, int y)
    {
        super(x, y);
        this.kind = kind;
        hp = 64;
        setSize(14, 14);
        hasCollision = true;
        this.offsetY = 0;
        // In challengeMode, kind 2 is removed at once, and readFrom leaves its animator null.
        if (kind == 2 && challengeMode) removed = true;
    }

    public final void update()
    {
        // hasCollision true means the item is resting; only an airborne item moves.
        if (hasCollision)
            return;

        offsetY += velocity;
        velocity += GRAVITY;

        if (offsetY > 0)
        {
            offsetY = 0;
            velocity = 0;
            hasCollision = true;
        }
    }

    public final void onCollide(GameObject source)
    {
        this.x = source.x;
        this.y = source.y + 1;

        hasCollision = false;
        // Example: velocity starts at -576, so offsetY goes -576, -960, -1152, -1152, -960, -576,
        // 0, then 768. At 768 it clamps to 0 and lands on the eighth tick.
        velocity = -GRAVITY * 3;
    }
    
    public final void readFrom(DataInputStream dis) throws IOException
    {
    	variant = dis.readByte();
        switch (kind)
        {
            case 0:
            	animator = itemData.createAnimator(19 + variant, true, 0);
                break;
            case 1:
            	animator = itemData.createAnimator(28 + variant, true, 0);
                break;
            case 2:
            	if (challengeMode)
            	{
            		animator = null;
            		return;
            	}
            	
            	// Variants 0–3 use sequences 23–26; higher variants use 40 + variant, so variant 4
            	// uses 44.
            	animator = itemData.createAnimator((variant < 4) ? 23 + variant : 40 + variant, true, 0);            	
                break;
        }
    }
    
    public void draw(Graphics g)
    {
        drawSpriteCentered(g, animator, x, y + offsetY, 0);
        if (animator.ended)
        {
            removed = true;
            canActivate = true;
        }
    }
    
    public void takeDamage(int value, GameObject interactor)
    {
        // Only the player collects. An item with a null animator (kind 2 in challengeMode) is
        // ignored.
        if (interactor != player) return;
        if (animator == null) return;
        
        switch (kind)
        {
            case 0:
            	// variant indexes ITEM_COUNTS: 0 heals 3, 1 heals 6 and 2 heals 12.
            	player.heal(ITEM_COUNTS[variant]);
            	audio.queueSe(13, false);
                break;
            case 1:
            	Player2.resetWeaponAmmo(variant + 1);
            	audio.queueSe(13, false);
                break;
            case 2:
            	Player2.unlockWeapon(BONUS_IDS[variant]);
                break;
        }
        
        // ANIM_IDS is indexed by kind, and the sequence plays once.
        animator.setSequence(ANIM_IDS[kind]);
        animator.loop = false;
        hasCollision = false;
        player.tickEffectD();
        removed = true;
    }
}
