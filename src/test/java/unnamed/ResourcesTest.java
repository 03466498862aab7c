/*
 * Finds every string constant beginning with '/' in the compiled classes under target/classes and
 * tries to load each as the resource it names. Images are decoded, sprite bundles and single
 * sprite tables have every frame checked against their image, and other names, stage files aside,
 * are read as text. The music and sound-effect paths SoundManager builds from its private name
 * fields are then each realized as a Player. Resource failures are appended to the shared failed
 * string rather than stopping the run, so the one final check lists every broken name together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

/* Resources: every resource path the compiled game names is there and decodes (stage data aside) */
public class ResourcesTest {
    public static class Body implements Runnable {
        /**
         * Holds each failing path with its exception, space separated; both run and sound append
         * to it, and it must still be empty at the end.
         */
        String failed = "";

        public void run() {
            Vector names = new Vector();
            scan(new File("target/classes"), names);
            // Checks the scan itself: if these two names are absent, the constant-pool walk found
            // nothing meaningful.
            Phone.check(names.contains("/oe.dat") && names.contains("/a/rain"), "names found: " + names.size());
            for (int i = 0; i < names.size(); i++) {
                String p = (String) names.elementAt(i);
                // Stage names are kept only out of the text branch below; a stage name ending in
                // .png or .dat still goes through the image or bundle checks.
                boolean stage = p.equals("/s") || p.equals("/mid/");
                for (int k = 0; k < StageManager.stageFileNames.length; k++) {
                    stage |= p.equals(StageManager.stageFileNames[k]);
                }
                try {
                    if (p.endsWith(".png")) {
                        // the stage tile sheets are named without the "/s" StageManager puts before them
                        Image.createImage(exists(p) ? p : "/s" + p);
                    } else if (p.endsWith(".dat")) {
                        // Sprite.load gives null for a missing bundle, so a missing .dat fails on
                        // s.length and the catch records it.
                        Sprite[] s = Sprite.load(p);
                        for (int k = 0; k < s.length; k++) {
                            fits(s[k], p + "[" + k + "]");
                        }
                    } else if (p.startsWith("/a/") || p.startsWith("/ui/")) {
                        // Player2 draws its three tables from the one image /a/player.png
                        Image img = Image.createImage(p.startsWith("/a/player_") ? "/a/player.png" : p + ".png");
                        fits(new Sprite(img, p), p);
                    } else if (!stage) {
                        // Any other non-stage name is read as text, and its first line must not be
                        // empty.
                        String[] text = Draw.loadText(p);
                        Phone.check(text.length > 0 && text[0].length() > 0, "empty");
                    }
                } catch (Throwable e) {
                    // Throwable is caught so decoding errors and failed checks alike are recorded
                    // and the loop moves on to the next name.
                    failed += " " + p + " (" + e + ")";
                }
            }
            SoundManager audio = SoundManager.getInstance();
            // These fields are read by name through Phone.get; a music path is midDir + bgmPrefix
            // + name + midExt, an effect path midDir + sePrefix + file, and null effect entries
            // are skipped.
            String dir = (String) Phone.get(audio, "midDir");
            String[] bgm = (String[]) Phone.get(audio, "bgmNames");
            for (int i = 0; i < bgm.length; i++) {
                sound(dir + Phone.get(audio, "bgmPrefix") + bgm[i] + Phone.get(audio, "midExt"), (String) Phone.get(audio, "midiMime"));
            }
            String[] se = (String[]) Phone.get(audio, "seFiles");
            for (int i = 0; i < se.length; i++) {
                if (se[i] != null) {
                    sound(dir + Phone.get(audio, "sePrefix") + se[i], (String) Phone.get(audio, "wavMime"));
                }
            }
            Phone.check(failed.length() == 0, "missing or broken:" + failed);
        }

        static boolean exists(String p) {
            // The lookup goes through String's class with an absolute path, so the name resolves
            // from the classpath root.
            return "".getClass().getResourceAsStream(p) != null;
        }

        /* every frame of the table lies inside its image */
        static void fits(Sprite s, String p) {
            // Each group of seven shorts in a sequence is one frame whose first four values are x,
            // y, width and height in the image; x 10 with width 20 fits an image 30 wide (10 + 20
            // <= 30) but not one 29 wide.
            Image img = (Image) Phone.get(s, "image");
            Phone.check(s.frames != null && s.frames.length > 0, p + " has no sequences");
            for (int q = 0; q < s.frames.length; q++) {
                short[] f = s.frames[q];
                Phone.check(f.length > 0, p + " sequence " + q + " is empty");
                // A sequence whose length is not a multiple of seven throws on f[i + 3], which the
                // caller's catch also records as a failure.
                for (int i = 0; i < f.length; i += 7) {
                    Phone.check(f[i] >= 0 && f[i + 1] >= 0 && f[i + 2] > 0 && f[i + 3] > 0 && f[i] + f[i + 2] <= img.getWidth()
                            && f[i + 1] + f[i + 3] <= img.getHeight(), p + " frame outside its image in sequence " + q);
                }
            }
        }

        void sound(String p, String mime) {
            try {
                InputStream in = "".getClass().getResourceAsStream(p);
                Phone.check(in != null, "missing");
                // A sound passes only if a Player can be created for its MIME type and realized;
                // it is closed straight after.
                Player player = Manager.createPlayer(in, mime);
                player.realize();
                player.close();
            } catch (Throwable e) {
                failed += " " + p + " (" + e + ")";
            }
        }

        /* the string constants that start with '/' in the constant pools of the compiled classes */
        static void scan(File f, Vector names) {
            File[] list = f.listFiles();
            for (int i = 0; list != null && i < list.length; i++) {
                if (list[i].isDirectory()) {
                    scan(list[i], names);
                } else if (list[i].getName().endsWith(".class")) {
                    try {
                        InputStream in = new FileInputStream(list[i]);
                        DataInputStream d = new DataInputStream(in);
                        // Skips the four-byte magic number and the two-byte minor and major
                        // versions to reach the constant pool count.
                        d.skipBytes(8);
                        int n = d.readUnsignedShort();
                        for (int k = 1; k < n; k++) {
                            int tag = d.readUnsignedByte();
                            // Tag 1 is a UTF-8 entry, whose two-byte length and modified UTF-8 are
                            // what readUTF expects.
                            if (tag == 1) {
                                String s = d.readUTF();
                                if (s.startsWith("/") && !names.contains(s)) {
                                    names.addElement(s);
                                }
                            } else if (tag == 5 || tag == 6) {
                                // Long and double entries carry eight bytes and take two pool
                                // slots, hence the extra k++.
                                d.skipBytes(8);
                                k++;
                            } else {
                                // Class, String, MethodType, Module and Package entries hold a
                                // two-byte index, MethodHandle a byte and an index, every other
                                // tag four bytes.
                                d.skipBytes(tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : tag == 15 ? 3 : 4);
                            }
                        }
                        in.close();
                    } catch (Exception e) {
                        // A read error here ends the whole test, unlike the resource failures
                        // gathered in failed.
                        throw new RuntimeException(e.toString());
                    }
                }
            }
        }
    }

    @Test
    public void everyNamedResourceDecodes() throws Exception {
        Host.run(Body.class);
    }
}
