/*
 * Plays stages through the emulated phone as a user would: each Runnable loads a stage by index,
 * waits for the player to be ready, then presses keys frame by frame and checks the game's state.
 * The static p set by ready is the player every helper and check reads, so ready must follow each
 * playStage or pick. walk holds UP until an Until predicate holds or a frame limit passes, which
 * is how most scenarios move along a stage's rail. Stage indices run four to a world in the names
 * the comments use: 0 is 1-1, 2 is 1-3, 6 is 2-3, 8 is 3-1, 10 is 3-3 and 12 is 4-1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;

/* Jobs 10-15 and 18: playing the stages as a user does */
public class StageTest {
    /**
     * Only assigned in ready, from GameObject.player, so it has to be refreshed after every stage
     * load.
     */
    static Player2 p;

    static void ready() {
        p = GameObject.player;
        // Waits for stateCode to reach 0; after 100 frames it returns anyway, leaving the later
        // checks to fail.
        for (int i = 0; i < 100 && Phone.getInt(p, "stateCode") != 0; i++) {
            Phone.frame();
        }
    }

    static int scene() {
        return Phone.getInt(Phone.screen(), "currentState");
    }

    static int kills() {
        return Phone.getInt(p, "sessionKills");
    }

    /* UP held until `done` says so or `max` frames pass */
    static void walk(Until done, int max) {
        // UP is released even when the limit runs out, so the key is never left held into the next
        // step.
        KeyState.press(Phone.UP);
        for (int i = 0; i < max && !done.met(); i++) {
            Phone.frame();
        }
        KeyState.release(Phone.UP);
    }

    /**
     * A condition polled once per frame by walk; anonymous subclasses supply stage-specific ones.
     */
    abstract static class Until {
        abstract boolean met();
    }

    static final class Goal extends Until {
        boolean met() {
            // countdown reaching 0 is taken as reaching the goal.
            return GameObject.countdown == 0;
        }
    }

    /* the player turns the aim cone, walks the rail of stage 1-1 shooting the zombies in the cone, to the goal */
    public static class Play implements Runnable {
        public void run() {
            Phone.playStage(0);
            ready();
            // From the starting heading, FIRE must set the cone to 250 degrees.
            Phone.tap(Phone.FIRE);
            Phone.check(p.aimHeading == 250, "OK turns round");
            KeyState.press(Phone.LEFT);
            Phone.frame();
            KeyState.release(Phone.LEFT);
            // One frame of LEFT adds 15, from 250 to 265; in Grabs the same key must lower the
            // heading instead.
            Phone.check(p.aimHeading == 265, "LEFT turns the cone");
            Phone.tap(Phone.FIRE);
            // Set directly rather than turned with keys, so the whole walk runs with one fixed
            // cone.
            p.aimHeading = 70;
            walk(new Goal(), 600);
            // The walk must end at rail point 5 with countdown at 0 and at least one kill.
            Phone.check(p.pathIndex == 5 && GameObject.countdown == 0 && kills() > 0, "at the goal having shot zombies");
            // After the goal, up to 300 frames may pass before the result screen accepts input.
            for (int i = 0; i < 300 && !GameObject.isReadyForInput(); i++) {
                Phone.frame();
            }
            Phone.check(GameObject.isReadyForInput(), "the stage result waits for OK");
        }
    }

    /* a map narrower than the screen shows centred; the view shaken at the map's far corner draws no cell past it */
    public static class Camera implements Runnable {
        public void run() {
            Phone.playStage(0);
            ready();
            int width = StageManager.mapWidth;
            // The real width is put back after one frame, so only that frame's camera sees an
            // 8-column map; its x must then be -24, a negative offset for a map narrower than the
            // screen.
            StageManager.mapWidth = 8;
            Phone.frame();
            Phone.check(StageManager.camera.x == -24, "8 columns centred");
            StageManager.mapWidth = width;
            // A follow target at 10000, 10000 puts the camera against the map's far corner.
            StageManager.setFollowTarget(new Positioned() {
                public int getFocusX() {
                    return 10000;
                }

                public int getFocusY() {
                    return 10000;
                }
            });
            StageManager.resetCamera();
            // Nothing is checked after the shakes; the test passes if all 20 rounds of a shake and
            // six frames complete.
            for (int i = 0; i < 20; i++) {
                StageManager.shakeScreen();
                Phone.frames(6);
            }
        }
    }

