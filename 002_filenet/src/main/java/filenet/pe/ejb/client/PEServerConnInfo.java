/*
 * Works out where and how to reach a PE server for one connection point or host: it chooses a URL
 * type (HTTP or an application-server EJB kind) and the endpoint address for the chosen endpoint
 * type. Each private constructor ends in init. For a standalone server, init fetches the real
 * endpoint over HTTP with retries. Otherwise it derives the endpoint from the CE URI or the server
 * name without any network call. The HTTP path of an endpoint type includes a context name stored
 * on the shared enum constant, and the retry timeout is a static value shared by all instances.
 */
package filenet.pe.ejb.client;

import com.fentanix.apiimpl.util.J2EEUtil;
import com.fentanix.apiimpl.util.J2EEUtilWL;
import com.fentanix.apiimpl.util.J2EEUtilWS;
import com.fentanix.apiimpl.util.J2EEUtilWSL;

import filenet.pe.ceutils.ConnectionPoint;
import filenet.vw.api.VWException;
import filenet.vw.base.JVMSystemConstants;
import filenet.vw.base.RetryManager;
import filenet.vw.base.StringUtils;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;
import filenet.vw.server.ConfigUtils;
import filenet.vw.server.VWBootstrapURL;
import filenet.vw.server.rpc.LocalRPCName;
import filenet.vw.server.rpc.RPCUtilities;
import filenet.vw.server.rpc.RemoteRPCName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * The public no-argument constructor leaves every field at its default (URL type INVALID, endpoint
 * type PESENDAPI, no endpoint); only the factory methods run init.
 */
public class PEServerConnInfo implements Serializable
{

	private static final long serialVersionUID = 97702352L;
	
	/**
	 * Query parameter read from the CE URI; a value from 1 to 5 is the number of leading path
	 * elements of that URI to keep in the endpoint.
	 */
	private static final String PARAM_BASEPATHELEMENTS = "basePathElements";
	
	/**
	 * INVALID stays when nothing picks a type, for example an EJB-style server name when
	 * J2EEUtil.getInstance() returns null or an unrecognised utility class.
	 */
	public enum URLType
	{
		HTTP, WASEJB, WLEJB, JBOSSEJB, JBOSS6EJB, WASLEJB, INVALID
	}
	/**
	 * Each constant bundles the addresses of one PE service: the name fetched from a standalone
	 * server, the HTTP path suffix, the user agent, the local and remote EJB URIs and the proxy
	 * class name.
	 */
	public static enum EndPointType 
    {
      PETOOLS("FileNet.PE.petools",
          "/api/petoolsapi",
          "IBMCF-PETOOLS",
          LocalRPCName.getLocalPEToolsURI(),
          RemoteRPCName.getRemotePEToolsURI(),
          "TODO"), // TODO:add the correct classname for PETOOLS
      CAAPI("FileNet.PE.pecarpc",
          "/api/pecaapi",
          "IBMCF-PECAAPI",
          LocalRPCName.getLocalPECAURI(),
          RemoteRPCName.getRemotePECAURI(),
          "filenet.vw.server.rpc.carpc.PECARPCProxy"),
      CHAPI("FileNet.PE.pechrpc",
          "/api/pechapi",
          "IBMCF-PECHAPI",
          LocalRPCName.getLocalPECHURI(),
          RemoteRPCName.getRemotePECHURI(),
          "filenet.vw.server.rpc.chrpc.PECHRPCProxy"),
      PESENDAPI("FileNet.PE.pesendrpc",
    		    "/api/pesendapi",
    		    "IBMCF-PESENDAPI",
    		    LocalRPCName.getLocalPESendAPIURI(),
    		    RemoteRPCName.getRemotePESendAPIRPCURI(),
    		    "filenet.pe.ejb.client.PESendAPIRPCProxy");
      
