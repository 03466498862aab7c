/*
 * Turns pointer positions into virtual key presses on scene. Each zones row holds a mask bit, x,
 * y, width, height and a key code. enter and move press every zone containing the point, setting
 * its bit in mask, calling onKeyDown with the mapped key and recording the point. refresh releases
 * zones that no longer contain that last point. clear and reset release every pressed zone.
 */
package unnamed;

public class ZoneTracker {
  public GameCanvas2 scene;
  public int[][] zones;
  public boolean[] active;
  public int lastX;
  public int lastY;
  public int mask;

  public ZoneTracker(GameCanvas2 scene, int[][] zones) {
    this.scene = scene;
    this.zones = zones;
    this.active = new boolean[this.zones.length];
    reset();
  }

  public final void reset() {
    this.lastY = -1;
    this.lastX = -1;
    this.mask = 0;
    for (int i = 0; i < this.zones.length; i++) {
      if (this.active[i]) {
        this.active[i] = false;
        // reset releases each active zone without the shared-key check and zeroes mask at once.
        this.scene.onKeyUp(this.scene.mapKey(this.zones[i][5]));
      }
    }
  }

  public final void refresh() {
    synchronized (this) {
      for (int i = 0; i < this.zones.length; i++) {
        // another active zone mapped to the same key keeps it pressed
        boolean held = false;
        // Only zones still active at this point of the loop count, so one released earlier in this
        // pass no longer holds the key.
        for (int j = 0; j < this.zones.length; j++) {
          if (i != j && this.active[j] && this.zones[j][5] == this.zones[i][5]) {
            held = true;
          }
        }
        if (this.active[i] && !contains(i, this.lastX, this.lastY)) {
          this.mask &= ~this.zones[i][0];
          if (!held) {
            this.scene.onKeyUp(this.scene.mapKey(this.zones[i][5]));
          }
          this.active[i] = false;
        }
      }
    }
  }

  public final boolean contains(int i, int x, int y) {
    // Edges are inclusive: a zone at x 10 with width 20 contains x 10 through 30.
    if (this.zones[i][1] <= x && this.zones[i][2] <= y && this.zones[i][1] + this.zones[i][3] >= x && this.zones[i][2] +
                                                                                                     this.zones[i][4] >=
                                                                                                     y) {
      return true;
    }
    return false;
  }

  public final void enter(int x, int y) {
    synchronized (this) {
      for (int i = 0; i < this.zones.length; i++) {
        // Zones already pressed are skipped, so staying inside a zone sends onKeyDown once;
        // nothing is released here.
        if (contains(i, x, y) && !this.active[i]) {
          this.scene.onKeyDown(this.scene.mapKey(this.zones[i][5]));
          this.mask |= this.zones[i][0];
          this.active[i] = true;
        }
      }
      this.lastX = x;
      this.lastY = y;
    }
  }

  public final void clear() {
    synchronized (this) {
      for (int i = 0; i < this.zones.length; i++) {
        if (this.active[i]) {
          this.mask &= ~this.zones[i][0];
          this.scene.onKeyUp(this.scene.mapKey(this.zones[i][5]));
          this.active[i] = false;
        }
      }
      this.lastX = -1;
      this.lastY = -1;
    }
  }

  public final void move(int x, int y) {
    synchronized (this) {
      for (int i = 0; i < this.zones.length; i++) {
        if (contains(i, x, y) && !this.active[i]) {
          this.scene.onKeyDown(this.scene.mapKey(this.zones[i][5]));
          this.mask |= this.zones[i][0];
          this.active[i] = true;
        }
      }
      this.lastX = x;
      this.lastY = y;
    }
  }
}