    /* a second weapon (equipped in slot 2 when got) equipped in slot 3 too on the equip screen, then chosen with '*' in play; it spends its own ammo */
    public static class Weapons implements Runnable {
        public void run() {
            Phone.challenge();
            // Weapon 3 is unlocked directly; the key sequence below equips it on the equip screen.
            Player2.forceUnlock(3);
            Phone.tap(Phone.STAR, 40);
            Phone.tap(Phone.DOWN);
            Phone.tap(Phone.DOWN);
            Phone.tap(Phone.FIRE);
            Phone.tap(Phone.DOWN);
            Phone.tap(Phone.FIRE);
            Phone.tap(Phone.BACK, 5);
            byte[] saved = (byte[]) Phone.get(Player2.class, "equippedWeapons");
            DataInputStream in = new DataInputStream(SaveStore.loadRecordStream((byte) 2));
            try {
                // The first six bytes of record 2 must be 2, 0, 3, 0, 3, 3 in that order; the
                // reads run left to right, so the check stops at the first wrong byte.
                Phone.check(in.readByte() == 2 && in.readByte() == 0 && in.readByte() == 3 && in.readByte() == 0 && in.readByte() == 3 && in.readByte() == 3, "slot 2 holds weapon 3 equipped in slots 2 and 3");
            } catch (java.io.IOException e) {
                throw new AssertionError(e.toString());
            }
            // equippedWeapons[2] must be 3, and scene 24 is the stage list the equip screen
            // returns to.
            Phone.check(saved[2] == 3 && scene() == 24, "back at the stage list");
            Phone.pick(10);
            ready();
            Phone.tap(Phone.STAR, 10);
            // stateCode 4 is the open weapon bar; the second STAR must leave stateCode 0 with
            // weaponIndex 3.
            Phone.check(Phone.getInt(p, "stateCode") == 4, "'*' opens the weapon bar");
            Phone.tap(Phone.STAR, 40);
            Phone.check(Phone.getInt(p, "stateCode") == 0 && Phone.getInt(Player2.class, "weaponIndex") == 3, "'*' took the second weapon");
            int[] ammo = (int[]) Phone.get(Player2.class, "weaponAmmo");
            // The second weapon's ammo is at index 1 of weaponAmmo, read before any shot.
            int rounds = ammo[1];
            // Positions are kept in 1/64 pixels, so p.x >> 6 is the pixel column; a kind-41 object
            // appears 70 px above the player with seven zero bytes as its spawn data.
            GameObject.spawnObject(41, p.x >> 6, (p.y >> 6) - 70, new DataInputStream(new ByteArrayInputStream(new byte[7])));
            Phone.frames(20);
            Phone.check(ammo[1] < rounds, "its shots spend its ammo");
        }
    }

    /* on stage 1-1 the crate up left of the start, shot once the cone is turned to it, pops its linked first-aid kit, and shooting the kit heals */
    public static class Items implements Runnable {
        public void run() {
            Phone.playStage(0);
            ready();
            final GameObject crate = GameObject.getObjectById(4), aid = GameObject.getObjectById(5);
            // hp is lowered to 320 first so the kit's heal can show as a rise.
            p.hp = 320;
            // One frame of LEFT turns the cone toward the crate up left of the start.
            KeyState.press(Phone.LEFT);
            Phone.frame();
            KeyState.release(Phone.LEFT);
            int life = 0;
            for (int i = 0; i < 300 && !aid.removed; i++) {
                // life holds hp from before each frame, so after the loop it is the value just
                // before the frame that removed the kit; p.hp > life means the heal came in that
                // frame.
                life = p.hp;
                Phone.frame();
            }
            // The crate must be a DoorTile and removed, and the kit must have woken before it was
            // removed.
            Phone.check(crate instanceof DoorTile && crate.removed && aid.awake && aid.removed, "the crate's kit popped and was shot");
            Phone.check(p.hp > life, "the kit heals");
        }
    }

