package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Test-side driver, loaded inside the emulator: plays the game one frame at a time as
 * GameCanvas2's loop does (latch the keys, update, paint), and reads the game's state.
 */
final class Phone {
    /**
     * These bits are what KeyState.press and release take; they must match the game's key masks.
     */
    static final int UP = 1 << 12, DOWN = 1 << 13, LEFT = 1 << 14, RIGHT = 1 << 15, FIRE = 1 << 16;
    static final int STAR = 1024, POUND = 2048, OK = 131072, BACK = 262144;

    /**
     * An off-screen 240 x 320 target; nothing painted here is shown.
     */
    static final Graphics g = Image.createImage(240, 320).getGraphics();

    static void frame() {
        // Latch first, so this update sees the keys pressed since the last frame.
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
        // Pressed and released before the latch, so the key counts as just pressed for exactly one
        // frame.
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
        // getDeclaredField sees only the class's own fields, so the search walks up the
        // superclasses. A Class argument means a static field, read with a null instance.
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
        // screen() is tested first, so state() never runs on a null screen.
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

    /* beside the running game (Host.runGame): a key held over two of its frames */
    static void key(int bit) {
        // Held 150 ms and released 150 ms so the game's own loop latches the press and then the
        // release.
        KeyState.press(bit);
        sleep(150);
        KeyState.release(bit);
        sleep(150);
    }

    /* ... and waiting up to `ms` for the current screen's `state` */
    static void await(int state, int ms) {
        // Polls every 50 ms, so up to ms / 50 polls.
        for (int i = 0; i < ms / 50 && !(screen() != null && state() == state); i++) {
            sleep(50);
        }
        check(screen() != null && state() == state, "state " + state + " not reached");
    }

    /* ... the sound question answered yes, on through the intro and title to the main menu */
    static void awaitMenu() {
        await(11, 3000);
        key(OK);
        await(7, 3000);
        key(FIRE);
        await(8, 3000);
        // The title scrolls in before it takes FIRE.
        for (int i = 0; i < 100 && Screen.isScrolling(); i++) {
            sleep(100);
        }
        key(FIRE);
        await(0, 3000);
    }

    /* ... waiting for the game to close itself (Screen.close), then for its thread to end the MIDlet */
    static void awaitClosed() {
        for (int i = 0; i < 100 && screen() != null; i++) {
            sleep(50);
        }
        check(screen() == null, "game closed");
        // Gives the game's thread time to end the MIDlet after the screen is gone.
        sleep(500);
    }

    /* ... a key on a menu, once it has slid in and takes keys */
    static void menuKey(int bit) {
        sleep(200);
        // Waits up to 3 s for the menu to finish sliding in.
        for (int i = 0; i < 60 && !Screen.slideDone; i++) {
            sleep(50);
        }
        key(bit);
    }

    /**
     * An interrupt only ends the sleep early.
     */
    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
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

    /* challenge mode with every stage unlocked (as after an ending), at its stage list */
    static void challenge() {
        bootToMenu();
        // Marks the stages clear first, so every stage of the list can be picked.
        StageManager.markStageClear();
        tap(FIRE, 10);
        tap(DOWN, 5);
        tap(FIRE, 10);
    }

    /* ... the `n`-th stage of the list on easy, played until its opening scene is over */
    static void pick(int n) {
        // One UP per stage, to return to the top of the list before counting DOWN.
        for (int i = 0; i < 15; i++) {
            tap(UP);
        }
        for (int i = 0; i < n; i++) {
            tap(DOWN, 2);
        }
        tap(FIRE, 10);
        tap(FIRE);
        // currentState 2 is play proper.
        for (int i = 0; i < 400 && getInt(screen(), "currentState") != 2; i++) {
            frame();
        }
        // Taps through the opening dialogue, at most 100 times.
        for (int i = 0; i < 100 && StoryManager.isPlaying(); i++) {
            tap(FIRE, 5);
        }
        check(getInt(screen(), "currentState") == 2 && !StoryManager.isPlaying(), "stage " + n + " playing");
    }

    static void playStage(int n) {
        challenge();
        pick(n);
    }

    /* the aim heading (aimHeading) that points the player's cone at `b` */
    static int headingTo(GameObject b) {
        Player2 p = GameObject.player;
        // 720 keeps the remainder non-negative while the angle and half the base heading are each
        // at most 360. With angle 90 and baseHeading 180, (720 - 90 - 90) % 360 = 180.
        return (720 - FixedMath.angleDegrees(b.y - p.y, b.x - p.x) - (getInt(Player2.class, "baseHeading") >> 1)) % 360;
    }

    /* LEFT or RIGHT as a user turns the aim cone toward `heading`; none within 10 degrees of it */
    static int turnKey(int heading) {
        // d is the signed turn in -180..179. With heading 10 and aimHeading 350, (10 - 350 + 900)
        // % 360 - 180 = 20, so LEFT.
        int d = (heading - GameObject.player.aimHeading + 900) % 360 - 180;
        return d > 10 ? LEFT : d < -10 ? RIGHT : 0;
    }

    /* plays the stage on as a user does, the player made invincible, until its result or `max` frames: OK through
       dialogue, the shown keys of a grab, UP to walk, the aim cone turned to the boss when there is one */
    static void fight(int max) {
        Player2 p = GameObject.player;
        // Invincible, so every stage runs on until its end instead of a death.
        TextTable.invincibleEnabled = true;
        for (int i = 0; i < max && !GameObject.isCountingDown(); i++) {
            GameObject b = GameObject.focusObject;
            int k = 0;
            if (QuickTimeEvent.isActive()) {
                int n = getInt(QuickTimeEvent.class, "inputIndex");
                // Each sequence value indexes UP, DOWN, LEFT, RIGHT; after 4 inputs no key is
                // sent.
                k = n < 4 ? new int[] {UP, DOWN, LEFT, RIGHT}[((int[]) get(QuickTimeEvent.class, "sequence"))[n]] : 0;
            } else if (StoryManager.isPlaying()) {
                // FIRE on odd frames only, so each press is a fresh one.
                k = i % 2 * FIRE;
            } else if (getInt(p, "mode") == 0 && getInt(p, "stateCode") == 0) {
                // Walks while the player is in mode 0 and state 0.
                k = UP;
            } else if (b != null && b != p && !b.removed) {
                k = turnKey(headingTo(b));
            }
            // Pressed before the frame and released after it, so the key is held across exactly
            // one latch.
            KeyState.press(k);
            frame();
            KeyState.release(k);
        }
    }
}
