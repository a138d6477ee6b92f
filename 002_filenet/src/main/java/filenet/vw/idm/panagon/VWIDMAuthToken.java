package filenet.vw.idm.panagon;

import filenet.vw.api.VWSession;
import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IVWIDMAuthToken;

import java.awt.Frame;

/**
 * The logon values of the process server the library service back end keeps for the process (user,
 * password, token and router; a group is not needed to log on), and the process server session made from them.
 */
public class VWIDMAuthToken extends IVWIDMAuthToken
{
	private static Logger logger = Logger.getLogger("filenet.vw.idm.panagon");
	private static final String m_className = "VWIDMAuthToken";

	private static VWIDMAuthToken s_token = null;
	private static VWSession s_session = null;

	private final String m_userName;
	private final String m_password;
	private final String m_token;
	private final String m_routerName;

	public VWIDMAuthToken(String userName, String password, String group, String token, String routerName)
	{
		m_userName = userName;
		// A null password becomes "", so logon always gets a string.
		m_password = password == null ? "" : password;
		m_token = token;
		m_routerName = routerName;
	}

	public VWIDMAuthToken(String userName, String password, String routerName)
	{
		this(userName, password, null, null, routerName);
	}

	/** Keeps the logon values; a session made from the former ones is dropped. */
	public static synchronized void setVWSessionToken(VWIDMAuthToken token)
	{
		// The old session is released first, so the kept session never belongs to earlier logon
		// values.
		release();
		s_token = token;
	}

	public static synchronized IVWIDMAuthToken getVWSessionToken()
	{
		return s_token;
	}

	/** The session of the kept logon values (made on first use), or null without them. */
	public static synchronized VWSession getSavedVWSession()
	{
		// The session is made lazily. A failed logon leaves null, so the next call tries again.
		if (s_session == null && s_token != null && s_token.m_routerName != null)
			s_session = logon(s_token.m_routerName);
		return s_session;
	}

	/**
	 * A session with the kept logon values to the router at host and port (router name only
	 * without a host); null when it fails.
	 */
	public static synchronized VWSession getVWSession(String hostName, String port, String routerName)
	{
		// Host "host1", port "32776", router "R" give "//host1:32776/R"; without a port,
		// "//host1/R".
		String router = hostName == null ? routerName : "//" + hostName + (port == null ? "" : ":" + port) + "/" + routerName;
		// This session is not kept in s_session. The caller owns it, and release does not touch
		// it.
		return logon(router);
	}

	/**
	 * A session to the first of the routers that accepts the kept logon values (the directory
	 * logon has given them); null when none does.
	 */
	public static synchronized VWSession getVWSessionFromLDAP(Frame parent, String hostName, String[] routerNames, String[] routerPorts)
	{
		for (int i = 0; routerNames != null && i < routerNames.length; i++)
		{
			// Ports pair with routers by index; a router without a port gets an address without
			// one.
			VWSession session = getVWSession(hostName, routerPorts != null && i < routerPorts.length ? routerPorts[i] : null, routerNames[i]);
			if (session != null)
				return session;
		}
		return null;
	}

	/**
	 * Only called from synchronized methods, so s_token cannot change during a logon.
	 */
	private static VWSession logon(String router)
	{
		if (s_token == null)
			return null;
		try
		{
			VWSession session = new VWSession();
			// A token takes precedence over user and password.
			if (s_token.m_token != null)
				session.logonWithToken(s_token.m_token, router);
			else
				session.logon(s_token.m_userName, s_token.m_password, router);
			return session;
		}
		catch (Exception e)
		{
			// The failure is logged and becomes null, so callers can try the next router.
			logger.throwing(m_className, "logon:" + router, e);
			return null;
		}
	}

	/** Logs the kept session off and forgets it. */
	public static synchronized void release()
	{
		if (s_session != null)
		{
			try
			{
				s_session.logoff();
			}
			catch (Exception e)
			{
				logger.throwing(m_className, "release", e);
			}
		}
		// The session is forgotten even when logoff throws, so the next getSavedVWSession logs on
		// again.
		s_session = null;
	}
}
