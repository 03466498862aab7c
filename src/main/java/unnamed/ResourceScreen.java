/*
 * A story event that calls GameObject.triggerEnd at once, both when executed and when skipped, and
 * always reports itself finished.
 */
package unnamed;

import java.io.DataInputStream;

public final class ResourceScreen extends StoryEvent {
    public ResourceScreen(DataInputStream in) {
        super(in);
    }

    public final boolean isFinished() {
        return true;
    }

    public final void execute() {
        GameObject.triggerEnd();
    }

    /**
     * 跳过事件调用
     */
    public final void onSkip() {
        execute();
    }
}
