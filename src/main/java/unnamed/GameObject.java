/*
 * Keeps the game world together: this abstract base holds an entity's position, size and wake
 * state, and its statics form the shared registry that loads a stage, runs each frame and fills
 * the draw lists. A stage loads through repeated calls to loadStageStep until it returns true;
 * shared sprites come in first, then object records are read from a binary stream and built by
 * createObject. Each frame, updateWorld walks the objects in SpatialGrid, then the deferred list,
 * then the focus object, and each one adds itself to a depth-sorted back or front list. Triggers
 * registered during one frame become triggerArray, which is tested in the next frame. Coordinates,
 * widths and heights are fixed point with 6 fractional bits, so a pixel value is the field shifted
 * right by 6.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances keep x, y, width and height in fixed point, centred on the object, plus flags that
 * control waking, one-shot activation, removal and drawing.
 */
public abstract class GameObject implements RandomHolder, Positioned {
    /**
     * Sprites shared across stages: loadNextResource loads them only while null, and
     * resetCommonData clears them.
     */
    public static Sprite fireEffectData = null;
    public static Sprite itemData = null;
    public static Sprite bombData = null;
    public static Sprite zakoSilylData = null;
    /**
     * Stage-specific sprites and animators; resetImages sets each to null when the world is reset.
     */
    public static Sprite doorStage2Data = null;
    public static Sprite shadowData = null;
    /**
     * Created from shadowData in the same load step, so the two are set together.
     */
    public static Animator shadowFrame = null;
    public static Sprite doorStage3Data = null;
    public static Sprite boss4Data = null;
    public static Sprite boss4SmokeData = null;
    public static Sprite rainData = null;
    public static Sprite boss3Data = null;
    public static Sprite boss3OtherData = null;
    public static Animator doorOverlayFrame = null;
    public static Animator attackMarkFrame = null;
    private static Image warningMarkImage;
    public static final int[][] frameGroups = new int[][]{{0, 1, 2}, {4, 5, 6}, {8, 9, 10}, {12, 13, 15}, {16, 17, 18}, {33, 34}, {35, 36, 37}, {38, 39, 40}, {41, 42, 43}};
    /**
     * Objects spawned from stage records, in load order; the object at position i answers to id i
     * + 1 in getObjectById. The player is never added here.
     */
    private static Vector activeObjects = new Vector();
    /**
     * Holds objects from createStagedObject until the object-reading step of loadStageStep has
     * finished, then they are moved to activeObjects.
     */
    private static Vector stagedObjects = new Vector();
    public static Vector effectList = new Vector();
    /**
     * Updated each frame after the grid objects and dropped once shouldRemove reports true.
     */
    public static Vector deferredObjects = new Vector();
    /**
     * Triggers gathered during the previous frame; the player and colliding objects are tested
     * against each one.
     */
    public static Trigger[] triggerArray = new Trigger[0];
    public static Vector triggerList = new Vector();
    /**
     * Draw lists rebuilt every frame and kept in ascending depth order by addToRenderList.
     */
    public static Vector backObjects = new Vector();
    public static Vector frontObjects = new Vector();
    /**
     * Set by createObject for type 0; it stays out of activeObjects and is reached as id 0.
     */
    public static Player2 player;
    /**
     * Updated after every other object each frame, and its attack is painted over the front list.
     */
    public static AttackBase focusObject;
    public static CargoActor ridingCart;
    public static SoundManager audio;
    /**
     * -1 while play runs; startCountdown sets 20, updateWorld counts it down, and at 0 the
     * game-over and result handling takes over.
     */
    public static int countdown = -1;
    /**
     * Only pauseGame sets it here; it blocks startCountdown, and load step 2 clears it.
     */
    public static boolean paused = false;
    public static byte difficulty = 0;
    public static final byte[] speedTable = new byte[]{10, 15, 20};
    public static boolean challengeMode = false;
    /**
     * Progress counters, so each loader call does one step and resumes where it stopped.
     */
    private static byte objectLoadStep = 0;
    private static byte resourceLoadStep = 0;
    private static DataInputStream stageStream;
    private static int objectCount;
    private static int objectsRead;
    private static int activeCount = 0;
    public static Point camera;
    /**
     * Distances in pixels from the mark's origin, used in turn on each draw call; the -1 entry
     * makes one call draw nothing.
     */
    private static int[] warningDelays = new int[]{96, 90, 84, 78, -1};
    private static byte warningIndex = 0;
    public int index;
    /**
     * Fixed-point centre of the object; x >> 6 is the pixel column.
     */
    public int x;
    public int y;
    public Animator animator;
    /**
     * Default hit points; 320 is 5 in whole units of 64.
     */
    public int hp = 320;
    /**
     * Fixed-point defaults: 1536 is 24 px wide and 640 is 10 px high.
     */
    public int width = 1536;
    public int height = 640;
    public boolean hasCollision = false;
    /**
     * Any nonzero value keeps an object asleep until something wakes it; loadPuzzle sets 1 on
     * puzzle targets so they wait for their trigger.
     */
    public byte state = 0;
    public boolean awake = false;
    /**
     * activate works only while canActivate is true and activated is false, so the wake of linked
     * children happens at most once.
     */
    public boolean canActivate = false;
    public boolean activated = false;
    /**
     * Objects woken by activate, with this object passed as their owner; loadPuzzle fills this
     * array.
     */
    public GameObject[] linkedChildren;
    public GameObject owner;
    public boolean removed = false;
    /**
     * Each tier adds 12 pixels to the sort depth used by isBehind.
     */
    public int tier = 0;
    /**
     * Lets an object that is not awake still be placed in the draw lists and painted.
     */
    public boolean needsRedraw = false;
    public boolean onBackLayer = false;
    public boolean invisible = false;

