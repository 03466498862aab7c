package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 光照：暗的关卡在瞄准范围以外盖上的黑色遮罩
 */
public final class LightMap {

    public static Image mask = null;

    // dark 为 1 时生成 w x h 的半透明遮罩，由 MenuScreen 画出
    public static boolean load(int dark, int w, int h) {
        // Cleared first, so any dark value other than 1 leaves no mask.
        mask = null;
        if (dark == 1) {
            int[] rgb = new int[w * h];
            for (int i = 0; i < rgb.length; i++) {
                // Alpha 0xD0 is 208 of 255, which is mostly opaque black.
                rgb[i] = 0xD0000000;
            }
            // MenuScreen draws rows up to 240x300, so w and h must be at least that large.
            mask = Image.createRGBImage(rgb, w, h, true);
        }
        // Always returns true.
        return true;
    }
}
