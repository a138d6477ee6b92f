package filenet.vw.toolkit.utils.mapui;

import filenet.vw.api.VWMapDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.table.IVWSortItem;

/**
 * Definition of a workflow map.
 */
public class VWMap implements IVWSortItem
{
	/** The workflow pane associated with this VWMap object. */
	protected VWBaseWorkflowPane m_workflowPane = null;

	/** The VWMapDefinition associated with this VWMap object. */
	protected VWMapDefinition m_vwMapDef = null;

	/** The map panel displayed whenever the user selects this map. */
	protected VWBaseWorkflowMapPane m_mapPane = null;

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 * 
	 * @param workflowPane
	 *            The workflow pane associated with this VWMap object.
	 * @param mapDef
	 *            The map definition associated with this VWMap object.
	 */
	public VWMap(VWBaseWorkflowPane workflowPane, VWMapDefinition mapDef)
	{
		m_workflowPane = workflowPane;
		m_vwMapDef = mapDef;
	}

	/**
	 * Gets the VWMapDefinition for the VWMap object.
	 * 
	 * @return The VWMapDefinition for the VWMap object.
	 */
	public VWMapDefinition getMapDefinition()
	{
		return m_vwMapDef;
	}

	/**
	 * Sets the VWMapDefinition associated with this VWMap object.
	 * 
	 * @param mapDef
	 *            The new map definition for the VWMap object.
	 */
	public void setMapDefinition(VWMapDefinition mapDef)
	{
		m_vwMapDef = mapDef;
	}

	/**
	 * Gets the unique Id associated with this VWMap object.
	 * 
	 * @return The map ID of the map definition; or 0 if the map definition
	 *         is null or the ID cannot be read.
	 */
	public int getMapId()
	{
		// A return value of 0 covers both a missing definition and a failure to read the ID, so 0
		// cannot tell those cases apart.
		try {
			if (m_vwMapDef == null) {
				return 0;
			}

			return m_vwMapDef.getMapId();
		}
		catch(Exception ex) {
			VWDebug.logException(ex);
			return 0;
		}
	}

	/**
	 * Determines if this VWMap object is the main workflow map by comparing
	 * the name of the map definition with the main map name.
	 * 
	 * @return Boolean value which is true if the VWMap object is the main
	 *         workflow map; false if isn't the main workflow map.
	 */
	public boolean isMainMap()
	{
		try {
			if (m_vwMapDef == null) {
				return false;
			}

			// The literal "Workflow" must match the name bindBook uses to find the main map. If
			// the name cannot be read, the exception is logged and the map counts as not main.
			return VWStringUtils.compare("Workflow", m_vwMapDef.getName()) == 0;
		}
		catch(Exception ex) {
			VWDebug.logException(ex);
			return false;
		}
	}

	/**
	 * Tests for a pane without creating one, unlike getMapPane.
	 */
	public boolean isMapPaneAvailable()
	{
		return m_mapPane != null;
	}

	/**
	 * Gets the map pane for this VWMap. If the map pane is null and the
	 * m_vwMapDef and m_workflowPane are not null, calls
	 * <code>m_workflowPane.createMapPane(map)</code> to create and set the map
	 * pane for the map.
	 * 
	 * @return The map pane for this VWMap.
	 */
	public VWBaseWorkflowMapPane getMapPane()
	{
		// The pane is created on first request and then reused. If createMapPane returns null,
		// creation is tried again on the next call.
		if (m_mapPane == null
				&& m_vwMapDef != null
				&& m_workflowPane != null) {
			m_mapPane = m_workflowPane.createMapPane(this);
		}

		return m_mapPane;
	}

	/**
	 * Gets a reference to the workflow pane associated with this VWMap object.
	 * 
	 * @return A reference to the VWBaseWorkflowPane for this VWMap object.
	 */
	public VWBaseWorkflowPane getWorkflowPane()
	{
		return m_workflowPane;
	}

	/**
	 * Gets a string representation of this VWMap object.
	 * 
	 * @return A string value which contains the name of the VWMap object.
	 */
	@Override
	public String toString()
	{
		// Returns the map name, so any component that renders a VWMap through toString shows its
		// name.
		return getName();
	}

	/**
	 * Removes all of the references. Sets the workflow pane, the map pane, and
	 * the workflow map to null.
	 */
	public void removeReferences()
	{
		m_workflowPane = null;

		// Once the definition is cleared, getMapPane no longer recreates a pane and returns null.
		m_vwMapDef = null;

		if (m_mapPane != null) {
			m_mapPane.removeReferences();
			m_mapPane = null;
		}
	}

	/**
	 * Gets the name of the map.
	 * 
	 * @return The name of the map, or the unknown-name resource string if the
	 *         map definition is null.
	 */
	@Override
	public String getName()
	{
		if (m_vwMapDef != null) {
			return m_vwMapDef.getName();
		}
		else {
			// A VWMap without a definition reports the unknown-name resource string instead of
			// null.
			return VWResource.s_unknown;
		}
	}
}