    /* '#' takes the right branch of stage 1-3; the cart of stage 2-3 drops the player on path 2; the lift of 3-3 carries the player to the goal */
    public static class Routes implements Runnable {
        public void run() {
            Phone.playStage(2);
            ready();
            // Walks until PathMap.active, then taps '#' before walking on.
            walk(new Until() {
                boolean met() {
                    return PathMap.active;
                }
            }, 200);
            Phone.tap(Phone.POUND);
            walk(new Until() {
                boolean met() {
                    // pathId leaving 0 means the player is on a branch, and it must be branch 2.
                    return p.pathId != 0;
                }
            }, 300);
            Phone.check(p.pathId == 2, "'#' chose the right branch");
        }
    }

    public static class Rides implements Runnable {
        public void run() {
            Phone.playStage(6);
            ready();
            // Object 5 of stage 2-3 is the cart; the check below confirms it is a CargoActor.
            final GameObject cart = GameObject.getObjectById(5);
            walk(new Until() {
                boolean met() {
                    return GameObject.ridingCart == cart;
                }
            }, 300);
            Phone.check(cart instanceof CargoActor && GameObject.ridingCart == cart, "the player boards the cart");
            walk(new Until() {
                boolean met() {
                    return p.pathId == 2;
                }
            }, 400);
            Phone.check(p.pathId == 2, "the cart dropped the player on path 2");
            CargoActor c = (CargoActor) cart;
            // The cart must stop exactly on its drop target.
            Phone.check(c.x == c.dropTargetX && c.y == c.dropTargetY, "at its drop point");
            Phone.playStage(10);
            ready();
            walk(new Until() {
                boolean met() {
                    // Any Elevator counts as the lift; no object id is looked up here.
                    return GameObject.ridingCart instanceof Elevator;
                }
            }, 300);
            Phone.check(GameObject.ridingCart != null, "the player boards the lift");
            walk(new Goal(), 400);
            // The goal must be reached while still riding the lift.
            Phone.check(GameObject.countdown == 0 && GameObject.ridingCart instanceof Elevator, "the lift carried the player to the goal");
        }
    }

    /* each kind of spawner in front of the player, the aim cone turned after the minion that circles the player, then ahead again; its enemies come, attack and die with score */
    public static class Enemies implements Runnable {
        public void run() {
            Phone.playStage(10);
            ready();
            // 33 << 6 is 33 px in the 1/64-pixel units; one updateLogic must set swerveAngle to
            // 44, half of 88.
            ZakoSprite zako = new ZakoSprite(p, p.x + (33 << 6), p.y);
            zako.updateLogic();
            Phone.check(Phone.getInt(zako, "swerveAngle") == 44, "a minion 33 px away veers by half of its 88 degrees");
            int[] kinds = {1, 2, 13, 15, 18, 33};
            for (int i = 0; i < kinds.length; i++) {
                // Six spawners of kinds 1, 2, 13, 15, 18 and 33 go in a row 20 px apart, from 50
                // px left to 50 px right of the player and 110 px above, each reading the same
                // seven bytes of spawn data.
                GameObject.spawnObject(kinds[i], (p.x >> 6) - 50 + i * 20, (p.y >> 6) - 110, new DataInputStream(new ByteArrayInputStream(new byte[] {-1, 0, 0, 0, 1, 50, 0})));
            }
            Vector seen = new Vector();
            int ahead = p.aimHeading;
            for (int f = 0; f < 400; f++) {
                // Each frame the cone aims at the last live ZakoSprite in deferredObjects, or back
                // at the starting heading when none is left.
                int want = ahead;
                for (int i = 0; i < GameObject.deferredObjects.size(); i++) {
                    GameObject o = (GameObject) GameObject.deferredObjects.elementAt(i);
                    // seen keeps every object that appeared in deferredObjects over the 400
                    // frames, so ones already gone from the list are still checked.
                    if (!seen.contains(o)) {
                        seen.addElement(o);
                    }
                    if (o instanceof ZakoSprite && !o.removed && o.hp > 0) {
                        want = Phone.headingTo(o);
                    }
                }
                // Phone.turnKey gives the key for the wanted heading, held for this one frame
                // only.
                int k = Phone.turnKey(want);
                KeyState.press(k);
                Phone.frame();
                KeyState.release(k);
            }
            String names = "";
            for (int i = 0; i < seen.size(); i++) {
                GameObject o = (GameObject) seen.elementAt(i);
                // A Boss passes once removed even with hp left; every other object also needs hp
                // at or below 0.
                Phone.check(o.removed && (o.hp <= 0 || o instanceof Boss), o.getClass().getName() + " shot down");
                // substring(8) strips the eight characters of the package prefix, leaving the
                // simple class name.
                names += o.getClass().getName().substring(8) + " ";
            }
            // "Boss " keeps its trailing space so that BossBat alone cannot satisfy it.
            Phone.check(names.indexOf("EnemyActor2") >= 0 && names.indexOf("BulletSprite") >= 0 && names.indexOf("BossBat") >= 0 && names.indexOf("ZakoSprite") >= 0 && names.indexOf("Boss ") >= 0, names);
            Phone.check(p.hp < 768 && kills() > 0, "attacked, and scored");
        }
    }