      private String iorStandAlone;
      private String http;
      private String ejbLocal;
      private String ejbRemote;
      private String httpUserAgent;
      private String proxyClientClassName;
      private String desc;
      /**
       * Held on the enum constant itself, so one value is shared by every connection in the JVM
       * that uses this endpoint type.
       */
      private String peengineServlet_ContextName = "/peengine"; // by default
      // /peengine
      // context name
      EndPointType(String iorStandAlone, String http, String httpUserAgent, String ejbLocal, String ejbRemote,String proxyClientClassName)
      {
        this.iorStandAlone = iorStandAlone;
        this.http = http;
        this.httpUserAgent = httpUserAgent;
        this.ejbLocal = ejbLocal;
        this.ejbRemote = ejbRemote;
        this.proxyClientClassName = proxyClientClassName;
        // Built once in the constructor, so it never shows the servlet context name, even after
        // that name is changed.
        this.desc = httpUserAgent + ":[ior]=" + this.iorStandAlone + ",[http]=" + this.http + ",[ejblocal]=" + this.ejbLocal + ",[ejbremote]=" + this.ejbRemote + ",[proxy]=" + this.proxyClientClassName;
      }

      public String getIORStandAlone()
      {
        return iorStandAlone;
      }

      /**
       * Changes what getHttp returns for every user of this constant, including instances already
       * built.
       */
      public void setPEEngineServlet_ContextName(String peengineServlet_ContextName)
      {
        this.peengineServlet_ContextName = peengineServlet_ContextName;
      }
      public String getHttp()
      {
        // With the default context, PESENDAPI gives "/peengine" + "/api/pesendapi" =
        // "/peengine/api/pesendapi".
        return peengineServlet_ContextName + http;
      }

      public String getHttpUserAgent()
      {
        return httpUserAgent;
      }

      public String getEJBLocal()
      {
        return ejbLocal;
      }

      public String getEJBRemote()
      {
        return ejbRemote;
      }

      public String getProxyClientClassName()
      {
        return proxyClientClassName;
      }
      
      public String toString()
      {
    	  return desc;
      }
    }
	
	/**
	 * Searched in order, and the first string found in the CE URI wins; used only when the URI has
	 * no basePathElements parameter.
	 */
	private static final String[] BASE_PATH_SEARCH_STRINGS  = 
	{ 
		"/wsi/"
	};
	
	/**
	 * Set only by the ConnectionPoint constructor; it stays null for instances from
	 * getInstanceForOther.
	 */
	public String cpName=null;
	private String ceuri=null;
	private String serverName=null;
	private boolean standAlone=false;
	private boolean isLocal=false;
	private String serverEndPoint=null;
	private URLType urlType=URLType.INVALID;
	private EndPointType epType=EndPointType.PESENDAPI;
	private String tenantId=null;

	

	static final String m_className="PEServerConnInfo";
	public String getCEURI()
	{
		return this.ceuri;
	}
	public String getServerName()
	{
		return this.serverName;
	}
	public boolean getIsLocal()
	{
		return this.isLocal;
	}
	protected String getServerEndPoint()
	{
		return this.serverEndPoint;
	}
	protected boolean isStandAlone()
	{
		return this.standAlone;
	}
	public URLType getUrlType()
	{
		return this.urlType;
	}
	public EndPointType getEpType()
	{
		return this.epType;
	}
	public String getTenantId()
	{
		return this.tenantId;
	}


	// logger
	protected static Logger logger = Logger.getLogger("filenet.pe.ejb.client");

	private static final VWString FAILED_TO_GET_PE_ENDPOINT = new VWString("ejbservicehelper.failed.noref", "Failed to retrieve the endpoint for the PE server. URL={0}."
		+ "  Check PE server to make sure that it was started and registered properly (PEAppServerContext).");
	private static final VWString FAILED_TO_CONNECT_TO_PE = new VWString("ejbservicehelper.failed.connect.pe",
		"Failed to connect to PE Server. URL={0}. Check PE server to make sure that it was started. {1}");


	/**
	 * A value of 0 or less means unset, so GetRPC_TIMEOUT falls back to the system property; the
	 * value is static and affects every instance.
	 */
	private static long LOCAL_TIMEOUT=-1;
	public static void setRPC_TIMEOUT(long timeout)
	{
		LOCAL_TIMEOUT=timeout;
	}
	/**
	 * GetRPC_TIMEOUT
	 * get the time out: the value set by setRPC_TIMEOUT if positive,
	 * otherwise the system property filenet.vw.api.rpc.timeout,
	 * or defaultValue if that is not set.
	 */
	protected static long GetRPC_TIMEOUT(long defaultValue)
	{
		// by setter
		if(LOCAL_TIMEOUT > 0)
		{
			return LOCAL_TIMEOUT;
		}

		return JVMSystemConstants.GetLongPrivilegedSystemPropertyWithDefault("filenet.vw.api.rpc.timeout", defaultValue);
	}

