/*
 * A homing shot actor. Each logic update runs syncPosition, steer and moveStep toward prey. On
 * overlap it is removed and deals 128 × kind damage. If shot down, collision is turned off and
 * sequence 2 plays once before removal. The three constructors place it at a given point, at
 * distance 220 and angle from the target, or at a turret, which is told through clearChild when
 * the shot is removed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 追踪弹：飞向目标，碰到目标造成伤害，可被击落
 * 关卡记录 (类型 103)：继承 PathMover 的 2 字节 (byte pathId, byte pathType)
 */
public final class Boss extends GameActor {
    private static Sprite shotSheet;
    private byte kind;// 1 单发, 2 双发
    private BulletSprite shooter;// 发射的炮台

    public Boss(byte kind, GameObject target, int x, int y) {
        super(target, x, y, (byte) 103);
        this.kind = kind;
        // A 10 by 10 hit box; hp 64 is the damage it can take before it is shot down.
        this.setSize(10, 10);
        hp = 64;
        if (shotSheet == null) {
            shotSheet = new Sprite("/a/shot");
        }
        this.animator = shotSheet.createAnimator();
    }

    public Boss(GameObject target, int angle) {
        this((byte) 1, target, target.x, target.y);
        // Places the shot on a circle of radius 220 around the target at the given angle.
        setPositionPolar(angle, target.x, target.y, 220);
    }

    public Boss(BulletSprite shooter) {
        this((byte) 1, shooter.prey, shooter.x, shooter.y);
        this.shooter = shooter;
    }

    public final void applyHit(int damage) {
        hp -= damage;
        if (hp <= 0) {
            hasCollision = false;
        }
    }

    public final void updateLogic() {
        syncPosition();
        steer();
        moveStep();
        if (overlaps(prey)) {
            this.removed = true;
            // Kind 1 deals 128 damage and kind 2 deals 256.
            prey.takeDamage(128 * kind, this);
        }
    }

    public final void drawSprite(Graphics g) {
        // While alive it draws sequence kind-1 (0 or 1); once shot down it draws sequence 2,
        // raised 20 up.
        drawSpriteWithFlags(g, animator, hp > 0 ? kind - 1 : 2, hp > 0, 0, -20);
        if (hp <= 0 && animator.ended) {
            removed = true;
        }
    }

    public final int getY() {
        // Subtracts 1280, which is 20 pixels at the 64-units-per-pixel scale that MenuScreen
        // converts with >> 6.
        return y - 1280;
    }

    public final boolean shouldRemove() {
        return removed;
    }

    public final void onRemoved() {
        if (shooter != null) {
            // Lets the turret know its shot is gone.
            shooter.clearChild();
        }
    }
}
