/*
 * A story action with no extra data that calls GameObject.pauseGame; it finishes at once, and
 * skipping runs the same call.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 剧情动作 13：结束剧情关卡 (噩梦、醒来、结局)
 * 记录：角色编号之后没有数据
 */
public final class FlagEvent extends StoryEvent {
    public FlagEvent(DataInputStream dis) {
        super(dis);
    }

    public final void execute() {
        GameObject.pauseGame();
    }

    public final boolean isFinished() {
        return true;
    }

    public final void onSkip() {
        execute();
    }
}
