/*
 * A minion that homes in on prey and explodes after a countdown. sequenceBase encodes its state: 0
 * or 5 while moving (5 when speed is over 160), 15 once hp has dropped to 0, and 10 after
 * exploding. The explosion enlarges the hitbox to 64×30, damages prey if they overlap and reports
 * the kill. A dying minion is removed when its animation ends, and an exploded one through
 * shouldRemove.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A minion enemy.
 */
public final class ZakoSprite extends GameActor
{	
	/** Frames left before the attack. */
	private int delay;
	/**
	 * Indexed in onEvent by spawner.spawnGroup for health and spawner.spawnFlag for speed, so
	 * those fields must be 0–2.
	 */
	public static int[] HEALTH_BY_LEVEL = { 640, 768, 896 };
	public static int[] SPEED_BY_LEVEL = { 180, 240, 240 };

	private int swerveAngle = 0;

	private int sequenceBase;
	private boolean mirrored;
	
	/**
	 * One sprite is shared by all instances and loaded on first construction; releaseSprite drops
	 * it.
	 */
	private static Sprite sprite = null;

	public ZakoSprite(GameObject origin, int x, int y)
	{
		super(origin, x, y, (byte) 18);
		delay = 2 * 60;
		
		if (sprite == null)
			sprite = new Sprite("/a/zako_bently");

		if (animator == null)
			animator = sprite.createAnimator();
		mirrored = RandomHolder.random.nextInt(2) == 0;
	}
	
	public final void applyHit(int damage)
	{
		hp -= damage;
		if (hp <= 0)
		{
			hasCollision = false;
			sequenceBase = 15;

			// Angles 3–6 use sequence 16 and the rest use 15. Angle 0 and angles above 4 get
			// transform 2.
			if (angle > 2 && angle < 7)
				animator.setSequence(16);
			else
				animator.setSequence(15);

			animator.loop = false;
			if (angle == 0 || angle > 4)
				animator.setTransform(2);
			animator.resetFrame();

			player.addScore(50);
			audio.queueSe(17, false);
		}
	}
	
	public final void updateLogic()
	{
		if (sequenceBase == 10)
			return;

		int dist = this.distanceSq(prey);
		int max = 0;
		// The swerve target is 90 under distance 1024 and falls quadratically to 0 at 9216.
		// Example: distance 5120 gives 4096² * 90 / 8192² = 22. The product is computed in long
		// because the squared term times 90 overflows int.
		if (dist < 1024)
			max = 90;
		else if (dist < 9216)
			max = (int) ((long) (dist - 9216) * (dist - 9216) * 90 / 67108864);

		int offset;
		// Moves half the gap toward the target the short way around the circle, then normalizes to
		// 0–359. Example: swerve 45 with target 0 gives offset 315, so swerve becomes 45 - 22 =
		// 23.
		if ((offset = max - swerveAngle) < 0) offset += 360;
		if (offset > 180) swerveAngle -= (360 - offset) / 2;
		else swerveAngle += offset / 2;

		swerveAngle += 360;
		swerveAngle %= 360;

		syncPosition();
		// mirrored is picked at random at construction and flips which side the minion swerves to.
		steerToward(mirrored ? -swerveAngle : swerveAngle);
		moveStep();
		resolveTiles();

		// delay starts at 120 frames.
		if (delay > 0)
		{
			delay--;
			return;
		}

		setSize(64, 30);
		if (overlaps(prey))
			prey.takeDamage(128, this);
		sequenceBase = 10;
		// The explosion sequence is 10 plus the frame for the current facing.
		animator.setSequence(10 + PathMover.FRAME_CYCLE[angle]);
		animator.resetFrame();
		player.onKilled(this, false);
		audio.queueSe(33, false);
		hasCollision = false;
	}

	public final void onEvent(Spawner spawner)
	{
		speed = SPEED_BY_LEVEL[spawner.spawnFlag];
		hp = HEALTH_BY_LEVEL[spawner.spawnGroup];
		if (speed > 160)
			sequenceBase = 5;
	}

	public final boolean isSolid()
	{
		return true;
	}

	public final int getY()
	{
		return y - 20 * 64;
	}

	public final void drawSprite(Graphics g)
	{
		if (!removed)
			drawSprite(g, shadowFrame);
		
		// While moving, the state is the base plus the facing frame. For 10 and 15 the sequence
		// set at the event is kept, and 15 also keeps the transform from applyHit.
		int state = sequenceBase + PathMover.FRAME_CYCLE[angle];
		boolean interactive = true;
		byte mirror = (angle > 4) ? (byte) 2 : (byte) 0;
		
        switch (sequenceBase)
        {
            case 10:
            	state = animator.sequence;
                interactive = false;    
                break;
            case 15:
            	state = animator.sequence;
            	mirror = animator.transform;
                interactive = false;
                break;
            default:
                break;
        }
        
		drawSpriteAt(g, animator, state, interactive, mirror);
		if (animator.ended)
		{
			// An exploded minion is not removed here; shouldRemove handles it once its animation
			// ends.
			if (sequenceBase == 10) return;
			removed = true;
			canActivate = true;
		}
	}
	
	public static void releaseSprite()
	{
		sprite = null;
	}

	public final boolean shouldRemove()
	{
		if (animator.ended && sequenceBase == 10)
			return true;
		return super.shouldRemove();
	}
}
