/*
 * An invisible 24x24 trigger. It fires each update while it overlaps the player, or on collision
 * with any non-null object. When it fires, it applies one effect to GameObject.focusObject, chosen
 * by the mode byte read from level data, then sets canActivate and removed.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class EffectTrigger extends GameObject {
  private byte mode;
  private int value = 0;

  public EffectTrigger(int x, int y) {
    super(x, y);
    setSize(24, 24);
  }

  @Override
  public final void draw(Graphics g) {
  }

  @Override
  public final void update() {
    if (overlaps(GameObject.player)) {
      applyEffect();
    }
  }

  @Override
  public final void onCollide(GameObject other) {
    if (other != null) {
      applyEffect();
    }
  }

  @Override
  public final void readFrom(DataInputStream in) {
    try {
      mode = in.readByte();
      value = in.readInt();
    } catch (Exception ex) {
      // A failed read keeps whatever mode and value were read before the failure.
      return;
    }
  }

  private void applyEffect() {
    switch (mode) {
    case 0:
      GameObject.focusObject.placeOnPath((byte) value, (short) 0);
      break;
    case 1:
      GameObject.focusObject.setPosition(x, y);
      break;
    case 2:
      GameObject.focusObject.speed = value;
      break;
    case 3:
      GameObject.focusObject.onHit(value);
      break;
    case 4:
      // hp is kept scaled by 64, so value 3 stores 192.
      GameObject.focusObject.hp = value << 6;
      break;
    default:
      break;
    }
    canActivate = true;
    removed = true;
  }
}
