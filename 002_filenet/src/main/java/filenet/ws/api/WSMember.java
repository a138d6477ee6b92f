package filenet.ws.api;

import java.util.Vector;

/**
 * A member of a web service template: it gives the template's parameter of its name for a
 * message part and keeps that parameter, so its value lasts between calls.
 */
public class WSMember
{
	private String m_name = null;
	private String m_partName = null;
	private WSParam m_param = null;

	public WSMember(String name, String partName)
	{
		m_name = name;
		m_partName = partName;
	}

	public String getPartName()
	{
		return m_partName;
	}

	/**
	 * The parameter of this member, added to the list when one (a Vector) is given.
	 */
	public WSParam addToParamList(Object paramList)
	{
		// The parameter is made once and reused, so each call adds the same object and its value
		// persists. A null name gives null, and a list that is not a Vector is ignored.
		if (m_param == null && m_name != null)
			m_param = new WSParam(m_name);
		if (paramList instanceof Vector && m_param != null)
			((Vector) paramList).add(m_param);
		return m_param;
	}

	public void releaseReferences()
	{
		m_param = null;
	}

	public String toString()
	{
		return m_name + " (" + m_partName + ")\n";
	}
}
