/*
 * A story event in which the current actor attacks another actor, whose index is read from the
 * stream after the base index. execute passes that actor to currentTarget.onCollide, and
 * isFinished reports done once the target is flagged removed.
 */
package unnamed;

import java.io.DataInputStream;

public final class AttackEvent extends StoryEvent {
    private GameObject target;

    public AttackEvent(DataInputStream inputStream) {
        super(inputStream);
        try {
            byte id = inputStream.readByte();
            this.target = (GameObject) StoryManager.actors.elementAt(id);
            System.out.println("targetId:" +id);
        } catch (Exception e) {
        }
    }

    public final boolean isFinished() {
        if (this.target == null){
            System.out.println("attack over");
            return true;
        }
        // While the target still exists the attack keeps running. Once it is removed, the
        // reference is dropped, so currentTarget.onEnter runs once and later calls take the null
        // branch.
        if (!this.target.removed)return false;
        this.target = null;
        currentTarget.onEnter();
        return true;
    }

    public final void execute() {
        currentTarget.onCollide(this.target);
        System.out.println("attack");
    }
}
