/*
 * Invisible trigger that draws nothing. On every update while the player overlaps it, it calls
 * player.hideUntil with a byte read from level data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ItemTrigger extends GameObject
{

    public ItemTrigger(int x, int y)
    {
        super(x, y);
        invisible = true;
    }

    public final void draw(Graphics graphics)
    {
    }

    public final void update()
    {
        // Fires on each update while the overlap lasts, not only on entry.
        if (overlaps(player))
        {
            player.hideUntil(reappearIndex);
        }
    }

    public final void readFrom(DataInputStream inputStream)
    {
        try
        {
            // On a read error the trace is printed and reappearIndex stays 0.
            reappearIndex = inputStream.readByte();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private byte reappearIndex;
}
