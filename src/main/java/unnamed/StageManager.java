/*
 * Runs one stage at a time: starting, loading step by step, drawing, hit tests and the
 * stage-select menus. loadStage resets the shared static state and raises the loading flag.
 * advanceLoad is then called again and again, doing one load step per call, while drawLoading
 * paints the wait screen. Once loaded, drawWorld moves the camera toward followTarget and draws
 * the visible tiles, skipping cells that roomMask hides from playerRoom. The collision queries and
 * the line-of-sight check read collisionGrid. Menu progress (worldIndex, levelIndex, maxUnlocked)
 * indexes currentGroups and is stored in save record 1 by saveProgress and read back by
 * loadProgress.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so every caller shares one current stage, one camera and one menu
 * cursor. RandomHolder.random picks the loading tip and jitters the camera during a shake.
 */
public final class StageManager implements RandomHolder {
    /**
     * Holds the tile sheet paths for each stage index, parallel to stageFileNames. The position of
     * a path in its row is the sheet number kept in the high nibble of tileAttributes. The last
     * row is empty, so stage 19 loads no sheets and drawWorld returns right after clearing the
     * screen.
     */
    private final static String levelImagePaths[][] = new String[][]{
            {"/stage1_lv0.png", "/stage1_lv1.png",},
            {"/stage1_lv0.png", "/stage1_lv1.png",},
            {"/stage1_lv0.png", "/stage1_lv1.png",},
            {"/stage1_lv0.png", "/stage1_lv1.png",},
            {"/stage2_lv0.png", "/stage2_b.png",},
            {"/stage2_lv0.png", "/stage2_d.png",},
            {"/stage2_lv0.png", "/stage2_f.png",},
            {"/stage2_4_lv0.png", "/stage2_4_lv1.png",},
            {"/stage3_lv0_0.png", "/stage3_lv1.png",},
            {"/stage3_lv0_0.png", "/stage3_lv1.png",},
            {"/stage3_lv0_1.png", "/stage3_lv1.png",},
            {"/stage3_lv0_0.png", "/stage3_lv1.png",},
            {"/stage4_lv0_0.png", "/stage4_lv1.png",},
            {"/stage4_lv0_1.png", "/stage4_lv1.png",},
            {"/stage4_lv0_0.png", "/stage4_lv1.png",},
            {"/stage1_lv0.png", "/stage1_lv1.png",},
            {"/stage1_lv0.png", "/stage1_lv1.png",},
            {"/stage1_lv0.png", "/stage1_lv1.png",},
            {"/stage1_lv0.png", "/stage1_lv1.png",},
            {},
    };

    /**
     * Refers to the same array as levelImagePaths, not a copy; advanceLoad reads the sheet paths
     * through this name.
     */
    private final static String levelImagePathsView[][] = levelImagePaths;

    /**
     * Holds the base resource names by stage index. Loading puts "/s" in front and adds an
     * extension, so stage 5's map is "/s/stage2_2.mmap". Indices 0 to 14 are playable stages, 15
     * is the nightmare, 16 to 18 are the endings and 19 is the wakeup, which is what the is*Stage
     * checks compare against.
     */
    public static final String stageFileNames[]
            = {
            "/stage1_1", "/stage1_2", "/stage1_3", "/stage1_4",
            "/stage2_1", "/stage2_2", "/stage2_3", "/stage2_4",
            "/stage3_1", "/stage3_2", "/stage3_3", "/stage3_4",
            "/stage4_1", "/stage4_2", "/stage4_3",
            "/nightmare",
            "/ending_bad",
            "/ending_good",
            "/ending_normal",
            "/wakeup",
    };
    /**
     * Each row is a world and each entry a stage index. The row lengths 4+4+4+3 add up to 15,
     * which is where the boss and special-stage indices below come from.
     */
    public final static byte groupsFull[][] = new byte[][]{
            {0, 1, 2, 3},
            {4, 5, 6, 7},
            {8, 9, 10, 11},
            {12, 13, 14},
    };
    /**
     * Shorter menu layouts. Whichever of these is put into currentGroups decides the worlds and
     * levels the menus and progress walk through.
     */
    public final static byte groupsShort[][] = new byte[][]{
            {0, 1, 2, 3},
            {12, 14},
    };
    public final static byte groupsMid[][] = new byte[][]{
            {0, 1, 12, 14},
    };
    public final static byte groupsMin[][] = new byte[][]{
            {0, 12, 14},
    };
    /**
     * currentGroups is public and can be replaced. worldIndex and levelIndex are positions within
     * it, so after a swap they may be out of range; progressStage checks this, stageAt does not.
     */
    public static byte currentGroups[][]
            = groupsFull;

    private static Image workImage;
    private static Image spareImage;

    static {
        String singleLayerImagePaths[][] = {{"/stage1_lv0.png"}, {"/stage1_lv0.png"}, {"/stage1_lv0.png"}, {"/stage1_lv0.png"},
                {"/stage2_lv0.png"}, {"/stage2_lv0.png"}, {"/stage2_lv0.png"}, {"/stage2_4_lv0.png"},
                {"/stage3_lv0_0.png"}, {"/stage3_lv0_0.png"}, {"/stage3_lv0_1.png"}, {"/stage3_lv0_0.png"},
                {"/stage4_lv0_0.png"}, {"/stage4_lv0_0.png"}, {"/stage4_lv0_0.png"}, {"/stage1_lv0.png"},
                {"/stage1_lv0.png"}, {"/stage1_lv0.png"}, {"/stage1_lv0.png"}, new String[0]};
        String loadStepNames[]
                = {
                "读取图片", "读取背景", "读取地图", "读取碰撞",
                "读取路经", "读取光照", "读取物体", "读取触发",
                "读取“层”", "读取文字", "初始化参数", "物品初始化", "读取完成"
        };
        // scratch images of at least one pixel; only their graphics contexts are requested
        workImage = Image.createImage(Draw.scale(1) <= 0 ? 1 : Draw.scale(1), Draw.scale(1) <= 0 ? 1 : Draw.scale(1));
        workImage.getGraphics();
        spareImage = Image.createImage(Draw.scale(1) <= 0 ? 1 : Draw.scale(1), Draw.scale(1) <= 0 ? 1 : Draw.scale(1));
        spareImage.getGraphics();
    }

