/*
 * A story event that shows one script line, whose index is read after the base actor index.
 * execute asks the target actor to show the line with the constructor value as a parameter, and
 * onSkip opens the message dialog directly. isFinished is true once MessageDialog.update reports
 * nothing showing.
 */
package unnamed;

import java.io.DataInputStream;

public final class TalkEvent extends StoryEvent {
    private byte talkParam;
    public byte talkIndex;

    public TalkEvent(int value, DataInputStream inputStream) {
        super(inputStream);
        try {
            this.talkIndex = inputStream.readByte();
        } catch (Exception e) {
        }
        this.talkParam = (byte) value;
    }

    public final boolean isFinished() {
        boolean showing = MessageDialog.update();
        if (!showing) {
            System.out.println("talk end");
        }
        if (!showing) {
            return true;
        }
        return false;
    }

    public final void execute() {
        currentTarget.onTextEvent(StoryManager.scriptLines[this.talkIndex], this.talkParam);
    }

    public final void onSkip() {
        MessageDialog.start(StoryManager.scriptLines[talkIndex], null, (byte) 2);
        System.out.println("story string:" + StoryManager.scriptLines[talkIndex]);
    }
}
