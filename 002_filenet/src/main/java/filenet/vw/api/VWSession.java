package filenet.vw.api;

import filenet.pe.ejb.client.PEEJBSession;
import filenet.pe.soap.SOAPClientSession;
import filenet.vw.server.IPECommands;
import filenet.vw.server.VWEnvironmentData;
import filenet.vw.server.VWSecurityQueryResults;
import filenet.vw.server.VWSystemConfigInfo;
import filenet.vw.server.VWSystemWideInfo;
import filenet.vw.soap.VWSOAPRouterURL;

import java.net.MalformedURLException;
import java.util.Hashtable;

/**
 * A client's session with the process server of one connection point. After setBootstrapCEURI
 * names the content engine the connection points are defined in, logon opens the session; the
 * commands then go through the session classes of filenet.pe (PEEJBSession, or SOAPClientSession
 * for a token logon through a SOAP router), which speak HTTP to the process server.
 */
public class VWSession
{
	/** The product the system configuration is read and committed for: the process engine. */
	static final int PRODUCT_ID = 0;

	/** fetchUserList query type of a user search. */
	static final int QUERY_USERS = 1;
	/** fetchUserList query type of a group search. */
	static final int QUERY_GROUPS = 2;

	/** Server configuration key of the database type. */
	static final String DATABASE_TYPE_KEY = "DatabaseType";
	/** System-wide setting holding the system-wide flags as a bit mask. */
	static final String SYSTEM_WIDE_FLAGS_KEY = "SystemWideFlags";

	/**
	 * Null until setBootstrapCEURI is called; from then on it goes in front of every connection
	 * point name.
	 */
	private String m_bootstrapCEURI;
	/**
	 * Null while logged off. It is set only after the server answered a ping.
	 */
	private IPECommands m_cmdSession;

	public VWSession()
	{
	}

	/**
	 * Logs on to the connection point with the credentials of the current user context.
	 */
	public VWSession(String connectionPointName)
	{
		// Logs on during construction, before setBootstrapCEURI can be called, so this logon never
		// uses a bootstrap CE URI. To use one, call the no-argument constructor and then
		// setBootstrapCEURI and logon.
		logon(connectionPointName);
	}

	public VWSession(String userName, String password, String connectionPointName)
	{
		logon(userName, password, connectionPointName);
	}

	/**
	 * The URI of the content engine the connection points are read from. Without it the
	 * configured CE URI is used.
	 */
	public void setBootstrapCEURI(String ceURI)
	{
		m_bootstrapCEURI = ceURI;
	}

	private String getBootstrapURI(String connectionPointName)
	{
		// A null or blank connection point is refused here, before any session is built.
		if (connectionPointName == null || connectionPointName.trim().length() == 0)
			throw new VWException("vw.api.VWSessionNoConnectionPoint", "No connection point was given.");
		// For example, CE URI X and connection point CP1 give "X#CP1"; without a CE URI the result
		// is just "CP1".
		return (m_bootstrapCEURI == null) ? connectionPointName : m_bootstrapCEURI + "#" + connectionPointName;
	}

	/**
	 * Logs on with the credentials of the current user context.
	 */
	public void logon(String connectionPointName)
	{
		// No user or password is given, so the session takes the credentials of the current user
		// context.
		open(new PEEJBSession(getBootstrapURI(connectionPointName)));
	}

	public void logon(String userName, String password, String connectionPointName)
	{
		open(new PEEJBSession(getBootstrapURI(connectionPointName), userName, password, null));
	}

	/**
	 * Logs on with a token (which carries user and password) through the SOAP router at the given
	 * URL.
	 */
	public void logonWithToken(String token, String routerURL)
	{
		try
		{
			// A malformed router URL is rethrown as a VWException, so callers see one exception
			// type.
			open(new SOAPClientSession(token, new VWSOAPRouterURL(routerURL)));
		}
		catch (MalformedURLException e)
		{
			throw new VWException(e);
		}
	}

