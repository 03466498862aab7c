/*
 * Static drawing and text helpers for a fixed 240x320 screen, where scale and unscale return their
 * input. They provide integer sine and cosine in hundredths, clipped region drawing, outlined
 * text, UTF-8 line resources, pixel-width word wrap and a scrolling text box. Every text box
 * shares one scroll offset. drawLines records the content and box heights, and updateScroll clamps
 * against the last heights recorded, so the clamp only fits a box after that box has been drawn.
 * resetLayout returns the view to the top.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* 绘图与文字工具 (画面固定 240x320, scale 为原样) */
public final class Draw {
    /* 文本框上方 / 下方还有文字 */
    public static boolean scrollUp;
    public static boolean scrollDown;

    /* 所有文本框共用的滚动位置 */
    private static int scrollOffset;
    private static int contentHeight;
    private static int boxHeight;
    private static final int SCROLL_STEP = 4;

    /* 向目标值靠近 num/den 的距离, 有限次后正好到达 */
    public static int approach(int cur, int target, int num, int den) {
        // Integer division truncates, so once the gap is small the step becomes 0 and the target
        // is returned: with target 10 and 1/2, the values go 0, 5, 7, 8, 9, 10.
        int step = (target - cur) * num / den;
        if (step == 0) {
            return target;
        }
        return cur + step;
    }

    /* 整数角度, 结果 x100 */
    public static int sin(int deg) {
        // The result is in hundredths: sin(30) = 50 and sin(90) = 100. A negative deg stays
        // negative after %, which Math.sin handles.
        return round(Math.sin(Math.toRadians(deg % 360)) * 100);
    }

    public static int cos(int deg) {
        return round(Math.cos(Math.toRadians(deg % 360)) * 100);
    }

    private static int round(double v) {
        // Rounds halves upward: 49.5 gives 50 and -49.5 gives -49.
        return (int) Math.floor(v + 0.5);
    }

    public static int scale(int v) {
        return v;
    }

    public static int unscale(int v) {
        return v;
    }

    public static int toEvenSize(int v) {
        // Rounds up to an even number: 7 gives 8 and 8 stays 8.
        return (v + 1) & ~1;
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    /* 源矩形裁剪到图片范围内, 为空时不画 */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        // A negative source origin shrinks the size by the overhang: sx -3 with w 10 becomes sx 0
        // with w 7.
        if (sx < 0) {
            w += sx;
            sx = 0;
        }
        if (sy < 0) {
            h += sy;
            sy = 0;
        }
        if (sx + w > img.getWidth()) {
            w = img.getWidth() - sx;
        }
        if (sy + h > img.getHeight()) {
            h = img.getHeight() - sy;
        }
        // The platform's drawRegion rejects a source area outside the image, so an empty clipped
        // area is skipped.
        if (w <= 0 || h <= 0) {
            return;
        }
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }

