/*
 * An actor driven by a three-value phase: 0 by default, 1 while spawning a Boss child and 2 while
 * dying. updateLogic spawns one child at a time when the actor is in view, its cooldown has
 * expired and StageManager says prey is reachable. drawSprite picks the animation state from the
 * phase and facing angle. When the animation ends, it returns phase 1 to 0 or removes the actor in
 * phase 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BulletSprite extends GameActor 
{
	private int cooldown = 0;
	private GameActor child = null;

	private int phase = 0;

	/**
	 * FRAME_OFFSETS is indexed only by phases 0 and 1. MIRROR_FLAGS covers all three phases and is
	 * passed as the boolean argument of drawSpriteAt.
	 */
	private static final int[] FRAME_OFFSETS = { 0, 5 };
	private static final boolean[] MIRROR_FLAGS = { true, false, false };

	public BulletSprite(GameObject origin, int x, int y) 
	{
		super(origin, x, y, (byte) 2);
		hp = 192;
		if (animator == null)
			animator = zakoSilylData.createAnimator();
	}

	public final void clearChild()
	{
		child = null;
	}
	
    public final void applyHit(int amount)
    {
        hp -= amount;
        // The effect position is x and y shifted right by 6, converting the 1/64 fixed-point
        // position (getY subtracts 20*64 the same way).
        EffectSlot.spawn(fireEffectData, 3 + RandomHolder.random.nextInt(1), x >> 6, y >> 6, 0);
        if (hp <= 0)
        {
        	phase = 2;
            hasCollision = false;
            player.addScore(25);
            audio.queueSe(16, false);
        }
    }
    
    public final void onHitBy(GameObject source, int damage)
    {
    	if (source == null) return;
    	// Unlike applyHit, this kills outright whatever the damage is and first starts a jump away
    	// from the source.
    	startJumpAwayFrom(source.x, source.y);
        hp = 0;
        phase = 2;
        player.addScore(25);
        audio.queueSe(16, false);
        hasCollision = false;
    }
    
	public final void updateLogic()
	{
		if (phase != 2)
			faceWorld();

		if (prey == null)
			return;
	
		if (cooldown > 0)
			cooldown--;
		
		// child stays non-null until clearChild is called, so at most one child exists at a time.
		if (this.isInView() && child == null && cooldown == 0 && StageManager.canReach(this, prey))
		{
			phase = 1;
			child = new Boss(this);
			queueDeferred(child);

			// 30*60/100 = 18 frames before another spawn may happen.
			cooldown = 30 * 60 / 100;
			audio.queueSe(23, false);
		}
	}

	public final int getY()
	{
		return y - 20 * 64;
	}

	public final void drawSprite(Graphics g)
	{
		if (!removed)
			drawSprite(g, shadowFrame);
		
		int state = 0;
		int mirror = 0;
		
		switch (phase)
		{
			case 0:
			case 1:
				state = FRAME_OFFSETS[phase] + PathMover.FRAME_CYCLE[angle];
				mirror = angle > 4 ? 2 : 0;
				break;
			// Example: angle 4 gives state 10 with mirror 2, and angle 2 gives state 11 with
			// mirror 0.
			case 2:
				if (angle == 3 || angle == 4 || angle == 5)
					state = 10;
				else
					state = 11;
				if (angle >= 4)
					mirror = 2;
				break;
		}
		drawSpriteAt(g, animator, state, MIRROR_FLAGS[phase], mirror);
		if (animator.ended)
		{
			switch (phase)
			{
				case 1:
					phase = 0;
					break;
				case 2:
					removed = true;
					canActivate = true;
					break;
			}
		}
	}
	
	public final boolean shouldRemove()
	{
		return super.shouldRemove() || this.isVeryFar();
	}
}
