/*
 * Calls the text helpers directly, without booting the game: wrapping and tag stripping are
 * checked on strings, alignment through pixels drawn into an off-screen image, and scrolling
 * through the arrow flags that drawLines sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/* Engine core: text resources, wrapping, alignment and the text box's scrolling */
public class DrawTest {
    public static class Text implements Runnable {
        public void run() {
            // The width holds exactly three '字', so five of them split 3 + 2; '|' then forces a
            // break and '^' another, giving four lines that each repeat the <H> tag.
            String[] l = Draw.wrapText("<H>字字字字字|字^字", TextLayout.font.charWidth('字') * 3);
            Phone.check(l.length == 4 && l[0].equals("<H>字字字") && l[1].equals("<H>字字") && l[3].equals("<H>字"),
                    "width, '|' and '^' break; the tag on every line");
            Phone.check(Draw.formatLine(l[0]).equals("字字字"), "formatLine strips the tag");
            // On a 240-pixel line, centred text reaches the column at x 110 and leaves x 0 blank,
            // while untagged text starts at x 0.
            Phone.check(ink("<H>MM", 110) && !ink("<H>MM", 0) && ink("MM", 0), "<H> centres; no tag: left");
            String[] help = Draw.loadText("/help");
            Phone.check(help.length > 2 && help[0].startsWith("操作说明|") && help[1].startsWith("武器|"), "one entry per line");
            Phone.check(Draw.loadText("/none").length == 1, "a missing text: one empty entry");
        }

        /* the text box inks the 10 px column from x */
        static boolean ink(String line, int x) {
            // A new mutable image starts white, so any non-white pixel in the sampled block is
            // ink.
            Image img = Image.createImage(240, 20);
            Graphics g = img.getGraphics();
            g.setColor(0);
            Draw.resetLayout();
            Draw.drawLines(g, new String[] {line}, 0, 0, 240, 20);
            int[] px = new int[200];
            // Copies the 10-wide, 20-high block at (x, 0) into px with scan length 10, filling all
            // 200 slots.
            img.getRGB(px, 0, 10, x, 0, 10, 20);
            for (int i = 0; i < px.length; i++) {
                if ((px[i] & 0xffffff) != 0xffffff) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class Scroll implements Runnable {
        public void run() {
            String[] lines = {"1", "2", "3", "4", "5", "6"};
            // Room for three lines with six to show leaves three hidden below.
            int h = 3 * TextLayout.lineHeightPadded;
            Draw.resetLayout();
            Draw.drawLines(Phone.g, lines, 0, 0, 200, h);
            Phone.check(!Draw.scrollUp && Draw.scrollDown, "more below");
            for (int i = 0; i < 50; i++) {
                // Fifty steps reach the end; one step back afterwards shows both arrows.
                Draw.updateScroll(true, false);
            }
            Draw.drawLines(Phone.g, lines, 0, 0, 200, h);
            Phone.check(Draw.scrollUp && !Draw.scrollDown, "DOWN held scrolls to the end");
            Draw.updateScroll(false, true);
            Draw.drawLines(Phone.g, lines, 0, 0, 200, h);
            Phone.check(Draw.scrollUp && Draw.scrollDown, "UP scrolls back");
        }
    }

    @Test
    public void wrapsAlignsAndLoads() throws Exception {
        Host.run(Text.class);
    }

    @Test
    public void scrollsTheTextBox() throws Exception {
        Host.run(Scroll.class);
    }
}
