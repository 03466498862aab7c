/*
 * Base for path-moving enemies that chase a prey object. update skips all logic once hp is gone,
 * swaps prey to the player when it is removed, clears it when the player goes, runs the subclass's
 * updateLogic, and removes the actor once it has been seen and then drifts far from view.
 * takeDamage and onNotify route damage to applyHit or onHitBy, clamp hp at 0 and report the kill
 * to the player once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 跟随外部对象位置并可受伤的活动对象基类
 */
public abstract class GameActor extends PathMover {

    public GameObject prey;
    public GameObject target;
    public boolean engaged;

    public GameActor(GameObject prey, int x, int y, byte type) {
        super(x, y);
        this.prey = prey;
        // -1 means no path, so movement takes its target from syncPosition.
        pathId = -1;
        hasCollision = true;
        engaged = false;

        if (shadowFrame == null) {
            shadowFrame = shadowData.createAnimator(0, false, 0);
        }
    }

    /**
     * 更新逻辑，处理死亡、跟随对象失效以及离开视野时的移除
     */
    public final void update() {
        // A dead actor does no logic; it is flagged removed only when it is jumping and updateJump
        // returns false.
        if (hp <= 0) {
            if (jumping && !updateJump()) {
                removed = true;
            }
            return;
        }
        if (prey != null) {

            if (prey != player) {
                if (prey.removed) {
                    prey = player;
                }
            }
            else if (player.removed) {
                prey = null;
                onReset();
            }
        }
        updateLogic();

        // Skipped for focusObject and while a story plays. An actor becomes engaged when first in
        // view and only then can it be removed for being far away, so one that starts off screen
        // stays.
        if (this != focusObject && !StoryManager.isPlaying()) {
            if (!engaged) {
                if (isInView()) {
                    engaged = true;
                }
            }
            else if (isFarFromView()) {
                removed = true;
                return;
            }
            return;
        }
    }

    /**
     * 绘制对象
     * @param g 参照 Graphics
     */
    public final void draw(Graphics g) {
        drawSprite(g);
    }

    /**
     * 使目标坐标与跟随对象的坐标一致
     */
    public final void syncPosition() {
        if (prey == null) {
            return;
        }
        targetX = prey.x;
        targetY = prey.y;
    }

    /**
     * Needs the player as prey and moving; the wrapped heading gap must be under 80 degrees, e.g.
     * 350 and 10 give 340, wrapped to 20, so true.
     */
    public final boolean isFacingPlayer() {
        if (prey != player) {
            return false;
        }
        if (player.velX == 0 && player.velY == 0) {
            return false;
        }
        int iDis;
        if ((iDis = Math.abs(heading - player.heading)) > 180) {
            iDis = 360 - iDis;
        }
        if (iDis >= 0 && iDis < 80) {
            return true;
        }
        return false;
    }

    /**
     * 取指定角度和面朝方向夹角是否足够
     * @param iToDir 目标方向
     * @param fromDir 面朝方向
     * @return 是否角度足够
     */
    public static boolean isWithinArc(int iToDir, int fromDir) {
        // Same wrap test with a 90 degree limit, e.g. 10 and 100 give exactly 90, so false.
        int iDis;
        if ((iDis = Math.abs(iToDir - fromDir)) > 180) {
            iDis = 360 - iDis;
        }
        if (iDis >= 0 && iDis < 90) {
            return true;
        }
        return false;
    }

    /**
     * 改变面朝方向使之朝向跟随对象
     */
    public final void faceWorld() {
        faceTarget(prey);
    }

    /**
     * 使对象扣一定体力
     * @param num 扣血量
     * @param attacker 伤害来源
     */
    public final void takeDamage(int num, GameObject attacker) {
        // Calls on a dead actor are ignored, so onEnemyKilled runs once per death.
        if (hp <= 0) {
            return;
        }
        applyHit(num);

        if (hp <= 0) {
            hp = 0;
            player.onEnemyKilled(this);
        }
    }

    /**
     * 使对象按伤害来源扣一定体力
     * @param num 扣血量
     * @param attacker 伤害来源
     */
    public final void onNotify(int num, GameObject attacker) {
        if (hp <= 0) {
            return;
        }
        onHitBy(attacker, num);
        if (hp <= 0) {
            hp = 0;
            player.onEnemyKilled(this);
        }
    }

    public void onHitBy(GameObject attacker, int num) {
        applyHit(num);
    }

    public abstract void applyHit(int num);
    public abstract void updateLogic(); //更新逻辑自定
    public abstract void drawSprite(Graphics g); //对象自定
    public void onEvent(Spawner home) {}
    public void onReset() {} //跟随的玩家被移除时调用
    /**
     * Replaces prey with whatever collided.
     */
    public void onCollide(GameObject other) { //设置跟随对象
        prey = other;
    }
}
