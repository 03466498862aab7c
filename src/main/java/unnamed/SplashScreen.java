/*
 * Holds static state for the startup sound prompt, the exit screen and a portal link. Input
 * handlers record an answer through requestStart or requestSkip. update reports that answer once
 * and then returns 3 on every later call. advance counts down the exit screen and ends early when
 * an answer is recorded. openPortal calls platformRequest only when a portal was requested and a
 * URL is set.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/* 启动时的声音询问、退出画面和游戏中心网址 */
public final class SplashScreen {
    /* 退出画面显示的帧数 */
    private static final int EXIT_FRAMES = 30;

    public static String portalUrl;

    private static boolean portalRequested;
    /* 0 未选择, 1 开启声音, 2 关闭声音 */
    private static int answer;
    private static boolean answered;
    private static int timer;

    public static void requestStart() {
        answer = 1;
    }

    public static void requestSkip() {
        answer = 2;
    }

    public static void requestPortal() {
        portalRequested = true;
    }

    public static void openPortal(MIDlet midlet) {
        if (portalRequested && portalUrl != null) {
            try {
                // platformRequest may throw if the URL cannot be handled; that case does nothing
                // more.
                midlet.platformRequest(portalUrl);
            } catch (ConnectionNotFoundException e) {
            }
        }
    }

    /* 0 等待, 1 开启声音, 2 关闭声音 (各一次), 之后 3 */
    public static int update() {
        if (answered) {
            // After the first answer, any later answer is dropped here.
            answer = 0;
            return 3;
        }
        if (answer == 0) {
            return 0;
        }
        answered = true;
        int result = answer;
        // Clearing the answer makes each choice report only once.
        answer = 0;
        return result;
    }

    /* 退出画面倒计时, 结束或按键后返回 0 */
    public static int advance(boolean run) {
        // With timer starting at 0, the first call returns 29, and the 30th call, or any call
        // after an answer, returns 0.
        if (answer != 0 || ++timer >= EXIT_FRAMES) {
            answer = 0;
            return 0;
        }
        return EXIT_FRAMES - timer;
    }

    public static void render(Graphics g, int w, int h) {
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        // The question is centered, and the yes and no labels sit in the bottom corners.
        Draw.drawText(g, "是否开启声音？", w >> 1, h >> 1, Graphics.BASELINE | Graphics.HCENTER);
        Draw.drawText(g, "是", 10, h - 2, Graphics.BOTTOM | Graphics.LEFT);
        Draw.drawText(g, "否", w - 10, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void renderLast(Graphics g, int w, int h) {
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        Draw.drawText(g, "感谢您的游玩", w >> 1, h >> 1, Graphics.BASELINE | Graphics.HCENTER);
    }

    /* 计时只在 update/advance 中前进, 暂停期间不会被调用 */
    public static void pause() {
    }

    public static void resetTimer() {
        timer = 0;
    }
}
