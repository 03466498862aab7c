/*
 * A cart that carries the player along a path, stepped through rideState: 0 waits for the player,
 * 1 waits while the player walks onto it, 2 rides the path, 3 and 5 head to a drop point, and 4
 * waits for the player to step off. While the global ridingCart is this cart, update does not call
 * updateState and draw paints the player over the cart. setDropTarget and setDropTargetAlt end a
 * ride by computing a drop point from the current facing. Positions carry fixed offsets of 768 and
 * 512 units (12 and 8 pixels), applied in readFrom and in path placement.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 可载玩家沿路径运送的运货车
 */
public class CargoActor extends PathMover {

    /**
     * When true, an overlapping player is not picked up.
     */
    public boolean boardingClosed;

    public byte rideState;
    public int dropTargetX;
    public int dropTargetY;
    public byte dropPathId;

    private static Sprite cargoImage;
    /**
     * Shared starting speed for every cart.
     */
    private static int dropSpeed = 448;

    public CargoActor(int x, int y) {
        super(x, y);

        boardingClosed = false;
        rideState = 0;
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

        if (ridingCart == this) {
            player.drawPlayer(g);
        }
    }

    /**
     * 更新逻辑
     */
    public final void update() {
        if (ridingCart == this) {
            return;
        }
        updateState();
    }

    public void updateState() { //根据运货状态移动运货车并带动玩家
        switch (rideState) {
            case 0:
                //当距离足够近，player随之
                if (overlaps(player)) {
                    if (!boardingClosed) {
                        // The player walks to the cart's position; state 1 waits for arrival.
                        player.setMoveTarget(x, y);
                        ridingCart = this;
                        rideState = 1;
                    }
                }
                return;
            case 1:
                if (player.isAtMoveTarget()) {
                    // Places the cart on its path with the same offsets readFrom adds.
                    placeOnPathOffset(pathId, pathIndex, 768, 512);
                    rideState = 2;
                }
                return;
            case 2:
                followPath(768, 512);
                steer();
                moveStep();
                // Keeps the player pinned to the cart each tick.
                player.setPosition(x, y);
                return;
            case 3:
                targetX = dropTargetX;
                targetY = dropTargetY;
                steer();
                moveStep();
                player.setPosition(x, y);

                // Arrival needs an exact match with the drop point; then the player is revived and
                // put on dropPathId with index -1.
                if (x == dropTargetX && y == dropTargetY) {
                    rideState = 4;
                    player.revive();
                    player.placeOnPath(dropPathId, (short) -1);
                }
                return;
            case 4:
                // The cart is freed for reboarding only after the player no longer overlaps it.
                if (!overlaps(player)) {
                    rideState = 0;
                    ridingCart = null;
                }
                return;
            case 5:
                targetX = dropTargetX;
                targetY = dropTargetY;
                steer();
                moveStep();
                player.setPosition(x, y);
                // Moves like state 3 but never checks for arrival, so the player stays carried.
                break;
        }
    }

    /**
     * While riding, frame 3 + FRAME_CYCLE[angle] is used; otherwise angle above 5 gives 1 and
     * smaller angles give angle / 2, e.g. 4 gives 2.
     */
    public void drawCargo(Graphics g) { //根据状态和方向绘制运货车
        int frameIndex = 0;
        switch (rideState) {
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

    /**
     * Only acts while riding. The drop point starts at the current position and one axis is moved:
     * angle % 4 of 0 sets y to dropY + 512, 2 sets x to dropX + 768, other angles keep the current
     * spot.
     */
    public final void setDropTarget(int dropX, int dropY) { //设置在某位置投放对象
        if (rideState == 2) {
            dropTargetX = x;
            dropTargetY = y;

            if (angle % 4 == 0) {
                dropTargetY = dropY + 512;
            }
            if (angle % 4 == 2) {
                dropTargetX = dropX + 768;
            }
            rideState = 3;
        }
    }

    /**
     * Same computation as setDropTarget but enters state 5, which carries the player without an
     * arrival check.
     */
    public final void setDropTargetAlt(int dropX, int dropY) { //设置在某位置投放对象
        if (rideState == 2) {
            dropTargetX = x;
            dropTargetY = y;

            if (angle % 4 == 0) {
                dropTargetY = dropY + 512;
            }
            if (angle % 4 == 2) {
                dropTargetX = dropX + 768;
            }
            rideState = 5;
        }
    }

    /**
     * True for even angles, e.g. 0, 2, 4 and 6.
     */
    public final boolean isAligned() { //方向是否与坐标轴对齐
        if (!(angle % 4 == 0 || angle % 4 == 2)) {
            return false;
        }
        return true;
    }

    /**
     * True only in state 2, while the cart follows its path.
     */
    public boolean isDropping() {
        if (rideState == 2) {
            return true;
        }
        return false;
    }

    public void readFrom(DataInputStream dis) {
        try {
            super.readFrom(dis);

            Point node;
            if ((node = PathMap.findNode(pathId, 0)) != null) {
                // Faces the cart toward the first path node, using node coordinates shifted by 6
                // plus the cart offsets; read errors are swallowed.
                angle = GameObject.angleToDirection(360 - angleTo((node.x << 6) + 768, (node.y << 6) + 512, 0));
            }

            // The offsets are added after the facing is computed.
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
