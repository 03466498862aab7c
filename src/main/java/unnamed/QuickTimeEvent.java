/*
 * Runs one quick-time input challenge at a time for an enemy through static state. start picks
 * four random directions; update steps through a screen flash, a panel slide-in and a 30-tick
 * input window; draw renders the panel, key icons and a shrinking timer bar. Success calls the
 * enemy's onHit, a timeout its onAttack, and either ending unpauses animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuickTimeEvent implements RandomHolder {
    private static boolean active = false;
    private static final int[] keys = new int[]{KeyState.dpadUpMask, KeyState.dpadDownMask, KeyState.dpadLeftMask, KeyState.dpadRightMask};
    private static int inputIndex;
    private static int[] sequence;
    private static int timer;
    private static EnemyActor enemy;
    private static Animator sprite = null;
    private static byte phase;
    private static int panelX;
    private static int flashTicks;

    public static boolean isActive() {
        return active;
    }

    public static void start(EnemyActor enemyActor) {
        if (enemyActor == null) {
            return;
        }
        // A start for the same enemy as the previous challenge is ignored.
        if (enemy == enemyActor) {
            return;
        }
        if (sequence == null) {
            sequence = new int[4];
        }
        for (int i = 0; i < 4; i++) {
            sequence[i] = random.nextInt(4);
        }
        inputIndex = 0;
        active = true;
        timer = 0;
        enemy = enemyActor;
        if (sprite == null) {
            sprite = new Sprite("/a/qte").createAnimator();
        }
        phase = 0;
        panelX = -156;
        flashTicks = 0;
    }

    public static void update() {
        if (active) {
            switch (phase) {
                case 0:
                    // Flashes for six ticks, and draw whites out the screen on odd ticks.
                    flashTicks++;
                    if (flashTicks > 5) {
                        phase = 1;
                        Screen.audio.queueSe(21, false);
                        break;
                    }
                    break;
                case 1:
                    // Slides the panel from -156 toward x 84 before input opens.
                    panelX = Draw.approach(panelX, 84, 2, 3);
                    if (panelX == 84) {
                        phase = 2;
                        break;
                    }
                    break;
                case 2:
                    // The window closes after 30 ticks, but input is still read on that tick, so a
                    // final correct key sets phase 3 over the timeout.
                    timer++;
                    if (timer > 30) {
                        phase = 4;
                    }
                    if (KeyState.isJustPressed(-1)) {
                        // A press is wrong if the expected direction is missing or any other key
                        // bit (mask ^ -1) is pressed with it.
                        if (!KeyState.isJustPressed(keys[sequence[inputIndex]]) || KeyState.isJustPressed(keys[sequence[inputIndex]] ^ -1)) {
                            // A wrong key costs extra time
                            timer++;
                            break;
                        }
                        inputIndex++;
                        if (inputIndex >= sequence.length) {
                            phase = 3;
                            break;
                        }
                    }
                    break;
                case 3:
                    active = false;
                    enemy.onHit();
                    break;
                case 4:
                    active = false;
                    enemy.onAttack();
                    break;
                default:
                    break;
            }
            if (!active) {
                Animator.setPaused(false);
            }
        }
    }

    public static void draw(Graphics g) {
        if (active) {
            sprite.drawAction(g, 0, panelX, 96, false, 0);
            for (int i = 0; i < 4; i++) {
                // Icons use frame 1 plus the direction while pending and frame 5 plus the
                // direction once entered.
                sprite.drawAction(g, (i < inputIndex ? 5 : 1) + sequence[i], (panelX + 5) + (i * 16), 101, false, 0);
            }
            // Bar width is (30 - timer) * 64 / 30, right-aligned: at timer 15 it is 32 pixels wide
            // and starts at panelX + 36.
            Draw.setClip(g, (panelX + 4) + 64 - (((30 - timer) * 64) / 30), 119, ((30 - timer) * 64) / 30, 6);
            sprite.drawAction(g, 9, panelX + 4, 119, false, 0);
            Draw.setClip(g, 0, 0, 240, 320);
            if (phase == 0 && flashTicks % 2 == 1) {
                g.setColor(16777215);
                Draw.fillRect(g, 0, 0, 240, 320);
            }
        }
    }

    /**
     * Ends the challenge without calling the enemy or unpausing animation.
     */
    public static void stop() {
        active = false;
    }
}
