/*
 * An on-screen game pad for a 640 by 360 screen, with a four-way or eight-way direction pad and
 * one to four action buttons. The constructor merges the static layout tables for the chosen type
 * and button count into one row array and hands it to ZoneTracker, then loads the matching images.
 * paint reads the inherited mask, in which each control owns one bit, and draws a pressed image
 * for every set bit over the base pad graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏虚拟手柄
 * <p>
 * 4方向或8方向方向键,1-4个功能按键
 */
public final class GamePad extends ZoneTracker {
	/**
	 * Bits 0 and 1 are the fire buttons, 2 to 5 the cardinal directions and 6 to 9 the diagonals.
	 * The action buttons use bits 10 to 13, which are written inline in their layouts and in
	 * paint.
	 */
	private static final int M_UP = 1 << 2;
	private static final int M_DOWN = 1 << 5;
	private static final int M_LEFT = 1 << 3;
	private static final int M_RIGHT = 1 << 4;

	private static final int M_UPLEFT = 1 << 6;
	private static final int M_UPRIGHT = 1 << 7;
	private static final int M_DOWNLEFT = 1 << 8;
	private static final int M_DOWNRIGHT = 1 << 9;

	private static final int M_FIRE1 = 1 << 0; // 第1发射钮
	private static final int M_FIRE2 = 1 << 1; // 第2发射钮

	// TYPE
	public static final int TYPE_DPAD4 = 0; // 方向键4
	public static final int TYPE_DPAD8 = 1; // 方向键8

	/**
	 * buttonCount runs from 0 to 3 and means one more button than its value, so 3 gives four
	 * buttons.
	 */
	private int padType, buttonCount;

	// GRAPH
	private Image mainImage, dpadImage, leftButtonImage, rightButtonImage;
	/**
	 * Direction images hold up, left, right and down at 0 to 3, and up-left, up-right, down-left
	 * and down-right at 4 to 7.
	 */
	private Image[] dpadDirectionImages, buttonImages, buttonPressedImages;
	private static final String[] buttonImagePaths = { //
			"/pad/abtn.png", "/pad/bbtn.png", "/pad/cbtn.png", "/pad/dbtn.png" //
	};
	private static final String[] buttonPressedImagePaths = { //
			"/pad/abo.png", "/pad/bbo.png", "/pad/cbo.png", "/pad/dbo.png" //
	};

	/**
	 * Each layout row starts with the mask bit that paint tests for that control; the other five
	 * values go to ZoneTracker unchanged.
	 */
	private static final int[][] baseLayout = { //
			{ M_FIRE1, 143, 300, 36, 36, 0 }, //
			{ M_FIRE2, 461, 300, 36, 36, 1 }, //
	};

	private static final int[][] dpad4Layout = { //
			{ M_UP, 77, 124, 50, 50, 4 }, //
					{ M_LEFT, 26, 175, 50, 50, 2 }, //
					{ M_RIGHT, 128, 175, 50, 50, 3 }, //
					{ M_DOWN, 77, 226, 50, 50, 5 }, //
	};

	private static final int[][] dpad8Layout = { //
			{ M_UP, 77, 124, 50, 50, 4 }, //
					{ M_LEFT, 26, 175, 50, 50, 2 }, //
					{ M_RIGHT, 128, 175, 50, 50, 3 }, //
					{ M_DOWN, 77, 226, 50, 50, 5 }, //
					{ M_UPLEFT, 26, 124, 50, 50, 6 }, //
					{ M_UPRIGHT, 128, 124, 50, 50, 7 }, //
					{ M_DOWNLEFT, 26, 226, 50, 50, 8 }, //
					{ M_DOWNRIGHT, 128, 226, 50, 50, 9 }, //
	};

	/**
	 * From two buttons upward, each table repeats the previous rows and adds one, so button 0
	 * stays at 536,164 as buttons are added.
	 */
	private static final int[][] buttons1Layout = { { 1 << 10, 504, 192, 72, 72, 10 }, };

	private static final int[][] buttons2Layout = { { 1 << 10, 536, 164, 72, 72, 10 }, { 1 << 11, 468, 215, 56, 56, 11 }, };

	private static final int[][] buttons3Layout = { //
	{ 1 << 10, 536, 164, 72, 72, 10 }, //
			{ 1 << 11, 468, 215, 56, 56, 11 }, //
			{ 1 << 12, 468, 127, 56, 56, 12 }, //
	};

