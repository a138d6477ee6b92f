/*
 * Before showing, the popup's position is shifted left and up by however far its preferred size
 * would run past the bounds of the invoker's screen.
 */
package filenet.vw.toolkit.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A popup menu that is moved, where needed, so that it lies wholly on the screen.
 */
public class VWPopupMenu extends JPopupMenu
{
	private static final long serialVersionUID = 1L;

	public void show(Component invoker, int x, int y)
	{
		// Only a showing invoker is adjusted; for any other invoker, x and y reach super.show
		// unchanged.
		if (invoker != null && invoker.isShowing())
		{
			Point p = new Point(x, y);
			SwingUtilities.convertPointToScreen(p, invoker);
			Dimension size = getPreferredSize();
			GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
			if (gc != null)
			{
				Rectangle screen = gc.getBounds();
				// For example, with a screen from x 0 and 1920 wide, p.x 1800 and width 200, the
				// menu overruns by 80, so x moves 80 left.
				if (p.x + size.width > screen.x + screen.width)
					x -= (p.x + size.width) - (screen.x + screen.width);
				if (p.y + size.height > screen.y + screen.height)
					y -= (p.y + size.height) - (screen.y + screen.height);
			}
		}
		super.show(invoker, x, y);
	}
}
