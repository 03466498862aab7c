/*
 * A trigger that starts a quick-time event when the player overlaps it, with kind choosing its
 * sprite, penalty and sound. update waits for the overlap, marks the object active and calls
 * QuickTimeEvent.start, then flags it removed once the animation ends. onAttack penalises the
 * player and onHit sets the player's hold time; both finish with the kind's sound. Kind 3 keeps
 * calling takeDamage with zero damage each active tick until onHit sets attacking.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 玩家靠近时触发快速反应事件(QTE)的对象
 */
public final class EnemyActor extends GameObject {

    public boolean active;

    /**
     * Kind 0 to 4 selects sheet, damage and sound.
     */
    private byte kind;
    private boolean attacking;

    private static Sprite qteSamData;
    private static Sprite qteBoffinData;

    public EnemyActor(byte id, int x, int y) {
        super(x, y);
        kind = id;
        loadImage();
        active = false;
    }

    /**
     * Kinds 1, 2 and 4 load their sheets on first use; kind 3 loads nothing, so boss4Data must
     * already be loaded before one is built.
     */
    private void loadImage() {
        switch (kind) {
            case 0:
                if (boss3OtherData == null) {
                    boss3OtherData = new Sprite("/a/boss_03_other");
                }
                animator = boss3OtherData.createAnimator(2, false, 0);
                break;
            case 1:
                if (qteSamData == null) {
                    qteSamData = new Sprite("/a/qte_sam");
                }
                animator = qteSamData.createAnimator(0, false, 0);
                break;
            case 2:
                if (qteBoffinData == null) {
                    qteBoffinData = new Sprite("/a/qte_boffin");
                }
                animator = qteBoffinData.createAnimator(0, false, 0);
                break;
            case 3:
                animator = boss4Data.createAnimator(16, false, 0);
                break;
            case 4:
                if (boss4SmokeData == null) {
                    boss4SmokeData = new Sprite("/a/boss_04_smoke");
                }
                animator = boss4SmokeData.createAnimator(0, false, 0);
                break;
        }
    }

    public final void update() {
        if (active) {

            if (kind == 3) {
                if (!attacking) {
                    // Zero damage each tick while active until onHit sets attacking.
                    player.takeDamage(0, this);
                }
            }

            if (animator.ended) { //动画播完后移除
                removed = true;
                return;
            }
        }
        else if (overlaps(player)) {
            active = true;
            QuickTimeEvent.start(this);

            return;
        }
    }

    /**
     * Clears only the two sheets this class owns; the sheets for kinds 0, 3 and 4 are left as they
     * are.
     */
    public static void releaseSheets() {
        qteSamData = null;
        qteBoffinData = null;
    }

    /**
     * Kinds 1 and 2 are always drawn; kinds 0, 3 and 4 fall through to the draw only while active
     * and while a quick-time event is running.
     */
    public final void draw(Graphics g) {
        switch (kind) {
            case 0:
            case 3:
            case 4:
                if (active) {
                    if (!QuickTimeEvent.isActive()) {
                        return;
                    }
                }
                else {
                    return;
                }
            case 1:
            case 2:
                break;
            default:
                return;
        }
        drawSprite(g, animator);
    }

    public final void onAttack() {
        switch (kind) {
            case 0:
            case 3:
                // Kinds 0 and 3 deal 192, kinds 1 and 2 deal 128, and kind 4 stuns instead.
                player.takeDamage(64 * 3, this);
                break;
            case 1:
            case 2:
                player.takeDamage(64 * 2 , this);
                break;
            case 4:
                player.startStun();
                break;
        }
        playSound();
    }

    public final void onHit() { //对玩家施加效果并播放声音
        // Hold time is 64 * 30 = 1920.
        player.setHoldTime(64 * 30);
        if (kind == 3) {
            attacking = true;
            BossEnemy3.attacking = false;
        }
        playSound();
    }

    private void playSound() {
        switch (kind) {
            case 0:
                audio.queueSe(30, false);
                return;
            case 1:
            case 2:
                // Kinds 1 and 2 also switch to sequence 1; kind 3 plays no sound.
                animator.setSequence(1);
                audio.queueSe(33, false);
                return;
            case 4:
                audio.queueSe(28, false);
                return;
        }
    }

    /**
     * Kind 3 is removable only once active and its animation has ended; other kinds use the
     * inherited rule.
     */
    public final boolean shouldRemove() {
        if (kind == 3) {
            if (active) {
                if (animator.ended) {
                    return true;
                }
            }
            return false;
        }
        return super.shouldRemove();
    }
}
