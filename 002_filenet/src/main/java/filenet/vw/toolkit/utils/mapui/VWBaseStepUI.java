package filenet.vw.toolkit.utils.mapui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import filenet.vw.toolkit.utils.images.VWImageLoader;

/**
 * The drawing of a step on a map: its image, placed at a location of the map, and the label
 * below it (the text of its map node). Routes start and end on the boundary of a step's image;
 * a point is on the step when it is in the image or the label. A step can be selected and can
 * have the focus; the frame around its image shows it in the colours of the step.
 */
public class VWBaseStepUI implements ImageObserver, IVWSelectWorkflowItem
{
	/** The size of a step image when the step has no image of its own. */
	public static final int DEFAULT_IMAGE_SIZE = 32;

	/**
	 * One shared label, never shown, lends its font metrics to every step, so metrics are had
	 * without a displayed component.
	 */
	private static final JLabel s_metricsSource = new JLabel();

	protected Object m_mapNode = null;
	protected boolean m_bStartStep = false;
	protected VWMapNodeUIToolkit m_toolkit = null;
	protected VWStepRouteColors m_colors = new VWStepRouteColors();
	protected Point m_location = new Point(0, 0);
	protected Image m_image = null;
	protected Rectangle m_labelBounds = null;
	private boolean m_bFocus = false;
	private boolean m_bSelect = false;

	public VWBaseStepUI()
	{
	}

	/**
	 * @param mapNode    the step shown (its text is the label)
	 * @param bStartStep true for the step a map starts with
	 * @param toolkit    what the steps of the map share
	 * @param imageName  the image of the kind of step (VWImageLoader name)
	 */
	protected VWBaseStepUI(Object mapNode, boolean bStartStep, VWMapNodeUIToolkit toolkit, String imageName)
	{
		m_mapNode = mapNode;
		m_bStartStep = bStartStep;
		m_toolkit = toolkit;
		// With no image of that name the step is drawn as an empty 32-pixel frame.
		ImageIcon icon = VWImageLoader.createImageIcon(imageName);
		m_image = (icon == null) ? null : icon.getImage();
	}

	public Object getMapNode()
	{
		return m_mapNode;
	}

	public boolean isStartStep()
	{
		return m_bStartStep;
	}

	/**
	 * Draws the image, a frame around it in the colour of the state (a double frame for the start
	 * step), and the label centred below it; the label's place is kept for hit tests.
	 */
	public void paintComponent(Graphics g)
	{
		Rectangle image = getImageBounds();
		if (m_image != null)
			g.drawImage(m_image, image.x, image.y, image.width, image.height, this);
		// Focus wins over selection: a step with both is drawn in the focus colour.
		Color color = getFocus() ? m_colors.getFocusColor() : getSelect() ? m_colors.getSelectionColor() : m_colors.getDefaultColor();
		g.setColor(color);
		// drawRect covers width + 1 pixels, hence the -1: for a 32-pixel image at x 20 the frame
		// spans 20 to 51.
		g.drawRect(image.x, image.y, image.width - 1, image.height - 1);
		// For the start step a second frame sits 2 pixels outside the first on every side: 18 to
		// 53 in that example.
		if (m_bStartStep)
			g.drawRect(image.x - 2, image.y - 2, image.width + 3, image.height + 3);
		String label = (m_mapNode == null) ? null : m_mapNode.toString();
		if (label != null && label.length() > 0)
		{
			FontMetrics fm = g.getFontMetrics();
			int width = fm.stringWidth(label);
			int x = image.x + (image.width - width) / 2;
			int y = image.y + image.height + 2;
			// The text is drawn on its baseline, so adding the ascent puts its top 2 pixels below
			// the image.
			g.drawString(label, x, y + fm.getAscent());
			// The label bounds are set only here or by setLabelBounds; until a paint with a label,
			// hit tests and getBounds cover just the image.
			m_labelBounds = new Rectangle(x, y, width, fm.getHeight());
		}
	}

	/** Lets the step go with its map. */
	public void removeReferences()
	{
		// After this the step draws an empty frame of the default size with no label.
		m_mapNode = null;
		m_toolkit = null;
		m_image = null;
	}

