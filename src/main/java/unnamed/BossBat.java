/*
 * A bat that homes toward its target. Being shot down awards 20 score, and hitting the target
 * deals 64 damage and notifies the player. Either way fall marks it removed, turns off collision
 * and plays sequence 1 once. shouldRemove waits for that animation to end, so the fall is always
 * seen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 蝙蝠：由出现点放出，飞向目标，碰到目标造成伤害
 */
public final class BossBat extends GameActor {
    private static Sprite batSheet;

    public BossBat(GameObject target, int x, int y) {
        super(target, x, y, (byte) 13);
        this.setSize(10, 10);
        hp = 64;
        speed = 256;
        if (batSheet == null) {
            batSheet = new Sprite("/a/bat");
        }
        this.animator = batSheet.createAnimator();
    }

    public final void applyHit(int damage) {
        hp -= damage;
        if (hp <= 0) {
            fall();
            player.addScore(20);
        }
    }

    public final void updateLogic() {
        syncPosition();
        steer();
        moveStep();
        // The bat spends itself on contact: it deals damage, starts falling and reports itself to
        // the player.
        if (overlaps(prey)) {
            prey.takeDamage(64, this);
            fall();
            player.onKilled(this, false);
        }
    }

    // 被击落或撞到目标：播放一次坠落后消失
    private void fall() {
        // removed is set at once so the bat stops acting, but shouldRemove keeps it drawn until
        // the fall animation ends.
        removed = true;
        hasCollision = false;
        animator.setSequence(1);
        animator.loop = false;
    }

    public final void drawSprite(Graphics g) {
        drawSprite(g, animator);
    }

    public final boolean shouldRemove() {
        // Both conditions are needed: removed alone would cut off the fall animation.
        return removed && animator.ended;
    }

    public static void resetCache() {
        batSheet = null;
    }
}
