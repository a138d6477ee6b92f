package filenet.vw.toolkit.utils.mapui;

/**
 * The settings of a workflow map screen: what is printed (the maps, the workflow properties,
 * the step and route properties, the text annotations; the active map or all maps).
 */
public class VWMapAttribs
{
	/**
	 * By default only the active map is printed, with none of the property sheets.
	 */
	private boolean m_bPrintAll = false;
	private boolean m_bPrintMap = true;
	private boolean m_bPrintWflProperty = false;
	private boolean m_bPrintStepRouteProperty = false;
	private boolean m_bPrintTextAnnotationProperties = false;

	/** True: all maps are printed, else the active one. */
	public boolean isPrintAll()
	{
		return m_bPrintAll;
	}

	public void setPrintAll(boolean b)
	{
		m_bPrintAll = b;
	}

	public boolean isPrintMap()
	{
		return m_bPrintMap;
	}

	public void setPrintMap(boolean b)
	{
		m_bPrintMap = b;
	}

	public boolean isPrintWflProperty()
	{
		return m_bPrintWflProperty;
	}

	public void setPrintWflProperty(boolean b)
	{
		m_bPrintWflProperty = b;
	}

	public boolean isPrintStepRouteProperty()
	{
		return m_bPrintStepRouteProperty;
	}

	public void setPrintStepRouteProperty(boolean b)
	{
		m_bPrintStepRouteProperty = b;
	}

	public boolean isPrintTextAnnotationProperties()
	{
		return m_bPrintTextAnnotationProperties;
	}

	public void setPrintTextAnnotationProperties(boolean b)
	{
		m_bPrintTextAnnotationProperties = b;
	}

	/** Lets the settings go with their screen (the subclasses drop what they hold). */
	public void removeReferences()
	{
	}
}
