/*
 * Wraps a Swing TitledBorder around a line in the look and feel's controlShadow colour, or gray
 * when it has none, and forwards each Border method to it unchanged.
 */
package filenet.vw.toolkit.utils.uicontrols.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A line border with its title drawn in the top line.
 */
public class VWTitledBorder implements Border
{
	/**
	 * Set only in the constructor, so getTitle always returns the title given there.
	 */
	private TitledBorder m_border;

	public VWTitledBorder(Object title)
	{
		Color lineColor = UIManager.getColor("controlShadow"); //$NON-NLS-1$
		// A null title becomes an empty title, and any other object supplies its toString() text.
		m_border = BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(lineColor == null ? Color.gray : lineColor),
				title == null ? "" : title.toString()); //$NON-NLS-1$
	}

	public String getTitle()
	{
		return m_border.getTitle();
	}

	public Insets getBorderInsets(Component c)
	{
		return m_border.getBorderInsets(c);
	}

	public boolean isBorderOpaque()
	{
		return m_border.isBorderOpaque();
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		m_border.paintBorder(c, g, x, y, width, height);
	}
}
