/*
 * Runs a boss enemy as a tick-driven state machine held in bossState. updateLogic advances two
 * countdowns and moves the boss through invisible waiting, approach, spiral, retreat, charge
 * warning, dash and recovery states, and drawSprite and paintAttack render whatever the current
 * state shows. Outside calls drive the transitions: onHit queues an attack kind that the waiting
 * state 1 launches once its timer runs out, applyHit wears down the dash guard or hp, onCollide
 * forces a dash, and onEvent starts a grab. Positions are fixed point with 6 fractional bits, so
 * they are shifted right by 6 to get pixels.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossEnemy extends AttackBase {
    /**
     * Current behaviour state; updateLogic and drawSprite both switch on it, and states 5, 10 and
     * 14 leave the boss frozen in place.
     */
    private byte bossState;
    /**
     * Written by onExit and restored by onLeave; an onLeave without a prior onExit restores the
     * default 0.
     */
    private byte savedState;
    /**
     * Per-state countdown in ticks, decremented at the top of updateLogic and held at 0.
     */
    private int stateTimer;
    /**
     * Second countdown, ticked the same way; state 3 switches to state 7 when it reaches 0.
     */
    private int cooldown;
    /**
     * Damage budget of the current dash: 128 when a charge starts, 1 on a forced collision dash,
     * reduced by applyHit, and the dash ends at 0.
     */
    private int dashGuard;
    private boolean turnClockwise;
    /**
     * Heading in degrees steered by the spiral of state 12.
     */
    private int facingAngle;
    /**
     * Sums turnSpeed, adding it when the facing lies within 90 degrees of the target direction and
     * subtracting it otherwise.
     */
    private int angleAccum;
    /**
     * Degrees turned per tick in state 12, derived from the distance to the target.
     */
    private int turnSpeed;
    /**
     * Attack kind handed over by onHit: 1 launches an approach, 2 a charge, and 0 keeps the boss
     * waiting in state 1.
     */
    private int pendingAttack;
    private static Sprite bossSprite;
    /**
     * Ticks of warning before a charge, indexed by level tier, so getLevelTier must return 0 to 2.
     */
    private static final int[] chargeDelays;
    /**
     * Delay before the next attack after a dash, indexed by tier in the same way.
     */
    private static final int[] recoverDelays;
    private static Image bustImage;
    /**
     * Actor captured through onEvent; state 15 moves to it and state 16 draws it.
     */
    private SophieActor grabbedTarget;

    /**
     * Reports a point 20 pixels above the stored y (20 << 6 in fixed point).
     */
    public final int getY() {
        return this.y - (20 << 6);
    }

    public final void updateLogic() {
        if (this.target == null) {
            return;
        }
        // Both countdowns tick before the switch, so a timer set to 1 by onHit reads 0 on the very
        // next call and the pending attack fires at once.
        if (this.stateTimer > 0) {
            this.stateTimer--;
        } else {
            this.stateTimer = 0;
        }
        if (this.cooldown > 0) {
            this.cooldown--;
        } else {
            this.cooldown = 0;
        }
        switch (this.bossState) {
            // Idle: invisible, tracking the player position with collision off.
            case 0:
                this.x = player.x;
                this.y = player.y;
                this.hasCollision = false;
                return;
            // Invisible wait: follows the player until pendingAttack is set and stateTimer has run
            // out.
            case 1:
                this.hasCollision = false;
                this.x = player.x;
                this.y = player.y;
                if (this.pendingAttack == 0) {
                    return;
                }
                if (this.stateTimer == 0) {
                    if (this.pendingAttack == 1) {
                        this.hasCollision = true;
                        this.bossState = 2;
                    } else if (this.pendingAttack == 2) {
                        this.bossState = 7;
                        this.stateTimer = chargeDelays[GameObject.getLevelTier()];
                        this.heading = RandomHolder.random.nextInt(360);
                    }
                    // Both attack kinds start from placeRandomly, given the target position
                    // shifted 20 pixels down and 220.
                    placeRandomly(this.target.x, this.target.y + (20 << 6), 220);
                    return;
                }
                return;
            // Approach: homes on the target until the squared distance drops below 14400, then
            // starts the state 12 spiral facing 90 degrees off the target direction for 40 ticks.
            case 2:
                hasCollision = false;
                syncPosition();
                steer();
                moveStep();
                if (distanceSq(target) < 14400) {
                    this.bossState = 12;
                    this.facingAngle = angleToTarget() + 90;
                    this.stateTimer = 40;
                    return;
                }
                return;
            // Circling: steers 90 degrees off the target direction when close (squared distance
            // under 10000), otherwise narrows the offset by speed / 100, so speed 800 gives 82
            // degrees; the turning side flips every 20 to 99 ticks.
            case 3:
                int offset;
                syncPosition();
                if (distanceSq(this.target) < 10000) {
                    offset = 90;
                } else {
                    offset = 90 - (this.speed / 100);
                }
                steerToward(this.turnClockwise ? offset : -offset);
                moveStep();
                if (this.stateTimer == 0) {
                    this.stateTimer = RandomHolder.random.nextInt(80) + 20;
                    this.turnClockwise = !this.turnClockwise;
                }
                if (this.cooldown == 0) {
                    this.bossState = 7;
                    return;
                }
                return;
            // Retreat: keeps moving on the current velocity until out of view, then waits
            // invisibly in state 1 for 32 ticks.
            case 4:
                this.hasCollision = false;
                moveStep();
                if (isFarFromView()) {
                    this.bossState = 1;
                    this.stateTimer = 32;
                    return;
                }
                return;
            case 5:
            case 10:
            case 14:
                return;
            // Dash at a fixed speed of 1200 toward the target. Hits that wear dashGuard down to 0
            // end it with a veer into state 8, while reaching the target first deals 192 damage,
            // shakes the screen and moves to state 9.
            case 6:
                this.speed = 1200;
                syncPosition();
                steer();
                moveStep();
                if (this.dashGuard == 0) {
                    this.bossState = 8;
                    steerToward(30);
                    return;
                } else if (overlaps(this.target)) {
                    this.bossState = 9;
                    this.target.takeDamage(192, this);
                    StageManager.shakeScreen();
                    return;
                } else {
                    return;
                }
            // Charge warning: holds on a circle of 170 around the target at the random heading
            // until the charge delay runs out, then dashes with a guard of 128.
            case 7:
                setPositionPolar(this.heading, this.target.x, this.target.y, 170);
                if (this.stateTimer == 0) {
                    this.hasCollision = true;
                    this.bossState = 6;
                    this.dashGuard = 128;
                    return;
                }
                return;
            // After a dash the boss coasts on until the squared distance passes 62500, then waits
            // invisibly again for the tier's recovery delay.
            case 8:
            case 9:
                moveStep();
                if (distanceSq(target) > 62500) {
                    this.bossState = 1;
                    this.stateTimer = recoverDelays[GameObject.getLevelTier()];
                    return;
                }
                return;
            // Stun set up by applyHit; returns to the waiting state 1 when stateTimer ends.
            case 11:
                if (this.stateTimer == 0) {
                    this.bossState = 1;
                    return;
                }
                return;
            case 12:
                this.hasCollision = false;
                syncPosition();
                int angle = angleToTarget();
                // Maps squared distance to a turn step: 14400 gives 0 and 30976 gives (16576 * 20)
                // / 16576 = 20 degrees. Closer than the threshold the result is negative, and the
                // last non-negative rate is kept.
                int distDiff = ((distanceSq(this.target) - 14400) * 20) / 16576;
                // Smallest angle between the facing and the target direction, folded into 0..180.
                int angDiff = Math.abs(this.facingAngle - angle);
                if (angDiff > 180) {
                    angDiff = 360 - angDiff;
                }
                // Uses the turn rate from the previous tick, because the rate is refreshed only
                // below.
                if (this.turnSpeed > 0) {
                    this.angleAccum += angDiff <= 90 ? this.turnSpeed : -this.turnSpeed;
                }
                if (distDiff >= 0) {
                    this.turnSpeed = distDiff;
                }
                this.facingAngle -= this.turnSpeed;
                // Adding 360 before the remainder keeps the heading non-negative as long as a
                // single step stays under 360.
                this.facingAngle += 360;
                this.facingAngle %= 360;
                setVelocityAngle(this.facingAngle);
                moveStep();
                // After 40 ticks the spiral ends in the retreat state.
                if (this.stateTimer == 0) {
                    this.bossState = 4;
                    return;
                }
                return;
            // Grab: homes on the captured actor. On reaching its exact position the boss flashes
            // the screen, hides the actor and switches to state 16, which draws the actor with the
            // boss.
            case 15:
                if (this.grabbedTarget == null) {
                    return;
                }
                this.targetX = this.grabbedTarget.x;
                this.targetY = this.grabbedTarget.y;
                steer();
                moveStep();
                if (this.x == this.targetX && this.y == this.targetY) {
                    StageManager.flashScreen();
                    this.grabbedTarget.hide();
                    this.bossState = 16;
                    this.animator.resetFrame();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws in camera-relative pixels according to state; states 0, 1, 7, 10 and 11 are invisible,
     * and states with no case draw nothing.
     */
    public final void drawSprite(Graphics g) {
        switch (this.bossState) {
            case 0:
            case 1:
            case 7:
            case 10:
            case 11:
                return;
            case 2:
            case 12:
                int frameIndex = 2;
                // Direction indices 3 to 6 use frame 3, all others frame 2.
                if (this.angle > 2 && this.angle < 7) {
                    frameIndex = 2 + 1;
                }
                this.animator.drawAction(g, frameIndex, (this.x >> 6) - camera.x, ((this.y >> 6) - camera.y) - 0, true, 0);
                return;
            case 4:
                this.animator.draw(g, (this.x >> 6) - camera.x, ((this.y >> 6) - camera.y) - 0);
                return;
            case 6:
            case 8:
            case 9:
                // FRAME_CYCLE maps the direction index to a dash frame offset by 4; indices above
                // 4 pass transform 2.
                this.animator.drawAction(g, PathMover.FRAME_CYCLE[this.angle] + 4, (this.x >> 6) - camera.x, ((this.y >> 6) - camera.y) - 0, true, this.angle > 4 ? 2 : 0);
                // While veering off in state 8, an attack mark is drawn 30 pixels above the boss.
                if (this.bossState == 8) {
                    attackMarkFrame.draw(g, (this.x >> 6) - camera.x, ((this.y >> 6) - camera.y) - 30);
                    return;
                }
                return;
            // Defeated: frame 9.
            case 13:
                this.animator.drawAction(g, 9, (this.x >> 6) - camera.x, ((this.y >> 6) - camera.y) - 0, false, 0);
                return;
            // Frozen and grab states draw frame 0 raised 31 pixels, and in state 16 the grabbed
            // actor is drawn at the same point.
            case 14:
            case 15:
            case 16:
                this.animator.drawAction(g, 0, (this.x >> 6) - camera.x, ((this.y >> 6) - camera.y) - 31, true, 0);
                if (this.bossState == 16 && this.grabbedTarget != null) {
                    this.grabbedTarget.drawAt(g, (this.x >> 6) - camera.x, ((this.y >> 6) - camera.y) - 31);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Drops the shared sprite so the next constructor loads it again.
     */
    public static void clearSprites() {
        bossSprite = null;
    }

    static {
        String[] stateNames = new String[4];
        stateNames[0] = "休息";
        stateNames[1] = "徘徊";
        stateNames[2] = "尖啸";
        stateNames[3] = "俯冲";
        // One entry per level tier; higher tiers shorten the charge warning from 20 to 10 ticks.
        chargeDelays = new int[]{20, 15, 10};
        recoverDelays = new int[]{12, 8, 8};
        bustImage = null;
    }

    public BossEnemy(GameObject owner, int x, int y) {
        super(owner, x, y, (byte) 14);
        this.pendingAttack = 0;
        this.speed = 800;
        setSize(24, 24);
        this.stateTimer = 0;
        // All bosses share one sprite, loaded on first construction.
        if (bossSprite == null) {
            bossSprite = new Sprite("/a/boss_02");
        }
        if (this.animator == null) {
            this.animator = bossSprite.createAnimator();
        }
        this.pendingAttack = 0;
        this.bossState = 0;
        // 768 hp equals 12 of the 64-point hits applyHit deals during state 8.
        this.hp = 768;
    }

    /**
     * True only while a grabbed actor is held and the boss has not yet reached state 16.
     */
    public final boolean isFinished() {
        if (this.grabbedTarget == null) {
            return false;
        }
        if (this.bossState == 16) {
            return false;
        }
        return true;
    }

    /**
     * Reacts to a hit according to state, then checks for defeat; the defeat check runs whatever
     * the state.
     */
    public final void applyHit(int damage) {
        switch (this.bossState) {
            // During a dash, damage draws down dashGuard, clamped at 0, and the next updateLogic
            // turns that 0 into a veer-off.
            case 6:
                this.dashGuard -= damage;
                if (this.dashGuard < 0) {
                    this.dashGuard = 0;
                    break;
                }
                break;
            // While veering off, only hits where the player heading falls in the arc of the boss
            // heading cost 64 hp and turn collision off.
            case 8:
                if (GameActor.isWithinArc(this.heading, player.heading)) {
                    this.hp -= 64;
                    this.hasCollision = false;
                    break;
                }
                break;
            // State 10 is interrupted into a 20-tick stun.
            case 10:
                this.stateTimer = 20;
                this.bossState = 11;
                break;
        }
        // Defeat: state 13, collision off, 1500 score and sound 26.
        if (this.hp <= 0) {
            this.bossState = 13;
            this.hasCollision = false;
            player.addScoreWeighted(1500, false);
            audio.queueSe(26, false);
        }
    }

    /**
     * States other than 0 and 1 first retreat through state 4, which leads back to state 1 before
     * the stored attack runs. A timer of 1 lets state 1 act on the next tick.
     */
    public final void onHit(int action) {
        this.pendingAttack = action;
        if (this.bossState == 0 || this.bossState == 1) {
            this.bossState = 1;
        } else {
            this.bossState = 4;
        }
        this.stateTimer = 1;
        System.out.println(new StringBuffer().append("boss change state == ").append(action).toString());
    }

    /**
     * Event 0 releases any grab, then captures the sender if it is a SophieActor and starts the
     * grab approach in state 15.
     */
    public final void onEvent(int eventID, GameObject sender) {
        switch (eventID) {
            case 0:
                this.grabbedTarget = null;
                if (sender instanceof SophieActor) {
                    this.grabbedTarget = (SophieActor) sender;
                    this.bossState = 15;
                    this.animator.resetFrame();
                    break;
                }
                break;
        }
    }

    public final void paintAttack(Graphics g) {
        switch (this.bossState) {
            case 7:
                // The warning mark appears once the countdown has dropped below the full charge
                // delay, drawn at the player along the charge heading.
                if (this.stateTimer < chargeDelays[GameObject.getLevelTier()]) {
                    GameObject.drawWarningMark(g, player.x, player.y, this.heading);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Targets the player and starts frozen in state 14.
     */
    public final void onEnter() {
        this.target = player;
        this.bossState = 14;
        this.angle = 0;
    }

    /**
     * Freezes the boss and keeps its state for onLeave.
     */
    public final void onExit() {
        this.savedState = this.bossState;
        this.bossState = 14;
    }

    public final void onLeave() {
        this.bossState = this.savedState;
    }

    /**
     * A collision forces a dash at the other object with a guard of 1, so a single hit of at least
     * 1 damage ends it.
     */
    public final void onCollide(GameObject other) {
        this.target = other;
        this.bossState = 6;
        this.dashGuard = 1;
    }

    /**
     * The portrait loads on first call; on a read failure the stack trace is printed, null is
     * returned, and the load is tried again on the next call.
     */
    public final Image getImage() {
        if (bustImage == null) {
            try {
                bustImage = Image.createImage("/face/bust_boss2.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bustImage;
    }
}