    /* 描边文字, 文字用当前颜色 */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int outlineColor) {
        // Uses the current color for the text, so that color is also the one left set afterwards.
        drawTextLine(g, s, x, y, anchor, g.getColor(), outlineColor);
    }

    public static void drawTextLine(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
        // Four copies offset by one pixel form the outline, and the centered copy is drawn last
        // over them; the graphics color ends as color.
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static void drawSubstring(Graphics g, String s, int off, int len, int x, int y, int anchor) {
        // Clamps len to the rest of the string. An off past the end gives a negative len, and
        // nothing is drawn.
        if (len > s.length() - off) {
            len = s.length() - off;
        }
        if (len > 0) {
            g.drawSubstring(s, off, len, x, y, anchor);
        }
    }

    public static void drawLines(Graphics g, String[] lines, int x, int y, int w, int h) {
        drawLines(g, lines, x, y, w, h, 0);
    }

    /* 文本框: 在 (x,y,w,h) 内按共用滚动位置绘制 lines[firstLine..] */
    public static void drawLines(Graphics g, String[] lines, int x, int y, int w, int h, int firstLine) {
        // The caller's clip is saved because clipRect can only narrow it.
        int step = TextLayout.lineHeightPadded;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        // Only lines from firstLine on count toward the scrollable height.
        contentHeight = (lines.length - firstLine) * step;
        boxHeight = h;
        // The shared offset shifts every line up by the same amount.
        int ly = y - scrollOffset;
        // The loop stops once a line would start at or below the box bottom.
        for (int i = firstLine; i < lines.length && ly < y + h; i++, ly += step) {
            // Skips lines that lie wholly above the box.
            if (ly + step <= y) {
                continue;
            }
            String line = lines[i];
            // Lines tagged <H> are centered in the box, and others are drawn from the left edge.
            if (line.startsWith("<H>")) {
                g.drawString(formatLine(line), x + (w >> 1), ly, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(formatLine(line), x, ly, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
        scrollUp = scrollOffset > 0;
        // These flags show whether content is hidden above or below the box, and they are read
        // after the draw.
        scrollDown = scrollOffset + h < contentHeight;
    }

    /* 参数顺序: 下键按住, 上键按住 */
    public static void updateScroll(boolean downHeld, boolean upHeld) {
        if (downHeld) {
            scrollOffset += SCROLL_STEP;
        }
        if (upHeld) {
            scrollOffset -= SCROLL_STEP;
        }
        // The upper clamp comes first: content shorter than the box makes the limit negative, and
        // the next clamp then brings the offset to 0.
        if (scrollOffset > contentHeight - boxHeight) {
            scrollOffset = contentHeight - boxHeight;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    public static void resetLayout() {
        scrollOffset = 0;
    }

    private static boolean hasTag(String s) {
        // Any single character between < and > at positions 0 and 2 counts as a tag.
        return s.length() >= 3 && s.charAt(0) == '<' && s.charAt(2) == '>';
    }

    /* 去掉行首的 <H>/<L> 对齐标记 */
    public static String formatLine(String line) {
        return hasTag(line) ? line.substring(3) : line;
    }

    /* 按像素宽度折行; '|' 和 '^' 为换行; 对齐标记加在每一行 */
    public static String[] wrapText(String text, int width) {
        Font font = TextLayout.font;
        // The tag is repeated on every wrapped line so each line keeps the alignment.
        String tag = hasTag(text) ? text.substring(0, 3) : "";
        String s = formatLine(text);
        Vector out = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Break characters end a line and are not output.
            if (c == '|' || c == '^') {
                out.addElement(tag + s.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int cw = font.charWidth(c);
            // The i > start test keeps at least one character on each line, so a character wider
            // than width still gets a line instead of an empty one.
            if (lineWidth + cw > width && i > start) {
                out.addElement(tag + s.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += cw;
        }
        // The last segment is always added, so empty text yields one line holding just the tag.
        out.addElement(tag + s.substring(start));
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    /* UTF-8 文本资源, 每行一条; 没有资源时返回 {""} */
    public static String[] loadText(String path) {
        Vector out = new Vector();
        try {
            InputStream in = "".getClass().getResourceAsStream(path);
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                String s = new String(bytes.toByteArray(), "UTF-8");
                // Skips a leading byte-order mark.
                int start = s.length() > 0 && s.charAt(0) == '\uFEFF' ? 1 : 0;
                // Using <= lets the last line be read even without a final newline; text ending in
                // '\n' yields an empty last piece, which is dropped.
                while (start <= s.length()) {
                    int end = s.indexOf('\n', start);
                    if (end < 0) {
                        end = s.length();
                    }
                    String line = s.substring(start, end);
                    if (line.endsWith("\r")) {
                        line = line.substring(0, line.length() - 1);
                    }
                    // Blank lines are dropped.
                    if (line.length() > 0) {
                        out.addElement(line);
                    }
                    start = end + 1;
                }
            }
        } catch (Exception e) {
        }
        // Never returns an empty array, so callers can always read index 0.
        if (out.size() == 0) {
            return new String[]{""};
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }
}
