/*
 * Connects the MIDlet lifecycle to a single GameCanvas. The first start creates the canvas, stores
 * the Display in a static field, shows the canvas and starts it. Later starts only call
 * showNotify, and pause forwards to hideNotify. Destroy stops the canvas and drops it, so the next
 * start builds a fresh one.
 */
package GameEngine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.SplashScreen;

public class MainMIDlet extends MIDlet 
{
    private GameCanvas  canvas;
    /**
     * Static so other code can reach the Display; it is set only when a new canvas is created.
     */
    public static Display display;
    
    public final void initOrResume() 
    {
        // A null canvas marks a first start or a start after destroyApp, which sets the field back
        // to null.
        if(canvas==null)
        {
            canvas = new GameCanvas(this);
            display=Display.getDisplay(this);
            display.setCurrent(canvas);        
            canvas.start();
        }
        else
        {
            System.out.println("game resume");
            canvas.showNotify();
        }
    }
    

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        if (canvas!=null) 
        {
            canvas.stop();
            canvas=null;
        }
    }
    
    public void pauseApp()
    {
        if(canvas!=null)
        {
            System.out.println("game pause");
            canvas.hideNotify();
        }
    }
    
    
    public void startApp() throws MIDletStateChangeException 
    {
        initOrResume();
    }
    
    public final void exitGame()
    {
        try
        {
            // destroyApp runs before the portal is opened. Any exception from either call is
            // swallowed, and the finally block still calls notifyDestroyed.
            destroyApp(false);
            SplashScreen.openPortal(this);
        }
        catch (Exception e) {}
        finally
        {
            notifyDestroyed();
        }
    }
}
