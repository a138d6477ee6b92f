package filenet.vw.toolkit.utils.mapui;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Draws a route of a map between its steps and finds whether a point is on it.
 */
public interface IVWRouteRender
{
	/** Works out the route's line from the current places of its steps. */
	public void calcCoords();

	/**
	 * This uses the line from the last calcCoords, so call calcCoords after steps move.
	 */
	public boolean contains(Point loc);

	public Rectangle getBounds();

	public void paintComponent(Graphics g);
}
