package filenet.vw.idm.trident;

import com.fentanix.wcm.api.Session;
import com.fentanix.wcm.apps.server.util.prefs.WcmSitePrefs;

import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IVWIDMFactoryProperties;
import filenet.vw.toolkit.utils.VWCommandLineArgs;

import java.applet.Applet;
import java.util.Hashtable;

/**
 * The settings of the content library back end: the library session ("Session"), the site
 * preferences ("sitePreferences"), the process server logon values ("vwSoapServlet",
 * "defaultRouter", "token", "sessionId", "tenantId") and the web client address ("baseURL").
 */
public class VWTridentFactoryProperties implements IVWIDMFactoryProperties
{
	private static Logger logger = Logger.getLogger("filenet.vw.idm");
	private static final String m_className = "VWTridentFactoryProperties";

	/** The settings an applet or command line can give. */
	private static final String[] PARAMETERS = {"vwSoapServlet", "defaultRouter", "token", "sessionId", "tenantId", "baseURL"};

	private Hashtable<String, Object> m_properties = new Hashtable<>();
	private String[] m_currentUser = null;

	public VWTridentFactoryProperties()
	{
	}

	public VWTridentFactoryProperties(Applet applet)
	{
		if (applet != null)
		{
			setProperty("applet", applet);
			for (String name : PARAMETERS)
				setProperty(name, applet.getParameter(name));
		}
	}

	public VWTridentFactoryProperties(VWCommandLineArgs args)
	{
		if (args != null)
		{
			for (String name : PARAMETERS)
				setProperty(name, args.getParameter(name));
		}
	}

	/** Sets a setting; null removes it. */
	public void setProperty(String name, Object value)
	{
		if (logger.isFinest())
			logger.finest(m_className, "setProperty", name + "=" + Logger.asString(value));
		// Hashtable rejects null values, so null removes the setting instead.
		if (value == null)
			m_properties.remove(name);
		else
			m_properties.put(name, value);
	}

	public Object getProperty(String name)
	{
		return m_properties.get(name);
	}

	public Object getSession()
	{
		return getProperty("Session");
	}

	/** The site preferences; default ones when none are set. */
	public WcmSitePrefs getWcmSitePrefs()
	{
		WcmSitePrefs prefs = (WcmSitePrefs) getProperty("sitePreferences");
		if (prefs == null)
		{
			// The default is stored, so later calls return the same object.
			prefs = new WcmSitePrefs(null);
			setProperty("sitePreferences", prefs);
		}
		return prefs;
	}

	/** Takes the current user from the library session. */
	public void getCurrentUser(Session session)
	{
		// Only the user name is taken; the array has one element.
		m_currentUser = new String[] {session.getUserName()};
	}

	/** The current user of the library session (name first), or null before getCurrentUser(Session). */
	public String[] getCurrentUser()
	{
		// Returns the array itself, not a copy.
		return m_currentUser;
	}
}
