/*
 * Story event read as an event type byte and an index into StoryManager.actors; execute passes
 * both to currentTarget.onEvent, and read failures leave them unset.
 */
package unnamed;

import java.io.DataInputStream;

public final class SkillAction extends StoryEvent {
   private byte eventType;
   private GameObject target;

   public SkillAction(DataInputStream stream) {
      super(stream);

      try {
         this.eventType = stream.readByte();
         byte targetIndex = stream.readByte();
         this.target = (GameObject)StoryManager.actors.elementAt(targetIndex);
      } catch (Exception e) {
      }

   }

   public final boolean isFinished() {
      return !currentTarget.isFinished();
   }

   public final void execute() {
      currentTarget.onEvent(this.eventType, this.target);
   }
}
