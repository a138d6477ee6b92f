/*
 * Stand-in for the process server (it cannot be had here): the in-memory state of the one
 * isolated region it serves, with its system configuration, the server's settings, the processes
 * in the region and the users' stored settings, and the answers to the commands the process
 * client sends. Users and groups are those of the content repository (the CE), which it logs
 * users on to. ProcessServerStandIn puts it on HTTP.
 */
package standin.peserver;

import com.fentanix.api.constants.SecurityPrincipalType;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.InMemoryRepository;
import com.fentanix.api.util.UserContext;

import filenet.vw.api.VWApplicationSpace;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWProcess;
import filenet.vw.api.VWQueueStats;
import filenet.vw.api.VWRole;
import filenet.vw.api.VWRosterStats;
import filenet.vw.api.VWSecurityDomain;
import filenet.vw.api.VWServerException;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.api.VWTransferResult;
import filenet.vw.server.VWConfigInfo;
import filenet.vw.server.VWConfigResult;
import filenet.vw.server.VWEnvironmentData;
import filenet.vw.server.VWSystemConfigInfo;
import filenet.vw.server.VWSystemWideInfo;
import filenet.vw.server.rpc.AppletRPCHeader;
import filenet.vw.server.rpc.BaseRPCHeader;
import filenet.vw.server.rpc.RPCHeader;
import filenet.vw.server.rpc.StaticConfigInfo;
import filenet.vw.server.rpc.VWStaleWorkspaceServerException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class PEConfiguration
{
	/** Tuple of the "user or password not valid" server error. */
	public static final long TUPLE_BAD_CREDENTIALS = -714276351L;
	/** Tuple of the "command not supported" server error. */
	public static final long TUPLE_NOT_SUPPORTED = -714276350L;
	/** Tuple of the "configuration not valid" server error. */
	public static final long TUPLE_BAD_CONFIG = -714276349L;
	/** Tuple of the "object changed since it was read" server error (the client drops its copy). */
	public static final long TUPLE_STALE_OBJECT = -714276857L;
	/** Tuple of the "not allowed" server error. */
	public static final long TUPLE_ACCESS_DENIED = -714276348L;
	/** Tuple of the "not found" server error. */
	public static final long TUPLE_NOT_FOUND = -714276347L;

	private static final int FIRST_USER_ID = 1000;

	private final String connectionPoint;
	private final int isolatedRegion;
	private final String serverName;
	private final String language;
	private final String objectStore;
	private final String objectStoreId;
	private final String buildVersion;
	private final Hashtable<String, String> serverConfiguration = new Hashtable<String, String>();
	private final List<Element> processes = new ArrayList<Element>();
	private final Map<String, VWEnvironmentData> userInfo = new HashMap<String, VWEnvironmentData>();
	/** XML of the transferred workflows by their workflow identifier (version). */
	private final Map<String, String> workflows = new LinkedHashMap<String, String>();
	private final long lgTimestamp = System.currentTimeMillis();

	private final Map<String, Long> ids = new LinkedHashMap<String, Long>();
	private final Map<String, Object> blobs = new LinkedHashMap<String, Object>();

	private String configXML;
	private long wsTimeStamp;
	private String[] queues;
	private String[] rosters;
	private String[] eventLogs;

	/**
	 * Reads the seed (see peserver.xml): the region's attributes and its system configuration.
	 */
	public PEConfiguration(InputStream seed) throws IOException
	{
		Document doc = parse(seed);
		Element root = doc.getDocumentElement();
		connectionPoint = root.getAttribute("ConnectionPoint");
		isolatedRegion = Integer.parseInt(root.getAttribute("IsolatedRegion"));
		serverName = root.getAttribute("ServerName");
		language = root.getAttribute("Language");
		objectStore = root.getAttribute("ObjectStore");
		objectStoreId = root.getAttribute("ObjectStoreId");
		buildVersion = root.getAttribute("BuildVersion");
		NodeList server = root.getElementsByTagName("ServerConfiguration");
		for (int i = 0; i < server.getLength(); i++)
		{
			NamedNodeMap attrs = server.item(i).getAttributes();
			for (int j = 0; j < attrs.getLength(); j++)
				serverConfiguration.put(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
		}
		NodeList pl = root.getElementsByTagName("Process");
		for (int i = 0; i < pl.getLength(); i++)
			processes.add((Element) pl.item(i));
		NodeList sc = root.getElementsByTagName("SystemConfiguration");
		if (sc.getLength() != 1)
			throw new IOException("The seed must hold one SystemConfiguration");
		setConfiguration(toXML((Element) sc.item(0)));
	}

	/**
	 * The seed that comes with the stand-in.
	 */
	public static PEConfiguration fromDefaultSeed() throws IOException
	{
		try (InputStream in = PEConfiguration.class.getResourceAsStream("peserver.xml"))
		{
			return new PEConfiguration(in);
		}
	}

	public String getConnectionPoint()
	{
		return connectionPoint;
	}

	/** The XML of the transferred workflows. */
	public synchronized List<String> getWorkflows()
	{
		return new ArrayList<String>(workflows.values());
	}

	public synchronized String getConfigXML()
	{
		return configXML;
	}

	public synchronized long getWsTimeStamp()
	{
		return wsTimeStamp;
	}

	/**
	 * The user the header's credentials are those of, logged on to the CE at ceuri; fails with the
	 * bad credentials error. Credentials are the header's token, else the HTTP basic credentials
	 * given.
	 */
	public synchronized String authenticate(BaseRPCHeader hdr, String basicUser, String basicPassword, String ceuri)
	{
		String user = null;
		String pw = null;
		if (hdr != null && hdr.getTk() != null)
		{
			pw = hdr.getPw();
			user = hdr.getUserName();
		}
		else
		{
			user = basicUser;
			pw = basicPassword;
		}
		try
		{
			UserContext.createSubject(Factory.Connection.getConnection(ceuri), user, pw, "CEWSI");
		}
		catch (RuntimeException e)
		{
			throw new VWServerException("peserver.badCredentials", "The user name or password is not valid: {0}", Long.valueOf(TUPLE_BAD_CREDENTIALS),
				String.valueOf(user));
		}
		return user;
	}

	/**
	 * The static configuration to send along with an answer when the client's copy is not the
	 * current one (its header carries another log-on time stamp), else null.
	 */
	public synchronized StaticConfigInfo staticInfoFor(BaseRPCHeader hdr, String user)
	{
		if (hdr instanceof RPCHeader && ((RPCHeader) hdr).lgTimeStamp == lgTimestamp)
			return null;
		return staticInfo(hdr, user);
	}

	private StaticConfigInfo staticInfo(BaseRPCHeader hdr, String user)
	{
		Element config = parse(configXML).getDocumentElement();
		return new StaticConfigInfo((int) idOf(user, true).longValue(), serverName, buildVersion, intSetting("DatabaseType"), 0, intSetting("SystemWideFlags"), 0, 0, config.getAttribute("AdminGroup"),
			config.getAttribute("ConfigGroup"), language, lgTimestamp, configResult(), isolatedRegion, objectStore, objectStoreId);
	}

	public synchronized VWConfigResult configResult()
	{
		VWConfigInfo[] q = new VWConfigInfo[queues.length];
		for (int i = 0; i < q.length; i++)
			q[i] = new VWConfigInfo(queues[i], i + 1);
		VWConfigInfo[] r = new VWConfigInfo[rosters.length];
		for (int i = 0; i < r.length; i++)
			r[i] = new VWConfigInfo(rosters[i], i + 1);
		return new VWConfigResult(q, r, wsTimeStamp);
	}

	/**
	 * Answers an API command (pejb_...) of the given user; params[0] is the header.
	 */
	public synchronized Object pesend(String rpc, Object[] params, String user)
	{
		BaseRPCHeader hdr = (BaseRPCHeader) params[0];
		checkConnectionPoint(hdr);
		checkWorkspace(rpc, hdr);
		switch (rpc)
		{
			case "pejb_ping":
				return null;
			case "pejb_getUserName":
				return user;
			case "pejb_getConnectionPointName":
				return connectionPoint;
			case "pejb_getIsolatedRegion":
				return Integer.valueOf(isolatedRegion);
			case "pejb_getServerName":
				return serverName;
			case "pejb_getCurrentVersion":
				return buildVersion;
			case "pejb_getSecurityId":
				return idOf(user, true);
			case "pejb_getObjectStoreSymbolicName":
			case "pejb_fetchObjectStoreSymbolicName":
				return objectStore;
			case "pejb_getObjectStoreGuid":
			case "pejb_fetchObjectStoreId":
				return objectStoreId;
			case "pejb_getDefaultDomain":
				return "";
			case "pejb_fetchServerConfiguration":
				return serverConfiguration((String[]) params[1]);
			case "pejb_getSystemWideConfig":
				return systemWideInfo();
			case "pejb_fetchUserInfo":
				return fetchUserInfo((String[]) params[1]);
			case "pejb_saveUserInfo":
				return saveUserInfo((VWEnvironmentData) params[1], user);
			case "pejb_deleteUserInfo":
				userInfo.remove(((String) params[1]).toLowerCase());
				return null;
			case "pejb_getProcess":
				return process(((Integer) params[2]).intValue(), (String) params[3]);
			case "pejb_getQueueStatistics":
				return queueStatistics(((Integer) params[1]).intValue(), (Date) params[2], (Date) params[3], ((Integer) params[4]).intValue());
			case "pejb_getRosterStatistics":
				return rosterStatistics(((Integer) params[1]).intValue(), (Date) params[2], (Date) params[3], ((Integer) params[4]).intValue());
			case "pejb_fetchRoles":
				return roles((String) params[1], (String[]) params[2]);
			case "pejb_fetchApplicationSpaces":
				return applicationSpaces((String[]) params[params.length - 2]);
			case "pejb_getStaticConfigInfo":
				return staticInfo(hdr, user);
			case "pejb_getConfigInfo":
				return configResult();
			case "pejb_getSystemConfigInfo":
				return new VWSystemConfigInfo(((Integer) params[1]).intValue(), wsTimeStamp, configXML);
			case "pejb_transferConfig":
				checkConfigurationRights(user);
				return transferConfig((VWSystemConfigInfo) params[1]);
			case "pejb_fetchParticipants":
				return participants((String[]) params[2]);
			case "pejb_fetchIsGroup":
				return isGroup((String[]) params[1]);
			case "pejb_fetchMemberOf":
				return memberOf((String) params[1]);
			case "pejb_fetchSecurityDomains":
				return new VWSecurityDomain[] { new VWSecurityDomain(InMemoryRepository.get(null).getDomain().get_Name()) };
			case "pejb_fetchAppSpaceNames":
				return names(applicationSpaceElements(null));
			case "pejb_fetchRoleNames":
				return names(children(applicationSpaceElements(new String[] { (String) params[2] }).get(0), "Role"));
			case "pejb_getQueueDepth":
				return Integer.valueOf(depth(queueOf(((Integer) params[1]).intValue())));
			case "pejb_getRosterCount":
				rosterOf(((Integer) params[1]).intValue());
				return Integer.valueOf(depth(null));
			case "pejb_transferWorkflow":
				return transferWorkflow((String) params[1]);
			case "pejb_transfer":
				// the SOAP session's transfer: a workflow, else the system configuration
				if (params[2] != null)
					return transferWorkflow(((VWWorkflowDefinition) params[2]).AsXMLString());
				checkConfigurationRights(user);
				return transferConfig((VWSystemConfigInfo) params[1]);
			case "pejb_checkVWVersion":
				return Boolean.valueOf(workflows.containsKey((String) params[1]));
			case "pejb_getQueueNames":
				return queueNames(((Boolean) params[1]).booleanValue());
			case "pejb_getRosterNames":
				return rosters.clone();
			case "pejb_getLogNames":
				return eventLogs.clone();
			case "pejb_getServerLocale":
				return language;
			case "pejb_convertSecurityNamestoIds":
				return namesToIds((String[]) params[1], ((Boolean) params[2]).booleanValue());
			default:
				throw new VWServerException("peserver.notSupported", "The stand-in process server does not answer {0}", Long.valueOf(TUPLE_NOT_SUPPORTED), rpc);
		}
	}

	/**
	 * Answers a tools command (jpe_tools_...); params[0] is the header.
	 */
	public synchronized Object tools(String rpc, Object[] params)
	{
		switch (rpc)
		{
			case "jpe_tools_ping":
				return params[1];
			case "jpe_tools_test":
				return null;
			case "jpe_tools_getBlob":
				return blobs.get((String) params[1]);
			case "jpe_tools_setBlob":
				blobs.put((String) params[1], params[2]);
				return null;
			default:
				throw new VWServerException("peserver.notSupported", "The stand-in process server does not answer {0}", Long.valueOf(TUPLE_NOT_SUPPORTED), rpc);
		}
	}

	/**
	 * A call made against an older workspace than the current one is refused with the current
	 * configuration, so the client can adopt it; the calls that fetch or replace the configuration
	 * are let through.
	 */
	private void checkWorkspace(String rpc, BaseRPCHeader hdr)
	{
		if (!(hdr instanceof RPCHeader))
			return;
		long clientTs = ((RPCHeader) hdr).wsTimeStamp;
		if (clientTs == 0 || clientTs == wsTimeStamp)
			return;
		switch (rpc)
		{
			case "pejb_ping":
			case "pejb_getStaticConfigInfo":
			case "pejb_getConfigInfo":
			case "pejb_getSystemConfigInfo":
				return;
			default:
				throw new VWStaleWorkspaceServerException(configResult());
		}
	}

	/**
	 * Commits a system configuration; one the server cannot take is answered with its errors. One
	 * read before the current configuration was committed (another workspace time stamp) is
	 * refused as stale.
	 */
	private VWTransferResult transferConfig(VWSystemConfigInfo info)
	{
		if (info != null && info.getWsTimeStamp() != wsTimeStamp)
			throw new VWServerException("peserver.staleConfig", "The system configuration was changed since it was read (time stamp {0}).", Long.valueOf(TUPLE_STALE_OBJECT),
				String.valueOf(info.getWsTimeStamp()));
		try
		{
			setConfiguration(info == null ? null : info.getConfigXML());
			return new VWTransferResult(null, null);
		}
		catch (VWServerException e)
		{
			return new VWTransferResult(null, new String[] { e.getMessage() });
		}
	}

	/**
	 * Keeps a transferred workflow under a new workflow identifier; one that is no well-formed
	 * XML is answered with the error.
	 */
	public synchronized VWTransferResult transferWorkflow(String xml)
	{
		try
		{
			parse(xml);
		}
		catch (VWServerException e)
		{
			return new VWTransferResult(null, new String[] { e.getMessage() });
		}
		String version = java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
		workflows.put(version, xml);
		return new VWTransferResult(version, null);
	}

	private String[] queueNames(boolean includeSystemQueues)
	{
		if (includeSystemQueues)
			return queues.clone();
		Document doc = parse(configXML);
		List<String> res = new ArrayList<String>();
		NodeList nl = doc.getElementsByTagName("Queue");
		for (int i = 0; i < nl.getLength(); i++)
		{
			Element e = (Element) nl.item(i);
			if (!"1".equals(e.getAttribute("QueueType")))
				res.add(e.getAttribute("Name"));
		}
		return res.toArray(new String[0]);
	}

	private Long[] namesToIds(String[] names, boolean assign)
	{
		Long[] res = new Long[names.length];
		for (int i = 0; i < names.length; i++)
			res[i] = idOf(names[i], assign);
		return res;
	}

	private Long idOf(String name, boolean assign)
	{
		Long id = ids.get(name);
		if (id == null && assign && InMemoryRepository.get(null).principalType(name) != null)
		{
			id = Long.valueOf(FIRST_USER_ID + ids.size());
			ids.put(name, id);
		}
		return id;
	}

	/**
	 * An API command names the connection point of this region, else it is refused (as a logon
	 * to an unknown connection point is). Tools commands carry none.
	 */
	private void checkConnectionPoint(BaseRPCHeader hdr)
	{
		String cp = (hdr instanceof RPCHeader) ? ((RPCHeader) hdr).connectionPoint : (hdr instanceof AppletRPCHeader) ? ((AppletRPCHeader) hdr).connectionPoint : null;
		if (!connectionPoint.equalsIgnoreCase(cp))
			throw new VWServerException("peserver.unknownConnectionPoint", "This server serves another connection point than {0}.", Long.valueOf(TUPLE_NOT_FOUND),
				String.valueOf(cp));
	}

	/**
	 * A configuration change is taken only from a member of the region's administration or
	 * configuration group (a region that names neither takes it from anyone).
	 */
	private void checkConfigurationRights(String user)
	{
		Element config = parse(configXML).getDocumentElement();
		String admin = config.getAttribute("AdminGroup");
		String conf = config.getAttribute("ConfigGroup");
		if (admin.isEmpty() && conf.isEmpty())
			return;
		for (String group : new String[] { admin, conf })
		{
			for (String member : group.isEmpty() ? List.<String> of() : InMemoryRepository.get(null).groupMembers(group))
			{
				if (member.equalsIgnoreCase(user))
					return;
			}
		}
		throw new VWServerException("peserver.notAdministrator", "{0} is not a member of the administration or configuration group.",
			Long.valueOf(TUPLE_ACCESS_DENIED), user);
	}

	private int intSetting(String key)
	{
		String v = serverConfiguration.get(key);
		return (v == null) ? 0 : Integer.parseInt(v.trim());
	}

	/** The settings of the given keys that the server has (all for null). */
	private Hashtable<String, String> serverConfiguration(String[] keys)
	{
		if (keys == null)
			return new Hashtable<String, String>(serverConfiguration);
		Hashtable<String, String> res = new Hashtable<String, String>();
		for (String key : keys)
		{
			if (serverConfiguration.containsKey(key))
				res.put(key, serverConfiguration.get(key));
		}
		return res;
	}

	private VWSystemWideInfo systemWideInfo()
	{
		VWSystemWideInfo info = new VWSystemWideInfo();
		for (Map.Entry<String, String> e : serverConfiguration.entrySet())
			info.put(e.getKey(), e.getValue());
		return info;
	}

	/** The stored settings of each user named; a user with none stored gets empty ones. */
	private VWEnvironmentData[] fetchUserInfo(String[] names)
	{
		VWEnvironmentData[] res = new VWEnvironmentData[names.length];
		for (int i = 0; i < names.length; i++)
		{
			if (InMemoryRepository.get(null).principalType(names[i]) == null)
				throw new VWServerException("peserver.noUser", "There is no user {0}.", Long.valueOf(TUPLE_NOT_FOUND), names[i]);
			VWEnvironmentData stored = userInfo.get(names[i].toLowerCase());
			res[i] = (stored != null) ? stored : new VWEnvironmentData(names[i]);
		}
		return res;
	}

	/** A user may store their own settings; an administrator those of anyone. */
	private Object saveUserInfo(VWEnvironmentData data, String user)
	{
		String name = String.valueOf(data.getUserName());
		if (!name.equalsIgnoreCase(user))
			checkConfigurationRights(user);
		userInfo.put(name.toLowerCase(), data);
		return null;
	}

	private Element processElement(String workflowNumber)
	{
		for (Element p : processes)
		{
			if (p.getAttribute("WorkflowNumber").equalsIgnoreCase(workflowNumber))
				return p;
		}
		throw new VWServerException("peserver.noProcess", "There is no process {0}.", Long.valueOf(TUPLE_NOT_FOUND), workflowNumber);
	}

	/** The work classes of the region's processes, numbered from 1 in the order first met. */
	private int workClassId(String workClass)
	{
		List<String> classes = new ArrayList<String>();
		for (Element p : processes)
		{
			if (!classes.contains(p.getAttribute("WorkClass")))
				classes.add(p.getAttribute("WorkClass"));
		}
		return classes.indexOf(workClass) + 1;
	}

	private VWProcess process(int workClassId, String workflowNumber)
	{
		Element p = processElement(workflowNumber);
		int wc = workClassId(p.getAttribute("WorkClass"));
		if (workClassId > 0 && workClassId != wc)
			throw new VWServerException("peserver.noProcess", "There is no process {0}.", Long.valueOf(TUPLE_NOT_FOUND), workflowNumber);
		String queue = p.getAttribute("Queue");
		return new VWProcess(p.getAttribute("WorkflowNumber"), p.getAttribute("WorkClass"), 1, wc, p.getAttribute("Subject"), launched(p), p.getAttribute("Launcher"),
			queue.isEmpty() ? new String[0] : new String[] { queue });
	}

	private static Date launched(Element p)
	{
		return Date.from(Instant.parse(p.getAttribute("Launched")));
	}

	/** Counts the processes (of the queue, or all for null) launched in each interval. */
	private int[] counts(String queue, Date start, Date end, int timeUnits)
	{
		if (timeUnits <= 0 || end.before(start))
			throw new VWServerException("peserver.badPeriod", "Not a period: {0}", Long.valueOf(TUPLE_BAD_CONFIG), start + " - " + end + " by " + timeUnits + "s");
		int[] res = new int[(int) ((end.getTime() - start.getTime()) / 1000 / timeUnits) + 1];
		for (Element p : processes)
		{
			long t = launched(p).getTime();
			if ((queue == null || queue.equals(p.getAttribute("Queue"))) && t >= start.getTime() && t <= end.getTime())
				res[(int) ((t - start.getTime()) / 1000 / timeUnits)]++;
		}
		return res;
	}

	private int depth(String queue)
	{
		int n = 0;
		for (Element p : processes)
		{
			if (queue == null || queue.equals(p.getAttribute("Queue")))
				n++;
		}
		return n;
	}

	/** The queue of a view id: the id the configuration result gives it. */
	private String queueOf(int viewId)
	{
		if (viewId < 1 || viewId > queues.length)
			throw new VWServerException("peserver.noQueue", "There is no queue of id {0}.", Long.valueOf(TUPLE_NOT_FOUND), String.valueOf(viewId));
		return queues[viewId - 1];
	}

	private String rosterOf(int viewId)
	{
		if (viewId < 1 || viewId > rosters.length)
			throw new VWServerException("peserver.noRoster", "There is no roster of id {0}.", Long.valueOf(TUPLE_NOT_FOUND), String.valueOf(viewId));
		return rosters[viewId - 1];
	}

	private VWQueueStats queueStatistics(int viewId, Date start, Date end, int timeUnits)
	{
		String queue = queueOf(viewId);
		return new VWQueueStats(queue, start, end, timeUnits, counts(queue, start, end, timeUnits), depth(queue));
	}

	private VWRosterStats rosterStatistics(int viewId, Date start, Date end, int timeUnits)
	{
		return new VWRosterStats(rosterOf(viewId), start, end, timeUnits, counts(null, start, end, timeUnits), depth(null));
	}

	/** The users and groups of the names; a name that is neither gives a null entry. */
	private static VWParticipant[] participants(String[] names)
	{
		InMemoryRepository repo = InMemoryRepository.get(null);
		VWParticipant[] res = new VWParticipant[names.length];
		for (int i = 0; i < names.length; i++)
		{
			SecurityPrincipalType type = repo.principalType(names[i]);
			if (type == SecurityPrincipalType.USER)
				res[i] = new VWParticipant(names[i], repo.getUserDisplayName(names[i]), false);
			else if (type == SecurityPrincipalType.GROUP)
				res[i] = new VWParticipant(names[i], names[i], true);
		}
		return res;
	}

	/** Whether each name is a group; null for a name that is neither user nor group. */
	private static Boolean[] isGroup(String[] names)
	{
		Boolean[] res = new Boolean[names.length];
		for (int i = 0; i < names.length; i++)
		{
			SecurityPrincipalType type = InMemoryRepository.get(null).principalType(names[i]);
			res[i] = (type == null) ? null : Boolean.valueOf(type == SecurityPrincipalType.GROUP);
		}
		return res;
	}

	private static String[] memberOf(String user)
	{
		InMemoryRepository repo = InMemoryRepository.get(null);
		List<String> res = new ArrayList<String>();
		for (String group : repo.principalNames(SecurityPrincipalType.GROUP))
		{
			for (String member : repo.groupMembers(group))
			{
				if (member.equalsIgnoreCase(user))
					res.add(group);
			}
		}
		return res.toArray(new String[0]);
	}

	private static String[] names(List<Element> elements)
	{
		String[] res = new String[elements.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = elements.get(i).getAttribute("Name");
		return res;
	}

	private List<Element> applicationSpaceElements(String[] names)
	{
		List<Element> res = new ArrayList<Element>();
		NodeList nl = parse(configXML).getElementsByTagName("ApplicationSpace");
		for (int i = 0; i < nl.getLength(); i++)
		{
			Element e = (Element) nl.item(i);
			if (names == null || names.length == 0 || Arrays.asList(names).contains(e.getAttribute("Name")))
				res.add(e);
		}
		if (names != null && names.length > res.size())
			throw new VWServerException("peserver.noAppSpace", "Not every application space of {0} exists.", Long.valueOf(TUPLE_NOT_FOUND), Arrays.toString(names));
		return res;
	}

	private static List<Element> children(Element parent, String tag)
	{
		List<Element> res = new ArrayList<Element>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && tag.equals(n.getNodeName()))
				res.add((Element) n);
		}
		return res;
	}

	private VWApplicationSpace[] applicationSpaces(String[] names)
	{
		List<VWApplicationSpace> res = new ArrayList<VWApplicationSpace>();
		for (Element as : applicationSpaceElements(names))
			res.add(new VWApplicationSpace(as.getAttribute("Name"), as.getAttribute("Description"), names(children(as, "Role"))));
		return res.toArray(new VWApplicationSpace[0]);
	}

	/** The roles of the application space (all of them for no names); an unknown one is refused. */
	private VWRole[] roles(String appSpace, String[] roleNames)
	{
		Element as = applicationSpaceElements(new String[] { appSpace }).get(0);
		List<VWRole> res = new ArrayList<VWRole>();
		for (Element r : children(as, "Role"))
		{
			if (roleNames != null && roleNames.length > 0 && !Arrays.asList(roleNames).contains(r.getAttribute("Name")))
				continue;
			List<VWParticipant> members = new ArrayList<VWParticipant>();
			for (Element m : children(r, "Participant"))
				members.add(new VWParticipant(m.getAttribute("Name"), m.getAttribute("DisplayName"), Boolean.parseBoolean(m.getAttribute("IsGroup"))));
			List<String> baskets = new ArrayList<String>();
			for (Element wb : children(r, "WorkBasketRef"))
				baskets.add(wb.getAttribute("Queue") + "." + wb.getAttribute("Name"));
			res.add(new VWRole(r.getAttribute("Name"), appSpace, r.getAttribute("Description"), r.getAttribute("HomePageURL"), members.toArray(new VWParticipant[0]),
				baskets.toArray(new String[0])));
		}
		if (roleNames != null && roleNames.length > res.size())
			throw new VWServerException("peserver.noRole", "Not every role of {0} exists.", Long.valueOf(TUPLE_NOT_FOUND), appSpace + " " + Arrays.toString(roleNames));
		return res.toArray(new VWRole[0]);
	}

	/**
	 * Takes a new system configuration: it must be well-formed XML and name each queue, roster
	 * and event log once. The workspace time stamp moves on, so clients that hold the older
	 * configuration are told so on their next call.
	 */
	private void setConfiguration(String xml)
	{
		if (xml == null)
			throw new VWServerException("peserver.badConfig", "No system configuration given: {0}", Long.valueOf(TUPLE_BAD_CONFIG), "null");
		Document doc = parse(xml);
		String[] q = names(doc, "Queue");
		String[] r = names(doc, "Roster");
		String[] l = names(doc, "EventLog");
		configXML = xml;
		queues = q;
		rosters = r;
		eventLogs = l;
		wsTimeStamp = Math.max(System.currentTimeMillis(), wsTimeStamp + 1);
	}

	private static String[] names(Document doc, String tag)
	{
		NodeList nl = doc.getElementsByTagName(tag);
		Set<String> seen = new HashSet<String>();
		String[] res = new String[nl.getLength()];
		for (int i = 0; i < res.length; i++)
		{
			res[i] = ((Element) nl.item(i)).getAttribute("Name");
			if (res[i].length() == 0 || !seen.add(res[i]))
				throw new VWServerException("peserver.badConfig", "Each {0} needs a name of its own", Long.valueOf(TUPLE_BAD_CONFIG), tag + " '" + res[i] + "'");
		}
		return res;
	}

	private static Document parse(String xml)
	{
		try
		{
			return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		}
		catch (IOException e)
		{
			throw new VWServerException("peserver.badConfig", "The system configuration is not valid XML: {0}", Long.valueOf(TUPLE_BAD_CONFIG), e.getMessage());
		}
	}

	private static Document parse(InputStream in) throws IOException
	{
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(in);
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	private static String toXML(Element e) throws IOException
	{
		try
		{
			StringWriter w = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(e), new StreamResult(w));
			return w.toString();
		}
		catch (Exception ex)
		{
			throw new IOException(ex.getMessage(), ex);
		}
	}
}
