/*
 * Stand-in for the process server (it cannot be had here): the in-memory state of the one
 * isolated region it serves, with its system configuration and the answers to the commands the
 * process client sends. Users are those of the content repository (the CE), which it logs them on
 * to. ProcessServerStandIn puts it on HTTP.
 */
package standin.peserver;

import com.fentanix.api.core.Factory;
import com.fentanix.api.util.UserContext;

import filenet.vw.api.VWServerException;
import filenet.vw.api.VWTransferResult;
import filenet.vw.server.VWConfigInfo;
import filenet.vw.server.VWConfigResult;
import filenet.vw.server.VWSystemConfigInfo;
import filenet.vw.server.rpc.BaseRPCHeader;
import filenet.vw.server.rpc.RPCHeader;
import filenet.vw.server.rpc.StaticConfigInfo;
import filenet.vw.server.rpc.VWStaleWorkspaceServerException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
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
import org.w3c.dom.NodeList;

public class PEConfiguration
{
	/** Tuple of the "user or password not valid" server error. */
	public static final long TUPLE_BAD_CREDENTIALS = -714276351L;
	/** Tuple of the "command not supported" server error. */
	public static final long TUPLE_NOT_SUPPORTED = -714276350L;
	/** Tuple of the "configuration not valid" server error. */
	public static final long TUPLE_BAD_CONFIG = -714276349L;

	private static final int FIRST_USER_ID = 1000;

	private final String connectionPoint;
	private final int isolatedRegion;
	private final String serverName;
	private final String language;
	private final String objectStore;
	private final String objectStoreId;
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
		return new StaticConfigInfo((int) idOf(user, true).longValue(), serverName, hdr.buildVersion, 0, 0, 0, 0, 0, config.getAttribute("AdminGroup"),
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
		checkWorkspace(rpc, hdr);
		switch (rpc)
		{
			case "pejb_ping":
				return null;
			case "pejb_getStaticConfigInfo":
				return staticInfo(hdr, user);
			case "pejb_getConfigInfo":
				return configResult();
			case "pejb_getSystemConfigInfo":
				return new VWSystemConfigInfo(((Integer) params[1]).intValue(), wsTimeStamp, configXML);
			case "pejb_transferConfig":
				return transferConfig((VWSystemConfigInfo) params[1]);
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
			case "pejb_transferConfig":
				return;
			default:
				throw new VWStaleWorkspaceServerException(configResult());
		}
	}

	/**
	 * Commits a system configuration; one the server cannot take is answered with its errors.
	 */
	private VWTransferResult transferConfig(VWSystemConfigInfo info)
	{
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
		if (id == null && assign)
		{
			id = Long.valueOf(FIRST_USER_ID + ids.size());
			ids.put(name, id);
		}
		return id;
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
