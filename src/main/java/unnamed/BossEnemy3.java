/*
 * A boss enemy run by a byte state machine. updateLogic moves it each tick and, in state 8, takes
 * the next move from a randomly chosen attack pattern for the current attack phase. drawSprite
 * plays each state's animation and advances states when one-shot animations end: 3 and 11 lead to
 * 10, and 17 leads to removal. onHit sets the phase and restarts the cycle at state 5. applyHit
 * deals damage only in the vulnerable window of state 10.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossEnemy3 extends AttackBase
{
	private byte bossState;
	private byte savedState;
	private byte shotPattern;
	/**
	 * Cooldowns in ticks between shots, indexed by level tier; the double table applies when the
	 * current move is pattern value 5.
	 */
	private static final byte[] cooldownNormal = {8, 6, 4};
	private static final byte[] cooldownDouble = {10, 8, 6};
	private int shotTimer;
	private byte shotCount;
	/**
	 * Shots per volley before backing off: at tier 0 a normal volley fires 4 shots and a double
	 * volley fires 2.
	 */
	private static final byte[] maxShotsNormal = {4, 6, 8};
	private static final byte[] maxShotsDouble = {2, 3, 4};
	/**
	 * Rows are attack phases 1 to 4, and each row lists alternative move sequences. Each value
	 * from 1 to 5 selects a move in state 8.
	 */
	private static final byte[][][] attackPatterns = {
		{{1, 4, 2, 5, 4}, {2, 3, 4, 5, 4}},
		{{3, 4, 5, 2, 1, 4}, {3, 1, 4}, {3, 5, 4}},
		{{3, 1, 4, 3, 5, 2, 4}, {1, 2, 4, 5, 3, 5, 4}},
		{{4, 3, 2, 5}, {1, 3, 4, 2}, {2, 4, 5, 5}, {3, 5, 1, 4}}
	};
	/**
	 * Static, so all instances share one sequence; null forces a fresh random pick.
	 */
	private static byte[] currentPattern;
	private static final int[] speedByDifficulty = {320, 384, 448};
	public static boolean attacking = false;
	private int attackPhase;
	private int patternIndex;
	private static Image bustImage = null;

	public BossEnemy3(GameObject targetObject, int startX, int startY)
	{
		super(targetObject, startX, startY, (byte) 34);

		if (GameObject.boss4Data == null) GameObject.boss4Data = new Sprite("/a/boss_04");
		animator = GameObject.boss4Data.createAnimator();

		if (GameObject.boss4SmokeData == null) GameObject.boss4SmokeData = new Sprite("/a/boss_04_smoke");

		bossState = 0;
		hp = 768;
		speed = 300;
	}

	public final void onHit(int phase)
	{
		// Once dying (17), further hits are ignored so the death animation can finish.
		if (bossState == 17)
			return;

		attackPhase = phase;

		// Relocation happens on the first hit (state 0) or when a nonzero phase is given; a
		// phase-0 hit mid-fight keeps the current position.
		if (bossState == 0 || phase != 0)
			placeRandomly(GameObject.player.x, GameObject.player.y + 1280, 220);

		bossState = 5;
		patternIndex = 0;
		currentPattern = null;
	}

	public final void paintAttack(Graphics g) {}

	public final void applyHit(int damage)
	{
		// Only state 10 is vulnerable; the damage argument is ignored and each hit costs 64, so
		// 768 hp takes 12 hits.
		switch (bossState)
		{
			case 10:
				if (attacking)
					return;

				// Hits count only while shotTimer is between 1 and 31; 32 is the value set on
				// entering state 10 from 3.
				if (shotTimer <= 0 || shotTimer == 32)
					break;

				hp -= 64;
				// Zeroing the timer makes updateLogic leave state 10 for 5 on the next tick.
				shotTimer = 0;

				if (hp > 0)
					break;

				bossState = 17;
				GameObject.player.addScoreWeighted(2000, false);
				GameObject.audio.queueSe(26, false);
				break;
		}
	}

	public final void drawSprite(Graphics g)
	{
		switch (bossState)
		{
			case 18:
				drawSprite(g, animator);
				break;
			case 3:
				drawSpriteAt(g, animator, 15, false, 0);

				if (!animator.ended)
					break;

				// The landing attack spawns an actor at the target and marks attacking, which
				// keeps applyHit closed until state 10 times out.
				GameObject.queueDeferred(new EnemyActor((byte) 3, target.x, target.y));
				attacking = true;
				bossState = 10;
				shotTimer = 32;
				break;
			case 1:
			case 5:
			case 6:
			case 7:
			case 9:
			case 12:
			case 13:
			case 14:
				// A one-shot animation plays once, then the loop flag switches the state to its
				// looping frame.
				if (!animator.loop)
				{
					drawSprite(g, animator);

					if (animator.ended)
						animator.loop = true;

					break;
				}

				drawAt(g, animator, 0, true);
				break;
			case 10:
				drawSpriteAt(g, animator, 23, true, 0);
				break;
			case 11:
				drawSpriteAt(g, animator, 22, false, 0);

				if (!animator.ended)
					break;

				EffectSlot.spawn(GameObject.boss4SmokeData, 0, target.x >> 6, (target.y >> 6) - 20, 0);
				GameObject.audio.queueSe(28, false);
				GameObject.player.startStun();
				bossState = 10;
				shotTimer = 0;
				break;
			case 17:
				drawSpriteAt(g, animator, 21, false, 0);

				if (!animator.ended)
					break;

				removed = true;
				canActivate = true;
				break;
		}

		// The attack mark shows exactly when applyHit accepts damage.
		if (bossState == 10 && !attacking)
			drawSpriteAtSelf(g, GameObject.attackMarkFrame, -32);
	}

	public final void updateLogic()
	{
		int distance;
		int orbitAngle;

		if (target == null)
			return;

		if (shotTimer > 0)
			shotTimer--;

		// The speed table has three entries, so the level tier must be 0 to 2.
		speed = speedByDifficulty[GameObject.getLevelTier()];

		// distances are squared: 10000 = 100 units, 62500 = 250 units
		switch (bossState)
		{
			case 0:
				x = GameObject.player.x;
				y = GameObject.player.y;
				hasCollision = false;
				break;
			case 5:
				syncPosition();
				steerToward(180);
				moveStep();

				if (distanceSq(target) > 62500)
					bossState = 8;

				break;
			case 6:
				distance = distanceSq(target);
				// The orbit angle grows as the boss nears. At 10000 (100 units) it is 90; at 62500
				// (250 units) it is (-52500)*90/52500 + 90 = 0.
				orbitAngle = (10000 - distance) * 90 / 52500;
				orbitAngle += 90;
				syncPosition();
				steerToward(orbitAngle + 180);
				moveStep();

				if (distance >= 62500)
					bossState = 8;

				break;
			case 12:
				moveStep();

				if (distanceSq(target) <= 62500)
					break;

				bossState = 8;
				break;
			case 9:
				syncPosition();
				steer();
				moveStep();

				if (distanceSq(target) > 10000)
					break;

				bossState = 3;
				GameObject.audio.queueSe(29, false);
				break;
			case 3:
				break;
			case 7:
				speed = 500;
				syncPosition();
				steerToward(40);
				faceTarget(target);
				moveStep();

				if (distanceSq(target) > 10000)
					break;

				bossState = 1;
				break;
			case 13:
				syncPosition();
				steer();
				moveStep();

				if (distanceSq(target) > 10000)
					break;

				bossState = 11;
				break;
			case 11:
				break;
			case 14:
				faceTarget(target);
				moveStep();

				if (distanceSq(target) > 62500)
					bossState = 8;

				break;
			case 10:
				faceTarget(target);

				if (shotTimer != 0)
					break;

				bossState = 5;
				attacking = false;
				break;
			case 1:
				distance = distanceSq(target);
				orbitAngle = (10000 - distance) * 90 / 52500;
				orbitAngle += 90;

				syncPosition();
				steerToward(orbitAngle);
				faceTarget(target);
				moveStep();

				if (shotTimer != 0)
					break;

				System.out.println("shot");
				// Reloading the timer before firing spaces shots by the tier cooldown; this also
				// zeroes nothing else, so shotCount keeps counting.
				shotTimer = isDoubleShot() ? cooldownDouble[GameObject.getLevelTier()] : cooldownNormal[GameObject.getLevelTier()];

				shotCount++;

				if (isDoubleShot())
					GameObject.queueDeferred(new Boss((byte) 2, target, x, y));
				else
					GameObject.queueDeferred(new Boss((byte) 1, target, x, y));

				// After the last shot of a volley, state 14 moves away until beyond 250 units,
				// then returns to 8 for the next move.
				if (shotCount >= (isDoubleShot() ? maxShotsDouble[GameObject.getLevelTier()] : maxShotsNormal[GameObject.getLevelTier()]))
					bossState = 14;

				// Sequence 5 (single) or 6 (double) plus twice the facing frame; angles above 4
				// use transform 2.
				animator.setSequence((isDoubleShot() ? 6 : 5) + PathMover.FRAME_CYCLE[angle] * 2);
				animator.loop = false;
				animator.setTransform(((angle > 4) ? 2 : 0));
				break;
			case 16:
				if (shotTimer != 0)
					break;

				bossState = 8;

				return;
			case 8:
				switch (attackPhase)
				{
					case 4:
					case 3:
					case 2:
					case 1:
						// A new sequence is drawn when none is set or the last one is used up, so
						// patterns repeat indefinitely.
						if (currentPattern == null || patternIndex >= currentPattern.length)
						{
							int choice = RandomHolder.random.nextInt(attackPatterns[attackPhase - 1].length);
							patternIndex = 0;
							currentPattern = attackPatterns[attackPhase - 1][choice];
						}

						// Values 1 and 5 approach and shoot (7 then 1), 3 approaches to stun (13
						// then 11), 4 approaches from an offset angle (9 then 3), and 2 spawns a
						// projectile and waits 20 ticks.
						switch (currentPattern[patternIndex] - 1)
						{
							case 0:
							case 4:
								bossState = 7;
								placeRandomly(GameObject.player.x, GameObject.player.y + 1280, 220);
								shotCount = 0;
								break;
							case 2:
								placeRandomly(GameObject.player.x, GameObject.player.y + 1280, 220);
								bossState = 13;
								break;
							case 3:
								// Example: a return-point angle of 350 plus 30 gives 380,
								// normalised to 20, plus a random 15 gives 35.
								int angleOffset = GameObject.player.angleToReturnPoint() + ((RandomHolder.random.nextInt(2) == 0) ? 30 : -60);
								angleOffset = (angleOffset + 360) % 360;
								angleOffset += RandomHolder.random.nextInt(30);
								setPositionPolar((angleOffset + 360) % 360, GameObject.player.x, GameObject.player.y + 1280, 220);
								bossState = 9;
								break;
							case 1:
								bossState = 16;
								shotTimer = 20;
								GameObject.queueDeferred(new Boss(target, RandomHolder.random.nextInt(360)));
								break;
						}

						shotPattern = (byte) (currentPattern[patternIndex] - 1);
						patternIndex++;
						break;
					case 0:
						bossState = 0;
						break;
				}

				// Collision is enabled for any move chosen here; state 0 disables it again.
				hasCollision = true;

				break;
		}
	}

	public final int getY()
	{
		// Reports the position 1280 higher, matching the 1280 offset used when placing around the
		// player; 1280 >> 6 is 20 pixels.
		return y - 1280;
	}

	public final void onExit()
	{
		// State 18 only draws, freezing logic until onLeave restores a state.
		savedState = bossState;
		bossState = 18;
	}

	public final void onLeave()
	{
		// A boss that was dying stays dying; otherwise it resets to follow the player.
		if (savedState == 17)
		{
			bossState = 17;
		}
		else
		{
			bossState = 0;
			target = GameObject.player;
			placeOnPath((byte) -1, (short) -1);
		}
	}

	public final void onCollide(GameObject other)
	{
		faceTarget(other);
		Boss shot;
		// The spawned shot is registered and followed by the camera.
		GameObject.queueDeferred(shot = new Boss((byte) 1, other, x, y));
		StoryManager.registerActor(shot);
		animator.setSequence(5 + PathMover.FRAME_CYCLE[angle] * 2);
		animator.loop = false;
		animator.setTransform(((angle > 4) ? 2 : 0));
		StageManager.setFollowTarget(shot);
		StageManager.resetCamera();
	}

	public final void onSpecial(byte action, byte newAngle)
	{
		angle = newAngle;

		switch (action)
		{
			case 4:
				animator.setSequence(0 + PathMover.FRAME_CYCLE[angle]);
				animator.loop = true;
				animator.setTransform(((angle > 4) ? 2 : 0));
				break;
		}
	}

	public final Image getImage()
	{
		// The image loads lazily once; on IOException it stays null and loading is retried on the
		// next call.
		if (bustImage == null)
		{
			try
			{
				bustImage = Image.createImage("/face/bust_boss4.png");
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}

		return bustImage;
	}

	private boolean isDoubleShot()
	{
		if (shotPattern == 4)
			return true;

		return false;
	}
}
