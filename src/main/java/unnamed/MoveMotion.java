package unnamed;

import java.io.DataInputStream;

public class MoveMotion extends StoryEvent {

    public byte moveX;
    public byte moveY;

    public MoveMotion(DataInputStream dis) {
        super(dis);
        try {
            moveX = dis.readByte();
            moveY = dis.readByte();
        }
        catch (Exception e) {
        }
    }

    public final boolean isFinished() {
        if (!StoryEvent.currentTarget.isHidden()) {
            return true;
        }
        return false;
    }

    public void execute() {
        StoryEvent.currentTarget.onGridMove(moveX, moveY);
    }
}
