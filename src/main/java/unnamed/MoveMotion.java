/*
 * A story step that moves StoryEvent.currentTarget to a grid index on a path: execute starts the
 * move and each isFinished call steps it, reporting done once stepToTarget returns false. Read
 * errors leave pathId and gridIndex at 0.
 */
package unnamed;

import java.io.DataInputStream;

public class MoveMotion extends StoryEvent {

    public byte pathId;
    public byte gridIndex;

    public MoveMotion(DataInputStream dis) {
        super(dis);
        try {
            pathId = dis.readByte();
            gridIndex = dis.readByte();
        }
        catch (Exception e) {
        }
    }

    public final boolean isFinished() {
        if (!StoryEvent.currentTarget.stepToTarget()) {
            return true;
        }
        return false;
    }

    public void execute() {
        StoryEvent.currentTarget.onGridMove(pathId, gridIndex);
    }
}
