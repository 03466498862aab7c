/*
 * A state machine for the front-end screens: the state byte selects what paint draws and what
 * update does each frame. From the splash (11), update drives SplashScreen until it reports 3.
 * Loading (14) then runs one step per frame, followed by the intro frames (7), the scrolling title
 * (8) and the main menu (0). A menu choice maps through NEXT_STATES to a sub-screen, and each
 * sub-screen returns to 0 when backed out. pause saves the current state in returnState and shows
 * either the resume menu (10) or a press-any-key screen (12); both restore the saved state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All screens render + update logic.
 */
public final class GameScreen extends Screen implements RandomHolder
{
	/**
	 * The initializer value 7 stays unless a constructor overwrites it.
	 */
	private byte state = 7;
	
	/** Whether the user want to listen to music. */
	private boolean soundOn;
	/**
	 * Counts loading frames in state 14. Steps 4 and 5 have no case, so they only advance the
	 * counter.
	 */
	private int loadStep = 0;
	
	/**
	 * A main-menu selection index is looked up here to get the next state. NEXT_STATES and
	 * MENU_DEFAULTS are aliases of these same arrays; MENU_ITEMS has two parallel rows that are
	 * passed to initMenu.
	 */
	private static final byte[] MENU_STATES = { 9, 1, 2, 3, 4, 5, 6 };
	private static final byte[] NEXT_STATES = MENU_STATES;
	private static final byte[][] MENU_ITEMS = { { 0, 1, 2, 4, 5, 6, 7 }, { 85, 86, 87, 89, 90, 91, 92 } };
	private static final byte[][] MENU_DEFAULTS = MENU_ITEMS;
	
	static
	{
		// Alternative menu layouts, built but never used.
		byte[] reducedStates = { 9, 2, 3, 4, 5, 6 };
		byte[] fullStates = { 9, 1, 2, 3, 4, 5, 6 };
		byte[][] reducedItems = { { 0, 2, 4, 5, 6, 7 }, { 85, 87, 89, 90, 91, 92 } };
		byte[][] fullItems = { { 0, 1, 2, 4, 5, 6, 7 }, { 85, 86, 87, 89, 90, 91, 92 } };
	}
	
	private String[] aboutLines;
	private static String[] aboutWrapped = null;
	
	private Animator[] sprites;
	private byte frameIndex;
	private int frameTimer;
	/**
	 * Ticks each intro frame lasts. With ten entries, frameIndex runs 0–9; odd indices draw a logo
	 * frame and even ones leave only the background.
	 */
	private static final int[] FRAME_DURATIONS = { 16, 24, 8, 24, 8, 24, 8, 16, 8, 24 };
	
	private Image parallaxImage = null;
	private Image logoImage = null;
	/**
	 * Horizontal offsets of the four title layers in 1/64 pixel units. They are shifted right by 6
	 * when drawn.
	 */
	private int[] scrollOffsets;
	
	/** The draw position of the four background layers. */
	private static final int[] BG_Y = { 0, 56, 98, 126 };
	/** The scroll speed of the four background layers. */
	private static final int[] BG_SCROLL_SPEEDS = { -160, -120, -90, -68 };
	
	private static final int[][] BG_RECTS = { {   0, 0, 120, 64}, 
                                              {   0, 64, 120, 48 }, 
                                              {   0, 112, 120, 32 }, 
                                              {   0, 144, 120, 16 } };
	private int scrollTimer;
	
	/**
	 * The state that pause interrupted. States 10 and 12 restore it.
	 */
	private byte returnState;
	/**
	 * Frames spent in the resume menu. pause sets it to 0, resuming sets it to -1, and it only
	 * counts up while non-negative.
	 */
	private int pendingTicks;
	
	/**
	 * Forces a title scroll step on the next drawTitle, in addition to the one triggered each time
	 * sprites[1] loops.
	 */
	public boolean needsRedraw = false;
	
	public GameScreen()
	{
		state = 7;
		loadIntro();
		resetTitle();

		audio.playBgm(4, true);
	}
	
