/*
 * A rideable elevator that carries the player. In state 0 an overlap boards the player, who walks
 * to its centre (state 1). Two 15-tick pauses follow (states 10 and 11), after which the camera is
 * locked, the menu disabled and the elevator moves along its path carrying the player (state 2).
 * State 3 moves to a drop point, revives the player and places them on the path. State 4 resets to
 * 0 once the player steps off.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Elevator extends CargoActor
{
	/**
	 * Static and shared by all elevators until releaseImage clears it.
	 */
	private static Sprite elevatorSprite;
	private Animator image;
	private int timer;
	private int originX;
	private int originY;

	public Elevator(final int startX, final int startY)
	{
		super(startX, startY);
		image = null;

		super.setSize(30, 30);


		if (Elevator.elevatorSprite == null)
			Elevator.elevatorSprite = new Sprite("/a/dianti");

		super.animator = Elevator.elevatorSprite.createAnimator();

		// The second animator draws a fixed frame at the spawn point, separate from the moving
		// one.
		if (image == null)
			image = Elevator.elevatorSprite.createAnimator(0, false, 0);

		originX = super.x;
		originY = super.y;
		timer = 0;
		super.speed = 128;
		super.onBackLayer = false;
	}

	public final void updateState()
	{
		if (timer > 0)
			--timer;

		switch (super.rideState)
		{
		case 0:
			// Boarding happens only while boardingClosed is false, and boarding sets it.
			if (overlaps(GameObject.player) && !super.boardingClosed)
			{
				GameObject.player.setMoveTarget(super.x + 0, super.y + 0);
				GameObject.ridingCart = this;
				super.rideState = 1;
				super.boardingClosed = true;
			}
			break;
		case 1:
			if (GameObject.player.isAtMoveTarget())
			{
				placeOnPath(GameObject.player.pathId, GameObject.player.pathIndex);
				super.rideState = 10;

				// Restarts the shared timer, which counts down at the top of each update.
				timer = 15;

			}

			break;
		case 10:

			if (this.timer != 0)
				break;

			super.rideState = 11;

			timer = 15;
			break;
		case 3:
			super.targetX = super.dropTargetX;
			super.targetY = super.dropTargetY;

			steer();
			moveStep();

			// Copying the position each tick keeps the player locked to the elevator while it
			// moves.
			GameObject.player.x = super.x + 0;
			GameObject.player.y = super.y + 0;

			if (super.x == super.dropTargetX && super.y == super.dropTargetY)
			{
				super.rideState = 4;

				GameObject.player.revive();

				GameObject.player.placeOnPath(super.pathId, super.pathIndex);


			}
			break;
		case 2:
			advanceOnPath();

			steer();
			moveStep();

			GameObject.player.x = super.x + 0;
			GameObject.player.y = super.y + 0;

			break;
		case 11:

			if (timer != 0)
				break;

			super.rideState = 2;
			StageManager.setCameraLocked(true);

			MenuScreen.setEnabled(false);
			break;
		case 4:
			if (!overlaps(GameObject.player))
			{
				super.rideState = 0;
				GameObject.ridingCart = null;
			}
			break;
		}
	}

	public final void drawCargo(final Graphics g)
	{
		int frame = 1;

		switch (super.rideState)
		{
		case 2:
		case 3:
			frame = 3;
			break;
		case 11:
			frame = 2;
			break;
		default:
			frame = 1;
		}

		// The static part is drawn at the original spawn point, so it does not follow the moving
		// cart.
		GameObject.drawSpriteCentered(g, image, originX, originY, -40);

		this.drawSpriteWithFlags(g, super.animator, frame, true, 0, -40);
	}

	public final boolean isDropping()
	{
		return false;
	}

	public final void readFrom(final DataInputStream in)
	{
		try
		{
			// The stream is not read; the elevator always starts off-path with path type 2.
			pathId = -1;
			pathIndex = -1;
			pathType = 2;
		}
		catch (Exception ex)
		{
		}
	}

	public final void onRemoved()
	{
		image = null;
	}

	public static void releaseImage()
	{
		Elevator.elevatorSprite = null;
	}
}
