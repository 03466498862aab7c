/*
 * Base for scripted story events, each of which reads an actor index first from the stream.
 * trigger looks that actor up in StoryManager.actors and stores it in the shared static
 * currentTarget before calling execute. If the index is out of range or the slot is null,
 * currentTarget is left null and onSkip runs instead.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 事件类
 */
public abstract class StoryEvent {
	public byte index;
	public static GameObject currentTarget;

	public StoryEvent(DataInputStream inputStream) {
		try {
			this.index = inputStream.readByte();
		} catch (Exception e) {
		}
	}

	public final void trigger() {
		if (this.index < 0 || this.index >= StoryManager.actors.size()) {
			StoryEvent.currentTarget = null;
			System.out.println("No " + this.index + "obj is not found");
			this.onSkip();
			return;
		}
		StoryEvent.currentTarget = (GameObject) StoryManager.actors.elementAt(this.index);
		if (StoryEvent.currentTarget == null) {
			System.out.println("No " + this.index + "obj is not found");
			this.onSkip();
			return;
		}
		execute();
	}

	public abstract void execute();

	public abstract boolean isFinished();

	public void onSkip() {
	}
}
