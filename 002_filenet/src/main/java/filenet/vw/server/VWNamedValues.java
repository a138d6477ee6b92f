package filenet.vw.server;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Settings of the process server by name; setting a name to null removes it.
 */
abstract class VWNamedValues implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Hashtable<String, Object> values = new Hashtable<String, Object>();

	public Object get(String name)
	{
		return values.get(name);
	}

	public void put(String name, Object value)
	{
		// Hashtable rejects null values, so null means removal. A null name throws
		// NullPointerException.
		if (value == null)
			values.remove(name);
		else
			values.put(name, value);
	}
}
