/*
 * Scenarios that load real stages, place or look up objects near the player, step frames and check
 * how shots, enemy attacks, barrel blasts, zone links, the aim arc and the kill lock affect each
 * other. Each scenario is a Runnable that first calls stand, which sets the shared player field p
 * that the helpers read. The JUnit methods at the end each pass one scenario class to Host.run.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/* The world's objects and the player joined: shots, attacks, blasts, links, the aim arc and locks, on real stages */
public class WorldTest {
    /**
     * Set only by stand, so put, kills and aims read a stale or null player unless stand has run
     * first.
     */
    static Player2 p;

    /* stage `n` loaded and the player standing at the start of its rail */
    static void stand(int n) {
        Phone.playStage(n);
        p = GameObject.player;
        // Waits at most 100 frames for stateCode to reach 0, so a stage that never settles cannot
        // hang the test; the later checks then fail instead.
        for (int i = 0; i < 100 && Phone.getInt(p, "stateCode") != 0; i++) {
            Phone.frame();
        }
    }

    /* an object placed as the stage loader places it, `dx`,`dy` pixels from the player */
    static GameObject put(int type, int dx, int dy, byte[] record) {
        // The player's coordinates are shifted right by 6 to get pixels (6400 gives 100), and the
        // byte array becomes the stream spawnObject reads the object's record from.
        return GameObject.spawnObject(type, (p.x >> 6) + dx, (p.y >> 6) + dy, new DataInputStream(new ByteArrayInputStream(record)));
    }

    static int kills() {
        return Phone.getInt(p, "sessionKills");
    }

    public static class ShotAndAttack implements Runnable {
        public void run() {
            stand(10);
            // Seventy pixels straight above the player, with a seven-byte all-zero record.
            GameObject zombie = put(41, 0, -70, new byte[7]);
            int score = kills();
            for (int i = 0; i < 100 && zombie.hp > 0; i++) {
                Phone.frame();
            }
            // The kill count is compared with the snapshot taken just before, so kills from
            // earlier frames do not count.
            Phone.check(zombie.removed && kills() > score, "the shot zombie dies and scores");

            int life = p.hp;
            // Put exactly on the player, so two frames are enough for its attack to land.
            put(1, 0, 0, new byte[] {-1, 0, 0, 0, 1, 50, 0});
            Phone.frames(2);
            Phone.check(p.hp < life, "an enemy's attack lowers the player's life");
        }
    }

    public static class Blast implements Runnable {
        public void run() {
            stand(10);
            GameObject barrel = put(8, 0, -50, new byte[] {3});
            GameObject near = put(41, 25, -80, new byte[7]);
            // From the barrel at (0,-50), near sits at (25,-30) away, about 39 px, and far at
            // (90,-100), about 134 px.
            GameObject far = put(41, 90, -150, new byte[7]);
            for (int i = 0; i < 50 && barrel.hp > 0; i++) {
                Phone.frame();
            }
            // Two more frames after the barrel's life runs out, so its blast is resolved before
            // the checks.
            Phone.frames(2);
            Phone.check(barrel.removed && near.hp <= 0, "the barrel's blast kills the zombie beside it");
            Phone.check(far.hp > 0, "and not the one out of its reach");
        }
    }

    /* stage 1-2: the zone the player walks into wakes the spawner linked to it */
    public static class TriggerWakesLinked implements Runnable {
        public void run() {
            stand(1);
            // Ids 2 and 3 come from the stage 1-2 data.
            GameObject zone = GameObject.getObjectById(2), samson = GameObject.getObjectById(3);
            Phone.check(zone instanceof Trigger2 && samson instanceof Spawner && samson.state == 1, "stage 1-2 zone linked to its spawner");
            KeyState.press(Phone.UP);
            // The spawner is checked on every frame before the zone activates, and the walk is
            // bounded at 200 frames.
            for (int i = 0; i < 200 && !zone.activated; i++) {
                Phone.check(!samson.awake, "spawner asleep until the zone");
                Phone.frame();
            }
            KeyState.release(Phone.UP);
            // The spawner records the zone as its owner.
            Phone.check(samson.awake && samson.owner == zone, "the zone wakes its spawner");
        }
    }