	/**
	 * Id 0 opens the splash, 3 opens the scrolling title directly and 8 opens the main menu. Any
	 * other id leaves state at 7.
	 */
	public GameScreen(int screenId)
	{
		switch (screenId)
		{
			case 0:
				state = 11;
				break;
			case 3:
				loadTitleLayer();
				resetTitle();
				state = 8;
				startScroll(0, true);
				setScroll(0, 0);
				break;
			case 8:
				state = 0;
				initMenu(-1, MENU_DEFAULTS);
				break;
			default:
				break;
		}
		// The splash defers music; loading step 9 starts it once the sound choice is known.
		if (state != 11)
			audio.playBgm(4, true);
	}
	
	public final void exit()
	{
		parallaxImage = null;
		logoImage = null;
		
		// Drops each animator reference and the image fields before requesting a collection.
		if (sprites != null)
        {
            for (int i = 0; i < sprites.length; i++)
            {
                sprites[i] = null;
            }
            sprites = null;
        }
		System.gc();
	}
	
	public final void paint(Graphics g)
	{
		switch (state)
		{
		case 1:
			paintTitle(g);
			// The box height comes from the line count of aboutWrapped. That array is static and
			// built only in enter or at loading step 8, so this state needs one of those to have
			// run first.
			MessageDialog.drawFrame(g, 10, 48, 220, aboutWrapped.length * (TextLayout.lineHeightPadded)+4, 0);
			g.setColor(0xFFFFFF);
			Draw.drawLines(g, aboutWrapped, 10, 50, 220, aboutWrapped.length * (TextLayout.lineHeightPadded));
			paintMenu(g, aboutWrapped.length * TextLayout.lineHeight);
			break;
        case 2:
        	paintTitle(g);
			unnamed.Player2.drawTitle(g);
			setSoftKeys(-1, 1);
			break;
		case 3:
			paintTitle(g);
			paintMenuDefault(g);
			paintOptions(g);
			break;
		case 4:
			paintHelp(g);
			break;
		case 5:
			paintTextPage(g);
			break;
		case 7:
			drawFadeIn(g);
			setSoftKeys(-1, -1);
			break;
		case 8:
			drawTitle(g);
			sprites[1].draw(g, 0, 0);
			Draw.drawImage(g, logoImage, 120, 266, Graphics.TOP | Graphics.HCENTER);
			setSoftKeys(-1, -1);
			break;
        case 10:
        	paintResumeMenu(g);
        	break;
        case 11:
            SplashScreen.render(g, Draw.scale(240), Draw.scale(320));
            setSoftKeys(-1, -1);
            break;
        case 12:
            g.setColor(0x000000);
            Draw.fillRect(g, 0, 0, 240, 320);
            g.setColor(0xffffff);
			Draw.drawText(g, "-"+"按任意键继续"+"-",
					120, 160, Graphics.TOP | Graphics.HCENTER);
            setSoftKeys(-1, -1);
            break;
        case 13:
            SplashScreen.renderLast(g, Draw.scale(240), Draw.scale(320));
            setSoftKeys(-1, -1);
            break;
        case 14:
        	g.setColor(0);
        	Draw.fillRect(g, 0, 0, 240, 320);
        	g.setColor(0xffffff);
        	Draw.drawText(g, "读取中", 120, StageManager.tipY,
        			Graphics.TOP | Graphics.HCENTER);
        	// stageTimer cycles 0, 1, 2 on each paint, giving 0–2 dots. The dots start right after
        	// the centered label, at x = (240 + label width) / 2.
        	StageManager.stageTimer++;
        	StageManager.stageTimer %= 3;
        	String text = "";
        	for (int i = 0; i < StageManager.stageTimer; i++)
        		text += ".";
        	Draw.drawText(g, text, (240 + Draw.scale(TextLayout.font.stringWidth("读取中"))) >> 1, StageManager.tipY,
        			Graphics.TOP | Graphics.LEFT);
        	setSoftKeys(-1, -1);
        	break;
        case 16:
            break;
		default:
			paintTitle(g);
			paintMenuDefault(g);
			break;
		}
		paintSoftKeys(g);
	}
	
