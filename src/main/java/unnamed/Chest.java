package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 锁定区域：玩家碰到后停住，直到满足条件
 * 0: 击杀 n 个由本区域唤醒的敌人  1: Boss 体力降到 n  2: 取得 n 个星  3: 取得 n 个道具
 */
public final class Chest extends GameObject {
    private byte kind;
    private short n;

    public Chest(byte kind, int x, int y) {
        super(x, y);
        this.kind = kind;
        setSize(24, 24);
        // The area is never drawn, and draw is empty.
        invisible = true;
    }

    public final void draw(Graphics g) {
    }

    public final void update() {
        if (overlaps(GameObject.player)) {
            // The player receives kind, n and this area. Removal makes the touch trigger only
            // once.
            GameObject.player.startTimedAction(kind, n, this);
            // Touching wakes the linked children for which canActivateChild is true.
            canActivate = true;
            removed = true;
        }
    }

    // 碰到时唤醒出现点 (其敌人的 owner 为本区域)，0/1 类的其它连接对象等到解锁
    public final boolean canActivateChild(GameObject child) {
        // Kinds 2 and 3 wake every child on touch. Kinds 0 and 1 wake only Spawners.
        return kind >= 2 || child instanceof Spawner;
    }

    // 解锁时唤醒其余连接对象
    public final void triggerNeighbours() {
        if (linkedChildren != null) {
            for (int i = 0; i < linkedChildren.length; ++i) {
                // The inverse test wakes just the children that were held back on touch.
                if (!canActivateChild(linkedChildren[i])) {
                    linkedChildren[i].wake(this);
                }
            }
        }
    }

    // 记录: short n (击杀数 / Boss 剩余体力 / 星数 / 道具数)
    public final void readFrom(DataInputStream stream) throws IOException {
        n = stream.readShort();
    }
}
