package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Doorway extends GameObject {
    public Doorway(byte type, int x, int y) {
        super(x, y);
        switch (type) {
            case 0:
                if (GameObject.backgroundData == null) {
                    GameObject.backgroundData = new Sprite("/a/door_stage2");
                }
                if (this.parent == null) {
                    this.parent = GameObject.backgroundData.createAnimator(8, false, 0);
                }
                this.tier = 2;
                return;
            case 1:
            case 2:
                this.parent = new Sprite("/a/pipe_caver").createAnimator(type - 1, false, 0);
                this.tier = 2;
                return;
            case 3:
            case 4:
            case 5:
                this.parent = new Sprite("/a/stage3_3_patch_tiegui").createAnimator(type - 3, false, 0);
                this.onBackLayer = true;
                return;
            default:
                return;
        }
    }

    public final void draw(Graphics g) {
        drawSprite(g, this.parent);
    }

    public final void update() {
    }
}
