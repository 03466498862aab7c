/*
 * Story event that unpauses animation and sends a special action kind and direction to its current
 * target, finishing once that target can no longer be targeted.
 */
package unnamed;

import java.io.DataInputStream;

public final class ConditionalAction extends StoryEvent {
    private byte specialKind = 0;
    private byte direction = 0;

    public ConditionalAction(DataInputStream dis) {
        super(dis);
        try {
            // Read failures leave both values at 0.
            this.specialKind = dis.readByte();
            this.direction = dis.readByte();
        } catch (Exception e) {
        }
    }

    public final void execute() {
        Animator.setPaused(false);
        currentTarget.onSpecial(this.specialKind, this.direction);
    }

    public final boolean isFinished() {
        return !currentTarget.canBeTargeted() ? true : false;
    }
}