	private static final int[][] buttons4Layout = { //
	{ 1 << 10, 536, 164, 72, 72, 10 }, //
			{ 1 << 11, 468, 215, 56, 56, 11 }, //
			{ 1 << 12, 468, 127, 56, 56, 12 }, //
			{ 1 << 13, 545, 82, 56, 56, 13 }, //
	};

	/**
	 * The layout must exist before super runs, so mergeLayouts works only from the arguments; the
	 * fields are set afterwards because loadImages reads them.
	 */
	public GamePad(GameCanvas2 canvas, int type, int btn_c) {
		super(canvas, mergeLayouts(type, btn_c));
		padType = type;
		buttonCount = btn_c;
		loadImages();
	}

	/**
	 * Counts rows first so the array is sized exactly, then copies row references in the order
	 * base, direction pad, buttons. For example, TYPE_DPAD8 with btn_c 1 gives 2 + 8 + 2 = 12
	 * rows, and a value outside the listed cases adds no rows for that part.
	 */
	private static int[][] mergeLayouts(int type, int btn_c) {
		int count = 0;
		count += baseLayout.length;

		switch (type) {
		case TYPE_DPAD4:
			count += dpad4Layout.length;
			break;
		case TYPE_DPAD8:
			count += dpad8Layout.length;
			break;
		}

		switch (btn_c) {
		case 0:
			count += buttons1Layout.length;
			break;
		case 1:
			count += buttons2Layout.length;
			break;
		case 2:
			count += buttons3Layout.length;
			break;
		case 3:
			count += buttons4Layout.length;
			break;
		}

		int[][] newLayout = new int[count][];

		int offset = 0;

		for (int i = 0; i < baseLayout.length; ++i) {
			newLayout[offset + i] = baseLayout[i];
		}

		offset += baseLayout.length;

		switch (type) {
		case TYPE_DPAD4:
			for (int i = 0; i < dpad4Layout.length; ++i) {
				newLayout[offset + i] = dpad4Layout[i];
			}
			offset += dpad4Layout.length;
			break;
		case TYPE_DPAD8:
			for (int i = 0; i < dpad8Layout.length; ++i) {
				newLayout[offset + i] = dpad8Layout[i];
			}
			offset += dpad8Layout.length;
			break;
		}

		switch (btn_c) {
		case 0:
			for (int i = 0; i < buttons1Layout.length; ++i) {
				newLayout[offset + i] = buttons1Layout[i];
			}
			break;
		case 1:
			for (int i = 0; i < buttons2Layout.length; ++i) {
				newLayout[offset + i] = buttons2Layout[i];
			}
			break;
		case 2:
			for (int i = 0; i < buttons3Layout.length; ++i) {
				newLayout[offset + i] = buttons3Layout[i];
			}
			break;
		case 3:
			for (int i = 0; i < buttons4Layout.length; ++i) {
				newLayout[offset + i] = buttons4Layout[i];
			}
			break;
		}

		return newLayout;
	}

