/*
 * A door set up from a type byte read in readFrom, which picks a sprite sheet, animation sequence,
 * snapped position, size and draw tier. Types 0 to 3 use the stage 2 sheet and types 4 to 6 use
 * the stage 3 sheet. draw holds the first frame until update sees the player overlap, marks the
 * door opened and lets it activate.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 门
 */
public final class Door extends GameObject {
	public boolean opened = false;
	private static final byte[] sequenceByType = new byte[] {
			0, 6, 4, 2, 3, 4, 5
	};

	private int doorType;

	public Door(int x, int y) {
		super(x, y);
		setSize(24, 20);
	}

	public final void draw(Graphics g) {
		if (!opened) {
			animator.resetFrame();
		}
		drawSpriteAtSelf(g, animator, getOffset());

		// Types 0 and 1 also draw frame 9 or 10 from the shared overlay animator, chosen by type.
		if (doorType < 2) {
			drawSpriteWithFlags(g, doorOverlayFrame, 9 + doorType, false, 0, getOffset());
		}
	}

	public final void update() {
		if (overlaps(GameObject.player)) {
			if (!opened) {
				opened = true;
				canActivate = true;
			}
		}
	}

	public final void readFrom(DataInputStream in) {
		try {
			doorType = in.readByte();

			if (doorType < 4) {
				if (doorStage2Data == null) {
					doorStage2Data = new Sprite("/a/door_stage2");
				}

				animator = doorStage2Data.createAnimator(sequenceByType[doorType], false, 0);

				if (doorType < 2) {
					if (doorStage2Data == null) {
						doorStage2Data = new Sprite("/a/door_stage2");
					}

					if (doorOverlayFrame == null) {
						doorOverlayFrame = doorStage2Data.createAnimator(0, false, 0);
					}
				}

				if (doorType > 1) {
					// Positions are fixed point with 6 fractional bits, and this snaps to the
					// centre of a 24-pixel cell; pixel 50 gives 50/24*24+12 = 60.
					x = (((x >> 6) / 24) * 24 + 12) << 6;
					y = (((y >> 6) / 24) * 24 + 12) << 6;

					GameObject.createStagedObject(101, x >> 6, y >> 6);
					setSize(24, 24 * (doorType == 4 ? 5 : 3));

					tier = -3;
				} else {
					if (doorType == 0) {
						x = (((x >> 6) / 24) * 24 + 12) << 6;
					} else {
						// Type 1 instead rounds to the nearest cell edge, so pixel 50 gives
						// (50+12)/24*24 = 48.
						x = (((x >> 6) + 12) / 24 * 24) << 6;
					}

					// Moves y to the bottom edge of its cell, then raises it by the type's draw
					// offset.
					y = (((y >> 6) / 24 + 1) * 24) << 6;
					y -= getOffset() << 6;

					setSize(30, 80);

					tier = 1;
				}
			} else {
				if (doorStage3Data == null) {
					doorStage3Data = new Sprite("/a/door_stage3");
				}

				animator = doorStage3Data.createAnimator(sequenceByType[doorType], false, 0);
				x = (((x >> 6) / 24) * 24 + 12) << 6;

				if (doorType == 4 || doorType == 5) {
					tier = -2;
					// Type 4 is five cells tall and type 5 is three.
					setSize(24, 24 * (doorType == 4 ? 5 : 3));
				} else {
					y -= getOffset() << 6;

					tier = 1;
					setSize(30, 80);
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	private int getOffset() {
		// Types 0, 1 and 6 are drawn and placed 24 pixels higher; every other type uses no offset.
		if (doorType == 0 || doorType == 1 || doorType == 6) {
			return 24;
		}
		return 0;
	}

	/**
	 * Clearing the shared overlay makes the next type 0 or 1 door create it again in readFrom.
	 */
	public static void resetShared() {
		doorOverlayFrame = null;
	}
}