	/** The top left corner of the step's image on the map. */
	public Point getLocation()
	{
		// Copied both ways, as Point is mutable: changing a Point given or got never moves the
		// step.
		return new Point(m_location);
	}

	public void setLocation(Point location)
	{
		m_location = new Point(location);
	}

	public void setImage(Image image)
	{
		m_image = image;
	}

	/** The place of the label, relative to nothing (map coordinates), or null for none. */
	public void setLabelBounds(Rectangle labelBounds)
	{
		m_labelBounds = (labelBounds == null) ? null : new Rectangle(labelBounds);
	}

	/** The rectangle the step's image covers on the map. */
	public Rectangle getImageBounds()
	{
		// getWidth and getHeight give -1 while the size is not yet known; then, and with no image,
		// 32 is used.
		int width = (m_image == null) ? -1 : m_image.getWidth(this);
		int height = (m_image == null) ? -1 : m_image.getHeight(this);
		return new Rectangle(m_location.x, m_location.y, width > 0 ? width : DEFAULT_IMAGE_SIZE, height > 0 ? height : DEFAULT_IMAGE_SIZE);
	}

	/** The rectangle of the image and the label. */
	public Rectangle getBounds()
	{
		Rectangle bounds = getImageBounds();
		if (m_labelBounds != null)
			bounds.add(m_labelBounds);
		return bounds;
	}

	/** Copies the bounds into the rectangle given (a new one when it is null) and returns it. */
	public Rectangle getBounds(Rectangle rect)
	{
		Rectangle bounds = getBounds();
		if (rect == null)
			return bounds;
		rect.setBounds(bounds);
		return rect;
	}

	public Point getImageCenterLocation()
	{
		Rectangle image = getImageBounds();
		return new Point(image.x + image.width / 2, image.y + image.height / 2);
	}

	/**
	 * The point where a ray from the centre of the image, at the angle given (radians, screen
	 * coordinates: 0 to the right, PI/2 down), leaves the image (bImageOnly) or the whole step.
	 */
	public Point getBoundaryPoint(double angle, boolean bImageOnly)
	{
		Rectangle box = bImageOnly ? getImageBounds() : getBounds();
		Point center = getImageCenterLocation();
		double dx = Math.cos(angle);
		double dy = Math.sin(angle);
		// t is the distance along the ray to the first side it heads for. For a 32-pixel image at
		// (20, 20), centre (36, 36), angle 0 gives t = 16 and the point (52, 36). Components
		// within 1e-9 of zero count as parallel to those sides.
		double t = Double.MAX_VALUE;
		if (dx > 1e-9)
			t = Math.min(t, (box.x + box.width - center.x) / dx);
		else if (dx < -1e-9)
			t = Math.min(t, (box.x - center.x) / dx);
		if (dy > 1e-9)
			t = Math.min(t, (box.y + box.height - center.y) / dy);
		else if (dy < -1e-9)
			t = Math.min(t, (box.y - center.y) / dy);
		// Only an angle that is not finite leaves t unset; the centre is returned then.
		if (t == Double.MAX_VALUE)
			return center;
		return new Point((int)Math.round(center.x + t * dx), (int)Math.round(center.y + t * dy));
	}

	/** True when the point is on the image or the label of the step. */
	public boolean contains(Point p)
	{
		return p != null && (getImageBounds().contains(p) || (m_labelBounds != null && m_labelBounds.contains(p)));
	}

	public FontMetrics getFontMetrics(Font font)
	{
		return s_metricsSource.getFontMetrics(font);
	}

	public boolean getFocus()
	{
		return m_bFocus;
	}

	public void setFocus(boolean bFocus)
	{
		m_bFocus = bFocus;
	}

	public boolean getSelect()
	{
		return m_bSelect;
	}

	public void setSelect(boolean bSelect)
	{
		m_bSelect = bSelect;
	}

	/** Goes on receiving an image being loaded until it is complete or failed. */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		// Returning false stops the updates once the image is complete, aborted or in error.
		return (infoflags & (ALLBITS | ABORT | ERROR)) == 0;
	}
}
