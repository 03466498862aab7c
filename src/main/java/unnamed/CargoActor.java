package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 可载玩家沿路径运送的运货车
 */
public class CargoActor extends PathMover {

    public boolean paused2;

    public byte state3;
    public int targetX2;
    public int targetY2;
    public byte slot;

    private static Sprite cargoImage;
    private static int dropSpeed = 448;

    public CargoActor(int x, int y) {
        super(x, y);

        paused2 = false;
        state3 = 0;
        setSize(48, 48);

        if (cargoImage == null) {
            cargoImage = new Sprite("/a/cargo");
        }
        animator = cargoImage.createAnimator();
        speed = dropSpeed;
        onBackLayer = true;
    }

    /**
     * 绘制对象
     * @param g 参照 Graphics
     */
    public final void draw(Graphics g) {
        drawCargo(g);

        if (sceneController == this) {
            player.drawPlayer(g);
        }
    }

    /**
     * 更新逻辑
     */
    public final void update() {
        if (sceneController == this) {
            return;
        }
        updateState();
    }

    public void updateState() { //根据运货状态移动运货车并带动玩家
        switch (state3) {
            case 0:
                //当距离足够近，player随之
                if (overlaps(player)) {
                    if (!paused2) {
                        player.setMoveTarget(x, y);
                        sceneController = this;
                        state3 = 1;
                    }
                }
                return;
            case 1:
                if (player.isFinished2()) {
                    placeOnPathOffset(pathId, pathIndex, 768, 512);
                    state3 = 2;
                }
                return;
            case 2:
                followPath(768, 512);
                steer();
                moveStep();
                player.setPosition2(x, y);
                return;
            case 3:
                targetX = targetX2;
                targetY = targetY2;
                steer();
                moveStep();
                player.setPosition2(x, y);

                if (x == targetX2 && y == targetY2) {
                    state3 = 4;
                    player.revive();
                    player.placeOnPath(slot, (short) -1);
                }
                return;
            case 4:
                if (!overlaps(player)) {
                    state3 = 0;
                    sceneController = null;
                }
                return;
            case 5:
                targetX = targetX2;
                targetY = targetY2;
                steer();
                moveStep();
                player.setPosition2(x, y);
                break;
        }
    }

    public void drawCargo(Graphics g) { //根据状态和方向绘制运货车
        int frameIndex = 0;
        switch (state3) {
            case 2:
            case 3:
                frameIndex = 3 + FRAME_CYCLE[angle];
                break;

            default:
                frameIndex = angle > 5 ? 1 : angle / 2;
                break;
        }
        drawSpriteAt(g, animator, frameIndex, true, (angle > 4 ? 2: 0));

    }

    public final void setDropTarget(int dropX, int dropY) { //设置在某位置投放对象
        if (state3 == 2) {
            targetX2 = x;
            targetY2 = y;

            if (angle % 4 == 0) {
                targetY2 = dropY + 512;
            }
            if (angle % 4 == 2) {
                targetX2 = dropX + 768;
            }
            state3 = 3;
        }
    }

    public final void setDropTargetAlt(int dropX, int dropY) { //设置在某位置投放对象
        if (state3 == 2) {
            targetX2 = x;
            targetY2 = y;

            if (angle % 4 == 0) {
                targetY2 = dropY + 512;
            }
            if (angle % 4 == 2) {
                targetX2 = dropX + 768;
            }
            state3 = 5;
        }
    }

    public final boolean isAligned() { //方向是否与坐标轴对齐
        if (!(angle % 4 == 0 || angle % 4 == 2)) {
            return false;
        }
        return true;
    }

    public boolean isDropping() {
        if (state3 == 2) {
            return true;
        }
        return false;
    }

    public void readFrom(DataInputStream dis) {
        try {
            super.readFrom(dis);

            Point node;
            if ((node = PathMap.findNode(pathId, 0)) != null) {
                angle = GameObject.angleToDirection(360 - angleTo((node.x << 6) + 768, (node.y << 6) + 512, 0));
            }

            x += 768;
            y += 512;
        }
        catch (Exception e) {
        }
    }

    public static void releaseImage() {
        cargoImage = null;
    }
}
