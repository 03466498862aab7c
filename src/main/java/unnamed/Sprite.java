/*
 * Pairs one image with a table of animation sequences, each a run of seven-short frames: source x,
 * y, width, height, draw offsets x and y, and a tick count. Tables come from a resource beside a
 * PNG or from the entries of a .dat pack, and both feed one stream parser. paint cuts a frame's
 * region out of the image.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画表：一张图片加上各动作的帧表
 * 每帧 7 个值：sx, sy, w, h, ox, oy, ticks
 */
public final class Sprite {

    private Image image;

    /**
     * Indexed as [sequence][frame * 7 + field]; stays null if the table failed to load.
     */
    short[][] frames;

    /**
     * A failed image leaves image null, yet the table, read from path without ".png", still loads.
     */
    public Sprite(String path) {
        try {
            image = Image.createImage(path.concat(".png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        readTable(path);
    }

    public Sprite(Image img, String path) {
        image = img;
        readTable(path);
    }

    private Sprite(Image img, byte[] table) {
        image = img;
        try {
            readTable(new DataInputStream(new ByteArrayInputStream(table)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readTable(String path) {
        // A missing resource yields a null stream, so the first read throws, the catch reports the
        // path and frames stays null.
        InputStream input = "".getClass().getResourceAsStream(path);
        try {
            DataInputStream is = new DataInputStream(input);
            readTable(is);
            is.close();
        } catch (Exception e) {
            System.out.println("sprite load failed ".concat(path));
        }
    }

    private void readTable(DataInputStream is) throws Exception {
        // Each frame is six big-endian shorts followed by an unsigned-byte tick, and both counts
        // are unsigned bytes, so at most 255 sequences of 255 frames each; a count of 2 gives a
        // 14-short array.
        int n = is.readUnsignedByte();
        frames = new short[n][];
        for (int i = 0; i < n; i++) {
            int count = is.readUnsignedByte();
            short[] seq = new short[count * 7];
            for (int j = 0; j < count * 7; j += 7) {
                for (int k = 0; k < 6; k++) {
                    seq[j + k] = is.readShort();
                }
                seq[j + 6] = (short) is.readUnsignedByte();
            }
            frames[i] = seq;
        }
    }

    public static Sprite[] load(String path) {
        return load(path, null);
    }

    // 读取 .dat 包：只解码 which 中选中的条目，其余为 null
    public static Sprite[] load(String path, boolean[] which) {
        // Each pack entry is an int PNG length, the PNG bytes, an int table length and the table
        // bytes; a read failure returns the array as filled so far.
        InputStream input = "".getClass().getResourceAsStream(path);
        if (input == null) {
            return null;
        }
        DataInputStream is = new DataInputStream(input);
        Sprite[] result = null;
        try {
            result = new Sprite[is.readUnsignedByte()];
            for (int i = 0; i < result.length; i++) {
                // Entries past the end of which are skipped, so {true} decodes only entry 0.
                boolean wanted = which == null || (i < which.length && which[i]);
                int len = is.readInt();
                if (wanted) {
                    byte[] png = new byte[len];
                    is.readFully(png);
                    Image img = Image.createImage(png, 0, len);
                    byte[] table = new byte[is.readInt()];
                    is.readFully(table);
                    result[i] = new Sprite(img, table);
                } else {
                    skip(is, len);
                    skip(is, is.readInt());
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void skip(DataInputStream is, int n) throws Exception {
        int k;
        // skipBytes may skip fewer bytes than asked, hence the loop; a return of 0, as at end of
        // stream, ends it instead of spinning.
        while (n > 0 && (k = is.skipBytes(n)) > 0) {
            n -= k;
        }
    }

    public final Animator createAnimator() {
        return new Animator(this, 0, true, 0);
    }

    public final Animator createAnimator(int seq, boolean loop, int transform) {
        return new Animator(this, seq, loop, transform);
    }

    // 无状态地画出 seq 的第 0 帧
    public final void drawFrame(Graphics g, int seq, int x, int y, boolean loop, int transform) {
        paint(g, seq, 0, x, y, transform);
    }

    final void paint(Graphics g, int seq, int frame, int x, int y, int transform) {
        short[] f = frames[seq];
        int i = frame * 7;
        // Transform 2 is the MIDP horizontal mirror, so the frame is placed as the mirror image
        // about x: with x 100, ox 5 and w 20 it draws at 75 mirrored and at 105 otherwise.
        int dx = transform == 2 ? x - f[i + 4] - f[i + 2] : x + f[i + 4];
        g.drawRegion(image, f[i], f[i + 1], f[i + 2], f[i + 3], transform, dx, y + f[i + 5], Graphics.TOP | Graphics.LEFT);
    }
}
