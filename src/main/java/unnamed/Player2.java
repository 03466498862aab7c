/*
 * Runs the player character of a path-based shooter, and keeps as static state the weapons, ammo,
 * equip screen, result screens and saved records. Each tick, update() advances a state machine
 * keyed on stateCode: walking a path, holding during a timed action, returning, the weapon menu,
 * death, or attacking. In the attack state, tickCooldown clears the remembered best target,
 * tryTarget scores a candidate against the aim arc, and fire commits one shot, so the three must
 * run in that order. drawPlayer and drawHud read the same action and menu fields that update
 * changes. The static methods drive the equip and result screens and read and write SaveStore
 * records 2, 3 and 4 plus a shared settings stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 extends PathMover {
  /**
   * Stamina in the same 1/64 fixed point as hp, capped at 6144. Running in mode 2 drains 48 per
   * tick, other states regain 32 per tick, and a melee strike costs 768. A full bar therefore
   * lasts 128 running ticks and needs 192 ticks to refill from empty.
   */
  private int stamina;
  /**
   * Stamina as of the previous drawHud call; comparing it with the current value picks the falling
   * or rising gauge-edge animation.
   */
  private int lastStamina;
  /**
   * Set to 42 when hit and counted down in updateHeading; while it is positive, turnSpeed drops
   * from 15 to 10.
   */
  private int hitFlashTimer;
  /**
   * Start edge of the aim arc in degrees, kept in 0..359; the arc spans baseHeading degrees from
   * here, so its centre is aimHeading + baseHeading/2.
   */
  public int aimHeading;
  /**
   * Degrees added to or removed from aimHeading per tick while a turn key is held.
   */
  private int turnSpeed;
  /**
   * Width in degrees of the current weapon's aim arc, copied from column 0 of weaponTable; it is
   * static because selectWeapon needs the old width to recentre the arc.
   */
  private static int baseHeading;
  /**
   * Scratch lines rebuilt on every isInAttackArc call to bound the arc; they are kept as fields so
   * no objects are allocated per test.
   */
  private LineEquation leftRay;
  private LineEquation rightRay;
  /**
   * Ticks left in the firing pose, loaded from fireDelays and decremented once per draw.
   */
  private byte fireTimer;
  /**
   * Firing-pose length per weapon type (column 4 of weaponTable); for example type 2 keeps the
   * pose for 9 draws.
   */
  private static final byte[] fireDelays;
  /**
   * One row per weapon id 0..15: [0] arc width in degrees, [1] cooldown added after a shot, [2]
   * damage, [3] ammo type, [4] weapon type. Row 0 {40,192,64,0,0}, for example, gives a 40 degree
   * arc, a cooldown of 192 that tickCooldown clears in 3 ticks at 64 per tick, and 64 damage. Type
   * 2 hurts every target in the arc, and type 4 spawns an area blast.
   */
  private static final int[][] weaponTable;
  /**
   * Id of the equipped weapon; it starts at -1 so that the first constructed player falls through
   * to equippedWeapons[0].
   */
  private static byte weaponIndex;
  /**
   * Ammo counts per ammo type that carry over between normal stages. Index 0 holds -1, which fire
   * never decrements because it only decrements counts above 0. It also never equals 0, so ammo
   * type 0 never runs out.
   */
  private static int[] weaponAmmoDefaults;
  /**
   * Refilled to weaponAmmoMax and used directly as weaponAmmo in nightmare or challenge play, so
   * those runs never touch the carried-over counts.
   */
  private static int[] weaponAmmoBuffer;
  /**
   * The live ammo counts; initWeaponAmmo points it either at weaponAmmoBuffer or at a fresh copy
   * of weaponAmmoDefaults.
   */
  private static int[] weaponAmmo;
  /**
   * When set, loadCoins and saveCoins swap weaponAmmoMax for the table with doubled limits, and
   * the flag is persisted in record 4.
   */
  public static boolean goldUnlocked;
  public static boolean silverUnlocked;
  /**
   * Stamina drain (running and melee) is skipped only when both bonusFlag and silverUnlocked are
   * true.
   */
  public static boolean bonusFlag;
  /**
   * Ammo cap per ammo type, used to refill in resetWeaponAmmo and initWeaponAmmo and shown on the
   * equip screen.
   */
  private static int[] weaponAmmoMax;
  private static Sprite playerSprite;
  private static Sprite playerSprite3;
  private static Animator playerAnim;
  private static Animator playerAnim3;
  private static Animator shadowAnim;
  private static Animator actionAnim;
  private static Animator stunAnim;
  /**
   * Upper-body action. 0 aims and 1 fires. 2 is set by takeDamage and 3 by a melee strike in
   * tryTarget. 4 comes from pressing up during 2. 5, 6, 7 and 9 are the exhausted poses chosen by
   * weapon type when stamina hits 0 (isBusy). 8 is death. States 2 and above index actionFrames at
   * actionState - 2.
   */
  private byte actionState;
  /**
   * Eight-way direction of the arc centre, recomputed each draw and used as the frame offset of
   * the upper-body animation.
   */
  private byte aimDir;
  /**
   * Sequence ids in actionAnim for the action states 2..8; index 2 is also the pose while
   * returning (stateCode 2) and index 6 the death pose.
   */
  private static final byte[] actionFrames;
  /**
   * Per weapon type, the base upper-body sequence for actionState 0 and for actionState 1; aimDir
   * 0..7 is added to pick the direction.
   */
  private static final byte[][] animFrames;
  /**
   * Base leg sequence for each movement mode; the eight-way angle is added to it.
   */
  private static final byte[] modeFrames;
  /**
   * Speed per movement mode: 0 stands still, 1 walks at 128, 2 runs at 200.
   */
  private static final int[] modeSpeeds;
  /**
   * Rows of {squared-distance limit, target score bonus}; the first row whose limit is at least
   * the distance applies. A distance of 2000 falls under 3600 and scores 5, and anything beyond
   * 25600 scores 0.
   */
  private static final int[][] distanceBonus;
  /**
   * Drives update and drawPlayer. 0 is player-controlled path walking and 1 holds during a timed
   * action. 2 returns to the saved point and 3 is suspended by onExit/onEnter. 4 is the weapon
   * menu or unlock detail, and 5 has reached a move target. 6 is idle and 7 dead. 8 attacks a
   * collided object, and 9 is the automatic walk-in before the first path arrival.
   */
  private byte stateCode;
  /**
   * stateCode to restore when the weapon menu, the unlock detail, or an onExit/onLeave pair
   * finishes.
   */
  private byte savedState;
  /**
   * Shared countdown for both the final result screen and the unlock detail hold, so those two
   * screens must not run at the same time.
   */
  private static byte phaseTimer;
  /**
   * Draw calls left in actionState 4; it is set to 24 and the state ends at 0.
   */
  private int punchFrames;
  /**
   * Draw calls left in an exhausted pose; it is set to 14, and at 0 the player drops back to
   * walking mode 1.
   */
  private int hurtFrames;
  /**
   * Best target found by tryTarget during the current tick, with its squared distance and score;
   * tickCooldown clears all of these, and fire consumes them.
   */
  private GameObject targetEnemy;
  private int targetDist;
  private int targetScore;
  /**
   * Set when a type 2 weapon has already dealt damage this tick, so fire still spends ammo and
   * starts cooldown without a single chosen target.
   */
  private boolean targetHit;
  /**
   * Weapon cooldown reduced by 64 per tick; firing is allowed once it is 0 or below, and any
   * negative remainder is kept when the next shot adds to it.
   */
  private int attackCooldown;
  /**
   * Ticks left in a melee strike; it is set to 5, blocks movement and a second melee, and keeps
   * actionState 3 alive.
   */
  private int meleeTimer;
  /**
   * Set by fire and cleared by the next drawPlayer, so a tracer shows for exactly one frame per
   * shot; coordinates are in pixels.
   */
  private boolean shotLineVisible;
  private int shotStartX;
  private int shotStartY;
  private int shotEndX;
  private int shotEndY;
  /**
   * Counts shots between sounds: the first shot plays and sets 4, then later shots count it down,
   * so the sound repeats on every fourth shot (shots 1, 5, 9...).
   */
  private int soundCounter;
  private static final byte[] soundIds;
  /**
   * Rows of {squared-distance limit, extra degrees per side}; targets within 900 get the arc
   * widened by 30 degrees on each side, within 3600 by 15, otherwise by 5.
   */
  private static final int[][] arcTable;
  /**
   * Four counters that must all be satisfied before a timed action ends: [0] kills left among
   * objects owned by onDoneCallback, [1] hp (in cells) the focus object must fall to, and [2] and
   * [3] counters lowered by tickEffectC and tickEffectD.
   */
  private int[] timedEffects;
  public boolean timedActive;
  /**
   * Delay in ticks between the timed-action conditions being met and control returning; it is set
   * to 16.
   */
  private int moveTimer;
  /**
   * Chest whose triggerNeighbours runs once when the timed action's conditions are met; it is also
   * the owner that kill counting matches against.
   */
  private Chest onDoneCallback;
  private boolean waitForFocus;
  /**
   * Weapon id whose detail panel update should show on the next tick, or -1 for none.
   */
  private static int pendingWeapon;
  /**
   * Movement mode saved by onExit and put back by onLeave.
   */
  private byte savedMode;
  public GameObject attackTarget;
  private Image bustImage;
  private static Image[] hudImages;
  private Sprite[] hudSprites;
  private static Sprite numberSprite;
  private Animator[] ammoDigits;
  private Animator spareNumber;
  private Animator reloadAnim;
  private Animator gaugeAnim;
  private Animator[] bulletAnims;
  private Animator rankAnim;
  private Animator rankProgressAnim;
  private static final String[] hudPaths;
  private static final String[] spritePaths;
  /**
   * Horizontal offset applied to the health and stamina bars; it copies how far slot 2 has slid
   * from its base, so the bars slide with the weapon menu.
   */
  private int shakeX;
  /**
   * Current x of the three weapon slots; they ease between slotBase and slotTargets as the menu
   * opens and closes.
   */
  private int[] slotX;
  /**
   * The slot array in use, which is the same array object as equippedWeapons or
   * equippedWeaponsOnline rather than a copy.
   */
  private byte[] slotWeapons;
  /**
   * X offset of the weapon-name banner: -240 is fully off screen and 0 is in place.
   */
  private int slideOffset;
  /**
   * Ticks left before the menu advances: 16 of browsing after each change, then 4 of blinking.
   */
  private int slideTimer;
  /**
   * Frames left to blink the lost health cells; at 0 drawHud lets displayedHp catch up with hp.
   */
  private int gaugeBlink;
  /**
   * While non-zero, the HUD ammo icon uses its reload sequence; drawHud clears it when that
   * animation ends.
   */
  private int reloadFlag;
  /**
   * Health as last shown; the gap between it and hp is drawn as blinking lost cells.
   */
  private int displayedHp;
  private int selectedSlot;
  /**
   * Weapon menu phase: 0 closed, 1 sliding in, 2 choosing, 3 blinking the choice, 4 sliding out, 5
   * unlock detail panel.
   */
  private byte menuState;
  /**
   * Combo rank 1..5, the points 0..7 inside it, and the ticks before one point decays; the rank
   * multiplies score in addScoreWeighted.
   */
  private int rank;
  private int rankProgress;
  private int rankTimer;
  /**
   * Decay interval in ticks per rank, indexed by rank - 1; higher ranks lose points faster, from
   * every 24 ticks at rank 1 to every 8 at rank 5.
   */
  private static final int[] rankThresholds;
  private static final int[] slotTargets;
  private static final int[] slotBase;
  private static int slotRowY;
  private static final int hpBarX;
  private static final int hpBarY;
  private static final int gaugeX;
  private static final int gaugeY;
  /**
   * Path index at which a hidden player becomes visible again; -100 is a sentinel that no
   * pathIndex reaches.
   */
  private byte reappearIndex;
  public boolean hidden;
  /**
   * When set, update walks straight to moveTargetX/Y instead of following the path, and on arrival
   * switches to stateCode 5.
   */
  private boolean hasMoveTarget;
  private int moveTargetX;
  private int moveTargetY;
  /**
   * Movement budget during which steerToward gets 90 instead of 0; it shrinks by the current speed
   * each tick, so 600 at speed 200 lasts 3 ticks.
   */
  private int holdTime;
  /**
   * Position saved when a timed action starts; returning goes back here, or to the current path
   * node if the player never moved.
   */
  private int savedX;
  private int savedY;
  /**
   * Ticks of stun; it is set to 160, reverses the turn keys, and shows the stun animation over the
   * player.
   */
  private int stunTimer;
  /**
   * Score collected this session through addScore; it becomes the first result row.
   */
  public int sessionKills;
  public int sessionBonus;
  public int sessionTime;
  public boolean firstClear;
  public boolean noDeath;
  /**
   * Hits taken this session; the result screen's time bonus shrinks as it grows.
   */
  public int hitCount;
  public static int totalScore;
  public static int totalDeaths;
  public static int gameCoins;
  public static int displayedCoins;
  public static int challengeScore;
  /**
   * Phase of the per-stage result animation in drawResult; phase 6 means finished.
   */
  private byte resultPhase;
  private byte resultTimer;
  /**
   * Values currently shown on the four result rows; they count toward resultTargets during phase
   * 5.
   */
  private int[] resultScores;
  private int[] resultTargets;
  /**
   * Horizontal positions of result, record and title rows, shared by several screens; each screen
   * resets them before use.
   */
  private static int[] resultOffsets;
  private static final int[] resultRowY;
  private static final int[] resultIconIds;
  private int resultSum;
  /**
   * Source rectangles {x, y, w, h} in the stamp image for the frames drawn by drawRectFrame.
   */
  private static int[][] hudRects;
  /**
   * Equip screen phase: 0 resets panel positions, 1 to 3 slide panels in by pairs, 4 seeds the
   * preview, 5 chooses a slot, 6 chooses from the list.
   */
  private static byte equipState;
  private static final String[] gunImagePaths;
  private static final String[] equipImagePaths;
  private static Image[] menuImages;
  private static Image[] equipSelImages;
  private static final int[][] equipTargetPos;
  private static final int[][] equipStartPos;
  private static final int[][] equipRects;
  private static final int[][] detailLabelPos;
  private static int[][] equipPos;
  /**
   * Choices listed for the slot under gunCursor; -1 entries stand for emptying the slot.
   */
  private static byte[] equipList;
  private static Image gunNameImage;
  private static Image gunPicImage;
  private static Image gunIconImage;
  private static Image bulletIconImage;
  private static Image gunInfoFontImage;
  private static int gunCursor;
  private static int itemCursor;
  /**
   * Index of the first visible list row; at most 8 rows are shown.
   */
  private static int itemScroll;
  private static int previewGun;
  /**
   * Animated stat values in the gun info panel; each step moves them toward the previewed gun's
   * real stats.
   */
  private static int[] upgradeLevels;
  private static byte[] ownedWeapons;
  private static byte[] equippedWeapons;
  private static byte[] equippedWeaponsOnline;
  /**
   * Copy of equippedWeapons taken when the equip screen opens, so leaving saves only if a slot
   * changed.
   */
  private static byte[] equippedBackup;
  public static final String[] gunNames;
  private static Image numberFont;
  /**
   * Number of stages, which sizes the per-stage record arrays and is written into record 3.
   */
  private static final int stageCount;
  private static int[] bestScores;
  private static byte[][] bestNames;
  private static byte[] bestModes;
  private static int[] stageBestScores;
  private static byte[][] kidNames;
  private static byte[] stageBestModes;
  /**
   * Three letters being entered on the name screen, each 0..26, where 26 draws nothing.
   */
  private static byte[] nameBuffer;
  /**
   * Phase of the end-of-game result screen in updateResult.
   */
  private static byte resultState;
  private static final int[] menuRowY;
  private static final int[] menuIcons;
  private static byte menuIndex;
  private static boolean isFinalResult;
  private static final short[] titleX;
  private static final byte[] titleIcons;
  private static int titleRowY;
  private static int titleOffset;
  private static boolean titleSkipped;
  /**
   * Unlock detail phase: 0 slides in, 1 holds for 30 ticks, 2 slides out, 3 done; it starts at 3
   * so drawDetail draws nothing until setPreviewGun runs.
   */
  private static byte detailState;
  private static final byte[] summaryIds;
  private static final int[] summaryRowY;
  private static final byte[] recordIds;
  private static final int[] recordRowY;
  /**
   * Per difficulty, the total scores that reach tier 1 and tier 2; a second value of -1 means that
   * difficulty has no tier 2.
   */
  private static int[][] tierThresholds;

  /**
   * Creates a player with full stamina and health, a weapon chosen for the stage type, and loaded
   * sprites. It starts in stateCode 9, running automatically along the path at mode 2 until
   * onPathArrive hands control over through respawn.
   */
  public Player2(int x, int y) {
    super(x, y);
    stamina = 6144;
    lastStamina = this.stamina;
    hitFlashTimer = 0;
    aimHeading = 0;
    turnSpeed = 15;
    fireTimer = 0;
    actionState = 0;
    targetEnemy = null;
    targetDist = Integer.MAX_VALUE;
    targetScore = 0;
    targetHit = false;
    attackCooldown = 0;
    meleeTimer = 0;
    shotLineVisible = false;
    timedEffects = new int[4];
    timedActive = false;
    moveTimer = 0;
    onDoneCallback = null;
    waitForFocus = false;
    bustImage = null;
    shakeX = 0;
    // Copies the base positions so that easing the slots never writes into slotBase.
    slotX = new int[]{ slotBase[0], slotBase[1], slotBase[2] };
    slotWeapons = new byte[3];
    // The name banner starts fully off screen to the left.
    slideOffset = -240;
    gaugeBlink = 0;
    reloadFlag = 0;
    displayedHp = 0;
    selectedSlot = 0;
    menuState = 0;
    rank = 1;
    reappearIndex = -100;
    hasMoveTarget = false;
    holdTime = 0;
    stunTimer = 0;
    sessionKills = 0;
    sessionBonus = 0;
    sessionTime = 0;
    firstClear = true;
    noDeath = false;
    hitCount = 0;
    resultPhase = 0;
    resultTimer = 0;
    resultScores = new int[4];
    resultTargets = new int[4];
    leftRay = new LineEquation();
    rightRay = new LineEquation();
    pathId = 0;
    // Must run before the weapon checks below, which read weaponAmmo.
    initWeaponAmmo();
    // Nightmare stages always start with weapon 0. Elsewhere the current weapon is kept if it is
    // still in a slot, and the initial -1 falls through to slot 0.
    if (StageManager.isNightmareStage()) {
      selectWeapon(0);
    } else {
      boolean notEquipped = true;
      if (weaponIndex >= 0) {
        for (int i = 0; i < equippedWeapons.length; i++) {
          if (equippedWeapons[i] == weaponIndex) {
            notEquipped = false;
            break;
          }
        }
      }
      if (notEquipped) {
        selectWeapon(equippedWeapons[0]);
      }
    }
    needsRedraw = true;
    // The sprites are shared and built once; a failed load is ignored, which leaves them null.
    try {
      Image playerImage = Image.createImage("/a/player.png");
      if (playerSprite == null) {
        playerSprite = new Sprite(playerImage, "/a/player_02");
        playerAnim = new Animator(playerSprite);
      }
      if (playerSprite3 == null) {
        playerSprite3 = new Sprite(playerImage, "/a/player_03");
        playerAnim3 = new Animator(playerSprite3);
      }
      if (actionAnim == null) {
        actionAnim = new Animator(new Sprite(playerImage, "/a/player_01"));
      }
      if (stunAnim == null) {
        stunAnim = new Sprite("/a/xuanyun").createAnimator(0, true, 0);
      }
    } catch (Exception e) {
    }
    // Rebuilt for every player, unlike the sprites above, so each life starts from a fresh shadow
    // sequence.
    shadowAnim = GameObject.shadowData.createAnimator(0, false, 0);
    loadImages();
    GameObject.fireEffectData.createAnimator();
    super.mode = 2;
    super.speed = modeSpeeds[super.mode];
    super.hp = 768;
    this.displayedHp = 768;
    stateCode = 9;
    MenuScreen.setActive(false);
    sessionKills = 0;
    challengeScore = 0;
    TextTable.invincibleEnabled = false;
    // If the chosen weapon has no ammo left, switches to whatever weapon is in slot 0 of the slot
    // set for this stage type.
    int ammoType = weaponTable[weaponIndex][3];
    if (weaponAmmo[ammoType] == 0) {
      if (!StageManager.isNightmareStage()) {
        slotWeapons = equippedWeapons;
      } else {
        slotWeapons = equippedWeaponsOnline;
      }
      if (slotWeapons[0] >= 0) {
        selectWeapon(slotWeapons[0]);
      }
    }
  }

  /**
   * Picks the ammo counts for the coming run. Nightmare and challenge runs share a buffer refilled
   * to the cap, and nightmare also resets its slots to weapon 0 alone. Other runs get a fresh copy
   * of the saved defaults, which saveAmmoDefaults later writes back.
   */
  public static void initWeaponAmmo() {
    if (StageManager.isNightmareStage()) {
      equippedWeaponsOnline[0] = 0;
      equippedWeaponsOnline[1] = -1;
      equippedWeaponsOnline[2] = -1;
    }
    if (StageManager.isNightmareStage() || GameObject.challengeMode) {
      for (int i = 0; i < weaponAmmoMax.length; i++) {
        weaponAmmoBuffer[i] = weaponAmmoMax[i];
      }
      weaponAmmo = weaponAmmoBuffer;
      return;
    }
    weaponAmmo = weaponAmmoDefaults;
    weaponAmmo = new int[weaponAmmoDefaults.length];
    for (int i = 0; i < weaponAmmoDefaults.length; i++) {
      weaponAmmo[i] = weaponAmmoDefaults[i];
    }
  }

  /**
   * Hands control to the player after the walk-in: mode 0 means standing still until the up key
   * raises the mode, and the camera starts following this player.
   */
  private void respawn() {
    super.mode = 0;
    super.speed = modeSpeeds[super.mode];
    stateCode = 0;
    MenuScreen.setActive(true);
    StageManager.setFollowTarget(this);
    StageManager.resetCamera();
  }

  /**
   * Keeps the ammo left after a normal run as the next run's starting counts; nightmare and
   * challenge ammo is never carried over.
   */
  public static void saveAmmoDefaults() {
    if (StageManager.isNightmareStage() || GameObject.challengeMode) {
      return;
    }
    for (int i = 0; i < weaponAmmo.length; i++) {
      weaponAmmoDefaults[i] = weaponAmmo[i];
    }
  }


  /**
   * Draws nothing while riding a cart or hidden.
   */
  public final void draw(Graphics graphics) {
    if (GameObject.ridingCart != null) {
      return;
    }
    if (hidden) {
      return;
    }
    drawPlayer(graphics);
  }

  /**
   * Draws the tracer, the shadow and a two-layer body: legs from playerAnim3 and arms from
   * playerAnim or actionAnim. It also advances the action timers that live in the draw path, so
   * those timers run at the draw rate.
   */
  public final void drawPlayer(Graphics graphics) {
    Point cam = StageManager.getCamera();
    if (shotLineVisible) {
      graphics.setColor(16776960);
      // World coordinates are 1/64 fixed point, while the tracer was stored in pixels, so only the
      // camera is subtracted.
      Draw.drawLine(graphics, shotStartX - cam.x, shotStartY - cam.y, shotEndX - cam.x, shotEndY - cam.y);
      shotLineVisible = false;
    }
    shadowAnim.draw(graphics, (super.x >> 6) - cam.x, (super.y >> 6) - cam.y);
    if (shadowAnim.ended) {
      shadowAnim.setSequence(0);
    }
    boolean loop = true;
    int weaponType = weaponTable[weaponIndex][4];
    switch (stateCode) {
      case 0:
      case 1:
      case 3:
      case 5:
      case 6:
      case 8:
      case 9: {
        if (actionState == 1) {
          loop = false;
        }
        // The arc centre turns into an eight-way direction; for example aimHeading 70 with a 40
        // degree arc centres on 90.
        this.aimDir = GameObject.angleToDirection(this.aimHeading + (baseHeading >> 1));
        // Circular distance between two of the 8 directions: aimDir 7 against angle 1 gives 6,
        // folded to 2.
        int diff = Math.abs(this.aimDir - super.angle);
        if (diff > 4) {
          diff = 8 - diff;
        }
        // While walking the path, the legs keep the walking direction and turn around (add 4 of 8)
        // once the aim is more than 90 degrees away. Standing still, they simply snap to the aim
        // once it is more than 45 degrees off.
        if (!timedActive && pathId >= 0 && super.mode != 0 && stateCode != 5) {
          if (diff > 2) {
            super.angle = (byte) ((super.angle + 4) % 8);
          }
        } else if (diff > 1) {
          super.angle = this.aimDir;
        }
        if (actionState >= 2) {
          boolean flip = false;
          byte dir = this.aimDir;
          // State 4 faces the movement heading instead of the aim, and state 4 and the exhausted
          // poses draw flipped.
          if (actionState == 4) {
            flip = true;
            dir = GameObject.angleToDirection(360 - super.heading);
            punchFrames--;
          } else if (isBusy()) {
            flip = true;
            hurtFrames--;
          }
          if (actionState == 8) {
            actionAnim.drawAction(graphics, actionFrames[6], (super.x >> 6) - cam.x, (super.y >> 6) - cam.y, false, 0);
          } else {
            drawFrame(graphics, actionAnim, actionFrames[actionState - 2], dir, flip);
          }
          // Every overlay but death ends with its animation; melee also ends when meleeTimer runs
          // out.
          if (actionAnim.ended && actionState != 8) {
            actionState = 0;
          }
          if (actionState == 3 && meleeTimer <= 0) {
            actionState = 0;
          }
          // Leaving an exhausted pose always drops to walking mode 1, so the player cannot resume
          // running straight away.
          if (isBusy() && hurtFrames <= 0) {
            actionState = 0;
            super.mode = 1;
            super.speed = modeSpeeds[super.mode];
          }
          if (actionState == 4 && punchFrames == 0) {
            actionState = 0;
          }
        } else {
          if (!timedActive && pathId >= 0 && super.mode != 0 && stateCode != 5) {
            playerAnim3.drawAction(graphics, modeFrames[super.mode] + super.angle, (super.x >> 6) - cam.x, (super.y >> 6) - cam.y, true, 0);
          } else {
            playerAnim3.drawAction(graphics, modeFrames[0] + super.angle, (super.x >> 6) - cam.x, (super.y >> 6) - cam.y, true, 0);
          }
          // Only actionState 0 or 1 reaches this branch, matching the two columns of animFrames.
          playerAnim.drawAction(graphics, animFrames[weaponType][actionState] + this.aimDir, (super.x >> 6) - cam.x, (super.y >> 6) - cam.y, loop, 0);
          // The firing pose ends on whichever comes first: the end of the animation or fireTimer
          // running out.
          if (actionState == 1) {
            fireTimer--;
            if (playerAnim.ended || fireTimer <= 0) {
              actionState = 0;
            }
          }
        }
        // The stun mark is drawn on top, after the body.
        if (stunTimer > 0) {
          stunAnim.draw(graphics, (super.x >> 6) - cam.x, (super.y >> 6) - cam.y);
          return;
        }
        break;
      }
      case 2:
        drawAt(graphics, actionAnim, actionFrames[2], true);
        return;
      // In the weapon menu the legs always stand; an action overlay replaces the arms, or else the
      // firing pose keeps counting down.
      case 4:
        playerAnim3.drawAction(graphics, modeFrames[0] + super.angle, (super.x >> 6) - cam.x, (super.y >> 6) - cam.y, true, 0);
        if (actionState >= 2) {
          actionAnim.draw(graphics, (super.x >> 6) - cam.x, (super.y >> 6) - cam.y);
          return;
        }
        if (actionState == 1) {
          loop = false;
        }
        playerAnim.drawAction(graphics, animFrames[weaponType][actionState] + this.aimDir, (super.x >> 6) - cam.x, (super.y >> 6) - cam.y, loop, 0);
        fireTimer--;
        if (!playerAnim.ended && fireTimer > 0) {
          break;
        }
        actionState = 0;
        return;
      case 7:
        actionAnim.drawAction(graphics, actionFrames[6], (super.x >> 6) - cam.x, (super.y >> 6) - cam.y, false, 0);
        break;
      default:
        break;
    }
  }

  /**
   * Advances the current stateCode one tick. Then, for every state, it opens a pending unlock
   * detail, forces a weapon switch when ammo is empty, updates the spatial grid, and reports the
   * aim to MenuScreen.
   */
  public final void update() {
    switch (stateCode) {
      case 0:
        updateHeading();
        handleInput();
        // Movement is frozen during timed actions, melee, the hit reaction and exhausted poses by
        // zeroing the velocity before moveStep.
        if (!timedActive && meleeTimer == 0 && actionState != 2 && !isBusy()) {
          if (hasMoveTarget) {
            targetX = moveTargetX;
            targetY = moveTargetY;
          } else {
            advanceOnPath();
          }
          steerToward(holdTime > 0 ? 90 : 0);
          if (holdTime > 0) {
            holdTime -= super.speed;
            if (holdTime < 0) {
              holdTime = 0;
            }
          }
        } else {
          velX = 0;
          velY = 0;
        }
        moveStep();
        // Only an exact match ends a direct move, so moveStep must land exactly on the target.
        if (hasMoveTarget && super.x == moveTargetX && super.y == moveTargetY) {
          hasMoveTarget = false;
          stateCode = 5;
          setMoveMode((byte) 0);
        }
        updateTransition();
        // Running drains stamina unless both unlock flags hold. Hitting 0 picks the exhausted pose
        // for the weapon type and drops to walking; the break skips regeneration while running.
        if (super.mode == 2 && !isBusy()) {
          if (!bonusFlag || !silverUnlocked) {
            stamina -= 48;
          }
          if (stamina <= 0) {
            punchFrames = 0;
            stamina = 0;
            switch (weaponTable[weaponIndex][4]) {
              case 0:
              case 1:
                actionState = 5;
                break;
              case 2:
              case 3:
                actionState = 6;
                break;
              case 4:
                actionState = 7;
                break;
              case 5:
                actionState = 9;
                break;
              default:
                break;
            }
            actionAnim.resetFrame();
            hurtFrames = 14;
            super.mode = 1;
            super.speed = modeSpeeds[super.mode];
          }
          break;
        }
        stamina += 32;
        if (stamina >= 6144) {
          stamina = 6144;
        }
        break;
      case 1:
        updateHeading();
        updateTransition();
        velX = 0;
        velY = 0;
        stamina += 32;
        if (stamina >= 6144) {
          stamina = 6144;
        }
        break;
      // On reaching the return point, the player goes back to holding in state 1 with the current
      // mode's speed.
      case 2:
        updateHeading();
        steer();
        moveStep();
        if (super.x == targetX && super.y == targetY) {
          stateCode = 1;
          super.speed = modeSpeeds[super.mode];
          actionState = 0;
        }
        break;
      case 4: {
        boolean settled = true;
        switch (menuState) {
          case 1:
            for (int i = 0; i < slotX.length; i++) {
              // Each slot closes about two thirds of its remaining gap plus 1 pixel per tick: 10
              // toward 80 moves to 57, 73, 78, then clamps at 80.
              int distance = slotTargets[i] - slotX[i];
              slotX[i] += distance * 2 / 3 + 1;
              if (slotX[i] >= slotTargets[i]) {
                slotX[i] = slotTargets[i];
              } else {
                settled = false;
              }
            }
            slideOffset = Draw.approach(slideOffset, 0, 2, 3);
            if (slideOffset != 0) {
              settled = false;
            }
            shakeX = slotX[2] - slotBase[2];
            if (settled) {
              menuState = 2;
              slideTimer = 16;
            }
            break;
          case 2:
            // The star key moves to the next slot that holds a weapon with ammo left. The search
            // ends because slot 0 only takes ammo-type-0 weapons, whose count of -1 is never 0.
            if (KeyState.isJustPressed(KeyState.starMask)) {
              selectedSlot++;
              selectedSlot %= slotWeapons.length;
              while (slotWeapons[selectedSlot] < 0 || weaponAmmo[weaponTable[slotWeapons[selectedSlot]][3]] == 0) {
                selectedSlot++;
                selectedSlot %= slotWeapons.length;
              }
              if (slotWeapons[selectedSlot] >= 0) {
                selectWeapon(slotWeapons[selectedSlot]);
                // Every switch restarts the 16-tick wait, so the menu stays open while the player
                // keeps cycling.
                slideTimer = 16;
              }
            }
            if (slideTimer > 0) {
              slideTimer--;
            }
            if (slideTimer == 0) {
              // After the wait comes a 4-tick blink of the chosen slot (drawHud flashes it on even
              // ticks), then the slide out.
              menuState = 3;
              slideTimer = 4;
            }
            break;
          case 3:
            if (slideTimer > 0) {
              slideTimer--;
            }
            if (slideTimer == 0) {
              menuState = 4;
            }
            break;
          case 4:
            // Pressing star while sliding out sets the phase back to sliding in for the next tick.
            if (KeyState.isJustPressed(KeyState.starMask)) {
              menuState = 1;
            }
            for (int i = 0; i < slotX.length; i++) {
              int distance = slotX[i] - slotBase[i];
              slotX[i] -= distance * 2 / 3 + 1;
              if (slotX[i] <= slotBase[i]) {
                slotX[i] = slotBase[i];
              } else {
                settled = false;
              }
            }
            slideOffset = Draw.approach(slideOffset, -240, 2, 3);
            if (slideOffset != -240) {
              settled = false;
            }
            shakeX = slotX[2] - slotBase[2];
            // Only when every slot and the banner are home does play resume with the state saved
            // on opening.
            if (settled) {
              Animator.setPaused(false);
              menuState = 0;
              stateCode = savedState;
            }
            break;
          case 5:
            if (updateDetail()) {
              stateCode = savedState;
              menuState = 0;
            }
            break;
          default:
            break;
        }
        break;
      }
      case 5:
      case 6:
        updateHeading();
        stamina += 32;
        if (stamina >= 6144) {
          stamina = 6144;
        }
        break;
      // Once the death animation has played out, the game countdown starts.
      case 7:
        if (actionAnim.ended) {
          awake = true;
          GameObject.startCountdown();
        }
        break;
      // One attack tick against the collided object: clear the last pick, score this one, then
      // fire.
      case 8:
        tickCooldown();
        tryTarget(attackTarget);
        fire();
        break;
      case 9:
        advanceOnPath();
        steer();
        moveStep();
        break;
      default:
        break;
    }
    // A newly unlocked weapon interrupts whatever state is running and shows its detail panel; the
    // current state is saved for updateDetail's return.
    if (pendingWeapon >= 0) {
      setPreviewGun(pendingWeapon);
      savedState = stateCode;
      stateCode = 4;
      menuState = 5;
      pendingWeapon = -1;
    }
    // Running dry opens the weapon menu and switches to slot 0 unless infinite ammo is on; this is
    // skipped while the menu itself is open.
    if (stateCode != 4) {
      int ammoType = weaponTable[weaponIndex][3];
      if (weaponAmmo[ammoType] == 0 && !TextTable.infiniteAmmo) {
        openWeaponMenu();
        selectedSlot = 0;
        if (slotWeapons[selectedSlot] >= 0) {
          selectWeapon(slotWeapons[selectedSlot]);
        }
      }
    }
    SpatialGrid.updateCells(super.x, super.y, GameObject.effectList);
    MenuScreen.setAim(this.aimHeading, weaponTable[weaponIndex][0]);
  }

  /**
   * Must run once per tick before any tryTarget call. It lowers the cooldown by 64 (weapon 0's 192
   * clears in 3 ticks) and forgets the previous best target.
   */
  public final void tickCooldown() {
    if (attackCooldown > 0) {
      attackCooldown -= 64;
    }
    if (meleeTimer > 0) {
      meleeTimer--;
    }
    targetEnemy = null;
    targetDist = Integer.MAX_VALUE;
    targetScore = 0;
    targetHit = false;
  }

  /**
   * Scores one candidate that lies in the aim arc and can be reached from the player. A close
   * solid target with enough stamina is struck in melee at once. A type 2 weapon damages every
   * such candidate directly. Any other weapon only records the best candidate for fire.
   */
  public final void tryTarget(GameObject targetObj) {
    if (targetObj == null) {
      return;
    }
    if (canAct()) {
      int dist = distanceSq(targetObj);
      if (canHitTarget(targetObj, dist) && StageManager.canReachPoint(super.x, super.y, targetObj)) {
        // Melee needs 768 stamina, a solid target at squared distance 900 or less, no strike
        // already running, and a weapon not of type 2. It deals 128 damage and sets a cooldown of
        // 320, which is 5 ticks.
        if (stamina >= 768 && targetObj.isSolid() && meleeTimer == 0 && dist <= 900 && weaponTable[weaponIndex][4] != 2) {
          actionState = 3;
          targetObj.takeDamage(128, this);
          actionAnim.resetFrame();
          targetEnemy = null;
          meleeTimer = 5;
          attackCooldown = 320;
          if (!bonusFlag || !silverUnlocked) {
            stamina -= 768;
          }
          return;
        }
        if (attackCooldown <= 0) {
          // Type 2 weapons hit every candidate that passes, with no single best target; targetHit
          // lets fire charge ammo and cooldown once for the tick.
          if (weaponTable[weaponIndex][4] == 2) {
            targetObj.takeDamage(weaponTable[weaponIndex][2], this);
            targetHit = true;
            return;
          }
          int bonus = 0;
          // Distances past the last row get no bonus; the else branch only restates the default.
          if (dist <= distanceBonus[distanceBonus.length - 1][0]) {
            for (int i = 0; i < distanceBonus.length; i++) {
              if (dist <= distanceBonus[i][0]) {
                bonus = distanceBonus[i][1];
                break;
              }
            }
          } else {
            bonus = 0;
          }
          // A higher score wins and an equal score goes to the nearer target. At squared distance
          // 2000 (bonus 5), a variant-2 target scores 7 and beats a variant-4 target at 20000
          // (bonus 1, score 5).
          int score = bonus + targetObj.getVariant();
          if (score > targetScore) {
            targetEnemy = targetObj;
            targetDist = dist;
            targetScore = score;
            return;
          }
          if (score == targetScore && dist < targetDist) {
            targetDist = dist;
            targetEnemy = targetObj;
          }
        }
      }
    }
  }

  /**
   * Commits the shot chosen this tick: spends one ammo, applies damage or a blast, then starts
   * cooldown, the firing pose, the muzzle shadow and, every fourth shot, the sound. Nothing
   * happens if no candidate was accepted.
   */
  public final void fire() {
    if (attackCooldown > 0) {
      return;
    }
    if (!canAct()) {
      return;
    }
    if (targetHit || targetEnemy != null) {
      int ammoType = weaponTable[weaponIndex][3];
      // Ammo is spent once per firing tick however many targets a type 2 weapon hit, and counts of
      // 0 or below are never decremented.
      if (!TextTable.infiniteAmmo && weaponAmmo[ammoType] > 0) {
        weaponAmmo[ammoType]--;
      }
      reloadFlag = 1;
      reloadAnim.resetFrame();
    }
    if (targetEnemy != null) {
      switch (weaponTable[weaponIndex][4]) {
        case 4:
          // Type 4 lands an area effect at the target's position through registerTrigger instead
          // of hitting it directly, and shakes the screen.
          EffectSlot.spawn(GameObject.bombData, 0, targetEnemy.x >> 6, targetEnemy.y >> 6, 0);
          StageManager.shakeScreen();
          GameObject.registerTrigger(targetEnemy.x, targetEnemy.y, weaponTable[weaponIndex][2], this);
          GameObject.audio.queueSe(9, false);
          break;
        default:
          targetEnemy.takeDamage(weaponTable[weaponIndex][2], this);
          shotLineVisible = true;
          computeShotLine();
          break;
      }
    }
    if (targetHit || targetEnemy != null) {
      // Adding rather than assigning keeps any leftover: a cooldown left at -64 plus weapon 0's
      // 192 gives 128, so the weapon fires after 2 more ticks.
      attackCooldown += weaponTable[weaponIndex][1];
      actionState = 1;
      fireTimer = fireDelays[weaponTable[weaponIndex][4]];
      playerAnim.resetFrame();
      shadowAnim.setSequence(1 + PathMover.FRAME_CYCLE[this.aimDir]);
      // Directions above 4 use the mirrored muzzle frame.
      shadowAnim.setTransform(this.aimDir > 4 ? 2 : 0);
      shadowAnim.resetFrame();
      targetEnemy = null;
      if (soundCounter > 0) {
        soundCounter--;
      }
      if (soundCounter == 0) {
        GameObject.audio.queueSe(soundIds[weaponTable[weaponIndex][4]], false);
        soundCounter = 4;
      }
    }
  }

  /**
   * Attacks are refused during the hit reaction, state 4, exhausted poses, returning (2), death
   * (7), suspension (3) and the walk-in (9).
   */
  private boolean canAct() {
    if ((attackCooldown <= 0 || meleeTimer == 0) && actionState != 4 && actionState != 2 && !isBusy() && stateCode != 2 && stateCode != 7 && stateCode != 3 && stateCode != 9) {
      return true;
    }
    return false;
  }

  // Clips the shot line to the 30..50 pixel stretch in front of the player
  private void computeShotLine() {
    // The tracer starts 20 pixels above the feet, the same point getFocusY reports, and is clipped
    // along whichever axis is longer. With dx=100 and dy=20 it runs from x+30 to x+50, with y
    // taken from the line. If neither component exceeds 30, the full line to the target is kept.
    this.shotStartX = super.x >> 6;
    this.shotStartY = (super.y >> 6) - 20;
    this.shotEndX = targetEnemy.x >> 6;
    this.shotEndY = targetEnemy.getY() >> 6;
    int dx = this.shotEndX - this.shotStartX;
    int dy = this.shotEndY - this.shotStartY;
    LineEquation lineEquation = new LineEquation(0, 0, dx, dy);
    int startX = this.shotStartX;
    int startY = this.shotStartY;
    if (Math.abs(dx) < Math.abs(dy) || Math.abs(dx) <= 30) {
      if (Math.abs(dx) > Math.abs(dy) || Math.abs(dy) <= 30) {
        return;
      }
      if (dy > 0) {
        this.shotStartY += 30;
        this.shotStartX += lineEquation.xAt(30);
        if (50 < dy) {
          this.shotEndY = startY + 50;
          this.shotEndX = startX + lineEquation.xAt(50);
          return;
        }
        this.shotEndY = startY + dy;
        this.shotEndX = startX + lineEquation.xAt(dy);
        return;
      }
      this.shotStartY -= 30;
      this.shotStartX -= lineEquation.xAt(30);
      if (-50 > dy) {
        this.shotEndY = startY - 50;
        this.shotEndX = startX + lineEquation.xAt(-50);
        return;
      }
      this.shotEndY = startY + dy;
      this.shotEndX = startX + lineEquation.xAt(dy);
      return;
    }
    if (dx > 0) {
      this.shotStartX = startX + 30;
      this.shotStartY = startY + lineEquation.yAt(30);
      if (50 < dx) {
        this.shotEndX = startX + 50;
        this.shotEndY = startY + lineEquation.yAt(50);
        return;
      }
      this.shotEndX = startX + dx;
      this.shotEndY = startY + lineEquation.yAt(dx);
      return;
    }
    this.shotStartX = startX - 30;
    this.shotStartY = startY + lineEquation.yAt(-30);
    if (-50 > dx) {
      this.shotEndX = startX - 50;
      this.shotEndY = startY + lineEquation.yAt(-50);
      return;
    }
    this.shotEndX = startX + dx;
    this.shotEndY = startY + lineEquation.yAt(dx);
  }

  private boolean canHitTarget(GameObject target, int distSq) {
    return isInAttackArc(target.x, target.getY(), distSq);
  }

  // Tests whether the point lies between the two rays bounding the aim arc
  private boolean isInAttackArc(int px, int py, int distSq) {
    // dy is measured upward from a point 1280 units (20 pixels) above the feet, so the arc's
    // origin matches the tracer's origin.
    int dx = px - super.x;
    int dy = super.y - 1280 - py;
    int margin = 5;
    // Close targets widen the arc on both sides; with aimHeading 70, a 40 degree arc and squared
    // distance 800, the margin is 30 and the arc runs from 40 to 140 degrees.
    if (distSq <= arcTable[arcTable.length - 1][0]) {
      for (int i = 0; i < arcTable.length; i++) {
        if (distSq <= arcTable[i][0]) {
          margin = arcTable[i][1];
          break;
        }
      }
    }
    int start = this.aimHeading - margin;
    int width = baseHeading + margin * 2;
    start += 360;
    int leftAngle = start % 360;
    int rightAngle = (leftAngle + width) % 360;
    if (leftAngle != 90 && leftAngle != 270) {
      if (rightAngle != 90 && rightAngle != 270) {
        // Each edge becomes a line through the origin with slope tan*16 and is tested on the side
        // that edge faces. Edges at exactly 90 or 270 degrees have no finite tangent, so the
        // branches below test x directly instead.
        int leftSlope = Draw.sin(leftAngle) * 16 / Draw.cos(leftAngle);
        int rightSlope = Draw.sin(rightAngle) * 16 / Draw.cos(rightAngle);
        this.leftRay.set(leftSlope, -16, 0);
        this.rightRay.set(rightSlope, -16, 0);
        if ((isFacingLeft(leftAngle) && this.leftRay.isAboveOrOn(dx, dy) || !isFacingLeft(leftAngle) && this.leftRay.isBelowOrOn(dx, dy))
            && (isFacingLeft(rightAngle) && this.rightRay.isBelowOrOn(dx, dy) || !isFacingLeft(rightAngle) && this.rightRay.isAboveOrOn(dx, dy))) {
          return true;
        }
      } else {
        int leftSlope = Draw.sin(leftAngle) * 16 / Draw.cos(leftAngle);
        this.leftRay.set(leftSlope, -16, 0);
        this.rightRay.set(1, 0, 0);
        if ((rightAngle == 90 && this.rightRay.isXAtMost(dx, dy) || rightAngle == 270 && this.rightRay.isXAtLeast(dx, dy))
            && (isFacingLeft(leftAngle) && this.leftRay.isAboveOrOn(dx, dy) || !isFacingLeft(leftAngle) && this.leftRay.isBelowOrOn(dx, dy))) {
          return true;
        }
      }
    } else {
      int rightSlope = Draw.sin(rightAngle) * 16 / Draw.cos(rightAngle);
      this.leftRay.set(1, 0, 0);
      this.rightRay.set(rightSlope, -16, 0);
      if ((leftAngle == 90 && this.leftRay.isXAtLeast(dx, dy) || leftAngle == 270 && this.leftRay.isXAtMost(dx, dy))
          && (isFacingLeft(rightAngle) && this.rightRay.isBelowOrOn(dx, dy) || !isFacingLeft(rightAngle) && this.rightRay.isAboveOrOn(dx, dy))) {
        return true;
      }
    }
    return false;
  }

  /**
   * True for angles from 90 to 270 inclusive, which decides which side of an edge line lies inside
   * the arc.
   */
  private static boolean isFacingLeft(int angle) {
    int normalized;
    if ((normalized = angle % 360) < 90 || normalized > 270) {
      return false;
    }
    return true;
  }

  /**
   * Switches weapon and keeps the arc centred: the start edge moves back by half the growth in
   * width. Going from 40 to 60 degrees with aimHeading 70 gives 60, and the centre stays at 90.
   * The new weapon starts at half its cooldown, and ids outside 0..15 or the current weapon change
   * nothing.
   */
  private void selectWeapon(int weaponIdx) {
    if (weaponIdx < 0 || weaponIdx >= 16) {
      return;
    }
    if (weaponIndex != weaponIdx) {
      this.aimHeading -= weaponTable[weaponIdx][0] - baseHeading >> 1;
      this.aimHeading = (this.aimHeading + 360) % 360;
      baseHeading = weaponTable[weaponIdx][0];
      weaponIndex = (byte) weaponIdx;
      attackCooldown = weaponTable[weaponIndex][1] >> 1;
    }
  }

  /**
   * Starts a timed hold: kind picks the counter to set, kind 0 also waits on kills owned by the
   * chest, and kind 1 waits for the focus object's hp. If the player is suspended (state 3), the
   * hold is stored as the state onLeave will restore.
   */
  public final void startTimedAction(byte kind, int value, Chest chest) {
    timedEffects[kind] = value;
    setMoveMode((byte) 0);
    if (stateCode == 3) {
      savedState = 1;
    } else {
      stateCode = 1;
    }
    timedActive = true;
    moveTimer = 0;
    savedX = super.x;
    savedY = super.y;
    if (kind == 0) {
      onDoneCallback = chest;
    } else if (kind == 1) {
      waitForFocus = true;
      onDoneCallback = chest;
    }
  }

  private void setMoveMode(byte newMode) {
    super.mode = newMode;
    super.speed = modeSpeeds[super.mode];
  }

  public final void onEnemyKilled(GameObject gameObject) {
    onKilled(gameObject, true);
  }

  /**
   * A kill only counts toward the timed action if the victim belongs to the chest being waited on.
   */
  public final void onKilled(GameObject gameObject, boolean addRank) {
    if (timedEffects[0] > 0 && gameObject.owner == onDoneCallback) {
      timedEffects[0]--;
      System.out.println(new StringBuffer().append("kill one now killTimeParam is ").append(timedEffects[0]).toString());
    }
    if (addRank) {
      addRankPoint();
    }
  }

  public final void tickEffectC() {
    if (timedEffects[2] > 0) {
      timedEffects[2]--;
    }
  }

  public final void tickEffectD() {
    if (timedEffects[3] > 0) {
      timedEffects[3]--;
    }
  }

  /**
   * Once every timed-action condition holds, the chest is triggered once and a 16-tick delay
   * starts; when the delay ends, the player walks again in mode 1 under player control.
   */
  private void updateTransition() {
    if (!timedActive) {
      return;
    }
    // The focus object's hp is compared in whole cells (hp >> 6) against the threshold in
    // timedEffects[1]; a missing focus object counts as met.
    if (moveTimer == 0 && timedEffects[0] <= 0 && (!waitForFocus || GameObject.focusObject == null || GameObject.focusObject.hp >> 6 <= timedEffects[1]) && timedEffects[2] <= 0 && timedEffects[3] <= 0) {
      moveTimer = 16;
      waitForFocus = false;
      if (this.onDoneCallback != null) {
        this.onDoneCallback.triggerNeighbours();
        this.onDoneCallback = null;
      }
    }
    if (moveTimer > 0) {
      moveTimer--;
      if (moveTimer == 0) {
        setMoveMode((byte) 1);
        timedActive = false;
        stateCode = 0;
      }
    }
  }

  /**
   * A negative optionB means a plain branch onto path optionA, restarting pathIndex at -1.
   * Otherwise the choice is handed to PathMap.start.
   */
  public final void onPathSpecial(byte optionA, byte optionB, byte sequenceA, byte sequenceB) {
    if (optionB < 0) {
      if (optionA >= 0 && pathId != optionA) {
        pathId = optionA;
        pathIndex = -1;
        return;
      }
      return;
    }
    PathMap.start(sequenceA, sequenceB, pathId, optionA, optionB);
  }

  /**
   * Called at each path node. The first arrival during the walk-in gives control to the player,
   * the last node of a path switches to any path queued in PathMap, and reaching reappearIndex
   * ends hiding.
   */
  public final void onPathArrive() {
    if (stateCode == 9) {
      respawn();
    }
    if (pathIndex == PathMap.countOf(pathId) - 1) {
      byte take = PathMap.take();
      if (take >= 0 && pathId != take) {
        pathId = take;
        pathIndex = -1;
      }
    }
    if (hidden && pathIndex == reappearIndex) {
      hidden = false;
      MenuScreen.setActive(true);
      reappearIndex = -100;
    }
  }

  /**
   * Difficulty 0 takes one cell (64) off each hit and difficulty 2 adds one, never below 64: 96 on
   * easy becomes 32, then 64. The hit counter and the flash, effect and hit pose apply even with
   * invincibility on, and a lethal hit switches to the death state instead.
   */
  public final void takeDamage(int damage, GameObject gameObject) {
    if (super.hp > 0) {
      if (damage > 0) {
        switch (GameObject.difficulty) {
          case 0:
            damage -= 64;
            break;
          case 2:
            damage += 64;
            break;
          default:
            break;
        }
        if (damage < 64) {
          damage = 64;
        }
      }
      if (!TextTable.invincibleEnabled) {
        super.hp -= damage;
      }
      hitCount++;
      if (this.displayedHp != super.hp) {
        gaugeBlink = 3;
      }
      if (super.hp <= 0) {
        GameObject.audio.queueSe(8, false);
        stateCode = 7;
        removed = true;
        MenuScreen.setActive(false);
        if (GameObject.ridingCart != null) {
          GameObject.ridingCart.setDropTargetAlt(super.x, super.y);
        }
        actionState = 8;
        return;
      }
      GameObject.audio.queueSe(7, false);
    }
    hitFlashTimer = 42;
    MenuScreen.flashDamage();
    EffectSlot.spawn(GameObject.fireEffectData, 0, super.x >> 6, (super.y >> 6) - 5, 0);
    // The hit pose does not interrupt a melee strike or restart one already playing.
    if (meleeTimer != 0 || actionState == 2) {
      return;
    }
    actionState = 2;
  }

  /**
   * The amount is in whole cells, so heal(2) adds 128, capped at 768 (12 cells).
   */
  public final void heal(int amount) {
    super.hp += amount << 6;
    if (super.hp > 768) {
      super.hp = 768;
    }
    gaugeBlink = 3;
  }

  /**
   * Refills one ammo type to its cap; an out-of-range type or ammo not yet set up is ignored.
   */
  public static void resetWeaponAmmo(int ammoType) {
    if (weaponAmmo == null) {
      return;
    }
    if (ammoType < 0 || ammoType >= weaponAmmo.length) {
      return;
    }
    weaponAmmo[ammoType] = weaponAmmoMax[ammoType];
  }

  /**
   * Outside nightmare stages, a newly owned weapon is inserted into the owned list in ascending
   * order and queued for its detail panel. It then fills the first empty slot, unless the scan
   * meets it first, and its ammo type is refilled. In nightmare stages only the online slots
   * change, and the detail panel is queued every time.
   */
  public static void unlockWeapon(int weaponIdx) {
    boolean z;
    if (!StageManager.isNightmareStage()) {
      z = false;
      if (!hasWeapon(weaponIdx)) {
        z = true;
      }
      if (z) {
        // Insert into the sorted list of owned weapons
        byte[] bArr = new byte[ownedWeapons.length + 1];
        boolean z2 = false;
        for (int i = 0; i < bArr.length; i++) {
          if (!z2) {
            if (i >= ownedWeapons.length || weaponIdx < ownedWeapons[i]) {
              bArr[i] = (byte) weaponIdx;
              z2 = true;
            } else {
              bArr[i] = ownedWeapons[i];
            }
          } else {
            bArr[i] = ownedWeapons[i - 1];
          }
        }
        ownedWeapons = bArr;
        // Only a weapon not already owned is queued here, so re-earning one refills ammo without
        // showing the panel.
        pendingWeapon = weaponIdx;
      }
      for (int i2 = 0; i2 < equippedWeapons.length; i2++) {
        if (equippedWeapons[i2] == -1) {
          equippedWeapons[i2] = (byte) weaponIdx;
          break;
        }
        if (equippedWeapons[i2] == weaponIdx) {
          break;
        }
      }
      resetWeaponAmmo(weaponTable[weaponIdx][3]);
      return;
    }
    pendingWeapon = weaponIdx;
    for (int i3 = 0; i3 < equippedWeaponsOnline.length; i3++) {
      if (equippedWeaponsOnline[i3] == -1) {
        equippedWeaponsOnline[i3] = (byte) weaponIdx;
        return;
      } else if (equippedWeaponsOnline[i3] == weaponIdx) {
        return;
      }
    }
  }

  public static boolean hasWeapon(int weaponIdx) {
    boolean found = false;
    for (int i = 0; i < ownedWeapons.length; i++) {
      if (ownedWeapons[i] == weaponIdx) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * The exhausted poses, which freeze movement and attacks until hurtFrames runs out.
   */
  private boolean isBusy() {
    return actionState == 5 || actionState == 6 || actionState == 7 || actionState == 9;
  }

  /**
   * Applies a path-scripted pose and faces the given eight-way direction. aimHeading is set so the
   * arc centres on it: direction 2 gives (6-2+8)%8*45 = 180, minus half of a 40 degree arc, which
   * is 160.
   */
  public final void onSpecial(byte specialKind, byte direction) {
    switch (specialKind) {
      case 0:
        actionState = 0;
        super.mode = 0;
        if (super.speed > 0) {
          super.speed = modeSpeeds[1];
        }
        break;
      case 1:
        actionState = 1;
        super.mode = 0;
        break;
      case 4:
        actionState = 0;
        super.mode = 1;
        super.speed = modeSpeeds[super.mode];
        break;
      case 5:
        super.mode = 2;
        super.speed = modeSpeeds[super.mode];
        break;
      default:
        break;
    }
    super.angle = direction;
    this.aimHeading = (6 - direction + 8) % 8 * 45 - (baseHeading >> 1);
    super.tag = specialKind;
  }

  /**
   * Only tag 1 in the firing pose can be targeted; in any other pose under tag 1, the call also
   * switches the player to walking mode 1.
   */
  public final boolean canBeTargeted() {
    switch (super.tag) {
      case 1:
        if (actionState != 1) {
          super.mode = 1;
          super.speed = modeSpeeds[super.mode];
          return false;
        }
        return true;
      default:
        return false;
    }
  }

  /**
   * Suspends the player and saves the state and mode for onLeave. A dead player keeps its mode so
   * the death state stays intact.
   */
  public final void onExit() {
    savedState = stateCode;
    stateCode = 3;
    if (savedState != 7) {
      this.savedMode = super.mode;
      super.mode = 0;
      super.speed = modeSpeeds[super.mode];
    }
    MenuScreen.setActive(false);
  }

  /**
   * The HUD comes back only if the restored state is neither death nor the walk-in.
   */
  public final void onLeave() {
    stateCode = savedState;
    if (stateCode != 7) {
      super.mode = this.savedMode;
      super.speed = modeSpeeds[super.mode];
    }
    if (stateCode != 7 && stateCode != 9) {
      MenuScreen.setActive(true);
    }
  }

  public final void onCollide(GameObject gameObject) {
    this.attackTarget = gameObject;
    faceTarget(gameObject);
    stateCode = 8;
  }

  public final void onEnter() {
    stateCode = 3;
  }

  public final Image getImage() {
    if (this.bustImage == null) {
      try {
        this.bustImage = Image.createImage("/face/bust_rogan.png");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return this.bustImage;
  }

  /**
   * Loads the portrait on first use and draws it bottom-left anchored (MIDP BOTTOM|LEFT = 36); it
   * returns 0 if the image could not be loaded and 2 otherwise.
   */
  public final int drawPortrait(Graphics graphics, int y) {
    if (this.bustImage == null) {
      try {
        this.bustImage = Image.createImage("/face/bust_rogan.png");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (this.bustImage == null) {
      return 0;
    }
    Draw.drawImage(graphics, this.bustImage, 93, y, 36);
    return 2;
  }

  /**
   * HUD images are shared and loaded once, while sprites and animators are per player; a failed
   * image load leaves its entry null.
   */
  private void loadImages() {
    if (hudImages == null) {
      hudImages = new Image[hudPaths.length];
      for (int i = 0; i < hudPaths.length; i++) {
        try {
          hudImages[i] = Image.createImage(hudPaths[i]);
        } catch (Exception e) {
        }
      }
    }
    this.hudSprites = new Sprite[spritePaths.length];
    for (int i = 0; i < spritePaths.length; i++) {
      try {
        this.hudSprites[i] = new Sprite(spritePaths[i]);
      } catch (Exception e) {
      }
    }
    if (numberSprite == null) {
      numberSprite = new Sprite("/ui/number");
    }
    this.ammoDigits = new Animator[3];
    for (int i = 0; i < 3; i++) {
      this.ammoDigits[i] = numberSprite.createAnimator();
    }
    this.reloadAnim = this.hudSprites[0].createAnimator();
    this.gaugeAnim = this.hudSprites[1].createAnimator();
    this.spareNumber = numberSprite.createAnimator();
    this.spareNumber.loop = false;
    this.bulletAnims = new Animator[7];
    for (int i = 0; i < this.bulletAnims.length; i++) {
      this.bulletAnims[i] = this.hudSprites[2].createAnimator();
    }
    this.rankProgressAnim = this.hudSprites[2].createAnimator();
    this.rankAnim = this.hudSprites[2].createAnimator();
    this.rankAnim.loop = false;
    // Sequence rank + 7 is the resting rank badge; rank changes play 11 + rank (up) or 16 + rank
    // (down) before drawRank returns to it.
    this.rankAnim.setSequence(this.rank + 7);
    this.hudSprites[2].createAnimator(3, false, 0);
  }

  /**
   * Draws health cells, the stamina gauge, the three weapon slots, the current weapon or menu
   * banner, the rank and any unlock detail. Everything slides with shakeX while the menu opens.
   */
  public final void drawHud(Graphics graphics) {
    if (StageManager.isWakeupStage()) {
      return;
    }
    graphics.drawImage(hudImages[0], 85 + this.shakeX, Draw.scale(320), 36);
    // Whole cells are rounded up from the lower of shown and real hp: 700 gives (700+63)>>6 = 11
    // cells, drawn leftward 8 pixels apart from hpBarX.
    int hpCells = (this.displayedHp > super.hp ? super.hp : this.displayedHp) + 64 - 1 >> 6;
    int lostCells = Math.abs(this.displayedHp - super.hp) >> 6;
    for (int i = 0; i < hpCells; i++) {
      Draw.drawRegion(graphics, hudImages[2], 0, 0, 13, 6, 0, hpBarX - 8 * i + this.shakeX, hpBarY, 24);
    }
    if (this.displayedHp != super.hp) {
      if (this.gaugeBlink > 0) {
        for (int i = 0; i < lostCells; i++) {
          // Lost cells blink through three frames of the strip, chosen by (4 - gaugeBlink) * 13,
          // before displayedHp catches up.
          Draw.drawRegion(graphics, hudImages[2], (4 - this.gaugeBlink) * 13, 0, 13, 6, 0, hpBarX - 8 * (hpCells + i) + this.shakeX, hpBarY, 24);
        }
        this.gaugeBlink--;
      } else {
        this.displayedHp = super.hp;
      }
    }
    // The gauge image is right-anchored at gaugeX and clipped to start width*stamina/6144 to its
    // left: a 48-pixel gauge at 3072 stamina shows its right 24 pixels.
    int clipX = (gaugeX - ((hudImages[3].getWidth() * this.stamina) / 6144)) + this.shakeX;
    graphics.setClip(clipX, gaugeY, 240, hudImages[3].getHeight());
    graphics.drawImage(hudImages[3], gaugeX + this.shakeX, gaugeY, 24);
    // Restores the full-screen clip so later drawing is not cut off.
    Draw.setClip(graphics, 0, 0, 240, 320);
    int edgeX = gaugeX - ((hudImages[3].getWidth() * this.stamina) / 6144);
    if (this.lastStamina > this.stamina) {
      this.gaugeAnim.drawAction(graphics, 0, edgeX + this.shakeX, gaugeY, true, 0);
    } else if (this.lastStamina < this.stamina) {
      this.gaugeAnim.drawAction(graphics, 1, edgeX + this.shakeX, gaugeY, true, 0);
    }
    this.lastStamina = this.stamina;
    // Slots are drawn from 2 down to 0 so slot 0 overlaps the others. Strip row 0 is highlighted,
    // row 24 normal, and row 48 the blink frame.
    for (int slot = 2; slot >= 0; slot--) {
      if (this.menuState == 0) {
        if (slot == 0) {
          Draw.drawRegion(graphics, hudImages[4], 0, 0, 97, 24, 0, -17 + this.slotX[slot], Draw.scale(320), 36);
        } else {
          Draw.drawRegion(graphics, hudImages[4], 0, 24, 97, 24, 0, -17 + this.slotX[slot], Draw.scale(320), 36);
        }
      } else if (this.selectedSlot == slot) {
        if (this.slideTimer % 2 == 0 && this.menuState == 3) {
          Draw.drawRegion(graphics, hudImages[4], 0, 48, 97, 24, 0, -17 + this.slotX[slot], Draw.scale(320), 36);
        } else {
          Draw.drawRegion(graphics, hudImages[4], 0, 0, 97, 24, 0, -17 + this.slotX[slot], Draw.scale(320), 36);
        }
      } else {
        Draw.drawRegion(graphics, hudImages[4], 0, 24, 97, 24, 0, -17 + this.slotX[slot], Draw.scale(320), 36);
      }
      if (this.menuState > 0 && this.slotWeapons[slot] >= 0) {
        int weaponType = weaponTable[this.slotWeapons[slot]][4];
        int ammoType = weaponTable[this.slotWeapons[slot]][3];
        Draw.drawRegion(graphics, hudImages[5], this.slotWeapons[slot] == weaponIndex ? 32 : 0, 16 * weaponType, 32, 16, 0, this.slotX[slot], slotRowY, 20);
        this.reloadAnim.drawAction(graphics, ammoType + (this.slotWeapons[slot] == weaponIndex ? 6 : 0), this.slotX[slot] + 32, slotRowY, false, 0);
        drawAmmoNumber(weaponAmmo[ammoType], this.slotWeapons[slot] == weaponIndex, 10);
        for (int i = 0; i < 3; i++) {
          this.ammoDigits[i].draw(graphics, this.slotX[slot] + 41 + 6 * i, slotRowY);
          // A negative count is drawn as one symbol (sequence 30 or 31), so the loop stops after
          // it instead of drawing the stale digits.
          if (this.ammoDigits[i].sequence == 31 || this.ammoDigits[i].sequence == 30) {
            break;
          }
        }
      }
    }
    if (this.menuState > 0) {
      // The banner's two-tone lines slide in from the left as slideOffset rises from -240 to 0.
      int lineX = -this.slideOffset;
      graphics.setColor(16762368);
      graphics.drawLine(lineX, 265, lineX + 240, 265);
      graphics.drawLine(lineX, 287, lineX + 240, 287);
      graphics.setColor(4923418);
      graphics.drawLine(lineX, 266, lineX + 240, 266);
      graphics.drawLine(lineX, 286, lineX + 240, 286);
      drawGunName(graphics, weaponIndex, this.slideOffset + 120, 270, 17);
    } else if (weaponIndex >= 0) {
      int weaponType = weaponTable[weaponIndex][4];
      int ammoType = weaponTable[weaponIndex][3];
      Draw.drawRegion(graphics, hudImages[5], 32, 16 * weaponType, 32, 16, 0, 0, slotRowY, 20);
      // The current weapon's ammo icon uses the highlighted set (+6), and the reload set (+6 more)
      // while reloadFlag is set.
      this.reloadAnim.drawAction(graphics, ammoType + 6 + (this.reloadFlag > 0 ? 6 : 0), 32, slotRowY, false, 0);
      if (this.reloadAnim.ended) {
        this.reloadFlag = 0;
      }
      drawAmmoNumber(weaponAmmo[ammoType], true, 20);
      for (int i = 0; i < 3; i++) {
        this.ammoDigits[i].draw(graphics, 41 + 6 * i, slotRowY);
        if (this.ammoDigits[i].sequence == 31 || this.ammoDigits[i].sequence == 30) {
          break;
        }
      }
    }
    drawRank(graphics);
    if (this.menuState == 5) {
      drawDetail(graphics);
    }
    Draw.drawImage(graphics, hudImages[7], 240, 320, 40);
  }

  /**
   * Opens the menu on the slot holding the current weapon. If no slot holds it, slot 0 is chosen
   * and its weapon equipped, and the state is saved for the slide-out to restore.
   */
  private void openWeaponMenu() {
    this.selectedSlot = -1;
    if (!StageManager.isNightmareStage()) {
      this.slotWeapons = equippedWeapons;
    } else {
      this.slotWeapons = equippedWeaponsOnline;
    }
    for (int i = 0; i < this.slotWeapons.length; i++) {
      if (weaponIndex == this.slotWeapons[i]) {
        this.selectedSlot = i;
        break;
      }
    }
    if (this.selectedSlot < 0) {
      this.selectedSlot = 0;
      if (this.slotWeapons[this.selectedSlot] >= 0) {
        selectWeapon(this.slotWeapons[this.selectedSlot]);
      }
    }
    this.savedState = stateCode;
    stateCode = 4;
    this.menuState = 1;
    GameObject.audio.queueSe(12, false);
  }

  /**
   * Loads the three digit animators for the HUD. Highlighted digits shift by offset into another
   * colour set, so 57 in the 10 set gives sequences 10, 15, 17. A negative count shows a single
   * symbol.
   */
  private void drawAmmoNumber(int value, boolean highlight, int offset) {
    if (value < 0) {
      this.ammoDigits[0].setSequence(highlight ? 31 : 30);
      this.ammoDigits[0].loop = false;
      return;
    }
    int hundreds = value / 100;
    int tens = (value % 100) / 10;
    int ones = (value % 10) / 1;
    this.ammoDigits[0].setSequence(hundreds + (highlight ? offset : 0));
    this.ammoDigits[1].setSequence(tens + (highlight ? offset : 0));
    this.ammoDigits[2].setSequence(ones + (highlight ? offset : 0));
    this.ammoDigits[0].loop = false;
    this.ammoDigits[1].loop = false;
    this.ammoDigits[2].loop = false;
  }

  public final boolean isWeaponMenuOpen() {
    if (this.menuState > 0) {
      return true;
    }
    return false;
  }

  /**
   * Each time rankTimer expires one point decays; at 0 points the rank drops with 7 points left.
   * At rank 1 progress just stays at 0, and the timer reloads from the possibly new rank's
   * interval.
   */
  public final void tickRank() {
    this.rankTimer--;
    if (this.rankTimer <= 0) {
      this.rankProgress--;
      if (this.rankProgress <= 0) {
        this.rankProgress = 0;
        if (this.rank > 1) {
          this.rank--;
          this.rankProgress = 7;
          this.rankAnim.setSequence(16 + this.rank);
          this.rankAnim.resetFrame();
        }
      }
      this.rankTimer = rankThresholds[this.rank - 1];
    }
  }

  private void drawRank(Graphics graphics) {
    this.rankProgressAnim.drawAction(graphics, this.rankProgress, 240, 0, false, 0);
    this.rankAnim.draw(graphics, 240, 0);
    if (this.rankAnim.ended) {
      this.rankAnim.setSequence(7 + this.rank);
    }
  }

  /**
   * Eight points raise the rank and reset progress; at rank 5 progress is held at 7. Any point
   * also restarts the decay timer.
   */
  private void addRankPoint() {
    this.rankProgress++;
    if (this.rankProgress > 7) {
      if (this.rank < 5) {
        this.rank++;
        this.rankProgress = 0;
        this.rankAnim.setSequence(11 + this.rank);
        this.rankAnim.resetFrame();
      } else {
        this.rankProgress = 7;
      }
    }
    this.rankTimer = rankThresholds[this.rank - 1];
  }

  /**
   * Extends the decay timer by half an interval, capped at a full interval: at rank 3, a timer of
   * 10 becomes 18 and is then capped to 16.
   */
  public final void addRankProgress() {
    this.rankTimer += rankThresholds[this.rank - 1] >> 1;
    if (this.rankTimer > rankThresholds[this.rank - 1]) {
      this.rankTimer = rankThresholds[this.rank - 1];
    }
  }

  /**
   * Raises the rank at once, giving at least one point so the next decay does not drop it straight
   * back.
   */
  public final void rankUp() {
    if (this.rank < 5) {
      this.rank++;
      if (this.rankProgress == 0) {
        this.rankProgress = 1;
      }
      this.rankTimer = rankThresholds[this.rank - 1];
      this.rankAnim.setSequence(11 + this.rank);
      this.rankAnim.resetFrame();
    } else {
      this.rankProgress = 7;
      this.rankTimer = rankThresholds[this.rank - 1];
    }
  }

  public final int getFocusX() {
    return super.x >> 6;
  }

  public final int getFocusY() {
    return (super.y >> 6) - 20;
  }

  /**
   * Hides the player and the HUD until the path reaches the given index in onPathArrive.
   */
  public final void hideUntil(byte reappearIndex) {
    this.reappearIndex = reappearIndex;
    this.hidden = true;
    MenuScreen.setActive(false);
  }

  public final void setMoveTarget(int x, int y) {
    this.hasMoveTarget = true;
    this.moveTargetX = x;
    this.moveTargetY = y;
  }

  public final boolean isAtMoveTarget() {
    if (stateCode == 5) {
      return true;
    }
    return false;
  }

  public final void revive() {
    if (!removed) {
      stateCode = 0;
      setMoveMode((byte) 1);
    }
  }

  public final void setIdle() {
    stateCode = 6;
    setMoveMode((byte) 0);
  }

  /**
   * In free walking it sets the hold budget. During a timed hold it ends the hold by running (mode
   * 2 speed) back to the saved point, or to the current path node if the player never left it.
   */
  public final void setHoldTime(int time) {
    switch (stateCode) {
      case 0:
        this.holdTime = time;
        return;
      case 1:
        stateCode = 2;
        if (super.x == this.savedX && super.y == this.savedY) {
          Point node = PathMap.findNode(pathId, pathIndex);
          if (node != null) {
            targetX = node.x << 6;
            targetY = node.y << 6;
          }
        } else {
          targetX = this.savedX;
          targetY = this.savedY;
        }
        super.speed = modeSpeeds[2];
        return;
      default:
        return;
    }
  }

  public final boolean isMoving() {
    if (stateCode == 2) {
      return true;
    }
    return false;
  }

  /**
   * Same destination rule as setHoldTime; if the path node cannot be found the angle is taken
   * toward (0, 0).
   */
  public final int angleToReturnPoint() {
    int destX = 0;
    int destY = 0;
    if (super.x == this.savedX && super.y == this.savedY) {
      Point node = PathMap.findNode(pathId, pathIndex);
      if (node != null) {
        destX = node.x << 6;
        destY = node.y << 6;
      }
    } else {
      destX = this.savedX;
      destY = this.savedY;
    }
    return angleTo(destX, destY, 0);
  }

  public final void setPosition(int x, int y) {
    super.x = x;
    super.y = y;
  }

  public final void startStun() {
    this.stunTimer = 160;
  }

  /**
   * After the base fields are read, the player is turned toward node 0 of its path and the arc
   * centred that way. The camera follows a fixed point 20 pixels above that node until respawn
   * gives it the player; without a path, the camera is put at the origin.
   */
  public final void readFrom(DataInputStream dataInputStream) throws IOException {
    super.readFrom(dataInputStream);
    if (pathId >= 0) {
      Point node = PathMap.findNode(pathId, 0);
      if (node != null) {
        super.heading = angleTo(node.x << 6, node.y << 6, 0);
        super.angle = GameObject.angleToDirection(360 - super.heading);
        this.aimHeading = (6 - super.angle + 8) % 8 * 45 - (baseHeading >> 1);
        MenuScreen.setAim(this.aimHeading, weaponTable[weaponIndex][0]);
        final int followX = node.x;
        final int followY = node.y - 20;
        StageManager.setFollowTarget(new Positioned() {
          private final int cellX = followX;
          private final int cellY = followY;

          public final int getFocusX() {
            return this.cellX;
          }

          public final int getFocusY() {
            return this.cellY;
          }
        });
        StageManager.resetCamera();
      }
      return;
    }
    StageManager.camera.x = 0;
    StageManager.camera.y = 0;
  }

  public final void faceTarget(GameObject gameObject) {
    if (gameObject == null) {
      return;
    }
    // Only the eight-way aimDir changes, not aimHeading, so the next draw recomputes it from the
    // arc.
    this.aimDir = GameObject.angleToDirection(360 - FixedMath.angleDegrees(gameObject.y - super.y, gameObject.x - super.x));
  }

  /**
   * Besides turning, it counts down the hit slowdown and the stun even while hidden is false; the
   * star key opens the weapon menu even while hidden.
   */
  private void updateHeading() {
    if (this.hitFlashTimer > 0) {
      this.hitFlashTimer--;
      this.turnSpeed = 10;
    } else {
      this.turnSpeed = 15;
    }
    if (!this.hidden) {
      if (this.stunTimer > 0) {
        this.stunTimer--;
      }
      // While stunned the turn keys are reversed
      if (KeyState.isHeld(KeyState.dpadLeftMask)) {
        this.aimHeading += this.stunTimer > 0 ? -this.turnSpeed : this.turnSpeed;
      }
      if (KeyState.isHeld(KeyState.dpadRightMask)) {
        this.aimHeading -= this.stunTimer > 0 ? -this.turnSpeed : this.turnSpeed;
      }
      if (KeyState.isJustPressed(KeyState.fireMask)) {
        // The fire key turns the arc half a circle. Adding 360 before the modulo keeps the result
        // in 0..359, because one tick changes the heading by at most 195.
        this.aimHeading += 180;
      }
      this.aimHeading = (this.aimHeading + 360) % 360;
    }
    if (KeyState.isJustPressed(KeyState.starMask)) {
      openWeaponMenu();
    }
  }

  /**
   * Up raises the movement mode up to 2 and turns a hit reaction into actionState 4 for 24 frames.
   * Down lowers it but never below 1, so once moving the player cannot stop from the keys; key
   * code 2048 toggles PathMap.
   */
  private void handleInput() {
    if (KeyState.isJustPressed(KeyState.dpadUpMask)) {
      if (actionState == 2) {
        actionState = 4;
        punchFrames = 24;
      }
      if (super.mode < modeSpeeds.length - 1) {
        super.mode++;
        setMoveMode(super.mode);
      }
    }
    if (KeyState.isJustPressed(KeyState.dpadDownMask) && super.mode > 1) {
      super.mode--;
      setMoveMode(super.mode);
    }
    if (KeyState.isJustPressed(2048)) {
      PathMap.toggle();
    }
  }

  /**
   * Same slot matching as openWeaponMenu, without opening the menu or changing state.
   */
  public final void resetWeaponSelection() {
    this.selectedSlot = -1;
    if (!StageManager.isNightmareStage()) {
      this.slotWeapons = equippedWeapons;
    } else {
      this.slotWeapons = equippedWeaponsOnline;
    }
    for (int i = 0; i < this.slotWeapons.length; i++) {
      if (weaponIndex == this.slotWeapons[i]) {
        this.selectedSlot = i;
        break;
      }
    }
    if (this.selectedSlot < 0) {
      this.selectedSlot = 0;
      if (this.slotWeapons[this.selectedSlot] >= 0) {
        selectWeapon(this.slotWeapons[this.selectedSlot]);
      }
    }
  }

  /**
   * Places another mover on this path one node behind, in this player's direction of travel, and
   * facing the other way.
   */
  public final void transferTo(PathMover pathMover) {
    pathMover.placeOnPath(pathId, (short) (pathIndex + (forward ? -1 : 1)));
    pathMover.forward = !forward;
  }

  public final void addScore(int points) {
    addScoreWeighted(points, true);
  }

  /**
   * Points are multiplied by the rank and the difficulty's speedTable entry over 10: 100 points at
   * rank 3 with a table entry of 10 add 300.
   */
  public final void addScoreWeighted(int points, boolean useRank) {
    int gained;
    if (useRank) {
      gained = 0 + points * this.rank * GameObject.speedTable[GameObject.difficulty] / 10;
    } else {
      gained = 0 + points * 1 * GameObject.speedTable[GameObject.difficulty] / 10;
    }
    this.sessionKills += gained;
  }

  /**
   * Adds straight to the bonus row, scaled by difficulty only, never by rank.
   */
  public final void addScoreLump(int points) {
    this.sessionBonus += (0 + (points * GameObject.speedTable[GameObject.difficulty])) / 10;
  }

  public final void onGameOver() {
    this.resultPhase = 0;
    StageManager.fillFrame(-1073741824);
    if (removed) {
      GameObject.audio.playBgm(6, false);
      return;
    }
    GameObject.audio.playBgm(5, false);
  }

  /**
   * Runs one frame of the stage result. Phase 0 computes the rows and folds them into the running
   * total. The rows then slide in, and coins are awarded once. In phase 5 the three session rows
   * count down to 0 while the total climbs from its old value to the new one, since only
   * resultTargets[3] is ever set.
   */
  public final void drawResult(Graphics graphics) {
    if (this.resultTimer > 0) {
      this.resultTimer--;
    }
    if (this.resultPhase != 0 && this.resultPhase != 1) {
      drawRectFrame(graphics, removed ? (byte) 1 : (byte) 2, 120, 24, 17);
    }
    boolean settled = true;
    switch (this.resultPhase) {
      case 0:
        this.resultTimer = 20;
        resultOffsets[0] = -125;
        resultOffsets[1] = 320;
        resultOffsets[2] = -125;
        resultOffsets[3] = 320;
        this.resultPhase = 1;
        // First-clear bonus: 1000 if the stage was cleared for the first time without dying.
        if (this.firstClear && this.noDeath) {
          this.sessionBonus += 1000;
        }
        if (removed) {
          this.sessionTime = 0;
        } else if (this.hitCount < 1) {
          this.sessionTime += 5000;
        } else if (this.hitCount < 6) {
          this.sessionTime += 2000;
        } else if (this.hitCount < 11) {
          this.sessionTime += 1000;
        } else {
          this.sessionTime += 500;
        }
        this.resultScores[0] = this.sessionKills;
        this.resultScores[1] = this.sessionBonus;
        this.resultScores[2] = this.sessionTime;
        this.resultScores[3] = GameObject.challengeMode ? challengeScore : totalScore;
        // On death the session rows are negated, so they are taken off the running total instead
        // of added; the total is floored at 0.
        if (removed) {
          for (int i2 = 0; i2 < 3; i2++) {
            this.resultScores[i2] *= -1;
          }
        }
        if (GameObject.challengeMode) {
          for (int i3 = 0; i3 < 3; i3++) {
            challengeScore += this.resultScores[i3];
          }
          if (challengeScore < 0) {
            challengeScore = 0;
          }
          this.resultTargets[3] = challengeScore;
        } else {
          for (int i4 = 0; i4 < 3; i4++) {
            totalScore += this.resultScores[i4];
          }
          if (totalScore < 0) {
            totalScore = 0;
          }
          if (totalScore > 999999) {
            totalScore = 999999;
          }
          this.resultTargets[3] = totalScore;
          if (removed) {
            totalDeaths++;
          }
        }
        // Coins come only from a cleared stage: 3200 + 1000 + 2000 = 6200 gives 6 coins when phase
        // 4 ends.
        this.resultSum = 0;
        if (!removed) {
          for (int i5 = 0; i5 < 3; i5++) {
            this.resultSum += this.resultScores[i5];
          }
        }
        break;
      case 1:
        if (this.resultTimer == 0) {
          this.resultPhase = 2;
          StageManager.shakeScreen();
          this.resultTimer = 15;
        }
        break;
      case 2:
        if (this.resultTimer == 0) {
          this.resultPhase = 3;
        }
        break;
      case 3:
        for (int i = 0; i < resultIconIds.length; i++) {
          drawResultEntry(graphics, i, resultOffsets[i], resultRowY[i]);
          resultOffsets[i] = Draw.approach(resultOffsets[i], 80, 2, 3);
          if (resultOffsets[i] != 80) {
            settled = false;
          }
        }
        if (settled) {
          this.resultPhase = 4;
          this.resultTimer = 15;
        }
        break;
      case 4:
        if (this.resultTimer == 0) {
          this.resultPhase = 5;
          addCoins(this.resultSum / 1000);
        }
        for (int i = 0; i < resultIconIds.length; i++) {
          drawResultEntry(graphics, i, resultOffsets[i], resultRowY[i]);
        }
        break;
      case 5:
        for (int i = 0; i < resultIconIds.length; i++) {
          drawResultEntry(graphics, i, resultOffsets[i], resultRowY[i]);
          this.resultScores[i] = Draw.approach(this.resultScores[i], this.resultTargets[i], 1, 3);
          if (this.resultScores[i] != this.resultTargets[i]) {
            settled = false;
          }
        }
        if (settled) {
          this.resultPhase = 6;
        }
        break;
      case 6:
        for (int i = 0; i < resultIconIds.length; i++) {
          drawResultEntry(graphics, i, resultOffsets[i], resultRowY[i]);
        }
        break;
      default:
        break;
    }
    if (this.resultPhase >= 3) {
      drawCoins(graphics);
    }
  }

  public final boolean isResultDone() {
    if (this.resultPhase == 6) {
      return true;
    }
    return false;
  }

  /**
   * rect indexes hudRects; the stage result uses 1 for death and 2 for a clear.
   */
  private static void drawRectFrame(Graphics graphics, byte rect, int x, int y, int anchor) {
    Draw.drawRegion(graphics, hudImages[6], hudRects[rect][0], hudRects[rect][1], hudRects[rect][2], hudRects[rect][3], 0, x, y, anchor);
  }

  private void drawResultEntry(Graphics graphics, int index, int x, int y) {
    Screen.drawLabel(graphics, resultIconIds[index], x, y);
    x += 65;
    Screen.drawNumber(graphics, this.resultScores[index], x, y, 7);
  }

  /**
   * Loads the equip screen images once; one failed load skips the rest of the block. It then
   * resets panel positions and equipState, and must run before drawEquip or drawDetail touch
   * menuImages or equipPos.
   */
  public static void loadMenuImages() {
    try {
      if (menuImages == null) {
        menuImages = new Image[gunImagePaths.length];
        for (int i = 0; i < gunImagePaths.length; i++) {
          menuImages[i] = Image.createImage(gunImagePaths[i]);
        }
      }
      if (equipSelImages == null) {
        equipSelImages = new Image[equipImagePaths.length];
        for (int i = 0; i < equipImagePaths.length; i++) {
          equipSelImages[i] = Image.createImage(equipImagePaths[i]);
        }
      }
      if (gunNameImage == null) {
        gunNameImage = Image.createImage("/ui/gun_name.png");
      }
      if (gunPicImage == null) {
        gunPicImage = Image.createImage("/ui/gun_large_list.png");
      }
      if (gunIconImage == null) {
        gunIconImage = Image.createImage("/ui/gun.png");
      }
      if (bulletIconImage == null) {
        bulletIconImage = Image.createImage("/ui/bullet_icon.png");
      }
      if (gunInfoFontImage == null) {
        gunInfoFontImage = Image.createImage("/ui/gun_info_font.png");
      }
    } catch (Exception e) {
    }
    loadEquipImages();
    equipPos = new int[gunImagePaths.length][2];
    equipState = 0;
  }

  /**
   * Prepares the equip screen: saves a copy of the slots for change detection, zeroes the stat
   * counters and builds the list for slot 0.
   */
  public static void initEquip() {
    equipState = 0;
    equipList = ownedWeapons;
    for (int i = 0; i < upgradeLevels.length; i++) {
      upgradeLevels[i] = 0;
    }
    equippedBackup = new byte[equippedWeapons.length];
    for (int i = 0; i < equippedWeapons.length; i++) {
      equippedBackup[i] = equippedWeapons[i];
    }
    gunCursor = 0;
    refreshEquipList();
  }

  /**
   * Advances the equip screen one tick and returns true only when the player leaves. The panels
   * slide in pairs (0-1, then 2-3, then 4-5) before input is read.
   */
  public static boolean updateEquip() {
    switch (equipState) {
      case 0:
        for (int i = 0; i < equipPos.length; i++) {
          equipPos[i][0] = equipStartPos[i][0];
          equipPos[i][1] = equipStartPos[i][1];
        }
        equipState = 1;
        break;
      case 1: {
        boolean settled = true;
        for (int i = 0; i < 2; i++) {
          for (int j = 0; j < 2; j++) {
            equipPos[i][j] = Draw.approach(equipPos[i][j], equipTargetPos[i][j], 2, 3);
            if (equipPos[i][j] != equipTargetPos[i][j]) {
              settled = false;
            }
          }
        }
        if (settled) {
          equipState = 2;
        }
        break;
      }
      case 2: {
        boolean settled = true;
        for (int i = 2; i < 4; i++) {
          for (int j = 0; j < 2; j++) {
            equipPos[i][j] = Draw.approach(equipPos[i][j], equipTargetPos[i][j], 2, 3);
            if (equipPos[i][j] != equipTargetPos[i][j]) {
              settled = false;
            }
          }
        }
        if (settled) {
          equipState = 3;
        }
        break;
      }
      case 3: {
        boolean settled = true;
        for (int i = 4; i < 6; i++) {
          for (int j = 0; j < 2; j++) {
            equipPos[i][j] = Draw.approach(equipPos[i][j], equipTargetPos[i][j], 2, 3);
            if (equipPos[i][j] != equipTargetPos[i][j]) {
              settled = false;
            }
          }
        }
        if (settled) {
          equipState = 4;
        }
        break;
      }
      case 4:
        previewGun = equippedWeapons[gunCursor];
        equipState = 5;
        break;
      case 5:
        if (KeyState.isJustPressed(KeyState.dpadUpMask)) {
          // Adding the length before the modulo wraps -1 to the last slot instead of leaving a
          // negative index.
          gunCursor--;
          gunCursor += equippedWeapons.length;
          gunCursor %= equippedWeapons.length;
          Screen.setArrowAnim((byte) 0);
          refreshEquipList();
        }
        if (KeyState.isJustPressed(KeyState.dpadDownMask)) {
          gunCursor++;
          gunCursor += equippedWeapons.length;
          gunCursor %= equippedWeapons.length;
          Screen.setArrowAnim((byte) 1);
          refreshEquipList();
        }
        if (KeyState.isJustPressed(KeyState.fireMask | 131072)) {
          equipState = 6;
          itemCursor = 0;
          itemScroll = 0;
        }
        previewGun = equippedWeapons[gunCursor];
        // The back key leaves the screen, saving the weapon record only if some slot differs from
        // the copy taken on entry.
        if (KeyState.isJustPressed(262144)) {
          boolean changed = false;
          for (int i = 0; i < equippedWeapons.length; i++) {
            if (equippedBackup[i] != equippedWeapons[i]) {
              changed = true;
              break;
            }
          }
          if (changed) {
            saveWeapons();
          }
          return true;
        }
        break;
      case 6:
        if (KeyState.isJustPressed(KeyState.dpadUpMask)) {
          // The list scrolls in a window of 8 rows: with 10 entries, going up from 0 wraps to 9
          // and scrolls to 9 - 8 + 1 = 2.
          itemCursor--;
          itemCursor += equipList.length;
          itemCursor %= equipList.length;
          if (equipList.length > 8) {
            if (itemCursor == equipList.length - 1) {
              itemScroll = itemCursor - 8 + 1;
            } else if (itemScroll > itemCursor) {
              itemScroll = itemCursor;
            }
          }
          Screen.setArrowAnim((byte) 0);
        }
        if (KeyState.isJustPressed(KeyState.dpadDownMask)) {
          itemCursor++;
          itemCursor += equipList.length;
          itemCursor %= equipList.length;
          if (equipList.length > 8) {
            if (itemCursor == 0) {
              itemScroll = 0;
            } else if (itemCursor - itemScroll >= 8) {
              itemScroll = itemCursor - 8 + 1;
            }
          }
          Screen.setArrowAnim((byte) 1);
        }
        // Confirming writes the chosen entry, possibly -1, into the slot and rebuilds the list.
        if (KeyState.isJustPressed(KeyState.fireMask | 131072)) {
          equipState = 5;
          equippedWeapons[gunCursor] = equipList[itemCursor];
          refreshEquipList();
        }
        if (KeyState.isJustPressed(262144)) {
          equipState = 5;
        }
        previewGun = equipList[itemCursor];
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Draws the sliding panels and, once input starts, the slot column 40 pixels per row, the list
   * with its scrollbar, the gun info and the ammo row.
   */
  public static void drawEquip(Graphics graphics) {
    if (equipState == 0) {
      return;
    }
    for (int i = 0; i < menuImages.length; i++) {
      Draw.drawImage(graphics, menuImages[i], equipPos[i][0], equipPos[i][1], 0);
    }
    if (equipState > 4) {
      for (int slot = 0; slot < equippedWeapons.length; slot++) {
        if (slot == gunCursor) {
          Draw.drawRegion(graphics, equipSelImages[0], equipRects[0][0], equipRects[0][1], equipRects[0][2], equipRects[0][3], 0, 7 + equipPos[2][0], 12 + (40 * slot) + equipPos[2][1], 20);
          Draw.drawRegion(graphics, equipSelImages[0], equipRects[2 + slot][0], equipRects[2 + slot][1], equipRects[2 + slot][2], equipRects[2 + slot][3], 0, 7 + equipPos[2][0], 13 + (40 * slot) + equipPos[2][1], 20);
          if (equippedWeapons[slot] >= 0) {
            drawGunThumb(graphics, equippedWeapons[slot], 8 + equipPos[2][0], 13 + (40 * slot) + equipPos[2][1], 20);
          }
        } else {
          Draw.drawRegion(graphics, equipSelImages[0], equipRects[1][0], equipRects[1][1], equipRects[1][2], equipRects[1][3], 0, 7 + equipPos[2][0], 28 + (40 * slot) + equipPos[2][1], 20);
          Draw.drawRegion(graphics, equipSelImages[0], equipRects[5 + slot][0], equipRects[5 + slot][1], equipRects[5 + slot][2], equipRects[5 + slot][3], 0, 7 + equipPos[2][0], 34 + (40 * slot) + equipPos[2][1], 20);
          if (equippedWeapons[slot] >= 0) {
            Draw.drawRegion(graphics, gunIconImage, 32, weaponTable[equippedWeapons[slot]][4] * 16, 32, 16, 0, 23 + equipPos[2][0], 30 + (40 * slot) + equipPos[2][1], 20);
          }
        }
      }
      for (int row = 0; row < 8 && row + itemScroll < equipList.length; row++) {
        if (equipState == 6 && itemCursor == row + itemScroll) {
          graphics.setColor(9633536);
          Draw.fillRect(graphics, 5 + equipPos[0][0], 11 + (16 * row) + equipPos[0][1], 140, 15);
        }
        if (equipList[row + itemScroll] < 0) {
          drawGunName(graphics, -1, 10 + equipPos[0][0], 12 + (16 * row) + equipPos[0][1], 20);
        } else {
          drawGunName(graphics, equipList[row + itemScroll], 10 + equipPos[0][0], 12 + (16 * row) + equipPos[0][1], 20);
        }
      }
      if (equipList.length > 8) {
        // The bar height is 7232/length in 1/64 pixels, about 113 pixels split among the entries:
        // 10 entries give 723, or 11 pixels, placed at 30 + 11 * itemCursor.
        int barSize = 7232 / equipList.length;
        graphics.setColor(16762368);
        Draw.fillRect(graphics, 149 + equipPos[0][0], 30 + ((barSize >> 6) * itemCursor) + equipPos[0][1], 8, barSize >> 6);
        // The inner fill is drawn only if the bar is at least 3 pixels tall, leaving a 1-pixel
        // border.
        if ((barSize >> 6) - 2 > 0) {
          graphics.setColor(4923418);
          Draw.fillRect(graphics, 149 + equipPos[0][0] + 1, 30 + ((barSize >> 6) * itemCursor) + equipPos[0][1] + 1, 6, (barSize >> 6) - 2);
        }
      }
      drawGunInfo(graphics);
      for (int ammoType = 1; ammoType < 5; ammoType++) {
        // For ammo types 1 to 4 it shows the current count over the cap; in nightmare stages the
        // saved counts are shown instead of the stage buffer.
        drawBigNumber(graphics, StageManager.isNightmareStage() ? weaponAmmoDefaults[ammoType] : weaponAmmo[ammoType], 22 + (58 * (ammoType - 1)) + equipPos[3][0], 4 + equipPos[3][1], true);
        drawBigNumber(graphics, weaponAmmoMax[ammoType], 40 + (58 * (ammoType - 1)) + equipPos[3][0], 11 + equipPos[3][1], false);
      }
      switch (equipState) {
        case 5:
          Screen.paintArrow(graphics, (byte) 0, equipPos[2][0] + 40, equipPos[2][1] + 9);
          Screen.paintArrow(graphics, (byte) 1, equipPos[2][0] + 40, equipPos[2][1] + 142);
          return;
        case 6:
          Screen.paintArrow(graphics, (byte) 0, equipPos[0][0] + 80, equipPos[0][1] + 9);
          Screen.paintArrow(graphics, (byte) 1, equipPos[0][0] + 80, equipPos[0][1] + 142);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Thumbnails sit in a grid of 3 columns of 62x51: gun 7 comes from column 1, row 2, at (62,
   * 102).
   */
  public static void drawGunThumb(Graphics graphics, int gun, int x, int y, int anchor) {
    Draw.drawRegion(graphics, gunPicImage, (gun % 3) * 62, (gun / 3) * 51, 62, 51, 0, x, y, anchor);
  }

  /**
   * Names are 13-pixel rows indexed by weapon id; any negative id takes the strip's last row.
   */
  private static void drawGunName(Graphics graphics, int gun, int x, int y, int anchor) {
    if (gun < 0) {
      Draw.drawRegion(graphics, gunNameImage, 0, gunNameImage.getHeight() - 13, 97, 13, 0, x, y, anchor);
      return;
    }
    Draw.drawRegion(graphics, gunNameImage, 0, 13 * gun, 97, 13, 0, x, y, anchor);
  }

  private static void loadEquipImages() {
    if (numberFont == null) {
      try {
        numberFont = Image.createImage("/parameter_number.png");
      } catch (Exception e) {
      }
    }
    if (numberSprite == null) {
      numberSprite = new Sprite("/ui/number");
    }
    upgradeLevels = new int[4];
  }

  private static void drawCounter(Graphics graphics, int value, int x, int y) {
    drawNumberDigits(graphics, value, x, y, 3, true);
  }

  // Draws `digits` digits without leading zeros; fixedPositions keeps fixed digit positions
  private static void drawNumberDigits(Graphics graphics, int value, int x, int y, int digits, boolean fixedPositions) {
    // Drawing starts 7 pixels right of x; a negative value draws one symbol at the last digit's
    // position. With value 42 and 3 digits, fixed positions use slots 1 and 2, packed ones use 0
    // and 1.
    int pos;
    int left = x + 7;
    if (value < 0) {
      Draw.drawRegion(graphics, numberFont, 70, 0, 14, 11, 0, Draw.scale(left) + ((digits - 1) * 7), Draw.scale(y), 24);
      return;
    }
    int maxDivisor = 1;
    for (int i = 0; i < digits - 1; i++) {
      maxDivisor *= 10;
    }
    int divisor = maxDivisor;
    boolean leading = true;
    int drawn = 0;
    for (int i = 0; i < digits; i++) {
      int digit = (value / divisor) % 10;
      divisor /= 10;
      if (digit > 0 || !leading || i == digits - 1) {
        if (fixedPositions) {
          pos = i;
        } else {
          pos = drawn;
          drawn++;
        }
        Draw.drawRegion(graphics, numberFont, 7 * digit, 0, 7, 11, 0, Draw.scale(left) + (7 * pos), Draw.scale(y), 24);
        leading = false;
      }
    }
  }

  /**
   * The shown coin count rolls toward the real one each frame and is drawn as up to 6 digits
   * packed to the left.
   */
  public static void drawCoins(Graphics graphics) {
    Draw.drawRegion(graphics, numberFont, 91, 0, 12, 13, 0, 1 + Draw.scale(20), Draw.scale(2), 20);
    displayedCoins = Draw.approach(displayedCoins, gameCoins, 2, 3);
    drawNumberDigits(graphics, displayedCoins, Draw.scale(16) + 20, 4, 6, false);
  }

  /**
   * Up to three digits without leading zeros; highlighted digits use sequences 10 to 19, and a
   * negative value draws symbol 30 or 31.
   */
  private static void drawBigNumber(Graphics graphics, int value, int x, int y, boolean highlight) {
    if (value < 0) {
      numberSprite.drawFrame(graphics, highlight ? 31 : 30, Draw.scale(x), Draw.scale(y), false, 0);
      return;
    }
    int divisor = 100;
    int leading = 1;
    for (int i = 0; i < 3; i++) {
      int digit = (value / divisor) % 10;
      divisor /= 10;
      if (digit > 0 || leading == 0 || i == 2) {
        numberSprite.drawFrame(graphics, highlight ? digit + 10 : digit, Draw.scale(x) + (6 * i), Draw.scale(y), false, 0);
        leading = 0;
      }
    }
  }

  /**
   * The four counters show damage, cooldown, arc width and ammo cap of the previewed gun, each
   * counting up from its last shown value.
   */
  private static void drawGunInfo(Graphics graphics) {
    if (previewGun >= 0) {
      drawGunThumb(graphics, previewGun, 5 + equipPos[1][0], 11 + equipPos[1][1], 20);
      Draw.drawRegion(graphics, gunIconImage, 32, weaponTable[previewGun][4] * 16, 32, 16, 0, 72 + equipPos[1][0], 11 + equipPos[1][1], 20);
      drawGunName(graphics, previewGun, 108 + equipPos[1][0], 12 + equipPos[1][1], 20);
      Draw.drawRegion(graphics, bulletIconImage, 15 * weaponTable[previewGun][3], 0, 15, 15, 0, 219 + equipPos[1][0], 6 + equipPos[1][1], 20);
      for (int i = 0; i < detailLabelPos.length; i++) {
        Draw.drawRegion(graphics, gunInfoFontImage, 29 * i, 0, 29, 13, 0, detailLabelPos[i][0] + equipPos[1][0], detailLabelPos[i][1] + equipPos[1][1], 20);
        int value = 0;
        switch (i) {
          case 0:
            value = weaponTable[previewGun][2];
            break;
          case 1:
            value = weaponTable[previewGun][1];
            break;
          case 2:
            value = weaponTable[previewGun][0];
            break;
          case 3:
            value = weaponAmmoMax[weaponTable[previewGun][3]];
            break;
          default:
            break;
        }
        upgradeLevels[i] = Draw.approach(upgradeLevels[i], value, 2, 3);
        drawCounter(graphics, upgradeLevels[i], detailLabelPos[i][0] + equipPos[1][0] + 41, detailLabelPos[i][1] + equipPos[1][1] + 2);
      }
    }
  }

  // The first slot only takes weapons of ammo type 0; other slots can also be emptied (-1)
  private static void refreshEquipList() {
    byte[] list;
    // Slot 0 lists only owned weapons of ammo type 0. Since those never run out, slot 0 always has
    // a usable weapon in the menu cycle.
    if (gunCursor == 0) {
      int count = 0;
      for (int i = 0; i < ownedWeapons.length; i++) {
        if (weaponTable[ownedWeapons[i]][3] == 0) {
          count++;
        }
      }
      list = new byte[count];
      int pos = 0;
      for (int i = 0; i < ownedWeapons.length; i++) {
        if (weaponTable[ownedWeapons[i]][3] == 0) {
          list[pos] = ownedWeapons[i];
          pos++;
        }
      }
    } else {
      // Another slot lists every owned weapon, headed by -1 only when the slot is filled, so it
      // can be emptied.
      int extra = 0;
      if (equippedWeapons[gunCursor] >= 0) {
        extra = 1;
      }
      list = new byte[ownedWeapons.length + extra];
      if (equippedWeapons[gunCursor] >= 0) {
        list[0] = -1;
      }
      int pos = extra;
      for (int i = 0; i < ownedWeapons.length; i++) {
        list[pos] = ownedWeapons[i];
        pos++;
      }
    }
    equipList = list;
    // The cursor is wrapped into the new list's length and the scroll returns to the top.
    itemCursor += equipList.length;
    itemCursor %= equipList.length;
    itemScroll = 0;
  }

  /**
   * Record 2 holds a count byte, that many owned weapon ids, then one byte per slot. With no
   * record the player owns only weapon 0 in slot 0; a read error leaves whatever was already read.
   */
  public static void loadWeapons() {
    ByteArrayInputStream loadRecordStream;
    if ((loadRecordStream = SaveStore.loadRecordStream((byte) 2)) != null) {
      DataInputStream dataInputStream = new DataInputStream(loadRecordStream);
      try {
        byte readByte = dataInputStream.readByte();
        ownedWeapons = new byte[readByte];
        for (int i = 0; i < readByte; i++) {
          ownedWeapons[i] = dataInputStream.readByte();
        }
        for (int i2 = 0; i2 < equippedWeapons.length; i2++) {
          equippedWeapons[i2] = dataInputStream.readByte();
        }
      } catch (Exception e) {
        return;
      }
    } else {
      ownedWeapons = new byte[1];
      ownedWeapons[0] = 0;
      equippedWeapons[0] = 0;
      equippedWeapons[1] = -1;
      equippedWeapons[2] = -1;
    }
  }

  public static void saveWeapons() {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    try {
      dataOutputStream.writeByte(ownedWeapons.length);
      for (int i = 0; i < ownedWeapons.length; i++) {
        dataOutputStream.writeByte(ownedWeapons[i]);
      }
      for (int i2 = 0; i2 < equippedWeapons.length; i2++) {
        dataOutputStream.writeByte(equippedWeapons[i2]);
      }
      SaveStore.saveRecordStream((byte) 2, byteArrayOutputStream);
    } catch (Exception e) {
    }
  }

  /**
   * Record 3 holds the five best totals, names and difficulties, plus per-stage challenge bests.
   * The stored stage count may differ from stageCount: extra entries are read and skipped, and
   * missing ones keep their values.
   */
  public static void loadScores() {
    ByteArrayInputStream stream;
    if ((stream = SaveStore.loadRecordStream((byte) 3)) != null) {
      DataInputStream dataInputStream = new DataInputStream(stream);
      try {
        for (int i = 0; i < 5; i++) {
          bestScores[i] = dataInputStream.readInt();
        }
        for (int i = 0; i < 5; i++) {
          for (int j = 0; j < 3; j++) {
            bestNames[i][j] = dataInputStream.readByte();
          }
        }
        byte count = dataInputStream.readByte();
        for (int i = 0; i < count; i++) {
          if (i < stageCount) {
            stageBestScores[i] = dataInputStream.readInt();
          } else {
            dataInputStream.readInt();
          }
        }
        for (int i = 0; i < count; i++) {
          for (int j = 0; j < 3; j++) {
            if (i < stageCount) {
              kidNames[i][j] = dataInputStream.readByte();
            } else {
              dataInputStream.readByte();
            }
          }
        }
        for (int i = 0; i < 5; i++) {
          bestModes[i] = dataInputStream.readByte();
        }
        for (int i = 0; i < count; i++) {
          if (i < stageCount) {
            stageBestModes[i] = dataInputStream.readByte();
          } else {
            dataInputStream.readByte();
          }
        }
      } catch (Exception e) {
        return;
      }
    }
  }

  public static void saveScores() {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    try {
      for (int i = 0; i < 5; i++) {
        dataOutputStream.writeInt(bestScores[i]);
      }
      for (int i = 0; i < 5; i++) {
        for (int j = 0; j < 3; j++) {
          dataOutputStream.writeByte(bestNames[i][j]);
        }
      }
      dataOutputStream.writeByte(stageCount);
      for (int i = 0; i < stageCount; i++) {
        dataOutputStream.writeInt(stageBestScores[i]);
      }
      for (int i = 0; i < stageCount; i++) {
        for (int j = 0; j < 3; j++) {
          dataOutputStream.writeByte(kidNames[i][j]);
        }
      }
      for (int i = 0; i < 5; i++) {
        dataOutputStream.writeByte(bestModes[i]);
      }
      for (int i = 0; i < stageCount; i++) {
        dataOutputStream.writeByte(stageBestModes[i]);
      }
      SaveStore.saveRecordStream((byte) 3, byteArrayOutputStream);
      System.out.println("save score success");
      byteArrayOutputStream.close();
    } catch (Exception e) {
      System.out.println("save score failed");
    }
  }

  /**
   * Reads difficulty, total score, deaths and the carried-over ammo in the order saveSettings
   * writes them; any failure resets score, deaths and ammo to the starting table.
   */
  public static void loadSettings(DataInputStream dataInputStream) {
    try {
      GameObject.difficulty = dataInputStream.readByte();
      totalScore = dataInputStream.readInt();
      totalDeaths = dataInputStream.readShort();
      for (int i = 0; i < weaponAmmoDefaults.length; i++) {
        weaponAmmoDefaults[i] = dataInputStream.readShort();
      }
    } catch (Exception e) {
      totalScore = 0;
      totalDeaths = 0;
      weaponAmmoDefaults = new int[]{ -1, 200, 30, 100, 20 };
    }
  }

  public static void saveSettings(DataOutputStream dataOutputStream) {
    try {
      dataOutputStream.writeByte(GameObject.difficulty);
      dataOutputStream.writeInt(totalScore);
      dataOutputStream.writeShort(totalDeaths);
      for (int i = 0; i < weaponAmmoDefaults.length; i++) {
        dataOutputStream.writeShort(weaponAmmoDefaults[i]);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Record 4 holds the two unlock flags and the coin count; the gold flag also swaps in the
   * doubled ammo caps.
   */
  public static void loadCoins() {
    ByteArrayInputStream loadRecordStream;
    if ((loadRecordStream = SaveStore.loadRecordStream((byte) 4)) != null) {
      try {
        DataInputStream dataInputStream = new DataInputStream(loadRecordStream);
        goldUnlocked = dataInputStream.readByte() != 0;
        silverUnlocked = dataInputStream.readByte() != 0;
        gameCoins = dataInputStream.readInt();
        System.out.println(new StringBuffer().append("Load gameCoin:").append(gameCoins).toString());
        displayedCoins = gameCoins;
        if (goldUnlocked) {
          weaponAmmoMax = new int[]{ -1, 400, 60, 200, 40 };
        }
      } catch (Exception e) {
        return;
      }
    }
  }

  public static void saveCoins() {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    try {
      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      dataOutputStream.writeByte(goldUnlocked ? 1 : 0);
      dataOutputStream.writeByte(silverUnlocked ? 1 : 0);
      dataOutputStream.writeInt(gameCoins);
      System.out.println(new StringBuffer().append("Save gameCoin:").append(gameCoins).toString());
      if (goldUnlocked) {
        weaponAmmoMax = new int[]{ -1, 400, 60, 200, 40 };
      }
      SaveStore.saveRecordStream((byte) 4, byteArrayOutputStream);
    } catch (Exception e) {
    }
  }

  public static void resetScore() {
    totalScore = 0;
    totalDeaths = 0;
  }

  /**
   * A total qualifies for the best list only by beating fifth place strictly.
   */
  public static boolean isHighScore() {
    if (totalScore > bestScores[4]) {
      return true;
    }
    return false;
  }

  /**
   * Records the challenge score as the selected stage's best, with its difficulty, only when it is
   * strictly higher.
   */
  public static boolean updateBest() {
    if (challengeScore > stageBestScores[StageManager.selectedStage]) {
      stageBestScores[StageManager.selectedStage] = challengeScore;
      stageBestModes[StageManager.selectedStage] = GameObject.difficulty;
      return true;
    }
    return false;
  }

  /**
   * Rows start off screen, alternating right and left. The name row and name entry appear only on
   * the final result.
   */
  public static void initResult(boolean isFinal) {
    resultState = 0;
    phaseTimer = 10;
    resultOffsets[0] = 320;
    resultOffsets[1] = -125;
    resultOffsets[2] = 320;
    nameBuffer = new byte[3];
    menuIndex = 0;
    isFinalResult = isFinal;
  }

  /**
   * Returns true once the screen is finished. After a 10-tick wait the rows slide to x=80. The
   * final result then takes a three-letter name and inserts the total into the sorted best list,
   * and other results wait for a confirm key.
   */
  public static boolean updateResult() {
    if (phaseTimer > 0) {
      phaseTimer--;
    }
    switch (resultState) {
      case 0:
        if (phaseTimer == 0) {
          resultState = 1;
        }
        return false;
      case 1:
        resultState = 2;
        return false;
      case 2: {
        boolean settled = true;
        for (int i = 0; i < menuRowY.length; i++) {
          resultOffsets[i] = Draw.approach(resultOffsets[i], 80, 2, 3);
          if (resultOffsets[i] != 80) {
            settled = false;
          }
        }
        if (settled) {
          if (isFinalResult) {
            resultState = 3;
            return false;
          }
          resultState = 5;
        }
        return false;
      }
      case 3:
        if (KeyState.isJustPressed(KeyState.dpadLeftMask)) {
          menuIndex--;
          GameObject.audio.queueSe(14, false);
        } else if (KeyState.isJustPressed(KeyState.dpadRightMask)) {
          menuIndex++;
          GameObject.audio.queueSe(14, false);
        }
        // Adding 3 (or 27 below) before the modulo wraps negative values: moving up from letter 0
        // gives -1, then 26, which draws as a blank.
        menuIndex += 3;
        menuIndex %= 3;
        if (KeyState.isJustPressed(KeyState.dpadUpMask)) {
          nameBuffer[menuIndex]--;
          Screen.selectArrow();
        } else if (KeyState.isJustPressed(KeyState.dpadDownMask)) {
          nameBuffer[menuIndex]++;
          Screen.resetArrow();
        }
        nameBuffer[menuIndex] += 27;
        nameBuffer[menuIndex] %= 27;
        if (KeyState.isJustPressed((KeyState.fireMask | 131072) | 262144)) {
          int place = 0;
          // Finds the first place the total beats, shifts the lower entries down one, then stores
          // the score, name and difficulty there and saves.
          while (place < bestScores.length && totalScore <= bestScores[place]) {
            place++;
          }
          for (int j = bestScores.length - 1; j > place; j--) {
            bestScores[j] = bestScores[j - 1];
            bestNames[j] = bestNames[j - 1];
            bestModes[j] = bestModes[j - 1];
          }
          bestScores[place] = totalScore;
          bestNames[place] = nameBuffer;
          bestModes[place] = GameObject.difficulty;
          resultState = 4;
          saveScores();
        }
        return false;
      case 4:
        StageManager.markStageClear();
        return true;
      case 5:
        if (KeyState.isJustPressed((KeyState.fireMask | 131072) | 262144)) {
          resultState = 4;
        }
        return false;
      default:
        return false;
    }
  }

  /**
   * Draws the end-of-game rows as they slide in; in a non-final result, the second row uses label
   * 23 and the name row is omitted.
   */
  public static void drawResultScreen(Graphics graphics) {
    if (resultState >= 1) {
      drawRectFrame(graphics, (byte) 0, 120, 48, 17);
    }
    if (resultState >= 2) {
      for (int i = 0; i < menuRowY.length; i++) {
        if (i != 2 || isFinalResult) {
          Screen.drawLabel(graphics, (i == 1 && !isFinalResult) ? 23 : menuIcons[i], resultOffsets[i], menuRowY[i]);
          switch (i) {
            case 0:
              Screen.drawLabel(graphics, 14 + GameObject.difficulty, resultOffsets[i] + 80, menuRowY[i]);
              break;
            case 1:
              Screen.drawNumberCentered(graphics, totalScore, resultOffsets[i] + 65, menuRowY[i], 7);
              break;
            case 2:
              drawTextBytes(graphics, nameBuffer, resultOffsets[i] + 75, menuRowY[i], 20);
              if (resultState == 3) {
                Screen.paintCursorArrow(graphics, resultOffsets[i] + 75 + (20 * menuIndex), menuRowY[i]);
              }
              break;
            default:
              break;
          }
        }
      }
    }
  }

  public static void drawRecord(Graphics graphics, int index) {
    for (int i = 0; i < summaryIds.length; i++) {
      Screen.drawLabel(graphics, recordIds[i], 80, recordRowY[i]);
      switch (i) {
        case 0:
          if (index < stageBestModes.length) {
            Screen.drawLabel(graphics, 14 + stageBestModes[index], 160, recordRowY[i]);
            break;
          }
          Screen.drawLabel(graphics, 14, 160, recordRowY[i]);
          break;
        case 1:
          if (index < stageBestScores.length) {
            Screen.drawNumberCentered(graphics, stageBestScores[index], 145, recordRowY[i], 7);
            break;
          }
          Screen.drawNumberCentered(graphics, 0, 145, recordRowY[i], 7);
          break;
        default:
          break;
      }
    }
  }

  public static void resetResultPos() {
    resultOffsets[0] = 240;
    resultOffsets[1] = -240;
    resultOffsets[2] = 240;
    resultOffsets[3] = -240;
    resultOffsets[4] = 240;
  }

  /**
   * Draws the best-scores table, easing each row's offset toward 0; resultOffsets must be set by
   * resetResultPos first.
   */
  public static void drawTitle(Graphics graphics) {
    Screen.drawLabel(graphics, 2, 120, TextLayout.LINE_OFFSET >> 1);
    if (!titleSkipped) {
      Screen.drawLabel(graphics, 19, 120, 60 + titleOffset / 2);
    }
    for (int i = 0; i < titleX.length; i++) {
      Screen.drawLabel(graphics, titleIcons[i], titleX[i], titleRowY - TextLayout.LINE_OFFSET);
    }
    for (int i = 0; i < 5; i++) {
      drawTitleRow(graphics, i, resultOffsets[i]);
      resultOffsets[i] = Draw.approach(resultOffsets[i], 0, 2, 3);
    }
  }

  /**
   * One table row: rank label, best score, difficulty label and the three-letter name.
   */
  private static void drawTitleRow(Graphics graphics, int row, int x) {
    int y = titleRowY + TextLayout.LINE_OFFSET * row;
    Screen.drawLabel(graphics, row + 24 + 1, x + 20, y);
    Screen.drawLabel(graphics, 74, x + 25 + 10, y);
    Screen.drawNumberCentered(graphics, bestScores[row], x + titleX[1] - 25, y, 7);
    Screen.drawLabel(graphics, 14 + bestModes[row], x + 150, y);
    drawTextBytes(graphics, bestNames[row], x + titleX[3] - 10, y, 10);
  }

  /**
   * Letters 0..25 map to label ids 43 onward; any other value leaves an empty space.
   */
  private static void drawTextBytes(Graphics graphics, byte[] text, int x, int y, int spacing) {
    for (int i = 0; i < text.length; i++) {
      if (text[i] >= 0 && text[i] < 26) {
        Screen.drawLabel(graphics, 43 + text[i], x + (spacing * i), y);
      }
    }
  }

  /**
   * Puts the detail panel off screen to the right and zeroes the stat counters, so the stats count
   * up while it slides in.
   */
  private static void setPreviewGun(int gun) {
    equipPos[1][0] = 240;
    equipPos[1][1] = 120;
    for (int i = 0; i < upgradeLevels.length; i++) {
      upgradeLevels[i] = 0;
    }
    previewGun = gun;
    detailState = 0;
  }

  /**
   * Slides the detail panel in and plays a sound. It then holds 30 ticks and saves the weapon
   * record, and slides the panel out to -240, returning true from then on.
   */
  public static boolean updateDetail() {
    switch (detailState) {
      case 0:
        equipPos[1][0] = Draw.approach(equipPos[1][0], 0, 2, 3);
        if (equipPos[1][0] == 0) {
          phaseTimer = 30;
          detailState = 1;
          GameObject.audio.queueSe(12, false);
        }
        break;
      case 1:
        if (phaseTimer > 0) {
          phaseTimer--;
        }
        if (phaseTimer == 0) {
          detailState = 2;
          saveWeapons();
        }
        break;
      case 2:
        equipPos[1][0] = Draw.approach(equipPos[1][0], -240, 2, 3);
        if (equipPos[1][0] == -240) {
          Animator.setPaused(false);
          detailState = 3;
          return true;
        }
        break;
      case 3:
        return true;
      default:
        break;
    }
    return false;
  }

  public static void drawDetail(Graphics graphics) {
    if (detailState == 3) {
      return;
    }
    Draw.drawImage(graphics, menuImages[1], equipPos[1][0], equipPos[1][1], 0);
    switch (detailState) {
      case 0:
        return;
      case 1:
        drawGunInfo(graphics);
        return;
      case 2:
        drawGunInfo(graphics);
        break;
      default:
        break;
    }
  }

  public static void drawSummary(Graphics graphics) {
    for (int i = 0; i < summaryIds.length; i++) {
      Screen.drawLabel(graphics, summaryIds[i], 80, summaryRowY[i]);
      switch (i) {
        case 0:
          Screen.drawLabel(graphics, 14 + GameObject.difficulty, 160, summaryRowY[i]);
          break;
        case 1:
          Screen.drawNumberCentered(graphics, totalScore, 145, summaryRowY[i], 7);
          break;
        default:
          break;
      }
    }
  }

  public static void drawStageSummary(Graphics graphics, int index) {
    for (int i = 0; i < summaryIds.length; i++) {
      Screen.drawLabel(graphics, summaryIds[i], 80, summaryRowY[i]);
      switch (i) {
        case 0:
          if (index < stageBestModes.length) {
            Screen.drawLabel(graphics, 14 + stageBestModes[index], 160, summaryRowY[i]);
            break;
          }
          Screen.drawLabel(graphics, 14, 160, summaryRowY[i]);
          break;
        case 1:
          if (index < stageBestScores.length) {
            Screen.drawNumberCentered(graphics, stageBestScores[index], 145, summaryRowY[i], 7);
            break;
          }
          Screen.drawNumberCentered(graphics, 0, 145, summaryRowY[i], 7);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Returns true only if the weapon was new, in which case the detail panel is set up here instead
   * of by update.
   */
  private static boolean tryUnlock(int weaponIdx) {
    unlockWeapon(weaponIdx);
    if (pendingWeapon >= 0) {
      setPreviewGun(pendingWeapon);
      pendingWeapon = -1;
      return true;
    }
    return false;
  }

  /**
   * Unlocks without ever showing the detail panel.
   */
  public static void forceUnlock(int weaponIdx) {
    unlockWeapon(weaponIdx);
    pendingWeapon = -1;
  }

  /**
   * Weapon 15 is earned by finishing with no deaths on a difficulty other than 0.
   */
  public static boolean tryUnlockAll() {
    if (GameObject.difficulty != 0 && totalDeaths == 0) {
      return tryUnlock(15);
    }
    return false;
  }

  /**
   * With difficulty 1, for example, 300000 gives tier 1 and 500000 gives tier 2; difficulty 0 has
   * no tier 2.
   */
  public static byte getTier() {
    if (totalScore < tierThresholds[GameObject.difficulty][0]) {
      return 0;
    }
    if (tierThresholds[GameObject.difficulty][1] > 0) {
      if (totalScore < tierThresholds[GameObject.difficulty][1]) {
        return 1;
      }
      return 2;
    }
    return 1;
  }

  /**
   * Drops the shared sprites and HUD images so they can be collected; the constructor and
   * loadImages reload them on the next use.
   */
  public static void releaseImages() {
    playerSprite = null;
    playerSprite3 = null;
    playerAnim = null;
    playerAnim3 = null;
    shadowAnim = null;
    actionAnim = null;
    stunAnim = null;
    if (hudImages != null) {
      for (int i = 0; i < hudImages.length; i++) {
        hudImages[i] = null;
      }
      hudImages = null;
    }
  }

  /**
   * Coins are capped at 99999 and saved at once.
   */
  private static void addCoins(int amount) {
    gameCoins += amount;
    if (gameCoins > 99999) {
      gameCoins = 99999;
    }
    saveCoins();
  }

  static {
    fireDelays = new byte[]{3, 2, 9, 2, 3, 4};
    weaponTable = new int[][]{{40, 192, 64, 0, 0}, {40, 256, 128, 0, 0}, {50, 192, 96, 0, 0}, {30, 112, 64, 1, 1}, {30, 112, 80, 1, 1}, {40, 112, 80, 0, 1}, {60, 576, 128, 2, 2}, {60, 448, 128, 2, 2}, {80, 640, 192, 0, 2}, {40, 128, 112, 3, 3}, {30, 128, 128, 3, 3}, {30, 112, 128, 0, 3}, {20, 640, 256, 4, 4}, {30, 512, 256, 4, 4}, {30, 384, 256, 0, 4}, {60, 112, 128, 0, 5}};
    weaponIndex = -1;
    weaponAmmoDefaults = new int[]{-1, 200, 30, 100, 20};
    weaponAmmoBuffer = new int[]{-1, 200, 30, 100, 20};
    goldUnlocked = false;
    silverUnlocked = false;
    bonusFlag = false;
    weaponAmmoMax = new int[]{-1, 200, 30, 100, 20};
    playerSprite = null;
    playerSprite3 = null;
    playerAnim = null;
    playerAnim3 = null;
    shadowAnim = null;
    actionAnim = null;
    stunAnim = null;
    actionFrames = new byte[]{0, 5, 10, 15, 20, 25, 30, 31};
    animFrames = new byte[][]{{0, 8}, {0, 16}, {24, 40}, {24, 32}, {48, 56}, {64, 72}};
    modeFrames = new byte[]{0, 8, 16};
    modeSpeeds = new int[]{0, 128, 200};
    distanceBonus = new int[][]{{900, 8}, {3600, 5}, {8100, 3}, {14400, 2}, {25600, 1}};
    pendingWeapon = -1;
    soundIds = new byte[]{1, 2, 3, 4, 5, 6};
    arcTable = new int[][]{{900, 30}, {3600, 15}};
    hudPaths = new String[]{"/ui/player_bar.png", "/ui/face_hit.png", "/ui/blood.png", "/ui/power.png", "/ui/wapon_bar.png", "/ui/gun.png", "/ui/stamp.png", "/ui/pause_patch.png"};
    spritePaths = new String[]{"/ui/bullet", "/ui/power_bianhua", "/ui/combo"};
    rankThresholds = new int[]{24, 20, 16, 12, 8};
    slotTargets = new int[]{0, 80, 160};
    slotBase = new int[]{0, 10, 20};
    // HUD positions are derived from Draw.scale of the 240x320 layout, so they follow the actual
    // screen size.
    slotRowY = Draw.scale(320) - 20;
    hpBarX = Draw.scale(240) - 44;
    hpBarY = Draw.scale(320) - 16;
    gaugeX = Draw.scale(240) - 53;
    gaugeY = Draw.scale(320) - 7;
    baseHeading = 0;
    totalScore = 0;
    totalDeaths = 0;
    gameCoins = 0;
    displayedCoins = 0;
    challengeScore = 0;
    resultOffsets = new int[10];
    resultRowY = new int[]{108, 108 + TextLayout.LINE_OFFSET, 108 + TextLayout.LINE_OFFSET * 2, 228};
    resultIconIds = new int[]{36, 37, 38, 23};
    hudRects = new int[][]{{0, 0, 150, 76}, {150, 0, 108, 76}, {258, 0, 108, 76}};
    gunImagePaths = new String[]{"/ui/gun_list.png", "/ui/gun_info.png", "/ui/equip_BG.png", "/ui/bullet_info.png", "/ui/left_key.png", "/ui/right_key.png"};
    equipImagePaths = new String[]{"/ui/equip_sel.png"};
    equipTargetPos = new int[][]{{0, 30}, {0, 180}, {160, 30}, {0, 246}, {0, 289}, {207, 289}};
    equipStartPos = new int[][]{{0, -150}, {0, 320}, {320, 30}, {-240, 246}, {-33, 320}, {240, 320}};
    equipRects = new int[][]{{0, 0, 64, 53}, {0, 53, 64, 21}, {24, 74, 8, 9}, {32, 74, 8, 9}, {40, 74, 8, 9}, {0, 74, 8, 9}, {8, 74, 8, 9}, {16, 74, 8, 9}};
    detailLabelPos = new int[][]{{72, 31}, {72, 48}, {155, 31}, {155, 48}};
    gunCursor = 0;
    itemCursor = 0;
    itemScroll = 0;
    previewGun = 0;
    ownedWeapons = new byte[]{0};
    equippedWeapons = new byte[]{0, -1, -1};
    equippedWeaponsOnline = new byte[]{0, -1, -1};
    gunNames = new String[]{"\u610f-\u8d1d\u96f7\u5854M92\u624b\u67aa", "\u5965-G18\u51b2\u950b\u624b\u67aa", "\u7f8e-R-870\u9730\u5f39\u67aa", "\u7f8e-M4A1\u81ea\u52a8\u6b65\u67aa", "\u7f8e-M79\u69b4\u5f39\u67aa", "AMS-\u7279\u5236\u5c04\u7ebf\u67aa", "\u9ec4\u91d1PP2000\u51b2\u950b\u67aa", "\u9ec4\u91d1SPAS12\u9730\u5f39\u67aa", "\u9ec4\u91d1QBZ95\u81ea\u52a8\u6b65\u67aa", "\u9ec4\u91d1MK1\u69b4\u5f39\u67aa", "M134\u706b\u795e\u70ae"};
    stageCount = StageManager.stageFileNames.length;
    bestScores = new int[5];
    bestNames = new byte[5][3];
    bestModes = new byte[5];
    stageBestScores = new int[stageCount];
    kidNames = new byte[stageCount][3];
    stageBestModes = new byte[stageCount];
    nameBuffer = new byte[3];
    menuRowY = new int[]{156, 156 + TextLayout.LINE_OFFSET + 0, 156 + TextLayout.LINE_OFFSET + TextLayout.LINE_OFFSET + TextLayout.LINE_OFFSET + 0};
    menuIcons = new int[]{40, 41, 42};
    menuIndex = 0;
    isFinalResult = false;
    titleX = new short[]{30, 90, 150, 210};
    titleIcons = new byte[]{73, 72, 35, 71};
    titleRowY = 132;
    // Shifts the best-score table up by however far its five rows would extend below y 300, and
    // moves it only upward.
    titleOffset = 300 - (titleRowY + TextLayout.LINE_OFFSET * 4 + (TextLayout.LINE_OFFSET >> 1));
    titleSkipped = false;
    if (titleRowY == 132) {
      if (titleOffset > 0) {
        titleOffset = 0;
      }
      titleRowY += titleOffset;
      // If the shifted table would reach the subtitle's position, the subtitle is not drawn.
      if (titleRowY - TextLayout.LINE_OFFSET - TextLayout.LINE_OFFSET < 60 + titleOffset / 2) {
        titleSkipped = true;
      }
    }
    detailState = 3;
    summaryIds = new byte[]{40, 23};
    summaryRowY = new int[]{252, 252 + TextLayout.LINE_OFFSET + 0};
    recordIds = new byte[]{40, 41};
    recordRowY = new int[]{180, 180 + TextLayout.LINE_OFFSET};
    tierThresholds = new int[][]{{150000, -1}, {240000, 500000}, {300000, 600000}};
  }
}