	/**
	 * Any type other than TYPE_DPAD4 loads the eight-way images. If a load throws, the trace is
	 * printed and every image after it stays null.
	 */
	public final void loadImages() {
		try {
			mainImage = Image.createImage("/pad/main.png");

			switch (padType) {
			case TYPE_DPAD4:
				dpadImage = Image.createImage("/pad/dpad4.png");
				dpadDirectionImages = new Image[4];
				break;
			default:
				dpadImage = Image.createImage("/pad/dpad8.png");
				dpadDirectionImages = new Image[8];

				dpadDirectionImages[4] = Image.createImage("/pad/dul.png");
				dpadDirectionImages[5] = Image.createImage("/pad/dur.png");
				dpadDirectionImages[6] = Image.createImage("/pad/ddl.png");
				dpadDirectionImages[7] = Image.createImage("/pad/ddr.png");
				break;
			}

			switch (buttonCount) {
			case 0:
				buttonImages = new Image[1];
				buttonPressedImages = new Image[1];
				break;
			case 1:
				buttonImages = new Image[2];
				buttonPressedImages = new Image[2];
				break;
			case 2:
				buttonImages = new Image[3];
				buttonPressedImages = new Image[3];
				break;
			case 3:
				buttonImages = new Image[4];
				buttonPressedImages = new Image[4];
				break;
			}

			// Both pad types share the four cardinal images, so they are loaded once either array
			// exists.
			dpadDirectionImages[0] = Image.createImage("/pad/du.png");
			dpadDirectionImages[1] = Image.createImage("/pad/dl.png");
			dpadDirectionImages[2] = Image.createImage("/pad/dr.png");
			dpadDirectionImages[3] = Image.createImage("/pad/dd.png");

			for (int i = 0; i < buttonImages.length; ++i) {
				buttonImages[i] = Image.createImage(buttonImagePaths[i]);
				buttonPressedImages[i] = Image.createImage(buttonPressedImagePaths[i]);
			}

			leftButtonImage = Image.createImage("/pad/lbtno.png");
			rightButtonImage = Image.createImage("/pad/rbtno.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the whole screen to black, then draws the base pad images and then the pressed
	 * overlays, each covering what came before.
	 */
	public final void paint(Graphics g) {
		g.setColor(0x000000);//涂背景色
		g.fillRect(0, 0, 640, 360);

		g.drawImage(mainImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(dpadImage, 26, 124, Graphics.TOP | Graphics.LEFT);
		// The fire buttons have only a pressed overlay, drawn while their bit is set.
		if ((mask & M_FIRE1) != 0) {
			g.drawImage(leftButtonImage, 143, 300, Graphics.TOP | Graphics.LEFT);
		}

		if ((mask & M_FIRE2) != 0) {
			g.drawImage(rightButtonImage, 461, 300, Graphics.TOP | Graphics.LEFT);
		}

		// A pad type other than the two listed draws no direction overlays.
		switch (padType) {
		case TYPE_DPAD8:
			if ((mask & M_UPLEFT) != 0) {
				g.drawImage(dpadDirectionImages[4], 26, 124, Graphics.TOP | Graphics.LEFT);
			}
			if ((mask & M_UPRIGHT) != 0) {
				g.drawImage(dpadDirectionImages[5], 124, 124, Graphics.TOP | Graphics.LEFT);
			}
			if ((mask & M_DOWNLEFT) != 0) {
				g.drawImage(dpadDirectionImages[6], 26, 222, Graphics.TOP | Graphics.LEFT);
			}
			if ((mask & M_DOWNRIGHT) != 0) {
				g.drawImage(dpadDirectionImages[7], 124, 222, Graphics.TOP | Graphics.LEFT);
			}
			// 8方向时继续绘制4个基本方向

		case TYPE_DPAD4:
			if ((mask & M_UP) != 0) {
				g.drawImage(dpadDirectionImages[0], 80, 124, Graphics.TOP | Graphics.LEFT);
			}
			if ((mask & M_LEFT) != 0) {
				g.drawImage(dpadDirectionImages[1], 26, 178, Graphics.TOP | Graphics.LEFT);
			}
			if ((mask & M_RIGHT) != 0) {
				g.drawImage(dpadDirectionImages[2], 124, 178, Graphics.TOP | Graphics.LEFT);
			}
			if ((mask & M_DOWN) != 0) {
				g.drawImage(dpadDirectionImages[3], 80, 222, Graphics.TOP | Graphics.LEFT);
			}
			break;
		}

		// Cases fall through from larger counts to smaller ones, so buttonCount 2 draws buttons 2,
		// 1 and 0. Each button shows its pressed image while its bit is set and its normal image
		// otherwise.
		switch (buttonCount) {
		default:
			break;
		case 0:
			// 只有一个按钮时位置不同
			if ((mask & 1 << 10) != 0) {
				g.drawImage(buttonPressedImages[0], 504, 192, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(buttonImages[0], 504, 192, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 3:
			if ((mask & 1 << 13) != 0) {
				g.drawImage(buttonPressedImages[3], 545, 82, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(buttonImages[3], 545, 82, Graphics.TOP | Graphics.LEFT);
			}

		case 2:
			if ((mask & 1 << 12) != 0) {
				g.drawImage(buttonPressedImages[2], 468, 127, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(buttonImages[2], 468, 127, Graphics.TOP | Graphics.LEFT);
			}

		case 1:
			if ((mask & 1 << 11) != 0) {
				g.drawImage(buttonPressedImages[1], 468, 215, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(buttonImages[1], 468, 215, Graphics.TOP | Graphics.LEFT);
			}

			if ((mask & 1 << 10) != 0) {
				g.drawImage(buttonPressedImages[0], 536, 164, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(buttonImages[0], 536, 164, Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
	}
}
