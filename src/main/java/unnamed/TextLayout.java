/*
 * Shared text metrics from the system font in plain style at small size (MIDP values 0, 0 and 8),
 * passed through Draw.toEvenSize; the padded height adds 2 before rounding.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface TextLayout
{

    public static final Font font = Font.getFont(0, 0, 8);

    public static final int lineHeight = Draw.toEvenSize(font.getHeight());
    public static final int lineHeightPadded = Draw.toEvenSize(font.getHeight() + 2);
    public static final int halfLineHeight = lineHeight >> 1;

    /**
     * Returns the same 24 that LINE_OFFSET repeats, so the two must be kept in step by hand.
     */
    static int initLineOffset()
    {
        return 24;
    }

    public static final int LINE_OFFSET = 24; // initLineOffset(): MicroEmulator 的类加载器不支持接口静态方法调用
}
