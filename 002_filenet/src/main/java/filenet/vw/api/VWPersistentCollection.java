package filenet.vw.api;

import filenet.vw.server.IPECommands;

/**
 * A table of the process server that queries read from (a queue, roster or event log), opened
 * through a session under the view id the server gave it.
 */
public class VWPersistentCollection
{
	/** The id under which the server knows this opened table. */
	public int viewId;

	private VWSession m_session;
	private String m_authoredName;

	VWPersistentCollection(VWSession session, String authoredName, int viewId)
	{
		m_session = session;
		m_authoredName = authoredName;
		this.viewId = viewId;
	}

	public VWSession getSession()
	{
		return m_session;
	}

	/**
	 * The name of the table as it was written by the author.
	 */
	public String getAuthoredName()
	{
		return m_authoredName;
	}

	IPECommands getCmdSession()
	{
		// The command session is asked of the session on every call rather than kept here.
		return m_session.getCmdSession();
	}

	@Override
	public String toString()
	{
		return m_authoredName;
	}
}
