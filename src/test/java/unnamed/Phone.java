package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Test-side driver, loaded inside the emulator: plays the game one frame at a time as
 * GameCanvas2's loop does (latch the keys, update, paint), and reads the game's state.
 */
final class Phone {
    static final int UP = 1 << 12, DOWN = 1 << 13, LEFT = 1 << 14, RIGHT = 1 << 15, FIRE = 1 << 16;
    static final int STAR = 1024, POUND = 2048, OK = 131072, BACK = 262144;

    static final Graphics g = Image.createImage(240, 320).getGraphics();

    static void frame() {
        KeyState.latch();
        Screen.updateScreen();
        Screen.paintScreen(g);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /* a key pressed and released within one frame */
    static void tap(int bit) {
        KeyState.press(bit);
        KeyState.release(bit);
        frame();
    }

    static void tap(int bit, int thenFrames) {
        tap(bit);
        frames(thenFrames);
    }

    /* a field of an object, or a static field when `o` is a Class */
    static Object get(Object o, String name) {
        Class c = o instanceof Class ? (Class) o : o.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name);
    }

    static int getInt(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }

    static Screen screen() {
        return (Screen) get(Screen.class, "current");
    }

    static int state() {
        return getInt(screen(), "state");
    }

    /* runs frames until the current screen is in `state`, failing after `max` frames */
    static void until(int state, int max) {
        for (int i = 0; i < max && !(screen() != null && state() == state); i++) {
            frame();
        }
        check(screen() != null && state() == state, "state " + state + " not reached");
    }

    static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError(what);
        }
    }

    /* start-up as a user does it: sound question answered yes, through loading and intro to the title */
    static void bootToTitle() {
        Screen.switchTo(0);
        tap(OK);
        until(7, 40);
        tap(FIRE);
        until(8, 10);
        for (int i = 0; i < 200 && Screen.isScrolling(); i++) {
            frame();
        }
    }

    /* ... and on to the main menu, its items slid in */
    static void bootToMenu() {
        bootToTitle();
        tap(FIRE);
        until(0, 5);
        frames(20);
    }
}
