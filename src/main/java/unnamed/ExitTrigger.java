/*
 * A story event that counts as finished at once and toggles the stage's pause state whether
 * executed or skipped.
 */
package unnamed;

import java.io.DataInputStream;

public final class ExitTrigger extends StoryEvent {
  public ExitTrigger(DataInputStream in) {
    super(in);
  }

  @Override
  public final boolean isFinished() {
    return true;
  }

  @Override
  public final void execute() {
    StageManager.togglePaused();
  }

  @Override
  public final void onSkip() {
    execute();
  }
}