    public GameObject(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Does one loading step per call and returns true on the eighth call, after which the counter
     * is back at 0. Sprites that are already loaded are kept, so after resetImages only the
     * cleared ones are loaded again.
     */
    public static boolean loadNextResource() {
        switch(resourceLoadStep) {
            case 0:
                if (fireEffectData == null) {
                    fireEffectData = new Sprite("/a/fire_effect");
                }
                break;
            case 1:
                if (itemData == null) {
                    itemData = new Sprite("/a/item");
                }
                break;
            case 2:
                if (bombData == null) {
                    bombData = new Sprite("/a/bomb");
                }
                break;
            case 3:
                if (zakoSilylData == null) {
                    zakoSilylData = new Sprite("/a/zako_silyl");
                }
                break;
            case 4:
            default:
                break;
            case 5:
                if (shadowData == null) {
                    shadowData = new Sprite("/a/shadow");
                    // The shadow animator is created only together with a fresh shadow sprite.
                    shadowFrame = shadowData.createAnimator(0, false, 0);
                }
                break;
            case 6:
                // Sets the static audio handle that resumeStage relies on later.
                audio = SoundManager.getInstance();
                break;
            case 7:
                // Resets the counter so the next stage load starts from the first resource.
                resourceLoadStep = 0;
                return true;
        }

        ++resourceLoadStep;
        return false;
    }

    /**
     * Must be called repeatedly, for example once per frame, until it returns true. A step moves
     * the counter on only when stepDone is true, so step 0 repeats until loadNextResource finishes
     * and step 5 repeats until every object record is read. The last step closes the stream and
     * sets the counter back to 0.
     */
    public static boolean loadStageStep(String path) {
        boolean stepDone = true;
        switch(objectLoadStep) {
            case 0:
                stepDone = loadNextResource();
                break;
            case 1:
                // The grid is sized from the map before any object registers itself in it.
                SpatialGrid.initGrid(StageManager.mapWidth, StageManager.mapHeight);
                break;
            case 2:
                countdown = -1;
                paused = false;
                MenuScreen.initMenu(true);
                break;
            case 3:
                // Looked up through String's class, so the path is resolved as a classpath
                // resource.
                InputStream input = "".getClass().getResourceAsStream(path);
                stageStream = new DataInputStream(input);
                if (stageStream == null) {
                    return true;
                }

                stagedObjects.removeAllElements();
                break;
            case 4:
                try {
                    // The first short in the stream is the number of object records that follow.
                    objectCount = stageStream.readShort();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                System.out.println(new StringBuffer().append("objectNum").append(objectCount).toString());
                System.out.println("---------------------------");
                objectsRead = 0;
                break;
            case 5:
                // Reads at most 10 objects per call so loading can be spread over frames
                try {
                    int batch = 0;

                    while(batch < 10 && objectsRead < objectCount) {
                        readObjectData(stageStream);
                        ++batch;
                        ++objectsRead;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (objectsRead < objectCount) {
                    stepDone = false;
                    break;
                }

                // Staged objects are appended only after all records are read, which keeps each
                // stream object's id equal to its record order.
                if (stagedObjects.size() > 0) {
                    for(int i = 0; i < stagedObjects.size(); ++i) {
                        activeObjects.addElement(stagedObjects.elementAt(i));
                    }

                    stagedObjects.removeAllElements();
                }
                break;
            case 6:
                objectLoadStep = 0;
                if (stageStream != null) {
                    try {
                        stageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return true;
        }

        if (stepDone) {
            ++objectLoadStep;
        }

        return false;
    }

    /**
     * One record is a type byte, two shorts for the position, and then whatever the created
     * object's readFrom reads. Each coordinate is raised by 15 before createObject shifts it: a
     * stored 9 becomes 24, which is 1536 in fixed point.
     */
    public static void readObjectData(DataInputStream stream) throws IOException {
        byte type = stream.readByte();
        short tileX = stream.readShort();
        short tileY = stream.readShort();
        spawnObject(type, tileX + 15, tileY + 15, stream);
    }

    /**
     * Gives the new object the id it will have in activeObjects, lets it read its own record data,
     * then adds it to the list and the grid. The player gets an index but is not added, so it
     * stays reachable only as id 0. An exception in readFrom is printed and the object is still
     * added.
     */
    public static GameObject spawnObject(int type, int x, int y, DataInputStream stream) {
        GameObject created;
        if ((created = createObject(type, x, y)) != null) {
            created.index = activeObjects.size() + 1;

            try {
                if (stream != null) {
                    created.readFrom(stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (created != null && created != player) {
                activeObjects.addElement(created);
                created.registerSelf();
            } else if (created != null && created == player) {
            }
        } else {
            System.out.println(new StringBuffer().append("loadError of obj:").append(type).toString());
        }

        return created;
    }

    /**
     * Unlike spawnObject, it sets no index and reads no record data; the object waits in
     * stagedObjects until loading moves it over.
     */
    public static GameObject createStagedObject(int type, int x, int y) {
        GameObject created;
        if ((created = createObject(type, x, y)) != null) {
            if (created != player) {
                stagedObjects.addElement(created);
                created.registerSelf();
            }
        } else {
            System.out.println(new StringBuffer().append("loadError of obj:").append(type).toString());
        }

        return created;
    }

    /**
     * A null object is ignored.
     */
    public static void queueDeferred(GameObject object) {
        if (object != null) {
            deferredObjects.addElement(object);
        }

    }

    /**
     * The position is checked for range before removal, and the object is still deactivated even
     * if the position was out of range.
     */
    public static void removeDeferred(GameObject object, int position) {
        if (position >= 0 && position < deferredObjects.size()) {
            deferredObjects.removeElementAt(position);
        }

        if (object != null) {
            object.deactivate();
        }

    }

    /**
     * Empties the grid and all lists, calls onRemoved on every active object and on the player,
     * focus object and cart, then drops stage-specific images. The sprites loaded by
     * loadNextResource stay until resetCommonData.
     */
    public static void reset() {
        SpatialGrid.clearGrid();
        effectList.removeAllElements();
        deferredObjects.removeAllElements();
        backObjects.removeAllElements();
        frontObjects.removeAllElements();

        for(int i = 0; i < activeObjects.size(); ++i) {
            ((GameObject)activeObjects.elementAt(i)).onRemoved();
        }

        activeObjects.removeAllElements();
        if (player != null) {
            player.onRemoved();
            player = null;
        }

        if (focusObject != null) {
            focusObject.onRemoved();
            focusObject = null;
        }

        if (ridingCart != null) {
            ridingCart.onRemoved();
            ridingCart = null;
        }

        resetImages();
    }

    /**
     * Clears stage-specific sprites here and in the actor classes; the shared sprites from
     * loadNextResource are left in place.
     */
    public static void resetImages() {
        doorStage2Data = null;
        doorStage3Data = null;
        boss4Data = null;
        boss4SmokeData = null;
        rainData = null;
        doorOverlayFrame = null;
        attackMarkFrame = null;
        boss3Data = null;
        boss3OtherData = null;
        warningMarkImage = null;
        ZakoSprite.releaseSprite();
        BossActor.releaseImage();
        Boffin.releaseResources();
        SophieActor.releaseImages();
        Curien.releaseResources();
        EnemyActor.releaseSheets();
        BossBat.resetCache();
        BossEnemy.clearSprites();
        Door.resetShared();
        CargoActor.releaseImage();
        Elevator.releaseImage();
        BossHole.releaseSprite();
    }

    /**
     * Clears the sprites loaded by loadNextResource, so the next stage load reads them again.
     */
    public static void resetCommonData() {
        fireEffectData = null;
        itemData = null;
        bombData = null;
        zakoSilylData = null;
        shadowData = null;
        shadowFrame = null;
        EnemyActor2.releaseSheets();
        EnemyActor2.releaseSheets();
        Player2.releaseImages();
    }

    /**
     * Turns a type code into a new object at the given pixel position, converted to fixed point.
     * An unknown code returns null, which the callers report as a load error. The boss
     * constructors receive whatever player holds at that moment, which is null if no type-0 record
     * has been built yet.
     */
    public static GameObject createObject(int type, int tileX, int tileY) {
        GameObject created = null;
        // Positions are fixed-point values with 6 fractional bits
        int x = tileX << 6;
        int y = tileY << 6;
        switch(type) {
            case 0:
                // Type 0 also replaces the static player reference.
                created = player = new Player2(x, y);
                break;
            case 1:
            case 2:
            case 15:
            case 18:
            case 33:
                created = new Spawner(type, x, y);
                break;
            case 3:
                created = new BonusIcon(x, y);
                break;
            case 4:
                created = new Chest((byte)0, x, y);
                break;
            case 5:
                created = new Trigger2(x, y);
                break;
            case 6:
                created = new Spawner(type, x, y);
                break;
            case 7:
                created = new ScriptAction(x, y);
                break;
            case 8:
                created = new DoorTile(x, y);
                break;
            case 9:
                created = new BossActor(player, x, y);
                break;
            case 10:
                created = new EffectTrigger(x, y);
                break;
            case 11:
                created = new ItemSprite((byte)0, x, y);
                break;
            case 12:
                created = new ItemSprite((byte)1, x, y);
                break;
            case 13:
                created = new Spawner(type, x, y);
                break;
            case 14:
                created = new BossEnemy(player, x, y);
                break;
            case 16:
                created = new Checkpoint(x, y);
                break;
            case 17:
                created = new Door(x, y);
                break;
            case 19:
                created = new Chest((byte)1, x, y);
                break;
            case 20:
                created = new ItemTrigger(x, y);
                break;
            case 21:
                created = new SophieActor(x, y);
                break;
            case 22:
                created = new CargoActor(x, y);
                break;
            case 23:
                created = new TargetMarker(x, y);
                break;
            case 24:
                created = new Doorway((byte)1, x, y);
                break;
            case 25:
                created = new Doorway((byte)2, x, y);
                break;
            case 26:
                created = new Elevator(x, y);
                break;
            case 27:
                created = new BossHole(x, y);
                break;
            case 28:
                created = new EnemyActor((byte)0, x, y);
                break;
            case 29:
                created = new BossEnemy2(player, x, y);
                break;
            case 30:
                created = new Doorway((byte)3, x, y);
                break;
            case 31:
                created = new Doorway((byte)4, x, y);
                break;
            case 32:
                created = new Doorway((byte)5, x, y);
                break;
            case 34:
                created = new BossEnemy3(player, x, y);
                break;
            case 35:
                created = new EnemyActor((byte)4, x, y);
                break;
            case 36:
                created = new Chest((byte)2, x, y);
                break;
            case 37:
                created = new Chest((byte)3, x, y);
                break;
            case 38:
                created = new SpawnTrigger(x, y);
                break;
            case 39:
                created = new Curien(x, y);
                break;
            case 40:
                created = new Boffin(x, y);
                break;
            case 41:
                created = new EnemyActor2((byte)0, null, x, y);
                break;
            case 42:
                created = new ItemSprite((byte)2, x, y);
                break;
            case 43:
                created = new Checkpoint(x, y);
                break;
            case 44:
                created = new EnemyActor((byte)1, x, y);
                break;
            case 45:
                created = new EnemyActor((byte)2, x, y);
                break;
            case 101:
                created = new Doorway((byte)0, x, y);
                break;
            case 102:
                created = new BossBlast(player, x, y);
                break;
            case 103:
                created = new Boss((byte)1, player, x, y);
                break;
            default:
                break;
        }

        return created;
    }

    /**
     * Id 0 is the player; any other id n maps to activeObjects element n - 1, so id 3 gives
     * element 2. An id outside the list returns null.
     */
    public static GameObject getObjectById(int id) {
        if (id == 0) {
            return player;
        } else {
            return id - 1 >= 0 && id - 1 < activeObjects.size() ? (GameObject)activeObjects.elementAt(id - 1) : null;
        }
    }

    /**
     * The data is a byte with the puzzle count, then for each puzzle a short trigger id, a byte
     * with the target count, and that many short target ids. Each target gets state 1 so it stays
     * asleep until the trigger's activate wakes it. The first exception ends all the remaining
     * puzzles and prints the index that failed; the stream is closed either way.
     */
    public static void loadPuzzle(String path) {
        InputStream input = "".getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(input);
        int currentPuzzleId = 0;

        try {
            byte puzzleCount = stream.readByte();
            System.out.println(new StringBuffer().append("puzzleNum:").append(puzzleCount).toString());

            for(int puzzle = 0; puzzle < puzzleCount; ++puzzle) {
                currentPuzzleId = puzzle;
                short triggerId = stream.readShort();
                byte targetCount = stream.readByte();
                int[] targetIds = new int[targetCount];

                for(int t = 0; t < targetCount; ++t) {
                    targetIds[t] = stream.readShort();
                }

                GameObject trigger;
                (trigger = getObjectById(triggerId)).linkedChildren = new GameObject[targetCount];

                for(int t = 0; t < targetCount; ++t) {
                    if (puzzle == 86) {
                        System.out.println(new StringBuffer().append("beTriggerId:").append(targetIds[t]).toString());
                    }

                    GameObject target;
                    (target = getObjectById(targetIds[t])).state = 1;
                    trigger.linkedChildren[t] = target;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(new StringBuffer().append("currentPuzzleId error == ").append(currentPuzzleId).toString());
            return;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Runs one frame of play. While the countdown is above zero it only counts down and calls
     * onGameOver when it reaches 0; at 0 nothing updates. Otherwise the player updates and is
     * tested against last frame's triggers, then, unless the weapon menu is open or the player is
     * hidden, every other object updates and the new triggers take effect.
     */
    public static void updateWorld() {
        if (player != null) {
            if (countdown > 0) {
                --countdown;
                if (countdown == 0) {
                    player.onGameOver();
                }

            } else {
                // Reached only while the countdown is negative, meaning play is running.
                if (countdown != 0) {
                    player.update();

                    for(int i = 0; i < triggerArray.length; ++i) {
                        triggerArray[i].onEnter(player);
                    }

                    player.tickCooldown();
                    if (!player.isWeaponMenuOpen() && !player.hidden) {
                        player.activate();
                        // The draw lists are rebuilt from scratch, with the player going in first.
                        clearLists();
                        player.addToRenderList();
                        // Only triggers registered during this frame's updates may reach the next
                        // triggerArray.
                        triggerList.removeAllElements();
                        if (ridingCart != null) {
                            ridingCart.updateState();
                        }

                        activeCount = 0;
                        SpatialGrid.beginIteration();

                        for(GameObject object = SpatialGrid.nextObject(); object != null; object = SpatialGrid.nextObject()) {
                            // The focus object is skipped in both passes and updated once after
                            // them, so it always runs after the others.
                            if (object == focusObject) {
                                ++activeCount;
                            } else {
                                object.updateSelf();
                                object.activate();
                                if (object.shouldRemove()) {
                                    // Drops the animator and calls onRemoved; the object is not
                                    // taken out of the grid here.
                                    object.deactivate();
                                }
                            }
                        }

                        GameObject deferred;
                        for(int i = 0; i < deferredObjects.size(); ++i) {
                            if ((deferred = (GameObject)deferredObjects.elementAt(i)) == focusObject) {
                                ++activeCount;
                            } else {
                                deferred.updateSelf();
                                deferred.activate();
                                if (deferred.shouldRemove()) {
                                    removeDeferred(deferred, i);
                                    // Removing element i moves the next object into slot i, so the
                                    // index steps back to visit it.
                                    --i;
                                }
                            }
                        }

                        if (focusObject != null) {
                            focusObject.updateSelf();
                            focusObject.activate();
                        }

                        player.fire();
                        player.tickRank();
                        // This frame's triggers become the array that the next frame tests.
                        triggerArray = new Trigger[triggerList.size()];
                        triggerList.copyInto(triggerArray);
                        triggerList.removeAllElements();
                        // Rooms are 24-pixel cells: a player at pixel (100, 50) selects cell (4,
                        // 2).
                        StageManager.selectRoom((player.x >> 6) / 24, (player.y >> 6) / 24);
                    }
                }
            }
        }
    }

    /**
     * Updates the given objects through preUpdate, which neither touches the draw lists nor waits
     * on player movement, then swaps in the new triggers and rebuilds the draw lists in one go.
     */
    public static void updateVector(Vector objects) {
        triggerList.removeAllElements();

        for(int i = 0; i < objects.size(); ++i) {
            GameObject object;
            (object = (GameObject)objects.elementAt(i)).preUpdate();
            object.activate();
        }

        triggerArray = new Trigger[triggerList.size()];
        triggerList.copyInto(triggerArray);
        triggerList.removeAllElements();
        refreshLists();
    }

    /**
     * Rebuilds both draw lists without updating anything: the player first, then the awake or
     * redraw-flagged grid and deferred objects.
     */
    public static void refreshLists() {
        clearLists();
        player.addToRenderList();
        SpatialGrid.beginIteration();

        for(GameObject object = SpatialGrid.nextObject(); object != null; object = SpatialGrid.nextObject()) {
            object.refreshRender();
        }

        for(int i = 0; i < deferredObjects.size(); ++i) {
            ((GameObject)deferredObjects.elementAt(i)).refreshRender();
        }

    }

    /**
     * The trigger takes effect only after the next swap into triggerArray.
     */
    public static void registerTrigger(int x, int y, int damage, GameObject source) {
        if (triggerList != null) {
            triggerList.addElement(new Trigger(x, y, damage, source));
        }
    }

    public static void clearLists() {
        backObjects.removeAllElements();
        frontObjects.removeAllElements();
    }

    /**
     * Skips objects that are ready for removal, invisible, outside a 30-pixel margin around the
     * screen, or without an animator (the player excepted). The object is placed before the first
     * entry it lies behind, so the list stays in ascending depth and an object of equal depth goes
     * after those already listed.
     */
    public final void addToRenderList() {
        if (!this.shouldRemove()) {
            if (!this.invisible && this.isNearView()) {
                if (this == player || this.animator != null) {
                    boolean inserted = false;
                    Vector list = this.onBackLayer ? backObjects : frontObjects;

                    // Keep the list sorted by depth so objects are drawn back to front
                    for(int i = 0; i < list.size(); ++i) {
                        if (this.isBehind((GameObject)list.elementAt(i))) {
                            list.insertElementAt(this, i);
                            inserted = true;
                            break;
                        }
                    }

                    if (!inserted) {
                        list.addElement(this);
                    }

                }
            }
        }
    }

    public final boolean isBehind(GameObject other) {
        // Depth is y plus 12 pixels per tier, in fixed point. An object at y 640 with tier 1 has
        // depth 1408, so one at y 1280 with tier 0 (depth 1280) is behind it and is drawn first.
        return this.y + (12 * this.tier << 6) < other.y + (12 * other.tier << 6);
    }

    public static void drawBackList(Graphics g) {
        // renderIfVisible does another awake or redraw check at paint time.
        for(int i = 0; i < backObjects.size(); ++i) {
            ((GameObject)backObjects.elementAt(i)).renderIfVisible(g);
        }

    }

    public static void drawFrontList(Graphics g) {
        for(int i = 0; i < frontObjects.size(); ++i) {
            ((GameObject)frontObjects.elementAt(i)).renderIfVisible(g);
        }

    }

    /**
     * Stays true once the countdown reaches 0, not only while it is counting.
     */
    public static boolean isCountingDown() {
        return countdown >= 0;
    }

    public static boolean isReadyForInput() {
        // Needs a non-null player, because the player is asked whether its result display is done.
        return countdown == 0 && !StoryManager.isPlaying() && player.isResultDone();
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isPlayerDead() {
        // Having no player at all counts as dead.
        return player != null ? player.removed : true;
    }

    /**
     * Has no effect while paused or once a countdown has started. It gives 20 calls of updateWorld
     * before onGameOver, and saves the ammo defaults before the player is removed; the weapons are
     * saved even with no player.
     */
    public static void startCountdown() {
        if (!paused) {
            if (countdown < 0) {
                countdown = 20;
                if (player != null) {
                    Player2.saveAmmoDefaults();
                    player.onRemoved();
                }

                Player2.saveWeapons();
            }

        }
    }

    public static void pauseGame() {
        paused = true;
    }

    public static void triggerEnd() {
        // Calls setIdle right after startCountdown, so a player must exist here.
        if (countdown < 0) {
            startCountdown();
            player.setIdle();
        }
    }

    public static void resetEffects() {
        SoundManager.enableSound();
    }

    /**
     * Refreshes camera first, because every draw call converts positions with it.
     */
    public static void renderScene(Graphics g) {
        camera = StageManager.getCamera();
        drawFrontList(g);
        if (focusObject != null) {
            focusObject.paintAttack(g);
        }
    }

    public static void renderBackLayer(Graphics g) {
        camera = StageManager.getCamera();
        drawBackList(g);
    }

    public static void renderHud(Graphics g) {
        if (player != null) {
            player.drawHud(g);
        }
    }

    public static void renderResult(Graphics g) {
        // Shown only once the countdown has reached 0 and no story or stage pause is running.
        if (countdown == 0 && !StoryManager.isPlaying() && !StageManager.isPaused()) {
            StageManager.drawFrame(g);
            if (player != null) {
                player.drawResult(g);
            }

            if (player.isResultDone()) {
                // Sets white (0xFFFFFF) for the prompt drawn once the result display reports done.
                g.setColor(16777215);
                Draw.drawText(g, "请按确认键", 120, 260, 17, 8178618);
            }
        }

    }

    public static void setDifficulty(int mode) {
        // The mode is cut down to a byte.
        difficulty = (byte)mode;
    }

    public static void resumeStage() {
        if (player != null) {
            player.resetWeaponSelection();
            // Relies on audio having been set by loadNextResource.
            audio.playBgm(StageManager.getStageGroup(), true);
        }

    }

    /**
     * Loads the mark image on first use. Each call moves to the next entry in warningDelays, so
     * over five calls the mark steps inward at 96, 90, 84 and 78 pixels from (x, y) along the
     * angle, then skips one call. Draw.cos and Draw.sin are divided by 100, so they act as
     * hundredths: with a cosine of 100, markX is x + 96 * 64.
     */
    public static void drawWarningMark(Graphics g, int x, int y, int angle) {
        if (warningMarkImage == null) {
            try {
                warningMarkImage = Image.createImage("/warning_mark.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (warningMarkImage != null) {
            // The modulo keeps the index inside the five entries while the byte keeps counting up.
            warningIndex = (byte)(warningIndex % warningDelays.length);
            if (warningDelays[warningIndex] >= 0) {
                int markX = x + (warningDelays[warningIndex] << 6) * Draw.cos(angle) / 100;
                int markY = y + (warningDelays[warningIndex] << 6) * Draw.sin(angle) / 100;
                Draw.drawImage(g, warningMarkImage, (markX >> 6) - camera.x, (markY >> 6) - camera.y, 3);
            }

            warningIndex = (byte)(warningIndex + 1);
        }
    }

    /**
     * Maps the focus object's hp in units of 64 to 0 (9 or more), 1 (5 to 8) or 2 (below 5), so hp
     * 384 gives 6 and tier 1. With no focus object the result is 0.
     */
    public static int getLevelTier() {
        if (focusObject != null) {
            return focusObject.hp >> 6 >= 9 ? 0 : (focusObject.hp >> 6 >= 5 ? 1 : 2);
        } else {
            return 0;
        }
    }

    public final void registerSelf() {
        // Only grid objects are visited by the per-frame passes in updateWorld and refreshLists.
        SpatialGrid.addObject(this);
    }

    /**
     * Subclasses read their own record fields here and must use exactly their share of bytes, or
     * the records after them are read out of step.
     */
    public void readFrom(DataInputStream stream) throws IOException {
    }

    /**
     * Takes pixels and stores them in fixed point.
     */
    public final void setSize(int width, int height) {
        this.width = width << 6;
        this.height = height << 6;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Each difference is turned into pixels before squaring: a 640 difference in x gives 10 px and
     * a result of 100. A null other gives 0.
     */
    public final int distanceSq(GameObject other) {
        if (other == null) {
            return 0;
        } else {
            int dx = this.x - other.x >> 6;
            int dy = this.y - other.y >> 6;
            return dx * dx + dy * dy;
        }
    }

    /**
     * Both boxes are centred on x and y, and edges that only touch still count as overlapping;
     * null never overlaps.
     */
    public final boolean overlaps(GameObject other) {
        if (other == null) {
            return false;
        } else {
            int left = this.x - (this.width >> 1);
            int top = this.y - (this.height >> 1);
            int otherLeft = other.x - (other.width >> 1);
            int otherTop = other.y - (other.height >> 1);
            return top + this.height >= otherTop && top <= otherTop + other.height ? left + this.width >= otherLeft && left <= otherLeft + other.width : false;
        }
    }

    /**
     * Runs one frame for a grid or deferred object. An asleep object with nonzero state does not
     * update and is drawn only if needsRedraw is set. An asleep object with state 0 wakes inside
     * the 30-pixel margin, and if it is outside it still falls through to the steps below. While
     * the player is moving, update is skipped but the object is still listed for drawing.
     */
    public final void updateSelf() {
        if (!this.awake) {
            if (this.state != 0) {
                if (this.needsRedraw) {
                    this.addToRenderList();
                }

                return;
            }

            if (this.isNearView()) {
                this.wake(null);
            }
        }

        if (!this.removed && this.hasCollision && this.isNearView()) {
            for(int i = 0; i < triggerArray.length; ++i) {
                triggerArray[i].onEnter(this);
            }
        }

        if (this.removed) {
            if (this.awake || this.needsRedraw) {
                this.addToRenderList();
            }

        } else if (!player.isMoving()) {
            this.update();
            // Only colliding objects on screen are offered to the player as targets.
            if (this.hasCollision && this.isInView()) {
                player.tryTarget(this);
            }

            this.addToRenderList();
        } else {
            this.addToRenderList();
        }
    }

    /**
     * Lists the object for drawing without updating it.
     */
    public final void refreshRender() {
        if (this.awake || this.needsRedraw) {
            this.addToRenderList();
        }

    }

    /**
     * Like updateSelf but without drawing, targeting or the player-movement check. Removed
     * objects, and asleep objects that have nonzero state or are outside the margin, do nothing.
     */
    public final void preUpdate() {
        if (!this.removed) {
            if (!this.awake) {
                if (this.state != 0 || !this.isNearView()) {
                    return;
                }

                this.wake(null);
            }

            if (!this.removed && this.hasCollision && this.isNearView()) {
                for(int i = 0; i < triggerArray.length; ++i) {
                    triggerArray[i].onEnter(this);
                }
            }

            this.update();
        }
    }

    public final void renderIfVisible(Graphics g) {
        if (this.awake || this.needsRedraw) {
            // Non-player objects need an animator to be painted.
            if (this == player || this.animator != null) {
                this.draw(g);
            }
        }
    }

    public final void drawBounds(Graphics g) {
        // Fills the collision box in red (0xFF0000), converted to screen pixels.
        g.setColor(16711680);
        Draw.fillRect(g, (this.x - (this.width >> 1) >> 6) - camera.x, (this.y - (this.height >> 1) >> 6) - camera.y, this.width >> 6, this.height >> 6);
    }

    /**
     * Puts the object just outside one screen edge: 0 top, 1 right, 2 bottom, 3 left, pushed out
     * by half its size. The side is (offset + random value below range) % 4, so offset 1 with
     * range 1 always picks the right edge. The screen is taken as 240 by 320 pixels, and a
     * negative sum matches no case and leaves the position as it was.
     */
    public final void respawnAtEdge(int offset, int range) {
        switch((offset + random.nextInt(range)) % 4) {
            case 0:
                this.x = random.nextInt(240) + camera.x << 6;
                this.y = camera.y << 6;
                this.y -= this.height >> 1;
                break;
            case 1:
                this.x = 240 + camera.x << 6;
                this.y = random.nextInt(320) + camera.y << 6;
                this.x += this.width >> 1;
                break;
            case 2:
                this.x = random.nextInt(240) + camera.x << 6;
                this.y = 320 + camera.y << 6;
                this.y += this.height >> 1;
                break;
            case 3:
                this.x = camera.x << 6;
                this.y = random.nextInt(320) + camera.y << 6;
                this.x -= this.width >> 1;
        }

    }

    public final void placeRandomly(int centerX, int centerY, int radius) {
        // Uses a random whole angle from 0 to 359.
        this.setPositionPolar(random.nextInt(360), centerX, centerY, radius);
    }

    /**
     * The centre is fixed point and the radius is pixels; the offset is cut to whole pixels before
     * shifting. With radius 50 and a cosine of 71, x moves 35 px, or 2240 in fixed point.
     */
    public final void setPositionPolar(int angle, int centerX, int centerY, int radius) {
        this.x = centerX + (radius * Draw.cos(angle) / 100 << 6);
        this.y = centerY + (radius * Draw.sin(angle) / 100 << 6);
    }

    /**
     * Splits the circle into eight 45-degree sectors centred on multiples of 45, and the direction
     * number falls as the angle rises: 90 gives 4, 180 gives 2, 270 gives 0, 315 gives 7, and
     * angles near 0 give 6. Adding 360 handles angles down to -360; anything lower leaves a
     * negative remainder and falls through to 6.
     */
    public static byte angleToDirection(int angle) {
        int normalized;
        angle += 360;
        if ((normalized = angle % 360) > 22) {
            if (normalized <= 67) {
                return 5;
            }

            if (normalized <= 112) {
                return 4;
            }

            if (normalized <= 157) {
                return 3;
            }

            if (normalized <= 202) {
                return 2;
            }

            if (normalized <= 247) {
                return 1;
            }

            if (normalized <= 292) {
                return 0;
            }

            if (normalized <= 337) {
                return 7;
            }
        }

        return 6;
    }

    // Keeps the current direction while the angle stays within its sector plus a small margin
    public final byte getTurnedDirection(int angle, byte direction) {
        angle += 360;
        int normalized = angle % 360;
        // upper is the sector index for direction and lower the one before it; for direction 4
        // they are 2 and 1, so 4 is kept while 65 < angle <= 114.
        int upper = (6 - direction + 8) % 8;
        int lower = (6 - direction - 1 + 8) % 8;
        if (upper > lower) {
            if (normalized <= 22 + 45 * upper + 2 && normalized > 22 + 45 * lower - 2) {
                return direction;
            }
        } else if (normalized <= 22 + 45 * upper + 2 || normalized > 22 + 45 * lower - 2) {
            return direction;
        }

        return angleToDirection(normalized);
    }

    public boolean isSolid() {
        return false;
    }

    public void takeDamage(int type, GameObject source) {
    }

    /**
     * Forwards to takeDamage by default.
     */
    public void onNotify(int type, GameObject source) {
        this.takeDamage(type, source);
    }

    public void onContact(GameObject other) {
    }

    public int getVariant() {
        return 0;
    }

    /**
     * Records who woke the object and lets it react through onCollide; the per-frame passes wake
     * it with null, which skips that callback.
     */
    public final void wake(GameObject owner) {
        this.awake = true;
        this.owner = owner;
        if (owner != null) {
            this.onCollide(owner);
        }

    }

    public final boolean isNearView() {
        // Uses a 30-pixel margin; isFarFromView uses 50, so an object in the band between them is
        // neither near nor far.
        return StageManager.isRectOnScreen(this.x >> 6, this.y >> 6, this.width >> 6, this.height >> 6, 30);
    }

    public final boolean isFarFromView() {
        return !StageManager.isRectOnScreen(this.x >> 6, this.y >> 6, this.width >> 6, this.height >> 6, 50);
    }

    public final boolean isVeryFar() {
        return !StageManager.isRectOnScreen(this.x >> 6, this.y >> 6, this.width >> 6, this.height >> 6, 500);
    }

    public final boolean isInView() {
        // Uses getY() rather than y, so a subclass that overrides getY shifts this test.
        return StageManager.isOnScreen(this.x >> 6, this.getY() >> 6, -8);
    }

    public final boolean isActivatable() {
        if (this.activated) {
            return false;
        } else {
            return this.canActivate;
        }
    }

    /**
     * Fires once per object: it sets activated, then wakes each linked child that canActivateChild
     * approves, with this object as owner.
     */
    public final void activate() {
        if (this.isActivatable()) {
            this.activated = true;
            if (this.linkedChildren != null) {
                for(int i = 0; i < this.linkedChildren.length; ++i) {
                    if (this.canActivateChild(this.linkedChildren[i])) {
                        this.linkedChildren[i].wake(this);
                    }
                }

            }
        }
    }

    public boolean canActivateChild(GameObject child) {
        return true;
    }

    public final boolean isInHiddenRoom() {
        // Uses the same 24-pixel cells as the room selection in updateWorld.
        return StageManager.isCellHidden((this.x >> 6) / 24, (this.y >> 6) / 24);
    }

    public abstract void update();

    public abstract void draw(Graphics g);

    public boolean isInCullZone() {
        return StageManager.isTriggerCell((this.x >> 6) / 24, (this.y >> 6) / 24);
    }

    /**
     * Unlike wake, it sets no owner and calls no onCollide.
     */
    public GameObject wakeActor() {
        this.awake = true;
        return this;
    }

    public final void deactivate() {
        // Clearing the animator keeps the object out of the draw lists from now on, except for the
        // player.
        this.animator = null;
        this.onRemoved();
    }

    public boolean shouldRemove() {
        // A removed object stays listed until it leaves a 50-pixel margin around the screen.
        return this.removed && this.isFarFromView();
    }

    public void onRemoved() {
    }

    public int getY() {
        return this.y;
    }

    public int getFocusX() {
        return this.x >> 6;
    }

    public int getFocusY() {
        return this.y >> 6;
    }

    public void onTextEvent(String text, int value) {
    }

    public void onGridMove(byte pathId, byte gridIndex) {
    }

    public void gridMove(byte pathId, byte gridIndex) {
        this.onGridMove(pathId, gridIndex);
    }

    public boolean stepToTarget() {
        return false;
    }

    public void onSpecial(byte event, byte value) {
    }

    public boolean canBeTargeted() {
        return false;
    }

    public void onCollide(GameObject other) {
    }

    public void onEnter() {
    }

    public void onLeave() {
    }

    public void onExit() {
    }

    public int drawPortrait(Graphics g, int value) {
        return 0;
    }

    public void onEvent(int type, GameObject source) {
    }

    public boolean isFinished() {
        return false;
    }

    /**
     * Plays a specific frame with flip and flags at the object's own position, with no vertical
     * offset.
     */
    public final void drawSpriteAt(Graphics g, Animator layer, int frame, boolean flip, int flags) {
        this.drawSpriteWithFlags(g, layer, frame, flip, flags, 0);
    }

    public final void drawSprite(Graphics g, Animator layer) {
        this.drawSpriteAtSelf(g, layer, 0);
    }

    public final void drawSpriteWithFlags(Graphics g, Animator layer, int frame, boolean flip, int flags, int yOffset) {
        drawSpriteAtPos(g, layer, frame, this.x, this.y, flip, flags, yOffset);
    }

    public final void drawSpriteAtSelf(Graphics g, Animator layer, int yOffset) {
        drawSpriteCentered(g, layer, this.x, this.y, yOffset);
    }

    /**
     * Applies Draw.scale to the fixed-point position before turning it into pixels, then subtracts
     * the scaled camera position. yOffset is in pixels and is added in fixed point, so -10 moves
     * the sprite up by 640 before scaling.
     */
    public static void drawSpriteAtPos(Graphics g, Animator layer, int frame, int x, int y, boolean flip, int flags, int yOffset) {
        layer.drawAction(g, frame, (Draw.scale(x) >> 6) - Draw.scale(camera.x), (Draw.scale(y + (yOffset << 6)) >> 6) - Draw.scale(camera.y), flip, flags);
    }

    /**
     * Same screen conversion as drawSpriteAtPos, but draws the animator's current state without a
     * frame or flip choice.
     */
    public static void drawSpriteCentered(Graphics g, Animator layer, int x, int y, int yOffset) {
        layer.draw(g, (Draw.scale(x) >> 6) - Draw.scale(camera.x), (Draw.scale(y + (yOffset << 6)) >> 6) - Draw.scale(camera.y));
    }
}
