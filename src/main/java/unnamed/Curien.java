/*
 * A story character on a path, drawn with a shadow and a walk animation; update does nothing, so
 * any motion comes from PathMover. onSpecial stores an angle and a tag, and the tag picks the
 * drawn sequence. getImage loads the bust portrait lazily into a shared static. drawPortrait draws
 * it with anchor 36 (BOTTOM|LEFT) at the left edge.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 剧情人物居里安
 * 关卡记录 (类型 39)：继承 PathMover 的 2 字节 (byte pathId, byte pathType)
 */
public final class Curien extends PathMover {
    private static Sprite curienSheet = null;
    private static Image bustImage = null;

    public Curien(int x, int y) {
        super(x, y);
        if (curienSheet == null) {
            curienSheet = new Sprite("/a/curien");
        }
        animator = curienSheet.createAnimator();
        speed = 200;
    }

    public final void update() {
    }

    public final void draw(Graphics g) {
        drawSprite(g, shadowFrame);
        // Tags 4 and 5 draw sequence 5, and all other tags draw sequence 0.
        drawAt(g, animator, tag == 4 || tag == 5 ? 5 : 0, true);
    }

    public final void onSpecial(byte event, byte value) {
        angle = value;
        tag = event;
    }

    public final Image getImage() {
        if (bustImage == null) {
            try {
                bustImage = Image.createImage("/face/bust_curien.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bustImage;
    }

    public final int drawPortrait(Graphics g, int y) {
        Image image;
        if ((image = this.getImage()) != null) {
            Draw.drawImage(g, image, 0, y, 36);
            // Returns 1 if a portrait was drawn and 0 if the image could not be loaded.
            return 1;
        }
        return 0;
    }

    public static void releaseResources() {
        curienSheet = null;
        bustImage = null;
    }
}
