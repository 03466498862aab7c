/*
 * Runs a static shop screen in three states: 0 lists the eight items, 1 shows one item's wrapped
 * description with left/right paging, and 2 asks for purchase confirmation. ITEM_NAMES, ITEM_INFO,
 * ITEM_PRICES and items are parallel arrays indexed by selected. init must run before update or
 * draw. update reads keys once per call and returns false to leave the shop, and draw renders
 * whichever state update left. A confirmed purchase subtracts the price from Player2.gameCoins and
 * calls refresh on that item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopMenu implements RandomHolder {
  private static final String[] ITEM_NAMES = new String[]{
      Player2.gunNames[5],
      Player2.gunNames[6],
      Player2.gunNames[7],
      Player2.gunNames[8],
      Player2.gunNames[9],
      Player2.gunNames[10], "两倍弹量", "无限耐力"
  };

  /**
   * Prices inside these texts are display only; ITEM_PRICES is what is charged, so both must
   * change together.
   */
  private static final String[] ITEM_INFO = new String[]{
      "<L>价格：$2000|AMS制无限子弹手枪。|威力-96^范围-50^射速-192",
      "<L>价格：$3000|俄罗斯制无限子弹的黄金冲锋枪。|威力-80^范围-40^射速-112",
      "<L>价格：$3000|意大利制无限子弹的黄金霰弹枪。|威力-192^范围-80^射速-640",
      "<L>价格：$5000|中国制无限子弹的黄金突击步枪。|威力-128^范围-30^射速-112",
      "<L>价格：$5000|南非制无限子弹的黄金榴弹枪。|威力-256^范围-30^射速-384",
      "<L>价格：$10000|美国制无限子弹的机关枪。|此枪可在游戏中通过无死通关得到。|威力-128^范围-60^射速-112",
      "<L>价格：$5000|可以使全部枪支的装弹上限增加一倍，并且可以一直保持此上限值。",
      "<L>价格：$2000|可以在选项中调节无限耐力。打开功能时，跑、挥拳均不减少耐力。"};

  private static final int[] ITEM_PRICES = new int[]{2000, 3000, 3000, 5000, 5000, 10000, 5000, 2000};

  private static byte selected;
  private static int scrollTop;
  /**
   * Equal to the item count, so every row fits and scrollTop stays 0 in practice.
   */
  private static final int VISIBLE_ROWS = ITEM_NAMES.length;

  /**
   * Built once on the first init and reused afterwards; indexed like ITEM_NAMES.
   */
  private static MenuItem[] items = null;
  private static byte state;
  private static String[] message;

  /**
   * Decided once when the confirmation opens and not rechecked while it is shown.
   */
  private static boolean canAfford = false;

  public static void init() {
    if (items == null) {
      items = new MenuItem[ITEM_NAMES.length];
      for (int i = 0; i < items.length; i++) {
        switch (i) {
        case 0:
          items[i] = new ChoiceItem((byte) 2);
          break;
        case 1:
          items[i] = new ChoiceItem((byte) 5);
          break;
        case 2:
          items[i] = new ChoiceItem((byte) 8);
          break;
        case 3:
          items[i] = new ChoiceItem((byte) 11);
          break;
        case 4:
          items[i] = new ChoiceItem((byte) 14);
          break;
        case 5:
          items[i] = new ChoiceItem((byte) 15);
          break;
        case 6:
          items[i] = new SetFlagAction();
          break;
        case 7:
          items[i] = new SwitchEvent();
          break;
        default:
          break;
        }
      }
    }
    selected = 0;
    scrollTop = 0;
    // Each init re-reads every item's active flag, which drawDetail shows as the already-bought
    // label.
    for (int i = 0; i < items.length; i++) {
      items[i].updateActive();
    }
    state = 0;
  }

  public static boolean update() {
    switch (state) {
    case 0:
      if (KeyState.isJustPressed(KeyState.dpadUpMask)) {
        // Wraps through the byte: 0 - 1 = -1, plus 8 is 7, mod 8 is 7.
        selected--;
        selected += items.length;
        selected %= items.length;
        if (selected < scrollTop) {
          scrollTop = selected;
        } else if (selected > scrollTop + VISIBLE_ROWS - 1) {
          scrollTop = selected - VISIBLE_ROWS + 1;
        }
      } else if (KeyState.isJustPressed(KeyState.dpadDownMask)) {
        selected++;
        selected %= items.length;
        if (selected < scrollTop) {
          scrollTop = selected;
        } else if (selected > scrollTop + VISIBLE_ROWS - 1) {
          scrollTop = selected - VISIBLE_ROWS + 1;
        }
      }
      // In the list, the 131072 key does nothing and 262144 leaves the shop.
      if (KeyState.isJustPressed(131072)) {
        break;
      }
      if (KeyState.isJustPressed(262144)) {
        return false;
      }
      if (KeyState.isJustPressed(KeyState.fireMask)) {
        state = 1;
        Draw.resetLayout();
        // Entering detail wraps the item text to 210 pixels for drawDetail.
        message = Draw.wrapText(ITEM_INFO[selected], 210);
      }
      break;
    case 1:
      if (KeyState.isJustPressed(KeyState.dpadLeftMask)) {
        selected--;
        Screen.setArrowAnim((byte) 2);
        selected += items.length;
        selected %= items.length;
        message = Draw.wrapText(ITEM_INFO[selected], 210);
        Draw.resetLayout();
      }
      if (KeyState.isJustPressed(KeyState.dpadRightMask)) {
        selected++;
        Screen.setArrowAnim((byte) 3);
        selected += items.length;
        selected %= items.length;
        message = Draw.wrapText(ITEM_INFO[selected], 210);
        Draw.resetLayout();
      }
      Draw.updateScroll(KeyState.isHeld(KeyState.dpadDownMask), KeyState.isHeld(KeyState.dpadUpMask));
      if (KeyState.isJustPressed(131072)) {
        break;
      }
      if (KeyState.isJustPressed(262144)) {
        // Going back makes the item the bottom row; with VISIBLE_ROWS 8 this is selected - 7,
        // never above 0, so it clamps to 0.
        scrollTop = selected - VISIBLE_ROWS + 1;
        if (scrollTop < 0) {
          scrollTop = 0;
        }
        state = 0;
        break;
      }
      // Items already active cannot be bought again.
      if (KeyState.isJustPressed(KeyState.fireMask) && !items[selected].active) {
        canAfford = Player2.gameCoins >= ITEM_PRICES[selected];
        state = 2;
      }
      break;
    case 2:
      // When funds are short, only 131072 closes the notice. When they suffice, 131072 buys and
      // 262144 cancels, both returning to detail.
      if (!canAfford) {
        if (KeyState.isJustPressed(131072)) {
          state = 1;
        }
        break;
      } else if (KeyState.isJustPressed(131072)) {
        Player2.gameCoins -= ITEM_PRICES[selected];
        items[selected].refresh();
        state = 1;
        break;
      } else if (KeyState.isJustPressed(262144)) {
        state = 1;
        break;
      }
      break;
    }
    return true;
  }

  public static void draw(Graphics g, int y) {
    switch (state) {
    case 0:
      drawList(g, 30, y);
      return;
    case 1:
      drawDetail(g, 120, y + 0);
      return;
    case 2:
      // The confirmation box is at least 120 wide, widened to the scaled prompt text, and centered
      // on 240: width 120 gives left edge 60.
      drawDetail(g, 120, y + 0);
      {
        int w = 120;
        int textWidth = Draw.scale(TextLayout.font.stringWidth("确定购买？"));
        if (w < textWidth) {
          w = textWidth;
        }
        MessageDialog.drawFrame(g, (240 - w) >> 1, 80, w, 160, 0);
      }
      g.setColor(0);
      // Bottom strip for the soft-key labels, one padded line plus 2 pixels tall.
      Draw.fillRect(g, 0, 320 - (TextLayout.lineHeightPadded + 2), 239, TextLayout.lineHeightPadded + 2 - 1);
      g.setColor(16777215);
      if (!canAfford) {
        Draw.drawText(g, "余额不足", 120, 86, 17);
        Draw.drawText(g, "是", 10, 318, 36);
      } else {
        Draw.drawText(g, "确定购买？", 120, 86, 17);
        Draw.drawText(g, "是", 10, 318, 36);
        Draw.drawText(g, "否", 230, 318, 40);
      }
      Screen.setSoftKeys(-1, -1);
      return;
    }
    return;
  }

  private static void drawList(Graphics g, int x, int y) {
    // The selected row gets its name in a highlight colour and a 6x6 marker 9 pixels to its left,
    // centered on the line; drawLabel then runs for every row.
    for (int i = scrollTop; i < scrollTop + VISIBLE_ROWS; i++) {
      if (i == selected) {
        int color = 52352;
        Draw.drawTextLine(g, ITEM_NAMES[i], x, y + TextLayout.lineHeightPadded * (i - scrollTop), 20, color, color);
        g.setColor(16711680);
        Draw.fillRect(g, x - 3 - 6, y + TextLayout.lineHeightPadded * (i - scrollTop) + TextLayout.halfLineHeight - 3,
                      6, 6);
      }
      items[i].drawLabel(g, ITEM_NAMES[i], x, y + TextLayout.lineHeightPadded * (i - scrollTop), 20);
    }
    Screen.paintArrow(g, (byte) 0, 120, y - 12);
    Screen.paintArrow(g, (byte) 1, 120, y + VISIBLE_ROWS * TextLayout.lineHeightPadded + 12);
  }

  private static void drawDetail(Graphics g, int x, int y) {
    int color = items[selected].isSelected() ? 11184810 : 52352;
    Draw.drawTextLine(g, ITEM_NAMES[selected], x, y, 17, color, color);
    g.setColor(16774539);
    items[selected].drawLabel(g, ITEM_NAMES[selected], x, y, 17);
    Screen.paintArrow(g, (byte) 2, 10, y + (TextLayout.lineHeight >> 1));
    Screen.paintArrow(g, (byte) 3, 230, y + (TextLayout.lineHeight >> 1));
    y += (TextLayout.LINE_OFFSET + 10);
    // The description box spans from just under the title to above the bottom status line, less 6
    // pixels; drawLines gets 12 pixels of padding top and bottom.
    int h = 320 - TextLayout.LINE_OFFSET - Draw.scale(14) - y - 6;
    MessageDialog.drawFrame(g, 10, y, 220, h, 0);
    g.setColor(16774539);
    items[selected].drawLines(g, message, 15, y + 12, 210, h - 24);
    if (Draw.scrollUp) {
      Screen.paintArrow(g, (byte) 0, 120, y);
    }
    if (Draw.scrollDown) {
      Screen.paintArrow(g, (byte) 1, 120, y + h);
    }
    // The purchase prompt blinks, hidden during odd 400 ms periods, while the owned label stays
    // on; nothing is drawn here during confirmation.
    if (state == 2 || (!items[selected].active && (System.currentTimeMillis() / 400L) % 2L != 0L)) {
      return;
    }
    Draw.drawText(g, items[selected].active ? "<已购买>" : "<按确认键购买>", x, 320 - TextLayout.LINE_OFFSET -
                                                                               Draw.scale(14), 17);
  }
}
