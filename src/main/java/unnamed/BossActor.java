/*
 * Drives a boss enemy as a state machine held in bossState: it runs toward its prey, slows into an
 * approach once close, strikes on contact, and after losing a round of health plays a hit
 * animation and withdraws out of view. updateLogic advances timers and movement each tick,
 * applyHit counts damage against the per-round pool healthLeft, and drawSprite both renders and
 * completes the transitions that wait on an animation ending. placementMode, set by onHit, decides
 * where it comes back: mode 0 uses the single point from setPosition, mode 1 a random entry of
 * waypoints, and mode 2 keeps it hidden. onExit and onLeave save and restore state and speed
 * around a story sequence.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 头目1的行为与绘制：追近目标后攻击，受击后离开视野并换到记录的位置重新出现
 */
public final class BossActor extends AttackBase {

    /**
     * Set by setPosition in mode 0 and cleared once the boss has been put back at
     * respawnX/respawnY; coordinates use the same units as x and y, so shifting right by 6 gives
     * pixels.
     */
    private boolean hasRespawnPoint;
    private int respawnX;
    private int respawnY;

    /**
     * States used here: 1 chase, 2 attack animation, 3 wait then jump behind the player, 4
     * approach with attack mark, 5 retreat, 7 frozen for a story, 8 hidden, 9 face prey until out
     * of view, 10 hit animation, 11 death animation.
     */
    private byte bossState;
    /**
     * Hold the values captured by onExit until onLeave puts them back.
     */
    private byte savedState;
    private int savedSpeed;

    private byte placementMode;
    /**
     * Damage pool for one approach, refilled to 64 * 12 on entering state 4; emptying it ends the
     * round and costs 64 of hp.
     */
    private int healthLeft;
    /**
     * Counts down one per tick to zero; states 3 and 8 wait for zero before moving on, and a mode
     * 1 retreat sets it to 10.
     */
    private int cooldown;
    /**
     * Set to 3 on each hit during the approach; while it is positive the approach slows instead of
     * speeding up.
     */
    private int flinchTimer;

    /**
     * Shared by all instances and created on first construction; releaseImage drops it so the next
     * constructor reloads it.
     */
    private static Sprite bossImage;

    /**
     * Point entries added by setPosition in mode 1; cleared by setPosition in mode 0 and by onHit.
     */
    private Vector waypoints;
    private static Image portrait;

    public BossActor(GameObject owner, int x, int y) {
        super(owner, x, y, (byte) 9);
        hasCollision = true;
        hasRespawnPoint = false;
        bossState = 1;
        speed = 160;

        if (bossImage == null) {
            bossImage = new Sprite("/a/boss_01");
        }
        if (animator == null) {
            animator = bossImage.createAnimator();
        }
        // 768 hp at 64 per emptied round means twelve full rounds before state 11.
        hp = 64 * 12;

        placementMode = 0;
        healthLeft = 0;
        cooldown = 0;
        waypoints = new Vector();
    }

    /**
     * 设置坐标
     * @param x X坐标
     * @param y Y坐标
     */
    public final void setPosition(int x, int y) { //模式0记为重新出现的位置，模式1加入随机出现位置列表
        // In mode 0 the boss is sent into retreat unless it is already hidden, so it leaves view
        // before it reappears at the new point; mode 2 ignores the call.
        switch (placementMode) {
            case 0:
                respawnX = x;
                respawnY = y;
                hasRespawnPoint = true;

                // Cleared so a hidden boss in state 8 cannot pick a random point over the stored
                // respawn point.
                waypoints.removeAllElements();

                if (bossState != 8) {
                    bossState = 5;
                }
                return;
            case 1:
                waypoints.addElement(new Point(x, y));
                return;
            case 2:
                return;
        }
    }

