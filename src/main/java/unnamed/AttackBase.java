/*
 * Abstract actor for attacks: construction makes the actor its own focusObject and builds one
 * shared attack-mark animator the first time. readFrom reads two path bytes and turns collision
 * off, and subclasses supply hit handling and painting.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AttackBase extends GameActor {
   public AttackBase(GameObject owner, int x, int y, byte type) {
      super(owner, x, y, type);
      focusObject = this;
      if (attackMarkFrame == null) {
         attackMarkFrame = new Sprite("/a/attack_mark").createAnimator(0, true, 0);
      }

   }

   public void readFrom(DataInputStream stream) throws IOException {
      pathId = stream.readByte();
      pathType = stream.readByte();
      hasCollision = false;
   }

   public abstract void onHit(int value);

   public abstract void paintAttack(Graphics graphics);

   public final void onEvent(Spawner event) {
   }

   /**
    * Returns 1 when an image was drawn at the left edge, or 0 when getImage() gave null.
    */
   public final int drawPortrait(Graphics graphics, int y) {
      Image image;
      if ((image = this.getImage()) != null) {
         Draw.drawImage(graphics, image, 0, y, 36);
         return 1;
      } else {
         return 0;
      }
   }
}