	public final void update()
	{
		switch (state)
		{
            case 2:
                // Key mask 262144 (0x40000) leaves this screen for the main menu. The options,
                // help and text screens use the same mask.
                if (KeyState.isJustPressed(262144)) 
                {
                	state = 0; 
                	initMenu(-1, MENU_DEFAULTS);
                    return;
                }
                break;
			case 0:
				int selection = handleMenu();
				// handleMenu returns 1000 instead of an item index; here it goes back to the
				// scrolling title and restarts its scroll.
				if (selection == 1000)
				{
					state = 8;
					resetTitle();
					startScroll(0, true);
					setScroll(0, 0);
					return;
				}
				
				if (selection >= 0)
				{
					// Each case prepares the target screen before state changes, for example
					// wrapping the first about line for state 5.
					switch (NEXT_STATES[selection])
					{
						case 1:
							Draw.resetLayout();
							initMenu(-1, yesNoItems);
							state = NEXT_STATES[selection];
							break;
						case 2:
							Player2.resetResultPos();
							state = NEXT_STATES[selection];
							break;
						case 3:
							initOptions();
							state = NEXT_STATES[selection];
							break;
						case 4:
							resetHelp();
							state = NEXT_STATES[selection];
							break;
						case 5:
							Draw.resetLayout();
							wrappedLines = Draw.wrapText(aboutLines[0], 200);
							state = NEXT_STATES[selection];
                            break;
						case 6:
							initMenuAt(81, yesNoItems, 1);
							state = NEXT_STATES[selection];
							break;
						// The play menu is entered with title music stopped. Backing out with 1000
						// restarts the music.
						case 9:
							state =  NEXT_STATES[selection];
							audio.stopBgm(true);
							initMenu(-1, playMenuItems);
							break;
						default:
							break;
					}
					return;
				}
				break;
			case 1:
				switch (handleMenu())
				{
                    // Choice 0 stops music, requests the portal and closes this screen. Choice 1
                    // and the 1000 back-out both return to the main menu.
                    case 0:
                        audio.stopBgm(true);
                        SplashScreen.requestPortal();
                        close();
                        break;
					
                    case 1:
                    case 1000:
                        state = 0;
                        initMenu(-1, MENU_DEFAULTS);
                        break;
				}
				return;
				
			case 8:
				if (!isScrolling())
				{
					if (KeyState.isJustPressed(KeyState.fireMask))
					{
						audio.queueSe(0, false);
						state = 0;
						initMenu(-1, MENU_DEFAULTS);
						return;
					}
				}
				break;
				
			case 3:
				updateOptions();
				// Music follows the option while it changes: it starts when the option is nonzero
				// and stops when it is 0. Settings are saved only when leaving.
				if (!audio.isPlayingBgm() && audio.musicOption != 0)
					audio.playBgm(4, true);
				if (audio.musicOption == 0)
					audio.stopBgm(true);
				
				if (KeyState.isJustPressed(262144))
				{
					state = 0;
					initMenu(-1, MENU_DEFAULTS);
					saveSettings();
					audio.stopIfMusicOff();
					return;
				}
				break;
				
			case 4:
				// Help falls through into the text-page case, so both share the arrow, scrolling
				// and exit handling.
				updateHelp();
			case 5:
				if (KeyState.isJustPressed(KeyState.dpadDownMask))
					setArrowAnim((byte) 1);
				else if (KeyState.isJustPressed(KeyState.dpadUpMask))
					setArrowAnim((byte) 0);
				
				Draw.updateScroll(KeyState.isHeld(KeyState.dpadDownMask), KeyState.isHeld(KeyState.dpadUpMask));
				if (KeyState.isJustPressed(262144))
				{
					state = 0;
					initMenu(-1, MENU_DEFAULTS);
					return;
				}
				break;
			case 6:
				switch (handleMenu())
				{
                    // Confirming moves to state 13, where the screen closes once
                    // SplashScreen.advance returns 0.
                    case 0:
                        state = 13;
                        audio.stopBgm(true);
                        break;
					
                    case 1:
                    case 1000:
                        state = 0;
                        initMenu(-1, MENU_DEFAULTS);
                        break;
				}
				return;
			case 7:
				updateIntro();
				return;
			case 9:
				switch (handleMenu())
				{
					// Choices 0–2 hand over to other screens by ids 4, 5 and 7.
					case 0:
						Screen.switchTo(4);
						break;
					case 1:
						Screen.switchTo(5);
						break;
					case 2:
						Screen.switchTo(7);
						break;
                    case 1000:
                        state = 0;
                        audio.playBgm(4, true);
                        initMenu(-1, MENU_DEFAULTS);
                        break;
				}
				return;
				
			case 10:
				updateResumeMenu();
				return;
				
            case 11:
                // Mask 131072 (0x20000) or fire requests start, and 262144 requests skip. A result
                // of 1 or 2 records the sound choice, and 3 moves to loading.
                if (KeyState.isJustPressed(131072) || KeyState.isJustPressed(KeyState.fireMask))
                    SplashScreen.requestStart();
                
                if (KeyState.isJustPressed(262144))
                    SplashScreen.requestSkip();
                
                switch (SplashScreen.update())
                {
                    case 1:
                        soundOn = true;
                        break;
                    case 2:
                        soundOn = false;
                        break;
                    case 3:
                        state = 14;
                        loadStep = 0;
                        break;
                }
                return;
            case 12:
                // Any key restores the paused state and resets the splash timer.
                if (KeyState.anyJustPressed())
                {
                    state = returnState;
                    SplashScreen.resetTimer();
                    return;
                }
                break;
            case 13:
                if (KeyState.isJustPressed(131072) || KeyState.isJustPressed(KeyState.fireMask))
                    SplashScreen.requestStart();
                
                if (KeyState.isJustPressed(262144))
                    SplashScreen.requestSkip();

                switch (SplashScreen.advance(true))
                {
                    case 0:
                        close();
                        break;
                }
                return;
            case 14:
                // One step runs per frame so the loading text repaints between steps. The order
                // matters: the store is initialized before settings and progress are read at step
                // 6, and audio is obtained at step 1 before steps 2 and 7 use it.
                switch (loadStep)
                {
                    case 0:
                        SaveStore.initStore();
                        break;
                    case 1:
                        audio = SoundManager.getInstance();
                        break;
                    case 2:
                        audio.bgmEnabled = true;
                        audio.seEnabled = true;
                        break;
                    case 3:
                    	load();
                    	break;
                    case 6:
                        loadSettings();
                        StageManager.loadProgress();
                        Player2.loadScores();
                        Player2.loadWeapons();
                        Player2.loadCoins();
                        break;
                    case 7:
                        // With sound on, a music option of 0 becomes 2 and a nonzero option is
                        // kept. With sound off, the option is forced to 0.
                        if (soundOn)
                        {
                            if (audio.musicOption == 0)
                                audio.applyMusicOption(2);
                        }
                        else
                            audio.applyMusicOption(0);
                        break;
                    case 8:
                        aboutLines = Draw.loadText("/about");
                        loadTitleImages();
                        if (aboutWrapped == null)
                        	aboutWrapped = Draw.wrapText("<H>"+"即将关闭游戏"+"|"+"并开启网页"+"|"+"是否继续？", 200);
                        break;
                    case 9:
                    	// Switching to state 7 ends loading. loadStep is still incremented once
                    	// more, to 10, which matches no case.
                    	state = 7;
                    	loadIntro();
                        resetTitle();

                        audio.playBgm(4, true);
                        
                        aboutLines = Draw.loadText("/about");
                        loadTitleImages();
                        break;
                }
                loadStep++;
                System.out.println("loadStep:" + loadStep);
                break;
            case 15:
                return;
            case 16:
                return;
		}
	}

