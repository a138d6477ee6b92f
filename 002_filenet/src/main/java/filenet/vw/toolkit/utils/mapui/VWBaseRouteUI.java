package filenet.vw.toolkit.utils.mapui;

/**
 * A route of a map from one step to another, drawn in the colours of its state (normal,
 * selected, with the focus).
 */
public class VWBaseRouteUI implements IVWSelectWorkflowItem
{
	protected Object m_routeDefinition = null;
	protected VWBaseStepUI m_srcStep;
	protected VWBaseStepUI m_destStep;
	private VWStepRouteColors m_stepRouteColors;
	private boolean m_bFocus = false;
	private boolean m_bSelect = false;

	public VWBaseRouteUI(VWBaseStepUI srcStep, VWBaseStepUI destStep, VWStepRouteColors colors)
	{
		m_srcStep = srcStep;
		m_destStep = destStep;
		// Without colours of its own a route takes the default ones (black, blue with the focus,
		// red when selected), so getStepRouteColors never returns null.
		m_stepRouteColors = (colors == null) ? new VWStepRouteColors() : colors;
	}

	/** The definition of the route shown (a VWRouteDefinition), or null. */
	public Object getRouteDefinition()
	{
		return m_routeDefinition;
	}

	public void setRouteDefinition(Object routeDefinition)
	{
		m_routeDefinition = routeDefinition;
	}

	public VWStepRouteColors getStepRouteColors()
	{
		return m_stepRouteColors;
	}

	public boolean getFocus()
	{
		return m_bFocus;
	}

	/**
	 * Setting the focus or the selection only records the state; the pane does the repainting.
	 */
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
}
