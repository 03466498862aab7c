/*
 * Base for objects that move, in coordinates scaled by 64, toward a target point, either along
 * numbered waypoint paths from PathMap or freely against the tile grid. Movement runs as: pick a
 * target (followPath, advanceOnPath, faceTarget or copyTarget), turn it into a velocity with
 * steer, clip it against tiles with resolveTiles, then apply it with moveStep; stepToTarget
 * performs steer then moveStep. The overshoot flags are shared by steerToward and moveStep and are
 * cleared at the end of every moveStep. Jumps keep a separate vertical display offset, and the
 * draw helpers pick sprite frames from the facing index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class PathMover extends GameObject {
  public int velX;
  public int velY;
  public int targetX;
  public int targetY;
  /**
   * Step length per frame in world units; steering turns it into velX and velY as speed times
   * Draw.cos or Draw.sin, divided by 100.
   */
  public int speed = 256;
  public byte mode;
  public byte angle; // facing direction index

  /**
   * Frame offsets for the eight facing indices: 0-4 count up to frame 4 and 5-7 reuse frames 3
   * down to 1, which drawFrame pairs with a different transform argument.
   */
  public static final byte[] FRAME_CYCLE = new byte[]{0, 1, 2, 3, 4, 3, 2, 1};

  /**
   * -1 means not on a path; followPath, advanceOnPath, resolveTiles and moveStep all branch on its
   * sign.
   */
  public byte pathId = -1;
  /**
   * -1 means the path has not started, so the next followPath or advanceOnPath call targets node
   * 0.
   */
  public short pathIndex = -1;
  public byte pathType = 0; // at path end: 0=restart, 1=ping-pong, 2=leave path
  /**
   * Direction of travel through node indices; ping-pong paths flip it at each end.
   */
  public boolean forward = true;

  /**
   * Last degree angle toward the target from steerToward; angleTo returns it when already on the
   * point.
   */
  public int heading;
  public byte tag;

  public boolean blockedX = false; // blocked on the x axis
  public boolean blockedY = false; // blocked on the y axis

  /**
   * Set when a step on that axis reaches or passes the target; moveStep snaps to the target only
   * when both are set.
   */
  private boolean overshootX = false;
  private boolean overshootY = false;

  public boolean jumping = false;
  private int jumpVelocity = 0; // vertical velocity: starts negative (up), increments
  public int jumpOffset = 0; // visual Y offset (0=ground, negative=airborne)
  /**
   * Direction in degrees the current jump travels along.
   */
  private int jumpAngle;

  public PathMover(int x, int y) {
    super(x, y);
    this.mode = 1;
    this.pathId = -1;
    this.pathIndex = -1;
  }

  @Override
  public void readFrom(DataInputStream in) throws IOException {
    this.pathId = in.readByte();
    this.pathType = in.readByte();
  }

  /**
   * Make another object's current location the target and turn to face it.
   *
   * @param target object to look at
   */
  public void faceTarget(GameObject target) {
    if (target == null) {
      return;
    }
    targetX = target.x;
    targetY = target.y;
    int dx = targetX - x;
    int dy = targetY - y;
    // The degree angle is mirrored as 360 minus it before getTurnedDirection derives the new
    // facing index from it and the current one.
    angle = getTurnedDirection((360 - FixedMath.angleDegrees(dy, dx)), angle);
  }

  /**
   * Lock onto another object's current location.
   *
   * @param target object to target
   */
  public final void copyTarget(GameObject target) {
    if (target == null) {
      return;
    }
    targetX = target.x;
    targetY = target.y;
  }

  /**
   * Advance to the next waypoint, shifted by the given offset, once the current target is reached.
   */
  public final void followPath(int pathOffsetX, int pathOffsetY) {
    // Off a path: park the target on the current position and stop, so steering has nothing to do.
    if (pathId < 0) {
      targetY = y;
      targetX = x;
      velY = 0;
      velX = 0;
      return;
    }
    // The first call on a path only picks node 0 as target and returns; if that node is missing,
    // pathIndex becomes 0 with the target unchanged.
    if (pathIndex < 0) {
      pathIndex = 0;
      Point point;
      if ((point = PathMap.findNode(pathId, pathIndex)) != null) {
        // Node coordinates are scaled by 64 before the offset is added, e.g. node x 10 with offset
        // 32 gives 672.
        targetY = pathOffsetY + (point.y << 6);
        targetX = pathOffsetX + (point.x << 6);
      }
      return;
    }
    // Only exact arrival advances, which relies on moveStep snapping onto the target.
    if (x == targetX && y == targetY) {
      onPathArrive();
      Point point;
      if ((point = PathMap.findNode(pathId, pathIndex + (forward ? 1 : -1))) != null) {
        targetY = pathOffsetY + (point.y << 6);
        targetX = pathOffsetX + (point.x << 6);
        pathIndex += forward ? 1 : -1;
        return;
      }
      // No next node. Type 0 restarts from node 0 on the next call, type 1 reverses and takes the
      // neighbouring node on the next call, and type 2 drops the path. Other values stay at the
      // end and retry each call.
      switch (pathType) {
      case 0:
        pathIndex = -1;
        return;
      case 1:
        forward = !forward;
        return;
      case 2:
        pathId = -1;
        return;
      default:
        return;
      }
    }
  }

  /**
   * Advance waypoint if arrived; handles path transition, dead-end, ping-pong, and termination.
   */
  public final void advanceOnPath() {
    // Same stepping as followPath with both offsets zero.
    if (pathId < 0) {
      targetY = y;
      targetX = x;
      velY = 0;
      velX = 0;
      return;
    }
    if (pathIndex < 0) {
      pathIndex = 0;
      Point point;
      if ((point = PathMap.findNode(pathId, pathIndex)) != null) {
        targetX = point.x << 6;
        targetY = point.y << 6;
      }
      return;
    }
    if (x == targetX && y == targetY) {
      onPathArrive();
      Point point;
      if ((point = PathMap.findNode(pathId, pathIndex + (forward ? 1 : -1))) != null) {
        targetX = point.x << 6;
        targetY = point.y << 6;
        pathIndex += forward ? 1 : -1;
        return;
      }
      switch (pathType) {
      case 0:
        pathIndex = -1;
        return;
      case 1:
        forward = !forward;
        return;
      case 2:
        pathId = -1;
        return;
      default:
        return;
      }
    }
  }

  /**
   * Compute velocity and angle toward the target.
   */
  public final void steer() {
    steerToward(0);
  }

  /**
   * offset rotates the travel direction away from the target in degrees; only with offset 0 is the
   * step clipped at the target.
   */
  public final void steerToward(int offset) {
    int dx = targetX - x;
    int dy = targetY - y;
    if (dx == 0 && dy == 0) {
      return;
    }
    heading = FixedMath.angleDegrees(dy, dx);
    int direction = heading + offset;
    // Adding 360 before the modulo keeps the result in 0-359 whenever heading plus offset is at
    // least -360.
    direction += 360;
    direction %= 360;
    velX = (speed * Draw.cos(direction)) / 100;
    velY = (speed * Draw.sin(direction)) / 100;
    angle = getTurnedDirection((360 - direction), angle);
    overshootX = false;
    overshootY = false;
    // Clip a step that would pass the target to the remaining distance, e.g. dx 100 with velX 256
    // gives velX 100, and flag the axis so moveStep can snap.
    if (Math.abs(velX) > Math.abs(dx) && velX * dx > 0 && offset == 0) {
      velX = dx;
      overshootX = true;
    }
    if (Math.abs(velY) > Math.abs(dy) && velY * dy > 0 && offset == 0) {
      velY = dy;
      overshootY = true;
    }
  }

  public final void setVelocityAngle(int direction) {
    setVelocityPolar(direction, speed);
  }

  /**
   * No clipping at the target here, unlike steerToward.
   */
  public final void setVelocityPolar(int direction, int length) {
    velX = (length * Draw.cos(direction)) / 100;
    velY = (length * Draw.sin(direction)) / 100;
    angle = getTurnedDirection((360 - direction), angle);
  }

  public final int angleToTarget() {
    return angleTo(targetX, targetY, 0);
  }

  /**
   * Returns the degree angle from this object to (px, py) plus rotation, normalized to 0-359 when
   * that sum is at least -360.
   */
  public final int angleTo(int px, int py, int rotation) {
    int dx = px - x;
    int dy = py - y;
    if (dx == 0 && dy == 0) {
      return heading;
    }
    int result = FixedMath.angleDegrees(dy, dx);
    result += rotation + 360;
    result %= 360;
    return result;
  }

  /**
   * Collide this object's velocity against tile grid. Updates blockedX/blockedY and snaps position to tile boundary.
   */
  public final void resolveTiles() {
    // Objects on a path skip tiles entirely, so blockedX and blockedY keep their previous values.
    if (pathId >= 0) {
      return;
    }
    blockedX = false;
    blockedY = false;
    // Tiles are 1536 world units (24 << 6). On each axis, the cells from the current leading edge
    // to the edge after the step are scanned along the centre row or column. The first cell
    // isWalkable accepts stops the scan, snaps the leading edge onto that cell's near boundary and
    // sets the blocked flag.
    if (velX != 0) {
      if (velX > 0) {
        // e.g. width 1024 at x 3000 puts the right edge in cell (3000 + 512) / 1536 = 2.
        int cx = (x + (width >> 1)) / 1536;
        int aheadCheck = (x + velX + (width >> 1)) / 1536;
        while (cx <= aheadCheck) {
          if (!StageManager.isWalkable(cx, y / 1536)) {
            cx++;
          } else {
            x = (cx * 1536 - (width >> 1));
            blockedX = true;
            break;
          }
        }
      } else {
        int cx = (x - (width >> 1)) / 1536;
        int aheadCheck = (x + velX - (width >> 1)) / 1536;
        while (cx >= aheadCheck) {
          if (!StageManager.isWalkable(cx, y / 1536)) {
            cx--;
          } else {
            x = ((cx + 1) * 1536 + (width >> 1));
            blockedX = true;
            break;
          }
        }
      }
    }
    if (velY != 0) {
      if (velY > 0) {
        int cy = (y + (height >> 1)) / 1536;
        int aheadCheck = (y + velY + (height >> 1)) / 1536;
        while (cy <= aheadCheck) {
          if (!StageManager.isWalkable(x / 1536, cy)) {
            cy++;
          } else {
            y = (cy * 1536 - (height >> 1));
            blockedY = true;
            break;
          }
        }
      } else {
        int cy = (y - (height >> 1)) / 1536;
        int aheadCheck = (y + velY - (height >> 1)) / 1536;
        while (cy >= aheadCheck) {
          if (!StageManager.isWalkable(x / 1536, cy)) {
            cy--;
          } else {
            y = ((cy + 1) * 1536 + (height >> 1));
            blockedY = true;
            break;
          }
        }
      }
    }
    // Blocked on one axis only: the other axis is pushed at full speed in its current sign and the
    // blocked axis stopped, so the object slides along the wall.
    if (blockedX && !blockedY) {
      if (velY != 0) {
        velY = (velY > 0 ? speed : -speed);
      }
      velX = 0;
    }
    if (!blockedX && blockedY) {
      if (velX != 0) {
        velX = (velX > 0 ? speed : -speed);
      }
      velY = 0;
    }
  }

  /**
   * Apply velocity to position, honoring blocked axes.
   */
  public final void moveStep() {
    // Free movement just adds velocity on unblocked axes.
    if (pathId < 0) {
      if (!blockedX) {
        x = x + velX;
      }
      if (!blockedY) {
        y = y + velY;
        return;
      }
      return;
    }
    // On a path, note whether this step reaches or crosses the target on each axis.
    if (!blockedX) {
      if (velX > 0) {
        if (x < targetX && x + velX >= targetX) {
          overshootX = true;
        }
      } else if (velX < 0 && x > targetX && x + velX <= targetX) {
        overshootX = true;
      }
      x += velX;
    }
    if (!blockedY) {
      if (velY > 0) {
        if (y < targetY && y + velY >= targetY) {
          overshootY = true;
        }
      } else if (velY < 0 && y > targetY && y + velY <= targetY) {
        overshootY = true;
      }
      y += velY;
    }
    // Snap only when both axes reached the target this step or were clipped by steerToward, giving
    // the exact equality that followPath and stepToTarget test.
    if (overshootY && overshootX) {
      x = targetX;
      velX = 0;
      y = targetY;
      velY = 0;
    }
    overshootX = false;
    overshootY = false;
  }

  public int getFocusX() {
    return x >> 6;
  }

  public int getFocusY() {
    // Focus point in pixels, 16 pixels above the object's position.
    return (y >> 6) - 16;
  }

  public void onPathArrive() {
  }

  /**
   * Sends the object to a path node, or holds it in place if the node is missing, then reports
   * special kind 4.
   */
  public final void onGridMove(byte pathId, byte gridIndex) {
    Point point;
    if ((point = PathMap.findNode(pathId, gridIndex)) != null) {
      targetX = point.x << 6;
      targetY = point.y << 6;
    } else {
      targetX = x;
      targetY = y;
    }
    this.pathId = pathId;
    pathIndex = gridIndex;
    // A mode of 0 is raised to 1; other modes are kept.
    if (this.mode == 0) {
      this.mode = 1;
    }
    onSpecial((byte) 4, angle);
  }

  public void gridMove(byte pathId, byte gridIndex) {
    onGridMove(pathId, gridIndex);
    // Reports kind 5 after the kind 4 that onGridMove already sent.
    onSpecial((byte) 5, angle);
  }

  /**
   * Runs one steer and move; returns false and reports special kind 0 once the position equals the
   * target.
   */
  public final boolean stepToTarget() {
    steer();
    moveStep();
    if (x == targetX && y == targetY) {
      onSpecial((byte) 0, angle);
      return false;
    }
    return true;
  }

  public Image getImage() {
    return null;
  }

  public final void onTextEvent(String text, int priority) {
    MessageDialog.start(text, this, (byte) priority);
  }

  public void onSpecial(byte specialKind, byte direction) {
  }

  public boolean canBeTargeted() {
    return false;
  }

  public void onCollide(GameObject other) {
  }

  public final void placeOnPath(byte pathId, short pathIdx) {
    placeOnPathOffset(pathId, pathIdx, 0, 0);
  }

  public final void placeOnPathOffset(byte pathId, short pathIdx, int offsetX, int offsetY) {
    this.pathId = pathId;
    pathIndex = pathIdx;
    Point point;
    if ((point = PathMap.findNode(pathId, pathIdx)) != null) {
      targetX = offsetX + (point.x << 6);
      targetY = offsetY + (point.y << 6);
    }
  }

  /**
   * Jump away from a world position, turned aside by 30 degrees.
   *
   * @param targetX x of the position to jump away from
   * @param targetY y of the position to jump away from
   */
  public final void startJumpAwayFrom(int targetX, int targetY) {
    // The parameters shadow the target fields, which stay unchanged. The jump goes away from the
    // point, turned 30 degrees either way at random, e.g. a point at angle 0 gives 150 or 210.
    startJump(angleTo(targetX, targetY, 180 + (RandomHolder.random.nextInt(2) == 0 ? 30 : -30)));
  }

  /**
   * Start a jump along the given direction unless one is already running.
   *
   * @param direction angle to leap along, in degrees
   */
  public final void startJump(int direction) {
    // A running jump is never restarted.
    if (jumping) {
      return;
    }
    jumpVelocity = -320;
    jumpAngle = direction;
    jumping = true;
  }

  /**
   * Step the jump one frame.
   *
   * @return whether the jump is still running
   */
  public final boolean updateJump() {
    // From offset 0, velocity starts at -320 and gains 64 a frame, so jumpOffset runs -256, -448,
    // -576, -640, -640, -576, -448, -256, 0. It lands on the tenth frame, when it would reach 320.
    jumpVelocity += 64;
    jumpOffset += jumpVelocity;
    if (jumpOffset > 0) {
      jumpOffset = 0;
      jumping = false;
    }
    // Horizontal travel is a fixed 500 per frame regardless of speed, and the facing index points
    // opposite the jump direction.
    setVelocityPolar(jumpAngle, 500);
    angle = angleToDirection(360 - (jumpAngle + 180) % 360);
    // Tiles are checked only off a path, as resolveTiles returns early otherwise.
    resolveTiles();
    moveStep();
    return jumping;
  }

  public final void drawAt(Graphics g, Animator source, int action, boolean flip) {
    drawFrame(g, source, action, angle, flip);
  }

  public final void drawFrame(Graphics g, Animator source, int action, int direction,
      boolean flip) {
    // The index into FRAME_CYCLE wraps at 8, e.g. direction 6 draws frame action + 2 with
    // transform argument 2, and direction 2 draws the same frame with 0.
    int dir = direction % FRAME_CYCLE.length;
    drawSpriteAt(g, source, action + FRAME_CYCLE[dir], flip, 2 * (dir > 4 ? 1 : 0));
  }

  public final void drawWithTilt(Graphics g, Animator source, int action, boolean flip) {
    // Two-frame variant: facing indices 3-6 use frame action + 1, and indices 1-4 pass transform 0
    // while the rest pass 2.
    drawSpriteAt(g, source, action + (angle > 2 && angle < 7 ? 1 : 0), flip, angle > 0 && angle < 5 ? 0 : 2);
  }
}
