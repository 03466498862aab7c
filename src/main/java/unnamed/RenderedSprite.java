/*
 * A motion step that moves StoryEvent.currentTarget along the grid, using the pathId and gridIndex
 * that MoveMotion read from the stream.
 */
package unnamed;

import java.io.DataInputStream;

public final class RenderedSprite extends MoveMotion 
{
	public RenderedSprite(DataInputStream dis)
	{
		super(dis);
	}
	
	public final void execute()
	{
		StoryEvent.currentTarget.gridMove(pathId, gridIndex);
	}
}
