/*
 * Keeps all preference values in HashMaps in memory. putSpi, getSpi and removeSpi act on this
 * node's own map. childSpi creates each child by name once and reuses it afterwards. syncSpi and
 * flushSpi do nothing, so no value outlives the process.
 */
package filenet.vw.apps.taskman;

import java.util.HashMap;
import java.util.prefs.AbstractPreferences;

/**
 * Preferences that stay in memory, so the task manager never writes the system's preferences
 * store (see VWTaskDisableSystemPrefsFactory).
 */
public class VWTaskDisableSystemPrefs extends AbstractPreferences
{
	private final HashMap<String, String> m_values = new HashMap<String, String>();
	private final HashMap<String, VWTaskDisableSystemPrefs> m_children = new HashMap<String, VWTaskDisableSystemPrefs>();

	public VWTaskDisableSystemPrefs()
	{
		// The root has a null parent and an empty name, as AbstractPreferences requires of a root
		// node.
		this(null, "");
	}

	private VWTaskDisableSystemPrefs(VWTaskDisableSystemPrefs parent, String name)
	{
		super(parent, name);
	}

	protected void putSpi(String key, String value)
	{
		m_values.put(key, value);
	}

	protected String getSpi(String key)
	{
		return m_values.get(key);
	}

	protected void removeSpi(String key)
	{
		m_values.remove(key);
	}

	protected void removeNodeSpi()
	{
		m_values.clear();
	}

	protected String[] keysSpi()
	{
		return m_values.keySet().toArray(new String[0]);
	}

	protected String[] childrenNamesSpi()
	{
		return m_children.keySet().toArray(new String[0]);
	}

	protected AbstractPreferences childSpi(String name)
	{
		// The same name returns the same child object, so values stored in a child stay reachable
		// through the parent.
		VWTaskDisableSystemPrefs child = m_children.get(name);
		if (child == null)
		{
			child = new VWTaskDisableSystemPrefs(this, name);
			m_children.put(name, child);
		}
		return child;
	}

	protected void syncSpi()
	{
	}

	protected void flushSpi()
	{
	}
}
