/*
 * Screens derive from this abstract class, whose static side runs the single current screen and
 * the shared menu graphics. switchTo exits the old screen and builds the next by id. updateScreen
 * and paintScreen route each frame to its update and paint, or to its resume menu while
 * transitioning is set. load() and loadTitleImages() must run before the drawing helpers that use
 * their images. For menus, initMenu or initEmptyMenu lays out rows that slide in, handleMenu
 * finishes the slide and then reads keys, and paintMenu draws rows at their current offsets.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen implements TextLayout {
   /**
    * The one live screen; null before start() and after close().
    */
   private static Screen current = null;
   public static GameCanvas game;
   public static SoundManager audio = null;
   /**
    * While set, the current screen's resume menu replaces its update and paint; updateScreen
    * clears it once updateResumeMenu returns true, and resumeScreen clears it at once.
    */
   public static boolean transitioning = false;
   /**
    * Starts at -1 so the switchTo(0) in start() is never skipped as a repeat.
    */
   private static int screenId = -1;
   private static boolean started;
   private static byte leftKey = -1;
   private static byte rightKey = -1;
   private static Image[] keyImages = null;
   /**
    * How far the soft-key images are pushed off screen; menu setup sets 240 and 320, and
    * paintSoftKeys steps both toward 0, so the keys slide in.
    */
   private static int keyOffsetX = 0;
   private static int keyOffsetY = 0;
   public byte[][] resumeMenu = new byte[][]{{83}, {99}};
   private static Image xuemuImage;
   private static int scrollSpeed;
   private static int scrollPos;
   private static int scrollAccel;
   private static Animator[] arrows = new Animator[4];
   private static Animator cursorArrow;
   private static boolean scrollVertical = true;
   private static boolean scrolling;
   private static Image cursorImage;
   public static Image titleBg = null;
   public static Image menuBg = null;
   public static Animator textRenderer = null;
   private static int[] itemWidths = new int[]{100, 100, 80, 80, 100, 100};
   private static Image qqMenuImage = null;
   private static Image qqGameCenterImage = null;
   /**
    * Looping sequence of each arrow, indexed 0 up, 1 down, 2 left, 3 right as updateHelp uses
    * them; arrowFramesOff holds the one-shot sequence played on a press.
    */
   private static final byte[] arrowFramesOn = new byte[]{0, 2, 7, 9};
   private static final byte[] arrowFramesOff = new byte[]{1, 3, 8, 10};
   private byte[] itemLabels;
   private byte[] itemDimLabels;
   private int titleId;
   private int selectedIndex;
   /**
    * Row 0 gives the label of each item when selected, row 1 its dimmed label when not;
    * playMenuItems is this same array.
    */
   private static final byte[][] defaultFrames = new byte[][]{{9, 10, 8}, {93, 94, 97}};
   public static final byte[][] playMenuItems = defaultFrames;
   public static final byte[][] yesNoItems = new byte[][]{{17, 18}, {106, 107}};
   /**
    * Current x of each menu row, which slides to the center 120; it is static and sized 20, so a
    * menu holds at most 20 rows.
    */
   private static int[] itemOffsets = new int[20];
   public static boolean slideDone = false;
   private static int itemCount;
   /**
    * Set by layoutItems: firstY is the title row, and item rows start at baseY and step by
    * LINE_OFFSET.
    */
   private static int firstY;
   private static int baseY;
   public int page = 0;
   public static String[] helpTexts;
   public static String[] wrappedLines = null;
   public static String title;
   private int menuCount;

   static {
      int[] palette = new int[]{0, 2367519, 1644567, 4472379, 6510934, 3419950, 8944758, 1117967};
      String[] qqLabels = new String[]{"QQ\u6e38\u620f\u4e2d\u5fc3", "\u79ef\u5206\u699c\u5355", "QQ\u8054\u7f51\u4e13\u533a"};
      byte[][] shortFrames = new byte[][]{{9, 10}, {93, 94}};
   }

   public abstract void update();

   public abstract void paint(Graphics graphics);

   public abstract void exit();

   public abstract void enter();

   public abstract void pause();

   public abstract void resume();

   public abstract boolean updateResumeMenu();

   public abstract void paintResumeMenu(Graphics graphics);

   public static void switchTo(int id) {
      if (screenId != id) {
         if (current != null) {
            current.exit();
            current = null;
            System.gc();
         }

         screenId = id;
         switch(screenId) {
         case 0:
         case 3:
         case 6:
         case 8:
            current = new GameScreen(screenId);
            break;
         case 1:
            current = new GameScreen();
            break;
         case 2:
            current = new GameScene();
            break;
         case 4:
         case 5:
         case 7:
            current = new GameScene(screenId);
         }

         // An id outside 0 to 8 leaves current null, so this call throws NullPointerException.
         current.enter();
      }

   }

   /**
    * Must run before close(), which calls game.stop(); it also sets started, which adds the sound
    * effect row in initOptions.
    */
   public static void start(GameCanvas canvas) {
      game = canvas;
      started = true;
      switchTo(0);
   }

   public static void updateScreen() {
      if (audio != null) {
         audio.update();
      }

      if (current != null) {
         // While transitioning, music is stopped every frame and the resume menu runs in place of
         // update.
         if (transitioning) {
            audio.stopBgm(true);
            transitioning = !current.updateResumeMenu();
         } else {
            current.update();
         }
      }

   }

   public static void paintScreen(Graphics graphics) {
      if (current != null) {
         if (transitioning) {
            current.paintResumeMenu(graphics);
         } else {
            current.paint(graphics);
         }
      }

   }

   public static void pauseScreen() {
      if (current != null && !transitioning) {
         current.pause();
         if (audio != null) {
            audio.stopBgm(true);
         }
      }

   }

   public static void resumeScreen() {
      if (current != null && transitioning) {
         transitioning = false;
         current.resume();
      }

   }

   public static void close() {
      if (current != null) {
         current.exit();
         current = null;
      }

      game.stop();
   }

   public static void setSoftKeys(int left, int right) {
      leftKey = (byte)left;
      rightKey = (byte)right;
   }

   public static void paintSoftKeys(Graphics graphics) {
      // Each frame pulls the offsets toward 0; the left key starts keyOffsetX left of the screen
      // and the right key keyOffsetX right of 240, both keyOffsetY below 320.
      keyOffsetX = Draw.approach(keyOffsetX, 0, 2, 3);
      keyOffsetY = Draw.approach(keyOffsetY, 0, 2, 3);
      if (leftKey != -1) {
         Draw.drawImage(graphics, keyImages[0], -keyOffsetX, 320 + keyOffsetY, 36);
      }

      if (rightKey != -1) {
         Draw.drawImage(graphics, keyImages[1], 240 + keyOffsetX, 320 + keyOffsetY, 40);
      }

   }

   /**
    * Needed before paintSoftKeys, the scroll, cursor and arrow painters, which use these images
    * unchecked; loaded images are kept, but the arrow animators and help text are rebuilt on each
    * call.
    */
   public static void load() {
      loadScrollImage();
      loadCursor();
      if (keyImages == null) {
         keyImages = new Image[2];

         try {
            keyImages[0] = Image.createImage("/ui/left_key.png");
            keyImages[1] = Image.createImage("/ui/right_key.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      loadArrows();
      helpTexts = Draw.loadText("/help");
   }

   private static void loadScrollImage() {
      if (xuemuImage == null) {
         try {
            xuemuImage = Image.createImage("/ui/xuemu.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   public static void startScroll(int pos, boolean vertical) {
      scrollPos = pos;
      scrollSpeed = 0;
      scrollAccel = 0;
      scrollVertical = vertical;
      scrolling = true;
   }

   public static void setScroll(int speed, int accel) {
      scrollSpeed = speed;
      scrollAccel = accel;
      scrolling = true;
   }

   public static boolean isScrolling() {
      return scrolling;
   }

   /**
    * Speeds up, then moves, stopping at a limit: vertical scrolling runs between 0 and 320 plus
    * the image height, horizontal between minus the image height and 320. Vertically, from 0 with
    * speed 0 and acceleration 2, positions go 2, 6, 12, 20 until one passes the top limit and is
    * clamped.
    */
   public static void stepScroll() {
      // Set on every step, so isScrolling turns false only right after a step that hit a limit.
      scrolling = true;
      scrollSpeed += scrollAccel;
      scrollPos += scrollSpeed;
      if (scrollVertical) {
         if (scrollSpeed < 0 && scrollPos < 0) {
            scrollPos = 0;
            scrolling = false;
         }

         if (scrollSpeed > 0 && scrollPos > 320 + xuemuImage.getHeight()) {
            scrollPos = 320 + xuemuImage.getHeight();
            scrolling = false;
         }
      } else {
         if (scrollSpeed > 0 && scrollPos > 320) {
            scrollPos = 320;
            scrolling = false;
         }

         if (scrollSpeed < 0 && scrollPos < 0 - xuemuImage.getHeight()) {
            scrollPos = 0 - xuemuImage.getHeight();
            scrolling = false;
         }
      }

   }

   /**
    * The black rectangle spans 320 pixels from scrollPos, downward when vertical and upward when
    * horizontal, so scrollPos is where the black area ends and the image is drawn.
    */
   public static void paintScroll(Graphics graphics) {
      if (scrollVertical) {
         Draw.drawImage(graphics, xuemuImage, 0, scrollPos, 36);
         graphics.setColor(0);
         Draw.fillRect(graphics, 0, scrollPos, 240, 320);
      } else {
         Draw.drawRegion(graphics, xuemuImage, 0, 0, xuemuImage.getWidth(), xuemuImage.getHeight(), 3, 0, scrollPos, 20);
         graphics.setColor(0);
         Draw.fillRect(graphics, 0, scrollPos - 320, 240, 320);
      }

   }

   private static void loadCursor() {
      if (cursorImage == null) {
         try {
            cursorImage = Image.createImage("/ui/cursor.png");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public static void paintCursor(Graphics graphics, int x, int y) {
      Draw.drawImage(graphics, cursorImage, x - 3, y, 10);
   }

   /**
    * Each image loads only once; any failure is swallowed, keeping whatever loaded before it, and
    * drawLabel draws nothing while textRenderer stays null.
    */
   public static void loadTitleImages() {
      try {
         if (titleBg == null) {
            titleBg = Image.createImage("/ui/title_bg1.png");
         }

         if (menuBg == null) {
            menuBg = Image.createImage("/ui/menu_bg.png");
         }

         if (textRenderer == null) {
            textRenderer = Sprite.load("/words.dat")[0].createAnimator();
         }
      } catch (Exception e) {
      }

   }

   public static void paintTitle(Graphics graphics) {
      Draw.drawImage(graphics, menuBg, 0, 0, 20);
      Draw.drawRegion(graphics, titleBg, 0, 0, Draw.scale(titleBg.getWidth()), Draw.scale(titleBg.getHeight()), 0, 120, 320, 40);
      Draw.drawRegion(graphics, titleBg, 0, 0, Draw.scale(titleBg.getWidth()), Draw.scale(titleBg.getHeight()), 2, 120, 320, 36);
   }

   public static void drawLabel(Graphics graphics, int labelId, int x, int y) {
      drawLabelEx(graphics, labelId, x, y, false);
   }

   /**
    * Draws nothing until loadTitleImages has created textRenderer; labelId picks the renderer's
    * action, and flag is passed to drawAction.
    */
   public static void drawLabelEx(Graphics graphics, int labelId, int x, int y, boolean flag) {
      if (textRenderer != null) {
         int iconIndex;
         if ((iconIndex = getIconIndex()) >= 0) {
            if (iconIndex < 2) {
               if (qqGameCenterImage == null) {
                  try {
                     qqGameCenterImage = Image.createImage("/qq_game_center.png");
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
               }

               Draw.drawRegion(graphics, qqGameCenterImage, 0, iconIndex * 22, qqGameCenterImage.getWidth(), 22, 0, Draw.scale(x), Draw.scale(y), 3);
            } else {
               if (qqMenuImage == null) {
                  try {
                     qqMenuImage = Image.createImage("/qq_menu.png");
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
               }

               Draw.drawRegion(graphics, qqMenuImage, 0, (iconIndex - 2) * 22, qqMenuImage.getWidth(), 22, 0, Draw.scale(x), Draw.scale(y), 3);
            }
         } else {
            textRenderer.drawAction(graphics, labelId, x, y, flag, 0);
         }
      }

   }

   // Always -1, so labels are drawn with the text renderer instead of the QQ images.
   private static int getIconIndex() {
      return -1;
   }

   /**
    * Right-aligns the number in digits slots 10 pixels wide, with labels 24 to 33 as digits and 34
    * as the minus sign. For 42 with 4 digits, the divisor starts at 1000, the leading zeros are
    * skipped, and 4 and 2 land at x + 20 and x + 30; a number wider than the field loses its high
    * digits, so 12345 shows as 2345.
    */
   public static void drawNumber(Graphics graphics, int value, int x, int y, int digits) {
      int divisor = 1;

      int needsSign;
      for(needsSign = 0; needsSign < digits - 1; ++needsSign) {
         divisor *= 10;
      }

      // The loop counter is reused as a flag that stays nonzero until the first digit is drawn, so
      // leading zeros are skipped and the sign goes one slot before the first shown digit.
      needsSign = 1;

      for(int i = 0; i < digits; ++i) {
         int digit = Math.abs(value / divisor) % 10;
         divisor /= 10;
         // The last slot always draws, so zero shows as a single 0.
         if (digit > 0 || needsSign == 0 || i == digits - 1) {
            if (needsSign != 0 && value < 0) {
               drawLabel(graphics, 34, x + 10 * i - 10, y);
            }

            drawLabel(graphics, 24 + digit, x + 10 * i, y);
            needsSign = 0;
         }
      }

   }

   /**
    * Uses the same digits as drawNumber, but packs the shown ones from a start moved right by half
    * the skipped slots, which centers them in the field. For 42 with 4 digits, startX is x + 10
    * and the digits sit at x + 10 and x + 20.
    */
   public static void drawNumberCentered(Graphics graphics, int value, int x, int y, int digits) {
      int divisor = 1;

      int needsSign;
      for(needsSign = 0; needsSign < digits - 1; ++needsSign) {
         divisor *= 10;
      }

      needsSign = 1;
      int startX = -1000;
      int count = 0;

      for(int i = 0; i < digits; ++i) {
         int digit = Math.abs(value / divisor) % 10;
         divisor /= 10;
         if (digit > 0 || needsSign == 0 || i == digits - 1) {
            if (startX == -1000) {
               startX = x + i * 10 / 2;
            }

            if (needsSign != 0 && value < 0) {
               drawLabel(graphics, 34, startX - 10, y);
            }

            drawLabel(graphics, 24 + digit, startX + 10 * count, y);
            needsSign = 0;
            ++count;
         }
      }

   }

   public static void loadArrows() {
      Sprite arrowFile = new Sprite("/ui/menu_arrow");

      int i;
      for(i = 0; i < 4; ++i) {
         arrows[i] = arrowFile.createAnimator(arrowFramesOn[i], true, 0);
      }

      cursorArrow = arrowFile.createAnimator(4, true, 0);
   }

   /**
    * Indexes 4 and up are ignored; after a one-shot sequence from setArrowAnim ends, the arrow
    * goes back to its looping sequence.
    */
   public static void paintArrow(Graphics graphics, byte arrow, int x, int y) {
      if (arrow < 4) {
         arrows[arrow].draw(graphics, x, y);
         if (arrows[arrow].ended) {
            arrows[arrow].setSequence(arrowFramesOn[arrow]);
            arrows[arrow].loop = true;
         }

      }
   }

   public static void setArrowAnim(byte arrow) {
      arrows[arrow].setSequence(arrowFramesOff[arrow]);
      arrows[arrow].loop = false;
   }

   public static void paintCursorArrow(Graphics graphics, int x, int y) {
      cursorArrow.draw(graphics, x, y);
      if (cursorArrow.ended) {
         cursorArrow.setSequence(4);
         cursorArrow.loop = true;
      }

   }

   /**
    * Sequences 5 and 6 play once, then paintCursorArrow returns the cursor arrow to looping
    * sequence 4.
    */
   public static void selectArrow() {
      cursorArrow.setSequence(5);
      cursorArrow.loop = false;
   }

   public static void resetArrow() {
      cursorArrow.setSequence(6);
      cursorArrow.loop = false;
   }

   /**
    * items[0] holds each row's selected label and items[1] its dimmed label; selection resets to
    * the first row, and both soft keys are shown.
    */
   public final void initMenu(int id, byte[][] items) {
      titleId = id;
      itemLabels = items[0];
      itemDimLabels = items[1];
      selectedIndex = 0;
      setSoftKeys(0, 1);

      for(int index = 0; index < itemLabels.length; ++index) {
         // Even rows start at -120, left of the 240-wide screen, and odd rows at 360, right of it,
         // so rows slide in from alternate sides toward 120.
         itemOffsets[index] = index % 2 == 0 ? -120 : 360;
      }

      keyOffsetX = 240;
      keyOffsetY = 320;
      slideDone = false;
      itemCount = itemLabels.length;
      layoutItems();
   }

   /**
    * The index is wrapped once into range: with 3 items, -1 becomes 2, but -4 stays -1.
    */
   public final void initMenuAt(int id, byte[][] items, int index) {
      initMenu(id, items);
      selectedIndex = index;
      selectedIndex += itemCount;
      selectedIndex %= itemCount;
   }

   /**
    * Rows have no labels, so handleMenu only slides them and returns -1; the caller draws the rows
    * and moves the selection, as the options page does.
    */
   public final void initEmptyMenu(int id, int count) {
      titleId = id;
      itemLabels = null;
      itemCount = count;
      selectedIndex = 0;

      for(int index = 0; index < itemCount; ++index) {
         itemOffsets[index] = index % 2 == 0 ? -120 : 360;
      }

      slideDone = false;
      keyOffsetX = 240;
      keyOffsetY = 320;
      layoutItems();
   }

   // Centers the title and items vertically; the title takes three rows.
   private void layoutItems() {
      int count = itemCount;
      if (titleId > 0) {
         count += 3;
      }

      int startY = 320;
      if (count % 2 == 1) {
         startY -= 8;
      } else {
         startY -= 32;
      }

      // The shift halves the whole difference, so the rows are centered on startY / 2; with a
      // title and three items, count is 6, startY 288, and firstY is (288 - 5 * LINE_OFFSET) / 2.
      baseY = firstY = startY - (count - 1) * LINE_OFFSET >> 1;
      // Held at no less than half a line, so a long menu starts near the top instead of above it.
      if (firstY < LINE_OFFSET >> 1) {
         firstY = LINE_OFFSET >> 1;
      }

      baseY = firstY;
      if (titleId > 0) {
         baseY += LINE_OFFSET * 2;
      }

   }

   public static int itemY(int index) {
      return baseY + index * LINE_OFFSET;
   }

   /**
    * Out-of-range indexes give the center 120.
    */
   public static int itemOffset(int index) {
      return index >= 0 && index < itemOffsets.length ? itemOffsets[index] : 120;
   }

   /**
    * Returns -1 while rows slide (including the frame they arrive), for a label-less menu, and on
    * frames without a choice; otherwise it returns the selected index on fire or key mask 131072,
    * or 1000 on key mask 262144.
    */
   public final int handleMenu() {
      if (!slideDone) {
         slideDone = true;

         for(int i = 0; i < itemCount; ++i) {
            itemOffsets[i] = Draw.approach(itemOffsets[i], 120, 2, 3);
            if (itemOffsets[i] != 120) {
               slideDone = false;
            }
         }

         return -1;
      } else if (itemLabels == null) {
         return -1;
      } else {
         if (KeyState.isJustPressed(KeyState.dpadUpMask)) {
            --selectedIndex;
            audio.queueSe(14, false);
         } else if (KeyState.isJustPressed(KeyState.dpadDownMask)) {
            ++selectedIndex;
            audio.queueSe(14, false);
         }

         // The selection moves at most one step per frame, so adding the length once wraps -1 to
         // the last row.
         selectedIndex += itemLabels.length;
         selectedIndex %= itemLabels.length;
         if (KeyState.isJustPressed(KeyState.fireMask | 131072)) {
            return selectedIndex;
         } else {
            return KeyState.isJustPressed(262144) ? 1000 : -1;
         }
      }
   }

   /**
    * Rows are drawn at their slide offsets with offsetY added. The selected row gets its normal
    * label and the cursor only after the slide ends; until then every row uses its dimmed label
    * when one exists.
    */
   public final void paintMenu(Graphics graphics, int offsetY) {
      if (titleId > 0) {
         drawLabel(graphics, titleId, 120, firstY + offsetY);
      }

      if (itemLabels != null) {
         for(int i = 0; i < itemLabels.length; ++i) {
            if (selectedIndex == i && slideDone) {
               drawLabel(graphics, itemLabels[i], itemOffsets[i], baseY + i * LINE_OFFSET + offsetY);
               if (itemCount > 1) {
                  int iconIndex;
                  if ((iconIndex = getIconIndex()) >= 0) {
                     paintCursor(graphics, (240 - itemWidths[iconIndex]) >> 1, baseY + i * LINE_OFFSET + offsetY);
                  } else {
                     // Places the cursor at the left edge of a label centered at 120, using the
                     // width textRenderer.frameWidth() reports right after that label was drawn.
                     paintCursor(graphics, 240 - textRenderer.frameWidth() >> 1, baseY + i * LINE_OFFSET + offsetY);
                  }
               }
            } else if (itemDimLabels != null) {
               drawLabel(graphics, itemDimLabels[i], itemOffsets[i], baseY + i * LINE_OFFSET + offsetY);
            } else {
               drawLabel(graphics, itemLabels[i], itemOffsets[i], baseY + i * LINE_OFFSET + offsetY);
            }
         }

      }
   }

   public final void paintMenuDefault(Graphics graphics) {
      paintMenu(graphics, 0);
   }

   /**
    * Left and right turn the page and play that arrow's one-shot animation, while up and down only
    * play the animation. A changed page is rewrapped at 200 pixels, and its first wrapped line
    * becomes the title.
    */
   public final void updateHelp() {
      int prevPage = page;
      if (KeyState.isJustPressed(KeyState.dpadLeftMask)) {
         --page;
         setArrowAnim((byte)2);
      } else if (KeyState.isJustPressed(KeyState.dpadRightMask)) {
         ++page;
         setArrowAnim((byte)3);
      }

      if (KeyState.isJustPressed(KeyState.dpadDownMask)) {
         setArrowAnim((byte)1);
      } else if (KeyState.isJustPressed(KeyState.dpadUpMask)) {
         setArrowAnim((byte)0);
      }

      // Wraps the page once; an empty helpTexts makes this throw ArithmeticException.
      page += helpTexts.length;
      page %= helpTexts.length;
      if (page != prevPage) {
         Draw.resetLayout();
         wrappedLines = Draw.wrapText(helpTexts[page], 200);
         title = Draw.formatLine(wrappedLines[0]);
      }

   }

   /**
    * Must run before paintHelp, which draws the wrappedLines and title set here.
    */
   public final void resetHelp() {
      page = 0;
      Draw.resetLayout();
      wrappedLines = Draw.wrapText(helpTexts[page], 200);
      title = Draw.formatLine(wrappedLines[0]);
   }

   /**
    * Draws a frame, then the title line at 58 with page arrows on either side, then the body one
    * padded line lower; the scroll arrows follow Draw.scrollUp and Draw.scrollDown.
    */
   public final void paintHelp(Graphics graphics) {
      paintTitle(graphics);
      drawLabel(graphics, 5, 120, LINE_OFFSET >> 1);
      MessageDialog.drawFrame(graphics, 10, 48, 220, 240, 0);
      Draw.drawTextLine(graphics, title, 120, 58, 17, 16762368, 4923418);
      paintArrow(graphics, (byte)2, 30, 58 + (lineHeightPadded >> 1));
      paintArrow(graphics, (byte)3, 210, 58 + (lineHeightPadded >> 1));
      graphics.setColor(16777215);
      Draw.drawLines(graphics, wrappedLines, 20, 58 + lineHeightPadded, 200, 220 - lineHeightPadded + 0, 1);
      if (Draw.scrollUp) {
         paintArrow(graphics, (byte)0, 110, 311);
      }

      if (Draw.scrollDown) {
         paintArrow(graphics, (byte)1, 130, 300);
      }

      setSoftKeys(-1, 1);
   }

   /**
    * Works like paintHelp without the title line and page arrows, so the body starts at 58; the
    * caller must already have set wrappedLines.
    */
   public final void paintTextPage(Graphics graphics) {
      paintTitle(graphics);
      drawLabel(graphics, 6, 120, LINE_OFFSET >> 1);
      MessageDialog.drawFrame(graphics, 10, 48, 220, 240, 0);
      graphics.setColor(16777215);
      Draw.drawLines(graphics, wrappedLines, 20, 58, 200, 220);
      if (Draw.scrollUp) {
         paintArrow(graphics, (byte)0, 110, 311);
      }

      if (Draw.scrollDown) {
         paintArrow(graphics, (byte)1, 130, 300);
      }

      setSoftKeys(-1, 1);
   }

   /**
    * The music row is always present; the sound effect row needs started and the bonus row
    * Player2.silverUnlocked, giving one to three rows.
    */
   public final void initOptions() {
      menuCount = 1;
      if (started) {
         ++menuCount;
      }

      if (Player2.silverUnlocked) {
         ++menuCount;
      }

      initEmptyMenu(4, menuCount);
   }

   /**
    * handleMenu returns -1 here because the rows have no labels, so it only advances the slide;
    * the selection is moved and wrapped below instead.
    */
   public final void updateOptions() {
      handleMenu();
      if (KeyState.isJustPressed(KeyState.dpadUpMask)) {
         --selectedIndex;
         audio.queueSe(14, false);
      } else if (KeyState.isJustPressed(KeyState.dpadDownMask)) {
         ++selectedIndex;
         audio.queueSe(14, false);
      }

      selectedIndex += menuCount;
      selectedIndex %= menuCount;
      // cycleMusicOption and cycleSeOption run on every frame their row is selected; the bonus
      // flag flips on a left or right press.
      switch(selectedIndex) {
      case 0:
         audio.cycleMusicOption();
         break;
      case 1:
         if (started) {
            audio.cycleSeOption();
            break;
         }
         // Without the sound effect row, row 1 is the bonus option.
      case 2:
         if (Player2.silverUnlocked && KeyState.isJustPressed(KeyState.dpadLeftMask | KeyState.dpadRightMask)) {
            Player2.bonusFlag = !Player2.bonusFlag;
         }
      default:
      }

   }

   /**
    * Each row draws its name 44 pixels left of its offset and its value 44 pixels right. Music
    * shows label 76 plus its option, sound effects 76 for option 0 or 119 otherwise, and the bonus
    * row 117 or 116 by the flag.
    */
   public final void paintOptions(Graphics graphics) {
      for(int i = 0; i < menuCount; ++i) {
         int optionValue;
         switch(i) {
         case 0:
            optionValue = audio.musicOption;
            drawLabel(graphics, 75, itemOffset(i) - 44, itemY(i));
            drawLabel(graphics, 76 + optionValue, itemOffset(i) + 44, itemY(i));
            break;
         case 1:
            if (started) {
               optionValue = audio.seOption;
               drawLabel(graphics, 118, itemOffset(i) - 44, itemY(i));
               drawLabel(graphics, optionValue == 0 ? 76 : 119, itemOffset(i) + 44, itemY(i));
               break;
            }
            // Without the sound effect row, row 1 is the bonus option.
         case 2:
            if (!Player2.silverUnlocked) {
               break;
            }

            drawLabel(graphics, 115, itemOffset(i) - 44, itemY(i));
            drawLabel(graphics, Player2.bonusFlag ? 117 : 116, itemOffset(i) + 44, itemY(i));
         }

         if (selectedIndex == i && slideDone && menuCount > 1) {
            // Measures label 75, the first row's name, to place the cursor left of the name column
            // on any row.
            textRenderer.setSequence(75);
            paintCursor(graphics, itemOffset(i) - 44 - (textRenderer.frameWidth() >> 1), itemY(i));
         }

         if (slideDone) {
            paintArrow(graphics, (byte)2, itemOffset(selectedIndex) + 44 - 35, itemY(selectedIndex) - 0 + 0);
            paintArrow(graphics, (byte)3, itemOffset(selectedIndex) + 44 + 35, itemY(selectedIndex) - 0 + 0);
         }

         setSoftKeys(-1, 1);
      }

   }

   public static void refreshAudio() {
      if (audio != null && audio.isBgmReady()) {
         audio.stopBgm(true);
      }

   }

   /**
    * Record 0 holds three bytes: the music option, the bonus flag as 1 or 0, and the sound effect
    * option. A missing record changes nothing, while a short one or a failure stops partway and
    * keeps the settings already applied.
    */
   public static void loadSettings() {
      byte[] data;
      if ((data = SaveStore.loadRecord((byte)0)) != null) {
         try {
            audio.applyMusicOption(data[0]);
            Player2.bonusFlag = data[1] == 1;
            audio.applySeOption(data[2]);
         } catch (Exception e) {
         }
      }

   }

   public static void saveSettings() {
      SaveStore.saveRecord((byte)0, new byte[]{(byte)audio.musicOption, (byte)(Player2.bonusFlag ? 1 : 0), (byte)audio.seOption});
   }
}
