/*
 * A homing blast thrown by the boss: while intact it re-syncs, steers and steps toward prey on
 * each logic tick, and on touching prey it hits for 192 and is removed at once. Enough damage
 * switches it to a second phase, in which drawSprite plays a break-up action and removes the blast
 * when that animation ends. In that phase removal is driven by drawing, not by logic.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BossBlast extends GameActor {
    private byte phase = 0;
    private static int initialSpeed = 8*8*8;
    
    public BossBlast(GameObject owner,int x,int y) {
        super(owner,x,y,(byte) 102);
        this.setSize(10,10);
        speed = initialSpeed;
        hp = 128;
        // The boss sprite data is shared and loaded lazily by whichever of this class or
        // BossEnemy2 is constructed first.
        if(GameObject.boss3Data == null) {
            GameObject.boss3Data = new Sprite("/a/boss_03");
        }
        if(this.animator == null) {
            this.animator = GameObject.boss3Data.createAnimator();
        }
    }

    public final void applyHit( int damage ) {
        switch(phase) {
            case 0:
                hp -= damage;
                if(hp <= 0) {
                    phase = 1;
                }
                break;
            default:
        }
    }
    
    public final void updateLogic() {
        switch(phase) {
            case 0:
                syncPosition();
                steer();
                moveStep();
                if(overlaps(prey)) {
                    this.removed = true;
                    prey.takeDamage(192,this);
                }
                break;
            default:
        }
    }
    
    public final void drawSprite( Graphics g) {
        switch(phase) {
            case 0:
                drawSpriteWithFlags(g,animator,20,true,0,-20);
                break;
            case 1:
                drawSpriteWithFlags(g,animator,21,false,0,-20);
                if(animator.ended) {
                    removed = true;
                }
                break;
            default:
        }
    }
    
    public final int getY() {
        // 1280 is 20 << 6, so the reported y sits 20 pixels above the stored position.
        return y - 1280;
    }
    
    public final boolean shouldRemove() {
        return removed;
    }
    
}
