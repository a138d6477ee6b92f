package filenet.vw.toolkit.utils.wfdefinition;

import filenet.vw.api.VWSession;

/**
 * The session that workflow definitions shown without a session of their own use (set by the
 * application once it has logged on).
 */
public class VWDefaultSessionProxy
{
	/**
	 * Null until setSession is called; one value shared by every caller.
	 */
	private static VWSession s_session = null;

	public static VWSession getSession()
	{
		return s_session;
	}

	public static void setSession(VWSession session)
	{
		s_session = session;
	}
}
