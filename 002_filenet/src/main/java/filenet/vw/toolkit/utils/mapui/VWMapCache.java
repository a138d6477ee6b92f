package filenet.vw.toolkit.utils.mapui;

import filenet.vw.api.VWMapDefinition;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The maps of the workflow shown, by name: those of the current definition and those of the
 * baseline definition it is compared with. The lists and arrays it gives are of the current
 * maps, in the order they were added.
 */
public class VWMapCache
{
	/**
	 * Keyed by map name. Putting a map under a name already held replaces the old map but keeps
	 * its place in the order.
	 */
	private Map<String, VWMap> m_currentMaps = new LinkedHashMap<String, VWMap>();
	private Map<String, VWMap> m_baseMaps = new LinkedHashMap<String, VWMap>();

	public void addCurrentMap(VWMap map)
	{
		// A null map is ignored.
		if (map != null)
			m_currentMaps.put(map.getName(), map);
	}

	public void addBaseMap(VWMap map)
	{
		if (map != null)
			m_baseMaps.put(map.getName(), map);
	}

	/**
	 * The map of the name: of the current definition (bCurrent) or of the baseline, or null.
	 */
	public Object get(String name, boolean bCurrent)
	{
		return (bCurrent ? m_currentMaps : m_baseMaps).get(name);
	}

	/** The definition of the current map of the name, or null. */
	public VWMapDefinition getMapDefinition(String name)
	{
		VWMap map = m_currentMaps.get(name);
		return (map == null) ? null : map.getMapDefinition();
	}

	public VWMapDefinition[] getMapDefinitions()
	{
		Vector<VWMapDefinition> defs = new Vector<VWMapDefinition>();
		for (VWMap map : m_currentMaps.values())
		{
			// Maps without a definition are left out, so the array can be shorter than the number
			// of maps.
			if (map.getMapDefinition() != null)
				defs.addElement(map.getMapDefinition());
		}
		return defs.toArray(new VWMapDefinition[defs.size()]);
	}

	/** The pane of the current map of the name (made when it has none yet), or null. */
	public Object getMapPane(String name)
	{
		VWMap map = m_currentMaps.get(name);
		return (map == null) ? null : map.getMapPane();
	}

	/** The panes of all current maps (made where they have none yet). */
	public VWBaseWorkflowMapPane[] getMapPanes()
	{
		Vector<VWBaseWorkflowMapPane> panes = new Vector<VWBaseWorkflowMapPane>();
		for (VWMap map : m_currentMaps.values())
		{
			VWBaseWorkflowMapPane pane = map.getMapPane();
			if (pane != null)
				panes.addElement(pane);
		}
		return panes.toArray(new VWBaseWorkflowMapPane[panes.size()]);
	}

	/** The current maps (a VWMap[]). */
	public Object toArray()
	{
		return m_currentMaps.values().toArray(new VWMap[m_currentMaps.size()]);
	}

	/** The current maps (a Vector of VWMap). */
	public Object toVector()
	{
		return new Vector<VWMap>(m_currentMaps.values());
	}

	/** Forgets all maps; the panes made for them let go of their maps. */
	public void reset()
	{
		// Current and baseline maps drop their references before the collections are cleared.
		for (VWMap map : m_currentMaps.values())
			map.removeReferences();
		for (VWMap map : m_baseMaps.values())
			map.removeReferences();
		m_currentMaps.clear();
		m_baseMaps.clear();
	}
}
