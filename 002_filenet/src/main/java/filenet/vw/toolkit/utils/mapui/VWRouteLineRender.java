package filenet.vw.toolkit.utils.mapui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

//***********************************************************************
// C L A S S D E C L A R A T I O N
//***********************************************************************
class VWRouteLineRender implements IVWRouteRender
{
	//***********************************************************************
	// M E M B E R  V A R I B L E S
	//***********************************************************************   
	private VWBaseRouteUI		m_route = null;
	/**
	 * Stays null when the route passed in is null; painting then cannot pick a color.
	 */
	private VWStepRouteColors	m_stepRouteColors = null;		// colors for the route
	
	// line rendering specific members
	private Point 				m_srcPt = null;
	/**
	 * Line start on the source step's boundary; m_srcPt is the source image center used for hit
	 * tests and point lookups.
	 */
	private Point 				m_startPt = null;
	/**
	 * Destination boundary point: the arrow tip and the far end of every measured line.
	 */
	private Point 				m_endPt = null;
	private double 				m_angle = 0.0;
	/**
	 * Arrow head triangle: index 0 is the tip at m_endPt, 1 and 2 are the back corners.
	 */
	private int[] 				m_arrowXPts = new int[3];
	private int[] 				m_arrowYPts = new int[3];
	
	//***********************************************************************
	// C O N S T R U C T O R S
	//***********************************************************************
	protected VWRouteLineRender(VWBaseRouteUI route)
	{
		m_route = route;
	
		if (m_route != null)
		{
			m_stepRouteColors = m_route.getStepRouteColors();			
		}
	}

	//***********************************************************************
	// R O U T I N E S
	//***********************************************************************
	// does point Loc reside on the route
	public boolean contains(Point loc)
	{
		// Hit tolerance in pixels, measured along one axis at a time rather than perpendicular to
		// the line.
		double delta = 10;

		double lineX = m_endPt.x - m_srcPt.x;
		double lineY = m_endPt.y - m_srcPt.y;
		double locX = loc.x - m_srcPt.x;
		double locY = loc.y - m_srcPt.y;

		// check y distance first by calculating vertical distance from point location to line
		double dist;
		// Vertical lines have no slope, so only the offset from the source row is used there.
		if (lineX != 0)
		{
			dist = Math.abs(locY - (lineY/lineX)*locX);
		}
		else
		{
			dist = Math.abs(locY);
		}

		// Besides being near the line, the point must lie between source and end along x; a
		// shallow line is caught here, a steep one by the second test.
		if (dist <= delta)
		{
			// it is close enough to the line
			if (lineX < 0)
			{
				// arrow is pointing left
				if (locX >= lineX && locX <= 0)
				{
					// location is between left and right
					return true;
				}
			}
			else
			{
				// arrow is pointing right
				if (locX <= lineX && locX >= 0)
				{
					// location is between left and right
					return true;
				}
			}
		}

		// check x distance next by calculating horizontal distance from point location to line
		if (lineY != 0)
		{
			// Same test with axes swapped so near-vertical lines, where the vertical distance
			// grows fast, still get hits.
			dist = Math.abs(locX - (lineX/lineY)*locY);
		}
		else
		{
			// Reached only for a horizontal line; it reuses the vertical offset, and the span
			// check below then needs locY of exactly 0.
			dist = Math.abs(locY);
		}

		if (dist <= delta)
		{
			// it is close enough to the line
			if (lineY < 0)
			{
				// arrow is pointing up
				if (locY >= lineY && locY <= 0)
				{
					// location is between top and bottom
					return true;
				}
			}
			else
			{
				// arrow is pointing down
				if (locY <= lineY && locY >= 0)
				{
					// location is between top and bottom
					return true;
				}
			}
		}
		return false;
	}
	
