/*
 * An invisible object that, when the player overlaps it, passes the four bytes from readFrom to
 * player.onPathSpecial. It then marks itself removed and queues sound effect 18 when effects are
 * enabled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 玩家触碰时执行的脚本动作
 */
public final class ScriptAction extends GameObject {
	// 动作参数
	private byte argA, argB, argC, argD;

	public ScriptAction(int x, int y) {
		super(x, y);
		invisible = true;
	}

	public final void draw(Graphics g) {

	}

	public final void update() {
		if (overlaps(GameObject.player)) {
			GameObject.player.onPathSpecial(argA, argB, argC, argD);
			removed = true;
			if (GameObject.audio.seEnabled) {
				GameObject.audio.queueSe(18, false);
			}
		}
	}

	public final void readFrom(DataInputStream in) throws IOException {
		this.argA = in.readByte();
		this.argB = in.readByte();
		this.argC = in.readByte();
		this.argD = in.readByte();
	}
}
