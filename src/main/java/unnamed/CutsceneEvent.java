/*
 * A story action that ends the current story and loads the chapter stored in its record. It counts
 * as finished at once. Skipping runs the same action, so a skip still changes the chapter.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 剧情动作 6：结束本章并读取下一章剧情
 * 记录：角色编号之后 1 字节 (byte chapter)
 */
public final class CutsceneEvent extends StoryEvent {
    private byte chapter;

    public CutsceneEvent(DataInputStream dis) {
        super(dis);
        // If the read fails, chapter keeps its default of 0.
        try {
            chapter = dis.readByte();
        } catch (Exception e) {
        }
    }

    public final void execute() {
        StoryManager.endStory();
        StoryManager.loadChapter(chapter);
    }

    public final boolean isFinished() {
        return true;
    }

    public final void onSkip() {
        execute();
    }
}