	/**
	 * thrown when the endpoint of the PE server could not be retrieved
	 */
	public class PENotStarted extends ConnectException
	{
		private static final long serialVersionUID = 464L;

		public PENotStarted(String message)
		{
			super(message);
		}
	}

	/**
	 * thrown when the connection to the PE server failed
	 */
	public class NameServerNotStarted extends ConnectException
	{
		private static final long serialVersionUID = 464L;

		public NameServerNotStarted(String message)
		{
			super(message);
		}
	}

	protected void getServerEndPointForStandAlone() throws Exception
	{
		if (this.standAlone == false)
		{
			return;
		}
		String m_method = "getPEPRCEndPointForStandAlone";
		long startTime = System.nanoTime();
		try
		{
			if (!this.serverName.endsWith("/"))
			{
				this.serverName += "/";
			}
			String url = this.serverName + this.epType.getIORStandAlone();

			java.net.URL theURL;
			HttpURLConnection conn = null;
			BufferedReader data = null;
			// add retry
			int retryTimeOut = (int) GetRPC_TIMEOUT(180000);
			RetryManager retry = new RetryManager(retryTimeOut);

			String ior = null;
			InputStream in = null;
			do
			{
				try
				{
					theURL = new java.net.URL(url);
					conn = (java.net.HttpURLConnection) theURL.openConnection();
					conn.setConnectTimeout((int) retryTimeOut);
					conn.setRequestMethod("GET");
					if (logger.isFinest())
					{
						logger.fine(m_className, m_method, "We're connecting " + url);
					}
					conn.connect();
					in = conn.getInputStream();
					data = new BufferedReader(new InputStreamReader(in, StringUtils.CHARSET_UTF8));
					String line = null;
					try
					{
						// Every line replaces the previous one, so the last line of the response
						// is taken as the endpoint; a read error is only logged and keeps what was
						// read so far.
						while ((line = data.readLine()) != null)
						{
							if (logger.isFinest())
							{
								logger.finest(m_className, m_method, "Line = " + line);
							}
							ior = line;
						}
					}
					catch (Exception ex)
					{
						logger.throwing(m_className, m_method, ex);
					}

					// got the ior
					if (ior == null)
					{
						if (retry.again() == false)
						{
							throw new PENotStarted(FAILED_TO_GET_PE_ENDPOINT.toString(url));
						}
						else
						{
							// didn't connect. sleep & try again.
							retry.sleep(5000);
						}
					}
					else
					{
						retry.stop();
					}

				}
				catch (IOException ioEx)
				{
					String s = null;
					// The error text is built from both the exception and the connection, which
					// may still be null if opening the connection failed.
					VWException cause = ConfigUtils.getHttpServerError(ioEx, conn);
					s = VWException.DescribeThrowableAndItsCause(cause);

					logger.throwing(m_className, m_method, ioEx);
					if (retry.again() == false)
					{
						throw new NameServerNotStarted(FAILED_TO_CONNECT_TO_PE.toString(url, s));
					}
					else
					{
						// didn't connect. sleep & try again.
						retry.sleep(5000);
					}

				}
				finally
				{

					// Both readers are closed and nulled in every attempt, so the next attempt
					// starts without a stream and never closes one twice.
					if (in != null)
					{
						in.close();
					}
					in = null;
					if (data != null)
					{
						data.close();
					}
					data = null;
				}

			}
			while (retry.again());

			// Checked after the loop because the loop can end without a usable response and
			// without either throw firing.
			if (retry.getStatus() == false)
			{
				throw new PENotStarted(FAILED_TO_GET_PE_ENDPOINT.toString(url));
			}

			// The response must be an absolute HTTP address; anything else is rejected rather than
			// stored as the endpoint.
			if (ior.startsWith("http") == false)
			{
				throw new Exception("Invalid Response " + ior);
			}
			this.serverEndPoint = ior;
			this.urlType = URLType.HTTP;
			if (logger.isFinest())
			{
				logger.finest(m_className, m_method, ior);
			}

		}
		finally
		{
			// Records the elapsed time in milliseconds (nanoseconds divided by 1,000,000), whether
			// the lookup succeeded or threw.
			RPCUtilities.GetDefaultRPCUtilitiesForEJB().updateStats(m_method, (System.nanoTime() - startTime) / 1000000);
		}

	}

