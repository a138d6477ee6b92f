package filenet.vw.base.solution;

import java.io.Serializable;

/**
 * A content engine object (such as a class definition): its id and its display name.
 */
public class CEObjectInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String m_guid;
	private final String m_name;

	/**
	 * @param guid the id in its string form, e.g. "{0A1B...}"
	 * @param name the display name
	 */
	public CEObjectInfo(String guid, String name)
	{
		m_guid = guid;
		m_name = name;
	}

	public String getGuid()
	{
		return m_guid;
	}

	public String getName()
	{
		return m_name;
	}

	/** The display name, or the id when there is no name. */
	public String toString()
	{
		// Either field may be null; when both are null this returns null.
		return (m_name != null) ? m_name : m_guid;
	}
}