    /**
     * Returns the position of the current stage inside its world. For example stage 9 gives 1
     * (second level of the third world) and the nightmare stage 15 gives 0. Endings, wakeup and -1
     * give -1.
     */
    public static int getStageGroup() {
        switch (stageIndex) {
            case 0:
            case 4:
            case 8:
            case 12:
            case 15:
                return 0;
            case 1:
            case 5:
            case 9:
            case 13:
                return 1;
            case 2:
            case 6:
            case 10:
            case 14:
                return 2;
            case 3:
            case 7:
            case 11:
                return 3;
        }
        return -1;
    }

    /**
     * Stages listed here load the light map in mode 1 during load step 5; all others use mode 0.
     */
    private static boolean isDarkStage(int stage) {
        switch (stage) {
            case 4:
            case 5:
            case 6:
            case 1:
            case 3:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gives the EffectManager mode for stages 0 to 3 only. Load step 8 uses mode 0 for every other
     * stage.
     */
    private final static byte stageLayerIndex[] = new byte[]{2, 3, 1, 1,};

    private static Image backgroundImage;

    /**
     * Only stage 10 has an animated background image. The check reads selectedStage, which equals
     * stageIndex when loading was started through startStage. Any other stage leaves
     * backgroundImage null, so drawWorld skips the background pass.
     */
    private static void loadBackground() {
        backgroundImage = null;
        if (selectedStage == 10) {
            try {
                backgroundImage = Image.createImage("/stage3_3_bg.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Tiles the background in 48-unit cells over the 240x300 view, one extra row and column past
     * the edge. animFrame runs 0 to 11 and halving it gives frames 0 to 5 on a 3x2 grid, each
     * shown for two draws. For example animFrame 7 gives frame 3, which is column 0 and row 1, so
     * the source is (0, 48). Unlike the tile layers, these coordinates are not passed through
     * Draw.scale.
     */
    private static void drawBackgroundTiles(Graphics g) {
        int first_col
                = camera.x / 48;
        int first_row
                = camera.y / 48;
        int last_col
                = (camera.x + 240) / 48;
        int last_row
                = (camera.y + 300) / 48;
        int srcX = animFrame / 2 % 3 * 48;
        int srcY = animFrame / 2 / 3 * 48;
        for (int col = first_col; col <= last_col; col++) {
            for (int row = first_row; row <= last_row; row++) {
                Draw.drawRegion(g,
                        backgroundImage,
                        srcX,
                        srcY
                        , 48, 48, 0, col * 48 - camera.x, row * 48 - camera.y, 20);
            }
        }
    }

    /**
     * Maps the 4-bit transform code kept in tileAttributes straight to the drawRegion transform
     * argument. The table is the identity for codes 0 to 7.
     */
    private final static int tileFlipIndex[] = new int[]{
            0, 1, 2, 3,
            4, 5, 6, 7,};

    /**
     * levelImages holds the current stage's tile sheets. tileColumns[i] is how many 24-unit tiles
     * fit across sheet i, which turns a tile id into a source position.
     */
    private static Image levelImages[] = null;
    public static int stageIndex = -1;
    /**
     * Both arrays are indexed [layer][column][row]. A tile id of 0 means an empty cell. Each
     * attribute byte holds the sheet in its high nibble and the transform in its low nibble.
     */
    private static short[][][] tileIds = null;
    private static byte[][][] tileAttributes = null;
    /**
     * Indexed [column][row]. A value of -1 makes a cell unwalkable, 1 or 2 make it blocking, and 2
     * also marks a trigger cell.
     */
    private static byte[][] collisionGrid = null;
    /**
     * playerRoom is a bit set of the rooms the player is in. roomMask holds a bit set for each
     * cell. A nonzero cell that shares no bit with playerRoom is hidden.
     */
    private static byte playerRoom;
    private static byte[][] roomMask = null;

    /**
     * Read from the map header, in 24-unit tiles. roomMask is sized from mapWidth and mapHeight,
     * so the map has to be loaded before the room mask.
     */
    public static int mapLayers;
    public static int mapWidth;
    public static int mapHeight;

    private static int tileColumns[];
    public static Point camera = new Point();
    private static boolean cameraLocked = false;
    /**
     * Per-axis camera mode. 0 snaps to the target each frame; 1 eases toward it until it arrives
     * or overshoots.
     */
    private static int cameraXMode = 0;
    private static int cameraYMode = 0;
    private static Positioned followTarget;

    private static boolean loading = false;
    /**
     * Number of the next load step, 0 to 12. loadStage resets it to 0.
     */
    private static byte loadStep = 0;
    /**
     * tips holds every tip text. tipText is the one chosen by loadStage, already wrapped into
     * lines for drawLoading.
     */
    private static String tips[];
    private static String tipText[];

    public static void loadTips() {
        tips = Draw.loadText("/tips");
    }

    public static boolean isLoading() {
        return loading;
    }

    /**
     * Each call runs only the step named by loadStep, then moves to the next step. The switch
     * cases are written out of order, but steps run in numeric order. Steps 5 and 6 can return
     * false, and then the same step runs again on the next call. The order matters: step 2 sets
     * mapWidth and mapHeight, which step 8 needs to size the room mask. Step 12 clears loading,
     * and loadStep is then held at 12, so any further call just repeats step 12.
     */
    public static void advanceLoad() {
        boolean stepDone = true;
        switch (loadStep) {
            case 0:
                levelImages = null;
                try {
                    // If any sheet fails to load, the exception is printed and the entries after
                    // it stay null.
                    levelImages
                            = new Image[levelImagePathsView[stageIndex].length];
                    tileColumns
                            = new int[levelImagePathsView[stageIndex].length];
                    for (int i = 0; i < levelImagePathsView[stageIndex].length; i++) {
                        levelImages[i]
                                = Image.createImage("/s".concat(String.valueOf(levelImagePathsView[stageIndex][i])));
                        // Counts tile columns in unscaled units. For example, a sheet 240 units
                        // wide unscaled holds 240 / 24 = 10 columns.
                        tileColumns[i]
                                = Draw.unscale(levelImages[i].getWidth()) / 24;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                loadBackground();
                break;
            case 2:
                // For stage 0 this reads "/s/stage1_1.mmap". Steps 3, 4, 6, 7 and 8 build their
                // paths the same way with their own extensions.
                loadMapFile("/s".concat(String.valueOf(stageFileNames[stageIndex].concat(".mmap"))));
                break;
            case 3:
                loadCollisionFile("/s".concat(String.valueOf(stageFileNames[stageIndex].concat(".col"))));
                break;
            case 4:
                PathMap.load("/s".concat(String.valueOf(stageFileNames[stageIndex].concat(".wpp"))));
                break;
            case 11:
                GameObject.updateWorld();
                break;
            case 5:
                // Clears the follow target before the light map loads. Until something calls
                // setFollowTarget again, updateCamera does nothing.
                followTarget = null;
                stepDone = LightMap.load(isDarkStage(stageIndex) ? 1 : 0, 240, 300);
                break;
            case 7:
                GameObject.loadPuzzle("/s".concat(String.valueOf(stageFileNames[stageIndex].concat(".pzl"))));
                break;
            case 6:
                stepDone = GameObject.loadStageStep("/s".concat(String.valueOf(stageFileNames[stageIndex].concat(".obj2"))));
                break;
            case 8:
                loadRoomMask("/s".concat(String.valueOf(stageFileNames[stageIndex].concat(".lyr"))));
                // stageLayerIndex covers only stages 0 to 3, so this check keeps later stages from
                // indexing past its end.
                if (stageIndex >= 0 && stageIndex < stageLayerIndex.length) {
                    EffectManager.setMode(stageLayerIndex[stageIndex]);
                } else {
                    EffectManager.setMode((byte) 0);
                }
                break;
            case 9:
                StoryManager.loadStoryText();
                break;
            case 10:
                // Load step 10 unpauses, so a stage that was paused before does not start out
                // paused.
                paused = false;
                break;
            case 12:
                loading = false;
                System.out.println("load over");
                break;
        }
        if (stepDone) {
            loadStep++;
        }
        if (loadStep > 12) {
            loadStep = 12;
        }
    }

    private static Animator loadingSprite;

    /**
     * Paints a black screen, the loading animation at the centre, a label at tipY and the tip
     * lines near the bottom. The "tips" label sits three line heights above 320, and the wrapped
     * lines start two line heights above it. It needs tipText, which loadStage sets.
     */
    public static void drawLoading(Graphics g) {
        g.setColor(0);
        Draw.fillRect(g, 0, 0, 240, 320);
        if (loadingSprite != null) {
            loadingSprite.draw(g, 120, 160);
        }
        g.setColor(0xffffff);
        Draw.drawText(g, "读取中", 120, tipY, Graphics.HCENTER | Graphics.TOP);
        Draw.drawText(g, "小提示:", 120, 320 - TextLayout.lineHeight * 3, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < tipText.length; i++) {
            Draw.drawText(g, tipText[i], 120, 320 - TextLayout.lineHeight * 2 + TextLayout.lineHeight * i, Graphics.HCENTER | Graphics.TOP);
        }

    }

    private static int animFrame = 0;
    public static int stageTimer = 0;

    /**
     * Uses 200 unless that would run into the four lines kept for the tip at the bottom. For
     * example, with a line height of 32 the limit is 320 - 128 = 192, so tipY becomes 192.
     */
    public static final int tipY = 200 > 320 - TextLayout.lineHeight * 4 ? 320 - TextLayout.lineHeight * 4 : 200;

    /**
     * The stage index chosen in the menus. startStage loads it, and the menu and progress methods
     * rewrite it often.
     */
    public static byte selectedStage = 0;
    /**
     * worldIndex and levelIndex mark saved progress as a position in currentGroups; -1 in either
     * means there is none.
     */
    private static byte worldIndex = -1;
    private static byte levelIndex = -1;
    /**
     * Stages with an index strictly below maxUnlocked can be chosen in the level menu.
     */
    private static byte maxUnlocked = 0;
    /**
     * menuWorld and menuLevel are the browsing cursor of the level menu. They are separate from
     * the saved progress position.
     */
    private static byte menuWorld = 0;
    private static byte menuLevel = 0;
    private static boolean paused;
    /**
     * Holds one ARGB int for each pixel of a 240x320 frame (240 * 320 = 76800).
     */
    private static int frameBuffer[] = new int[76800];

    public static void selectStage(int tile) {
        selectedStage = (byte) tile;
    }

    public static boolean isBossStage() {
        // 4+4+4+3-1 = 14, the last stage of the last world.
        if (stageIndex == groupsFull[3].length + groupsFull[2].length + groupsFull[1].length + groupsFull[0].length - 1) {
            return true;
        }
        return false;
    }

    public static boolean isEndingStage() {
        // Adding 2, 3 and 4 to 14 gives 16, 17 and 18, the three ending stages.
        if (stageIndex == groupsFull[3].length + groupsFull[2].length + groupsFull[1].length + groupsFull[0].length - 1 + 2
                || stageIndex == groupsFull[3].length + groupsFull[2].length + groupsFull[1].length + groupsFull[0].length - 1 + 3
                || stageIndex == groupsFull[3].length + groupsFull[2].length + groupsFull[1].length + groupsFull[0].length - 1 + 4) {
            return true;
        }
        return false;
    }

    public static boolean isNightmareStage() {
        // 14 + 1 = 15, the nightmare stage.
        if (stageIndex == groupsFull[3].length + groupsFull[2].length + groupsFull[1].length + groupsFull[0].length - 1 + 1) {
            return true;
        }
        return false;
    }

    public static boolean isWakeupStage() {
        // 14 + 5 = 19, the wakeup stage, whose sheet list is empty.
        if (stageIndex == groupsFull[3].length + groupsFull[2].length + groupsFull[1].length + groupsFull[0].length - 1 + 5) {
            return true;
        }
        return false;
    }

    /**
     * Tier 0 picks stage 16 and tier 2 picks stage 17. Tier 1 and any other value pick stage 18.
     */
    public static void selectEndingStage() {
        switch (Player2.getTier()) {
            case 0:
                selectedStage = 16;
                break;
            case 2:
                selectedStage = 17;
                break;
            case 1:
            default:
                selectedStage = 18;
                break;
        }
    }

    /**
     * Setting maxUnlocked to 15 opens stages 0 to 14 in the level menu. The progress position is
     * cleared first, so inside saveProgress progressStage returns 0, which is not above 15, and
     * maxUnlocked stays 15 when saved.
     */
    public static void markStageClear() {
        maxUnlocked = 15;
        worldIndex = -1;
        levelIndex = -1;
        System.out.print("stage clear record save");
        saveProgress();
    }

    public static void startStage() {
        loadStage(selectedStage);
    }

    /**
     * Asking for the stage that is already current does nothing, so it is not reloaded. Otherwise
     * the old stage is unloaded and the state is reset, and advanceLoad does the actual loading
     * later. loadTips must have run first because a random entry of tips is used here.
     */
    private static void loadStage(int stage) {
        if (stageIndex == stage) {
            return;
        }
        unloadStage();
        stageIndex
                = stage;
        loading
                = true;
        loadStep
                = 0;
        if (loadingSprite == null) {
            loadingSprite = Sprite.load("/loading.dat")[0].createAnimator(0, true, 0);
        }
        tipText = Draw.wrapText(tips[RandomHolder.random.nextInt(tips.length)],
                230);
    }

    /**
     * Releases everything the load steps built and resets the other managers. Setting stageIndex
     * to -1 means the next loadStage always goes through a full load, even for the same stage.
     */
    public static void unloadStage() {
        if (levelImages != null) {
            for (int i = 0; i < levelImages.length; i++) {
                levelImages[i] = null;
            }

            levelImages
                    = null;
        }
        tileColumns
                = null;
        clearMapData();
        clearCollision();
        PathMap.clear();
        followTarget
                = null;
        GameObject.reset();
        clearRoomMask();
        EffectManager.clear();
        stageIndex
                = -1;
        MessageDialog.reset();
        StoryManager.endStory();
        QuickTimeEvent.stop();
        System.gc();
    }

    /**
     * Reads a byte for the layer count, then ints for width and height. After that come four bytes
     * per cell, in layer, column, row order: a sheet byte, a short tile id and a transform byte.
     * Any read error is swallowed, which leaves the arrays partly filled, with zeros (empty tiles)
     * after the point of failure.
     */
    private static void loadMapFile(String path) {
        InputStream input = "".getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(input);
        try {
            mapLayers = stream.readByte();
            mapWidth = stream.readInt();
            mapHeight = stream.readInt();
            tileIds = new short[mapLayers][mapWidth][mapHeight];
            tileAttributes = new byte[mapLayers][mapWidth][mapHeight];

            for (int i = 0; i < mapLayers; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    for (int k = 0; k < mapHeight; k++) {
                        // Only the low 4 bits of the sheet byte are kept, so a map can use sheets
                        // 0 to 15. For example, sheet 1 with transform 3 is stored as 0x13.
                        byte sheet = stream.readByte();
                        tileIds[i][j][k] = stream.readShort();
                        // high nibble: tile image index, low nibble: transform
                        tileAttributes[i][j][k] = (byte) (sheet << 4 & 0xf0 | stream.readByte() & 0xf);
                    }

                }

            }

        } catch (Exception e) {
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void clearMapData() {
        tileIds = null;
        tileAttributes = null;
    }

    /**
     * The format is an int width, an int height, then width*height bytes column by column. A read
     * error is swallowed, leaving the rest of the grid at 0, which counts as open.
     */
    private static void loadCollisionFile(String path) {
        InputStream input = "".getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(input);
        try {
            int width = stream.readInt();
            int height = stream.readInt();
            collisionGrid
                    = new byte[width][height];
            for (int k = 0; k < width; k++) {
                for (int l = 0; l < height; l++) {
                    collisionGrid[k][l]
                            = stream.readByte();
                }

            }

        } catch (Exception e) {
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void clearCollision() {
        collisionGrid = null;

    }

    /**
     * Has no header of its own: it reads mapWidth*mapHeight bytes, so it depends on the map from
     * load step 2. On any error roomMask is set back to null, and then no cell is ever hidden.
     */
    private static void loadRoomMask(String path) {
        DataInputStream stream = null;
        roomMask
                = null;

        try {
            InputStream input = "".getClass().getResourceAsStream(path);
            stream
                    = new DataInputStream(input);
            roomMask
                    = new byte[mapWidth][mapHeight];
            for (int i = 0; i < mapWidth; i++) {
                for (int j = 0; j < mapHeight; j++) {
                    roomMask[i][j]
                            = stream.readByte();
                }
            }

        } catch (Exception e) {
            roomMask = null;

        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void clearRoomMask() {
        roomMask = null;

    }

    /**
     * A null target is ignored. A target different from the current one switches both axes to
     * easing, so the camera glides to it instead of jumping. Every call unlocks the camera.
     */
    public static void setFollowTarget(Positioned target) {
        if (target == null) {
            return;
        }
        if (followTarget != target) {
            cameraXMode
                    = 1;
            cameraYMode
                    = 1;
        }
        followTarget
                = target;
        setCameraLocked(false);
    }

    /**
     * Puts both axes into snap mode and updates right away, so the camera jumps onto the target in
     * this frame.
     */
    public static void resetCamera() {
        if (followTarget != null) {
            cameraXMode = 0;
            cameraYMode
                    = 0;
            updateCamera();
        }
    }

    public static void setCameraLocked(boolean locked) {
        cameraLocked = locked;
    }

    /**
     * An axis narrower than the view is centred instead of followed. For example, mapWidth 8 is
     * 192 units wide, so camera.x = (192 - 240) / 2 = -24 and the map is drawn 24 units in from
     * the left. Otherwise the camera follows and is clamped to the map, and reaching an edge ends
     * easing on that axis. The shake jitter is added after the clamp.
     */
    private static void updateCamera() {
        if (followTarget == null || cameraLocked) {
            return;
        }
        if (mapWidth * 24 < 240) {
            camera.x = (mapWidth * 24 - 240) / 2;
        } else {
            updateCameraX();
            if (camera.x < 0) {
                camera.x = 0;
                cameraXMode = 0;
            } else if (camera.x > mapWidth * 24 - 240) {
                camera.x
                        = mapWidth * 24 - 240;
                cameraXMode
                        = 0;
            }
        }
        if (mapHeight * 24 < 300) {
            camera.y = (mapHeight * 24 - 300) / 2;
        } else {
            updateCameraY();
            if (camera.y < 0) {
                camera.y = 0;
                cameraYMode = 0;
            } else if (camera.y > mapHeight * 24 - 300) {
                camera.y
                        = mapHeight * 24 - 300;
                cameraYMode
                        = 0;
            }
        }
        camera.x -= shakeOffsetX;
        camera.y -= shakeOffsetY;
        if (shakeTicks > 0) {
            // nextInt(9) - 4 gives an offset from -4 to 4 on each axis, for each of the shakeTicks
            // frames.
            camera.x += RandomHolder.random.nextInt(9) - 4;
            camera.y += RandomHolder.random.nextInt(9) - 4;
            shakeTicks--;
        }
    }

    /**
     * Mode 0 puts the focus at x 120, the middle of the 240-wide view. Mode 1 moves a fifth of the
     * remaining distance plus 2 toward a target clamped at 0. For example, camera 0 and target 100
     * give step 2000, so the camera moves 20 + 2 to 22. Easing ends once the camera reaches or
     * passes the target: camera 99 moves to 101, the sign test turns non-positive, and the next
     * frame snaps.
     */
    private static void updateCameraX() {
        switch (cameraXMode) {
            case 0:
                camera.x = followTarget.getFocusX() - 120;
                break;
            case 1:
                int targetX = followTarget.getFocusX() - 120 < 0 ? 0 : followTarget.getFocusX() - 120;
                int step
                        = ((targetX - camera.x) * 100) / 5;
                camera.x += step / 100 + (step != 0 ? step <= 0 ? -2 : 2 : 0);
                if (step * (targetX * 100 - camera.x * 100) <= 0) {
                    cameraXMode = 0;
                }
                break;
        }
    }

    /**
     * Works like updateCameraX, but with 150, half of the 300-high view, as the focus offset.
     */
    private static void updateCameraY() {
        switch (cameraYMode) {
            case 0:
                camera.y = followTarget.getFocusY() - 150;
                break;
            case 1:
                int targetY = followTarget.getFocusY() - 150 < 0 ? 0 : followTarget.getFocusY() - 150;
                int step
                        = ((targetY - camera.y) * 100) / 5;
                camera.y += step / 100 + (step != 0 ? step <= 0 ? -2 : 2 : 0);
                if (step * (targetY * 100 - camera.y * 100) <= 0) {
                    cameraYMode = 0;
                }
                break;
        }
    }

    /**
     * Reports true when nothing is being followed, the camera is locked, or neither axis is still
     * easing.
     */
    public static boolean isCameraSettled() {
        if (followTarget == null || cameraLocked) {
            return true;
        }
        if (cameraXMode == 0 && cameraYMode == 0) {
            return true;
        }
        return false;
    }

    public static Point getCamera() {
        return camera;
    }

    /**
     * Moves the camera once per call and advances animFrame through 0 to 11, then clears the
     * screen. If the stage is paused or has no sheets, nothing more is drawn. Otherwise it draws
     * the background, then every layer of the 240x300 view, taken in 24-unit cells. For example,
     * camera.x 30 covers columns 1 to (30 + 239) / 24 = 11, limited to the map.
     */
    public static void drawWorld(Graphics g) {
        updateCamera();
        animFrame = (animFrame + 1) % 12;
        g.setColor(0);
        Draw.fillRect(g, 0, 0, 240, 320);
        if (paused) {
            return;
        }
        if (levelImages.length == 0) {
            return;
        }
        if (backgroundImage != null) {
            drawBackgroundTiles(g);
        }
        int vx = 0;
        int vy = 0;
        int first_col = Math.max((vx + camera.x) / 24, 0);
        int first_row
                = Math.max((vy + camera.y) / 24, 0);
        int last_col
                = Math.min(((vx + camera.x) + 240 - 1) / 24, mapWidth - 1);
        int last_row
                = Math.min(((vy + camera.y) + 300 - 1) / 24, mapHeight - 1);
        for (int i = 0; i < mapLayers; i++) {
            for (int j = first_col; j <= last_col; j++) {
                for (int k = first_row; k <= last_row; k++) {
                    if (isCellHidden(j, k)) {
                        continue;
                    }
                    short tileId = tileIds[i][j][k];
                    byte attributes = tileAttributes[i][j][k];
                    // A tile id is counted left to right, then top to bottom, across its sheet.
                    // With 10 columns, id 13 comes from (3*24, 1*24) before scaling. Id 0 and
                    // negative ids draw nothing.
                    if (tileId > 0) {
                        int sheet = attributes >> 4 & 0xf;
                        Draw.drawRegion(g,
                                levelImages[sheet],
                                Draw.scale((tileId % tileColumns[sheet]) * 24),
                                Draw.scale((tileId / tileColumns[sheet]) * 24),
                                Draw.scale(24),
                                Draw.scale(24),
                                tileFlipIndex[attributes & 0xf],
                                Draw.scale(j * 24) - Draw.scale(camera.x),
                                Draw.scale(k * 24) - Draw.scale(camera.y),
                                20);
                    }
                }
            }
        }
        PathMap.draw(g);
    }

    public static void drawBorder(Graphics g) {
        g.setColor(0);
        Draw.fillRect(g, 0, 0, 240, 0);
        Draw.fillRect(g, 0, 300, 240, 0);
        Draw.fillRect(g, 0, 0, 0, 320);
        Draw.fillRect(g, 240, 0, 0, 320);
    }

    /**
     * Paints black over each hidden cell in the same visible range that drawWorld uses, in
     * unscaled coordinates.
     */
    public static void drawRoomMask(Graphics g) {
        if (roomMask == null) {
            return;
        }
        int vx = 0;
        int vy = 0;
        int first_col = Math.max((vx + camera.x) / 24, 0);
        int first_row
                = Math.max((vy + camera.y) / 24, 0);
        int last_col
                = Math.min(((vx + camera.x) + 240 - 1) / 24, mapWidth - 1);
        int last_row
                = Math.min(((vy + camera.y) + 300 - 1) / 24, mapHeight - 1);
        g.setColor(0);
        for (int i = first_col; i <= last_col; i++) {
            for (int j = first_row; j <= last_row; j++) {
                if (isCellHidden(i, j)) {
                    Draw.fillRect(g,
                            (i * 24 - camera.x),
                            (j * 24 - camera.y),
                            24,
                            24);
                }
            }
        }
    }

    /**
     * Both offsets are constant zero, so subtracting them in updateCamera leaves the camera where
     * it is.
     */
    private final static int shakeOffsetX = 0;
    private final static int shakeOffsetY = 0;

    private static int shakeTicks = 0;
    private static int flashTicks = 0;

    /**
     * flashScreen sets 3 ticks. Counts 3 and 1 are odd and draw white, so the flash goes white,
     * normal, white over three frames.
     */
    public static void drawFlash(Graphics g) {
        if (flashTicks > 0) {
            if (flashTicks % 2 == 1) {
                g.setColor(0xffffff);
                Draw.fillRect(g, 0, 0, 240, 320);
            }
            flashTicks--;
        }
    }

    /**
     * A cell outside the grid, or any cell when there is no grid, counts as walkable. Only the
     * value -1 blocks walking.
     */
    public static boolean isWalkable(int col, int row) {
        if (collisionGrid == null || col < 0 || col >= collisionGrid.length || row < 0 || row >= collisionGrid[0].length) {
            return true;
        }
        if (collisionGrid[col][row] == -1) {
            return false;
        }
        return true;
    }

    /**
     * A cell outside the grid never blocks. Trigger cells (2) also block.
     */
    public static boolean isBlocked(int col, int row) {
        if (collisionGrid == null || col < 0 || col >= collisionGrid.length || row < 0 || row >= collisionGrid[0].length) {
            return false;
        }
        if (collisionGrid[col][row] == 1 || collisionGrid[col][row] == 2) {
            return true;
        }
        return false;
    }

    public static boolean isTriggerCell(int col, int row) {
        if (collisionGrid == null || col < 0 || col >= collisionGrid.length || row < 0 || row >= collisionGrid[0].length) {
            return false;
        }
        if (collisionGrid[col][row] == 2) {
            return true;
        }
        return false;
    }

    /**
     * Works in 24-unit cells. It walks along the line's longer axis, and also when a line
     * coefficient is zero, from the lower bound up to the higher one, not counting the end cell.
     * For example, cells (2,5) to (6,7) differ by 4 columns and 2 rows, so columns 2 to 5 are
     * checked at line.yAt. If the line is not valid, only the start cell is checked.
     */
    private static boolean hasLineOfSight(int x1, int y1, int x2, int y2) {
        int col1 = x1 / 24;
        int row1 = y1 / 24;
        int col2
                = x2 / 24;
        int row2
                = y2 / 24;
        LineEquation line
                = new LineEquation(col1, row1, col2, row2);
        if (line.isValid()) {
            int start;
            int end;
            if (line.isCoefAZero() || Math.abs(col1 - col2) >= Math.abs(row1 - row2)) {
                start = col1 <= col2 ? col1 : col2;
                end = col1 > col2 ? col1 : col2;
                for (int col = start; col < end; col++) {
                    if (isBlocked(col, line.yAt(col))) {
                        return false;
                    }
                }

            }
            if (line.isCoefBZero() || Math.abs(col1 - col2) < Math.abs(row1 - row2)) {
                start = row1 <= row2 ? row1 : row2;
                end = row1 > row2 ? row1 : row2;
                for (int row = start; row < end; row++) {
                    if (isBlocked(line.xAt(row), row)) {
                        return false;
                    }
                }
            }
        } else if (isBlocked(col1, row1)) {
            return false;
        }
        return true;
    }

    /**
     * When the source is in the cull zone, the answer is yes without any line test.
     */
    public static boolean canReach(GameObject source, GameObject target) {
        if (source.isInCullZone()) {
            return true;
        }
        return canReachPoint(source.x, source.y, target);
    }

    /**
     * A target in a hidden room is never reachable, even from the cull zone. Coordinates are
     * shifted right by 6 (divided by 64, rounding down) before hasLineOfSight divides them into
     * 24-unit cells.
     */
    public static boolean canReachPoint(int x, int y, GameObject target) {
        if (target.isInHiddenRoom()) {
            return false;
        }
        if (target.isInCullZone()) {
            return true;
        }
        int targetX = target.x >> 6;
        int targetY
                = target.y >> 6;
        return hasLineOfSight(x >> 6, y >> 6, targetX, targetY);
    }

    /**
     * Tests the point against the 240x300 view, grown by margin on every side, with the edges
     * counted as inside.
     */
    public static boolean isOnScreen(int x, int y, int margin) {
        if (x >= camera.x + 0 - margin
                && x <= camera.x + 0 + 240 + margin
                && y >= camera.y + 0 - margin
                && y <= camera.y + 0 + 300 + margin) {
            return true;
        }
        return false;
    }

    /**
     * Takes (x, y) as the centre, so half of each size is used. For example, width 50 reaches 25
     * on each side of x.
     */
    public static boolean isRectOnScreen(int x, int y, int width, int height, int margin) {
        if (x + (width >> 1) >= camera.x + 0 - margin
                && x - (width >> 1) <= camera.x + 0 + 240 + margin
                && y + (height >> 1) >= camera.y + 0 - margin
                && y - (height >> 1) <= camera.y + 0 + 300 + margin) {
            return true;
        }
        return false;
    }

    /**
     * Six frames of jitter, used by updateCamera.
     */
    public static void shakeScreen() {
        shakeTicks
                = 6;
    }

    public static void flashScreen() {
        flashTicks
                = 3;
    }

    public static void updateSelectedStage() {
        selectedStage = progressStage();
    }

    public static void resetMenuCursor() {
        menuWorld = 0;
        menuLevel = 0;
    }

    /**
     * Down moves to the next level, going on to the first level of the next world, and stops at
     * the last entry. If that stage is not below maxUnlocked, the cursor goes back and no sound
     * plays. For example, with groupsShort at (0,3), down leads to stage 12; if maxUnlocked is 12
     * the cursor stays at (0,3). Up moves back, to the previous world's last level, and stops at
     * (0,0). Confirm returns true only for an unlocked stage.
     */
    public static boolean handleMenuInput() {
        selectedStage = stageAt(menuWorld, menuLevel);
        byte menu_level = menuLevel;
        byte menu_world = menuWorld;
        if (KeyState.isJustPressed(KeyState.dpadDownMask)) {
            menuLevel++;
            if (menuLevel >= currentGroups[menuWorld].length) {
                menuWorld++;
                if (menuWorld >= currentGroups.length) {
                    menuWorld = (byte) (currentGroups.length - 1);
                    menuLevel = (byte) (currentGroups[menuWorld].length - 1);
                } else {
                    menuLevel = 0;
                }
            }
            selectedStage = stageAt(menuWorld, menuLevel);
            if (selectedStage >= maxUnlocked) {
                menuWorld = menu_world;
                menuLevel = menu_level;
            } else {
                Screen.audio.queueSe(14, false);

            }
            selectedStage = stageAt(menuWorld, menuLevel);
            Screen.setArrowAnim((byte) 1);
        }
        if (KeyState.isJustPressed(KeyState.dpadUpMask)) {
            if (menuWorld != 0 || menuLevel != 0) {
                Screen.audio.queueSe(14, false);

            }
            menuLevel--;
            if (menuLevel < 0) {
                menuWorld--;
                if (menuWorld < 0) {
                    menuWorld = 0;
                    menuLevel = 0;
                } else {
                    menuLevel = (byte) (currentGroups[menuWorld].length - 1);
                }
            }
            selectedStage = stageAt(menuWorld, menuLevel);
            Screen.setArrowAnim((byte) 0);
        }
        if (KeyState.isJustPressed(KeyState.fireMask | 0x20000) && selectedStage < maxUnlocked) {
            return true;
        }
        return false;
    }

    /**
     * Shows the saved progress world and highlights levelIndex. worldIndex must be a real row
     * here, not -1. Rows are placed LINE_OFFSET apart starting at y 132.
     */
    public static void drawStageSelect(Graphics g) {
        selectedStage = progressStage();
        Screen.drawLabel(g, 19, 120, 36);
        drawMapHeader(g);
        for (int k = 0; k < currentGroups[worldIndex].length; k++) {
            drawMenuItem(g, worldIndex, k, 132 + 0 + k * TextLayout.LINE_OFFSET, levelIndex);
        }
        Player2.drawSummary(g);
    }

    /**
     * Locked stages, those at or above maxUnlocked, show label 113 instead of their numbers. The
     * arrows sit half a row above the first entry and four rows below that, matching the
     * four-entry world rows.
     */
    public static void drawLevelSelect(Graphics g) {
        selectedStage = stageAt(menuWorld, menuLevel);
        Screen.drawLabel(g, 20, 120, 36);
        drawMapHeader(g);
        for (int k = 0; k < currentGroups[menuWorld].length; k++) {
            byte tile = stageAt(menuWorld, k);
            if (tile >= maxUnlocked) {
                Screen.drawLabel(g, 113, 120, 132 + 0 + k * TextLayout.LINE_OFFSET);
            } else {


                drawMenuItem(g, menuWorld, k, 132 + 0 + k * TextLayout.LINE_OFFSET, menuLevel);
            }
        }
        Screen.paintArrow(g, (byte) 0, 120, (132 - (TextLayout.LINE_OFFSET >> 1)) + 0);
        Screen.paintArrow(g, (byte) 1, 120, (132 - (TextLayout.LINE_OFFSET >> 1)) + TextLayout.LINE_OFFSET * 4 + 0);

        Player2.drawStageSummary(g, selectedStage);
    }

    /**
     * Shows only the row under the menu cursor, at the first item position.
     */
    public static void drawEndingSelect(Graphics g) {
        Screen.drawLabel(g, 20, 120, 36);
        drawMapHeader(g);
        drawMenuItem(g, menuWorld, menuLevel, 132, menuLevel);

        Player2.drawRecord(g, selectedStage);
    }

    /**
     * stageMapImage is a column of bands 64 units high, one for each stageTheme value. For
     * example, stage 7 is theme 3, so its band starts at y 192. It needs loadProgress to have
     * loaded the image.
     */
    private static void drawMapHeader(Graphics g) {
        byte theme = stageTheme(selectedStage);
        Draw.drawRegion(g, stageMapImage, 0, theme * 64, stageMapImage.getWidth(), 64, 0, 120, 48, Graphics.HCENTER | Graphics.TOP);

    }

    /**
     * Without a clear it only saves. With a clear it moves the progress position forward: from no
     * position to (0,0), otherwise to the next level, going on to the next world. Past the last
     * world it drops to level 0 of the last world; with groupsFull, (3,2) becomes (3,0), which is
     * stage 12. Saving can then raise maxUnlocked.
     */
    public static void advanceMenu(boolean cleared) {
        if (!cleared) {
            saveProgress();
            return;
        }
        if (isNoSelection()) {
            levelIndex = 0;
            worldIndex = 0;

        } else {

            levelIndex++;
            if (levelIndex >= currentGroups[worldIndex].length) {
                levelIndex = 0;
                worldIndex++;
                if (worldIndex >= currentGroups.length) {
                    worldIndex = (byte) (currentGroups.length - 1);
                }
            }
        }
        saveProgress();
        selectedStage = progressStage();
    }

    public static boolean isNoSelection() {
        if (worldIndex < 0 || levelIndex < 0) {
            return true;
        }
        return false;
    }

    /**
     * The selected row uses the label ids 21, 25+world, 34 and 25+level. Other rows use 111,
     * 101+world, 105 and 101+level. The world part is drawn only when there is more than one
     * group.
     */
    private static void drawMenuItem(Graphics g, int world, int level, int y, int selectedLevel) {
        if (selectedLevel == level) {
            Screen.drawLabel(g, 21, 100, y);
            if (currentGroups.length > 1) {
                Screen.drawLabel(g, 25 + world, 128, y);
                Screen.drawLabel(g, 34, 138, y);
            }
            Screen.drawLabel(g, 25 + level, 148, y);
        } else {
            Screen.drawLabel(g, 111, 100, y);
            if (currentGroups.length > 1) {
                Screen.drawLabel(g, 101 + world, 128, y);
                Screen.drawLabel(g, 105, 138, y);
            }
            Screen.drawLabel(g, 101 + level, 148, y);
        }
    }

    private static Image stageMapImage;

    /**
     * Each world gets two themes: one shared by its first levels and one for its last level. For
     * example, 4 to 6 give 2 and 7 gives 3. Indices not listed, such as 15 and up, fall back to 0.
     */
    private static byte stageTheme(int tile) {
        switch (tile) {
            case 0:
            case 1:
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
            case 5:
            case 6:
                return 2;
            case 7:
                return 3;
            case 8:
            case 9:
            case 10:
                return 4;
            case 11:
                return 5;
            case 12:
            case 13:
                return 6;
            case 14:
                return 7;
        }
        return 0;
    }

    /**
     * A lookup with range checks: any position outside currentGroups, including the -1 "no
     * progress" value, gives stage 0.
     */
    private static byte progressStage() {
        if (worldIndex >= 0 && worldIndex < currentGroups.length && levelIndex >= 0 && levelIndex < currentGroups[worldIndex].length) {
            return currentGroups[worldIndex][levelIndex];
        } else {
            return 0;
        }

    }

    /**
     * Has no range check; callers have to keep world and level inside currentGroups.
     */
    private static byte stageAt(int world, int level) {
        return currentGroups[world][level];
    }

    /**
     * Copies the room bits of a cell into playerRoom. A cell off the map, or a missing mask,
     * leaves playerRoom as it was.
     */
    public static void selectRoom(int col, int row) {
        if (roomMask == null) {
            return;
        }
        if (col < 0 || col >= mapWidth || row < 0 || row >= mapHeight) {
            return;
        } else {
            playerRoom
                    = roomMask[col][row];
            return;
        }
    }

    /**
     * Has no bounds checks; callers pass only the clamped visible range. A cell value of 0 is
     * always shown. For example, with playerRoom 0b0010 a cell of 0b0110 shares a bit and is
     * shown, while 0b0100 is hidden.
     */
    public static boolean isCellHidden(int col, int row) {
        if (roomMask == null) {
            return false;
        }
        if (roomMask[col][row] == 0) {
            return false;
        }
        roomMask[col][row] = (byte) (roomMask[col][row] & 255);
        playerRoom
                = (byte) (playerRoom & 255);
        if ((playerRoom & roomMask[col][row]) != 0) {
            return false;
        } else {
            return true;
        }
    }

    public static String getStageFilePath() {
        return "/s".concat(String.valueOf(stageFileNames[stageIndex]
        ));
    }

    /**
     * Only the first stage of each of the four worlds has a save slot, 0 to 3. Challenge mode and
     * every other stage return -1.
     */
    public static int getSaveSlot() {
        if (GameObject.challengeMode) {
            return -1;
        }
        switch (stageIndex) {
            case 0:
                return 0;
            case 4:
                return 1;
            case 8:
                return 2;
            case 12:
                return 3;
        }
        return -1;
    }

    public static void togglePaused() {
        paused
                = !paused;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * The buffer is stored row by row, 240 pixels wide, so x is j and y is k. drawFrame then draws
     * it with alpha processing turned on.
     */
    public static void fillFrame(int color) {
        if (frameBuffer == null) {
            return;
        }
        for (int j = 0; j < 240; j++) {
            for (int k = 0; k < 320; k++) {
                frameBuffer[j + k * 240] = color;
            }
        }
    }

    public static void drawFrame(Graphics g) {
        if (frameBuffer == null) {
            return;
        } else {
            g.drawRGB(frameBuffer, 0, 240, 0, 0, 240, 320, true);
            return;
        }
    }

    /**
     * Clears the progress position and the score. maxUnlocked is not changed.
     */
    public static void resetStage() {
        worldIndex = -1;
        levelIndex = -1;
        selectedStage = 0;
        Player2.resetScore();
    }

    /**
     * Record 1 holds a byte for worldIndex, a byte for levelIndex, Player2's settings, then a byte
     * for maxUnlocked, the same order saveProgress writes. A position outside currentGroups is
     * reset to none, but the maxUnlocked read from the record is kept. Whatever happens to the
     * record, the stage map image is loaded once, if it is still null.
     */
    public static void loadProgress() {
        ByteArrayInputStream input = SaveStore.loadRecordStream((byte) 1);
        if (input == null) {
            worldIndex = -1;
            levelIndex
                    = -1;

            selectedStage = 0;
        } else {
            try {
                DataInputStream stream = new DataInputStream(input);
                worldIndex
                        = stream.readByte();
                levelIndex
                        = stream.readByte();
                Player2.loadSettings(stream);
                maxUnlocked = stream.readByte();
                if (worldIndex >= 0 && worldIndex < currentGroups.length && levelIndex >= 0 && levelIndex < currentGroups[worldIndex].length) {
                    selectedStage
                            = progressStage();
                } else {

                    worldIndex = -1;
                    levelIndex = -1;
                    selectedStage = 0;
                    System.out.println("omg");

                }

            } catch (Exception e) {
                worldIndex = -1;
                levelIndex = -1;
                selectedStage = 0;
            }
        }

        if (stageMapImage == null) {
            try {
                stageMapImage = Image.createImage("/stage_map.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the fields in the order loadProgress reads them. Before writing, maxUnlocked is
     * raised to the stage at the progress position. For example, advancing to (1,0) in groupsFull
     * raises it to 4, which opens stages 0 to 3 in the menu. As a side effect, selectedStage is
     * overwritten.
     */
    private static void saveProgress() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeByte(worldIndex);
            out.writeByte(levelIndex);
            Player2.saveSettings(out);
            selectedStage = progressStage();
            if (selectedStage > maxUnlocked) {
                maxUnlocked = selectedStage;
            }
            out.writeByte(maxUnlocked);

            SaveStore.saveRecordStream((byte) 1, buffer);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