	/**
	 * The session is kept only when the server accepts it.
	 */
	private void open(IPECommands cmdSession)
	{
		// The session is stored only after ping returns. If ping throws, m_cmdSession keeps its
		// previous value.
		cmdSession.ping();
		m_cmdSession = cmdSession;
	}

	public void logoff()
	{
		// Calling logoff again while logged off does nothing.
		if (m_cmdSession != null)
		{
			try
			{
				m_cmdSession.logoff();
			}
			finally
			{
				// Cleared even when the server's logoff throws, so afterwards the session always
				// counts as logged off.
				m_cmdSession = null;
			}
		}
	}

	IPECommands getCmdSession()
	{
		// Every server call goes through here, so any use before logon or after logoff throws this
		// exception.
		if (m_cmdSession == null)
			throw new VWException("vw.api.VWSessionNotLoggedOn", "The session is not logged on.");
		return m_cmdSession;
	}

	public String getConnectionPointName()
	{
		return getCmdSession().getConnectionPointName();
	}

	public int getIsolatedRegion()
	{
		return getCmdSession().getIsolatedRegion();
	}

	// ------------------------------------------------------------------ configuration

	/**
	 * Reads the system configuration of the isolated region. The configuration is a copy: changes
	 * to it take effect when it is committed.
	 */
	public VWSystemConfiguration fetchSystemConfiguration()
	{
		VWSystemConfigInfo info = getCmdSession().getSystemConfigInfo(PRODUCT_ID);
		VWSystemConfiguration config = new VWSystemConfiguration();
		// Without configuration XML from the server, the result is an empty configuration rather
		// than null.
		if (info != null && info.getConfigXML() != null)
			VWSystemConfigurationXML.read(info.getConfigXML(), config);
		// The time stamp of this read is sent with the commit, and is 0 when the server returned
		// no info.
		long wsTimeStamp = (info == null) ? 0 : info.getWsTimeStamp();
		// The committer uses this session at commit time, so committing after a logoff throws the
		// not-logged-on exception.
		config.setCommitter(xml -> commitSystemConfiguration(xml, wsTimeStamp));
		return config;
	}

	/**
	 * Sends a configuration in its XML form to the server, with the workspace time stamp of the
	 * configuration it was read as (the server refuses it when another was committed since); a
	 * transfer the server refuses ends in a VWException with the server's errors.
	 */
	private void commitSystemConfiguration(String configXML, long wsTimeStamp)
	{
		VWSystemConfigInfo info = new VWSystemConfigInfo(PRODUCT_ID, wsTimeStamp, configXML);
		// Only the configuration is transferred, with no workflow, no document key and no new
		// workspace.
		VWTransferResult result = getCmdSession().transfer(info, null, null, false, false, PRODUCT_ID);
		// A null result counts as success; only a result that reports failure throws, with its
		// errors joined by "; ".
		if (result != null && !result.success())
			throw new VWException("vw.api.VWSessionCommitFailed", "The system configuration was not committed: {0}",
					new Object[]{String.join("; ", result.getErrors())});
	}

	/**
	 * Transfers a workflow definition to the server.
	 */
	public VWTransferResult transfer(VWWorkflowDefinition workflow, String workflowDocKey, boolean linked, boolean makeNewWorkSpace)
	{
		return getCmdSession().transfer(null, workflow, workflowDocKey, linked, makeNewWorkSpace, PRODUCT_ID);
	}

	/**
	 * True when the server knows a transferred workflow of that identifier (version).
	 */
	public boolean checkWorkflowIdentifier(String workflowIdentifier)
	{
		// A null answer from the server reads as false.
		return Boolean.TRUE.equals(getCmdSession().checkVWVersion(workflowIdentifier));
	}

	/**
	 * The type of the database the isolated region is kept in, as the server numbers it; 0 when
	 * the server does not tell.
	 */
	public int getDatabaseType()
	{
		// Only the database type key is asked for.
		Hashtable config = getCmdSession().fetchServerConfiguration(new String[] { DATABASE_TYPE_KEY });
		Object value = (config == null) ? null : config.get(DATABASE_TYPE_KEY);
		// The value is parsed from its trimmed text, so " 3 " gives 3. Text that is not a number
		// throws NumberFormatException.
		return (value == null) ? 0 : Integer.parseInt(value.toString().trim());
	}

