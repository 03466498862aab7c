/*
 * An abstract full-screen canvas that runs a fixed-step game thread. start spawns the thread,
 * which calls init once and then, each period, latches keys, runs updateGame, repaints and waits
 * for the paint, and sleeps for the rest of 66 ms. Key events are turned into KeyState bits by
 * toBit. On a 640x360 touch screen a GamePad is drawn, and the game is painted into a 240x320
 * window within it. stop ends the loop; when it is called on the game thread itself, the thread
 * exits the MIDlet after the loop.
 */
package unnamed;

import GameEngine.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/* 游戏画布基类：游戏线程、按键和触屏手柄 */
public abstract class GameCanvas2 extends Canvas implements Runnable {
    /* 每帧毫秒数 */
    public static final int PERIOD = 66;
    /* 手柄区域键 → 按键码 (左软键, 右软键, 左, 右, 上, 下, 左上, 右上, 左下, 右下, 按钮a-d) */
    private static final int[] ZONE_KEYS = {-6, -7, KEY_NUM4, KEY_NUM6, KEY_NUM2, KEY_NUM8,
            KEY_NUM1, KEY_NUM3, KEY_NUM7, KEY_NUM9, KEY_NUM5, KEY_STAR, KEY_POUND, KEY_NUM0};

    protected MainMIDlet midlet;
    private Thread thread;
    /**
     * Volatile because stop may be called from a thread other than the game loop.
     */
    private volatile boolean running;
    private boolean exitRequested;
    private GamePad pad;

    public GameCanvas2(MainMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        if (getWidth() == 640 && getHeight() == 360 && hasPointerEvents()) {
            pad = new GamePad(this, GamePad.TYPE_DPAD4, 2);
        }
    }

    /* 子类构造完成后由 MIDlet 调用：启动游戏线程 */
    public void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public abstract void init();

    public abstract void paintGame(Graphics g);

    public abstract void updateGame();

    public void run() {
        init();
        while (running) {
            long start = System.currentTimeMillis();
            // Latching before the update lets updateGame see every key pressed since the previous
            // frame.
            KeyState.latch();
            updateGame();
            repaint();
            // serviceRepaints waits until the pending paint completes, so updates and paints do
            // not overlap.
            serviceRepaints();
            // A frame that took 50 ms sleeps 16 ms; one over 66 ms still sleeps 1 ms.
            long wait = PERIOD - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        // exitGame runs only after the loop has finished its last frame.
        if (exitRequested) {
            midlet.exitGame();
        }
    }

    /* 在游戏线程内调用时（退出游戏），循环结束后由游戏线程退出程序 */
    public void stop() {
        running = false;
        // When called from another thread, stop only ends the loop and does not exit.
        if (Thread.currentThread() == thread) {
            exitRequested = true;
        }
    }

    protected void paint(Graphics g) {
        if (pad == null) {
            paintGame(g);
            return;
        }
        pad.paint(g);
        // The offsets 200 and 20 center the 240x320 game in a 640x360 screen: (640-240)/2 and
        // (360-320)/2.
        g.translate(200, 20);
        g.clipRect(0, 0, 240, 320);
        paintGame(g);
        g.translate(-200, -20);
    }

    private int toBit(int keyCode) {
        // The digit key codes are consecutive, so digits map to bits 0 to 9, which the KeyState
        // masks include, such as bit 2 for '2'.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case KEY_STAR:
                return KeyState.starMask;
            case KEY_POUND:
                return 1 << 11;
            // Two codes each map to the left and right soft-key bits, 17 and 18.
            case -6:
            case -21:
                return 1 << 17;
            case -7:
            case -22:
                return 1 << 18;
        }
        try {
            // getGameAction may throw for a code that is not valid; that case, like any unmapped
            // key, yields 0, which press and release leave without effect.
            switch (getGameAction(keyCode)) {
                case UP:
                    return 1 << 12;
                case DOWN:
                    return 1 << 13;
                case LEFT:
                    return 1 << 14;
                case RIGHT:
                    return 1 << 15;
                case FIRE:
                    return 1 << 16;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    protected void keyPressed(int keyCode) {
        onKeyDown(keyCode);
    }

    protected void keyReleased(int keyCode) {
        onKeyUp(keyCode);
    }

    public void onKeyDown(int keyCode) {
        KeyState.press(toBit(keyCode));
    }

    public void onKeyUp(int keyCode) {
        KeyState.release(toBit(keyCode));
    }

    public int mapKey(int zoneKey) {
        // zoneKey indexes ZONE_KEYS directly, so it must lie in 0 to 13.
        return ZONE_KEYS[zoneKey];
    }

    protected void pointerPressed(int x, int y) {
        if (pad != null) {
            pad.enter(x, y);
        }
    }

    protected void pointerDragged(int x, int y) {
        if (pad != null) {
            pad.move(x, y);
            // The pad refreshes after each move so dragging across zones takes effect.
            pad.refresh();
        }
    }

    protected void pointerReleased(int x, int y) {
        if (pad != null) {
            pad.clear();
        }
    }
}
