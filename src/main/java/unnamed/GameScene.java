package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game scene handling menus, gameplay states, and transitions.
 */
public final class GameScene extends Screen {

    // ========== State Constants ==========
    
    private static final byte STATE_INIT = 0;
    private static final byte STATE_LOADING = 1;
    private static final byte STATE_PLAYING = 2;
    private static final byte STATE_PAUSE_MENU = 3;
    private static final byte STATE_NOT_USED = 4;
    private static final byte STATE_STAGE_COMPLETE = 5;
    private static final byte STATE_STAGE_NAME = 6;
    private static final byte STATE_MAIN_MENU = 7;
    private static final byte STATE_MODE_SELECT = 8;
    private static final byte STATE_SELECT_STAGE = 9;
    private static final byte STATE_BONUS_MENU = 10;
    private static final byte STATE_CONFIRM_EXIT = 11;
    private static final byte STATE_SHOP_BROWSE = 14;
    private static final byte STATE_SHOP_PURCHASE = 15;
    private static final byte STATE_END_DIALOG = 16;
    private static final byte STATE_ENDING_WAIT = 17;
    private static final byte STATE_ENDING_ANIM = 18;
    private static final byte STATE_CONFIRM_QUIT_1 = 19;
    private static final byte STATE_CONFIRM_QUIT_2 = 20;
    private static final byte STATE_WAIT_TRANSITION = 21;
    private static final byte STATE_GAMEOVER_WAIT = 22;
    private static final byte STATE_CONFIRM_MENU = 23;
    private static final byte STATE_STORY_VIEW = 24;
    private static final byte STATE_ARCADE_CHECK = 25;
    private static final byte STATE_ARCADE_CONFIRM = 26;
    private static final byte STATE_ART_GALLERY = 27;
    private static final byte STATE_BONUS_SHOP_ENTER = 28;
    private static final byte STATE_EXTRA_STORY = 29;
    private static final byte STATE_SHOP_BROWSE_2 = 30;
    private static final byte STATE_ARCADE_RESULT = 31;
    private static final byte STATE_STORY_SCROLL = 32;
    private static final byte STATE_IDLE = 33;

    // ========== Menu Tables ==========
    
    private static final byte[][] MENU_MAIN_BROWSE = {
        { 14, 15, 16 },
        { 108, 109, 110 }
    };
    
    private static final byte[][] MENU_CONFIRM_BROWSE = {
        { 11, 12 },
        { 95, 96 }
    };
    
    private static final byte[][] MENU_STORY_PREGAME_A = {
        { 83, 84, 4, 5 },
        { 99, 100, 89, 90 }
    };
    
    private static final byte[][] MENU_STORY_PREGAME_B = {
        { 83, 84, 4, 5, 8 },
        { 99, 100, 89, 90, 97 }
    };
    
    private static final byte[][] MENU_POST_GAME_A = {
        { 83, 84, 4, 5 },
        { 99, 100, 89, 90 }
    };
    
    private static final byte[][] MENU_POST_GAME_B = {
        { 83, 84, 4, 5, 8 },
        { 99, 100, 89, 90, 97 }
    };
    
    private static byte[][] activeMenu = MENU_STORY_PREGAME_B;

    private static final byte[][] MENU_ENDING_OPTIONS_B = {
        { 83, 84, 4, 5, 120 },
        { 99, 100, 89, 90, 121 }
    };
    
    private static final byte[][] MENU_ENDING_OPTIONS_C = {
        { 83, 84, 4, 5, 8, 120 },
        { 99, 100, 89, 90, 97, 121 }
    };

    // Pause menu cursor positions restored when leaving a sub-screen.
    private static int MENU_FRAME_STEP_A = 1;
    private static int MENU_FRAME_STEP_B = MENU_FRAME_STEP_A + 1;
    private static int MENU_FRAME_STEP_C = MENU_FRAME_STEP_B + 1;
    private static int MENU_FRAME_STEP_D = MENU_FRAME_STEP_C + 1;

    // ========== State Fields ==========
    
    private byte currentState;
    private byte pendingState;
    