	/**
	 * Except on the splash, reloads the about text and title images. The wrapped confirmation text
	 * is built once and cached in the static field.
	 */
	public final void enter()
	{		
		switch (state)
		{
			case 11:
				return;
			default:
		        aboutLines = Draw.loadText("/about");
		        loadTitleImages();
		        if (aboutWrapped == null)
		        	aboutWrapped = Draw.wrapText("<H>"+"即将关闭游戏"+"|"+"并开启网页"+"|"+"是否继续？", 200);
		        break;
		}
	}
	
	/** Loads the layers used by the intro sequence. */
	private void loadIntro()
	{
		// Animators are made for entries 0, 1 and 3, and slot 2 stays null. drawFadeIn uses 0 and
		// 3, and the title uses 1.
		Sprite[] sprites = Sprite.load("/oe.dat", new boolean[] { true, true, false, true });
		this.sprites = new Animator[4];
        this.sprites[0] = sprites[0].createAnimator();
        this.sprites[1] = sprites[1].createAnimator(0, false, 0);
        this.sprites[3] = sprites[3].createAnimator(0, true, 0);
        frameIndex = 0;
        frameTimer = FRAME_DURATIONS[frameIndex];
	}
	
	/** Loads only the layer drawn over the scrolling title. */
	private void loadTitleLayer()
	{
		Sprite[] sprites = Sprite.load("/oe.dat", new boolean[] { true, true, false, false, true });
		// Only slot 1 is built, which is the only slot state 8 draws.
		this.sprites = new Animator[4];
        this.sprites[1] = sprites[1].createAnimator(0, false, 0);
	}
	
