package unnamed;

import java.io.DataInputStream;

public final class ConditionalAction extends StoryEvent {
    private byte targetColumn = 0;
    private byte targetRow = 0;

    public ConditionalAction(DataInputStream dis) {
        super(dis);
        try {
            this.targetColumn = dis.readByte();
            this.targetRow = dis.readByte();
        } catch (Exception e) {
        }
    }

    public final void execute() {
        Animator.setPaused(false);
        currentTarget.onSpecial(this.targetColumn, this.targetRow);
    }

    public final boolean isFinished() {
        return !currentTarget.canBeTargeted() ? true : false;
    }
}
