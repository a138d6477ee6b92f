/*
 * Stand-in for the process server (it cannot be had here): a loopback HTTP server that takes the
 * RPC POSTs of the process client (a Java-serialized Object[], the RPC header first, to
 * /peengine/api/pesendapi, petoolsapi, pecaapi or pechapi) and answers them from an in-memory
 * PEConfiguration, plus the GET /IOR/... endpoints (ping, and the RPC URLs of a stand-alone
 * server) and the SOAP router of the SOAP session (at /vwsoaprouter, and at the path under the
 * web client, /WorkplaceXT/vwsoaprouter, that the SOAP session's example names). Start it with: java standin.peserver.ProcessServerStandIn [port] (0 = any free port);
 * it logs users on to the content repository stand-in, so they are the users of its seed.
 */
package standin.peserver;

import filenet.pe.ejb.client.PEServerConnInfo.EndPointType;
import filenet.vw.api.VWException;
import filenet.vw.server.rpc.BasePostURL;
import filenet.vw.server.rpc.BaseRPCHeader;
import filenet.vw.base.VWTokenHelper;
import filenet.vw.server.rpc.PERPCResult;
import filenet.vw.soap.util.VWSOAPUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BiConsumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ProcessServerStandIn
{
	/** Setting: the port to listen on (0 or unset: any free port). */
	public static final String PORT_PROPERTY = "peserver.port";

	private static final String PESEND = "/peengine/api/pesendapi";
	private static final String PETOOLS = "/peengine/api/petoolsapi";
	private static final String PECA = "/peengine/api/pecaapi";
	private static final String PECH = "/peengine/api/pechapi";
	private static final String SOAP = "/vwsoaprouter";
	private static final String WEB_CLIENT_SOAP = "/WorkplaceXT/vwsoaprouter";
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private final PEConfiguration conf;
	private final HttpServer http;
	private final String host;
	/** Base URL when serving on another server's contexts, else null. */
	private final String baseURL;

	public ProcessServerStandIn(int port, PEConfiguration conf) throws IOException
	{
		this.conf = conf;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		this.host = loopback.getHostName();
		this.baseURL = null;
		http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		addContexts(http::createContext);
	}

	/** Serves on the contexts of another server (the cluster stand-in's) that answers at baseURL. */
	public ProcessServerStandIn(PEConfiguration conf, String baseURL, BiConsumer<String, HttpHandler> contexts)
	{
		this.conf = conf;
		this.host = null;
		this.http = null;
		this.baseURL = baseURL;
		addContexts(contexts);
	}

	private void addContexts(BiConsumer<String, HttpHandler> contexts)
	{
		contexts.accept(PESEND, ex -> rpc(ex, true));
		contexts.accept(PETOOLS, ex -> rpc(ex, false));
		contexts.accept(PECA, ex -> rpc(ex, false));
		contexts.accept(PECH, ex -> rpc(ex, false));
		contexts.accept("/IOR/", this::ior);
		contexts.accept(SOAP, this::soap);
		contexts.accept(WEB_CLIENT_SOAP, this::soap);
	}

	public void start()
	{
		http.start();
	}

	public void stop()
	{
		http.stop(0);
	}

	public PEConfiguration getConfiguration()
	{
		return conf;
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	/** The server's base URL, e.g. http://localhost:port. */
	public String getBaseURL()
	{
		if (baseURL != null)
			return baseURL;
		return "http://" + host + ":" + getPort();
	}

	/**
	 * A CE URI on this server's host; a client bootstrapping from it finds the process engine
	 * here (under /peengine).
	 */
	public String getCEURI()
	{
		return getBaseURL() + "/wsi/CEWS";
	}

	/** The bootstrap URI of the connection point this server serves. */
	public String getBootstrapURI()
	{
		return getCEURI() + "#" + conf.getConnectionPoint();
	}

	public String getToolsURL()
	{
		return getBaseURL() + PETOOLS;
	}

	/** The URL of the SOAP router servlet. */
	public String getSOAPRouterURL()
	{
		return getBaseURL() + SOAP;
	}

	/**
	 * A SOAP command: the token of the SOAP header names the user and password, the parameters
	 * are those of the API command of the same name.
	 */
	private void soap(HttpExchange ex) throws IOException
	{
		try
		{
			String body;
			int code = 200;
			try
			{
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
				String rpc = text(doc, "rpc");
				Object[] params = VWSOAPUtils.decode(text(doc, "params"));
				VWTokenHelper token = VWTokenHelper.GetToken(text(doc, "Token"));
				String user = conf.authenticate(null, token.getName(), token.getPw(), getCEURI());
				Object result = conf.pesend("pejb_" + rpc, params, user);
				body = "<r:invokeResponse><r:result>" + VWSOAPUtils.encode(new Object[] { result }) + "</r:result></r:invokeResponse>";
			}
			catch (Exception e)
			{
				VWException vwe = (e instanceof VWException) ? (VWException) e : new VWException(e);
				code = 500;
				body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + String.valueOf(vwe.getMessage()).replace("&", "&amp;").replace("<", "&lt;")
					+ "</faultstring><detail><r:exception>" + VWSOAPUtils.encode(new Object[] { vwe }) + "</r:exception></detail></soap:Fault>";
			}
			byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\" xmlns:r=\"" + VWSOAPUtils.NS + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(code, b.length);
			try (OutputStream os = ex.getResponseBody())
			{
				os.write(b);
			}
		}
		finally
		{
			ex.close();
		}
	}

	private static String text(Document doc, String name)
	{
		NodeList nl = doc.getElementsByTagNameNS(VWSOAPUtils.NS, name);
		if (nl.getLength() == 0)
			throw new VWException("peserver.soap.missing", "The SOAP request has no {0}.", name);
		return nl.item(0).getTextContent();
	}

	private void ior(HttpExchange ex) throws IOException
	{
		try
		{
			String name = ex.getRequestURI().getPath().substring("/IOR/".length());
			String answer = null;
			if (name.equals("ping"))
				answer = "PING OK " + conf.getConnectionPoint() + " " + getBaseURL();
			for (EndPointType ep : EndPointType.values())
			{
				// a stand-alone server gives each of its RPC URLs under the IOR name of its kind
				if (name.equals(ep.getIORStandAlone()))
					answer = getBaseURL() + (ep == EndPointType.PESENDAPI ? PESEND : ep == EndPointType.PETOOLS ? PETOOLS : ep == EndPointType.CAAPI ? PECA : PECH);
			}
			byte[] b = ((answer == null) ? "Not found: " + name : answer + "\n").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(answer == null ? 404 : 200, b.length);
			try (OutputStream os = ex.getResponseBody())
			{
				os.write(b);
			}
		}
		finally
		{
			ex.close();
		}
	}

	private void rpc(HttpExchange ex, boolean pesend) throws IOException
	{
		try
		{
			if (!"POST".equals(ex.getRequestMethod()))
			{
				ex.sendResponseHeaders(405, -1);
				return;
			}
			String rpc = ex.getRequestHeaders().getFirst("X-FNP8PE-API");
			Object answer;
			int code = 200;
			try
			{
				ObjectInputStream in = new ObjectInputStream(ex.getRequestBody());
				in.setObjectInputFilter(BasePostURL.RPC_CLASSES);
				Object[] params = (Object[]) in.readObject();
				if (rpc == null || params == null || params.length == 0 || !(params[0] instanceof BaseRPCHeader))
					throw new VWException("peserver.badRequest", "Not an RPC request: {0}", String.valueOf(rpc));
				BaseRPCHeader hdr = (BaseRPCHeader) params[0];
				String[] basic = basicCredentials(ex.getRequestHeaders().getFirst("Authorization"));
				String user = conf.authenticate(hdr, basic[0], basic[1], getCEURI());
				if (pesend)
				{
					Object result = conf.pesend(rpc, params, user);
					answer = new PERPCResult(rpc, result, conf.staticInfoFor(hdr, user), null, null, null, null);
				}
				else
					answer = conf.tools(rpc, params);
			}
			catch (VWException e)
			{
				answer = e;
				code = 500;
			}
			catch (ClassNotFoundException | ClassCastException | java.io.InvalidClassException e)
			{
				answer = new VWException(e);
				code = 400;
			}
			ex.getResponseHeaders().set("Content-Type", "application/binary");
			ex.getResponseHeaders().set("X-PE-RPCCode", Integer.toString(code));
			ex.sendResponseHeaders(200, 0);
			try (ObjectOutputStream os = new ObjectOutputStream(ex.getResponseBody()))
			{
				os.writeObject(new Object[] { answer });
			}
		}
		finally
		{
			ex.close();
		}
	}

	private static String[] basicCredentials(String authorization)
	{
		if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6))
		{
			String s = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = s.indexOf(':');
			if (colon > 0)
				return new String[] { s.substring(0, colon), s.substring(colon + 1) };
		}
		return new String[2];
	}

	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty(PORT_PROPERTY, "0"));
		PEConfiguration conf = PEConfiguration.fromDefaultSeed();
		ProcessServerStandIn server = new ProcessServerStandIn(port, conf);
		server.start();
		System.out.println("Stand-in process server at " + server.getBaseURL());
		System.out.println("  CE URI (for setBootstrapCEURI): " + server.getCEURI());
		System.out.println("  connection point: " + conf.getConnectionPoint());
		System.out.println("  tools URL: " + server.getToolsURL());
	}
}