	// get the boundary rectangle around the route line
	public Rectangle getBounds()
	{
		// Box around the line from the source center to the end point, padded 5 px left and right;
		// the extra 10 px of height leaves 15 px below the lower point.
		Rectangle rect = new Rectangle();
		
		if (m_srcPt.x < m_endPt.x)
		{
			rect.x = m_srcPt.x - 5;
		}
		else
		{
			rect.x = m_endPt.x - 5;
		}
		
		if (m_srcPt.y < m_endPt.y)
		{
			rect.y = m_srcPt.y - 5;
		}
		else
		{
			rect.y = m_endPt.y - 5;
		}
		
		rect.width = (Math.abs(m_endPt.x - m_srcPt.x) + 10);
		rect.height = (Math.abs(m_endPt.y - m_srcPt.y) + 20);
		
		return rect;
	}
	
	// calculate the line and arrow head coordinates
	public void calcCoords()
	{
		// Both centers are re-read on every call, so this must run again after either step moves.
		Point destLoc = m_route.m_destStep.getImageCenterLocation();
		m_srcPt = m_route.m_srcStep.getImageCenterLocation();

		// calculate angle from source step to destination step
		double horz = destLoc.x - m_srcPt.x;
		double vert = destLoc.y - m_srcPt.y;
		
		// the results of atan is -Pi/2 < atan < Pi/2.  Need to adjust the angle.
		if (horz != 0)
		{
			// atan only gives -PI/2..PI/2; destinations to the left are shifted by PI to give the
			// full -PI..PI direction, e.g. horz -10, vert 10 gives -PI/4 + PI = 3PI/4.
			m_angle = Math.atan(vert/horz);
			
			// adjust angle when the destination lies to the left of the source
			if (horz < 0)
			{
				if (vert > 0)
				{
					m_angle += (Math.PI);
				}
				else
				{
					m_angle += (-Math.PI);
				}
			}
		}
		else if (vert > 0)
		{
			// Straight down in screen coordinates; equal centers also fall to the else branch,
			// giving -PI/2.
			m_angle = (Math.PI/2);
		}
		else
		{
			m_angle = -(Math.PI/2);
		}
		
		double reverseAngle;
		// The opposite direction, kept within -PI..PI: 3PI/4 gives -PI/4, and 0 gives PI.
		if (m_angle == 0)
		{
			reverseAngle = Math.PI;
		}
		else if (m_angle > 0)
		{
			reverseAngle = m_angle - Math.PI;
		}
		else
		{
			reverseAngle = m_angle + Math.PI;
		}
		
		// get the destination step point that intersects the reverse angle
		m_endPt = m_route.m_destStep.getBoundaryPoint(reverseAngle, true);
		
		// get the source step point that intersects the angle
		m_startPt = m_route.m_srcStep.getBoundaryPoint(m_angle, true);
		
		// create the arrow head
		createArrowHead();	
	}
	
	// create the arrow head
	private void createArrowHead()
	{
		double height = 14;
		double width = 12;
		
		// Each back corner sits r from the tip at theta off the reversed line; with height 14 and
		// width 12, r is sqrt(49+144), about 13.9.
		double r = Math.sqrt(((height/2) * (height/2)) + (width * width));
		double theta = Math.atan2((double)(height/2),width);
		
		m_arrowXPts[0] = m_endPt.x;
		m_arrowYPts[0] = m_endPt.y;
		
		m_arrowXPts[1] = (int)Math.round(m_endPt.x + r * Math.cos(m_angle + Math.PI + theta));
		m_arrowYPts[1] = (int)Math.round(m_endPt.y + r * Math.sin(m_angle + Math.PI + theta));
		
		m_arrowXPts[2] = (int)Math.round(m_endPt.x + r * Math.cos(m_angle + Math.PI - theta));
		m_arrowYPts[2] = (int)Math.round(m_endPt.y + r * Math.sin(m_angle + Math.PI - theta));		
	}