    // Stage name display fields
    private Animator stageNameLayerA = null;
    private Animator stageNameLayerB = null;
    private DataFile stageNameSprite = null;
    private Animator stageNameLayerC = null;
    private int loadTimer = 0;
    
    // Story scroll
    private static String[] storyText = null;
    private static int storyScrollX;
    private static int storyTextHeight;
    
    // Ending staff roll fields
    private Animator endingLayerA;
    private Animator endingLayerB;
    private Animator endingSprite1;
    private Animator endingSprite2;
    private Animator endingOverlay;
    private String[] endingLines;
    private int endingLineDuration;
    private int endingLineIndex;
    private Image endingBackgroundImage;
    private int endingScrollOffset;
    private byte endingScrollMode;

    // ========== Constructor ==========

    public GameScene() {
        super();
    }

    public GameScene(int menuId) {
        super();
        
        switch (menuId) {
            case 4: {
                Actor.debugMode = false;
                if (StageManager.isNoSelection()) {
                    currentState = STATE_MAIN_MENU;
                    initMenuAt(13, MENU_MAIN_BROWSE, 1);
                } else {
                    initMenuAt(-1, MENU_CONFIRM_BROWSE, 1);
                    currentState = STATE_BONUS_MENU;
                }
                Menu.startNewGame();
                break;
            }
            case 5: {
                Actor.debugMode = true;
                currentState = STATE_STORY_VIEW;
                Menu.startNewGame();
                break;
            }
            case 7: {
                ShopMenu.init();
                currentState = STATE_ART_GALLERY;
                break;
            }
            default:
                break;
        }
        
        audio.setEnabled(true);
    }

    // ========== Main Update ==========

