package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/* weather and darkness — rain and clouds in their stages, dark stages lit only inside the aim cone */
public class WeatherTest {
    public static class DarkRain implements Runnable {
        public void run() {
            Phone.playStage(1); // stage1_2: dark, rain with splashes
            Phone.check(LightMap.mask != null, "dark stage has its mask");
            walkIn();
            Phone.check(count(Rain.class) > 0 && count(RainEffect.class) > 0, "drops and splashes fall");
            ((Vector) Phone.get(EffectManager.class, "effects")).removeAllElements(); // drops fall over the mask
            // A turn of 180 samples straight opposite the cone's middle.
            int in = lit(0), out = lit(180);
            Phone.check(in >= 16 && out <= 4, "lit inside the aim cone (" + in + "/20), dark outside (" + out + "/20)");
        }
    }

    public static class Clouds implements Runnable {
        public void run() {
            Phone.playStage(2); // stage1_3: lit, clouds
            Phone.check(LightMap.mask == null, "a lit stage has no mask");
            walkIn();
            Phone.frames(40);
            Phone.check(count(Cloud.class) > 0 && count(Rain.class) == 0, "clouds drift, no rain");
            int out = lit(180);
            Phone.check(out >= 16, "lit outside the aim cone too (" + out + "/20)");
        }
    }

    /* the player walks onto the rail; the aim is shown from then on */
    static void walkIn() {
        // Capped at 300 frames. If the menu never turns active the run goes on, and later checks
        // fail.
        for (int i = 0; i < 300 && !((Boolean) Phone.get(MenuScreen.class, "active")).booleanValue(); i++) {
            Phone.frame();
        }
    }

    static int count(Class kind) {
        Vector v = (Vector) Phone.get(EffectManager.class, "effects");
        int n = 0;
        for (int i = 0; i < v.size(); i++) {
            // Only an exact class match counts; subclasses are not counted.
            n += kind == v.elementAt(i).getClass() ? 1 : 0;
        }
        return n;
    }

    /* of 20 points 30-68 px from the aim point along the cone's middle turned by `turn` degrees, how many are
       not darkened (placeholder art has a channel of at least 64) */
    static int lit(int turn) {
        Image shot = Image.createImage(240, 320);
        Screen.paintScreen(shot.getGraphics());
        // The cone's middle is heading plus half the arc; heading 40 with arc 40 gives 60.
        int mid = Phone.getInt(MenuScreen.class, "heading") + Phone.getInt(MenuScreen.class, "arc") / 2 + turn;
        // Positions are in 1/64 px; subtracting the camera gives screen pixels.
        int x = (GameObject.player.x >> 6) - StageManager.camera.x;
        int y = (GameObject.player.y >> 6) - 20 - StageManager.camera.y;
        int n = 0;
        int[] px = new int[1];
        for (int r = 30; r < 70; r += 2) {
            // Screen y grows downward, hence the minus on sin. Dividing by 100 takes Draw's trig
            // values as hundredths.
            shot.getRGB(px, 0, 1, x + Draw.cos(mid) * r / 100, y - Draw.sin(mid) * r / 100, 1, 1);
            // 0xc0c0c0 keeps each channel's top two bits, so any channel of 64 or more counts as
            // lit.
            n += (px[0] & 0xc0c0c0) != 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void darkStageLitInsideTheCone() throws Exception {
        Host.run(DarkRain.class);
    }

    @Test
    public void cloudyStageLitEverywhere() throws Exception {
        Host.run(Clouds.class);
    }
}
