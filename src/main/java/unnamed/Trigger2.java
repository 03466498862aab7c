/*
 * An invisible 24 by 24 trigger that marks itself removed and activatable when the player overlaps
 * it or when any object collides with it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Trigger2 extends GameObject {
	public Trigger2(int x, int y) {
		super(x, y);
		setSize(24, 24);
		invisible = true;
	}

	public final void draw(Graphics g) {

	}

	public final void update() {
		if (overlaps(GameObject.player)) {
			removed = true;
			canActivate = true;
		}
	}

	public final void onCollide(GameObject other) {
		removed = true;
		canActivate = true;
	}
}