    @Override
    public final void update() {
        switch (currentState) {

            // --- Begin stage load ---
            case STATE_INIT: {
                StageManager.startStage();
                startScroll(0, false);
                setScroll(0, 0);
                currentState = STATE_LOADING;
                activeMenu = !StageManager.isNightmareStage() ?
                        MENU_STORY_PREGAME_B : MENU_STORY_PREGAME_A;
                activeMenu = !StageManager.isNightmareStage() ?
                        MENU_POST_GAME_B : MENU_POST_GAME_A;
                return;
            }

            // --- Stage loading ---
            case STATE_LOADING: {
                if (StageManager.isLoading()) {
                    StageManager.advanceLoad();
                    return;
                }
                
                currentState = STATE_STAGE_COMPLETE;
                setScroll(0, 5);
                return;
            }

            // --- Gameplay ---
            case STATE_PLAYING: {
                if (StoryManager.isPlaying()) {
                    StoryManager.updateStory();
                } else if (!StageManager.isPaused()) {
                    if (QuickTimeEvent.isActive()) {
                        QuickTimeEvent.update();
                    } else {
                        Actor.updateWorld();
                    }
                }
                
                EffectManager.update();
                MenuScreen.update();
                
                if (Actor.isPaused()) {
                    if (StageManager.isNightmareStage()) {
                        StageManager.setCurrentTile(19);
                        currentState = STATE_INIT;
                    } else if (StageManager.isEndingStage()) {
                        loadCursor();
                        currentState = STATE_ENDING_ANIM;
                    } else {
                        StageManager.resetStage();
                        currentState = STATE_CONFIRM_EXIT;
                        StageManager.advanceMenu(true);
                    }
                    StageManager.unloadStage();
                    
                } else if (Input.isJustPressed(Input.FIRE_KEY_MASK) && Actor.isReadyForInput()) {
                    if (Actor.debugMode) {
                        if (Menu.updateBest()) {
                            currentState = STATE_ARCADE_CHECK;
                        } else {
                            currentState = STATE_STORY_VIEW;
                        }
                    } else if (!Actor.isPlayerDead()) {
                        if (StageManager.isBossStage()) {
                            StageManager.setEndingTile();
                            currentState = STATE_INIT;
                        } else {
                            StageManager.advanceMenu(!Actor.isPlayerDead());
                            currentState = STATE_CONFIRM_EXIT;
                        }
                    } else {
                        StageManager.advanceMenu(!Actor.isPlayerDead());
                        currentState = STATE_CONFIRM_EXIT;
                    }
                    StageManager.unloadStage();
                }

                if (Input.isJustPressed(262144) && !Actor.isCountingDown() && !StageManager.isEndingStage() && !StageManager.isWakeupStage()) {
                    Actor.resetEffects();
                    initMenu(82, activeMenu);
                    currentState = STATE_PAUSE_MENU;
                    audio.setEnabled(false);
                }

                if (Input.isJustPressed(131072)) {
                    return;
                }
                break;
            }

            // --- Paused ---
            case STATE_PAUSE_MENU: {
                audio.setEnabled(true);
                int menuAction;
                
                switch (menuAction = handleMenu()) {
                    case -1:
                        break;
                    case 1000: {
                        Actor.finishStage();
                        currentState = STATE_PLAYING;
                        Animator.setPaused(false);
                    } break;
                    default: {
                        switch (activeMenu[0][menuAction]) {
                            case 4: {
                                openListView();
                                currentState = STATE_CONFIRM_QUIT_2;
                                break;
                            }
                            case 5: {
                                openCursorView();
                                currentState = STATE_WAIT_TRANSITION;
                                break;
                            }
                            case 8: {
                                ShopMenu.init();
                                currentState = STATE_SHOP_BROWSE_2;
                                break;
                            }
                            case 83: {
                                Actor.finishStage();
                                currentState = STATE_PLAYING;
                                Animator.setPaused(false);
                                break;
                            }
                            case 84: {
                                currentState = STATE_BONUS_SHOP_ENTER;
                                initMenuAt(84, Screen.frameStepValues, 1);
                            } break;
                            default:
                                break;
                        }
                    } break;
                }
                
                if (!StageManager.isNightmareStage() && Input.isJustPressed(Input.LEFT_BUMPER_MASK)) {
                    currentState = STATE_SHOP_PURCHASE;
                    Menu.initShop();
                    return;
                }
                break;
            }

            case STATE_NOT_USED:
                return;

            // --- Stage scroll intro ---
            case STATE_STAGE_COMPLETE: {
                stepScroll();
                
                if (!isScrolling()) {
                    int selectedStage = StageManager.getSaveSlot();
                    
                    if (StageManager.getSaveSlot() == -1) {
                        currentState = STATE_PLAYING;
                        audio.playTrack(StageManager.getStageGroup(), true);
                        break;
                    }
                    stageNameLayerA = stageNameSprite.getLayer(selectedStage + 1, true, 0);
                    loadTimer = 50;
                    currentState = STATE_STAGE_NAME;
                    return;
                }
                break;
            }

            // --- Stage name display ---
            case STATE_STAGE_NAME: {
                if (loadTimer > 0) {
                    loadTimer--;
                }
                
                if (loadTimer == 0 || Input.isAnyKeyJustPressed()) {
                    currentState = STATE_PLAYING;
                    audio.playTrack(StageManager.getStageGroup(), true);
                    return;
                }
                break;
            }

            case STATE_MAIN_MENU: {
                switch (handleMenu()) {
                    case 0:
                        Actor.setMode(0);
                        
                        if (Actor.debugMode) {
                            currentState = STATE_INIT;
                        } else {
                            initMenuAt(112, Screen.frameStepValues, 1);
                            currentState = STATE_MODE_SELECT;
                        }
                        break;
                    case 1:
                        Actor.setMode(1);
                        
                        if (Actor.debugMode) {
                            currentState = STATE_INIT;
                        } else {
                            initMenuAt(112, Screen.frameStepValues, 1);
                            currentState = STATE_MODE_SELECT;
                        }
                        break;
                    case 2:
                        Actor.setMode(2);
                        
                        if (Actor.debugMode) {
                            currentState = STATE_INIT;
                        } else {
                            initMenuAt(112, Screen.frameStepValues, 1);
                            currentState = STATE_MODE_SELECT;
                        }
                        break;
                    case 1000:
                        if (Actor.debugMode) {
                            currentState = STATE_STORY_VIEW;
                        } else {
                            currentState = STATE_SELECT_STAGE;
                            initMenu(-1, Screen.frameOffsets);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }

            case STATE_MODE_SELECT: {
                int menuAction;
                
                switch (menuAction = handleMenu()) {
                    case 0:
                        StageManager.setCurrentTile(15);
                        currentState = STATE_INIT;
                        break;
                    case 1:
                        StageManager.setCurrentTile(19);
                        currentState = STATE_INIT;
                        break;
                    case 1000:
                        currentState = STATE_MAIN_MENU;
                        initMenuAt(13, MENU_MAIN_BROWSE, Actor.transitionMode);
                        break;
                    default:
                        break;
                }
                
                // Any choice starts the story scroll
                if (menuAction >= 0 && menuAction != 1000) {
                    Draw.resetLayout();
                    storyScrollX = 320 + storyTextHeight >> 1;
                    currentState = STATE_STORY_SCROLL;
                }
                return;
            }

            case STATE_SELECT_STAGE: {
                switch (handleMenu()) {
                    case 0:
                        Actor.debugMode = false;
                        
                        if (StageManager.isNoSelection()) {
                            currentState = STATE_MAIN_MENU;
                            initMenuAt(13, MENU_MAIN_BROWSE, 1);
                        } else {
                            initMenuAt(-1, MENU_CONFIRM_BROWSE, 1);
                            currentState = STATE_BONUS_MENU;
                        }
                        Menu.startNewGame();
                        break;
                    case 1:
                        Actor.debugMode = true;
                        currentState = STATE_STORY_VIEW;
                        StageManager.resetMenuCursor();
                        Menu.startNewGame();
                        break;
                    case 2:
                        ShopMenu.init();
                        currentState = STATE_ART_GALLERY;
                        break;
                    case 1000:
                        switchTo(8);
                        break;
                    default:
                        break;
                }
                return;
            }

            case STATE_BONUS_MENU: {
                switch (handleMenu()) {
                    case 0:
                        currentState = STATE_CONFIRM_MENU;
                        initMenuAt(69, Screen.frameStepValues, 1);
                        break;
                    case 1:
                        currentState = STATE_CONFIRM_EXIT;
                        break;
                    case 1000:
                        currentState = STATE_SELECT_STAGE;
                        initMenu(-1, Screen.frameOffsets);
                        break;
                    default:
                        break;
                }
                return;
            }

            case STATE_CONFIRM_EXIT: {
                StageManager.updateCurrentTile();
                
                if (Input.isJustPressed(Input.FIRE_KEY_MASK | 0x20000)) {
                    currentState = STATE_INIT;
                    return;
                }
                if (Input.isJustPressed(262144)) {
                    currentState = STATE_SELECT_STAGE;
                    initMenu(-1, Screen.frameOffsets);
                    return;
                }
                if (Input.isJustPressed(Input.LEFT_BUMPER_MASK)) {
                    currentState = STATE_SHOP_BROWSE;
                    Menu.initShop();
                    return;
                }
                break;
            }

            case STATE_SHOP_BROWSE:
                if (Menu.isShopDone()) {
                    if (Actor.debugMode) {
                        currentState = STATE_STORY_VIEW;
                        return;
                    }
                    currentState = STATE_CONFIRM_EXIT;
                    return;
                }
                break;
            case STATE_SHOP_PURCHASE:
                if (Menu.isShopDone()) {
                    initMenu(82, activeMenu);
                    currentState = STATE_PAUSE_MENU;
                    return;
                }
                break;
            case STATE_END_DIALOG:
                if (Menu.updateResult()) {
                    currentState = STATE_EXTRA_STORY;
                    Menu.resetResultPos();
                    return;
                }
                break;
            case STATE_ENDING_WAIT:
                return;

            case STATE_ENDING_ANIM: {
                boolean scrollFinished;
                
                if (scrollFinished = getIconIndex()) {
                    if (Menu.tryUnlockAll()) {
                        currentState = STATE_CONFIRM_QUIT_1;
                    } else {
                        currentState = STATE_END_DIALOG;
                        Menu.initResult(Menu.isHighScore());
                    }
                    layoutItems();
                    return;
                }
                break;
            }
            case STATE_CONFIRM_QUIT_1:
                if (Menu.updateDetail()) {
                    currentState = STATE_END_DIALOG;
                    Menu.initResult(Menu.isHighScore());
                    return;
                }
                break;
            case STATE_CONFIRM_QUIT_2:
                updateListView();
                if (Input.isJustPressed(262144)) {
                    initMenuAt(82, activeMenu, MENU_FRAME_STEP_B);
                    currentState = STATE_PAUSE_MENU;
                    textRenderer();
                    return;
                }
                break;
            case STATE_WAIT_TRANSITION:
                updateCursorView();
                Draw.setCursor(Input.isHeld(Input.SOFT_RIGHT_MASK_BIT), Input.isHeld(Input.SOFT_LEFT_MASK_BIT));
                
                if (Input.isJustPressed(262144)) {
                    initMenuAt(82, activeMenu, MENU_FRAME_STEP_C);
                    currentState = STATE_PAUSE_MENU;
                    return;
                }
                break;
            case STATE_GAMEOVER_WAIT:
                return;
            case STATE_CONFIRM_MENU: {
                switch (handleMenu()) {
                    case 0:
                        currentState = STATE_MAIN_MENU;
                        initMenuAt(13, MENU_MAIN_BROWSE, 1);
                        break;
                    case 1:
                    case 1000:
                        currentState = STATE_BONUS_MENU;
                        initMenuAt(-1, MENU_CONFIRM_BROWSE, 1);
                        break;
                    default:
                        break;
                }
                return;
            }
            case STATE_STORY_VIEW:
                if (StageManager.updateSelection()) {
                    currentState = STATE_MAIN_MENU;
                    initMenuAt(13, MENU_MAIN_BROWSE, 1);
                    return;
                }
                if (Input.isJustPressed(262144)) {
                    currentState = STATE_SELECT_STAGE;
                    initMenu(-1, Screen.frameOffsets);
                    return;
                }
                if (Input.isJustPressed(Input.LEFT_BUMPER_MASK)) {
                    Menu.startNewGame();
                    currentState = STATE_SHOP_BROWSE;
                    Menu.initShop();
                    return;
                }
                break;
            case STATE_ARCADE_CHECK:
                if (Input.isJustPressed(0x20000 | Input.FIRE_KEY_MASK | 0x40000)) {
                    currentState = STATE_STORY_VIEW;
                    Menu.resetBest();
                    return;
                }
                break;
            case STATE_ARCADE_CONFIRM:
                return;
            case STATE_ART_GALLERY:
                if (!ShopMenu.update()) {
                    currentState = STATE_SELECT_STAGE;
                    initMenu(-1, Screen.frameOffsets);
                    return;
                }
                break;
            case STATE_BONUS_SHOP_ENTER: {
                switch (handleMenu()) {
                    case 0:
                        switchTo(3);
                        break;
                    case 1:
                        initMenuAt(82, activeMenu, MENU_FRAME_STEP_A);
                        currentState = STATE_PAUSE_MENU;
                        break;
                    case 1000:
                        initMenuAt(82, activeMenu, MENU_FRAME_STEP_A);
                        currentState = STATE_PAUSE_MENU;
                        break;
                    default:
                        break;
                }
                return;
            }
            case STATE_EXTRA_STORY:
                if (Input.isJustPressed(0x20000 | Input.FIRE_KEY_MASK | 0x40000)) {
                    switchTo(3);
                    return;
                }
                break;
            case STATE_SHOP_BROWSE_2:
                if (!ShopMenu.update()) {
                    initMenuAt(82, activeMenu, MENU_FRAME_STEP_D);
                    currentState = STATE_PAUSE_MENU;
                    return;
                }
                break;
            case STATE_ARCADE_RESULT: {
                isTransitionFinished();
                return;
            }
            case STATE_STORY_SCROLL:
                storyScrollX -= 1;
                if (Input.isHeld(Input.FIRE_KEY_MASK)) {
                    storyScrollX -= 1;
                }
                
                if (storyScrollX + storyTextHeight >= 320 - storyTextHeight >> 1 && !Input.isJustPressed(131072)) {
                    if (Input.isJustPressed(262144)) {
                        currentState = STATE_SELECT_STAGE;
                        initMenu(-1, Screen.frameOffsets);
                    }
                    break;
                }
                currentState = STATE_INIT;
                return;
            case STATE_IDLE:
                return;
            default:
                break;
        }
    }

    // ========== Rendering ==========

    @Override
    public final void paint(Graphics g) {
        switch (currentState) {
            // Loading screens
            case STATE_INIT:
            case STATE_LOADING:
            case STATE_STAGE_COMPLETE:
                if (StageManager.isLoading()) {
                    StageManager.drawLoading(g);
                }
                paintScroll(g);
                return;

            // Gameplay
            case STATE_PLAYING:
                paintGame(g);
                return;

            // Pause menu
            case STATE_PAUSE_MENU:
                paintTitle(g);
                paintMenu(g);
                if (!StageManager.isNightmareStage()) {
                    stageNameLayerC.draw(g, 0, 0);
                }
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;

            case STATE_NOT_USED:
                return;

            // Stage name display
            case STATE_STAGE_NAME:
                g.setColor(0xFFFFFF);
                Draw.fillRect(g, 0, 0, 240, 320);
                stageNameLayerA.draw(g, 0, 0);
                stageNameLayerB.draw(g, 0, 0);
                return;
            case STATE_MAIN_MENU:
            case STATE_MODE_SELECT:
            case STATE_SELECT_STAGE:
            case STATE_BONUS_MENU:
            case STATE_CONFIRM_MENU:
            case STATE_BONUS_SHOP_ENTER:
                paintTitle(g);
                paintMenu(g);
                paintSoftKeys(g);
                return;
            case STATE_CONFIRM_EXIT:
                paintTitle(g);
                StageManager.drawTileSelect(g);
                stageNameLayerC.draw(g, 0, 0);
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;
            case STATE_SHOP_BROWSE:
            case STATE_SHOP_PURCHASE:
                paintTitle(g);
                Menu.drawShop(g);
                return;

            // End dialog
            case STATE_END_DIALOG:
                paintTitle(g);
                Menu.drawResultScreen(g);
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;
            case STATE_ENDING_ANIM:
                g.setColor(0);
                Draw.fillRect(g, 0, 0, 240, 320);
                paintEnding(g);
                return;
            case STATE_CONFIRM_QUIT_1:
                paintTitle(g);
                Menu.drawDetail(g);
                return;
            case STATE_CONFIRM_QUIT_2:
                paintTitle(g);
                paintMenu(g);
                paintListView(g);
                paintSoftKeys(g);
                return;
            case STATE_WAIT_TRANSITION:
                paintCursorView(g);
                paintSoftKeys(g);
                return;
            case STATE_GAMEOVER_WAIT:
                return;
            case STATE_STORY_VIEW:
                paintTitle(g);
                StageManager.drawSelection(g);
                stageNameLayerC.draw(g, 0, 0);
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;
            case STATE_ARCADE_CHECK:
                paintTitle(g);
                StageManager.drawBest(g);
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;
            case STATE_ARCADE_CONFIRM:
                return;
            case STATE_ART_GALLERY:
            case STATE_SHOP_BROWSE_2:
                paintTitle(g);
                drawLabel(g, 8, 120, TextLayout.LINE_OFFSET >> 1);
                setSoftKeys(-1, 1);
                ShopMenu.draw(g, 60);
                Menu.drawOverlay(g);
                paintSoftKeys(g);
                return;
            case STATE_EXTRA_STORY:
                paintTitle(g);
                Menu.drawExtraStory(g);
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;
            case STATE_ARCADE_RESULT:
                paintTransition(g);
                return;
            case STATE_STORY_SCROLL:
                paintTitle(g);
                g.setColor(0xFFFFFF);
                g.setClip(0, 320 - storyTextHeight >> 1, 240, storyTextHeight);
                Draw.drawLines(g, storyText, 20,
                        storyScrollX, 200, storyText.length * TextLayout.LINE_HEIGHT);
                g.setClip(0, 0, 240, 320);
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                break;
            case STATE_IDLE:
                return;
            default:
                break;
        }
    }

    // ========== Lifecycle ==========

    public final void exit() {
        StageManager.unloadStage();
        Actor.resetCommonData();
        System.gc();
    }

    public final void enter() {
        loadScrollImage();
        
        stageNameLayerC = DataFile.load("/equip_arrow.dat")[0].getLayer(0, true, 0);
        Menu.loadMenuImages();
        StageManager.loadTips();
        
        if (storyText == null) {
            String storyRaw;
            storyText = Draw.wrapText(storyRaw = Draw.loadText("/story")[0], 200);
            storyTextHeight = storyText.length * TextLayout.LINE_HEIGHT;
            
            if (storyTextHeight > 280) {
                storyTextHeight = 280;
            }
        }
    }

    public final void pause() {
        audio.setEnabled(true);
        
        if (currentState == STATE_PAUSE_MENU || currentState == STATE_ARCADE_RESULT) {
            return;
        }
        
        switch (currentState) {
            case STATE_PLAYING:
                if (!Actor.isCountingDown() && !StageManager.isEndingStage() && !StageManager.isWakeupStage()) {
                    Actor.resetEffects();
                    initMenu(82, activeMenu);
                    currentState = STATE_PAUSE_MENU;
                    return;
                }
                break;
            default:
                break;
        }
        
        initMenu(82, codes);
        pendingState = currentState;
        currentState = STATE_ARCADE_RESULT;
    }

    public final void release() {
    }

    // ========== Helper Methods ==========

    private void loadScrollImage() {
        stageNameSprite = DataFile.load("/stage_name.dat")[0];
        stageNameLayerB = stageNameSprite.getLayer(0, true, 0);
    }

    public final void paintTransition(Graphics g) {
        paintTitle(g);
        paintMenu(g);
        setSoftKeys(0, 1);
        paintSoftKeys(g);
    }

    public final boolean isTransitionFinished() {
        int selected;
        
        if ((selected = handleMenu()) != 0 && selected != 1000 && !Input.isJustPressed(Input.FIRE_KEY_MASK | 0x20000 | 0x40000)) {
            return false;
        }
        
        currentState = pendingState;
        resumeState();
        return true;
    }

    private static void paintGame(Graphics g) {
        StageManager.drawWorld(g);
        
        if (StageManager.isPaused()) {
            Actor.renderPlayfield(g);
            MessageDialog.draw(g);
            return;
        }
        
        Actor.renderBackLayer(g);
        MenuScreen.draw(g);
        Actor.renderScene(g);
        EffectSlot.drawAll(g);
        MenuScreen.drawOverlay(g);
        StageManager.drawBorder(g);
        StageManager.drawLockOverlay(g);
        EffectManager.paint(g);
        QuickTimeEvent.draw(g);
        Actor.renderPlayfield(g);
        MessageDialog.draw(g);
        StageManager.drawFlash(g);
        Actor.renderHud(g);
    }

    private void loadCursor() {
        DataFile[] ending;
        
        if ((ending = DataFile.load("/oe.dat", new boolean[] { false, false, true, false })) == null) {
            return;
        }
        
        endingLayerA = ending[2].getLayer(1, true, 0);
        endingLayerB = ending[2].getLayer(0, true, 0);
        
        endingLines = Draw.loadText("/staffString");
        endingLineIndex = 0;
        Screen.wrappedLines = Draw.wrapText(endingLines[endingLineIndex], 240);
        
        endingLineDuration = 640 / endingLines.length;
        loadTimer = 20;
        endingScrollOffset = 0;
        
        try {
            endingBackgroundImage = Image.createImage("/ending_stage1.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            Image overlayImage = Image.createImage("/a/player.png");
            endingSprite1 = new DataFile(overlayImage, "/a/player_02").getLayer(0, true, 0);
            endingSprite2 = new DataFile(overlayImage, "/a/player_03").getLayer(8, true, 0);
            endingOverlay = new DataFile("/a/shadow").getLayer(0, false, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        endingScrollMode = 0;
    }

    private boolean getIconIndex() {
        if (loadTimer > 0) {
            loadTimer--;
        }
        
        switch (endingScrollMode) {
            case 0:
                if (loadTimer == 0) {
                    loadTimer = endingLineDuration;
                    endingScrollMode = 1;
                }
                break;
                
            case 1:
                if (loadTimer == 0) {
                    if (endingLineIndex >= endingLines.length - 1) {
                        return true;
                    }
                    endingLineIndex++;
                    Screen.wrappedLines = Draw.wrapText(endingLines[endingLineIndex], 240);
                    loadTimer = endingLineDuration;
                }
                
                endingScrollOffset -= 32;
                if (endingScrollOffset < -10240) {
                    endingScrollOffset += 10240;
                }
                
                if (Input.isJustPressed(262144)) {
                    return true;
                }
                break;
            default:
                break;
        }
        
        return false;
    }

    private void paintEnding(Graphics g) {
        if (endingLayerB == null) {
            return;
        }
        
        switch (endingScrollMode) {
            case 0:
                endingLayerB.draw(g, 0, 0);
                endingOverlay.draw(g, 209, 243);
                endingSprite2.draw(g, 209, 243);
                endingSprite1.draw(g, 209, 243);
                endingLayerA.draw(g, 0, 0);
                return;
                
            case 1:
                endingLayerB.draw(g, 0, 0);
                endingOverlay.draw(g, 209, 243);
                endingSprite2.draw(g, 209, 243);
                endingSprite1.draw(g, 209, 243);
                
                if (endingBackgroundImage != null) {
                    for (int i = 0; i < 3; i++) {
                        Draw.drawImage(g, endingBackgroundImage, 0,
                                (endingScrollOffset >> 6) + 160 * i, 20);
                    }
                }
                
                endingLayerA.draw(g, 0, 0);
                g.setColor(0xFFFFFF);
                
                for (int i = 0; i < Screen.wrappedLines.length; i++) {
                    Draw.drawText(g, Screen.wrappedLines[i],
                            160, 120 + 24 * i + 0, 17);
                }
                
                Draw.drawText(g, "\u8df3\u8fc7", 239, 319, 40);
                break;
            default:
                break;
        }
    }

    private void layoutItems() {
        endingLayerA = null;
        endingLayerB = null;
        endingBackgroundImage = null;
        endingLines = null;
        endingSprite1 = null;
        endingSprite2 = null;
        endingOverlay = null;
        
        System.gc();
    }

    private void resumeState() {
        switch (currentState) {
            case STATE_PAUSE_MENU:
                initMenu(82, activeMenu);
                return;
            case STATE_MAIN_MENU:
                initMenuAt(13, MENU_MAIN_BROWSE, 1);
                return;
            case STATE_MODE_SELECT:
                initMenuAt(112, Screen.frameStepValues, 1);
                return;
            case STATE_SELECT_STAGE:
                initMenu(-1, Screen.frameOffsets);
                return;
            case STATE_BONUS_MENU:
                initMenuAt(-1, MENU_CONFIRM_BROWSE, 1);
                return;
            case STATE_SHOP_BROWSE:
            case STATE_SHOP_PURCHASE:
                Menu.initShop();
                return;
            case STATE_CONFIRM_QUIT_2:
                openListView();
                return;
            case STATE_CONFIRM_MENU:
                initMenuAt(69, Screen.frameStepValues, 1);
                return;
            case STATE_BONUS_SHOP_ENTER:
                initMenuAt(84, Screen.frameStepValues, 1);
                return;
            case STATE_EXTRA_STORY:
                Menu.resetResultPos();
                break;
            default:
                break;
        }
    }
}
