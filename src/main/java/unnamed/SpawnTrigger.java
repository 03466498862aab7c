package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpawnTrigger extends Actor {
   public SpawnTrigger(int x, int y) {
      super(x, y);
      this.flagged = true;
   }

   public final void draw(Graphics graphics) {
   }

   public final void update() {
      if (this.isNear(player)) {
         spawn(new Boss(player, RandomHolder.random.nextInt(360)));
         this.removed = true;
      }

   }
}
