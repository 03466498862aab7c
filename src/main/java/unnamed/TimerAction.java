/*
 * Story event that only waits: isFinished counts the delay read from the stream down once per
 * call, so a delay of 3 answers false three times, then true.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TimerAction extends StoryEvent {
   private short delay = 0;

   public TimerAction(DataInputStream stream) {
      super(stream);

      try {
         this.delay = stream.readShort();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final boolean isFinished() {
      if (this.delay > 0) {
         --this.delay;
         return false;
      } else {
         return true;
      }
   }

   public final void execute() {
   }
}