    /** Advances the intro frames; any key skips to the title. */
    private void updateIntro()
    {
    	// A key press jumps to the title and zeroes frameTimer, so the countdown below does
    	// nothing this frame.
    	if (KeyState.anyJustPressed())
        {
    		frameTimer = 0;
            sprites[1].resetFrame();
            
            state = 8;
            startScroll(0, true);
            setScroll(0, 0);
        }
        
        // Example: index 0 lasts 16 ticks and index 1 lasts 24. After index 9 the index reaches 10
        // and the title starts, 160 ticks in total.
        if (frameTimer > 0)
        {
            frameTimer--;
            if (frameTimer == 0)
            {
                frameIndex++;
                if (frameIndex < FRAME_DURATIONS.length)
                {
                    frameTimer = FRAME_DURATIONS[frameIndex];
                    return;
                }
                frameTimer = 0;
                sprites[1].resetFrame();
                
                state = 8;
                startScroll(0, true);
                setScroll(0, 0);
            }
        }
    }
	
    /** Draws the intro logo frames. */
    private void drawFadeIn(Graphics g)
    {
        g.setColor(0x000000);
        Draw.fillRect(g, 0, 0, 240, 320);
        sprites[3].draw(g, 0, 0);
        
        switch (frameIndex)
        {
        	case 0:
        	case 2:
        	case 4:
        	case 6:
        	case 8:
        		break;
        		
        	case 1:
        	case 3:
        	case 5:
        	case 7:
        	case 9:
        		// frameIndex / 2 maps indices 1, 3, 5, 7 and 9 to actions 0–4.
        		sprites[0].drawAction(g, frameIndex / 2, 0, 0, true, 0);
        		break;
        }
    }
    
    /** Loads the title images and resets the scrolling background. */
    private void resetTitle()
    {
        // A failed image load is swallowed and leaves that field null.
        try
        {
            if (parallaxImage == null)
                parallaxImage = Image.createImage("/ui/title_bg0.png");
            
            if (logoImage == null)
                logoImage = Image.createImage("/ui/sega_logo.png");
        }
        catch (Exception e) {}
        
        // An existing array is reused and zeroed, so the title always restarts from offset 0.
        if (scrollOffsets == null)
        	scrollOffsets = new int[4];
        else
        {
            for (int i = 0; i < scrollOffsets.length; i++)
            {
            	scrollOffsets[i] = 0;
            }
        }
        
        scrollTimer = 0;
        
        // If the intro never loaded, the title layer is loaded so that sprites[1] exists.
        if (sprites == null)
        	loadTitleLayer();
        
        sprites[1].resetFrame();
    }
    
