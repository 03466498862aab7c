/*
 * Top-level canvas that hands painting and updates to Screen, unless the wrong-orientation flag is
 * set, in which case it only paints a centered notice. System show and hide notifications only set
 * flags; updateGame applies them before and after Screen.updateScreen, resetting key state and
 * pausing or resuming the screen.
 */
package unnamed;

import GameEngine.MainMIDlet;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends GameCanvas2 implements TextLayout {
    private boolean pendingPause = false;
    private boolean pendingResume = false;
    private boolean wrongOrientation;

    public GameCanvas(MainMIDlet midlet) {
        super(midlet);
    }

    public final void init() {
        Screen.start(this);
        try {
            // An optional application property overrides the splash screen's portal address, and
            // any error keeps the default.
            String QQGameURL = super.midlet.getAppProperty("QQGameURL");
            if (QQGameURL != null) {
                SplashScreen.portalUrl = QQGameURL;
            }
        } catch (Exception e) {
        }
    }

    public final void paintGame(Graphics g) {
        if (this.wrongOrientation) {
            g.setColor(255, 255, 255);
            Draw.fillRect(g, 0, 0, 320, 240);
            g.setColor(0, 0, 0);
            Draw.drawText(g, "应用程序不支持", getWidth() >> 1, (getHeight() >> 1) - 60, 17);
            Draw.drawText(g, "该画面方向的显示", getWidth() >> 1, (getHeight() >> 1) - 30, 17);
            Draw.drawText(g, "请旋转您的手机", getWidth() >> 1, getHeight() >> 1, 17);
            Draw.drawText(g, "至正确方向。", getWidth() >> 1, (getHeight() >> 1) + 30, 17);
            return;
        }
        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        Screen.paintScreen(g);
    }

    public final void updateGame() {
        if (this.wrongOrientation) {
            return;
        }
        renderFrame();
        Screen.updateScreen();
        // Applying the flags again after the update also catches flags set while the update ran.
        renderFrame();
    }

    public final void showNotify() {
        System.out.println("showNotify");
        this.pendingResume = true;
    }

    public final void hideNotify() {
        Screen.refreshAudio();
        this.pendingPause = true;
    }

    private void renderFrame() {
        // Pause is applied before resume, so when both are pending the screen ends up resumed.
        if (this.pendingPause) {
            KeyState.reset();
            Screen.pauseScreen();
            this.pendingPause = false;
        }
        if (this.pendingResume) {
            KeyState.reset();
            Screen.resumeScreen();
            this.pendingResume = false;
        }
    }

    public final void sizeChanged(int w, int h) {
    }
}
