/*
 * A single static typewriter dialog. start wraps the text into lines and resets state, update is
 * called once per frame to reveal one character at a time, and draw shows the current line under
 * the previous one in a framed box at the bottom of a 240x320 screen. The first and last lines
 * advance on their own once fully shown; middle lines wait for the fire key and then scroll up one
 * row before the next line begins. After the last line, a fire press closes the dialog; drawFrame
 * reuses the same frame pieces for any rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 对话框
 */
public final class MessageDialog implements RandomHolder {
	private static String[] lines;// 字符串
	private static int charIndex;// 字符index
	private static int lineIndex;// 行index
	private static boolean active;// 激活
	private static boolean pausing;// 行切换时正在向上滚动
	private static boolean finished;// 所有字符串显示完成
	private static int tick;// 帧计数
	private static int scrollOffset;// 滚动偏移
	private static int margin;// 文字排版的左边距
	private static Animator frame;
	private static final int textHeight = TextLayout.lineHeightPadded + TextLayout.lineHeight;// 对话框文字高度
	private static final int clipTop = 320 - textHeight - 10;// 对话框区域顶部坐标
	private static final int frameTop = 320 - textHeight - 10
			- 10;// 对话框边框顶部坐标
	private static GameObject scene;// 场景
	private static byte style;// 样式

	/**
	 * @param text -播放文本
	 * @param scene -场景
	 * @param style -样式
	 */
	public static void start(String text, GameObject scene, byte style) {
		MessageDialog.scene = scene;
		MessageDialog.style = style;
		// Wrapped to 230 pixels so that, from the 10-pixel left margin, the text ends at the
		// 240-pixel screen edge.
		lines = Draw.wrapText(text, 230);
		margin = 10;
		System.out.println("length:" + lines.length);
		active = true;
		charIndex = 0;
		lineIndex = 0;
		pausing = false;
		finished = false;
		tick = 0;
		scrollOffset = 0;

		if (frame == null) {
			frame = new Sprite("/ui/dialog_frame").createAnimator();
		}
	}

	/**
	 * 更新state
	 */
	public static boolean update() {
		if (!active)
			return false;
		tick++;
		// tick wraps to 0 before it overflows; tick % 1 below is always 0, so a step happens every
		// frame.
		if (tick == Integer.MAX_VALUE) {
			tick = 0;
		}
		if (finished) {
			if (KeyState.isJustPressed(KeyState.fireMask | 0x20000)) {
				active = false;
				lines = null;
				return active;
			}
		} else {
			if (tick % 1 == 0) {
				if (pausing) {
					// Scrolls 3 pixels per frame; once the offset reaches one padded line height,
					// the next line takes over at offset 0.
					scrollOffset -= 3;
					if (scrollOffset <= -TextLayout.lineHeightPadded) {
						// 滚动结束
						pausing = false;
						charIndex = 0;
						lineIndex++;
						if (lineIndex >= lines.length) {
							lineIndex = lines.length - 1;
							finished = true;
						}
						scrollOffset = 0;
					}
				} else {
					if (KeyState.isJustPressed(KeyState.fireMask | 0x20000)) {
						// Fire jumps past the end, so the check below shows the whole line at once
						// and moves on.
						charIndex = lines[lineIndex].length() + 1;
						System.out.println("key press");
					} else {
						charIndex++;
						// For middle lines charIndex is capped at the line length, so the
						// over-length check below never fires by itself and the line waits for
						// fire; first and last lines are not capped and advance automatically.
						if (lineIndex != 0) {
							if (lineIndex != lines.length - 1) {
								if (charIndex > lines[lineIndex].length())
									charIndex = lines[lineIndex].length();
							}
						}
					}
				}
			}
			if (charIndex > lines[lineIndex].length()) {
				System.out.println("over length");
				charIndex = lines[lineIndex].length();
				if (lineIndex != lines.length - 1 && lineIndex != 0) {
					pausing = true;
				} else {
					System.out.println("last sentance");
					charIndex = 0;
					lineIndex++;
					if (lineIndex >= lines.length) {
						lineIndex = lines.length - 1;
						finished = true;
					}
				}
			}
		}
		return active;// 对话是否仍在进行
	}

