package filenet.vw.toolkit.utils.mapui;

import java.awt.Graphics;

/**
 * An attribute drawn with a step of a map (its image or a text), measured before it is laid out.
 */
public interface IVWAttrUI
{
	/**
	 * The Graphics is needed because the size of a text depends on its font.
	 */
	public int getWidth(Graphics g);

	public int getHeight(Graphics g);

	/** The kind of attribute: 1 an image, 2 a text. */
	public int getUIType();
}