    /**
     * Each case that returns skips the shared movement at the end; only states 1 and 4 reach the
     * path, steering, tile and move steps.
     */
    public final void updateLogic() {
        hasCollision = true;

        // The boss is moved only while the respawn point is off screen by the margin of 20, so it
        // never pops in within sight.
        if (hasRespawnPoint) {
            if (!StageManager.isOnScreen(respawnX >> 6, respawnY >> 6, 20)
                    && bossState == 8 && placementMode != 2) {
                x = respawnX;
                y = respawnY;
                bossState = 1;
                hasRespawnPoint = false;
                hasCollision = true;
            }
        }

        if (flinchTimer > 0) {
            flinchTimer--;
        }
        if (cooldown > 0) {
            cooldown--;
        }

        // With the player gone, any visible state turns into a retreat.
        if (player.removed) {
            if (!(bossState == 8)) {
                bossState = 5;
            }
        }

        switch (bossState) {
            case 1:
                speed = 320;
                // The distance is compared with squared radii, 7056 (84 * 84) in mode 0 and 11664
                // (108 * 108) otherwise, so mode 1 starts its approach from farther away.
                if (distanceSq(prey) < (placementMode == 0 ? 84 * 84 : 108 * 108)) {
                    // Entering the approach refills the round's health, clears cooldown and
                    // flinch, and drops speed to 128.
                    bossState = 4;
                    healthLeft = 64 * 12;
                    cooldown = 0;
                    speed = 128;
                    flinchTimer = 0;
                }
                break;
            case 2:
                return;
            case 3:
                if (cooldown == 0) {
                    bossState = 1;
                    // Places the boss 220 units from the player opposite to the player's heading,
                    // e.g. heading 90 gives angle 270.
                    setPositionPolar((player.heading + 180) % 360, player.x, player.y, 220);
                }
                return;
            case 4:
                // Unhurt, speed climbs 3 per tick from 128 to the 320 cap in 64 ticks; a flinch
                // takes 4 off per tick down to 128.
                if (flinchTimer > 0) {
                    speed -= 4;
                    if (speed < 128) {
                        speed = 128;
                    }
                }
                else {
                    speed += 3;
                    if (speed > 320) {
                        speed = 320;
                    }
                }
                // Contact starts the attack; the damage itself is dealt in drawSprite when the
                // attack animation ends.
                if (overlaps(prey)) {
                    bossState = 2;
                }
                break;
            case 5:
                // Retreat runs with collisions off and does not call resolveTiles, unlike the
                // shared movement below.
                hasCollision = false;
                speed = 200;
                if (pathId >= 0) {
                    advanceOnPath();
                }
                else {
                    syncPosition();
                }
                steerToward(180);
                moveStep();

                // Once out of view the boss hides; in mode 1 it then waits 10 ticks before picking
                // a waypoint.
                if (!isNearView()) {
                    bossState = 8;
                    if (placementMode == 1) {
                        cooldown = 10;
                    }
                }

                return;
            case 7:
                return;
            case 8:
                hasCollision = false;
                // While hidden the boss is parked on the player's position; it leaves this state
                // only through a waypoint here or through the respawn check at the top.
                x = player.x;
                y = player.y;

                if (waypoints.size() > 0) {
                    if (cooldown == 0) {
                        if (placementMode != 2) {
                            // nextInt gives an index from 0 to size - 1, e.g. 0, 1 or 2 for three
                            // waypoints.
                            int positionId = RandomHolder.random.nextInt(waypoints.size());
                            System.out.println("positionId:" + positionId);
                            Point point = (Point) waypoints.elementAt(positionId);

                            x = point.x;
                            y = point.y;
                            bossState = 1;
                            hasCollision = true;
                        }
                    }
                }
                return;
            case 9:
                hasCollision = false;
                faceWorld();

                if (!isNearView()) {
                    bossState = 8;
                }
                return;
            case 10:
                return;
            case 11:
                return;
        }

        // Shared movement for states 1 and 4.
        if (pathId >= 0) {
            advanceOnPath();
        }
        else {
            syncPosition();
        }
        steer();
        resolveTiles();
        moveStep();
    }

    /**
     * Damage counts only during the approach and only while the round's pool is positive. Example:
     * healthLeft 768 hit for 200 leaves 568 with a flinch and an effect; a hit that empties it
     * moves to state 10, takes 64 from hp, and switches to death state 11 once hp reaches 0.
     */
    public final void applyHit(int num) {
        switch(bossState){
            case 4:
                if (healthLeft > 0) {
                    healthLeft -= num;

                    if (healthLeft <= 0) { //本轮血量打完则进入受击状态
                        bossState = placementMode == 0 ? (byte) 9 : (byte) 5;
                        bossState = 10;
                        hp -= 64;

                        if (hp <= 0) {
                            bossState = 11;
                        }
                    }
                    else {
                        EffectSlot.spawn(fireEffectData, 3 + RandomHolder.random.nextInt(1), x >> 6, y >> 6, 0);
                    }
                    flinchTimer = 3;
                }
                return;
           case 0: case 1: case 2: case 3: case 5: case 6: case 7: case 8: case 9: case 10: case 11:
                return;
            default:
                return;
        }
    }

    /**
     * Reports a position 64 * 20 = 1280 units, that is 20 pixels, above the stored y.
     */
    public final int getY() {
        return y - 64 * 20;
    }

