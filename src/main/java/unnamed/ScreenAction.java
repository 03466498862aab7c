/*
 * Story event that makes the camera follow its current target and finishes once the camera has
 * settled.
 */
package unnamed;

import java.io.DataInputStream;

public final class ScreenAction extends StoryEvent {
    public ScreenAction(DataInputStream dis) {
        super(dis);
    }

    public final void execute() {
        StageManager.setFollowTarget(currentTarget);
    }

    public final boolean isFinished() {
        return StageManager.isCameraSettled();
    }
}
