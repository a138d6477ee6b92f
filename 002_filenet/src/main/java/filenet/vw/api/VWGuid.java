package filenet.vw.api;

import java.io.Serializable;

/**
 * A GUID of the content repository in its string form, e.g. "{0F1E2D3C-...}". A null or empty
 * string, or the GUID of zeros, stands for "undefined".
 */
public class VWGuid implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String UNDEFINED = "{00000000-0000-0000-0000-000000000000}";

	private String m_guid;

	public VWGuid(String guid)
	{
		// A null or blank input is stored as UNDEFINED and any other input is trimmed, so m_guid
		// is never null.
		m_guid = (guid == null || guid.trim().length() == 0) ? UNDEFINED : guid.trim();
	}

	public boolean isUndefined()
	{
		return UNDEFINED.equals(m_guid);
	}

	@Override
	public boolean equals(Object other)
	{
		return (other instanceof VWGuid) && ((VWGuid)other).m_guid.equalsIgnoreCase(m_guid);
	}

	@Override
	public int hashCode()
	{
		// Uppercasing gives GUIDs that differ only in letter case the same hash, as
		// equalsIgnoreCase requires.
		return m_guid.toUpperCase().hashCode();
	}

	@Override
	public String toString()
	{
		return m_guid;
	}
}