    /**
     * Ignored during death; otherwise forces a retreat unless hidden. Modes 0 to 2 fall through
     * every case so waypoints are cleared once or more, and any mode is stored as placementMode.
     */
    public final void onHit(int mode) {
        if (bossState ==  11) {
            return;
        }

        if (bossState != 8) {
            bossState = 5;
        }

        switch (mode) {
            case 0:
                waypoints.removeAllElements();
            case 1:
                waypoints.removeAllElements();
            case 2:
                waypoints.removeAllElements();
            default:
                placementMode = (byte) mode;
                return;
        }
    }

    public final void paintAttack(Graphics g) {}

    /**
     * Drawing also drives states 2, 10 and 11 forward when their animations end, so those
     * transitions happen only if this is called each frame.
     */
    public final void drawSprite(Graphics g) {
        if (!removed) {
            drawSprite(g, shadowFrame);
        }

        int seqNum = 0;
        int facingNum = 0;

        switch (bossState) {
            case 0:
            case 3:
            case 9:
                seqNum = 0;
                break;
            case 1:
            case 5:
                // Walking uses sequence base 5, or 10 above speed 200; FRAME_CYCLE[angle] adds the
                // offset for the facing.
                seqNum = 5;

                if (speed > 200) {
                    seqNum = 10;
                }
                break;
            case 2:
                facingNum = angle > 4 ? 2 : 0;
                animator.drawAction(g, 25 + FRAME_CYCLE[angle], (x >> 6) - camera.x, (y >> 6) - camera.y, false, facingNum);

                if (animator.ended) { //攻击动画结束时对目标造成伤害
                    // Hits the prey for 64 * 3 = 192 once the attack animation ends, then
                    // withdraws and clears cooldown.
                    prey.takeDamage(64 * 3, this);
                    audio.queueSe(24, false);
                    bossState = placementMode == 0 ? (byte) 9 : (byte) 5;
                    cooldown = 0;
                }
                return;
            case 4:
                seqNum = 15;

                if (speed > 200) {
                    seqNum = 20;
                }
                break;
            case 7:
                animator.draw(g, (x >> 6) - camera.x, (y >> 6) - camera.y);
                return;
            case 8:
                return;
            case 10:
                facingNum = angle > 4 ? 2 : 0;
                animator.drawAction(g, 30 + FRAME_CYCLE[angle], (x >> 6) - camera.x, (y >> 6) - camera.y, false, facingNum);

                if (animator.ended) { //受击动画结束后撤离
                    bossState = placementMode == 0 ? (byte) 9 : (byte) 5;
                    cooldown = 0;
                }
                return;
            case 11:
                // On the end of the death animation the boss is flagged removed and canActivate is
                // set.
                drawWithTilt(g, animator, 35, false);

                if (animator.ended) {
                    removed = true;
                    canActivate = true;
                }
                return;
        }
        facingNum = angle > 4 ? 2 : 0;
        animator.drawAction(g, seqNum + FRAME_CYCLE[angle], (x >> 6) - camera.x, (y >> 6) - camera.y, true, facingNum);

        if (bossState == 4) {
            // The attack mark is drawn 30 pixels above the boss during the approach.
            attackMarkFrame.draw(g, (x >> 6) - camera.x, (y >> 6) - camera.y - 30);
        }
    }


    /**
     * GameObject.onExit is called by StoryManager on load; state 7 makes updateLogic do nothing
     * and drawSprite play the current animator.
     */
    public final void onExit() {
        savedState = bossState;
        savedSpeed = speed;

        bossState = 7;
    }

    public final void onLeave() {
        bossState = savedState;
        speed = savedSpeed;
    }

    /**
     * Loads the portrait once; if loading fails the error is printed and null is returned.
     */
    public final Image getImage() {
        if (portrait == null) {
            try {
                portrait = Image.createImage("/face/bust_boss1.png");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return portrait;
    }

    /**
     * Sets facing and a sequence for a scripted pose: 0 standing, 4 walking at speed 150, 5
     * running at speed 220; tag keeps the mode.
     */
    public final void onSpecial(byte mode, byte dir) {
        this.angle = dir;
        int seqNum = 0;

        switch (mode) {
                case 0:
                    seqNum = 0 + FRAME_CYCLE[dir];
                    animator.setSequence(seqNum);
                    break;
                case 4:
                    seqNum = 5;
                    speed = 150;

                    if (speed > 200) {
                        seqNum = 10;
                    }
                    seqNum += FRAME_CYCLE[dir];
                    animator.setSequence(seqNum);
                    break;
                case 5:
                    speed = 220;
                    seqNum = 10;
                    seqNum += FRAME_CYCLE[dir];
                    animator.setSequence(seqNum);
                    break;
        }
        tag = mode;
    }

    public static void releaseImage() {
        bossImage = null;
    }
}
