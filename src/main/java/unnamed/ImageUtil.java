package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static utility class for image loading and drawing operations.
 */
public final class ImageUtil implements TextLayout {

    // ========== Stream Reading ==========

    /**
     * Reads a 16-bit short value from an input stream (little-endian).
     *
     * @param stream the input stream to read from
     * @return the 16-bit value read from the stream
     */
    public static short readShort(InputStream stream) {
        short result = 0;
        short[] bytes = new short[2];
        
        try {
            bytes[0] = (short) stream.read();
            bytes[1] = (short) stream.read();
            // Low byte first. Bytes 0x34, 0x12 give 0x1234; the cast keeps the result signed
            // 16-bit. If an exception is thrown the method returns 0.
            result = (short) ((bytes[1] << 8) + bytes[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }

    // ========== Image Drawing ==========

    /**
     * Draw a region of an image with optional transform.
     */
    public static void drawRegion(Graphics g,
                                  int dstX, int dstY,
                                  Image src,
                                  int srcX, int srcY,
                                  int width, int height,
                                  int transform) {
        if (src == null) {
            return;
        }
        
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        
        // An offset past the image's edge draws nothing.
        if (srcX >= srcWidth || srcY >= srcHeight) {
            return;
        }

        // Maps flags to transform values. 0x2000 alone gives 2, 0x4000 alone gives 1, and both
        // give 3. With 0x1000 set, the results are 6, 7 (with 0x2000), 4 (with 0x4000) or 5 (with
        // both). Each FLAG_VALUES[i] maps back to i.
        int effectiveTransform = 0;
        
        if ((transform & 0x1000) != 0) {
            effectiveTransform = 6;
            if ((transform & 0x2000) != 0) {
                effectiveTransform = 7;
            }
            if ((transform & 0x4000) != 0) {
                effectiveTransform ^= 2;
            }
        } else {
            if ((transform & 0x2000) != 0) {
                effectiveTransform = 2;
            }
            if ((transform & 0x4000) != 0) {
                effectiveTransform |= 1;
            }
        }

        // Clamps the region so it never runs past the image's right or bottom edge.
        if (srcX + width > srcWidth) {
            width = srcWidth - srcX;
        }
        if (srcY + height > srcHeight) {
            height = srcHeight - srcY;
        }

        Draw.drawRegion(g, src, srcX, srcY, width, height, 
                effectiveTransform, dstX, dstY, 0);
    }

    // ========== Constants ==========

    // Transform flag values
    public static final short[] FLAG_VALUES = {0, 16384, 8192, 24576, 20480, 28672, 4096, 12288};
}