    /**
     * True only if tryTarget leaves the given object as targetEnemy; the heading is set before
     * each try.
     */
    static boolean aims(int heading, GameObject target) {
        p.aimHeading = heading;
        p.tickCooldown();
        p.tryTarget(target);
        return Phone.get(p, "targetEnemy") == target;
    }

    /* stage 2-2: the pistol's arc (40 degrees, widened by 5 at range) with an edge exactly upright, and a wall row 108 px above */
    public static class AimArc implements Runnable {
        public void run() {
            stand(5);
            GameObject upLeft = GameObject.createObject(41, (p.x >> 6) - 10, (p.y >> 6) - 80);
            GameObject upRight = GameObject.createObject(41, (p.x >> 6) + 10, (p.y >> 6) - 80);
            // Both targets are 80 px up, 10 px to either side of upright.
            Phone.check(aims(95, upLeft) && !aims(95, upRight), "arc 90..140 takes the target left of upright only");
            Phone.check(aims(45, upRight) && !aims(45, upLeft), "arc 40..90 takes the target right of upright only");
            Phone.check(aims(70, upLeft) && !aims(250, upLeft), "a target ahead, not one behind");
            // At 150 px up, walled lies beyond the wall row at 108 px, while open is 150 px to the
            // right with no row in between.
            GameObject walled = GameObject.createObject(41, p.x >> 6, (p.y >> 6) - 150);
            GameObject open = GameObject.createObject(41, (p.x >> 6) + 150, p.y >> 6);
            Phone.check(!aims(70, walled) && aims(340, open), "no shot through a wall");
            GameObject barrel = put(8, 140, 0, new byte[] {3});
            Phone.check(aims(340, barrel), "a barrel at range");
            GameObject near = GameObject.createObject(41, (p.x >> 6) + 50, p.y >> 6);
            // No heading is set first, so the barrel targeted just before is replaced by the
            // zombie only 50 px away.
            p.tryTarget(near);
            Phone.check(Phone.get(p, "targetEnemy") == near, "a near zombie before a far barrel");
        }
    }

    /* stage 2-1: the kill lock (3 kills) holds the player until its third kill, then wakes its relay and the relay's item */
    public static class KillLock implements Runnable {
        public void run() {
            stand(4);
            // Ids 3 to 6 come from the stage 2-1 data.
            GameObject lock = GameObject.getObjectById(3), minions = GameObject.getObjectById(4);
            GameObject relay = GameObject.getObjectById(5), aid = GameObject.getObjectById(6);
            // The array is kept by reference, so left[0] is read again on every check.
            int[] left = (int[]) Phone.get(p, "timedEffects");
            KeyState.press(Phone.UP);
            for (int i = 0; i < 300 && !lock.removed; i++) {
                Phone.frame();
            }
            KeyState.release(Phone.UP);
            Phone.check(lock instanceof Chest && lock.removed && left[0] == 3 && minions.awake, "touching the lock wakes its spawner");
            // Each frame with kills still missing checks that the player is held and the relay
            // asleep, bounded at 1000 frames.
            for (int i = 0; i < 1000 && left[0] > 0; i++) {
                Phone.check(Phone.getInt(p, "stateCode") == 1 && !relay.awake, "held while kills are missing");
                Phone.frame();
            }
            // Twenty frames after the last kill before the release is checked.
            Phone.frames(20);
            Phone.check(left[0] == 0 && Phone.getInt(p, "stateCode") == 0 && relay.awake && aid.awake, "released after 3 kills");
        }
    }

    @Test
    public void shotKillsAndAttackHurts() throws Exception {
        Host.run(ShotAndAttack.class);
    }

    @Test
    public void blastHurtsNearNotFar() throws Exception {
        Host.run(Blast.class);
    }

    @Test
    public void triggerWakesLinkedChildren() throws Exception {
        Host.run(TriggerWakesLinked.class);
    }

    @Test
    public void aimArcEdgesAndWalls() throws Exception {
        Host.run(AimArc.class);
    }

    @Test
    public void killLockReleasesAfterItsKills() throws Exception {
        Host.run(KillLock.class);
    }
}
