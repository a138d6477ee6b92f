package filenet.vw.server;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A user's environment record (the user's stored settings) as the server keeps it.
 */
public class VWEnvironmentData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String userName;
	private final Hashtable<String, Object> settings = new Hashtable<String, Object>();

	public VWEnvironmentData(String userName)
	{
		this.userName = userName;
	}

	public Object getUserName()
	{
		return userName;
	}

	/**
	 * Returns the live table, so the caller's changes change this record. Hashtable rejects null
	 * keys and values.
	 */
	public Hashtable<String, Object> getSettings()
	{
		return settings;
	}
}
