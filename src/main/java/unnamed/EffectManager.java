/*
 * Keeps a static list of ambient effect objects and spawns new ones according to currentMode.
 * update first runs every effect and drops those flagged removed, then counts down the spawn timer
 * and adds either clouds at intervals or rain at random points in a grid of screen cells shifted
 * by the camera. paint draws the list in insertion order, and clear empties it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Manages weather and ambient visual effects.
 */
public final class EffectManager implements RandomHolder {

    // ========== Effect Modes ==========
    
    public static final byte MODE_NONE = 0;
    public static final byte MODE_CLOUDS = 1;
    public static final byte MODE_RAIN_FULL = 2;
    public static final byte MODE_RAIN_ONLY = 3;

    // Current mode
    public static byte currentMode = MODE_NONE;
    
    // Effect collections
    private static Vector effects = new Vector();
    /**
     * Frames left before the next cloud. It starts at 0, so cloud mode spawns on its first update.
     */
    private static int spawnTimer;

    // Spawn grid for mode 2
    private static int weatherGridCols = 4;
    private static int weatherGridRows = 2;
    /**
     * Cells are 60 by 160 pixels on a 240 by 320 screen, with one drop per cell, so every update
     * adds 8 drops.
     */
    private static int weatherCellWidth = 240 / weatherGridCols;
    private static int weatherCellHeight = 320 / weatherGridRows;

    // Spawn grid for mode 3
    private static int rainGridCols = 5;
    private static int rainGridRows = 3;
    /**
     * Cells are 48 by 106 pixels after integer division, 15 in all, so screen rows 318 and 319 are
     * never reached.
     */
    private static int rainCellWidth = 240 / rainGridCols;
    private static int rainCellHeight = 320 / rainGridRows;

    /**
     * Sets the effect mode.
     */
    public static void setMode(byte mode) {
        currentMode = mode;
    }

    /**
     * Updates all effects and spawns new ones based on mode.
     */
    public static void update() {
        // Update existing effects
        for (int i = 0; i < effects.size(); i++) {
            GameObject effect = (GameObject) effects.elementAt(i);
            effect.update();
            
            if (effect.removed) {
                effect.deactivate();
                effects.removeElementAt(i);
                // Stepping i back makes the element that shifted into slot i still get its update
                // this frame.
                i--;
            }
        }
        
        if (spawnTimer > 0) {
            spawnTimer--;
        }
        
        Point cam = StageManager.getCamera();
        
        switch (currentMode) {
            case MODE_CLOUDS:
                if (spawnTimer == 0) {
                    effects.addElement(new Cloud());
                    // Waits 20 to 39 frames before the next cloud.
                    spawnTimer = 20 + random.nextInt(20);
                    return;
                }
                break;
                
            case MODE_RAIN_FULL:
                for (int col = 0; col < weatherGridCols; col++) {
                    for (int row = 0; row < weatherGridRows; row++) {
                        // Addition binds before the shift, so the whole position is multiplied by
                        // 64. For example, col 2 with a random 10 gives (120 + 10 + cam.x) << 6.
                        int rx = col * weatherCellWidth + random.nextInt(weatherCellWidth) + cam.x << 6;
                        int ry = row * weatherCellHeight + random.nextInt(weatherCellHeight) + cam.y << 6;
                        effects.addElement(new Rain(rx, ry));
                    }
                }
                return;
                
            case MODE_RAIN_ONLY:
                for (int gx = 0; gx < rainGridCols; gx++) {
                    for (int gy = 0; gy < rainGridRows; gy++) {
                        // One cell in four gets a Rain; the rest get a RainEffect.
                        if (random.nextInt(4) == 0) {
                            int rx = gx * rainCellWidth + random.nextInt(rainCellWidth) + cam.x << 6;
                            int ry = gy * rainCellHeight + random.nextInt(rainCellHeight) + cam.y << 6;
                            effects.addElement(new Rain(rx, ry));
                        } else {
                            int rx = gx * rainCellWidth + random.nextInt(rainCellWidth) + cam.x << 6;
                            int ry = gy * rainCellHeight + random.nextInt(rainCellHeight) + cam.y << 6;
                            effects.addElement(new RainEffect(rx, ry));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws all effects.
     */
    public static void paint(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            GameObject effect = (GameObject) effects.elementAt(i);
            effect.draw(g);
        }
    }

    /**
     * Clears all effects.
     */
    public static void clear() {
        // spawnTimer and currentMode are kept, so spawning resumes on the next update.
        effects.removeAllElements();
    }
}
