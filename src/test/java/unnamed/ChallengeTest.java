package unnamed;

import org.junit.Test;

/* Jobs 20 and 16, and the data of the 15 play stages: in challenge mode each stage loads, plays to its end and shows
   its new best, saved in slot 3; each boss lies dormant until its trigger and its defeat opens the way on */
public class ChallengeTest {
    public static class EveryStage implements Runnable {
        public void run() {
            Phone.challenge();
            for (int n = 0; n < 15; n++) {
                Phone.pick(n);
                AttackBase boss = GameObject.focusObject;
                // Only stages 3, 7, 11 and 14, the x-4 and 4-3 stages, carry a boss.
                Phone.check((boss != null) == (n == 3 || n == 7 || n == 11 || n == 14), n + ": a boss on the x-4 and 4-3 stages");
                // Dormant means full hp 768 and no collision yet.
                Phone.check(boss == null || boss.hp == 768 && !boss.hasCollision, n + ": boss dormant before its trigger");
                Phone.fight(3000);
                Phone.check(GameObject.isCountingDown() && !GameObject.isPlayerDead(), n + ": the stage ends");
                Phone.check(boss == null || boss.hp <= 0, n + ": the boss defeated");
                // Waits for the result screen to take input, so the FIRE below is not lost.
                for (int i = 0; i < 300 && !GameObject.isReadyForInput(); i++) {
                    Phone.frame();
                }
                Phone.tap(Phone.FIRE, 5);
                Phone.check(Phone.getInt(Phone.screen(), "currentState") == 25, n + ": new best shown");
                Phone.tap(Phone.OK, 5);
                byte[] r = SaveStore.loadRecord((byte) 3);
                // Slot 3 holds one big-endian int per stage from byte 36. Stage 2 uses bytes
                // 44..47.
                int at = 36 + 4 * n;
                // The lower bytes are masked with 255 so they do not sign-extend into the higher
                // ones.
                Phone.check((r[at] << 24 | (r[at + 1] & 255) << 16 | (r[at + 2] & 255) << 8 | r[at + 3] & 255) > 0, n + ": best saved");
            }
        }
    }

    @Test
    public void everyStagePlaysToItsEnd() throws Exception {
        Host.run(EveryStage.class);
    }
}