    /* on stage 4-1 Boffin wakes the spawners linked to him; their enemies go for him, and for the player once he falls */
    public static class Boffins implements Runnable {
        public void run() {
            Phone.playStage(12);
            ready();
            // Object 1 of stage 12 is Boffin; the check after the loop confirms its class.
            GameObject boffin = GameObject.getObjectById(1);
            for (int i = 0; i < 400 && boffin.hp > 0; i++) {
                if (GameObject.deferredObjects.size() > 0) {
                    // Only the first enemy in the list is checked each frame, before that frame
                    // runs.
                    Phone.check(((GameActor) GameObject.deferredObjects.elementAt(0)).prey == boffin, "enemies go for Boffin");
                }
                Phone.frame();
            }
            Phone.check(boffin instanceof Boffin && boffin.hp == 0, "Boffin falls");
            // Once Boffin falls, every enemy still in deferredObjects must have the player as its
            // prey.
            for (int i = 0; i < GameObject.deferredObjects.size(); i++) {
                Phone.check(((GameActor) GameObject.deferredObjects.elementAt(i)).prey == p, "then they go for the player");
            }
        }
    }

    /* the grab of stage 2-3 escaped with its four keys; the smoke grab of 3-1 left to time out makes the player dizzy */
    public static class Grabs implements Runnable {
        public void run() {
            Phone.playStage(6);
            ready();
            grab();
            int life = p.hp;
            // keys and sequence are static fields read by name; keys[sequence[i]] is the i-th key
            // the grab asks for.
            int[] keys = (int[]) Phone.get(QuickTimeEvent.class, "keys");
            int[] seq = (int[]) Phone.get(QuickTimeEvent.class, "sequence");
            for (int i = 0; i < 4; i++) {
                Phone.tap(keys[seq[i]]);
            }
            Phone.frames(2);
            // The escape must cost no hp, and holdTime must be set afterwards.
            Phone.check(!QuickTimeEvent.isActive() && p.hp == life && Phone.getInt(p, "holdTime") > 0, "escaped the grab unhurt");
            Phone.playStage(8);
            ready();
            grab();
            // No key is pressed for 40 frames, so the smoke grab runs out.
            Phone.frames(40);
            Phone.check(!QuickTimeEvent.isActive() && Phone.getInt(p, "stunTimer") > 0, "dizzy after the smoke grab");
            int heading = p.aimHeading;
            KeyState.press(Phone.LEFT);
            Phone.frame();
            KeyState.release(Phone.LEFT);
            // While stunTimer runs, LEFT must lower the heading, the reverse of its effect in
            // Play.
            Phone.check(p.aimHeading < heading, "turn keys reversed while dizzy");
        }