	/**
	 * 绘制对话框和文字
	 * @param g graphics
	 */
	public static void draw(Graphics g) {
		if (!active)
			return;
		g.setColor(0x000000);
		int obscure = 0;
		if (scene != null) {
			obscure = scene.drawPortrait(g, frameTop);
		}
		// 样式2使用另一套边框
		int offset = style == 2 ? 6 : 0;
		// Actions 0 and 1 are the top corners, 4 and 5 the bottom ones, and 2 and 3 the repeated
		// sides; style 2 uses the same pieces 6 actions further on.
		frame.drawAction(g, 0 + offset, 0, frameTop, false, 0);
		frame.drawAction(g, 1 + offset, 240, frameTop, false, 0);
		frame.drawAction(g, 4 + offset, 0, 320, false, 0);
		frame.drawAction(g, 5 + offset, 240, 320, false, 0);

		// 按场景返回值在左侧或右侧绘制指示
		if (style != 2 && obscure != 0) {
			// A nonzero portrait result adds a marker at x 148 when it is 1 and at x 92 otherwise;
			// style 2 gets no marker.
			frame.drawAction(g, obscure == 1 ? 14 + style : 12 + style,
					obscure == 1 ? 148 : 92,
					frameTop, false, 0);
		}
		g.setClip(0, clipTop, 240, textHeight);// 绘制框前设置clip
		// Side pieces repeat every 10 pixels down the clipped text area.
		for (int i = clipTop; i <= clipTop + textHeight; i += 10) {
			frame.drawAction(g, 2 + offset, 0, i, false, 0);
			frame.drawAction(g, 3 + offset, 240, i, false, 0);
		}
		if (lines != null) {
			g.setColor(0xffffff);
			if (lineIndex == 0) {
				if (!finished) {
					if (lines[lineIndex].length() != 0)
						Draw.drawSubstring(g, lines[lineIndex], 0, charIndex, margin, clipTop + TextLayout.lineHeightPadded * 0 + scrollOffset, Graphics.TOP
								| Graphics.LEFT);
				} else {
					Draw.drawText(g, lines[lineIndex], margin, clipTop + TextLayout.lineHeightPadded * 0 + scrollOffset, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				Draw.drawText(g, lines[lineIndex - 1], margin, clipTop + TextLayout.lineHeightPadded * 0 + scrollOffset, Graphics.TOP | Graphics.LEFT);
				if (!finished) {
					if (lines[lineIndex].length() != 0)
						Draw.drawSubstring(g, lines[lineIndex], 0, charIndex, margin, clipTop + TextLayout.lineHeightPadded * 1 + scrollOffset, Graphics.TOP
								| Graphics.LEFT);
				} else {
					Draw.drawText(g, lines[lineIndex], margin, clipTop + TextLayout.lineHeightPadded * 1 + scrollOffset, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else {
			g.setColor(0xffff00);
			Draw.drawText(g, "string = null", margin, clipTop, 0);
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 重置对话框
	 */
	public static void reset() {
		// Clears the text state but keeps the loaded frame, the scene and the style.
		lines = null;
		charIndex = 0;
		lineIndex = 0;
		active = false;
		pausing = false;
		finished = false;
		tick = 0;
		scrollOffset = 0;
		margin = 0;
	}

	/**
	 * @return 是否在播放对话
	 */
	public static boolean isActive() {
		return active;
	}

	/**
	 * 绘制四边框
	 * @param g graphics
	 * @param x 对话框左上角x
	 * @param y 对话框左上角y
	 * @param w 对话框宽度
	 * @param h 对话框高度
	 * @param style 样式
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int style) {
		// Each half of the box is clipped separately, so the corner pieces anchored at x and at x
		// + w cannot spill into each other; the clip is then reset to the full 240x320 screen.
		if (w <= 0 || h <= 0)
			return;
		if (frame == null) {
			frame = new Sprite("/ui/dialog_frame").createAnimator();
		}
		int offset = style == 2 ? 6 : 0;
		g.setClip(x, y, w / 2, h);
		frame.drawAction(g, 0 + offset, x, y, false, 0);
		frame.drawAction(g, 4 + offset, x, y + h, false, 0);
		g.setClip(x + w / 2, y, w / 2, h);
		frame.drawAction(g, 1 + offset, x + w, y, false, 0);
		frame.drawAction(g, 5 + offset, x + w, y + h, false, 0);
		g.setClip(x, y + 10, w, h - 20);// 绘制框前设置clip
		for (int i = y + 10; i <= y + 10 + h - 20; i += 10) {
			g.setClip(x, y + 10, w / 2, h - 20);
			frame.drawAction(g, 2 + offset, x, i, false, 0);
			g.setClip(x + w / 2, y + 10, w / 2, h - 20);
			frame.drawAction(g, 3 + offset, x + w, i, false, 0);
		}
		g.setClip(0, 0, 240, 320);
	}
}
