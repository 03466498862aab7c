/*
 * Invisible trigger that, once it overlaps the player, queues a Boss given
 * RandomHolder.random.nextInt(360) and removes itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpawnTrigger extends GameObject {
   public SpawnTrigger(int x, int y) {
      super(x, y);
      this.invisible = true;
   }

   public final void draw(Graphics graphics) {
   }

   public final void update() {
      if (this.overlaps(player)) {
         queueDeferred(new Boss(player, RandomHolder.random.nextInt(360)));
         this.removed = true;
      }

   }
}
