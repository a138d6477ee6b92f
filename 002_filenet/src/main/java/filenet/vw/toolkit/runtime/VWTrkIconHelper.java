package filenet.vw.toolkit.runtime;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Draws the small icons a tracker map puts beside its steps: the status of an occurrence and
 * the lock of locked work.
 */
public class VWTrkIconHelper
{
	/**
	 * Icons are 12 by 12 pixels. The disc starts at 1,1 with a diameter of SIZE - 2 = 10, which
	 * leaves a one-pixel margin so the antialiased outline is not clipped.
	 */
	private static final int SIZE = 12;

	/**
	 * @param status a VWTrkStepOccurrence.STATUS_ value.
	 * @return a disc in the colour of the status (green active, blue completed, yellow waiting,
	 *         red terminated), or null for an unknown status.
	 */
	public static ImageIcon createStatusIcon(int status)
	{
		Color color;
		switch (status)
		{
			case VWTrkStepOccurrence.STATUS_ACTIVE:		color = new Color(0, 160, 0); break;
			case VWTrkStepOccurrence.STATUS_COMPLETED:	color = new Color(0, 70, 200); break;
			case VWTrkStepOccurrence.STATUS_WAITING:	color = new Color(230, 190, 0); break;
			case VWTrkStepOccurrence.STATUS_TERMINATED:	color = new Color(200, 0, 0); break;
			default: return null;
		}
		// ARGB keeps the area outside the disc transparent. A new image is drawn on every call.
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = start(image);
		g.setColor(color);
		g.fillOval(1, 1, SIZE - 2, SIZE - 2);
		g.setColor(color.darker());
		g.drawOval(1, 1, SIZE - 2, SIZE - 2);
		g.dispose();
		// The status number becomes the icon's description.
		return new ImageIcon(image, Integer.toString(status));
	}

	/**
	 * @return a padlock.
	 */
	public static ImageIcon createLockIcon()
	{
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = start(image);
		g.setColor(Color.DARK_GRAY);
		g.setStroke(new BasicStroke(1.5f));
		// The shackle is the upper half of a 6 by 7 ellipse at 3,1, from 0 to 180 degrees. The 8
		// by 6 body starts at y 5 and meets its ends.
		g.drawArc(3, 1, 6, 7, 0, 180);
		g.fillRect(2, 5, 8, 6);
		g.dispose();
		return new ImageIcon(image, "lock");
	}

	private static Graphics2D start(BufferedImage image)
	{
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g;
	}
}
