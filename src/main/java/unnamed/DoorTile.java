/*
 * Breakable tile whose hp, counted in steps of 64, picks the frame shown from its kind's frame
 * group. readFrom sets the kind and full hp, so it has to run before draw or takeDamage. Breaking
 * the tile plays a kind-specific effect and sound and rewards the player only when the player
 * caused it. Kind 5 can be broken only by the player and spawns a bonus icon on contact.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class DoorTile extends GameObject {
    private int kind;

    public DoorTile(int x, int y) {
        super(x, y);
        this.hp = 128;
        this.animator = itemData.createAnimator();
        this.hasCollision = true;
    }

    public final void draw(Graphics g) {
        // The frame index is length minus ceil(hp / 64) minus 1: with 4 frames, hp 192 shows frame
        // 0, hp 100 frame 1 and hp 0 the last frame.
        drawSpriteAt(g, this.animator, frameGroups[this.kind][frameGroups[this.kind].length - (((this.hp + (1 << 6)) - 1) >> 6) - 1], this.kind == 5 && this.hp > 0, 0);
    }

    public final void readFrom(DataInputStream dis) throws IOException {
        this.kind = dis.readByte();
        // Full hp is one 64-point step for each frame beyond the first.
        this.hp = (frameGroups[this.kind].length - 1) << 6;
    }

    public final void update() {
    }

    public final void takeDamage(int amount, GameObject source) {
        if (this.kind == 5 && source != player) {
            return;
        }
        if (this.hp <= 0) {
            return;
        }
        this.hp -= amount;
        if (this.hp <= 0) {
            this.hp = 0;
            this.hasCollision = false;
            if (this.kind == 5) {
                this.animator.resetFrame();
                player.rankUp();
                audio.queueSe(13, false);
            } else if (this.kind == 3 || this.kind == 4) {
                EffectSlot.spawn(bombData, 0, this.x >> 6, this.y >> 6, 0);
                StageManager.shakeScreen();
                // Kinds 3 and 4 also register a trigger with 128 at their position.
                GameObject.registerTrigger(this.x, this.y, 128, this);
                audio.queueSe(9, false);
            } else if (this.kind == 7 || this.kind == 8) {
                audio.queueSe(38, false);
            } else {
                audio.queueSe(10, false);
            }
            player.tickEffectD();
            this.canActivate = true;
            this.removed = true;
            if (source == player) {
                player.addRankProgress();
                if (this.kind != 5) {
                    player.addScoreLump(10);
                    return;
                }
                return;
            }
            return;
        }
        // Damage that does not break the tile spawns a fire effect offset by nextInt() % 5 - 2,
        // which gives -6 to 2 pixels.
        EffectSlot.spawn(fireEffectData, 6, (this.x >> 6) + ((RandomHolder.random.nextInt() % 5) - 2), (this.y >> 6) + ((RandomHolder.random.nextInt() % 5) - 2), 0);
    }

    public final int getVariant() {
        return (this.kind == 3 || this.kind == 4) ? 3 : 0;
    }

    public final void onCollide(GameObject source) {
        if (this.kind == 5) {
            GameObject bonusIcon = new BonusIcon(source.x, source.y);
            queueDeferred(bonusIcon);
            bonusIcon.onCollide(source);
            // Kind 5 stays in the scene but is set not awake.
            this.removed = false;
            this.awake = false;
        }
    }

    public final boolean isInCullZone() {
        return this.kind == 5 ? true : super.isInCullZone();
    }
}
