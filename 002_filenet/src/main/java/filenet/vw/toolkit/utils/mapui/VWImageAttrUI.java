package filenet.vw.toolkit.utils.mapui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Attribute UI component that holds an icon image.
 */
public class VWImageAttrUI extends JComponent implements IVWAttrUI
{
	private Image m_icon = null;

	/**
	 * Constructor
	 * 
	 * @param icon The image of the icon for this icon component.
	 */
	public VWImageAttrUI(Image icon)
	{
		m_icon = icon;
	}

	/**
	 * Gets the width of the area needed to draw the icon.
	 * 
	 * @param g The Graphics object for the screen used to calculate the width.
	 */
	@Override
	public int getWidth(Graphics g)
	{
		int width = 0;

		if (m_icon != null)
		{
			// This pane is passed as the ImageObserver. Image.getWidth returns -1 while the
			// image's width is not yet known, and a null icon gives 0.
			width = m_icon.getWidth(this);
		}

		return width;
	}

	/**
	 * Gets the height of the area needed to draw the icon.
	 * 
	 * @param g The Graphics object for the screen used to calculate the height.
	 */
	@Override
	public int getHeight(Graphics g)
	{
		int height = 0;

		if (m_icon != null)
		{
			// As with the width, this returns -1 while the height is not yet known and 0 for a
			// null icon.
			height = m_icon.getHeight(this);
		}

		return height;
	}

	/**
	 * Gets the type of UI for this component.
	 * 
	 * @return The image UI type (1).
	 */
	@Override
	public int getUIType()
	{
		// Paints nothing. This component only holds and measures the icon, and getImage exposes
		// it.
		return 1;
	}

	/**
	 * Does not paint anything.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
	}

	/**
	 * Return the icon image
	 * @return An icon.
	 */
	public Image getImage()
	{
		return m_icon;
	}


}
