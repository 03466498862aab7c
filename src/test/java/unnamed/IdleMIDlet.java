/*
 * Gives the emulator a MIDlet whose lifecycle methods do nothing, so only the test body drives the
 * game's classes.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/* 测试用的空 MIDlet：让模拟器装载游戏的类，由测试自己驱动 */
public class IdleMIDlet extends MIDlet {
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
