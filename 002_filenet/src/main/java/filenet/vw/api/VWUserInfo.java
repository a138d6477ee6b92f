package filenet.vw.api;

import filenet.vw.server.VWEnvironmentData;

/**
 * The stored settings of a user, read through a session; save writes them back.
 */
public class VWUserInfo
{
	private VWSession m_session;
	private VWEnvironmentData m_data;

	VWUserInfo(VWSession session, VWEnvironmentData data)
	{
		m_session = session;
		m_data = data;
	}

	public String getUserName()
	{
		return (String)m_data.getUserName();
	}

	/**
	 * The value of the named setting, or null.
	 */
	public Object getFieldValue(String name)
	{
		return m_data.getSettings().get(name);
	}

	/**
	 * A null value removes the setting.
	 */
	public void setFieldValue(String name, String value)
	{
		// Removing rather than storing null keeps getFieldValue's null meaning "not set".
		if (value == null)
			m_data.getSettings().remove(name);
		else
			m_data.getSettings().put(name, value);
	}

	public void save()
	{
		// setFieldValue changes only the local settings; nothing reaches the server until save.
		m_session.getCmdSession().saveUserInfo(m_data);
	}
}
