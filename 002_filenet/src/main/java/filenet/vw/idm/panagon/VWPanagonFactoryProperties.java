/*
 * Gathers connection settings for the repository and workflow services into a string-keyed
 * hashtable, filled from applet parameters, command-line arguments or built-in defaults. The
 * applet and no-argument constructors seed a host of "localhost" and port 32771 before any
 * parsing; the command-line constructor does not seed them. While filling the table, the parse
 * methods also push host and port into the static NTSecurity settings, may install a static auth
 * token, and start a background thread that reads the listener URL. The getters read the table
 * back with fallbacks. A product type is derived lazily from the "webApp" property and then
 * cached, and it picks the session directory, the session pages and how a base URL is cut from the
 * document base.
 */
package filenet.vw.idm.panagon;

import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IVWIDMFactoryProperties;
import filenet.vw.ntutil.security.NTSecurity;
import filenet.vw.toolkit.utils.IVWParameterConstants;
import filenet.vw.toolkit.utils.VWCommandLineArgs;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class VWPanagonFactoryProperties 
	implements IVWIDMFactoryProperties, IVWParameterConstants
{
	/** Version control keyword */
	private static final String FILE_DATE = "$Date:   02 Nov 2007 16:07:16  $";
	/** Version control keyword */
	private static final String FILE_AUTHOR = "$Author:   jdoe  $";
	/** Version control keyword */
	private static final String FILE_REVISION = "$Revision:   1.23  $";

	/** Get logger */
	protected static Logger logger = Logger.getLogger("filenet.vw.idm");

    /** Class name for logging */
    private final static String m_className = "VWPanagonFactoryProperties";

    private static final long serialVersionUID = 464L;

    /** Product type: 0 = not yet determined, 1 = WEB_WORKFLO application, 2 = other web application */
    private int m_product = 0;

	/**
	 * Constructor
	 */
	public VWPanagonFactoryProperties()
	{
		// The m_properties field initializer runs before this constructor body even though it is
		// declared further down, so init can store into it.
		init();
	}

    /**
     * Constructor
     */
    public VWPanagonFactoryProperties(Applet applet)
    {
        // Defaults go in first so that applet parameters overwrite them; a derived null host later
        // removes the seeded "localhost" entry instead of keeping it.
        init();
        getPropertiesFromApplet(applet);
    }

    /**
     * Constructor
     */
    public VWPanagonFactoryProperties(VWCommandLineArgs args)
    {
        // Without init, hostName and idmPort exist only if the arguments supply them, although
        // getIDMPortNo still falls back to 32771.
        getPropertiesFromCommandLine(args);
    }

    // Instance methods
    private Hashtable<String,Object> m_properties = new Hashtable<>(5);

    /** Factory instance properties, for I/O */
	public void setProperty(String name, Object value)
	{
        if (logger.isFinest())
            logger.finest(m_className, "setProperty", name + "=" + Logger.asString(value));

        // Hashtable rejects null values, so a null value removes the key; this is how every parse
        // method clears an entry it could not find, and getProperty then returns null.
        if (value == null)
            m_properties.remove(name);
        else
		    m_properties.put( name, value);
	}
    public Object getProperty(String name)
    {
        return m_properties.get(name);
    }

	public void getPropertiesFromApplet(Applet applet)
	{
        final String m_method = "getPropertiesFromApplet";
        logger.entering(m_className, m_method);
        
        if (applet != null)
        {
            // Any Throwable below is logged and swallowed, so properties set before the failure
            // stay and the later ones are skipped.
            try
            {
                setProperty("applet", applet);
            
                // Get Process Web Base URL
                String aeProxy = applet.getParameter("AEProxyBaseURL");
                if (aeProxy != null)
                {
                    if (!aeProxy.endsWith("/"))
                        aeProxy += "/";
                    
                    String wfSoapRouter = aeProxy + "vwsoaprouter";
                    setProperty( "vwSoapServlet", wfSoapRouter);
                }                      

                // Default workflow router from the applet parameter
                setProperty("defaultRouter", applet.getParameter("defaultRouter"));
            
                // get Panagon port
                String paramValue = applet.getParameter("idmPort");
                // The stored property and NTSecurity change only when the parameter parses; for
                // "abc" the NumberFormatException leaves both untouched and the local value stays
                // 32771 for the log line.
                int idmPort=32771;
                if (paramValue != null)
                {
                    try
                    {
                        idmPort = Integer.parseInt(paramValue);
                        setProperty("idmPort", new Integer(idmPort));
                        filenet.vw.ntutil.security.NTSecurity.setPort(idmPort);
                    }
                    catch (NumberFormatException | Error e)
                    {
                        // ignore an invalid port and keep the default
                    }
                }
            
                // If the applet param baseURL is not specified, the document base is used
                String baseURL = applet.getParameter( "baseURL");
                // The document base is lower-cased first, so a base URL derived here is always
                // lower case.
                if (baseURL==null)
                {
                    // The default base URL is extracted from the doc base
                    String docBase = applet.getDocumentBase().toString().toLowerCase();
                    baseURL = getBaseURL(docBase);
                }
                // A null base URL removes the key, and in that case neither a listener URL nor a
                // host can be derived from it below.
                setProperty("baseURL", baseURL);

                // Listener URL; constructed from the base URL if not provided
                String wsListenerURL = applet.getParameter("p8bpm.listener.url");
                if (wsListenerURL == null)
                {
                    if (baseURL != null)
                    {
                        // Attempt to construct it from baseURL
                        wsListenerURL = baseURL + "WSBroker";
                    }
                }
                if (wsListenerURL != null)
                {
                    logger.info( m_className, m_method, "p8bpm.listener.url="+wsListenerURL);
                    setProperty("p8bpm.listener.url", wsListenerURL);
                    // Contacts the listener URL in a background thread
                    setWSListenerProperty(wsListenerURL);
                }

                // The host name could also be specified as a parameter or from the base URL
                String hostName = applet.getParameter("hostName");
                if (hostName == null) 
                    hostName = getHostName(baseURL);
                
                // Strips out the port number
                if (hostName != null)
                {
                    int colonPos = hostName.indexOf((int)':');
                    if (colonPos != -1)
                        hostName = hostName.substring(0, colonPos);
                }
                
                // Set the properties.
                setProperty("hostName", hostName);
                // NTSecurity receives the host even when it is null, which matches the now-missing
                // hostName entry.
                NTSecurity.setServer( hostName);

                // ...display it for "finest" logging... 
                if (logger.isFinest())
                {
                    logger.finest( m_className, m_method, 
                        "hostName = " + hostName + ", idmPort=" + idmPort);    
                }
                
                // The three optional parameters are stored only when present, so absent ones never
                // remove an earlier value.
                paramValue = applet.getParameter("sessDir"); 
                if (paramValue != null)
                    setProperty( "sessDir", paramValue);

                paramValue = applet.getParameter( "sessPages"); // Token pages
                if (paramValue != null)
                    setProperty( "sessPages", paramValue);

                paramValue = applet.getParameter("viewer");   
                if (paramValue != null)
                    setProperty( "viewer", paramValue);
            }
            catch (Throwable t)
            {
                logger.throwing(m_className, m_method, t);
            }
            finally
            {
                logger.exiting(m_className, m_method);
            }
        }
	}

    public void getPropertiesFromPropertiesBag(Properties properties)
    {
    }

    /**
     * Unlike the applet path, this method never derives a base URL or host, and it leaves the
     * product type untouched.
     */
    public void getPropertiesFromCommandLine( VWCommandLineArgs args)
    {
        final String m_method = "getPropertiesFromCommandLine";
        
        // The default router for application not context with user
        // supplied login ID & password
        String router = args.getParameter( "defaultRouter");
        // A missing defaultRouter argument clears the key and lets the token below fall back to
        // the "router" argument.
        setProperty("defaultRouter", router);

        String hostName = args.getParameter("hostName");
        if (hostName != null)
        {
            // Strips out the port number
            int colonPos = hostName.indexOf((int)':');
            if (colonPos != -1)
                hostName = hostName.substring(0, colonPos);
        }
            
        setProperty( "hostName", hostName);
        NTSecurity.setServer( hostName);
        
        int idmPort=32771;
        // Any exception in this block is ignored; if reading the port fails, the idmPort property
        // is not set and no token is created.
        try
        {
            idmPort = args.getIntParameter( "idmPort", idmPort);
            setProperty("idmPort", new Integer(idmPort));
            NTSecurity.setPort(idmPort);
            
            // Initialize token
            String name = args.getParameter( "name");
            // The password defaults to an empty string, and the router falls back to "vwrouter"
            // only when defaultRouter was absent.
            String passwd = args.getParameter( "password", "");
            if (router == null)
                router = args.getParameter( "router", "vwrouter");
            // A token is installed only when a user name is given; otherwise the static session
            // token is left as it was.
            if (name != null)
            {
                VWIDMAuthToken token = new VWIDMAuthToken( name, passwd, router);
                VWIDMAuthToken.setVWSessionToken(token);
            }
        }
        catch (Exception e)
        {
        }

        // ...display it for "finest" logging... 
        if (logger.isFinest())
        {
            logger.finest( m_className, m_method, 
                "hostName = " + hostName + ", idmPort=" + idmPort);    
        }

        // Listener URL, if specified on the command line
        String wsListenerURL = args.getParameter( "p8bpm.listener.url"); 
        if (wsListenerURL != null)
        {
            logger.info( m_className, m_method, "p8bpm.listener.url="+wsListenerURL);
            setProperty("p8bpm.listener.url", wsListenerURL);

            // Contacts the listener URL in a background thread
            setWSListenerProperty(wsListenerURL);
        }

        // The location of the web service proxy for AE 
        String aeProxy = args.getParameter( "AEProxyBaseURL");
        if (aeProxy != null)
        {
            String wfSoapRouter = aeProxy + "vwsoaprouter";
            setProperty( "vwSoapServlet", wfSoapRouter);
        }
    }

	/**
	 * Accepts the port stored either as a String or as an Integer; "8080" gives 8080, while "abc",
	 * a missing entry or any other type gives 32771.
	 */
	public int getIDMPortNo()
	{
        Integer x = null;
		Object obj = m_properties.get("idmPort");
        if (obj != null)
        {
        	if (obj instanceof java.lang.String)
            {
                try
                {
                    x = new Integer( (String)obj );
                }
                catch (NumberFormatException ex)
                {
                    x = null;
                }
        	}
            else if (obj instanceof java.lang.Integer)
            {
				x = (Integer)obj;
            }
        }

        if (x != null)		
	    	return (int)x;
        else
		    return 32771;
	}

	/**
	 * These getters cast the stored object directly, so a value of another type under these keys
	 * raises ClassCastException.
	 */
	public String getIDMHost()
	{
		return (String)m_properties.get("hostName");
	}

	public String getBaseURL()
	{
		return (String) m_properties.get("baseURL");
	}

	public Applet getApplet()
	{
		return (Applet) m_properties.get("applet");
	}

	public String getViewer()
	{
		return (String) m_properties.get("viewer");
	}

    // Session variable directory; defaults depend on the product type
    public String getSessDir()
    {
        // Only a missing sessDir falls back by product: 1 gives "/Redist/WF_Extras/" and 2 gives
        // "/eprocess/login/". Calling getProduct here can also store webApp.
        String sessDir = (String) m_properties.get("sessDir");
        if (sessDir == null)
        {
            switch (getProduct())
            {
                case 1:
                    return "/Redist/WF_Extras/";
                case 2:
                    return "/eprocess/login/";
            }
        }
        return sessDir;
    }

    // Session pages for retrieving and posting the token
    private String[] m_sessPages = null;
    /**
     * The parsed pages are cached after the first success, so later changes to the sessPages
     * property are not seen.
     */
    private void getSessPages()
    {
        if (m_sessPages != null) return;

        String sessPages = (String)m_properties.get("sessPages");
        if (sessPages == null)
        {
            switch (getProduct())
            {
                case 1:
                    sessPages = "SessVar.asp,SessVarAll.asp";
                    break;
                case 2:
                    sessPages = "FnTokenVar.aspx,FnTokenLogon.aspx";
                    break;
            }
        }

        // This bail-out only fires when sessPages is absent and the product is neither 1 nor 2;
        // getProduct never returns another value, so in practice a default string is always
        // available.
        if (sessPages == null) return;

        // parse out the sessPages
        // The first page in the array is the one to retrieve tokens, and the second one
        // for posting the token
        StringTokenizer st = new StringTokenizer( sessPages, ", ");
        Vector v = new Vector();
        while (st.hasMoreTokens())
            v.add( st.nextToken());
        if (v.size() <= 0)
            return;

        m_sessPages = (String[])v.toArray(new String[0]);
    }

    // Retrieves the page from where the token is retrieved (first session page)
    public String getPageToRetrieveTokens()
    {
        getSessPages();

        if (m_sessPages == null) return null;
        // A single configured page gives this getter its value while getPageToPostToken returns
        // null.
        if (m_sessPages.length > 0)
            return m_sessPages[0];
        return null;
    }

    // Retrieves the page to post the token to (second session page)
    public String getPageToPostToken()
    {
        getSessPages();

        if (m_sessPages == null) return null;
        if (m_sessPages.length > 1)
            return m_sessPages[1];
        return null;
    }

    // 1 when the web application is unset or WEB_WORKFLO, otherwise 2
    public int getProduct()
    {
        // The result is cached, so setting webApp after the first call does not change the
        // product; a missing webApp counts as WEB_WORKFLO and is stored back.
        if (m_product == 0)
        {
            String webApp = (String) getProperty("webApp");
            
            if (webApp == null || webApp.equalsIgnoreCase("WEB_WORKFLO"))
            {
                m_product = 1;
                if (webApp == null)
                    setProperty("webApp", "WEB_WORKFLO");
            }
            else
            {
                m_product = 2;
            }
        }
        return m_product;
    }

	// Private
	private void init()
	{
		setProperty("hostName", "localhost");
		setProperty("idmPort", new Integer( 32771));
	}

	private String getHostName(String codeBase)
	{
       	if (codeBase == null)
       		return null;

		StringTokenizer st = new StringTokenizer( codeBase.toLowerCase(), "/");
       	if (st.hasMoreTokens())
       	{
           	String protocol = st.nextToken();
           	if ( (protocol.equals("http:")) || (protocol.equals("https:")) )
           	{
           		if (st.hasMoreTokens())
               	return st.nextToken();
           	}
       	}
       	return null;
   }

    //////////////////////////////////////////////////////////////////////////
    // base URL: for product 1, the part before /redist/ or /application/;
    // otherwise the code base unchanged.
    //////////////////////////////////////////////////////////////////////////
	private String getBaseURL(String ASPCodeBase)
    {
        // Product 2 returns the input unchanged. Product 1 keeps everything up to and including
        // the slash before the last "/redist/", or failing that the last "/application/", and
        // returns null when neither is found.
        final String m_method = "getBaseURL:"+ASPCodeBase;
        String baseURL = ASPCodeBase;
	    switch (getProduct())
        {
            case 2:
               if (logger.isFinest())
                    logger.finest( m_className, m_method, "Hmm, returning "+ASPCodeBase);
                break;
            
            case 1:
                try
                {
                    StringTokenizer st = new StringTokenizer( ASPCodeBase, "/");
                    // A code base made only of slashes, or an empty one, has no tokens and is
                    // returned unchanged.
                    if (st.hasMoreTokens())
                    {
                        ASPCodeBase = ASPCodeBase.toLowerCase();
                        int x = ASPCodeBase.lastIndexOf("/redist/");
                        if (x == -1)
                            x = ASPCodeBase.lastIndexOf("/application/");
                        
                        if (x == -1)
                            return null;
                        
                        baseURL =  ASPCodeBase.substring(0,x+1);
                    }
                }
                catch (Exception e)
                {
                }
                break;
                
        }
        return baseURL;
    }
    
    ////////////////////////////////////////////////////////////////////
    // Utility to test connectivity to the WS listener of Process WebServices
    ////////////////////////////////////////////////////////////////////
    private void setWSListenerProperty(String URL)
    {
        try
        {
        
            final String myURL = URL;
            Thread tThread = new Thread(new Runnable()
            {
                public void run()
                {
                    final String m_method = "setWSListenerPropertyThread";
                    BufferedReader data = null;
                try
                {
                    URL theURL = new URL(myURL);
                    URLConnection conn = theURL.openConnection();
                    if (logger.isFinest())
                        logger.finest(m_className, m_method, "We're connecting "+myURL);
                    conn.connect();
				    data = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
			        while ((line = data.readLine()) != null) 
                    {
                        if (logger.isFinest())
                            logger.finest(m_className, m_method, "Line = "+line);
                    }
                    data.close();
                }
                catch (Throwable e)
                {
                    if (data != null)
                    {
                        try
                        {
                            data.close();
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
                }
            });
            tThread.start();
        }
        catch (Throwable e)
        {
        }
    }
    /**
     * These static accessors return the version-control keyword constants unchanged.
     */
    public static String _get_FILE_DATE() {
        return FILE_DATE;
    }
    public static String _get_FILE_AUTHOR() {
        return FILE_AUTHOR;
    }
    public static String _get_FILE_REVISION() {
        return FILE_REVISION;
    }
}