    /**
     * Draws the scrolling title background.
     * @param g
     */
    private void drawTitle(Graphics g)
	{
		// Background parallax scrolling
		for (int i = 3; i >= 0; i--)
		{
		    scrollOffsets[i] += BG_SCROLL_SPEEDS[i];
		    // 7680 units is 120 pixels, the width of one strip copy, so the wrap is invisible.
		    // Layer 0 moves -160 per frame and wraps every 48 frames.
		    if (scrollOffsets[i] < -7680)
		    	scrollOffsets[i] += 7680;
		    
		    // Fill width
		    int count = (Draw.scale(240) + parallaxImage.getWidth() - 1) / parallaxImage.getWidth() + 1;
		    for (int col = 0; col < count; col++)
		    {
		        Draw.drawRegion(g, parallaxImage, BG_RECTS[i][0], BG_RECTS[i][1], BG_RECTS[i][2], BG_RECTS[i][3], 0, (scrollOffsets[i] >> 6) + col
		            * 120, BG_Y[i], 0);
		    }
		}
		
		// Anchors 40 and 36 are Graphics BOTTOM|RIGHT and BOTTOM|LEFT. The image and its
		// transform-2 copy therefore meet at x=120 on the bottom edge.
		Draw.drawRegion(g, titleBg, 0, 0, titleBg.getWidth(), titleBg.getHeight(), 0, 120, 320, 40);
		Draw.drawRegion(g, titleBg, 0, 0, titleBg.getWidth(), titleBg.getHeight(), 2, 120, 320, 36);
		
		if (!isScrolling())
		{
			drawLabelEx(g, 114, 120, 204, true);
		}
		
		stepScroll();
	    // Each time sprites[1] finishes a loop, or needsRedraw is set, scrollTimer advances by 20
	    // and a new scroll of 20 starts.
	    if (needsRedraw || sprites[1].justLooped)
	    {
	    	needsRedraw = false;
	
	    	scrollTimer += 2 * 10;
	    	setScroll(20, 1);
	    }
	    paintScroll(g);
	}
	
    public final void pause()
    {
    	// Ignored while already paused, so returnState is not overwritten with a pause state.
    	if (state == 10 || state == 12)
			return;
    	
    	pendingTicks = 0;
    	switch (this.state)
    	{
    	// The splash and loading states pause to the press-any-key screen instead of the resume
    	// menu. State 16 is not paused.
    	case 11:
        case 13:
        	SplashScreen.pause();
        	returnState = state;
        	state = 12;
            break;
        case 14:
        	returnState = state;
        	state = 12;
            break;
        case 16:
            break;
        default:
        	initMenu(82, resumeMenu);
        	returnState = state;
        	state = 10;
        	break;
    	}
    }
    
    public final void paintResumeMenu(Graphics g)
    {
    	paintTitle(g);
    	paintMenuDefault(g);
    	setSoftKeys(0, 1);
    }
    
    public final boolean updateResumeMenu()
    {
    	int selection = handleMenu();
    	
    	if (pendingTicks >= 0)
			pendingTicks++;

		audio.stopBgm(true);
		
		// Resumes on selection 0, the 1000 back-out, or a just-pressed fire, 0x20000 or 0x40000.
		// Otherwise it stays paused, with music stopped again every frame.
		if (selection != 0 && selection != 1000 && !KeyState.isJustPressed(KeyState.fireMask | 0x20000 | 0x40000))
		{
			return false;
		}
		else
		{
			state = returnState;
			// The resume menu replaced the current menu data, so the restored state's menu or
			// screen data is rebuilt.
			returnToPrevious();
			
			// The play menu (9) was entered with music stopped, so music stays off there.
			if (state != 9)
				audio.playBgm(4, true);
		}
		
		pendingTicks = -1;
		return true;
    }
    
    public final void resume()
    {
    	// Only the intro and title restart music here; other states wait for the resume menu.
    	switch (state)
    	{
            case 7:
            case 8:
                audio.playBgm(4, true);
                break;
    	}
    }
    
    private void returnToPrevious()
    {
    	switch (state)
    	{
    	case 0:
    		initMenu(-1, MENU_DEFAULTS);
    		break;
    	case 1:
    		initMenu(-1, yesNoItems);
    		break;
    	case 2:
            Player2.resetResultPos();
    		break;
    	case 3:
    		initOptions();
    		break;
    	case 6:
    		initMenu(81, yesNoItems);
    		break;
        case 7:
        case 8:
            audio.playBgm(4, true);
            break;
        case 9:
            initMenu(-1, playMenuItems);
            break;
    	}
    }
}
