package filenet.vw.toolkit.utils.mapui;

import java.awt.Color;

/**
 * The colours a step or route of a map is drawn in: normally, when it has the focus and when
 * it is selected.
 */
public class VWStepRouteColors
{
	private Color m_defaultColor;
	private Color m_focusColor;
	private Color m_selectionColor;

	public VWStepRouteColors()
	{
		// A step with both focus and selection shows the focus colour, blue here.
		this(Color.black, Color.blue, Color.red);
	}

	public VWStepRouteColors(Color defaultColor, Color focusColor, Color selectionColor)
	{
		m_defaultColor = defaultColor;
		m_focusColor = focusColor;
		m_selectionColor = selectionColor;
	}

	public Color getDefaultColor()
	{
		return m_defaultColor;
	}

	public Color getFocusColor()
	{
		return m_focusColor;
	}

	public Color getSelectionColor()
	{
		return m_selectionColor;
	}
}
