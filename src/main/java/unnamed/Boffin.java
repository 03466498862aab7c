/*
 * A protected character that moves along a path and draws a shadow. Enemies sent toward it
 * register through enqueue. When takeDamage brings hp to zero, every registered attacker's prey is
 * switched to the player and the list is cleared. draw then plays sequence 10 once and marks the
 * object removed when it ends. The sprite sheet is static: the first instance loads it and
 * releaseResources drops it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 博士：要保护的NPC，出现点把敌人派向他，体力耗尽则倒下
 * 关卡记录 (类型 40)：继承 PathMover 的 2 字节 (byte pathId, byte pathType)
 */
public final class Boffin extends PathMover {
    private static Sprite boffinSheet = null;
    private Vector attackers = new Vector();// 派向博士的敌人

    public Boffin(int x, int y) {
        super(x, y);
        if (boffinSheet == null) {
            boffinSheet = new Sprite("/a/boffin");
        }
        animator = boffinSheet.createAnimator();
        speed = 200;
    }

    public final void update() {
        // Set on every update so linked objects can be woken while the character exists.
        canActivate = true;// 出现后唤醒关联的出现点，敌人派向博士
    }

    public final void draw(Graphics g) {
        // Once downed, only the non-looping sequence 10 is drawn, with no shadow; removal waits
        // for it to end.
        if (hp <= 0) {
            drawSpriteAt(g, animator, 10, false, 0);
            if (animator.ended) {
                removed = true;
            }
            return;
        }
        drawSprite(g, shadowFrame);
        // Tags 4 and 5, set through onSpecial, draw sequence 5; every other tag draws sequence 0.
        drawAt(g, animator, tag == 4 || tag == 5 ? 5 : 0, true);
    }

    public final void enqueue(GameActor attacker) {
        attackers.addElement(attacker);
    }

    public final void takeDamage(int amount, GameObject source) {
        // Hits after going down are ignored, so the attackers are retargeted only once.
        if (hp <= 0) {
            return;
        }
        hp -= amount;
        if (hp <= 0) {
            hp = 0;
            // 倒下后敌人转向玩家
            for (int i = 0; i < attackers.size(); i++) {
                ((GameActor) attackers.elementAt(i)).prey = player;
            }
            attackers.removeAllElements();
        }
    }

    public final void onSpecial(byte event, byte value) {
        angle = value;
        tag = event;
    }

    public static void releaseResources() {
        boffinSheet = null;
    }
}
