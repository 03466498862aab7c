/*
 * Runs the menus and a play session as one state machine on currentState. update moves the current
 * state on once per frame from menu results, key masks and stage status, and paint draws what that
 * state shows. A story run goes through difficulty, a prologue choice and the story scroll, then
 * stage load, intro scroll, stage name and play. After play, the map, the staff roll, another
 * stage or the challenge list follows. pause diverts to the pause menu or to an interrupt menu,
 * keeping pendingState so that updateResumeMenu and resumeState can restore it.
 */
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
    private static final byte STATE_STAGE_INTRO = 5;
    private static final byte STATE_STAGE_NAME = 6;
    private static final byte STATE_DIFFICULTY = 7;
    private static final byte STATE_PROLOGUE_CONFIRM = 8;
    private static final byte STATE_PLAY_MENU = 9;
    private static final byte STATE_NEW_OR_CONTINUE = 10;
    private static final byte STATE_STAGE_MAP = 11;
    private static final byte STATE_EQUIP = 14;
    private static final byte STATE_PAUSE_EQUIP = 15;
    private static final byte STATE_NAME_ENTRY = 16;
    private static final byte STATE_ENDING_WAIT = 17;
    private static final byte STATE_ENDING_ANIM = 18;
    private static final byte STATE_UNLOCK_DETAIL = 19;
    private static final byte STATE_OPTIONS = 20;
    private static final byte STATE_HELP = 21;
    private static final byte STATE_GAMEOVER_WAIT = 22;
    private static final byte STATE_CONFIRM_OVERWRITE = 23;
    private static final byte STATE_STAGE_LIST = 24;
    private static final byte STATE_NEW_BEST = 25;
    private static final byte STATE_ARCADE_CONFIRM = 26;
    private static final byte STATE_SHOP = 27;
    private static final byte STATE_CONFIRM_TITLE = 28;
    private static final byte STATE_HIGH_SCORES = 29;
    private static final byte STATE_PAUSE_SHOP = 30;
    private static final byte STATE_INTERRUPTED = 31;
    private static final byte STATE_STORY_SCROLL = 32;
    private static final byte STATE_IDLE = 33;

    // ========== Menu Tables ==========
    
    private static final byte[][] MENU_DIFFICULTY = {
        { 14, 15, 16 },
        { 108, 109, 110 }
    };
    
    /**
     * handleMenu returns the chosen index here: 0 leads to the overwrite confirmation and 1 to the
     * stage map.
     */
    private static final byte[][] MENU_NEW_OR_CONTINUE = {
        { 11, 12 },
        { 95, 96 }
    };
    
    /**
     * Row 0 holds the item ids the pause-menu handler switches on by cursor index: 83 resumes, 84
     * asks about returning to the title, 4 opens options and 5 opens help. The B tables add 8,
     * which opens the shop.
     */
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
    
    /**
     * Set on every stage start, where the nightmare stage gets an A table with no shop item. It is
     * static, so it persists across scene instances.
     */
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
    private static int PAUSE_ITEM_TITLE = 1;
    /**
     * These equal the positions of ids 84, 4, 5 and 8 in row 0 of the pause tables. For example,
     * index 4 of {83, 84, 4, 5, 8} is the shop.
     */
    private static int PAUSE_ITEM_OPTIONS = PAUSE_ITEM_TITLE + 1;
    private static int PAUSE_ITEM_HELP = PAUSE_ITEM_OPTIONS + 1;
    private static int PAUSE_ITEM_SHOP = PAUSE_ITEM_HELP + 1;

    // ========== State Fields ==========
    
    private byte currentState;
    /**
     * The state that pause() interrupted, put back by updateResumeMenu.
     */
    private byte pendingState;
    
    // Stage name display fields
    private Animator stageNameLayerA = null;
    private Animator stageNameLayerB = null;
    private Sprite stageNameSprite = null;
    private Animator equipArrow = null;
    /**
     * Shared frame counter: 50 frames for the stage-name card, then 20 frames plus one duration
     * per line during the staff roll.
     */
    private int displayTimer = 0;
    
    // Story scroll
    private static String[] storyText = null;
    /**
     * Vertical position passed to Draw.drawLines while the story scrolls; it decreases every
     * frame.
     */
    private static int storyScrollY;
    /**
     * Pixel height of the wrapped story text, capped at 280 in enter. It also sizes the clip
     * window in paint.
     */
    private static int storyTextHeight;
    
    // Ending staff roll fields
    private Animator endingLayerA;
    private Animator endingLayerB;
    private Animator endingSprite1;
    private Animator endingSprite2;
    private Animator endingShadow;
    private String[] endingLines;
    /**
     * Frames each staff line stays up: 640 divided by the number of lines, so the whole roll lasts
     * about 640 frames.
     */
    private int endingLineDuration;
    private int endingLineIndex;
    private Image endingBackgroundImage;
    /**
     * Scaled by 64. It falls by 32 per frame, which is half a pixel, and wraps at -10240, which is
     * -160 pixels.
     */
    private int endingScrollOffset;
    /**
     * 0 while the opening pose holds, 1 while lines and background scroll.
     */
    private byte endingScrollMode;

    // ========== Constructor ==========

    public GameScene() {
        // A scene built this way keeps currentState at 0, STATE_INIT, so its first update starts
        // loading whatever stage StageManager has selected.
        super();
    }

    /**
     * Screen id 4 enters story mode, 5 the challenge stage list and 7 the shop; any other id keeps
     * STATE_INIT. Story mode opens the difficulty menu with the cursor on item 1 when no stage is
     * selected yet, and otherwise the new-or-continue choice.
     */
    public GameScene(int screenId) {
        super();
        
        switch (screenId) {
            case 4: {
                GameObject.challengeMode = false;
                if (StageManager.isNoSelection()) {
                    currentState = STATE_DIFFICULTY;
                    initMenuAt(13, MENU_DIFFICULTY, 1);
                } else {
                    initMenuAt(-1, MENU_NEW_OR_CONTINUE, 1);
                    currentState = STATE_NEW_OR_CONTINUE;
                }
                Player2.initWeaponAmmo();
                break;
            }
            case 5: {
                GameObject.challengeMode = true;
                currentState = STATE_STAGE_LIST;
                Player2.initWeaponAmmo();
                break;
            }
            case 7: {
                ShopMenu.init();
                currentState = STATE_SHOP;
                break;
            }
            default:
                break;
        }
        
        // Audio is on at start; the pause key turns it off.
        audio.setEnabled(true);
    }

    // ========== Main Update ==========

    @Override
    public final void update() {
        // Each case handles one frame of its state. return and break both end the frame, since
        // nothing follows the switch.
        switch (currentState) {

            // --- Begin stage load ---
            case STATE_INIT: {
                // Starts the selected stage and resets the intro scroll before STATE_LOADING takes
                // over.
                StageManager.startStage();
                startScroll(0, false);
                setScroll(0, 0);
                currentState = STATE_LOADING;
                // The second assignment overwrites the first. Each pair has the same contents, so
                // either way the nightmare stage gets a pause menu without the shop item.
                activeMenu = !StageManager.isNightmareStage() ?
                        MENU_STORY_PREGAME_B : MENU_STORY_PREGAME_A;
                activeMenu = !StageManager.isNightmareStage() ?
                        MENU_POST_GAME_B : MENU_POST_GAME_A;
                return;
            }

            // --- Stage loading ---
            case STATE_LOADING: {
                // Performs one load step per frame and returns at once, so paint can show the
                // loading screen between steps.
                if (StageManager.isLoading()) {
                    StageManager.advanceLoad();
                    return;
                }
                
                currentState = STATE_STAGE_INTRO;
                // Begins the scroll that STATE_STAGE_INTRO steps until isScrolling turns false.
                setScroll(0, 5);
                return;
            }

            // --- Gameplay ---
            case STATE_PLAYING: {
                // A playing story cutscene takes priority. Otherwise nothing in the world moves
                // while the stage is paused, and an active quick-time event replaces the world
                // update.
                if (StoryManager.isPlaying()) {
                    StoryManager.updateStory();
                } else if (!StageManager.isPaused()) {
                    if (QuickTimeEvent.isActive()) {
                        QuickTimeEvent.update();
                    } else {
                        GameObject.updateWorld();
                    }
                }
                
                // Ambient effects and MenuScreen keep updating even during story and pause.
                EffectManager.update();
                MenuScreen.update();
                
                // When this turns true the stage is left. The nightmare stage chains into stage
                // 19, the ending stage into the staff roll, and any other stage returns to the
                // stage map; the stage is unloaded in every case.
                if (GameObject.isPaused()) {
                    if (StageManager.isNightmareStage()) {
                        StageManager.selectStage(19);
                        currentState = STATE_INIT;
                    } else if (StageManager.isEndingStage()) {
                        loadStaffRoll();
                        currentState = STATE_ENDING_ANIM;
                    } else {
                        StageManager.resetStage();
                        currentState = STATE_STAGE_MAP;
                        StageManager.advanceMenu(true);
                    }
                    StageManager.unloadStage();
                    
                } else if (KeyState.isJustPressed(KeyState.fireMask) && GameObject.isReadyForInput()) {
                    // Fire, once isReadyForInput allows it, leaves the stage. In challenge mode it
                    // goes to the new-best screen if updateBest returns true, and to the list
                    // otherwise. A living player on the boss stage moves on to the ending stage;
                    // everyone else returns to the map.
                    if (GameObject.challengeMode) {
                        if (Player2.updateBest()) {
                            currentState = STATE_NEW_BEST;
                        } else {
                            currentState = STATE_STAGE_LIST;
                        }
                    } else if (!GameObject.isPlayerDead()) {
                        if (StageManager.isBossStage()) {
                            StageManager.selectEndingStage();
                            currentState = STATE_INIT;
                        } else {
                            // isPlayerDead is false on this branch and true on the next, so
                            // advanceMenu gets true when the player survived and false when dead.
                            StageManager.advanceMenu(!GameObject.isPlayerDead());
                            currentState = STATE_STAGE_MAP;
                        }
                    } else {
                        StageManager.advanceMenu(!GameObject.isPlayerDead());
                        currentState = STATE_STAGE_MAP;
                    }
                    StageManager.unloadStage();
                }

                // Key mask 262144 opens the pause menu, except during a countdown and on the
                // ending or wakeup stage. pause() checks the same conditions.
                if (KeyState.isJustPressed(262144) && !GameObject.isCountingDown() && !StageManager.isEndingStage() && !StageManager.isWakeupStage()) {
                    GameObject.resetEffects();
                    initMenu(82, activeMenu);
                    currentState = STATE_PAUSE_MENU;
                    audio.setEnabled(false);
                }

                if (KeyState.isJustPressed(131072)) {
                    return;
                }
                break;
            }

            // --- Paused ---
            case STATE_PAUSE_MENU: {
                // Runs on every pause-menu frame, so the audio disable made when the menu opened
                // lasts only one frame.
                audio.setEnabled(true);
                int menuAction;
                
                // handleMenu gives -1 while nothing is chosen, 1000 for backing out, or otherwise
                // the cursor index. The index is mapped through row 0 of activeMenu, so index 2
                // gives id 4, the options screen.
                switch (menuAction = handleMenu()) {
                    case -1:
                        break;
                    case 1000: {
                        GameObject.resumeStage();
                        currentState = STATE_PLAYING;
                        Animator.setPaused(false);
                    } break;
                    default: {
                        switch (activeMenu[0][menuAction]) {
                            case 4: {
                                initOptions();
                                currentState = STATE_OPTIONS;
                                break;
                            }
                            case 5: {
                                resetHelp();
                                currentState = STATE_HELP;
                                break;
                            }
                            case 8: {
                                ShopMenu.init();
                                currentState = STATE_PAUSE_SHOP;
                                break;
                            }
                            case 83: {
                                GameObject.resumeStage();
                                currentState = STATE_PLAYING;
                                Animator.setPaused(false);
                                break;
                            }
                            case 84: {
                                currentState = STATE_CONFIRM_TITLE;
                                initMenuAt(84, Screen.yesNoItems, 1);
                            } break;
                            default:
                                break;
                        }
                    } break;
                }
                
                // Checked after the menu, so the star key wins even if a menu choice changed the
                // state this frame. The nightmare stage never opens the equip screen.
                if (!StageManager.isNightmareStage() && KeyState.isJustPressed(KeyState.starMask)) {
                    currentState = STATE_PAUSE_EQUIP;
                    Player2.initEquip();
                    return;
                }
                break;
            }

            case STATE_NOT_USED:
                return;

            // --- Stage scroll intro ---
            case STATE_STAGE_INTRO: {
                stepScroll();
                
                if (!isScrolling()) {
                    int selectedStage = StageManager.getSaveSlot();
                    
                    // A slot of -1 starts play at once without the stage-name card. Any other slot
                    // picks name frame slot + 1 and shows it for 50 frames.
                    if (StageManager.getSaveSlot() == -1) {
                        currentState = STATE_PLAYING;
                        audio.playBgm(StageManager.getStageGroup(), true);
                        StoryManager.loadChapter(0);
                        break;
                    }
                    stageNameLayerA = stageNameSprite.createAnimator(selectedStage + 1, true, 0);
                    displayTimer = 50;
                    currentState = STATE_STAGE_NAME;
                    return;
                }
                break;
            }

            // --- Stage name display ---
            case STATE_STAGE_NAME: {
                if (displayTimer > 0) {
                    displayTimer--;
                }
                
                // Play starts when the 50-frame timer runs out or when any key is pressed,
                // whichever comes first.
                if (displayTimer == 0 || KeyState.anyJustPressed()) {
                    currentState = STATE_PLAYING;
                    // The stage group's music and story chapter 0 start together with play, as on
                    // the no-card path above.
                    audio.playBgm(StageManager.getStageGroup(), true);
                    StoryManager.loadChapter(0);
                    return;
                }
                break;
            }

            case STATE_DIFFICULTY: {
                // Cases 0 to 2 pass the cursor index straight to setDifficulty. Challenge mode
                // then loads the stage at once, while story mode asks the prologue question with
                // the cursor on item 1. Backing out returns to the menu that led here.
                switch (handleMenu()) {
                    case 0:
                        GameObject.setDifficulty(0);
                        
                        if (GameObject.challengeMode) {
                            currentState = STATE_INIT;
                        } else {
                            initMenuAt(112, Screen.yesNoItems, 1);
                            currentState = STATE_PROLOGUE_CONFIRM;
                        }
                        break;
                    case 1:
                        GameObject.setDifficulty(1);
                        
                        if (GameObject.challengeMode) {
                            currentState = STATE_INIT;
                        } else {
                            initMenuAt(112, Screen.yesNoItems, 1);
                            currentState = STATE_PROLOGUE_CONFIRM;
                        }
                        break;
                    case 2:
                        GameObject.setDifficulty(2);
                        
                        if (GameObject.challengeMode) {
                            currentState = STATE_INIT;
                        } else {
                            initMenuAt(112, Screen.yesNoItems, 1);
                            currentState = STATE_PROLOGUE_CONFIRM;
                        }
                        break;
                    case 1000:
                        if (GameObject.challengeMode) {
                            currentState = STATE_STAGE_LIST;
                        } else {
                            currentState = STATE_PLAY_MENU;
                            initMenu(-1, Screen.playMenuItems);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }

            case STATE_PROLOGUE_CONFIRM: {
                int menuAction;
                
                // Yes selects stage 15 and no selects stage 19. Backing out returns to the
                // difficulty menu with the cursor on the current difficulty.
                switch (menuAction = handleMenu()) {
                    case 0:
                        StageManager.selectStage(15);
                        currentState = STATE_INIT;
                        break;
                    case 1:
                        StageManager.selectStage(19);
                        currentState = STATE_INIT;
                        break;
                    case 1000:
                        currentState = STATE_DIFFICULTY;
                        initMenuAt(13, MENU_DIFFICULTY, GameObject.difficulty);
                        break;
                    default:
                        break;
                }
                
                // Any choice starts the story scroll
                if (menuAction >= 0 && menuAction != 1000) {
                    Draw.resetLayout();
                    // (320 + h) >> 1 is the bottom edge of the clip window used in paint. For h =
                    // 280 the start is 300, while the window spans 20 to 300.
                    storyScrollY = 320 + storyTextHeight >> 1;
                    currentState = STATE_STORY_SCROLL;
                }
                return;
            }

            case STATE_PLAY_MENU: {
                // Index 0 enters story mode as in the constructor's case 4, 1 opens the challenge
                // list with its cursor reset, and 2 opens the shop. Backing out leaves the scene
                // through switchTo(8).
                switch (handleMenu()) {
                    case 0:
                        GameObject.challengeMode = false;
                        
                        if (StageManager.isNoSelection()) {
                            currentState = STATE_DIFFICULTY;
                            initMenuAt(13, MENU_DIFFICULTY, 1);
                        } else {
                            initMenuAt(-1, MENU_NEW_OR_CONTINUE, 1);
                            currentState = STATE_NEW_OR_CONTINUE;
                        }
                        Player2.initWeaponAmmo();
                        break;
                    case 1:
                        GameObject.challengeMode = true;
                        currentState = STATE_STAGE_LIST;
                        StageManager.resetMenuCursor();
                        Player2.initWeaponAmmo();
                        break;
                    case 2:
                        ShopMenu.init();
                        currentState = STATE_SHOP;
                        break;
                    case 1000:
                        switchTo(8);
                        break;
                    default:
                        break;
                }
                return;
            }

            case STATE_NEW_OR_CONTINUE: {
                // Starting new asks for confirmation first, with message id 69 and the cursor on
                // item 1. Continuing goes straight to the stage map.
                switch (handleMenu()) {
                    case 0:
                        currentState = STATE_CONFIRM_OVERWRITE;
                        initMenuAt(69, Screen.yesNoItems, 1);
                        break;
                    case 1:
                        currentState = STATE_STAGE_MAP;
                        break;
                    case 1000:
                        currentState = STATE_PLAY_MENU;
                        initMenu(-1, Screen.playMenuItems);
                        break;
                    default:
                        break;
                }
                return;
            }

            case STATE_STAGE_MAP: {
                // StageManager moves the map cursor. Fire or mask 0x20000 loads the chosen stage
                // through STATE_INIT, 262144 goes back, and star opens equipment.
                StageManager.updateSelectedStage();
                
                if (KeyState.isJustPressed(KeyState.fireMask | 0x20000)) {
                    currentState = STATE_INIT;
                    return;
                }
                if (KeyState.isJustPressed(262144)) {
                    currentState = STATE_PLAY_MENU;
                    initMenu(-1, Screen.playMenuItems);
                    return;
                }
                if (KeyState.isJustPressed(KeyState.starMask)) {
                    currentState = STATE_EQUIP;
                    Player2.initEquip();
                    return;
                }
                break;
            }

            case STATE_EQUIP:
                // Once updateEquip returns true, control goes back to the list or the map
                // according to challengeMode.
                if (Player2.updateEquip()) {
                    if (GameObject.challengeMode) {
                        currentState = STATE_STAGE_LIST;
                        return;
                    }
                    currentState = STATE_STAGE_MAP;
                    return;
                }
                break;
            case STATE_PAUSE_EQUIP:
                if (Player2.updateEquip()) {
                    initMenu(82, activeMenu);
                    currentState = STATE_PAUSE_MENU;
                    return;
                }
                break;
            case STATE_NAME_ENTRY:
                // After result entry, the high-score table is shown from its starting position.
                if (Player2.updateResult()) {
                    currentState = STATE_HIGH_SCORES;
                    Player2.resetResultPos();
                    return;
                }
                break;
            case STATE_ENDING_WAIT:
                return;

            case STATE_ENDING_ANIM: {
                // When the roll ends, tryUnlockAll decides whether an unlock detail screen comes
                // before result entry. The roll's images and strings are released either way.
                if (updateStaffRoll()) {
                    if (Player2.tryUnlockAll()) {
                        currentState = STATE_UNLOCK_DETAIL;
                    } else {
                        currentState = STATE_NAME_ENTRY;
                        Player2.initResult(Player2.isHighScore());
                    }
                    unloadStaffRoll();
                    return;
                }
                break;
            }
            case STATE_UNLOCK_DETAIL:
                if (Player2.updateDetail()) {
                    currentState = STATE_NAME_ENTRY;
                    Player2.initResult(Player2.isHighScore());
                    return;
                }
                break;
            case STATE_OPTIONS:
                updateOptions();
                // Backing out stores the settings and puts the pause cursor back on the options
                // item.
                if (KeyState.isJustPressed(262144)) {
                    initMenuAt(82, activeMenu, PAUSE_ITEM_OPTIONS);
                    currentState = STATE_PAUSE_MENU;
                    saveSettings();
                    return;
                }
                break;
            case STATE_HELP:
                updateHelp();
                // Holding down or up scrolls the help text.
                Draw.updateScroll(KeyState.isHeld(KeyState.dpadDownMask), KeyState.isHeld(KeyState.dpadUpMask));
                
                if (KeyState.isJustPressed(262144)) {
                    initMenuAt(82, activeMenu, PAUSE_ITEM_HELP);
                    currentState = STATE_PAUSE_MENU;
                    return;
                }
                break;
            case STATE_GAMEOVER_WAIT:
                return;
            case STATE_CONFIRM_OVERWRITE: {
                // Yes goes on to the difficulty menu; no and back both return to the
                // new-or-continue choice.
                switch (handleMenu()) {
                    case 0:
                        currentState = STATE_DIFFICULTY;
                        initMenuAt(13, MENU_DIFFICULTY, 1);
                        break;
                    case 1:
                    case 1000:
                        currentState = STATE_NEW_OR_CONTINUE;
                        initMenuAt(-1, MENU_NEW_OR_CONTINUE, 1);
                        break;
                    default:
                        break;
                }
                return;
            }
            case STATE_STAGE_LIST:
                // A true result leads to the difficulty menu, which in challenge mode then loads
                // the picked stage straight away.
                if (StageManager.handleMenuInput()) {
                    currentState = STATE_DIFFICULTY;
                    initMenuAt(13, MENU_DIFFICULTY, 1);
                    return;
                }
                if (KeyState.isJustPressed(262144)) {
                    currentState = STATE_PLAY_MENU;
                    initMenu(-1, Screen.playMenuItems);
                    return;
                }
                if (KeyState.isJustPressed(KeyState.starMask)) {
                    // Weapon ammo is reset before the equip screen opens, as on the way into
                    // challenge mode.
                    Player2.initWeaponAmmo();
                    currentState = STATE_EQUIP;
                    Player2.initEquip();
                    return;
                }
                break;
            case STATE_NEW_BEST:
                // Any of the three confirm masks saves the scores and returns to the stage list.
                if (KeyState.isJustPressed(0x20000 | KeyState.fireMask | 0x40000)) {
                    currentState = STATE_STAGE_LIST;
                    Player2.saveScores();
                    return;
                }
                break;
            case STATE_ARCADE_CONFIRM:
                return;
            case STATE_SHOP:
                // A false result from ShopMenu.update leads back to the play menu.
                if (!ShopMenu.update()) {
                    currentState = STATE_PLAY_MENU;
                    initMenu(-1, Screen.playMenuItems);
                    return;
                }
                break;
            case STATE_CONFIRM_TITLE: {
                // Yes leaves the scene through switchTo(3); no and back return to the pause menu
                // with the cursor on the title item.
                switch (handleMenu()) {
                    case 0:
                        switchTo(3);
                        break;
                    case 1:
                        initMenuAt(82, activeMenu, PAUSE_ITEM_TITLE);
                        currentState = STATE_PAUSE_MENU;
                        break;
                    case 1000:
                        initMenuAt(82, activeMenu, PAUSE_ITEM_TITLE);
                        currentState = STATE_PAUSE_MENU;
                        break;
                    default:
                        break;
                }
                return;
            }
            case STATE_HIGH_SCORES:
                if (KeyState.isJustPressed(0x20000 | KeyState.fireMask | 0x40000)) {
                    switchTo(3);
                    return;
                }
                break;
            case STATE_PAUSE_SHOP:
                if (!ShopMenu.update()) {
                    initMenuAt(82, activeMenu, PAUSE_ITEM_SHOP);
                    currentState = STATE_PAUSE_MENU;
                    return;
                }
                break;
            case STATE_INTERRUPTED: {
                // The boolean result is not needed here, because updateResumeMenu sets
                // currentState itself.
                updateResumeMenu();
                return;
            }
            case STATE_STORY_SCROLL:
                // Moves one pixel up per frame, or two while fire is held.
                storyScrollY -= 1;
                if (KeyState.isHeld(KeyState.fireMask)) {
                    storyScrollY -= 1;
                }
                
                // The shift binds before >=, so the test is y + h >= (320 - h) >> 1. With h = 280
                // the scroll runs from 300 until y drops below -260, which takes 561 frames at
                // normal speed. Key 131072 ends it at once, and either way the stage loads through
                // STATE_INIT.
                if (storyScrollY + storyTextHeight >= 320 - storyTextHeight >> 1 && !KeyState.isJustPressed(131072)) {
                    // Mask 262144 returns to the play menu instead of loading.
                    if (KeyState.isJustPressed(262144)) {
                        currentState = STATE_PLAY_MENU;
                        initMenu(-1, Screen.playMenuItems);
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
        // Each case draws the screen for the matching state in update.
        switch (currentState) {
            // Loading screens
            case STATE_INIT:
            case STATE_LOADING:
            case STATE_STAGE_INTRO:
                // The loading view is drawn only while loading is still in progress, and the
                // scroll is painted over it in all three states.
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
                paintMenuDefault(g);
                // The equip arrow is hidden on the nightmare stage, where the star key is ignored.
                if (!StageManager.isNightmareStage()) {
                    equipArrow.draw(g, 0, 0);
                }
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;

            case STATE_NOT_USED:
                return;

            // Stage name display
            case STATE_STAGE_NAME:
                // Layer B comes from loadStageName in enter and layer A from STATE_STAGE_INTRO;
                // both are drawn over a full white screen.
                g.setColor(0xFFFFFF);
                Draw.fillRect(g, 0, 0, 240, 320);
                stageNameLayerA.draw(g, 0, 0);
                stageNameLayerB.draw(g, 0, 0);
                return;
            case STATE_DIFFICULTY:
            case STATE_PROLOGUE_CONFIRM:
            case STATE_PLAY_MENU:
            case STATE_NEW_OR_CONTINUE:
            case STATE_CONFIRM_OVERWRITE:
            case STATE_CONFIRM_TITLE:
                paintTitle(g);
                paintMenuDefault(g);
                paintSoftKeys(g);
                return;
            case STATE_STAGE_MAP:
                paintTitle(g);
                StageManager.drawStageSelect(g);
                equipArrow.draw(g, 0, 0);
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;
            case STATE_EQUIP:
            case STATE_PAUSE_EQUIP:
                paintTitle(g);
                Player2.drawEquip(g);
                return;

            // End dialog
            case STATE_NAME_ENTRY:
                paintTitle(g);
                Player2.drawResultScreen(g);
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;
            case STATE_ENDING_ANIM:
                g.setColor(0);
                Draw.fillRect(g, 0, 0, 240, 320);
                paintEnding(g);
                return;
            case STATE_UNLOCK_DETAIL:
                paintTitle(g);
                Player2.drawDetail(g);
                return;
            case STATE_OPTIONS:
                paintTitle(g);
                paintMenuDefault(g);
                paintOptions(g);
                paintSoftKeys(g);
                return;
            case STATE_HELP:
                paintHelp(g);
                paintSoftKeys(g);
                return;
            case STATE_GAMEOVER_WAIT:
                return;
            case STATE_STAGE_LIST:
                paintTitle(g);
                StageManager.drawLevelSelect(g);
                equipArrow.draw(g, 0, 0);
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;
            case STATE_NEW_BEST:
                paintTitle(g);
                StageManager.drawEndingSelect(g);
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;
            case STATE_ARCADE_CONFIRM:
                return;
            case STATE_SHOP:
            case STATE_PAUSE_SHOP:
                paintTitle(g);
                drawLabel(g, 8, 120, TextLayout.LINE_OFFSET >> 1);
                setSoftKeys(-1, 1);
                ShopMenu.draw(g, 60);
                Player2.drawCoins(g);
                paintSoftKeys(g);
                return;
            case STATE_HIGH_SCORES:
                paintTitle(g);
                Player2.drawTitle(g);
                setSoftKeys(0, 1);
                paintSoftKeys(g);
                return;
            case STATE_INTERRUPTED:
                paintResumeMenu(g);
                return;
            case STATE_STORY_SCROLL:
                paintTitle(g);
                g.setColor(0xFFFFFF);
                // The clip window is h pixels tall and centred vertically, for example 20 to 300
                // for h = 280, so lines outside it are hidden. The full-screen clip is restored
                // afterwards.
                g.setClip(0, 320 - storyTextHeight >> 1, 240, storyTextHeight);
                // Text starts at x 20 and is 200 wide, the width it was wrapped to in enter.
                Draw.drawLines(g, storyText, 20,
                        storyScrollY, 200, storyText.length * TextLayout.lineHeightPadded);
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
        // Unloads the stage and the shared game data, then asks for garbage collection to free the
        // memory.
        StageManager.unloadStage();
        GameObject.resetCommonData();
        System.gc();
    }

    public final void enter() {
        // Loads the stage-name sprite, the equip arrow that paint draws in several states, menu
        // images and tips, so it must run before those states are painted. The story text is
        // static and is loaded only on the first call.
        loadStageName();
        
        equipArrow = Sprite.load("/equip_arrow.dat")[0].createAnimator(0, true, 0);
        Player2.loadMenuImages();
        StageManager.loadTips();
        
        if (storyText == null) {
            storyText = Draw.wrapText(Draw.loadText("/story")[0], 200);
            // Height is the line count times the padded line height, capped at 280 so the clip
            // window keeps at least 20 pixels above and below on the 320-pixel screen.
            storyTextHeight = storyText.length * TextLayout.lineHeightPadded;
            
            if (storyTextHeight > 280) {
                storyTextHeight = 280;
            }
        }
    }

    /**
     * Leaves the pause and interrupt menus as they are. From play it opens the pause menu directly
     * when the same conditions as the pause key allow. From any other state, or when play cannot
     * be paused, it shows the resume menu and stores the state in pendingState.
     */
    public final void pause() {
        audio.setEnabled(true);
        
        if (currentState == STATE_PAUSE_MENU || currentState == STATE_INTERRUPTED) {
            return;
        }
        
        switch (currentState) {
            case STATE_PLAYING:
                if (!GameObject.isCountingDown() && !StageManager.isEndingStage() && !StageManager.isWakeupStage()) {
                    GameObject.resetEffects();
                    initMenu(82, activeMenu);
                    currentState = STATE_PAUSE_MENU;
                    return;
                }
                break;
            default:
                break;
        }
        
        // This replaces the state's own menu, which is why resumeState rebuilds it later.
        initMenu(82, resumeMenu);
        pendingState = currentState;
        currentState = STATE_INTERRUPTED;
    }

    public final void resume() {
    }

    // ========== Helper Methods ==========

    private void loadStageName() {
        // Only frame 0 of the stage-name sprite is created here; the frame for the current stage
        // is created when the intro scroll ends.
        stageNameSprite = Sprite.load("/stage_name.dat")[0];
        stageNameLayerB = stageNameSprite.createAnimator(0, true, 0);
    }

    public final void paintResumeMenu(Graphics g) {
        paintTitle(g);
        paintMenuDefault(g);
        setSoftKeys(0, 1);
        paintSoftKeys(g);
    }

    public final boolean updateResumeMenu() {
        int selected;
        
        // Resumes when the menu returns 0 or 1000, or when any of the three confirm masks is
        // pressed; otherwise it stays interrupted and returns false. handleMenu runs once per
        // call, before the key test.
        if ((selected = handleMenu()) != 0 && selected != 1000 && !KeyState.isJustPressed(KeyState.fireMask | 0x20000 | 0x40000)) {
            return false;
        }
        
        // The saved state is restored and its menu rebuilt, since the resume menu replaced it.
        currentState = pendingState;
        resumeState();
        return true;
    }

    /**
     * Draw order sets the layering: world first, then back layer, scene, effect slots, border,
     * room mask, ambient effects, quick-time event, HUD, dialogs, and finally flash and result on
     * top. While the stage is paused, only the world, HUD and dialog are drawn.
     */
    private static void paintGame(Graphics g) {
        StageManager.drawWorld(g);
        
        if (StageManager.isPaused()) {
            GameObject.renderHud(g);
            MessageDialog.draw(g);
            return;
        }
        
        GameObject.renderBackLayer(g);
        MenuScreen.draw(g);
        GameObject.renderScene(g);
        EffectSlot.drawAll(g);
        MenuScreen.drawOverlay(g);
        StageManager.drawBorder(g);
        StageManager.drawRoomMask(g);
        EffectManager.paint(g);
        QuickTimeEvent.draw(g);
        GameObject.renderHud(g);
        MessageDialog.draw(g);
        StageManager.drawFlash(g);
        GameObject.renderResult(g);
    }

    /**
     * Prepares every resource the staff roll uses and puts the roll in mode 0.
     */
    private void loadStaffRoll() {
        Sprite[] ending;
        
        // If the sprite file fails to load, the method stops with endingLayerB still null, and
        // paintEnding then draws nothing.
        if ((ending = Sprite.load("/oe.dat", new boolean[] { false, false, true, false })) == null) {
            return;
        }
        
        endingLayerA = ending[2].createAnimator(1, true, 0);
        endingLayerB = ending[2].createAnimator(0, true, 0);
        
        endingLines = Draw.loadText("/staffString");
        endingLineIndex = 0;
        // Only the current line is wrapped, to the full 240-pixel width, and kept in
        // Screen.wrappedLines for paintEnding.
        Screen.wrappedLines = Draw.wrapText(endingLines[endingLineIndex], 240);
        
        // For example, 8 lines give 80 frames each and 640 in total; 7 lines give 91 each and 637
        // in total.
        endingLineDuration = 640 / endingLines.length;
        // The opening pose holds for 20 frames before the first line appears.
        displayTimer = 20;
        endingScrollOffset = 0;
        
        try {
            // A failed image load is printed and leaves the image null, and paintEnding skips a
            // null background.
            endingBackgroundImage = Image.createImage("/ending_stage1.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            Image playerImage = Image.createImage("/a/player.png");
            endingSprite1 = new Sprite(playerImage, "/a/player_02").createAnimator(0, true, 0);
            endingSprite2 = new Sprite(playerImage, "/a/player_03").createAnimator(8, true, 0);
            endingShadow = new Sprite("/a/shadow").createAnimator(0, false, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        endingScrollMode = 0;
    }

    /**
     * Returns true when the roll is finished or skipped. The timer is decremented before the mode
     * check, so each line lasts exactly endingLineDuration calls.
     */
    private boolean updateStaffRoll() {
        if (displayTimer > 0) {
            displayTimer--;
        }
        
        switch (endingScrollMode) {
            case 0:
                if (displayTimer == 0) {
                    displayTimer = endingLineDuration;
                    endingScrollMode = 1;
                }
                break;
                
            case 1:
                if (displayTimer == 0) {
                    // The last line ends the roll once its own timer runs out.
                    if (endingLineIndex >= endingLines.length - 1) {
                        return true;
                    }
                    endingLineIndex++;
                    Screen.wrappedLines = Draw.wrapText(endingLines[endingLineIndex], 240);
                    displayTimer = endingLineDuration;
                }
                
                // Wrapping at -10240, which is -160 pixels after >> 6, matches the 160-pixel
                // spacing of the background copies, so the jump back is not visible.
                endingScrollOffset -= 32;
                if (endingScrollOffset < -10240) {
                    endingScrollOffset += 10240;
                }
                
                // Mask 262144 skips the rest of the roll.
                if (KeyState.isJustPressed(262144)) {
                    return true;
                }
                break;
            default:
                break;
        }
        
        return false;
    }

    private void paintEnding(Graphics g) {
        // Nothing is drawn if loadStaffRoll stopped before creating the layers.
        if (endingLayerB == null) {
            return;
        }
        
        switch (endingScrollMode) {
            case 0:
                endingLayerB.draw(g, 0, 0);
                // The shadow and the two player sprites share one point, so later draws cover
                // earlier ones, and layer A is drawn last over all of them.
                endingShadow.draw(g, 209, 243);
                endingSprite2.draw(g, 209, 243);
                endingSprite1.draw(g, 209, 243);
                endingLayerA.draw(g, 0, 0);
                return;
                
            case 1:
                endingLayerB.draw(g, 0, 0);
                endingShadow.draw(g, 209, 243);
                endingSprite2.draw(g, 209, 243);
                endingSprite1.draw(g, 209, 243);
                
                if (endingBackgroundImage != null) {
                    // Offset >> 6 lies between -160 and 0, so copies at that y plus 0, 160 and 320
                    // cover the 320-pixel screen whatever the offset.
                    for (int i = 0; i < 3; i++) {
                        Draw.drawImage(g, endingBackgroundImage, 0,
                                (endingScrollOffset >> 6) + 160 * i, 20);
                    }
                }
                
                endingLayerA.draw(g, 0, 0);
                g.setColor(0xFFFFFF);
                
                // Wrapped lines are drawn 24 pixels apart starting at y 120, at x 160.
                for (int i = 0; i < Screen.wrappedLines.length; i++) {
                    Draw.drawText(g, Screen.wrappedLines[i],
                            160, 120 + 24 * i + 0, 17);
                }
                
                // A fixed label at the bottom-right point (239, 319), shown only in mode 1.
                Draw.drawText(g, "\u8df3\u8fc7", 239, 319, 40);
                break;
            default:
                break;
        }
    }

    /**
     * Drops every staff-roll reference so the images can be collected, then requests collection.
     */
    private void unloadStaffRoll() {
        endingLayerA = null;
        endingLayerB = null;
        endingBackgroundImage = null;
        endingLines = null;
        endingSprite1 = null;
        endingSprite2 = null;
        endingShadow = null;
        
        System.gc();
    }

    /**
     * Rebuilds the menu or screen setup for the state just restored, using the same arguments each
     * state uses on first entry; states that keep no menu need nothing here.
     */
    private void resumeState() {
        switch (currentState) {
            case STATE_PAUSE_MENU:
                initMenu(82, activeMenu);
                return;
            case STATE_DIFFICULTY:
                initMenuAt(13, MENU_DIFFICULTY, 1);
                return;
            case STATE_PROLOGUE_CONFIRM:
                initMenuAt(112, Screen.yesNoItems, 1);
                return;
            case STATE_PLAY_MENU:
                initMenu(-1, Screen.playMenuItems);
                return;
            case STATE_NEW_OR_CONTINUE:
                initMenuAt(-1, MENU_NEW_OR_CONTINUE, 1);
                return;
            case STATE_EQUIP:
            case STATE_PAUSE_EQUIP:
                Player2.initEquip();
                return;
            case STATE_OPTIONS:
                initOptions();
                return;
            case STATE_CONFIRM_OVERWRITE:
                initMenuAt(69, Screen.yesNoItems, 1);
                return;
            case STATE_CONFIRM_TITLE:
                initMenuAt(84, Screen.yesNoItems, 1);
                return;
            case STATE_HIGH_SCORES:
                Player2.resetResultPos();
                break;
            default:
                break;
        }
    }
}
