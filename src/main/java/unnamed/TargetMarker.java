/*
 * Invisible 1 by 1 marker that waits for the ridden cart. Once the cart is dropping and overlaps
 * the marker, the cart takes the marker's position as its drop target and targetId as dropPathId.
 * The marker then removes itself, so it acts once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TargetMarker extends GameObject
{
    public TargetMarker(int x, int y)
    {
        super(x, y);
        targetId = -1;
        setSize(1, 1);
        invisible = true;
    }

    public final void draw(Graphics graphics)
    {

    }

    public final void update()
    {
        if (ridingCart != null && ridingCart.isDropping())
        {
            if (overlaps(ridingCart))
            {
                ridingCart.setDropTarget(x, y);
                ridingCart.dropPathId = targetId;
                removed = true;
            }
        }
    }

    /**
     * Reads the target id and discards one following byte.
     */
    public final void readFrom(DataInputStream inputStream) throws IOException
    {
        targetId = inputStream.readByte();
        inputStream.readByte();
    }

    public byte targetId;
}