        static void grab() {
            walk(new Until() {
                boolean met() {
                    return QuickTimeEvent.isActive();
                }
            }, 400);
            // Once the grab starts, up to 60 frames pass for phase 2, and the grab must still be
            // active then.
            for (int i = 0; i < 60 && Phone.getInt(QuickTimeEvent.class, "phase") != 2; i++) {
                Phone.frame();
            }
            Phone.check(QuickTimeEvent.isActive(), "grabbed");
        }
    }

    /* story mode; clearing 1-1 tallies coins and opens 1-2; dying on 1-2 keeps the stage and counts the death */
    public static class ResultAndDeath implements Runnable {
        public void run() {
            Phone.bootToMenu();
            Phone.tap(Phone.FIRE, 10);
            Phone.tap(Phone.FIRE, 10);
            Phone.tap(Phone.FIRE, 10);
            Phone.tap(Phone.DOWN, 3);
            Phone.tap(Phone.FIRE);
            // After the menu keys, FIRE is tapped up to 300 times until scene 11, the stage map.
            for (int i = 0; i < 300 && scene() != 11; i++) {
                Phone.tap(Phone.FIRE, 3);
            }
            play();
            walk(new Goal(), 600);
            int coins = Player2.gameCoins;
            result();
            // Coins must have risen and record 4 must exist in the save.
            Phone.check(Player2.gameCoins > coins && SaveStore.loadRecordStream((byte) 4) != null, "coins tallied and saved");
            // selectedStage 1 is stage 1-2.
            Phone.check(scene() == 11 && StageManager.selectedStage == 1, "stage 1-2 next");
            play();
            // Ends on the same countdown condition as Goal, with up to 900 frames, and the check
            // below expects the player dead at that point.
            walk(new Until() {
                boolean met() {
                    return GameObject.countdown == 0;
                }
            }, 900);
            Phone.check(GameObject.isPlayerDead(), "killed on 1-2");
            result();
            // After the death the map stays on 1-2 and totalDeaths is 1.
            Phone.check(scene() == 11 && StageManager.selectedStage == 1 && Player2.totalDeaths == 1, "1-2 again, the death counted");
        }

        static void play() {
            Phone.tap(Phone.FIRE);
            // FIRE is tapped, at most 600 times, until scene 2 is showing and no story chapter is
            // playing.
            for (int i = 0; i < 600 && (scene() != 2 || StoryManager.isPlaying()); i++) {
                Phone.tap(Phone.FIRE, 2);
            }
            ready();
        }

        static void result() {
            // Waits up to 400 frames for the result screen to accept input, then FIRE moves on.
            for (int i = 0; i < 400 && !GameObject.isReadyForInput(); i++) {
                Phone.frame();
            }
            Phone.tap(Phone.FIRE, 5);
        }
    }

    /**
     * Each test hands its Runnable class to Host.run.
     */
    @Test
    public void playStage() throws Exception {
        Host.run(Play.class);
    }

    @Test
    public void camera() throws Exception {
        Host.run(Camera.class);
    }

    @Test
    public void weapons() throws Exception {
        Host.run(Weapons.class);
    }

    @Test
    public void items() throws Exception {
        Host.run(Items.class);
    }

    @Test
    public void routes() throws Exception {
        Host.run(Routes.class);
    }

    @Test
    public void rides() throws Exception {
        Host.run(Rides.class);
    }

    @Test
    public void enemies() throws Exception {
        Host.run(Enemies.class);
    }

    @Test
    public void boffin() throws Exception {
        Host.run(Boffins.class);
    }

    @Test
    public void grabs() throws Exception {
        Host.run(Grabs.class);
    }

    @Test
    public void resultAndDeath() throws Exception {
        Host.run(ResultAndDeath.class);
    }
}