	// repaint the step route routine
	public void paintComponent(Graphics g)
	{
		// Nothing is drawn when the destination edge point lies inside the source step, as when
		// the steps overlap.
		if (!m_route.m_srcStep.contains(m_endPt))
		{
			// save current color
			Color curColor = g.getColor();
			
			if (m_route.getFocus())
			{
				// paint the focus color
				g.setColor(m_stepRouteColors.getFocusColor());
			}
			else if (m_route.getSelect())
			{
				// paint the selection color
				g.setColor(m_stepRouteColors.getSelectionColor());
			}
			else
			{
				// paint the current default color
				g.setColor(m_stepRouteColors.getDefaultColor());
			}
			
			// draw line
			g.drawLine(m_startPt.x, m_startPt.y, m_endPt.x, m_endPt.y);
			
			// draw arrow
			g.fillPolygon(m_arrowXPts, m_arrowYPts, 3);
			
			// reset color			
			g.setColor(curColor);
		}
	}
	
    // print the route
	public void printComponent(Graphics2D g2, int pageX, int pageY)
	{
		// Same overlap skip as painting; print output is always black and shifted by the page
		// origin.
		if (! m_route.m_srcStep.contains(m_endPt))
		{
			// save current color
			Color curColor = g2.getColor();
			g2.setColor(Color.black);
			
			// paint line
			g2.drawLine(m_startPt.x - pageX, m_startPt.y - pageY, 
				    	m_endPt.x - pageX, m_endPt.y - pageY);
	 	
			// paint arrow
			int[] arrowX = new int[3];
			int[] arrowY = new int[3];
			
			for (int i = 0; i < arrowX.length; i++)
			{
				arrowX[i] = m_arrowXPts[i] - pageX;
			}
			for (int i = 0; i < arrowY.length; i++)
			{
				arrowY[i] = m_arrowYPts[i] - pageY;
			}
			
			g2.fillPolygon(arrowX, arrowY, 3);
			 
			g2.setColor(curColor);
		}
	}
	
	// get the point at 'dist' from source step image center
	public Point getPoint(double dist)
	{
		Point pt = null;
		
		double deltaY = m_endPt.y - m_srcPt.y;
		double deltaX = m_endPt.x - m_srcPt.x;

		// get line length 
		double len = Math.sqrt((deltaY * deltaY) + (deltaX * deltaX));
		
		// Returns null when dist is at or past the end point; the distance runs from the source
		// center, not the drawn start.
		if (dist >= len)
		{
			return pt;
		}
		else
		{
		 	// get point on line at distance
			pt = new Point(0,0);
			// Truncates toward zero, so results can be up to one pixel short of the exact point.
			pt.x = (int)((dist/len) * (deltaX)) + m_srcPt.x;
			pt.y = (int)((dist/len) * (deltaY)) + m_srcPt.y;
		}
		
		return pt;
	}
	
	// get the point at 'percent' of line extent from source step image center
	public Point getPoint(int percent)
	{
		// Only 0..100 is accepted; anything else gives null. 0 is the source center, 100 the arrow
		// tip.
		if (percent >= 0 && percent <= 100)
		{
			Point pt = null;
			double deltaY = m_endPt.y - m_srcPt.y;
			double deltaX = m_endPt.x - m_srcPt.x;
			
		 	// get point on line at percent
			pt = new Point(0,0);
			
			double dPercent = (double)percent/100;

			pt.x = (int)(dPercent * (deltaX)) + m_srcPt.x;
			pt.y = (int)(dPercent * (deltaY)) + m_srcPt.y;
			
			return pt;
		}
		
		return null;
	}

	// get the midpoint of the line
	public Point getCenterPoint()
	{
		Point pt = new Point(0,0);
		
		double deltaY = m_endPt.y - m_srcPt.y;
		double deltaX = m_endPt.x - m_srcPt.x;			   
				 
		// Midpoint between the source center and the arrow tip, truncated; deltaX 7 gives 3.
		pt.x = (int)(deltaX/2) + m_srcPt.x;
		pt.y = (int)(deltaY/2) + m_srcPt.y;
		
		return pt;
	}
}