	private void getServerEndPointAndUrlType()
	{
		// A null server name leaves the endpoint null and the URL type INVALID.
		if (standAlone || this.serverName == null)
		{
			return;
		}
		// peprc settings.
		if (this.serverName.toLowerCase().startsWith("http"))
		{
			this.urlType = URLType.HTTP;
			try
			{
				// An endpoint derived from the CE URI takes precedence; the server name is used
				// only when that returns null.
				this.serverEndPoint = getExtendedServerURL(this.ceuri);
				
				if (this.serverEndPoint == null)
				{
					URL url = new URL(this.serverName);
					String path = url.getPath();
					String firstPart = this.serverName;
					String http = this.epType.getHttp();
					if (path != null && path.trim().length() > 0)
					{
						path = path.trim();
						// The prefix before the path is scheme, host and port, so the endpoint
						// keeps the server's address and only replaces the path. The path is
						// looked for after the scheme's "//", which a path of "/" also matches.
						firstPart = this.serverName.substring(0, this.serverName.indexOf(path, this.serverName.indexOf("//") + 2));
						
						//if the path contains FNCEWS, keep the current peengine servlet name
						if(path.contains("FNCEWS"))
						{
							//don't change the peengine servlet name since it's either /FNCEWS or just (nodename)
						}
						else
						{
							// Keeps only the first path segment as the context: "/myctx/x" gives
							// "/myctx", while a path with one segment, such as "/myctx", is kept
							// whole.
							String s = path;
							int x= path.indexOf("/");
							if(x==0)
							{
								x=path.indexOf("/", x+1);
								if(x!=-1)
								{
									s=path.substring(0, x);  
								}
							}
							// The context name is this server's own: it is not stored in the
							// endpoint type, which other connections share.
							http = s + this.epType.http;
						}
					}
					this.serverEndPoint = firstPart + http;
				}
			}
			catch (Exception ex)
			{
				// Any failure, such as a malformed server name or CE URI, falls back to the CE URI
				// itself as the endpoint.
				this.serverEndPoint = ceuri;
			}

		}
		else
		{
			// A name not starting with "http" is treated as an EJB address; its kind comes from
			// the application-server utility class found at run time.
			J2EEUtil j2ee = J2EEUtil.getInstance();
			if (j2ee != null)
			{
				if (j2ee instanceof J2EEUtilWS)
				{
					this.urlType = URLType.WASEJB;
				}
				else if (j2ee instanceof J2EEUtilWL)
				{
					this.urlType = URLType.WLEJB;
				}
				else if (j2ee instanceof J2EEUtilWSL)
				{
					this.urlType = URLType.WASLEJB;
				}
				// isLocal is true only when a utility instance exists and the trimmed name starts
				// with one of the three local CE URI prefixes.
				this.isLocal = (serverName != null && (serverName.trim().startsWith(LocalRPCName.LOCAL_CEURI) || serverName.trim().startsWith(
					LocalRPCName.ANOTHER_LOCAL_CEURI) || serverName.trim().startsWith(LocalRPCName.SIMPLER_LOCAL_CEURI)));
			}
			this.serverEndPoint = this.serverName;
		}
	}

