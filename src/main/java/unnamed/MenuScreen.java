/*
 * Draws the player's aim range as an overlay. setAim stores a start heading, normalized to 0–359
 * counterclockwise, and an arc width. draw draws the two yellow edges, 160 pixels long, from a
 * point 20 pixels above the player. drawOverlay darkens everything outside the wedge when
 * LightMap.mask is loaded, and flashes a red border after flashDamage. Both parts show only when
 * active and enabled are both true and a player exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏中的瞄准范围显示：瞄准范围的两条边、暗的关卡的光照、受伤闪屏
 */
public final class MenuScreen {

    private static boolean active = false;

    private static boolean enabled = false;

    private static int heading; // 瞄准范围的起始角度 (逆时针)

    private static int arc; // 瞄准范围的宽度

    private static int flashTicks = 0;

    public static void initMenu(boolean b) {
        active = b;
        enabled = b;
        flashTicks = 0;
    }

    public static void update() {
        if (flashTicks > 0) {
            flashTicks--;
        }
    }

    public static void setActive(boolean b) {
        active = b;
    }

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    public static void setAim(int h, int a) {
        // Folds any angle into 0–359: -30 gives 330.
        heading = (h % 360 + 360) % 360;
        arc = a;
    }

    public static void flashDamage() {
        flashTicks = 6;
    }

    private static boolean isShown() {
        return active && enabled && GameObject.player != null;
    }

    // 瞄准点：与 Player2.isInAttackArc 相同，角色位置上方 20 像素
    private static int apexX() {
        // Positions are shifted right by 6 into pixels and then made relative to the camera.
        return (GameObject.player.x >> 6) - GameObject.camera.x;
    }

    private static int apexY() {
        return (GameObject.player.y >> 6) - 20 - GameObject.camera.y;
    }

    // 画在背景和角色之间：瞄准范围的两条边
    public static void draw(Graphics g) {
        if (!isShown()) {
            return;
        }
        int x = apexX();
        int y = apexY();
        int a = (heading + arc) % 360;
        g.setColor(0xffff00);
        // sin is subtracted because screen y grows downward while angles turn counterclockwise.
        // cos*160/100 gives a 160-pixel edge: heading 90 ends at (x, y-160).
        Draw.drawLine(g, x, y, x + Draw.cos(heading) * 160 / 100, y - Draw.sin(heading) * 160 / 100);
        Draw.drawLine(g, x, y, x + Draw.cos(a) * 160 / 100, y - Draw.sin(a) * 160 / 100);
    }

    // 画在特效之上：暗的关卡在瞄准范围以外变暗，受伤时闪红
    public static void drawOverlay(Graphics g) {
        if (LightMap.mask != null && isShown()) {
            drawDarkness(g);
        }
        // Only odd counts draw, and flashDamage sets 6, so the border flashes on alternate ticks
        // as update counts down.
        if (flashTicks % 2 == 1) {
            g.setColor(0xff0000);
            Draw.fillRect(g, 0, 0, 240, 4);
            Draw.fillRect(g, 0, 296, 240, 4);
            Draw.fillRect(g, 0, 0, 4, 300);
            Draw.fillRect(g, 236, 0, 4, 300);
        }
    }

    // 每 4 行求出瞄准范围 (两条边夹住的区域) 在该行的区间，区间以外画遮罩
    private static void drawDarkness(Graphics g) {
        int x = apexX();
        int y = apexY();
        int a = (heading + arc) % 360;
        int c0 = Draw.cos(heading);
        int s0 = Draw.sin(heading);
        int c1 = Draw.cos(a);
        int s1 = Draw.sin(a);
        // Works in 4-pixel bands over the top 300 rows and tests each band at its middle row.
        for (int row = 0; row < 300; row += 4) {
            // v is the upward distance from the apex to the band's middle, positive above the
            // apex.
            int v = y - row - 2;
            // -1000 and 1000 act as unbounded limits on dx relative to the apex.
            int lo = -1000;
            int hi = 1000;
            // 起始边的逆时针一侧：s0*dx <= c0*v
            if (s0 > 0) {
                // Dividing by s0 keeps the inequality when s0 is positive, giving an upper bound,
                // and flips it when s0 is negative, giving a lower bound.
                hi = Math.min(hi, c0 * v / s0);
            } else if (s0 < 0) {
                lo = Math.max(lo, c0 * v / s0);
            } else if (c0 * v < 0) {
                // When the edge is horizontal the test no longer depends on dx; if it fails, lo =
                // hi + 1 marks the band as empty.
                lo = hi + 1;
            }
            // 结束边的顺时针一侧：s1*dx >= c1*v
            if (s1 > 0) {
                lo = Math.max(lo, c1 * v / s1);
            } else if (s1 < 0) {
                hi = Math.min(hi, c1 * v / s1);
            } else if (c1 * v > 0) {
                lo = hi + 1;
            }
            // An empty band sets both left and right to 240, so the whole band is masked;
            // otherwise the bounds are clamped to the screen.
            int left = lo > hi ? 240 : Math.max(0, Math.min(240, x + lo));
            int right = lo > hi ? 240 : Math.max(0, Math.min(240, x + hi));
            if (left > 0) {
                // Reads the mask at the same coordinates it draws to, so the mask must cover at
                // least 240x300.
                g.drawRegion(LightMap.mask, 0, row, left, 4, 0, 0, row, Graphics.TOP | Graphics.LEFT);
            }
            if (right < 240) {
                g.drawRegion(LightMap.mask, right, row, 240 - right, 4, 0, right, row, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