	/**
	 * True when the given flag is set in the system-wide flags of the server.
	 */
	public boolean checkSystemWideFlagSetting(int flag)
	{
		VWSystemWideInfo info = getCmdSession().getSystemWideConfig();
		Object flags = (info == null) ? null : info.get(SYSTEM_WIDE_FLAGS_KEY);
		// Every bit of flag must be set. With flags 6, flag 2 gives true and flag 3 gives false (6
		// & 3 is 2). Flag 0 gives true whenever the setting exists.
		return (flags != null) && ((Integer.parseInt(flags.toString().trim()) & flag) == flag);
	}

	// ------------------------------------------------------------------ participants

	/**
	 * The participants of the given names, in their order; a name that is not found gives a null
	 * entry. Null when no name is given.
	 */
	public VWParticipant[] fetchParticipantsPx(String securityDomainName, String[] names)
	{
		return getCmdSession().fetchParticipants(securityDomainName, names, 0L);
	}

	public VWSecurityDomain[] fetchSecurityDomains()
	{
		return getCmdSession().fetchSecurityDomains();
	}

	/**
	 * The security domain the server uses when none is named.
	 */
	public VWSecurityDomain getDefaultSecurityDomain()
	{
		String name = getCmdSession().getDefaultDomain();
		// Compared without regard to case, so the result is the server's own entry with its own
		// spelling. A null default name matches no entry, since equalsIgnoreCase(null) is false.
		VWSecurityDomain[] domains = fetchSecurityDomains();
		for (int i = 0; domains != null && i < domains.length; i++)
		{
			if (domains[i].getDomainName().equalsIgnoreCase(name))
				return domains[i];
		}
		// A default name missing from the list still gives a domain of that name; the result is
		// null only when the server names no default.
		return (name == null) ? null : new VWSecurityDomain(name);
	}

	/**
	 * The users of the domain whose names match the pattern, at most maxRecords of them.
	 */
	public VWParticipantList findUsersByDomain(String domainName, String pattern, int searchType, int sortType, int maxRecords)
	{
		return find(QUERY_USERS, domainName, pattern, searchType, sortType, maxRecords);
	}

	/**
	 * The groups of the domain whose names match the pattern, at most maxRecords of them.
	 */
	public VWParticipantList findGroupsByDomain(String domainName, String pattern, int searchType, int sortType, int maxRecords)
	{
		return find(QUERY_GROUPS, domainName, pattern, searchType, sortType, maxRecords);
	}

	private VWParticipantList find(int queryType, String domainName, String pattern, int searchType, int sortType, int maxRecords)
	{
		VWSecurityQueryResults results = getCmdSession().fetchUserList(maxRecords, queryType, null, pattern, domainName, searchType, sortType, 0L);
		String[] names = (results == null) ? null : results.names;
		// The list is cut to maxRecords even when the server sends more: 5 names with maxRecords 3
		// keep the first three.
		int n = (names == null) ? 0 : Math.min(names.length, maxRecords);
		VWParticipant[] participants = new VWParticipant[n];
		for (int i = 0; i < n; i++)
			participants[i] = new VWParticipant(names[i], names[i], queryType == QUERY_GROUPS);
		return VWClassFactory.createVWParticipantList(participants);
	}

	// ------------------------------------------------------------------ user settings

	/**
	 * The stored settings of the logged-on user.
	 */
	public VWUserInfo fetchCurrentUserInfo()
	{
		// The user name is read first, then settings are fetched for that one name.
		String userName = getCmdSession().getUserName();
		VWEnvironmentData[] data = getCmdSession().fetchUserInfo(new String[] { userName });
		// When the server has no settings for the user, empty settings under the user's name are
		// used instead of null.
		return new VWUserInfo(this, (data != null && data.length > 0 && data[0] != null) ? data[0] : new VWEnvironmentData(userName));
	}
}