	/**
	 * Returns null when the URI is null or blank, when basePathElements is present but is 0, out
	 * of range or not a number, or when no search string is found.
	 */
	private String getExtendedServerURL(String cuURL) throws MalformedURLException {
		String extServerURL = null;

		
		if (cuURL != null && !cuURL.trim().isEmpty()) {
			boolean basePathElemsFound = false;

			URL url = new URL(cuURL);
			String query = url.getQuery();
			if (query != null && query.length() > 0) {
				Properties q = StringUtils.parseQueryString(url.getQuery());

				int basePathElemCount = 0;

				// basePathElements query param, if exists, specifies
				// number of leading path elements to keep from the URL
				String queryValue = (String) q.get(PARAM_BASEPATHELEMENTS);

				if (queryValue != null) {
					basePathElemsFound = true;
					queryValue = queryValue.trim();
					try {
						basePathElemCount = Integer.parseInt(queryValue);

						// Out-of-range and non-numeric values become 0. The parameter still counts
						// as found, so the "/wsi/" search is skipped and the method returns null.
						if ((basePathElemCount < 0) || (basePathElemCount > 5)) {
							// perform garbage intervention
							basePathElemCount = 0;
						}
					} catch (NumberFormatException x) {
						// perform garbage intervention
						basePathElemCount = 0;
					}

					if (basePathElemCount > 0) {
						// use all path up to, and including, n-th element
						String path = url.getPath();

						if (path != null && path.trim().length() > 0) {
							path = path.trim();

							String firstPart = cuURL.substring(0, cuURL.indexOf(path, cuURL.indexOf("//") + 2));

							// The limit keeps at most count + 2 pieces. For "/a/b/c" and count 2,
							// split gives ["", "a", "b", "c"]; index 0 is the empty text before
							// the leading slash.
							String[] s = path.split("/", basePathElemCount + 2);

							StringBuffer endPoint = new StringBuffer();

							endPoint.append(firstPart);

							for (int i = 1; i < Math.min(basePathElemCount + 1, s.length); i++) {
								endPoint.append("/");
								endPoint.append(s[i]);
							}

							endPoint.append(this.epType.getHttp());

							extServerURL = endPoint.toString();
						}
					}
				}
			}

			if (!basePathElemsFound) {
				int index = -1;

				for (int i = 0; i < BASE_PATH_SEARCH_STRINGS.length && index < 0; i++) {
					index = cuURL.indexOf(BASE_PATH_SEARCH_STRINGS[i]);
				}

				if (index >= 0) {
					extServerURL = cuURL.substring(0, index) + this.epType.getHttp();
				}
			}
		}

		return extServerURL;

	}

	public PEServerConnInfo()
	{

	}

	public static PEServerConnInfo getInstanceWithCP(ConnectionPoint cp) throws VWException
	{
		return new PEServerConnInfo(cp);
	}

	/** getInstanceForOther creates an instance for the given host, CE URI and endpoint type
	 */
	public static PEServerConnInfo getInstanceForOther(String host, String ceuri, EndPointType epType)
	{
		return new PEServerConnInfo(host, ceuri, epType);
	}
	/**
	 * The endpoint type keeps its PESENDAPI default, and the host comes from the connection
	 * point's DNS name.
	 */
	private PEServerConnInfo(ConnectionPoint cp) throws VWException
	{
		this.ceuri = cp.CEURI;
		this.cpName = cp.Name;
		this.tenantId = cp.tenantId;
		this.init(cp.DNSName);
	}
	private void init(String host)
	{
		// A host containing "/IOR" marks a standalone server, whose real endpoint must first be
		// fetched over HTTP.
		this.standAlone = (host != null && host.contains("/IOR"));
		this.serverName = host;
		if (this.standAlone)
		{
			try
			{
				// standalone way, we need an extra roundtrip, to get the actual
				// CADDNS url
				this.getServerEndPointForStandAlone();
			}
			catch(Exception ex)
			{
				// Any failure of the standalone lookup, including the retry exceptions, reaches
				// callers wrapped in a VWException.
				throw new VWException(ex);
			}
		}
		else
		{
			this.getServerEndPointAndUrlType();
		}
	}
	
	private PEServerConnInfo(String host, String ceuri, EndPointType epType) throws VWException
	{
		this.epType = epType;
		this.ceuri = ceuri;
		// Unlike the connection-point path, the tenant is derived from the CE URI rather than
		// supplied.
		this.tenantId = VWBootstrapURL.getTenantIdFromAURI(ceuri);
		this.init(host);
	}

	/**
	 * Transient, so after deserialization it is null and the description is built again on the
	 * next call.
	 */
	private transient String desc = null;
	@Override
	public String toString()
	{
		if (desc == null)
		{
			desc = (this.urlType.name()+",ceuri="+this.ceuri+","+this.serverName+"::"+this.serverEndPoint+","+this.epType.desc+",tenantId="+this.tenantId);
		}
		return desc;
	}

}
