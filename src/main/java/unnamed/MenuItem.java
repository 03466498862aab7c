/*
 * Base for menu entries. refresh runs the subclass onUpdate, then caches isSelected into active.
 * drawLabel uses active to pick white text for the selected entry and yellow otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MenuItem
{
	public boolean active;

	public MenuItem()
	{
		super();
	}

	public final void updateActive()
	{
		active = isSelected();
	}

	public final void drawLabel(final Graphics g, final String text, final int x, final int y, final int anchor)
	{
		if (active)
		{
			g.setColor(0xffffff);
		}
		else
		{
			g.setColor(0xfff58b);
		}

		Draw.drawText(g, text, x, y, anchor);
	}

	public final void refresh()
	{
		// The update runs before the selection is sampled, so active reflects the state after the
		// update.
		onUpdate();
		updateActive();
	}

	public abstract boolean isSelected();

	public abstract void onUpdate();

	public void drawLines(final Graphics g, final String[] lines, final int x, final int y, final int width, final int anchor)
	{
		Draw.drawLines(g, lines, x, y, width, anchor);
	}
}
