/*
 * Static scenery object whose constructor picks a sprite and animation by type. Type 0 uses a
 * shared door sprite loaded once; types 1 and 2 and types 3 to 5 each load their own sprite, with
 * the type's offset in its group as the animation index, and types 3 to 5 go on the back layer.
 * Other types get no animator, and update does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Doorway extends GameObject {
    public Doorway(byte type, int x, int y) {
        super(x, y);
        switch (type) {
            case 0:
                if (GameObject.doorStage2Data == null) {
                    GameObject.doorStage2Data = new Sprite("/a/door_stage2");
                }
                if (this.animator == null) {
                    this.animator = GameObject.doorStage2Data.createAnimator(8, false, 0);
                }
                this.tier = 2;
                return;
            case 1:
            case 2:
                this.animator = new Sprite("/a/pipe_caver").createAnimator(type - 1, false, 0);
                this.tier = 2;
                return;
            case 3:
            case 4:
            case 5:
                this.animator = new Sprite("/a/stage3_3_patch_tiegui").createAnimator(type - 3, false, 0);
                this.onBackLayer = true;
                return;
            default:
                return;
        }
    }

    public final void draw(Graphics g) {
        drawSprite(g, this.animator);
    }

    public final void update() {
    }
}
