/*
 * Acts as a client session for the process engine: it resolves a connection point from a URL, then
 * serves the command interface either by sending named "pejb_*" remote calls or, for security and
 * CE-object queries, by running CEAPI helper actions as the session's JAAS subject. A constructor
 * captures the URL, CE URI, credentials or user-context subject. establishPESession then lazily
 * builds the JAAS context, server info, service helper and RPC service, in that order. executeRPC
 * wraps each remote call: it refreshes the shared RPCHeader, invokes the service, retries on
 * connection trouble, follows site redirects and caches any static configuration the server
 * returns. Static caches of connection points and of name-to-id results are shared by every
 * session in the JVM, and methods that touch per-session service state are synchronized.
 */
package filenet.pe.ejb.client;

import com.fentanix.api.core.Factory;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.security.User;
import com.fentanix.api.util.UserContext;
import com.fentanix.apiimpl.util.ApiToEngineBridge;
import com.fentanix.apiimpl.util.J2EEUtil;
import com.fentanix.apiimpl.util.UnifiedUtil;

import filenet.pe.ceutils.ConnectionPoint;
import filenet.pe.ceutils.ConnectionPoints;
import filenet.vw.api.VWApplicationSpace;
import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWCaseObjectBatch;
import filenet.vw.api.VWClassFactory;
import filenet.vw.api.VWCreateLiveWOResult;
import filenet.vw.api.VWDBExecuteConnection;
import filenet.vw.api.VWDynamicLaunchResult;
import filenet.vw.api.VWException;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWGuid;
import filenet.vw.api.VWLogDefinition;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWParticipantList;
import filenet.vw.api.VWProcess;
import filenet.vw.api.VWProcessStoreInitStruct;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWQueueStats;
import filenet.vw.api.VWReturnStackElement;
import filenet.vw.api.VWRole;
import filenet.vw.api.VWRosterDefinition;
import filenet.vw.api.VWRosterStats;
import filenet.vw.api.VWSecurityDomain;
import filenet.vw.api.VWServerException;
import filenet.vw.api.VWStepProcessorInfo;
import filenet.vw.api.VWTransferResult;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.api.VWWorkflowSignature;
import filenet.vw.api.VWXLIFFDefinition;
import filenet.vw.base.GCDProcessStoreConnectionInfo;
import filenet.vw.base.IVWXLIFFRetriever;
import filenet.vw.base.JVMSystemConstants;
import filenet.vw.base.JVMSystemConstantsEnum;
import filenet.vw.base.PEUpgradeProperties;
import filenet.vw.base.RetryManager;
import filenet.vw.base.StringUtils;
import filenet.vw.base.TTLObject;
import filenet.vw.base.VWAuthItem;
import filenet.vw.base.VWConvertAES;
import filenet.vw.base.VWParticipantCache;
import filenet.vw.base.VWTokenHelper;
import filenet.vw.base.VWUUID;
import filenet.vw.base.VWXLIFFHandler;
import filenet.vw.base.logging.Logger;
import filenet.vw.base.logging.VWTimerLog;
import filenet.vw.base.solution.CEObjectInfo;
import filenet.vw.base.solution.SolutionContextInfo;
import filenet.vw.base.solution.SolutionFileContextInfo;
import filenet.vw.base.solution.SolutionFileWrapper;
import filenet.vw.base.solution.SolutionInfoWrapper;
import filenet.vw.base.solution.WflCollectionContextInfo;
import filenet.vw.base.util.Base64;
import filenet.vw.server.IPECommands;
import filenet.vw.server.InternalVWWorkBasket;
import filenet.vw.server.RegionMetaData;
import filenet.vw.server.VWCEObjectInfo;
import filenet.vw.server.VWConfigInfo;
import filenet.vw.server.VWConfigResult;
import filenet.vw.server.VWEnvironmentData;
import filenet.vw.server.VWEnvironmentDataQueryResults;
import filenet.vw.server.VWField;
import filenet.vw.server.VWFieldUtility;
import filenet.vw.server.VWInjectInfo;
import filenet.vw.server.VWNoOnlineClassesException;
import filenet.vw.server.VWORBTimeoutException;
import filenet.vw.server.VWQueryResults;
import filenet.vw.server.VWRegionAdminInfo;
import filenet.vw.server.VWSecurityQueryResults;
import filenet.vw.server.VWSystemConfigInfo;
import filenet.vw.server.VWSystemWideInfo;
import filenet.vw.server.VWWorkObjectID;
import filenet.vw.server.VWWorkRecord;
import filenet.vw.server.rpc.JAASContext;
import filenet.vw.server.rpc.LocalRPCName;
import filenet.vw.server.rpc.PERPCResult;
import filenet.vw.server.rpc.RPCHeader;
import filenet.vw.server.rpc.RPCUtilities;
import filenet.vw.server.rpc.SecuredUtils;
import filenet.vw.server.rpc.StaticConfigInfo;
import filenet.vw.server.rpc.VWStaleWorkspaceServerException;
import filenet.vw.server.tools.AsyncRPCRecord;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;

public class PEEJBSession implements IPECommands, Serializable, IVWXLIFFRetriever
{
	private static final long serialVersionUID = 23925;
	
	/**
	 * Starts as a plain label; getConnectionPoint replaces it with one that adds the session id
	 * and connection point, so every log line written afterwards can be traced to a single
	 * session.
	 */
	String m_className = "PEEJBSession";
	protected static Logger logger = Logger.getLogger("filenet.pe.ejb.client");
	protected static Logger inParamLogger = Logger.getLogger("filenet.pe.rpc.parameter.in");
	protected static Logger exceptionLogger = Logger.getLogger("filenet.pe.rpc.exception");
	protected static Logger rpcLogger = Logger.getLogger("filenet.pe.rpc.only");
	/**
	 * Milliseconds to sleep between retries after a connection failure in executeRPC and
	 * privatePing. The static initializer reads it from a system property and falls back to 5000
	 * when the property is absent or not an integer.
	 */
	protected static int RPC_CORBA_SLEEP;
	
	/**
	 * The static initializer builds this filter to include only the ShortName property.
	 */
	private static PropertyFilter USER_PF = null;
	
	protected final static String timerLoggerName = "filenet.pe.rpc.timer";
	protected static Logger timerLogger = Logger.getLogger(timerLoggerName);
	/**
	 * startTiming and stopTiming both reach the timer through get(), so each timing span begun in
	 * one must be closed by the other on the same call path.
	 */
	private static VWTimerLog m_timer = new VWTimerLog();
	/**
	 * Set to true by the static initializer only when the UnifiedUtil encryption probe succeeds.
	 * It gates the impersonation paths in the credential constructor and in getJAASContextOnly.
	 */
	private static boolean inEAR = false;
	/**
	 * Read once from the system property filenet.pe.api.secure.credentials. When true, setPw and
	 * getPw try the AES helper before falling back to Base64.
	 */
	private static boolean GSECURE_CREDS = false;

	private String m_username;
    /**
     * Holds only the encoded form produced by setPw. Code that needs the clear value must call
     * getPw.
     */
    private String m_pw;
    private String m_realm;
    /**
     * True only when both a user name and an encoded password are stored after construction.
     * getJAASContext uses it to decide whether an existing context is kept or rebuilt.
     */
    private boolean m_bNeedToLogonViaJAAS;
    
    /**
     * Derived from the URL by ConnectionPoints.GetCEURI. A value that begins with either local CE
     * URI prefix marks the session as local.
     */
    private String m_cempUri; // CE URI
    /**
     * Transient, so it is empty after deserialization. It is filled from getConfigInfo, from
     * configuration that arrives with an RPC result, or from a stale-workspace exception, and it
     * is the source of the header's wsTimeStamp.
     */
    private transient VWConfigResult m_configResult;
    private PEServerConnInfo m_peServerInfo;
    
    /**
     * Kept so that a site redirect can be cached in CPSITES under the lower-cased original URL.
     * Later sessions built from the same URL then start at the redirected site.
     */
    private String m_origUrl;
    private ConnectionPoint m_connectionPoint;

    /**
     * Built lazily by checkRPCHeader and then reused for every call. Public methods put this field
     * into params[0] before executeRPC runs, so on the first call the slot can be null and
     * executeRPC substitutes the freshly built header.
     */
    private RPCHeader m_rpcHeader;
    /**
     * A random UUID assigned once by getMyUUID. It is sent as the client id in the RPC header and
     * also appears in m_className.
     */
    private String m_id;
    /**
     * Copied into the RPC header on every call, so a change takes effect on the next RPC.
     */
    private boolean participateInTx = false;
    /**
     * When set, this value replaces the ordinary user name in the RPC header. It is set from
     * SecuredUtils.setImp or from an impersonation user name passed to the constructor.
     */
    private transient String m_impUserName = null;

    /*
     * Information added for bootstrapping.
     */
    private transient StaticConfigInfo m_staticInfo;
	/**
	 * Service helper obtained from PEEJBServiceHelper for m_peServerInfo. cleanRefs drops it, and
	 * establishPESession fetches it again on demand.
	 */
	private transient PEEJBServiceHelper m_ejbSvc;
	// set to true for local connections
	private transient boolean isLocal = false;
	/**
	 * Guards the one-time impersonation lookup in getJAASContextOnly. The credential constructor
	 * also sets it when it accepts an impersonation user name.
	 */
	private transient boolean shortNameSet = false;
    
    /**
     * The remote RPC endpoint. cleanRefs, a reconnectable ping failure and a failed verifyCreds
     * all null it, and establishPESession obtains a fresh one before the next call.
     */
    private transient IClientPERPC m_peSvc;
    /**
     * The user-context subject captured at construction, or the PE service subject for
     * impersonation. When it is present, the JAAS context is built inside UserContext.doAs under
     * this subject.
     */
    private transient Subject m_ucSubject;
    
    private transient JAASContext m_myJAASContext;
    /**
     * Records whether getJAASContext has already validated m_myJAASContext. verifyCreds clears it
     * after a failure so that the next call rebuilds the context.
     */
    private transient boolean m_JAASContextChecked;
    
    /**
     * Starts the timer for the calling path and tags it with the user name and method, so
     * stopTiming can report elapsed time under the method name kept as the initial location.
     */
    private void startTiming(String didMethod)
    {
		VWTimerLog thisThreadTimer = PEEJBSession.m_timer.get();
		thisThreadTimer.setTimerLogger(PEEJBSession.timerLogger);
		thisThreadTimer.setInitialLocation(didMethod);
		thisThreadTimer.setLocation(m_username + "\t" + didMethod);
		thisThreadTimer.start();
    }

    /**
     * Detailed client timing messages, and any server timing string, are gathered only when the
     * timer logger is at finest level. The elapsed time is still added to the RPC statistics under
     * the initial location on every call.
     */
    private void stopTiming(String realMethod, String serverTimingMsg)
    {
    VWTimerLog thisThreadTimer = PEEJBSession.m_timer.get();
    String msg = null;
	if (timerLogger.isFinest())
	{
		msg = PERPCProxyBase.getTimingMessages();
		if (serverTimingMsg != null)
			msg += serverTimingMsg;
	}
	thisThreadTimer.stop(msg);
	RPCUtilities.GetDefaultRPCUtilitiesForEJB().updateStats(thisThreadTimer.getInitialLocation(), thisThreadTimer.elapsed());
    }

    /**
     *  Assigns a random unique id to this session if it has none yet.
     */
    private void getMyUUID()
    {
    	if (m_id == null)
    		m_id = VWUUID.randomUUID().toString();
    }
    
    /**
     * Joins the server's timer names and values pairwise into a "name=value," string. For example,
     * names [a, b] with values [3, 7] give "a=3,b=7,". The method returns null when either list is
     * missing or their lengths differ.
     */
    private static String traceServerRPCTiming(PERPCResult res)
    {
    ArrayList<String> t = res.getTimers();
    ArrayList<Long> tv = res.getTimerValues();
   	if ((t != null) && (tv != null) && (t.size() == tv.size()))
   	{
   		StringBuilder b = new StringBuilder();
   		int n = t.size();
   		for (int i=0; i<n; ++i)
   			b.append(t.get(i)).append("=").append(tv.get(i)).append(",");
   		return b.toString();
   	}
   	return null;
    }

	/**
	 * Holds paging state for fetchUserList, keyed by the lastRecord token handed back to the
	 * caller. Being transient, it is null after deserialization, and fetchUserList recreates it.
	 */
	private transient HashMap<String, CEAPIFetchUserList> ofulArray = new HashMap<String, CEAPIFetchUserList>(10);
	private transient Locale clientLocale;
	/**
	 * Localization handler built lazily for the isolated region and object store. setClientLocale
	 * drops it when the locale is cleared.
	 */
	private transient VWXLIFFHandler myXliff;
	/**
	 * Shared by all sessions and keyed by the lower-cased original URL. Each value is a TTLObject
	 * wrapping a ConnectionPoint, written when the server answers with an HTTP 302 redirect, so
	 * later sessions reuse the redirected site until the entry expires.
	 */
	private static ConcurrentHashMap<String, TTLObject> CPSITES = new ConcurrentHashMap<String,TTLObject>(4, 0.9f, 1);
	/**
	 * Supplies the property name and lifetime in minutes used for each CPSITES entry.
	 */
	private static JVMSystemConstantsEnum MYTTL = JVMSystemConstantsEnum.FILENET_PE_CPSITE_TTL_IN_MINUTES;
	/**
	 * Property name passed to every TTLObject in gNamesToIds to control how long a resolved
	 * name-to-id entry stays valid.
	 */
	private static final String MYCACHE_TTLPROP = "filenet.pe.id.cache.ttl";
	
	/**
	 * Cache of security names to ids, shared across sessions.
	 */
	private static Map<String,TTLObject> gNamesToIds = Collections.synchronizedMap(new WeakHashMap<String,TTLObject>(10));
	/**
	 * Logger used only by convertSecurityNamestoIds to trace cache hits and server answers.
	 */
	private static Logger nLogger = Logger.getLogger("filenet.pe.ejb.client.ORBSession.convertSecurityNamesToIds");

	/**
	 * My own Participant Cache
	 */
	private transient VWParticipantCache TheParticipantCache = new VWParticipantCache();

	/**
	 * True only when a connection point exists and is marked as CE-only. In that case the RPC
	 * paths return early or refuse to run.
	 */
	private boolean forCEOnly()
	{
		return (m_connectionPoint != null) && m_connectionPoint.isCEOnly();
	}
	
	/**
	 * Decodes the stored password. With GSECURE_CREDS it first tries the AES helper and returns
	 * its password if an item comes back. Any exception, or a null item, falls through to Base64
	 * decoding as UTF-8. A null stored value returns null.
	 */
	private String getPw()
	{
		if (m_pw == null)
			return (String)null;
		
		try
		{
			if (GSECURE_CREDS)
			{
				VWConvertAES x = new VWConvertAES();
		    	x.setUseDefault();
		    	VWAuthItem itm = x.getDString(m_pw);
		    	if (itm != null)
		    		return itm.getPassword();
			}
		}
		catch(Exception e)
		{ /* fall back to Base64 */ }
		return new String(Base64.decode(m_pw), StringUtils.CHARSET_UTF8);
	}
	
	/**
	 * Encodes a password for storage, mirroring getPw. With GSECURE_CREDS it returns the
	 * AES-encoded string. If the helper throws, or the flag is off, it returns the Base64 of the
	 * UTF-8 bytes. A null input gives null.
	 */
	private String setPw(String pw)
	{
		if (pw == null)
			return (String)null;
		
		try
		{
			if (GSECURE_CREDS)
			{
				VWConvertAES x = new VWConvertAES();
		    	x.setUseDefault();
		    	return x.getEString("x", pw);
			}
		}
		catch(Exception e)
		{ /* fall back to Base64 */ }
		return Base64.encode(pw.getBytes(StringUtils.CHARSET_UTF8));
	}
	
    /**
     * Gets the reference to the PE services, lazy loads the JAAS context
     * and sets the security context on the service.
     */
    private synchronized void establishPESession(String rpcName) throws VWException
    {
        // CE-only sessions have no PE service, so they skip all setup.
        if (forCEOnly())
        	return;
        
        String m_method = "establishPESession:" + rpcName;
        try
        {
    		// The JAAS context comes first because getPERPCService needs its subject to obtain the
    		// service reference.
    		getJAASContext(m_method);
	        
	        if (this.m_peServerInfo == null)
	        {
	            // Server info is rebuilt here only after cleanRefs or a redirect has cleared it,
	            // so the redirected connection point is picked up.
	            m_peServerInfo = PEServerConnInfo.getInstanceWithCP(m_connectionPoint);
	            if (rpcLogger.isFinest())
	            	rpcLogger.finest(m_className, m_method, Logger.asString(m_peServerInfo.toString()));
	        }
	                
	        if (this.m_ejbSvc == null)
	        	m_ejbSvc = PEEJBServiceHelper.getInstance(m_peServerInfo);

	        if (this.m_peSvc == null)
	            getPERPCService(false);

	        // getPERPCService normally throws rather than leaving the field null. This check turns
	        // any remaining null into an error, which the Throwable handler below wraps as a
	        // VWException.
	        if (this.m_peSvc == null)
	            throw new IllegalStateException("Unable to retrieve the PE service");
	        
	        if (m_myJAASContext == null)
	        	m_myJAASContext = getJAASContextOnly("SPECIAL:" + m_method);
	        
	        // Runs on every establishment, so the service always carries the current subject, user
	        // name and decoded password before an RPC is sent.
	        m_peSvc.setSecurityContext(m_myJAASContext.getSubject(), m_username, getPw());
        }
        catch(VWException vwEx)
        {
           	// VWExceptions pass through unchanged. Only other throwables are logged and wrapped.
           	throw vwEx;
        }
        catch(Throwable e)
        {
            logger.throwing(m_className, m_method, e);
            throw new VWException(e);
        }
    }

    /**
     * Obtains a JAAS context, running as the user context subject when one is present.
     * For local connections inside the EAR it also resolves the impersonation user name.
     */
    private JAASContext getJAASContextOnly(String rpc) throws VWException
    {
        // Builds a JAAS context from the stored user, decoded password and CE URI. It also times
        // itself under "getJAASContextOnly", which the static initializer registers with the RPC
        // statistics.
        String m_method = "getJAASContextOnly";
    	long startTime = System.nanoTime();
    	UserContext old=null;
    	// The current UserContext is saved before doAs switches to m_ucSubject, so the finally
    	// block can restore the caller's context.
    	if (m_ucSubject != null) old = UserContext.get();
        try
        {
        	JAASContext ctx = null;
        	if (m_ucSubject != null)
        	{
                ctx = (JAASContext)UserContext.doAs(m_ucSubject, new PrivilegedExceptionAction<JAASContext>() 
                {
                    @Override
                    public JAASContext run() throws Exception 
                    {
                    	return JAASContext.getJAASContext(m_bNeedToLogonViaJAAS, m_username, getPw(), m_cempUri, rpc);
                    }
                });
        	}
        	else
        		ctx = JAASContext.getJAASContext(m_bNeedToLogonViaJAAS, m_username, getPw(), m_cempUri, rpc);
        	
        	// The impersonation lookup runs once per session. It runs only for local, in-EAR
        	// sessions that have a user-context subject.
        	if (isLocal && inEAR && (m_ucSubject != null) && !shortNameSet)
        	{
        		try
        		{
        			// Fetches the current CE user's short name. If it differs from the JAAS user
        			// name it becomes the impersonation name. If it is equal or null, isLocal is
        			// turned off and the header carries the normal user.
        			User user = Factory.User.fetchCurrent(Factory.Connection.getConnection(m_cempUri), null);
        			String s = user.get_ShortName();
        			if (s != null && !s.equals(ctx.getUserName()))
        				m_impUserName = SecuredUtils.setImp(s);
        			else
        				isLocal = false;
        		}
        		catch(Exception e)
        		{
        			// Any failure turns local mode off by default. Only the object-not-found case
        			// below can turn it back on.
        			isLocal = false;
        			if (e instanceof EngineRuntimeException)
        			{
						 EngineRuntimeException ere = (EngineRuntimeException)e;
						 if (ere.getExceptionCode() != null)
						 {
							 if (ere.getExceptionCode().equals(ExceptionCode.E_OBJECT_NOT_FOUND))
							 {
								 // user not found: fall back to the PE service identity
								 String s = (new JAASContext(ApiToEngineBridge.getPeServiceSubject(),m_connectionPoint.Name)).getUserName();
								 if (s != null && !s.equals(ctx.getUserName()))
								 {
									 try
									 {
										 m_impUserName = SecuredUtils.setImp(s);
										 isLocal = true;
									 }
									 catch(Exception e1)
									 {
									 }
								 }
							 }
						 }
        			}
        		}
        		// Set whether the lookup succeeded or not, so a failing lookup is never repeated
        		// on later calls.
        		shortNameSet = true;
        	}
        	
        	return ctx;
        }
        finally
        {
			if (m_ucSubject != null)
				UserContext.set(old);
        	// Elapsed nanoseconds are divided by 1,000,000 so the statistic is recorded in
        	// milliseconds.
        	RPCUtilities.GetDefaultRPCUtilitiesForEJB().updateStats("getJAASContextOnly", (System.nanoTime() - startTime) /1000000);
        }
    }

    /**
     * Synchronized so that concurrent callers build the context only once. A context is rebuilt
     * when none exists, or when it exists but the session has no stored credentials. With
     * credentials, an existing context is kept and only marked as checked. For example, after
     * logoff the context is null, so the next call builds a new one even though the checked flag
     * is still true.
     */
    private synchronized void getJAASContext(String rpc) throws VWException
    {
    	if (!m_JAASContextChecked || (m_myJAASContext == null))
    	{
    		if ((m_myJAASContext == null) || !m_bNeedToLogonViaJAAS)
    			m_myJAASContext = getJAASContextOnly(rpc);
    		m_JAASContextChecked = true;
    	}
    }

    /**
     * Clearing these three references makes the next establishPESession look up the server, helper
     * and RPC service again. Redirect handling relies on this so that it reaches the new site.
     */
    private void cleanRefs()
    {
    	m_ejbSvc = null;
        m_peSvc = null;
        m_peServerInfo = null;
    }
    
    /**
     * The refresh flag is passed to the helper. Any failure, including a null reference, is
     * reported as FailedToObtainARemoteReference, with the server info in the message and the
     * original throwable as its cause.
     */
    private void getPERPCService(boolean refresh) throws VWException
    {
        try 
        {
        	if (m_myJAASContext == null)
        		m_myJAASContext = getJAASContextOnly("SPECIAL:getPERPCService");
            m_peSvc = m_ejbSvc.getPERPC(refresh, m_myJAASContext.getSubject());
            if (m_peSvc == null)
            	throw new VWException("ejb.session.noRef", "Null service reference.");
        }
        catch (Throwable t)
        {
            VWException vwe = new VWException("ejb.session.FailedToObtainARemoteReference", "Failed to obtain a server reference for API communication.  Check server connection. {0}", m_peServerInfo.toString());
            vwe.setCause(t);
            throw vwe;
        }
    }
    
    /**
     * Looks in CPSITES first under the lower-cased URL and falls back to parsing the bootstrap
     * URI. A cached entry that has lost its object therefore still resolves, because the URI is
     * parsed instead.
     */
    private void getConnectionPoint(String url) throws VWException
    {
        try {
        	TTLObject tobj = CPSITES.get(url.toLowerCase());
            if (tobj != null)
            	m_connectionPoint = (ConnectionPoint)tobj.getObject();
            if (m_connectionPoint == null)
            {
            	m_connectionPoint = ConnectionPoints.GetConnectionPointFromBootstrapURI(url);
            }
            m_className = "PEEJBSession:" + m_id + "," + m_connectionPoint;
        }
        catch (MalformedURLException e) {
        	// The message reports m_origUrl, which checkURL sets before calling this method.
        	throw new VWException ("ejb.session.invalidUrl", "{0} is malformed. ", new Object[]{m_origUrl});
    	}
    }
    
    /**
     * Login using the connection point only.
     * @param url peconnectionPointName.
     * @throws VWException
     */
	public PEEJBSession(String url) throws VWException
	{
		super();

		if (StringUtils.isEmpty(url))
			throw new VWException ("ejb.session.missingConnectionPoint", "Missing connection point information.");
		
		getMyUUID();

		// checkURL runs before the subject is captured, so a malformed URL fails construction
		// without any JAAS work.
		checkURL(url);
		
		m_ucSubject = JAASContext.getCurrentUserContextSubject();
		getUserName();
	}
	
	/**
	 * Every URL-derived field is set here, in an order that matters: the connection point is
	 * resolved before server info, and the CE URI is resolved before the local check.
	 */
	private void checkURL(String url) throws VWException
	{
		m_origUrl = url;
        getConnectionPoint(url);
        m_peServerInfo = PEServerConnInfo.getInstanceWithCP(m_connectionPoint);
        m_cempUri = ConnectionPoints.GetCEURI(url);
        // Local mode depends only on the CE URI prefix. getJAASContextOnly or the constructor may
        // later turn it off or confirm it.
        isLocal = (m_cempUri != null) && (m_cempUri.startsWith(LocalRPCName.LOCAL_CEURI)||m_cempUri.startsWith(LocalRPCName.ANOTHER_LOCAL_CEURI));
	}

    /**
     * Leaves the URL, connection point and credentials unset and captures only the current
     * user-context subject. Callers of this constructor must supply the rest by other means before
     * making RPCs.
     */
    public PEEJBSession()
    {
    	getMyUUID();

		m_ucSubject = JAASContext.getCurrentUserContextSubject();

		TheParticipantCache = new VWParticipantCache();
		m_JAASContextChecked = false;
    }

    /**
     * Parses the argument as a token. On success the token's name and password replace the
     * session's credentials, and the password is encoded with setPw. Any parse failure returns
     * false, so the caller treats the argument as a plain user name.
     */
    private boolean isAToken(String token)
    {
    	try
    	{
    		VWTokenHelper tk = VWTokenHelper.GetToken(token);
    		m_username = tk.getName();
    		m_pw = setPw(tk.getPw());
        	return true;
    	}
    	catch(Exception e)
    	{
    		
    	}
        return false;
    }
    
    /**
     * Login with credentials, a token, or the current user context subject.
     * @param url peconnectionPointName.
     * @param username userName or JAAS username.
     * @param pw password or JAAS password.
     * @param realm realm or JAAS domain.
     * @throws VWException
     */
    public PEEJBSession(String url,
    	    			String username,
    	    			String pw,
    	    			String realm) throws VWException
    {
    	
    	// The id must exist before checkURL, because getConnectionPoint embeds it in m_className.
    	getMyUUID();
    	
    	checkURL(url);
    	
		// Without a password, the session needs either an accepted impersonation name or a
		// user-context subject. Otherwise construction fails.
		if (StringUtils.isEmpty(pw))
		{
			// Impersonation applies only inside the EAR, on a local CE URI, and for a user name
			// with the expected prefix. getImp turns that name into the real user, and the PE
			// service subject becomes the identity.
			if (inEAR && isLocal && (username != null) && username.startsWith("II"))
			{
				try
				{
					m_username = SecuredUtils.getImp(username);
					if (m_username != null)
					{
						m_ucSubject = UnifiedUtil.getPeServiceSubject();
						m_impUserName = username;
						shortNameSet = true;
					}
				}
				catch (IOException ioX)
				{
					
				}
				catch(Throwable t)
				{
					if (logger.isFinest())
						logger.finest(m_className, "ctor", "No way jose, illegal " + username);
					throw new VWException(t);
				}
			}
			else
			{
				/**
				 * set JAASContext logged in user to defaultSubject
				 */
				m_ucSubject = JAASContext.getCurrentUserContextSubject();
			}
			// For example, an empty password outside the EAR with no current user context leaves
			// the subject null, and construction stops here.
			if (m_ucSubject == null)
				throw new VWException ("ejb.session.noAnonymousCredentials", "Invalid Subject.  No anonymous credentials allowed.");
		}
		else
		{
			// With a password present, a user name is required as well.
			if (StringUtils.isEmpty(username))
				throw new VWException ("ejb.session.noAnonymousCredentials", "No anonymous credentials allowed.");
		}

		// This check runs after checkURL, so a malformed URL is reported by checkURL first.
		if (StringUtils.isEmpty(url))
			throw new VWException ("ejb.session.missingConnectionPoint", "Missing connection point information.");

		// An accepted impersonation keeps the name from getImp. Otherwise the name is parsed as a
		// token, and if that fails the name and password are stored as given.
		if (!shortNameSet && !isAToken(username))
		{
			m_username = username;
			m_pw = setPw(pw);
		}
        m_realm = realm;
        // For a token or explicit credentials both fields are set, so later JAAS contexts are
        // created by logging on. For a subject-only session this is false.
        m_bNeedToLogonViaJAAS = (m_username != null) && (m_pw != null);
        if (!m_bNeedToLogonViaJAAS)
        {
        }
        // Called last, so that for subject-only sessions the user name is filled from the JAAS
        // context before any RPC.
        getUserName();
    }

    /**
     * preRPCWork
     * Verifies the RPC call against the JAAS username and updates the userName if needed.
     */
    private void preRPCWork() throws VWException
    {
        // Runs before every RPC in executeRPC. Without a JAAS context there is nothing to compare,
        // so the header is left untouched.
        boolean reset = false;
        
        if (m_myJAASContext == null)
        	return;
        	
        String JAASusername = m_myJAASContext.getUserName();
        // The realm always follows the JAAS domain, whatever was passed to the constructor.
        m_realm = m_myJAASContext.getDomain();

        // For non-local sessions the JAAS user wins when the stored name is missing or differs,
        // ignoring case. For example, stored "userA" and JAAS "USERA" give no reset, while JAAS
        // "userB" replaces the name and sets reset.
        if (!isLocal && ((m_username == null) || (!StringUtils.isEmpty(JAASusername) && !JAASusername.toUpperCase().equals(m_username.toUpperCase()))))
        {
        	// user name differs from the JAAS one, reset it to the JAAS username
        	
        	reset = true;
        	
        	m_username = JAASusername;
        }
        
        if (StringUtils.isEmpty(m_username))
            throw new VWException ("ejb.session.missingUserName", "Missing user name.");        

        // A reset zeroes lgTimeStamp in the header, so the server does not rely on the previous
        // user's cached logon state.
        checkRPCHeader(reset);
    }
    
    /**
     * Refreshes the shared header before each call. The user name is chosen in this order: the
     * impersonation name, then the JAAS name when SSO basic auth is supported, then m_username.
     * The timestamp is always new, wsTimeStamp comes from the cached configuration or 0, and
     * lgTimeStamp is 0 on reset or when no static info is cached.
     */
    private RPCHeader checkRPCHeader(boolean reset)
    {
    	long rpcTimeStamp = new Date().getTime();
    	
    	// with SUPPORT_REST_BASICAUTH_4_SSO the user name is taken from the JAASContext
    	String RPCUsrName = m_username;
    	if (JAASContext.SUPPORT_REST_BASICAUTH_4_SSO)
    	{
    		RPCUsrName = m_myJAASContext.getUserName();
    	}
    	
    	// The header is created once with zero counters. Later calls update only the timestamp,
    	// user name and the fields below it.
    	if (m_rpcHeader == null)
    		m_rpcHeader = new RPCHeader(m_id, // clientId 
    				clientLocale, 
    				m_connectionPoint.Name,
    				m_impUserName == null ? RPCUsrName: m_impUserName, 
    				m_realm,
    				(long)0,
    				0,
    				rpcTimeStamp,
    				0,
    				isLocal,
    				m_connectionPoint.tenantId);
	    else
	    {
	    	m_rpcHeader.rpcTimeStamp = rpcTimeStamp; // Replacement time stamp each time!
	    	m_rpcHeader.setUserName(m_impUserName == null ? RPCUsrName : m_impUserName);
	    }
    	
	    m_rpcHeader.participateInTx = participateInTx;
    	
        if (m_configResult == null)
	        m_rpcHeader.wsTimeStamp = 0;
	    else
	    	m_rpcHeader.wsTimeStamp = m_configResult.getWsTimeStamp();
        
        if (reset)
        	m_rpcHeader.lgTimeStamp = 0; 
        else
	        m_rpcHeader.lgTimeStamp = m_staticInfo == null ? 0: m_staticInfo.lgTimestamp;

        return m_rpcHeader;
    }
    
    /**
     * Synchronized, so each session sends one RPC at a time and the shared header and service
     * fields are not mutated concurrently. It loops until the retry manager stops or its time runs
     * out, and it records timing in the finally block.
     */
    private synchronized Object executeRPC(String rpcName, Object[] params) throws VWException
    {
    	Object res = null;
        String m_method = "executeRPC:" + rpcName;
		String serverTimingMsg = null;
		
		startTiming(rpcName);
		try
		{
			// The retry budget comes from GetRPC_TIMEOUT with a default of 180000 ms. Every
			// retrying branch below draws on this same budget.
			RetryManager retry = new RetryManager(PEServerConnInfo.GetRPC_TIMEOUT(180000)); // default retry is for 3 minutes
			PERPCResult preRes;
			do
			{
				try
				{
					// Reaching this with a CE-only connection point is treated as an error. The
					// handler below wraps it and rethrows it without retrying.
					if (forCEOnly()) throw new IllegalStateException("Should not be here.  No connection point was given..");
					
					preRes = null;
					// Re-establishing inside the loop lets a retry after cleanRefs or a
					// ping-driven reset pick up fresh references.
					establishPESession(rpcName);
					
					/**
					 * Fill in the RPCHeader parameter iff the zeroth element is null.
					 */
					preRPCWork(); 
					
					// Only a null first slot is filled. Callers that pass their own header in
					// params[0], such as the ping paths, keep it.
					if ((params != null) && (params.length >= 1) && (params[0] == null))
					{
						params[0] = m_rpcHeader;
										        
				        String logMsg = String.format("%s:CLIENT=%s:%s:%s:%s:%d,USER=%s",
				        		rpcName,
				        		m_rpcHeader.version,
				        		m_rpcHeader.guid, 
				        		m_rpcHeader.clientHostName, 
				        		m_rpcHeader.clientHostIp, 
				        		m_rpcHeader.rpcTimeStamp,
				        		m_rpcHeader.getUserName());
				        if (logger.isFinest())
				        	logger.finest(m_className, m_method, logMsg);
					}
					
					// The service returns a PERPCResult wrapper. The actual payload, any
					// configuration and the timing data are taken from it below.
					preRes = (PERPCResult)m_peSvc.invokeRPC(rpcName, params);

					// A null wrapper is an error. Its log line shows only the password length,
					// never the password.
					if (preRes == null)
					{
						if (logger.isFinest())
							logger.finest(m_className, m_method, " null returned from invokeRPC, rpc: "
									+ rpcName
									+ " username:" + m_rpcHeader.getUserName() 
									+ " pw:" + (m_rpcHeader.getPw() != null ? Integer.valueOf(getPw().length()).toString() : "NULL") 
									+ " tk:" + (m_rpcHeader.getTk() != null ? m_rpcHeader.getTk() : "NULL"));
						throw new VWException ("vw.api.SExecuteRPCReturnNull", "RPC {0} exception with no response.", new Object[]{rpcName});
					}
					
					// An HTTP 302 answer means the connection point lives at another site. The
					// site and DNS name are updated in place, and the call is retried there.
					if (preRes.getStatus() == HttpURLConnection.HTTP_MOVED_TEMP)
					{
						if (logger.isFinest())
			        		logger.finest(m_className, m_method, "connection point " + m_connectionPoint.Name + ", Site=" + preRes.getSiteName() + ", url=" + preRes.getLocation());
		
						// redirected to another site; remember the new endpoint for this connection point
						m_connectionPoint.site = preRes.getSiteName();
						m_connectionPoint.DNSName = preRes.getLocation();
						
						// The cache key is the lower-cased original URL, the same key
						// getConnectionPoint reads. Later sessions for this URL therefore start at
						// the new site.
						String k = m_origUrl.toLowerCase();
						TTLObject tObj = CPSITES.get(k);
						if (tObj == null) {
							CPSITES.put( k,
									new TTLObject(	m_connectionPoint,
											MYTTL.getPropName(),
											MYTTL.getLongValue(),
											1));
						}
						else {
							// The entry is shared across sessions, so the update is synchronized
							// on it.
							synchronized (tObj) {
								tObj.setObject(m_connectionPoint);
							}
						}
						
						// clear cached references so they are looked up again for the connection point
						cleanRefs();
						// Resetting the counters gives the redirected call a full retry budget.
						// Because the loop has not been stopped, it goes around again.
						retry.reset(); // clear retry counters since this was a successful call
					}
					else
					{
						// A normal answer yields the payload. A null payload is returned as null.
						res = preRes.getResult();
						
						// The server may piggyback static configuration. Storing it refreshes the
						// workspace timestamp, so later headers no longer look stale.
						if (preRes.getConfig() != null)
						{
							m_staticInfo = preRes.getConfig();
							if (m_staticInfo != null)
								m_configResult = m_staticInfo.configs;
							if (m_configResult != null)
								m_rpcHeader.wsTimeStamp = m_configResult.getWsTimeStamp();
						}
			
						// Stopping the retry manager ends the loop after this pass, and the method
						// then returns the payload.
						retry.stop(); // need to exit the loop
				        
				        if (timerLogger.isFinest())
							serverTimingMsg = traceServerRPCTiming(preRes);
					}
				}
				catch(Throwable ex)
				{
					// Wrapped exceptions are unwrapped first, so server errors and socket errors
					// are recognized even when they arrive nested.
					Throwable cause = VWException.getRealCause(ex);
					if (cause instanceof VWServerException)
					{
						VWServerException serverEx = (VWServerException)cause;
						// The server error is recorded as the retry cause, so if the retry budget
						// runs out this error is what gets thrown after the loop.
						int errTuple = (int)serverEx.getTuple().longValue();
						retry.setCauseObj(serverEx);
						String causeMsg = serverEx.getCauseDescription();
						if (exceptionLogger.isFinest())
							exceptionLogger.severe(m_className, m_method,  "Received PERPC Server Exception:" + errTuple +
									", txt=" + serverEx.getMessage() + (causeMsg == null ? "" : ", cause=" + causeMsg));
		
						// Each listed tuple selects one outcome: return null, retry, take new
						// workspace configuration and retry, clear cached configuration and
						// rethrow, sleep one second and retry, or throw a no-online-classes
						// exception. Any other tuple is rethrown unchanged.
						switch (errTuple)
						{
							case -720371712:
								// Ok to return null from the server and it is interpreted as such.
								if (logger.isFinest())
									logger.finest(m_className, m_method, "NULL return expected..");
								// Returning here skips the loop but still runs the finally block,
								// so timing is recorded.
								return null;
										
							case -714276860: // timeout
														if (logger.isFinest())
															logger.finest(m_className, m_method, "Timeout. Try to recover the session.");
														break; // try again
													
							case -717094841: // VWStaleWorkspaceServerException
														// The cast relies on this tuple always arriving as a
														// VWStaleWorkspaceServerException. The exception
														// carries the newer configuration.
														VWStaleWorkspaceServerException staleEx = (VWStaleWorkspaceServerException)serverEx;
														m_configResult = staleEx.getConfig();
														// If the new configuration has no queue or roster
														// entries, VWNoOnlineClassesException escapes the
														// loop instead of a retry.
														verifyConfigResult(); // sets wsTimeStamp
														break;
													
							case -714276857: // reset the cached configuration and pass on to the client
														// All cached configuration is cleared, so the next
														// header sends wsTimeStamp 0 and static info is
														// fetched again.
														m_configResult = null;
														m_staticInfo = null;
														m_rpcHeader.wsTimeStamp = 0;
														throw serverEx; // Re-throw
										                                                        
							case -714276846: 
							case -714276382: // operation not allowed at this time, try again
														if (logger.isFinest())
															logger.finest(m_className, m_method, "Operation Not Allowed at this time.  Try again");
														// Waits one second before the loop asks the retry
														// manager for another pass.
														retry.sleep(1000);
														break; // OK, try again!
		
							case -714276828:
														throw new VWNoOnlineClassesException();
										
							default:
														throw serverEx; // Re-throw
						}
					}
					else
					{
			            if (exceptionLogger.isFinest()) exceptionLogger.throwing(m_className, m_method, cause);
						// For connection or socket failures, a refreshing ping tries to
						// re-establish the session, then the loop sleeps RPC_CORBA_SLEEP
						// milliseconds and retries within the same budget.
						if ((cause instanceof ConnectException) || (cause instanceof SocketException))
						{
							// connection problem: ping to re-establish the session and retry
							VWException vwex = new VWException(cause);
							retry.setCauseObj(vwex);
							
							// privatePing runs its own retry loop. If it throws, that exception
							// ends this call.
							privatePing(true);
							
							retry.sleep(PEEJBSession.RPC_CORBA_SLEEP);
						}
						else if (cause instanceof SocketTimeoutException)
						{
							if (exceptionLogger.isFinest())
								exceptionLogger.finest(m_className, m_method, " was in retry for " + retry.elapsed() + "ms.");
							// A socket timeout is not retried. It is wrapped and thrown right
							// away, after logging how long retries had run.
							throw new VWException(cause);
						}
						else
						{	
							throw new VWException(cause);
						}
					}
				}
			} while (retry.again());
	        
			// The loop ended without a successful stop, so the last recorded cause is thrown. For
			// example, if connection refusals continue for the full 180 seconds, the stored
			// VWException wrapping the refusal is thrown.
			if (!(retry.getStatus()) && (retry.getCauseObj() != null))
				throw (VWException)retry.getCauseObj();
			else
			{
				return res;
			}
		}
		finally
		{
			stopTiming(rpcName, serverTimingMsg);
		}
    }

    /**
     * Releases the service and drops the cached references and JAAS context. The checked flag is
     * left set, but getJAASContext still rebuilds because the context is null.
     */
    @Override
    public synchronized void logoff() throws VWException
    {
        String m_method = "logoff";
        
        if (m_peSvc != null)
        	m_peSvc.cleanup();
        
        cleanRefs();
        
        if (logger.isFinest())
        	logger.finest(m_className, "logoff", "zapped myJAASContext");

        m_myJAASContext = null;
    }

    /*
     * Tells whether a failed call should be retried after reconnecting.
     */
    private static boolean reConnectTest(Throwable t)
    {
    	if (t == null)
    		return false;
    	
		return (t instanceof ConnectException) ||
               ((t instanceof VWServerException) && (((VWServerException)t).getTuple().longValue() == -714276382L));
    }
    
    @Override
    public void ping() throws VWException
    {
    	// A public ping does not ask for a refreshed reference.
    	privatePing(false);
    }
    
    /*
     * Pings the server, retrying while the connection can be re-established.
     */
    private synchronized void privatePing(boolean refresh) throws VWException
    {
		RetryManager retry = new RetryManager(PEServerConnInfo.GetRPC_TIMEOUT(180000)); // default retry is for 3 minutes
		do 
	    {
			long startTime = System.nanoTime();
			try
			{
				establishPESession("pejb_ping");

				m_peSvc.invokeRPC("pejb_ping", new Object[]{
	    			checkRPCHeader(false),
	    			m_username + "," + ClientInfoUtilities.G_CLIENT_INFO});
				retry.stop();
			}
			catch (Exception ex)
			{
				if (exceptionLogger.isFinest()) exceptionLogger.throwing(m_className, "ping", ex);
				// The null check matters only for the assignment. getRealCause then exposes the
				// nested connect or server error.
				Throwable t = (ex != null) ? VWException.getRealCause(ex) : ex;
				boolean reConnect = reConnectTest(t);
				if (reConnect)
				{
					retry.sleep(RPC_CORBA_SLEEP);
					// Dropping the service makes the next establishPESession fetch a new
					// reference, because of the null check there.
					m_peSvc = null;
				}
				else
					throw new VWException(t);
			}
			finally
			{
				// Each attempt, successful or not, is recorded in the ping statistics in
				// milliseconds.
				RPCUtilities.GetDefaultRPCUtilitiesForEJB().updateStats("pejb_ping", (System.nanoTime() - startTime)/1000000);
			}
	    } while (retry.again());

		// After the loop, any cause recorded on the retry manager is thrown.
		if (retry.getCauseObj() != null)
			throw (VWException)retry.getCauseObj();
    }

    /**
     * Returns -1 for CE-only sessions. A region number of -1 on the connection point means it is
     * unknown, so it is filled once from static configuration and stored on the connection point
     * for later calls.
     */
    @Override
    public int getIsolatedRegion()
    {
	    if (forCEOnly()) return -1;
        if (this.m_connectionPoint.IsolatedRegionNumber == -1)
        {
            fetchStaticConfigInfo();
            if (m_staticInfo != null)
                this.m_connectionPoint.IsolatedRegionNumber = m_staticInfo.isolatedRegion;
        }
            
        return this.m_connectionPoint.IsolatedRegionNumber;
    }
        
    /**
     * An empty or missing user name is filled from the JAAS context, which is built if needed.
     * Otherwise the stored name is returned without any JAAS work.
     */
    @Override
    public String getUserName() throws VWException
    {
    	String m_method = "getUserName";
    	
    	if ((m_username == null) || m_username.equals(""))
        {
            getJAASContext("getUserName");
            if (StringUtils.isEmpty(m_username))
            	m_username = m_myJAASContext.getUserName();
        }
    	
        return m_username;
    }

    /**
     * Never throws. It returns "ERROR" when no connection point exists or when its toString fails.
     */
    @Override
    public String getServiceDestination()
    {
        try
        {
            if (this.m_connectionPoint == null)
                return "ERROR";
            
            return this.m_connectionPoint.toString();
        }
        catch (Exception e)
        {
        }
        return "ERROR";
    }

    @Override
    public int getSecurityType()
    {
    	// Always reports security type 1 for this session kind.
    	return 1;
    }

    @Override
    public boolean isSecurityCaseSensitive()
    {
    	// Security comparisons are always reported as case-insensitive.
    	return false;
    }

    /**
     * CE-only sessions have no PE user, so the answer is -1. Otherwise the id comes from the
     * cached static configuration, which is fetched through an RPC when it is missing.
     */
    @Override
    public long getSecurityId() throws VWException
    {
    	if (forCEOnly())
    		return -1;
    	fetchStaticConfigInfo();
    	return m_staticInfo.userId;
    }

    @Override
    public IPECommands getIPECommandsForDest(String dest) throws VWException
    {
        // The destination is ignored. Every destination is served by this same session.
        return this;
    }

    @Override
    public String getToken() throws VWException
    {
        // Packs the user, the decoded password, the CE URI and the connection point name into a
        // token that isAToken can parse again.
        return VWTokenHelper.GetToken(m_username, getPw(), m_cempUri, m_connectionPoint.Name);
    }

    @Override
    public String getServerName() throws VWException
    {
	    if (forCEOnly()) return null;
        fetchStaticConfigInfo();
        // The server name comes from static configuration. It is null for CE-only sessions.
        return m_staticInfo.NCHServerName;
    }

    @Override
    public String getDefaultDomain() throws VWException
    {
        // The default domain is always the empty string.
        return "";
    }

    /**
     * Converts parallel name and value arrays into VWField objects and asks the server to create
     * live work objects. On a first-item failure, the returned error tuples are mapped to specific
     * exceptions.
     */
    @Override
    public VWCreateLiveWOResult[] createLiveWorkObject(String[] fieldNames,
            Object[] fieldValues,
            String workflowIdentifier,
            int numberToCreate) throws VWException
    {
        String m_method = "createLiveWorkObject:" + workflowIdentifier;
        
        if (inParamLogger.isFinest())
        {
            inParamLogger.logObject(m_className,m_method,"FIELD NAMES", fieldNames);
            inParamLogger.logObject(m_className,m_method,"FIELD VALUES", fieldValues);
        }
        
        int i = 0;
        VWField[] fields = null;
        // special marker request: names and values are passed as separate fields
        if (92626==numberToCreate 
         && workflowIdentifier.startsWith("~")
         && workflowIdentifier.substring(2, 4).equals("~~") )
        {
        	// In the marker form, exactly one object is created. Names become string fields Fa0,
        	// Fa1 and so on, and values continue the index as Fb fields. For example, two names
        	// and two values produce Fa0, Fa1, Fb2, Fb3.
        	numberToCreate = 1;
            // fields reflect ONLY fields being set
            int nFields = fieldNames.length + fieldValues.length;
            fields = new VWField[nFields];

            for (i = 0; i < fieldNames.length; i++)
                fields[i] = new VWField("Fa" + Integer.toString(i), 3,fieldNames[i],false,2,false,"");
            for (int j = 0; j < fieldValues.length; j++)
            {
                Object obj = fieldValues[j];
                int fieldType = VWFieldType.getVWFieldType(obj);
                // The value field is named with the running index i, which continues from where
                // the name loop stopped.
                fields[i] = new VWField("Fb" + String.valueOf(i),  3,fieldValues[j],false,fieldType,false,"");
                i++;
            }
        }
        else if (fieldNames != null && fieldValues != null)
        {
            if ((fieldNames.length == fieldValues.length))
            {
                // a wob number is generated unless several objects are created or one is given
                boolean needWob = true;
                // A work object number is generated only when exactly one object is requested and
                // the caller did not supply one as the first field "~F_WobNum".
                if (numberToCreate != 1) 
                    needWob = false;
                else if (fieldNames[0].startsWith("~") && fieldNames[0].equals("~F_WobNum")) 
                    needWob = false;
                // With a generated number the array gets one extra slot at index 0. For example,
                // two caller fields and needWob produce three fields, and the caller fields occupy
                // indexes 1 and 2.
                fields = new VWField[fieldNames.length + (needWob?1:0)];
                
                if (needWob)
                {
                    boolean isArray = false;
                    String wobNum = VWClassFactory.GenerateWobNum(234);
                    if (logger.isFinest())
                    	logger.finest(m_className, m_method, "WobNum will be create: " + wobNum);
                    Object fieldValue = VWFieldUtility.convertFieldValue(wobNum, 2, "~F_WobNum", isArray);
                    // The generated number is passed through convertFieldValue a second time
                    // before it is set on the field.
                    Object val = VWFieldUtility.convertFieldValue(fieldValue, 2, "~F_WobNum", isArray);                        
                    fields[0] = new VWField("~F_WobNum", 3, null, false, 2, isArray, "");
                    fields[0].setValue(val,false);
                }
                
                for (i = 0; i < fieldNames.length; i++)
                {
                    // A null name stops the build at that element. The message carries the index,
                    // so with names {"A", null} the error reports element 1.
                    if (fieldNames[i] == null) 
                        throw new VWException ("vw.api.SFieldNameIsNull", "Field name is null: element={0}", new Object[]{i});
                
                	boolean isArray = false;
                    if(fieldValues[i] != null){
                    		isArray = fieldValues[i].getClass().isArray();
                    }
                    // The field type is derived from the runtime value, and array values are
                    // flagged so convertFieldValue handles them element-wise.
                    int fieldType = VWFieldType.getVWFieldType(fieldValues[i]);
                    Object fieldValue = VWFieldUtility.convertFieldValue(fieldValues[i], fieldType, fieldNames[i], isArray);
                    fields[i + (needWob?1:0)] = new VWField(fieldNames[i], 3, null, false, fieldType, isArray, "");
                    fields[i + (needWob?1:0)].setValue(fieldValue,false);
                }
            }
            else
            {
                // Mismatched array lengths are rejected before any RPC is sent.
                throw new VWException ("vw.api.SNumberofFieldNamesNotEqualNumberofFieldValues","Number of field name must equal the number of field values.");
            }
        }
        
    	VWCreateLiveWOResult[] vwRes = null; 
        try
	    {
	        // When the arrays were absent and the marker form did not apply, an empty field array
	        // is sent, and the server works from the workflow identifier alone.
	        vwRes = (VWCreateLiveWOResult[])executeRPC("pejb_createLiveWorkObject", new Object[]{m_rpcHeader, 
	        	(fields == null) ? new VWField[0] : fields,
	        	workflowIdentifier,
	        	Integer.valueOf(numberToCreate)});
	        if (vwRes == null)
	        	return null;
	    }
	    catch (Exception e)
	    {
	        // Every exception from the RPC, including VWExceptions, is wrapped in a new
	        // VWException here.
	        if (logger.isFinest()) logger.throwing(m_className, m_method, e);
	        throw new VWException(e);
	    }
    	// Only the first result is checked. Each pair of accepted tuple values maps to one
    	// specific exception, and any other failure becomes a generic VWException built from the
    	// result text.
    	int resSize = vwRes.length;
    	for(i=0 ; i < resSize ; i++){
    		if(i == 0 ){
    			if(!vwRes[i].success()){
    				long errorTuple = vwRes[i].getErrorTuple();
    				if( errorTuple == -717094909L || errorTuple == 2130660003L ){
    					throw new VWServerException("vw.api.createLiveWorkObject.DuplicatWOB","{0}", Long.valueOf(-717094909L), vwRes[i].toString());
    				}
    				else if( errorTuple == -717094906L || errorTuple == 2130660006L){
    					throw new VWServerException("vw.api.createLiveWorkObject.InvalidWOB","{0}", Long.valueOf(-717094906L), vwRes[i].toString());
    				}
    				else if( errorTuple == -717094905L || errorTuple == 2130660007L){
    					throw new VWServerException("vw.api.createLiveWorkObject.ExpiredWOB","{0}", Long.valueOf(-717094905L), vwRes[i].toString());
    				}
    				else{
    					throw new VWException("vw.api.createLiveWorkObject","Exception: {0}", vwRes[i].toString());
    				}
    			}
    		}	
    	}

        return vwRes;

    }

    @Override
    public Boolean checkVWVersion(String VWVersion) throws VWException
    {
        // Like many methods below, this one passes m_rpcHeader first so executeRPC can fill in the
        // header, and it casts the payload to the expected type.
        return (Boolean)executeRPC("pejb_checkVWVersion", new Object[]{m_rpcHeader, VWVersion});
    }

    @Override
    public Boolean deleteInjectSession(String rosterName, String sessionName) throws VWException
    {
        return (Boolean)executeRPC("pejb_deleteInjectSession", new Object[]{m_rpcHeader, rosterName, sessionName});
    }

    @Override
    public void deleteUserInfo(String userName) throws VWException
    {
        executeRPC("pejb_deleteUserInfo", new Object[]{m_rpcHeader, userName});
    }

    @Override
    public String getCurrentVersion() throws VWException
    {
	    if (forCEOnly()) return null;
        // Returns the build version held in static configuration, fetching it once if needed. It
        // is null for CE-only sessions.
        fetchStaticConfigInfo();
        return m_staticInfo.buildVersion;
    }

    @Override
    public String getFileFromServer(String fileName, int fileType) throws VWException
    {
        return (String)executeRPC("pejb_getFileFromServer", new Object[]{m_rpcHeader, fileName, Integer.valueOf(fileType)});
    }

    @Override
    public Boolean getLimitApplicationFunctionalityFlag() throws VWException
    {
        // The limited-functionality flag is always reported as false, without contacting the
        // server.
        return Boolean.FALSE;
    }

    @Override
    public Integer getQueueDepth(int viewId, boolean bBboundUserQueueDepth) throws VWException
    {
        return (Integer)executeRPC("pejb_getQueueDepth", new Object[]{m_rpcHeader, Integer.valueOf(viewId), Boolean.valueOf(bBboundUserQueueDepth)});
    }

    @Override
    public Integer getRosterCount(int viewId) throws VWException
    {
        return (Integer)executeRPC("pejb_getRosterCount", new Object[]{m_rpcHeader, Integer.valueOf(viewId)});
    }

    @Override
    public String getWorkClassXML(int workSpaceId,
        String workflowIdentifier,
        boolean bAuthorForm,
        boolean bConvert) throws VWException
    {
        return (String)executeRPC("pejb_getWorkClassXML", new Object[]{m_rpcHeader, Integer.valueOf(workSpaceId), workflowIdentifier, Boolean.valueOf(bAuthorForm), Boolean.valueOf(bConvert)});
    }

    @Override
    public void initializeAllRegions() throws VWException
    {
        executeRPC("pejb_initializeAllRegions", new Object[]{m_rpcHeader});
    }

    @Override
    public void initializeRegion(boolean bEmptyIt, int webApp) throws VWException
    {
        executeRPC("pejb_initializeRegion", new Object[]{m_rpcHeader, Boolean.valueOf(bEmptyIt), Integer.valueOf(webApp)});
    }

    @Override
    public void logMessage(int viewId,
        int loggingOption,
        String msg) throws VWException
    {
        executeRPC("pejb_logMessage", new Object[]{m_rpcHeader, Integer.valueOf(viewId), Integer.valueOf(loggingOption), msg});
    }

    @Override
    public void removeDatabase() throws VWException
    {
        executeRPC("pejb_removeDatabase", new Object[]{m_rpcHeader});
    }


    /**
     * Rejects a missing configuration, or one with no queue or no roster entries, as having no
     * online classes. A valid configuration also updates the header's workspace timestamp, if the
     * header exists.
     */
    private void verifyConfigResult() throws VWNoOnlineClassesException
    {
	VWConfigInfo[] configinfoQ = null;
	VWConfigInfo[] configinfoR = null;
	if (m_configResult != null)
	{
		configinfoQ = m_configResult.getQueueConfigs();
		configinfoR = m_configResult.getRosterConfigs();
	}

		if((m_configResult == null)
            ||(configinfoQ == null || configinfoQ.length == 0) 
            || (configinfoR == null || configinfoR.length == 0))
        {
            throw new VWNoOnlineClassesException();
        }
		if (m_rpcHeader != null)
			m_rpcHeader.wsTimeStamp = m_configResult.getWsTimeStamp();
    }
    
    @Override
    public VWConfigResult getConfigInfo(boolean refresh) throws VWException
    {
        // The server is asked only when nothing is cached or when refresh is requested. A null
        // answer keeps the previous configuration.
        if (m_configResult == null || refresh)
        {
            VWConfigResult newConfig = (VWConfigResult)executeRPC("pejb_getConfigInfo", new Object[]{m_rpcHeader});
            if (newConfig != null)
                m_configResult = newConfig;
        }
        
        // Validation runs on every call, including cached ones, so an empty configuration always
        // throws.
        verifyConfigResult();
        
        return m_configResult;
    }
    
    @Override
    public Hashtable getUserNames() throws VWException
    {
        String m_method = "getUserNames";
        // Always throws; this operation is not offered over this RPC set.
        throw new VWException("ejb.session.notImplementedEverInORB_RPCs", "ORBSession.{0}() NOT IMPLEMENTED, DEPRECATED, will not be implemented in the ORB rpc set", new Object[]{"getUserNames"});
    }

    @Override
    public Boolean recoverUser(String userName, String[] queueNames) throws VWException
    {
    	String queueNamesAsString = Logger.asString(queueNames);
        String m_method = "recoverUser:" + userName + ":" + queueNamesAsString;

        // A null user name is rejected before any RPC is sent.
        if (userName == null)
        {
            if (exceptionLogger.isFinest())
            	exceptionLogger.severe(m_className, m_method,  "NULL userName!!!");
            VWException vwex = new VWException ("ejb.session.recoverUser.invalidUserName", "API recoverUser provides invalid null userName!");
            throw vwex;
        }
        int nQueues = (queueNames == null) ? 0 : queueNames.length;
        // At least one queue is required, and none may be null. For example, {"Q1", null} and an
        // empty array are both rejected with the queue names in the message.
        boolean OK = nQueues > 0;
        for (int i=0; (i<nQueues) && OK; ++i)
        {
        	if (queueNames[i] == null)
        		OK = false;
        }
        if (!OK)
        {
            if (exceptionLogger.isFinest())
            	exceptionLogger.severe(m_className, m_method,  "NULL queueNames..");
            VWException vwex = new VWException ("ejb.session.recoverUser.invalidQueueNames", 
            		"API recoverUser provides invalid null queue names.  Given queue names={0}", new Object[] {queueNamesAsString});
            throw vwex;
        }
        
        // Only validated input reaches the server.
        return (Boolean)executeRPC("pejb_recoverUser", new Object[]{m_rpcHeader, userName, queueNames});
    }

    @Override
    public String[] getQueueNames(boolean includeSystemQueues, boolean ignoreSecurity) throws VWException
    {
        return (String[])executeRPC("pejb_getQueueNames", new Object[]{m_rpcHeader, Boolean.valueOf(includeSystemQueues), Boolean.valueOf(ignoreSecurity)});
    }

    @Override
    public String[] getRosterNames(boolean ignoreSecurity) throws VWException
    {
        return (String[])executeRPC("pejb_getRosterNames", new Object[]{m_rpcHeader, Boolean.valueOf(ignoreSecurity)});
    }

    @Override
    public String[] getWorkClassNames(boolean ignoreSecurity, String baseWorkClassName) throws VWException
    {
        return (String[])executeRPC("pejb_getWorkClassNames", new Object[]{m_rpcHeader, Boolean.valueOf(ignoreSecurity), baseWorkClassName});
    }

    @Override
    public VWConfigInfo[] getWorkClassIdConfig(int classId, String className) throws VWException
    {
        return (VWConfigInfo[])executeRPC("pejb_getWorkClassIdConfig", new Object[]{m_rpcHeader, Integer.valueOf(classId), className});
    }

    @Override
    public VWAttributeInfo getAttributes(int nFlag) throws VWException
    {
        return (VWAttributeInfo)executeRPC("pejb_getAttributes", new Object[]{m_rpcHeader, Integer.valueOf(nFlag)});
    }

    @Override
    public VWProcess getProcess(int workSpaceId,
        int workClassId,
        String workflowNumber) throws VWException
    {
        return (VWProcess)executeRPC("pejb_getProcess", new Object[]{m_rpcHeader, Integer.valueOf(workSpaceId), Integer.valueOf(workClassId), workflowNumber});
    }

    @Override
    public String[] getLogNames() throws VWException
    {
        return (String[])executeRPC("pejb_getLogNames", new Object[]{m_rpcHeader});
    }

    @Override
    public String[] getQueueOperations(String queueName) throws VWException
    {
        return (String[])executeRPC("pejb_getQueueOperations", new Object[]{m_rpcHeader, queueName});
    }

    @Override
    public VWField[] getNewWorkObjectFields(String rosterName) throws VWException
    {
        String m_method = "getNewWorkObjectFields";
        throw new VWException("ejb.session.notImplementedEverInORB_RPCs", "ORBSession.{0}() NOT IMPLEMENTED, DEPRECATED, will not be implemented in the ORB rpc set", new Object[]{"getNewWorkObjectFields"});
    }

    @Override
    public VWQueryResults fetch(int viewId,
        int queryType,
        int resultType,
        int maxNumToReturn,
        String indexName,
        Object[] minValues,
        Object[] maxValues,
        int queryFlags,
        String preFilterSQL,
        Object[] substitutionValues,
        VWWorkRecord startRecord,
        double rpUniqueId,
        boolean userBoundQuery,
        String name,
        int workBasketId,
        String sortColumn,
        String[] filterNames) throws VWException
    {
    	// Arguments are sent in the exact order the server's "pejb_fetch" expects. Primitives are
    	// boxed because the RPC takes an Object array.
    	return (VWQueryResults)executeRPC("pejb_fetch", new Object[]{m_rpcHeader, 
    			Integer.valueOf(viewId),
    			Integer.valueOf(queryType),
    			Integer.valueOf(resultType),
    			Integer.valueOf(maxNumToReturn), 
    			indexName, 
    			minValues, 
    			maxValues, 
    			Integer.valueOf(queryFlags), 
    			preFilterSQL, 
    			substitutionValues,
    			startRecord,
    			Double.valueOf(rpUniqueId),
    			Boolean.valueOf(userBoundQuery),
    			name, 
    			Integer.valueOf(workBasketId),
    			sortColumn, 
    			filterNames});
    }

    @Override
    public Integer fetchCount(int viewId,
        int queryType,
        int resultType,
        String indexName,
        Object[] minValues,
        Object[] maxValues,
        int queryFlags,
        String preFilterSQL,
        Object[] substitutionValues,
        boolean userBoundQuery,
        String name,
        int workBasketId,
        String sortColumn,
        String[] theQueueFilter) throws VWException
    {
        // Takes the same query arguments as fetch without the paging ones, and returns only a
        // count.
        return (Integer)executeRPC("pejb_fetchCount", new Object[]{m_rpcHeader, 
        		Integer.valueOf(viewId),
        		Integer.valueOf(queryType),
        		Integer.valueOf(resultType),
        		indexName,
        		minValues,
        		maxValues,
        		Integer.valueOf(queryFlags),
        		preFilterSQL,
        		substitutionValues,
        		Boolean.valueOf(userBoundQuery),
        		name,
        		Integer.valueOf(workBasketId),
        		sortColumn,
        		theQueueFilter});
    }

    /*
     * Runs directly against the CE instead of through an RPC.
     */
    @Override
    public synchronized VWSecurityQueryResults fetchUserList(
    	    int maxNumToReturn,
    	    int queryType,
    	    String startRecord,
    	    String searchPattern, 
    	    String domain,
    	    int searchType,
    	    int sortType,
    	    long argFlag) throws VWException
    {    
    	String m_method = "fetchUserList";
    	
    	startTiming("fetchUserList");
    	
        CEAPIFetchUserList oful = null;
        // The transient map is null after deserialization, so it is recreated before use.
        if (ofulArray == null)
            ofulArray = new HashMap<String, CEAPIFetchUserList>(10);

        try
        {
            getJAASContext("fetchUserList"); 
            
            // Removing the saved state claims it for this call. A finished query is not put back,
            // so its state is released.
            if (startRecord != null)
            	oful = ofulArray.remove(startRecord);
            
            if (oful == null)
            {
                // A fresh query is used when there is no token or the token is unknown. Only in
                // that case do the search arguments and tenant id take effect.
                oful = new CEAPIFetchUserList(this.m_cempUri,
                		maxNumToReturn,
                		queryType,
                		searchPattern,
                		domain, 
                		searchType,
                		sortType,
                		argFlag,
                		this.getTenantId());
            }

            VWSecurityQueryResults myQueryResults = (VWSecurityQueryResults)J2EEUtil.getInstance().doAs(m_myJAASContext.getSubject(), oful);

            // Another page remains. The token, which is newly generated for a first page, is
            // returned as lastRecord and the query state is kept under it.
            if (!myQueryResults.queryIsOver)
            {
            	if (startRecord == null)
            		startRecord = VWUUID.randomUUID().toString();
                
                myQueryResults.lastRecord = startRecord;
                // keep the state for the next page
                ofulArray.put(startRecord, oful);
            	if (logger.isFinest())
            		logger.finest(m_className, "fetchUserList", "fetchUserList state saved in oful["+startRecord+"] oful=("+oful+")");
                // drop expired saved states
                Set<String> keys = ofulArray.keySet();
                if (keys != null)
                {
                	String[] sKeys = keys.toArray(new String[0]);
                	for (String s : sKeys)
                	{
                		CEAPIFetchUserList o1 = ofulArray.get(s);
                		if (o1.expired())                		
                			ofulArray.remove(s);
                	}
                }
            }
            logger.exiting(m_className, "fetchUserList");
            return myQueryResults;
        }
        catch(Exception e)
        {
            throw new VWException(e);
        }
		finally
		{
			stopTiming("fetchUserList", null);
		}
    }

    @Override
    public Boolean getLoggingState(int viewId,
        int loggingOption) throws VWException
    {
        String m_method = "getLoggingState";
        // Always throws; logging state cannot be queried over this RPC set.
        throw new VWException("ejb.session.notImplementedEverInORB_RPCs", "ORBSession.{0}() NOT IMPLEMENTED, DEPRECATED, will not be implemented in the ORB rpc set", new Object[]{"getLoggingState"});
    }

    @Override
    public Object[] getLockStatus(int viewId,
        int queryType,
        VWWorkObjectID[] workObjectIds,
        boolean throwException,
        boolean userBoundQuery) throws VWException
    {
        // With no ids, an empty array is returned and the server is not contacted.
        if (workObjectIds == null || workObjectIds.length == 0) 
            return new Object[0];

        return (Object[]) executeRPC("pejb_getLockStatus", new Object[]{m_rpcHeader,
        		Integer.valueOf(viewId),
        		Integer.valueOf(queryType),
        		workObjectIds,
        		Boolean.valueOf(throwException),
        		Boolean.valueOf(userBoundQuery)});
    }

    @Override
    public Object[] unlockSave(int viewId,
        int queryType,
        VWWorkObjectID[] workObjectIds,
        int saveType,
        VWField[][] fieldValues,
        boolean bindAll,
        String userToBind,
        String exception,
        String exceptionDescription,
        boolean isExceptionMap,
        boolean unlockAll,
        boolean dispatchAll,
        boolean throwException,
        boolean userBoundQuery) throws VWException
    {
		// Delegates to unlockSaveEx with no case object batch, so both methods share one RPC.
		return unlockSaveEx(viewId, queryType, workObjectIds, saveType, fieldValues, null, bindAll, userToBind, exception, exceptionDescription, isExceptionMap, unlockAll, dispatchAll, throwException, userBoundQuery);
    }

    @Override
    public Object[] unlockSaveEx(int viewId,
            int queryType,
            VWWorkObjectID[] workObjectIds,
            int saveType,
            VWField[][] fieldValues,
            VWCaseObjectBatch caseObjectBatch,
            boolean bindAll,
            String userToBind,
            String exception,
            String exceptionDescription,
            boolean isExceptionMap,
            boolean unlockAll,
            boolean dispatchAll,
            boolean throwException,
            boolean userBoundQuery) throws VWException
        {
            
        	// A null id array is an error here, unlike getLockStatus, which returns an empty
        	// result instead.
        	if (workObjectIds == null) 
                throw new VWException ("ejb.session.unlockSaveNoWork", "No Work Objects to process");

            return (Object[]) executeRPC("pejb_unlockSave", new Object[] {m_rpcHeader,
                    Integer.valueOf(viewId),
                    Integer.valueOf(queryType),
                    workObjectIds,
                    Integer.valueOf(saveType),
                    fieldValues,
                    caseObjectBatch,
                    Boolean.valueOf(bindAll),
                    userToBind,
                    exception,
                    exceptionDescription,
                    Boolean.valueOf(isExceptionMap),
                    Boolean.valueOf(unlockAll),
                    Boolean.valueOf(dispatchAll),
                    Boolean.valueOf(throwException),
                    Boolean.valueOf(userBoundQuery)});
        }

    @Override
    public Boolean inject(String rosterName,
        VWField[][] fieldValues,
        String[] rosterNames,
        String sessionName,
        String transactionName) throws VWException
    {
        String m_method = "inject";
        // Always throws; injection is not available over this RPC set.
        throw new VWException("ejb.session.notImplementedEverInORB_RPCs", "ORBSession.{0}() NOT IMPLEMENTED, DEPRECATED, will not be implemented in the ORB rpc set", new Object[]{"inject"});
    }

    @Override
    public VWInjectInfo getInjectSessionInfo(String rosterName,
        String sessionName,
        boolean nextName) throws VWException
    {
        String m_method = "getInjectSessionInfo";
        // Always throws, like inject.
        throw new VWException("ejb.session.notImplementedEverInORB_RPCs", "ORBSession.{0}() NOT IMPLEMENTED, DEPRECATED, will not be implemented in the ORB rpc set", new Object[]{"getInjectSessionInfo"});
    }

    /**
     * Creates and returns a VWField array corresponding to a new step element
     * for the specified work class.
     *
     * @param  workClassName  The name of the work class.
     * @param  returnWobNum   Whether to return the wob number.
     * @return The new step element fields.
     */
    @Override
    public VWField[] getNewStepElement(String workClassName, boolean returnWobNum) throws VWException
    {
        // A null work class name is rejected before any RPC is sent.
        if (workClassName == null) 
        	throw new VWException ("ejb.session.getNewStepElementWorkClassNULL", "WorkClass is null");
        
        return (VWField[])executeRPC("pejb_getNewStepElement", new Object[]{m_rpcHeader, workClassName, Boolean.valueOf(returnWobNum)});
    }

    @Override
    public Object[] saveNewStepElement(VWField[] fieldValues,
        String workClassName,
        int workspaceId,
        VWField[] initialfieldValues) throws VWException
    {
        if (workClassName == null) 
        	throw new VWException ("ejb.session.SaveNewStepElementWorkClassNULL", "WorkClass name is null");
        
        // Drops runtime fields whose names start with "*F_" and fields of type 0. For example,
        // {"*F_Lock", "A" of type 0, "B" of type 2} keeps only B.
        int nFields = (fieldValues == null) ? 0 : fieldValues.length;
        ArrayList<VWField> v = new ArrayList<VWField>(nFields);

        if (nFields > 0)
        {
            for (VWField f : fieldValues)
                // get rid of RPCs runtime fields and null fields
                if (!f.getName().startsWith("*F_") && (f.getType() != 0))
                	v.add(f);
        }

        // A null input becomes an empty array, so the server never receives null fields.
        fieldValues = v.toArray(new VWField[0]);

        nFields = (initialfieldValues == null) ? 0 : initialfieldValues.length;
        v.clear();
        
        if (nFields > 0)
        {
            for (VWField f: initialfieldValues)
                // get rid of RPCs runtime fields and null fields
                if (!f.getName().startsWith("*F_") && (f.getType() != 0))
                {  
                    // Each kept initial field has its value set again with the same value before
                    // it is sent.
                    f.setValue(f.getValue(), false);
                	v.add(f);
                }
        }
        
        initialfieldValues = v.toArray(new VWField[0]);
        
        return (Object[])executeRPC("pejb_saveNewStepElement", new Object[]{m_rpcHeader, fieldValues, workClassName, Integer.valueOf(workspaceId), initialfieldValues});
    }


    @Override
    public VWField[] getNewStepFromVWVersion(String vwversion) throws VWException
    {
        // A null version string is rejected before any RPC is sent.
        if (vwversion == null) 
        	throw new VWException ("ejb.session.getNewStepFromVWVersionNullVersion", "VW Version string is null");

        return (VWField[])executeRPC("pejb_getNewStepFromVWVersion", new Object[]{m_rpcHeader, vwversion});
    }

    @Override
    public Object[] getWorkElementFields(int viewId,
        int queryType,
        VWWorkObjectID[] workObjectId,
        int resultForm,
        boolean lock,
        boolean overrideLock,
        boolean userBoundQuery,
        int queryFlags,
        int theObjects) throws VWException
    {
    	// No ids means an empty result, with no server call.
    	if ((workObjectId == null) || (workObjectId.length == 0))
            return new Object[0];

    	return (Object[])executeRPC("pejb_getWorkElementFields", new Object[]{m_rpcHeader,
    			Integer.valueOf(viewId),
    			Integer.valueOf(queryType),
    			workObjectId,
    			Integer.valueOf(resultForm),
    			Boolean.valueOf(lock),
    			Boolean.valueOf(overrideLock),
    			Boolean.valueOf(userBoundQuery),
    			Integer.valueOf(queryFlags),
    			Integer.valueOf(theObjects)});
    }

    @Override
    public Hashtable getIndexFields(String queueName) throws VWException
    {
        return (Hashtable)executeRPC("pejb_getIndexFields", new Object[]{m_rpcHeader, queueName});
    }

    @Override
    public String[] getExposedFields(String queueName) throws VWException
    {
        return (String[])executeRPC("pejb_getExposedFields", new Object[]{m_rpcHeader, queueName});
    }

    @Override
    public Object[] terminateWorkObject(int viewId,
        int queryType,
        VWWorkObjectID[] workObjectIds,
        boolean throwException,
        boolean userBoundQuery) throws VWException
    {
        // A null id array is rejected; an empty array is still sent to the server.
        if (workObjectIds == null) 
        	throw new VWException ("ejb.session.terminateWorkObjectNoWork", "No Work Objects to process");

        return (Object[])executeRPC("pejb_terminateWorkObject", new Object[]{m_rpcHeader,
        		Integer.valueOf(viewId),
        		Integer.valueOf(queryType),
        		workObjectIds,
        		Boolean.valueOf(throwException),
        		Boolean.valueOf(userBoundQuery)});
    }

    @Override
    public Object[] deleteWorkObject(int viewId,
        int queryType,
        VWWorkObjectID[] workObjectIds,
        boolean overrideLock,
        boolean force,
        boolean throwException,
        boolean userBoundQuery) throws VWException
    {
        // Same rule as terminateWorkObject: null is rejected, and empty is forwarded.
        if (workObjectIds == null) 
        	throw new VWException ("ejb.session.deleteWorkObjectNoWork", "No Work Objects to process");

        return (Object[])executeRPC("pejb_deleteWorkObject", new Object[]{m_rpcHeader,
        		Integer.valueOf(viewId),
        		Integer.valueOf(queryType),
        		workObjectIds,
        		Boolean.valueOf(overrideLock),
        		Boolean.valueOf(force),
        		Boolean.valueOf(throwException),
        		Boolean.valueOf(userBoundQuery)});
    }

    @Override
    public void setSystemWideConfig(VWSystemWideInfo sysInfo) throws VWException
    {
		executeRPC("pejb_setSystemWideConfig", new Object[]{m_rpcHeader, sysInfo});
    }			

    @Override
    public VWSystemWideInfo getSystemWideConfig() throws VWException
    {
        return (VWSystemWideInfo)executeRPC("pejb_getSystemWideConfig", new Object[]{m_rpcHeader});
    }

    @Override
    public Hashtable fetchServerConfiguration(String[] keyList) throws VWException
    {
        return (Hashtable)executeRPC("pejb_fetchServerConfiguration", new Object[]{m_rpcHeader, keyList});
    }

    /**
     * Gets the security domains from the CE URI that this 
     * session is logged into, directly instead of through an RPC.
     */
    @Override
    public synchronized VWSecurityDomain[] fetchSecurityDomains() throws VWException
    {    
    	// Runs a CEAPI action as the JAAS subject rather than an RPC. Every failure is wrapped as
    	// a VWException, and timing is always stopped.
    	String m_method = "fetchSecurityDomains";
    	startTiming("fetchSecurityDomains");
        
    	try
    	{
	        VWSecurityDomain[] securityDomains = null;
	
	        CEAPIFetchSecurityDomains ofsd = null;
	   
	        try
	        {
	        	getJAASContext("fetchSecurityDomains"); 
	    		
		        ofsd = new CEAPIFetchSecurityDomains(this.m_cempUri);
		        if (logger.isFinest())
		        	logger.finest(m_className, "fetchSecurityDomains", "doing as " + m_myJAASContext.getUserName());
		        securityDomains = (VWSecurityDomain[])
		        	J2EEUtil.getInstance().doAs(m_myJAASContext.getSubject(), ofsd);
		        logger.exiting(m_className, "fetchSecurityDomains");
		        if (logger.isFinest() && (securityDomains != null))
		        {
		            logger.finest(m_className, "fetchSecurityDomains", "Security Domains:\n");
		            for(int i = 0; i < securityDomains.length; i++)
		                logger.finest(m_className, "fetchSecurityDomains", securityDomains[i].toString() + "\n");
		        }
		        return securityDomains;
	        }
	        catch(Exception e)
	        {
				throw new VWException(e);
	        }
    	}
    	finally
    	{
    		stopTiming("fetchSecurityDomains", null);
    	}
    }

    @Override
    public void saveUserInfo(VWEnvironmentData theUserInfo) throws VWException
    {
        // A null record is ignored, without a server call or an error.
        if (theUserInfo == null) 
        	return;
        executeRPC("pejb_saveUserInfo", new Object[]{m_rpcHeader, theUserInfo});
    }

    @Override
    public VWEnvironmentData[] fetchUserInfo(String[] theUserNameList) throws VWException
    {
        // A null name list is an error, while an empty list is forwarded to the server.
        if (theUserNameList == null)
        	throw new VWException ("ejb.session.fetchUserInfo.nullParam", "API fetchUserInfo has null parameter");
            
        return (VWEnvironmentData[])executeRPC("pejb_fetchUserInfo", new Object[]{m_rpcHeader, theUserNameList});
    }

    @Override
    public VWSystemConfigInfo getSystemConfigInfo(int productId) throws VWException
    {
    	return (VWSystemConfigInfo)executeRPC("pejb_getSystemConfigInfo", new Object[]{m_rpcHeader, Integer.valueOf(productId)});
    }

    @Override
    public VWParticipant[] convertSecurityIdstoNames(Long[] ids) throws VWException
    {
        return (VWParticipant[])executeRPC("pejb_convertSecurityIdstoNames", new Object[]{m_rpcHeader, ids});
    }

    /**
	 * Key for the name-to-id cache, qualified by the connection point.
     */
    private String getKeyForNameCache(String name)
    {
    	// Cache keys add the connection point, so the same name on two connection points is cached
    	// separately. For example, "userA" becomes "userA@" followed by the connection point text.
    	return name + "@" + this.m_connectionPoint.toString();
    }

    /**
	 * Converts the names to ids, using the cache first and asking the server
	 * only for the names not found there.
     */
    @Override
    public Long[] convertSecurityNamestoIds(String[] names, boolean assignId) throws VWException
    {
		final String USTR_NONE = "(NONE)";
		final String USTR_ANYONE = "(ANYONE)";
		final String USTR_SERVICE = "ServiceProcess:System:System";
		final String USTR_INTERNAL_USER = "(INTERNAL USER)";
    	final Long USER_NONE = Long.valueOf(0);
    	final Long USER_ANYONE = Long.valueOf(1);
    	final Long USER_SERVICE_PROCESS = Long.valueOf(5);
    	final Long USER_USER_DEFAULTS =  Long.valueOf(7);

    	final String m_method = "convertSecurityNamesToIds:" + Logger.asString(names);

    	int nNames = (names == null) ? 0 : names.length;
    	
    	Long[] res = new Long[nNames]; // one result per given name
    	
    	ArrayList<String> vNames = new ArrayList<String>(nNames);
    	// vPos[k] records where in res the k-th name sent to the server belongs. The server's
    	// answers are then matched by position.
    	int[] vPos = new int[nNames]; // positions in res of the names asked from the server
       	
    	int k = 0;
        for (int i=0; i<nNames; ++i)
        {
        	String aUserName = names[i];
            // These four fixed names never reach the cache or the server.
            if (USTR_NONE.equals(aUserName))
            	res[i] = USER_NONE;
            else if (USTR_ANYONE.equals(aUserName))
            	res[i] = USER_ANYONE;
            else if (USTR_SERVICE.equals(aUserName))
            	res[i] = USER_SERVICE_PROCESS;
            else if (USTR_INTERNAL_USER.equals(aUserName))
            	res[i] = USER_USER_DEFAULTS;
            else
            {
				Long l = null;
            	TTLObject lTTL = gNamesToIds.get(getKeyForNameCache(aUserName));
            	if (lTTL != null)
            	{
            		l = (Long)lTTL.getObject();
            		// A cached entry that holds no id is removed, and the name is resolved again
            		// by the server.
            		if (l == null)
            		{
            			gNamesToIds.remove(getKeyForNameCache(aUserName));
            		}
            	}
            	if (l == null)
            	{
            		// For example, names {"(NONE)", "u1", "u2"} with u1 cached as 42 give res {0,
            		// 42, null}, vNames {u2} and vPos {2}.
            		vNames.add(names[i]);
            		vPos[k++] = i; 
            		res[i] = null;
            	}
            	else
            	{
            		res[i] = l;
            	}
            }
        }
        
		if (nLogger.isFinest())
			nLogger.finest(m_className, m_method, "Found:" + Logger.asString(res));

        // When every name resolves locally, no RPC is made.
        int nNames2Check = vNames.size();
		if (nNames2Check > 0)
		{
			String[] realNames = vNames.toArray(new String[0]); // make an array of names to ask
			Long[] resIntArr = (Long[])executeRPC("pejb_convertSecurityNamestoIds",
					new Object[]{m_rpcHeader, realNames, Boolean.valueOf(assignId)});
			
			nLogger.finest(m_className, m_method, "From Server, " + Logger.asString(realNames) + "=" + Logger.asString(resIntArr));
			
			int nItems = (resIntArr == null) ? 0 : resIntArr.length;
			// Continuing the example, the server answer {77} sets res[2] to 77 and caches "u2"
			// with 77. Answers beyond the names sent are ignored through the pos bound.
			for (int j=0; j<nItems; ++j)
			{
				int pos = vPos[j]; // position in returned array
				Long theId = resIntArr[j];
				if (pos < nNames)
					res[pos] = theId;
                // Null ids are cached too. A later lookup finds the entry empty, removes it and
                // asks the server again.
                gNamesToIds.put(this.getKeyForNameCache(realNames[j]), new TTLObject(theId, MYCACHE_TTLPROP));
			}
        }
		
		if (nLogger.isFinest())
			nLogger.finest(m_className, m_method, Logger.asString(res));
		
		return res;
      }

    /**
     * This method transfers the system config information to the target system.
     */
    @Override
    public VWTransferResult transfer(VWSystemConfigInfo systemConfig,
        VWWorkflowDefinition wflDefinition,
        String theWFDocKey,
        boolean theLinked,
        boolean theMakeNewWorkSpace,
        int productId) throws VWException
    {
        // A workflow definition selects a workflow transfer sent as XML. Otherwise the system
        // configuration is transferred. A server timeout in either case becomes a "processing,
        // check back later" error.
        try
        {
            // If wflDefinition is specified, this is a workflow transfer, otherwise this is
            // a configuration transfer
            if (wflDefinition != null)
            {
                String wflDefinitionAsXML;
                // A missing document key is sent as two quote characters rather than null.
                if (theWFDocKey == null)
                	theWFDocKey = "\"\"";

                wflDefinitionAsXML = wflDefinition.AsXMLString();
                return (VWTransferResult)executeRPC("pejb_transferWorkflow", new Object[]{m_rpcHeader, 
                		wflDefinitionAsXML, 
                		theWFDocKey,
                		Boolean.valueOf(theLinked),
                		Boolean.valueOf(theMakeNewWorkSpace),
                		this.m_connectionPoint.Name});
            }
            else
            {
            	VWTransferResult res = (VWTransferResult)executeRPC("pejb_transferConfig", new Object[]{m_rpcHeader, systemConfig, Boolean.valueOf(theMakeNewWorkSpace)});
            	        				
            	// config changed, refetch the static configuration next time
            	this.m_staticInfo = null;
            	
            	return res;
            }
        }
        catch (VWORBTimeoutException vwexx)
        {
            VWException newVWEx = new VWException("ejb.session.TransferInProgress", "The system is processing the request.  However, it is taking longer than expected.   Please check back later for the result.");
            newVWEx.setCause(vwexx.getCause());
            throw newVWEx;
        }
    }

    @Override
    public VWTransferResult transferWorkflowCollection(String wfCollectionStr,
        String theWFDocKey,
        boolean theLinked,
        boolean theMakeNewWorkSpace) throws VWException
    {
        // A null collection returns null without a server call. A missing document key is replaced
        // the same way as in transfer.
        try
        {
            // If wfCollectionStr is null, just return.
            if (wfCollectionStr == null)
                return null;
            if (theWFDocKey == null)
            	theWFDocKey = "\"\"";

            return (VWTransferResult)executeRPC("pejb_transferWorkflowCollection", new Object[]{m_rpcHeader, 
            		wfCollectionStr, 
            		theWFDocKey,
            		Boolean.valueOf(theLinked),
            		Boolean.valueOf(theMakeNewWorkSpace),
            		this.m_connectionPoint.Name});
        }
        catch (VWORBTimeoutException vwexx)
        {
            VWException newVWEx = new VWException("ejb.session.TransferInProgress", "The system is processing the request.  However, it is taking longer than expected.   Please check back later for the result.");
            newVWEx.setCause(vwexx.getCause());
            throw newVWEx;
        }
    }

    /** 
     * Gets the Roster Definition.
     *
     * @param  rosterName  The name of the Roster that will be returned.
     *
     * @return  The Roster Definition.
     *
     * @exception  VWException  An error occured. See exception test for details.
     */
    @Override
    public VWRosterDefinition getRosterDefinition(String rosterName) throws VWException
    {
        return (VWRosterDefinition)executeRPC("pejb_getRosterDefinition", new Object[]{m_rpcHeader, rosterName});
    }

    @Override
    public VWQueueDefinition getQueueDefinition(String queueName) throws VWException
    {
        return (VWQueueDefinition)executeRPC("pejb_getQueueDefinition", new Object[]{m_rpcHeader, queueName});
    }
    
    @Override
    public VWLogDefinition getLogDefinition(String logName) throws VWException
    {
    	return (VWLogDefinition)executeRPC("pejb_getLogDefinition", new Object[]{m_rpcHeader, logName});
    }

    @Override
    public void doReject(int viewId,
        int queryType,
        VWWorkObjectID workObjectId,
        int saveType) throws VWException
    {
        String m_method = "doReject";
        // Always throws; reject is not implemented here.
        throw new VWException("ejb.session.notImplemented", "{0} NOT IMPLEMENTED", new Object[]{"doReject"});
    }

    @Override
    public void doReassign(int viewId,
        int queryType,
        VWWorkObjectID workObjectId,
        int saveType,
        String domainName,
        String participantName,
        boolean delegateFlag,
        String queueName,
        VWField[] fieldValues,
        String exception,
        String exceptionDescription,
        boolean isExceptionMap,
        boolean throwException,
        boolean userBoundQuery,
        long argFlag) throws VWException
    {
        // Only the work object id is required. Every other argument is forwarded as given,
        // including nulls.
        if (workObjectId == null) 
            throw new VWException ("ejb.session.doReassignNoWork", "No Work Objects to process");
        
		executeRPC("pejb_doReassign", new Object[]{m_rpcHeader, 
				Integer.valueOf(viewId),
				Integer.valueOf(queryType),
				workObjectId,
				Integer.valueOf(saveType),
				domainName,
				participantName,
				Boolean.valueOf(delegateFlag),
				queueName,
				fieldValues,
				exception,
				exceptionDescription,
				Boolean.valueOf(isExceptionMap),
				Boolean.valueOf(throwException),
				Boolean.valueOf(userBoundQuery),
				Long.valueOf(argFlag)});
}

    @Override
    public void doReturn(int viewId,
        int queryType,
        VWWorkObjectID workObjectId,
        int saveType,
        VWField[] fieldValues,
        String exception,
        String exceptionDescription,
        boolean isExceptionMap,
        boolean throwException,
        boolean userBoundQuery) throws VWException
    {
        if (workObjectId == null) 
        	throw new VWException ("ejb.session.doReturn", "No Work Objects to process");
        
        // Null exception texts are sent as empty strings.
        if (exception == null)
            exception = "";
        if (exceptionDescription == null)
            exceptionDescription = "";
            
        executeRPC("pejb_doReturn", new Object[]{m_rpcHeader, 
        		Integer.valueOf(viewId),
        		Integer.valueOf(queryType),
        		workObjectId,
        		Integer.valueOf(saveType),
        		fieldValues,
        		exception,
        		exceptionDescription,
        		Boolean.valueOf(isExceptionMap),
        		Boolean.valueOf(throwException),
        		Boolean.valueOf(userBoundQuery)});
    }

    @Override
    public VWQueueStats getQueueStatistics(int viewId,
        Date startTime,
        Date endTime,
        int timeUnits) throws VWException
    {
    	// Statistics use the caller's view, time window and unit, passed through unchanged.
    	return (VWQueueStats)executeRPC("pejb_getQueueStatistics", new Object[]{m_rpcHeader, Integer.valueOf(viewId), startTime, endTime, Integer.valueOf(timeUnits)});
    }

    @Override
    public VWRosterStats getRosterStatistics(int viewId,
        Date startTime,
        Date endTime,
        int timeUnits) throws VWException
    {
    	return (VWRosterStats)executeRPC("pejb_getRosterStatistics", new Object[]{m_rpcHeader, Integer.valueOf(viewId), startTime, endTime, Integer.valueOf(timeUnits)});
    }

    /*
     * Checks group membership directly against the CE instead of through an RPC.
     * The system groups are mapped to their configured names first.
     */
    @Override
    public synchronized Boolean isMemberOfGroup(
    							String groupName,
    							String domainName,
    							long rpcArgFlag) throws VWException
    {
    	String m_method = "isMemberOfGroup";

    	startTiming("isMemberOfGroup");
    	
    	if (logger.isFinest())
            logger.finest(m_className, "isMemberOfGroup", m_username + " a member of " + groupName + "?");

    	getJAASContext("isMemberOfGroup"); 
    	
        String groupToSearchFor = groupName;
        // When static configuration cannot be loaded, the placeholder name itself is searched.
        if(groupName.equals("SysConfigG"))
        {
        	fetchStaticConfigInfo();
            if (m_staticInfo != null)
                groupToSearchFor = m_staticInfo.mappedSysConfigG;
            if (logger.isFinest())
                logger.finest(m_className, "isMemberOfGroup", "substituting " + groupToSearchFor + " for SysConfigG");
        }
        if(groupName.equals("SysAdminG"))
        {
        	fetchStaticConfigInfo();
            if (m_staticInfo != null)
                groupToSearchFor = m_staticInfo.mappedSysAdminG;
            if (logger.isFinest())
                logger.finest(m_className, "isMemberOfGroup", "substituting " + groupToSearchFor + " for SysAdminG");
        }

        try
        {
	        CEAPIIsMemberOfGroup oimog = new CEAPIIsMemberOfGroup(
	                this.m_cempUri,
	                groupToSearchFor,
	                domainName,
	                m_username,
	                rpcArgFlag);
			
	        // Any failure, including a CE error, is wrapped as a VWException, and timing stops in
	        // the finally block.
	        Boolean isMember = (Boolean)J2EEUtil.getInstance().doAs(m_myJAASContext.getSubject(), oimog);
			
	        if (logger.isFinest())
	            logger.finest(m_className, "isMemberOfGroup", m_username + " is " + (isMember.booleanValue()?"":"NOT") + " a member of " + groupToSearchFor);
			
			logger.exiting(m_className, "isMemberOfGroup");
			
	        return isMember;
        }
        catch(Exception e)
        {
        	throw new VWException(e);
        }
        finally
        {
    		stopTiming("isMemberOfGroup", null);
        }
    }

    /**
     * Runs directly against the CE instead of through an RPC.
     */
    @Override
    public synchronized Boolean[] fetchIsGroup(String[] names) throws VWException
    {
    	String m_method = "fetchIsGroup";

    	startTiming("fetchIsGroup");
    	
        Boolean[] myResults = null;
        try
        {
            getJAASContext("fetchIsGroup"); 
            
            CEAPIFetchIsGroup ofig = new CEAPIFetchIsGroup(this.m_cempUri, names);
            if (logger.isFinest())
            	logger.finest(m_className, "fetchIsGroup", "doing as " + m_myJAASContext.getUserName());
            myResults = (Boolean[])J2EEUtil.getInstance().doAs(m_myJAASContext.getSubject(), ofig);
            logger.exiting(m_className, "fetchIsGroup");
            return myResults;
        }
        catch(Exception e)
        {
            throw new VWException(e);
        }
		finally
		{
			stopTiming("fetchIsGroup", null);
		}
    }

    /**
     * checks the list of attachments to determine whether each is referenced.
     */
    @Override
    public Boolean[] fetchAttachmentIsReferenced(VWAttachment[] theAttachments) throws VWException
    {
        // The attachments are sent as-is, and the answer holds one flag per attachment as the
        // server returns it.
        return (Boolean[])executeRPC("pejb_fetchAttachmentIsReferenced", new Object[]{m_rpcHeader, theAttachments});
    }

    /**
     * fetches the work items that reference the given attachment.
     */
    @Override
    public VWQueryResults fetchAttachmentIsReferencedBy(VWAttachment theAttachment,
    		int theLimit,
    		int workClassId,
    		String wobNum) throws VWException
    {
        return (VWQueryResults)executeRPC("pejb_fetchAttachmentIsReferencedBy", new Object[]{m_rpcHeader, theAttachment, Integer.valueOf(theLimit), Integer.valueOf(workClassId), wobNum});
    }

    @Override
    public VWParticipantList fetchRoleParticipants(String roleName, String appSpaceName) throws VWException
    {
        // A missing application space is sent as an empty string. The fourth RPC argument is
        // always null, and the run-time-caller flag is false.
        if (appSpaceName == null)
        	appSpaceName = "";

        VWParticipant[] rArr = (VWParticipant[])executeRPC("pejb_fetchRoleParticipants", new Object[]{m_rpcHeader, appSpaceName, roleName, null, Boolean.FALSE});
        
        return VWClassFactory.createVWParticipantList(rArr);
    }

    @Override
    public VWParticipantList fetchRoleParticipantsEx(String roleName, String appSpaceName, boolean isRunTimeCaller ) throws VWException
    {
        if (appSpaceName == null)
        	appSpaceName = "";

        // Same as fetchRoleParticipants but forwards the caller's run-time flag.
        VWParticipant[] rArr = (VWParticipant[])executeRPC("pejb_fetchRoleParticipants", new Object[]{m_rpcHeader, appSpaceName, roleName, null, Boolean.valueOf(isRunTimeCaller)});
        
        return VWClassFactory.createVWParticipantList(rArr);
    }
    
    @Override
    public InternalVWWorkBasket fetchMyWorkBasket(String roleName, String appSpaceName,int queueClassId,String workBasketName) throws VWException
    {
        // Any null among role, application space or basket name returns null without a server
        // call.
        if ((roleName != null) && (appSpaceName != null) && workBasketName != null)
        	return (InternalVWWorkBasket)executeRPC("pejb_fetchMyWorkBasket", new Object[]{m_rpcHeader, appSpaceName, roleName,Integer.valueOf(queueClassId),workBasketName, null});
        return null;
    }

    @Override
    public InternalVWWorkBasket[] fetchMyWorkBaskets(String roleName, String appSpaceName) throws VWException
    {
        // Returns null without contacting the server when role or space is missing.
        if ((roleName != null) && (appSpaceName != null))
        	return (InternalVWWorkBasket[])executeRPC("pejb_fetchMyWorkBaskets", new Object[]{m_rpcHeader, appSpaceName, roleName, null});
        return null;
    }

    @Override
    public InternalVWWorkBasket[] fetchWorkBasketsForQueue(int queueClassId,String[] workBasketNames) throws VWException
    {
		// A null name list is sent as an empty array.
		if (workBasketNames == null)
			workBasketNames = new String[0];
    	
    	return (InternalVWWorkBasket[])executeRPC("pejb_fetchWorkBasketsForQueue", new Object[]{m_rpcHeader, Integer.valueOf(queueClassId), workBasketNames});
    }

    @Override
    public int fetchPrivileges() throws VWException
    {
        // A null answer is reported as no privileges, which is 0.
        Integer flags = (Integer)executeRPC("pejb_fetchPrivileges", new Object[]{m_rpcHeader});
        if (flags != null)
        	return flags.intValue();
        return 0;
    }

    /**
     * Does nothing in this session.
     */
    @Override
    public void removeLinkFlag(String theDocument) throws VWException
    {
    }

    /**
     * Fetch all Step Processor OR Work Flow Processor Information
     */
    @Override
    public VWStepProcessorInfo[] getStepProcessorList(int processorType, int productId) throws VWException
    {
        // Processor type and product id are boxed and forwarded unchanged.
        return (VWStepProcessorInfo[])executeRPC("pejb_getStepProcessorList", new Object[]{m_rpcHeader, Integer.valueOf(processorType), Integer.valueOf(productId)});
    }

    /**
     * get the launch step processor by work flow id
     */
    @Override
    public VWStepProcessorInfo getLaunchStepProcessor(String workflowIdentifier, int productId) throws VWException
    {
        // A null identifier yields null without a server call.
        if (workflowIdentifier == null) 
            return null;

        return (VWStepProcessorInfo)executeRPC("pejb_getLaunchStepProcessor", new Object[]{m_rpcHeader, workflowIdentifier, Integer.valueOf(productId)});
    }

    /**
     * get the step processor by name
     */
    @Override
    public VWStepProcessorInfo getStepProcessorByName(String processName, int productId) throws VWException
    {
        return (VWStepProcessorInfo)executeRPC("pejb_getStepProcessorByName", new Object[]{m_rpcHeader, processName, Integer.valueOf(productId)});
    }

    /**
     * get the step processor by id
     */
    @Override
    public VWStepProcessorInfo getStepProcessorById(int processorId, int productId) throws VWException
    {
        return (VWStepProcessorInfo)executeRPC("pejb_getStepProcessorById", new Object[]{m_rpcHeader, Integer.valueOf(processorId), Integer.valueOf(productId)});
    }

    /**
     * get the workflow signature by work flow id or name
     */
    @Override
    public VWWorkflowSignature getWorkflowSignature(String workflowIdentifier) throws VWException
    {
        return (VWWorkflowSignature)executeRPC("pejb_getWorkflowSignature", new Object[]{m_rpcHeader, workflowIdentifier});
    }

    /**
     * Get multiple workflow signatures at once
     * @param flags - STEP flags
     */
    @Override
    public VWWorkflowSignature[] getMultipleWorkflowSignatures(int flags) throws VWException
    {
        return (VWWorkflowSignature[])executeRPC("pejb_getMultipleWorkflowSignatures", new Object[]{m_rpcHeader, Integer.valueOf(flags)});
    }

    @Override
    public VWReturnStackElement[] getReturnStackElements(int viewId, int queryType, VWWorkObjectID workObjectId, boolean userBoundQuery) throws VWException
    {
        // With no work object, an empty array is returned and the server is not called.
        if (workObjectId == null)
        	return new VWReturnStackElement[0];
    	return (VWReturnStackElement[])executeRPC("pejb_getReturnStackElements", new Object[]{m_rpcHeader,
    			Integer.valueOf(viewId), Integer.valueOf(queryType),
    			workObjectId,
    			Boolean.valueOf(userBoundQuery)});
    }
    
    @Override
    public VWEnvironmentDataQueryResults fetchUserEnvironmentRecords(int maxBufferSize,
            VWEnvironmentData startRecord,
            boolean throwException) throws VWException
    {
        // Without a start record the server receives an empty user name. Otherwise it receives the
        // record's user name.
        return (VWEnvironmentDataQueryResults)executeRPC("pejb_fetchUserEnvironmentRecords", new Object[]{m_rpcHeader, 
        		Integer.valueOf(maxBufferSize),
        		(startRecord == null) ? "": startRecord.getUserName(),
        		Boolean.valueOf(throwException)});
    }

    /**
     * Runs once per class load. Each step swallows its own failure, so a missing property or an
     * absent EAR environment leaves that setting at its default without stopping class
     * initialization.
     */
    static
    {
    	try
    	{
    		GSECURE_CREDS = Boolean.parseBoolean(JVMSystemConstants.GetPrivilegedSystemPropertyWithDefault
    			("filenet.pe.api.secure.credentials", "false"));
    	}
    	catch(Throwable e)
    	{
    	}
    	
    	// succeeds only when running inside the EAR
    	try 
		{
			// Only the success of this call matters; its result is ignored. If it throws, inEAR
			// stays false.
			UnifiedUtil.mEnc(new byte[]{1,2,3},null);
			inEAR = true;
		}
    	catch (Throwable e)
    	{
    	}
    	USER_PF = new PropertyFilter();
		USER_PF.addIncludeProperty(2, null, null, "ShortName", null);
		
		try
		{
	    	RPC_CORBA_SLEEP = Integer.parseInt(JVMSystemConstants.GetPrivilegedSystemProperty("filenet.pe.corba.retry.sleep"));
		}
		catch(Throwable e)
		{
	    	RPC_CORBA_SLEEP = 5000;
		}
		
		if (logger.isFinest()) 
	    	logger.finer("PEAPI", "init", ClientInfoUtilities.GetClientInfo());
		
		try 
		{
                    // Registers the local, non-RPC method names with the shared RPC statistics, so
                    // their timings are reported next to the remote calls.
                    RPCUtilities.GetDefaultRPCUtilitiesForEJB().addMoreMethods
                       (new String[] {"getJAASContextOnly",
                    		          "fetchUserList",
                    		          "fetchSecurityDomains",
                    		          "isMemberOfGroup",
                    		          "fetchIsGroup",
                    		          "fetchParticipants",
                    		          "fetchMemberOf",
                    		          "getPEPRCEndPointForStandAlone",
                    		          "getPERPCLocal",
                    		          "getPESendCommandRemote",
                    		          "fetchCEObjectInfo",
                    		          "fetchObjectStoreSymbolicName",
                    		          "fetchObjectStoreId",
                    		          "verifyCreds",
                                      "updateProcessStoreConnectionInfo",
                    		          "getProcessStoreConnectionInfo",
                                      "upgradeProcessStoreConfiguration",
                                      "removeGCDObjectsForDatabase",
                                      "removeGCDObjectsForRegion",
                                      "getAllDatabaseConnectionInfo",
                                      "getAllObjectStoreNames",
                                      "getDocumentationURL",
                                      "PostURLDefault.postHttpObjects.connect",
                                      "PostURLDefault.postHttpObjects.send",
                                      "PostURLDefault.postHttpObjects.receive"});
		} 
		catch (Throwable e){}
	}

    /**
     * Synchronized lookup that first fills results from the session's participant cache and then
     * fetches the missing names through one CEAPI action run as the JAAS subject.
     */
    @Override
    public synchronized VWParticipant[] fetchParticipants(String domainName, String[] theUserNameList, long rpcArgFlag) throws VWException
    {
    	String m_method = "fetchParticipants";
		startTiming("fetchParticipants");
        try
        {
	        try
	        {
            	getJAASContext("fetchParticipants"); 
	            
	            int nItems = (theUserNameList == null) ? 0 : theUserNameList.length;
	            // A null or empty list returns null, not an empty array.
	            if (nItems == 0) return null;               // there was nothing to fetch, no work to do.
	            VWParticipant[] results = new VWParticipant[nItems];
	            
	            // take what we can from the cache;
	            // the list to fetch will be the residue, in order
	            Vector<String> listToFetch = new Vector<String>(nItems);
	            if (TheParticipantCache == null)
	            	TheParticipantCache = new VWParticipantCache();
	            
	            // checkNames fills the cached slots in results and appends the missing names to
	            // listToFetch in input order.
	            TheParticipantCache.checkNames(domainName, theUserNameList, results, listToFetch);
	            
	            if (listToFetch.size() > 0)
	            {
	                String[] realList = listToFetch.toArray(new String[0]);
	
	                CEAPIFetchParticipants ofp = new CEAPIFetchParticipants(this.m_cempUri, domainName, realList, rpcArgFlag);
	                if (logger.isFinest())
	                	logger.finest(m_className, "fetchParticipants", "doing as " + m_myJAASContext.getUserName());
	                
	                VWParticipant[] myResults = (VWParticipant[])J2EEUtil.getInstance().doAs(m_myJAASContext.getSubject(), ofp);
	
	                int nNewItems = (myResults == null) ? 0 : myResults.length;
	                // If the count differs from the names requested, the mismatch is logged, the
	                // holes stay null and nothing is cached.
	                if (nNewItems != realList.length)
	                {
	                    logger.severe(m_className, "fetchParticipants", "Mistmatched participant List");
                    }else{
                    	// fill the holes left by the cache and cache the new participants
	                    int j=0;
	                    // Holes are filled in order. For example, results {null, P1, null} with
	                    // fetched {Pa, Pc} become {Pa, P1, Pc}, and Pa and Pc are cached.
	                    for (int i=0; i<(int)nItems; ++i)
	                    {
	                    	if (results[i] == null)
	                    	{
								VWParticipant newParticipant = myResults[j];
	                    		results[i] = newParticipant;
	                    		TheParticipantCache.put(domainName, realList[j], newParticipant);
	                    		++j;
	                    	}
	                    }
	                }
	            }
	            
	            return results;
	        }
	        catch(Throwable e)
	        {
	            logger.throwing(m_className, "fetchParticipants", e);
	            throw new VWException(e);
	        }
        }
		finally
		{
			stopTiming("fetchParticipants", null);
		}
    }
    
    @Override
    public String getConnectionPointName() throws VWException
    {
            // Assumes a connection point was resolved at construction.
            return this.m_connectionPoint.Name;
    }
    
    @Override
    public String translate(String inStr) throws VWException
    {
    	// Without a client locale the input comes back unchanged. The handler is built lazily from
    	// the isolated region and object store name, and either of these may cost an RPC.
    	if (clientLocale != null)
    	{
    		if(myXliff == null)
    		{
				int myReg = getIsolatedRegion();
				myXliff = new VWXLIFFHandler(myReg, getObjectStoreSymbolicName());
    		}
    		// When no localized string is found, the input is returned unchanged.
    		String outStr = myXliff.getLocalizedString(clientLocale, inStr, this);
    		if (outStr != null)
    			return outStr;
    	}

    	return inStr;
    }

    @Override
    public String translateToAuthored(String inStr) throws VWException
    {
        // Mirrors translate, but maps a localized string back to its authored form.
        if (clientLocale != null)
        {
            if(myXliff == null)
            {
                int myReg = getIsolatedRegion();
                myXliff = new VWXLIFFHandler(myReg, getObjectStoreSymbolicName());
            }
            String outStr = myXliff.getAuthoredString(clientLocale, inStr, this);
            if (outStr != null)
                return outStr;
        }

        return inStr;
    }


    @Override
    public void setClientLocale(Locale  myLocale) throws VWException
    {
            // A null locale drops the handler. Otherwise the handler is built immediately, so
            // region and object store lookups happen when the locale is set, not on first use.
            clientLocale = myLocale;
            if (clientLocale == null)
                    myXliff = null;
            else if(myXliff == null)
            {
                    int myReg = getIsolatedRegion();
                    myXliff = new VWXLIFFHandler(myReg, getObjectStoreSymbolicName());
            }

    }
    
    @Override
    public Locale getClientLocale() throws VWException
    {
    	return clientLocale;
    }
    
    @Override
    public String[] getAvailableLocales() throws VWException
    {
    	return (String[])executeRPC("pejb_getAvailableLocales", new Object[]{m_rpcHeader});
    }

    /**
     * Server language from the static configuration.
     */
    @Override
    public String getServerLocale() throws VWException
    {
	    if (forCEOnly()) return null;
        fetchStaticConfigInfo();
        // Returns the server language from static configuration. It is null for CE-only sessions.
        return m_staticInfo.serverLanguage;
    }

    /**
     * Fetch Object Store Symbolic Name
     */
    @Override
    public String getObjectStoreSymbolicName() throws VWException
    {
        fetchStaticConfigInfo();
        // Unlike the other static-info getters, this has no CE-only short-circuit.
        return m_staticInfo.objectStoreSymbolicName;
    }

    /**
     * Fetch Object Store GUID
     */
    @Override
    public VWGuid getObjectStoreGuid() throws VWException
    {
    	fetchStaticConfigInfo();
    	// A missing GUID string returns null rather than an empty GUID.
    	if (m_staticInfo.objectStoreGuidStr == null)
            return null;
        return new VWGuid(m_staticInfo.objectStoreGuidStr);
    }
    
    @Override
    public Boolean verifyDBConnection(VWDBExecuteConnection VWDbEx) throws VWException
    {
    	return (Boolean)executeRPC("pejb_verifyDBConnection", new Object[]{m_rpcHeader, VWDbEx});
    }

    /**
     * Fetch role names of an application space
     */
    @Override
    public String[] fetchRoleNames(int accessFlag, 
            String orbInAppSpaceName) throws VWException
        {
            // A null space name is sent as an empty string, and the trailing argument is always
            // null.
            return (String[])executeRPC("pejb_fetchRoleNames", new Object[]{m_rpcHeader, Integer.valueOf(accessFlag), (orbInAppSpaceName == null) ? "": orbInAppSpaceName, null});
        }

    /**
     * Fetch role details of an application space
     */
    @Override
    public VWRole[] fetchRoles(String orbInAppSpaceName, String[] orbInRoleNames, int nPropertyflags, int nSecurityFlag) throws VWException
    {
            // Null space and role names are replaced by an empty string and an empty array.
            return  (VWRole[])executeRPC("pejb_fetchRoles", new Object[]{m_rpcHeader, (orbInAppSpaceName == null) ? "": orbInAppSpaceName, 
            		(orbInRoleNames == null) ? new String[0] : orbInRoleNames, null,
            		Integer.valueOf(nPropertyflags), Integer.valueOf(nSecurityFlag)});
    }
    
    /**
     * Fetch Application SpaceNames
     */
    @Override
    public String[] fetchAppSpaceNames(boolean ignoreSecurity) throws VWException
        {
        	return (String[])executeRPC("pejb_fetchAppSpaceNames", new Object[]{m_rpcHeader, Boolean.valueOf(ignoreSecurity), null});
        }

    /**
     * Set Role partipants
     */
    @Override
    public VWParticipantList setRolePartipants(String orbInAppSpaceName, 
            String orbInRoleName, 
            String[] addParticipantNames, 
            String[] removeParticipantNames) throws VWException
        {
            // Null add or remove lists are sent as empty arrays, and the returned participants are
            // wrapped in a list.
            return (VWParticipantList)VWClassFactory.createVWParticipantList( 
            		(VWParticipant[])executeRPC("pejb_setRolePartipants", new Object[]{m_rpcHeader, orbInAppSpaceName, orbInRoleName,
            		 null,
            		 (addParticipantNames == null) ? new String[0]:addParticipantNames,
            		 (removeParticipantNames == null) ? new String[0]:removeParticipantNames
            		}));
        }
    
    /**
     * Provides launch step elements
     * @param fieldNames
     * @param fieldValues
     * @param workflowIdentifier
     * @param numberToCreate
     * @param returnWobNum Option to return only the WobNum field
     */
    @Override
    public VWField[] createLaunchStepElement(String[] fieldNames,
            Object[] fieldValues,
            String workflowIdentifier,
            int numberToCreate,
            boolean returnWobNum) throws VWException
    {
        String m_method = "createLaunchStepElement:" + workflowIdentifier;
        
        if (inParamLogger.isFinest())
        {
            inParamLogger.logObject(m_className,m_method, "FIELD NAMES", fieldNames);
            inParamLogger.logObject(m_className,m_method, "FIELD VALUES", fieldValues);
        }
        
        int i = 0;
        VWField[] fields = null;
        // special marker request: names and values are passed as separate fields
        if (92626==numberToCreate 
         && workflowIdentifier.startsWith("~")
         && workflowIdentifier.substring(2, 4).equals("~~") )
        {
        	numberToCreate = 1;
            // fields reflect ONLY fields being set
            int nFields = fieldNames.length + fieldValues.length;
            fields = new VWField[nFields];
            
            // add in the field names/value from the array
            for (i = 0; i < fieldNames.length; i++)
                fields[i] = new VWField("Fa" + Integer.toString(i), 3,fieldNames[i],false,2,false,"");
            for (int j = 0; j < fieldValues.length; j++)
            {
                Object fieldValue = fieldValues[j];
                int fieldType = VWFieldType.getVWFieldType(fieldValue);
                
                fields[i] = new VWField("Fb" + String.valueOf(i),  3,fieldValues[j],false,fieldType,false,"");
                
                i++;
            }
        }
        // Launch Step Create
        else if (fieldNames != null && fieldValues != null)
        {
            if (fieldNames.length == fieldValues.length)
            {
                // Field positions match the caller's arrays one-to-one, because no extra slot is
                // reserved.
                fields = new VWField[fieldNames.length];
                
                for (i = 0; i < fieldNames.length; i++)
                {
                    if (fieldNames[i] == null) 
                        throw new VWException ("vw.api.SFieldNameIsNull", "Field name is null: element={0}", new Object[]{Integer.valueOf(i)});
                    
                    boolean isArray = false;
                    if(fieldValues[i] != null){
                    	isArray = fieldValues[i].getClass().isArray();
    				}
                    int fieldType = VWFieldType.getVWFieldType(fieldValues[i]);
                    Object fieldValue = VWFieldUtility.convertFieldValue(fieldValues[i], fieldType, fieldNames[i], isArray);
                    fields[i] = new VWField(fieldNames[i], 3,null,false,fieldType,isArray, "");
                    fields[i].setValue(fieldValue,false);
                }
            }
            else
            {
                throw new VWException ("vw.api.SNumberofFieldNamesNotEqualNumberofFieldValues", "Number of field name must equal the number of field values.");
            }
        }

        VWField[] results = null;
        try
        {
            results = (VWField[])executeRPC("pejb_createLaunchStepElement", new Object[]{m_rpcHeader,
            		(fields == null) ? new VWField[0] : fields,
            		workflowIdentifier,
            		returnWobNum});
            return results;
        }
        catch (Exception e)
        {
            if (logger.isFinest()) logger.throwing(m_className, m_method, e);
            // Every RPC failure is wrapped once more as a VWException.
            throw new VWException(e);
        }
    }

    @Override
    public VWApplicationSpace[] fetchApplicationSpaces(String[] inAppSpaceNames, int inFilterFlag) throws VWException
    {
        String m_method = "fetchApplicationSpaces:";
        
        if (inParamLogger.isFinest())
        {
            inParamLogger.logObject(m_className,m_method,"APPLICATION SPACE NAMES", inAppSpaceNames);
            inParamLogger.logObject(m_className,m_method,"FILTER FLAG", inFilterFlag);
        }

        // The second RPC argument is always null, and a null name list is sent as an empty array.
        return (VWApplicationSpace[])executeRPC("pejb_fetchApplicationSpaces", new Object[]{m_rpcHeader, null, 
        		(inAppSpaceNames == null) ? new String[0] : inAppSpaceNames, 
        		Integer.valueOf(inFilterFlag)});
    }

    @Override
    public RegionMetaData fetchRegionDefinitions(String[] inNames, int inRegionFlag, int inBufferSize, int inOperator) throws VWException
    {
        String m_method = "fetchRegionDefinitions:";
        
        if (inParamLogger.isFinest())
        {
            inParamLogger.logObject(m_className,m_method,"FETCH REGION DEFINITON", inNames);
            inParamLogger.logObject(m_className,m_method,"TYPE FLAG", inRegionFlag);
            inParamLogger.logObject(m_className,m_method,"BUFFERSIZE", inBufferSize);
            inParamLogger.logObject(m_className,m_method,"OPERATOR", inOperator);
        }
        // Null names are sent as an empty array, and the flag, buffer size and operator are boxed
        // unchanged.
        return (RegionMetaData)executeRPC("pejb_fetchRegionDefinitions", new Object[]{m_rpcHeader, 
        		(inNames == null) ? new String[0] : inNames,
        		Integer.valueOf(inRegionFlag),
        		Integer.valueOf(inBufferSize),
        		Integer.valueOf(inOperator)});
    }

    @Override
    public void setRegionDefinitions(RegionMetaData regData, String inAppSpaceName) throws VWException
    {

        String m_method = "getRegionDefinitions:";
        if (inParamLogger.isFinest())
        {
            inParamLogger.logObject(m_className, m_method, "SET REGION DEFINITON", regData);
        }
		// When the definitions include bit 0x10, which the existing comment ties to XLIFF, the
		// localization cache for the current region is cleared so new translations are read.
		executeRPC("pejb_setRegionDefinitions", new Object[]{m_rpcHeader, regData, (inAppSpaceName ==null)? "" :  inAppSpaceName});
        
        // XLIFF definitions changed, clear the localization cache
        if ((regData.getTypeFlag() & 0x10) == 16 && myXliff != null)
        	myXliff.clearCacheForCurrentRegion();
    }

    @Override
    public void deleteRegionDefinitions(String[] inNames, int inRegionFlag, String inAppSpaceName) throws VWException
    {
        String m_method = "deleteRegionDefinitions:";
        
        if (inParamLogger.isFinest())
        {
            inParamLogger.logObject(m_className, m_method, "DELETE REGION DEFINITON", inNames);
            inParamLogger.logObject(m_className, m_method, "TYPE FLAG", inRegionFlag);
        }
        
        // The same 0x10 bit check follows the delete, using the caller's flag instead of the
        // metadata's flag.
        executeRPC("pejb_deleteRegionDefinitions", new Object[]{m_rpcHeader, 
        		  (inNames == null) ? new String[0] : inNames,
        		  Integer.valueOf(inRegionFlag),
        		  (inAppSpaceName == null) ? "" : inAppSpaceName});
        
        // XLIFF definitions removed, clear the localization cache
    	if ((inRegionFlag & 0x10) == 16 && myXliff != null)
    		myXliff.clearCacheForCurrentRegion();
    }

    @Override
    public void modifyProcess(String inWorkflowNum,
            String inRosterName,
            int inModifyFlag,
            String inResumeSubMapName,
            String inDescription) throws VWException
    {
        String m_method = "modifyProcess:";
        
        if (inParamLogger.isFinest())
        {
            inParamLogger.logObject(m_className, m_method, "MODIFY PROCESS", inWorkflowNum);
            inParamLogger.logObject(m_className, m_method, "MODIFY PROCESS", inRosterName);
            inParamLogger.logObject(m_className, m_method, "MODIFY FLAG", inModifyFlag);
            inParamLogger.logObject(m_className, m_method, "DESCRIPTION", inDescription);

            if (inResumeSubMapName != null)
                inParamLogger.logObject(m_className, m_method, "RESUME SUBMAP", inResumeSubMapName);
        }
        
        // Null submap and description are sent as empty strings.
        executeRPC("pejb_modifyProcess", new Object[]{m_rpcHeader, 
        		inWorkflowNum,
        		inRosterName,
        		Integer.valueOf(inModifyFlag),
        		(inResumeSubMapName == null) ? "" :  inResumeSubMapName,
        		(inDescription == null) ? "" : inDescription});
    }


    /**
     * Runs as the JAAS subject through a CEAPI helper built per call. Unlike fetchObjectStoreId,
     * exceptions are not wrapped here.
     */
    @Override
    public CEObjectInfo fetchCEObjectInfo(VWGuid objectStoreId, VWGuid classId, VWGuid objectId) throws VWException
    {
        String m_method = "fetchCEObjectInfo";
		startTiming("fetchCEObjectInfo");
        
        try
        {
	        if (inParamLogger.isFinest())
	        {
	            inParamLogger.logObject(m_className, m_method, "OBJECT STORE ID", objectStoreId);
	            inParamLogger.logObject(m_className, m_method, "CLASS ID", classId);
	            inParamLogger.logObject(m_className, m_method, "OBJECT ID", objectId);
	        }
	        
            getJAASContext("fetchCEObjectInfo"); 
            
            CEAPIFetchCEObject ofceo = new CEAPIFetchCEObject(this.m_cempUri, m_myJAASContext.getSubject());
            
            return ofceo.fetchCEObjectInfo(objectStoreId, classId, objectId);
        }
        finally
        {
        	stopTiming("fetchCEObjectInfo", null);
        }
    }

    @Override
    public CEObjectInfo fetchCEObjectInfoByName(VWGuid objectStoreId, String symbolicName) throws VWException
    {
    	String methodName = "fetchCEObjectInfoByName";
		startTiming(methodName);
        
        try
        {
            if (inParamLogger.isFinest())
            {
                inParamLogger.logObject(m_className, methodName, "OBJECT STORE ID", objectStoreId);
                inParamLogger.logObject(m_className, methodName, "SYMBOLIC NAME", symbolicName);
            }
            getJAASContext(methodName); 
            
            // A new helper is built for each lookup and bound to the current subject.
            CEAPIFetchCEObject ofceo = new CEAPIFetchCEObject(this.m_cempUri, m_myJAASContext.getSubject());
            
            return ofceo.fetchCEObjectInfoByName(objectStoreId, symbolicName);
        }
		finally
		{
			stopTiming(methodName, null);
		}
    }

    @Override
    public String fetchObjectStoreSymbolicName(VWGuid objectStoreId) throws VWException
    {
    	String methodName = "fetchObjectStoreSymbolicName";
		startTiming(methodName);

		try
		{
            if (inParamLogger.isFinest())
            {
                inParamLogger.logObject(m_className, methodName, "OBJECT STORE ID", objectStoreId);
            }
            getJAASContext(methodName); 
            
            CEAPIFetchCEObject ofceo =new CEAPIFetchCEObject(this.m_cempUri, m_myJAASContext.getSubject());
            
            return ofceo.fetchObjectStoreSymbolicName(objectStoreId);
        }
		finally
		{
			stopTiming(methodName, null);
		}
    }

    @Override
    public VWGuid fetchObjectStoreId(String objectStoreSymbolicName) throws VWException
    {
        String m_method = "fetchObjectStoreId";
        
        if (inParamLogger.isFinest())
        {
            inParamLogger.logObject(m_className, m_method, "OBJECT STORE SYMBOLIC NAME", objectStoreSymbolicName);
        }
        
        // The only CE-object lookup without timing. Every exception is wrapped as a VWException.
        try
        {
            getJAASContext("fetchObjectStoreId"); 
            
            CEAPIFetchCEObject ofceo = new CEAPIFetchCEObject(this.m_cempUri, m_myJAASContext.getSubject());
            
            return ofceo.fetchObjectStoreId(objectStoreSymbolicName);
        }
        catch(Exception ex)
        {
            throw new VWException(ex);
        }
    }

    /*
     * Verifies the credentials with a ping; on failure the cached
     * JAAS context and service are dropped.
     */
    @Override
    public synchronized boolean verifyCreds() throws VWException
    {
        String m_method = "verifyCreds";
        startTiming("verifyCreds");
        try
        {
			establishPESession("verifyCreds");

			m_peSvc.invokeRPC("pejb_ping", new Object[]{
        			checkRPCHeader(false),
        			m_username + "," + ClientInfoUtilities.G_CLIENT_INFO});
        	return true;
		}
		catch(Throwable t)
		{
			m_JAASContextChecked = false;
        	m_myJAASContext = null;
        	m_peSvc = null;
			return false;
		}
		finally
		{
        	stopTiming("verifyCreds", null);
		}
    }

    @Override
    public VWRegionAdminInfo fetchRegionAdminInfo() throws VWException
    {
		return (VWRegionAdminInfo)executeRPC("pejb_fetchRegionAdminInfo", new Object[]{m_rpcHeader});
    }
	
    @Override
    public void setRegionAdminInfo(VWRegionAdminInfo theRegionAdminInfo) throws VWException
    {
    	executeRPC("pejb_setRegionAdminInfo", new Object[]{m_rpcHeader, theRegionAdminInfo});
    }

    @Override
    public void resetIsolatedRegionKey(String connPointName) throws VWException
    {
		executeRPC("pejb_resetIsolatedRegionKey", new Object[]{m_rpcHeader, connPointName});
    }

    @Override
    public Boolean lockIsolatedRegion(boolean bLock) throws VWException
    {
		return (Boolean)executeRPC("pejb_lockIsolatedRegion", new Object[]{m_rpcHeader, Boolean.valueOf(bLock)});
    }

    @Override
    public void initProcessStore(VWProcessStoreInitStruct theProcessStoreInitStruct) throws VWException
    {
        executeRPC("pejb_initProcessStore", new Object[]{m_rpcHeader, theProcessStoreInitStruct});
    }

    @Override
    public void updateProcessStoreConnectionInfo(VWProcessStoreInitStruct theProcessStoreInitStruct) throws VWException
    {
        String m_method = "updateProcessStoreConnectionInfo";
		startTiming("updateProcessStoreConnectionInfo");
        try
        {
			if (inParamLogger.isFinest())
			{
				inParamLogger.logObject(m_className, m_method, "theProcessStoreInitStruct", theProcessStoreInitStruct);
			}
			
            getJAASContext("updateProcessStoreConnectionInfo"); 
			
			// A fresh GCD helper is bound to the CE URI and the current subject each time. The
			// same pattern repeats in the process-store methods below.
			EJBGCDHelper gcdHelper = new EJBGCDHelper(this.m_cempUri, m_myJAASContext.getSubject());
			gcdHelper.updateProcessStoreConnectionInfo(theProcessStoreInitStruct);
        }
        finally
        {
        	stopTiming("updateProcessStoreConnectionInfo", null);
        }
    }

    @Override
    public GCDProcessStoreConnectionInfo[] getProcessStoreConnectionInfo(String connectionPointName) throws VWException
    {
        String m_method = "getProcessStoreConnectionInfo";
		startTiming("getProcessStoreConnectionInfo");
		
		try
		{
			if (inParamLogger.isFinest())
			{
				inParamLogger.logObject(m_className, m_method, "connectionPointName", connectionPointName);
			}
			
            getJAASContext("getProcessStoreConnectionInfo"); 
            
			// all connection infos when no connection point name is given
			EJBGCDHelper gcdHelper = new EJBGCDHelper(this.m_cempUri, m_myJAASContext.getSubject());
			GCDProcessStoreConnectionInfo[] psInfoArray = null;
	
			// A given name returns a one-element array. Without a name, every connection info the
			// helper finds is returned.
			if(connectionPointName != null)
			{
				psInfoArray = new GCDProcessStoreConnectionInfo[1];
				psInfoArray[0] = gcdHelper.getProcessStoreConnectionInfo(connectionPointName);
			}
			else
				psInfoArray = gcdHelper.getAllProcessStoreConnectionInfo();
	        
	        return psInfoArray;
		}
        finally
        {
        	stopTiming("getProcessStoreConnectionInfo", null);
        }
    }

    /**
     * Fetches static configuration only when none is cached. transfer, a configuration-reset
     * server error, and RPC results carrying configuration replace or clear this cache.
     */
    private void fetchStaticConfigInfo()
    {
        if (m_staticInfo == null)
        	m_staticInfo = (StaticConfigInfo)executeRPC("pejb_getStaticConfigInfo", new Object[]{m_rpcHeader});
    }

    @Override
    public VWDynamicLaunchResult launchDynamicWorkflow(String in_WorkflowXML, 
            String in_WFDocKey,
            boolean in_Linked,
            VWField[] fields) throws VWException
        {
            // The dynamic workflow XML, document key, linked flag and fields are forwarded
            // unchanged.
            return  (VWDynamicLaunchResult)executeRPC("pejb_launchDynamicWorkflow", new Object[]{m_rpcHeader, in_WorkflowXML, in_WFDocKey, Boolean.valueOf(in_Linked), fields});
        }
    
    @Override
    public String[] fetchDynamicWorkflowDefinitions(boolean greaterThan, String workflowName, int workspaceId, int count) throws VWException
    {
            return (String[])executeRPC("pejb_fetchDynamicWorkflowDefinitions", new Object[]{m_rpcHeader, Boolean.valueOf(greaterThan), workflowName, Integer.valueOf(workspaceId), Integer.valueOf(count)});
    }

    @Override
    public GCDProcessStoreConnectionInfo upgradeProcessStoreConfiguration(PEUpgradeProperties peUpgradeProperties) throws VWException
    {
        String m_method = "upgradeProcessStoreConfiguration";
		startTiming("upgradeProcessStoreConfiguration");
        try
        {
	        if (inParamLogger.isFinest())
	        {
	            inParamLogger.logObject(m_className, m_method, "peUpgradeProperties", peUpgradeProperties);
	        }
	        
            getJAASContext("upgradeProcessStoreConfiguration"); 
            
	        EJBGCDHelper gcdHelper = new EJBGCDHelper(this.m_cempUri, m_myJAASContext.getSubject());
	        // The upgrade result comes straight from the GCD helper.
	        return gcdHelper.upgradeProcessStoreConfiguration(peUpgradeProperties);
        }
        finally
		{
			stopTiming("upgradeProcessStoreConfiguration", null);
		}
    }

    @Override
    public ArrayList<String> removeGCDObjectsForDatabase(String connectionPointName) throws VWException
    {
        String m_method = "removeGCDObjectsForDatabase";
		startTiming("removeGCDObjectsForDatabase");
		
		try
		{
		    if (inParamLogger.isFinest())
		    {
		        inParamLogger.logObject(m_className, m_method, "connectionPointName", connectionPointName);
		    }
            getJAASContext("removeGCDObjectsForDatabase"); 
            EJBGCDHelper gcdHelper = new EJBGCDHelper(this.m_cempUri, m_myJAASContext.getSubject());
		    // The helper returns the list of removed object names.
		    return gcdHelper.removeGCDObjectsForDatabase(connectionPointName);
		}
		finally
		{
			stopTiming("removeGCDObjectsForDatabase", null);
		}
    }

    @Override
    public ArrayList<String> removeGCDObjectsForRegion(String connectionPointName) throws VWException
    {
        String m_method = "removeGCDObjectsForRegion";
		startTiming("removeGCDObjectsForRegion");
        
		try
		{
            if (inParamLogger.isFinest())
            {
                inParamLogger.logObject(m_className, m_method, "connectionPointName", connectionPointName);
            }
            getJAASContext("removeGCDObjectsForRegion"); 
            EJBGCDHelper gcdHelper = new EJBGCDHelper(this.m_cempUri, m_myJAASContext.getSubject());
		    return gcdHelper.removeGCDObjectsForRegion(connectionPointName);
		}
        finally
        {
        	stopTiming("removeGCDObjectsForRegion", null);
        } 
    }

    @Override
    public GCDProcessStoreConnectionInfo[] getAllDatabaseConnectionInfo() throws VWException
    {
        String m_method = "getAllDatabaseConnectionInfo";
		startTiming("getAllDatabaseConnectionInfo");
		
        try
        {
            getJAASContext("getAllDatabaseConnectionInfo"); 
	        EJBGCDHelper gcdHelper = new EJBGCDHelper(this.m_cempUri, m_myJAASContext.getSubject());
	        return gcdHelper.getAllDatabaseConnectionInfo();
        }
        finally
        {
        	stopTiming("getAllDatabaseConnectionInfo", null);
        }

    }

    @Override
    public String[] getAllObjectStoreNames() throws VWException 
    {
        String m_method = "getAllObjectStoreNames";
		startTiming("getAllObjectStoreNames");
		
        try
        {
            getJAASContext("getAllObjectStoreNames"); 
	        EJBGCDHelper gcdHelper = new EJBGCDHelper(this.m_cempUri, m_myJAASContext.getSubject());
	        return gcdHelper.getAllObjectStoreNames();
        }
        finally
        {
        	stopTiming("getAllObjectStoreNames", null);
        }
    }

    @Override
    public String getDocumentationURL() throws VWException
    {
        String m_method = "getDocumentationURL";
		startTiming("getDocumentationURL");
        try
        {
            getJAASContext("getDocumentationURL"); 
	        EJBGCDHelper gcdHelper = new EJBGCDHelper(this.m_cempUri, m_myJAASContext.getSubject());
	        return gcdHelper.getDocumentationURL();
        }
        finally
        {
        	stopTiming("getDocumentationURL", null);
        }
    }

    @Override
    public AsyncRPCRecord startAsyncTransfer(VWSystemConfigInfo systemConfig,
    	    boolean theMakeNewWorkSpace) throws VWException
    {
        try
        {
        	// The real command arguments are nested inside the async RPC, which names the server
        	// command to run and returns a ticket for later status checks.
        	Object[] params = {systemConfig, Boolean.valueOf(theMakeNewWorkSpace)}; 
        	AsyncRPCRecord ticket = (AsyncRPCRecord)executeRPC("pejb_async_invoke_cmd", new Object[]{m_rpcHeader, "API_TransferConfig", params});
        	return ticket;
        }
        catch (VWORBTimeoutException vwexx)
        {
            VWException newVWEx = new VWException("ejb.session.TransferInProgress", "The system is processing the request.  However, it is taking longer than expected.   Please check back later for the result.");
            newVWEx.setCause(vwexx.getCause());
            throw newVWEx;
        }
    }

    /**
     * Gets the status of an asynchronous request.
     */
    @Override
    public Object[] async_getStatus_cmd(AsyncRPCRecord rrec) throws VWException
    {
        try
        {
            // A server timeout becomes the same "processing, check back later" error as the
            // transfers.
            return (Object[])executeRPC("pejb_async_getStatus_cmd", new Object[]{m_rpcHeader, rrec});
        }
        catch(VWORBTimeoutException vwexx)
        {
            VWException newVWEx = new VWException("ejb.session.TransferInProgress", "The system is processing the request.  However, it is taking longer than expected.   Please check back later for the result.");
            newVWEx.setCause(vwexx.getCause());
            throw newVWEx;
        }
    }
    
    /**
     * Fetch the isolated region lock status
     */
    @Override
    public int fetchRegionLockStatus() throws VWException
    {
    	// A null answer is reported as status 0.
    	Integer status = (Integer)executeRPC("pejb_fetchRegionLockStatus", new Object[]{m_rpcHeader});
        if (status != null)
        	return status.intValue();
        return 0;
    }

    @Override
    public void updateCaseOrTaskWorkObjects(VWCEObjectInfo caseObject) throws VWException{
		executeRPC("pejb_updateCaseOrTaskWorkObjects", new Object[]{m_rpcHeader, caseObject});
	}
    
    @Override
    public void setParticipatesInTransaction(boolean participatesInTransaction){
		// Takes effect on the next RPC, when checkRPCHeader copies it into the header.
		participateInTx = participatesInTransaction;
	}
    
    /**
     * Runs as the JAAS subject. The ICM helper is tried first, and only a missing class falls back
     * to the CE helper. Every other failure becomes an ErrorOpeningSolution exception with the
     * original as its cause.
     */
    @Override
    public SolutionInfoWrapper fetchSolutionFiles(SolutionContextInfo solutionContextInfo,
												  String caseTypeSymbolicName,
												  String workflowName) throws VWException
	{
        String m_method = "fetchSolutionFiles";
		startTiming("fetchSolutionFiles");
        try
        {
	       if (inParamLogger.isFinest())
	       {
	           inParamLogger.logObject(m_className, m_method, "solutionContextInfo", solutionContextInfo);
	           inParamLogger.logObject(m_className, m_method, "caseTypeSymbolicName", caseTypeSymbolicName);
	           inParamLogger.logObject(m_className, m_method, "workflowName", workflowName);
	       }
           getJAASContext("fetchSolutionFiles"); 
           
           try
           {
	        	// Try the ICMSolutionHelper first; fall back to CESolutionHelper
	        	// when the ICM classes are not available.
	        	ICMSolutionHelper solutionHelper = new ICMSolutionHelper(this.m_cempUri, m_myJAASContext.getSubject());
	    		return solutionHelper.fetchSolutionFiles(solutionContextInfo, caseTypeSymbolicName, workflowName);
           }
           catch(Throwable t)
           {
        	   Throwable th = t;
               if(exceptionLogger.isFinest())
               {
            	   exceptionLogger.error("Error opening solution", t);
                } 
     		  
               if((t instanceof ClassNotFoundException) || (t instanceof NoClassDefFoundError))
               {
            	   CESolutionHelper solutionHelper = new CESolutionHelper(this.m_cempUri, m_myJAASContext.getSubject());
                   return solutionHelper.fetchSolutionFiles(solutionContextInfo, caseTypeSymbolicName, workflowName);
               }
               else
               {
            	   VWException ex = new VWException("ejb.session.ErrorOpeningSolution", "Error opening the solution.");
            	   ex.setCause(th);
            	   if(exceptionLogger.isFinest())
                   {
                	   exceptionLogger.throwing(m_className, m_method, ex);
                   }   
            	   throw ex;
               } 
          }
        }
        finally
        {
        	stopTiming("fetchSolutionFiles", null);
        }
	}
    
    @Override
    public SolutionFileWrapper fetchSolutionFile(SolutionFileContextInfo solutionFileContextInfo,
												 boolean bLock) throws VWException
	{
        String m_method = "fetchSolutionFile";
        startTiming("fetchSolutionFile");
        try
        {
           if (inParamLogger.isFinest())
           {
               inParamLogger.logObject(m_className, m_method, "solutionFileWrapper", solutionFileContextInfo);
               inParamLogger.logObject(m_className, m_method, "bLock", bLock);
           }
           
           getJAASContext("fetchSolutionFile"); 
           
           // API use type 1 goes straight to the CE helper. Any other type uses the ICM helper,
           // with no fallback, and wraps failures.
           if (solutionFileContextInfo.getApiUseType() == 1)
           {
	        	// API use type 1 goes through the CESolutionHelper
	        	CESolutionHelper solutionHelper = new CESolutionHelper(this.m_cempUri, m_myJAASContext.getSubject());
	    		return solutionHelper.fetchSolutionFile(solutionFileContextInfo, bLock);
           }
           else
           {
        	   try
               {
    	        	ICMSolutionHelper solutionHelper = new ICMSolutionHelper(this.m_cempUri, m_myJAASContext.getSubject());
    	    		return solutionHelper.fetchSolutionFile(solutionFileContextInfo, bLock);
               }
               catch(Throwable t)
               {
	            	   VWException ex = new VWException("ejb.session.ErrorFetchingSolutionFile", "Error fetching a solution file.");
	            	   ex.setCause(t);
	            	   if(exceptionLogger.isFinest())
	                   {
	                	   exceptionLogger.throwing(m_className, m_method, ex);
	                   }   
	            	   throw ex;
              }
           }
       }
	   finally
	   {
		   stopTiming("fetchSolutionFile", null);
	   }
	}
    
    @Override
    public void updateSolutionFiles(SolutionInfoWrapper solutionInfo,
									int opType) throws VWException
	{
        String m_method = "updateSolutionFiles";
        startTiming("updateSolutionFiles");
        try
        {
           if (inParamLogger.isFinest())
           {
               inParamLogger.logObject(m_className, m_method, "solutionInfo", solutionInfo);
               inParamLogger.logObject(m_className, m_method, "opType", opType);
           }
           getJAASContext("updateSolutionFiles"); 
           
           SolutionContextInfo contextInfo = solutionInfo.getSolutionContextInfo();
           // The choice of helper follows the context info carried inside the wrapper, with the
           // same rule as fetchSolutionFile.
           if (contextInfo.getApiUseType() == 1)
           {
	        	// API use type 1 goes through the CESolutionHelper
	        	CESolutionHelper solutionHelper = new CESolutionHelper(this.m_cempUri, m_myJAASContext.getSubject());
	    		solutionHelper.updateSolutionFiles(solutionInfo, opType);
           }
           else
           {
        	   try
               {
	        	   ICMSolutionHelper solutionHelper = new ICMSolutionHelper(this.m_cempUri, m_myJAASContext.getSubject());
	    		   solutionHelper.updateSolutionFiles(solutionInfo, opType);
               }
               catch(Throwable t)
               {
	            	   VWException ex = new VWException("ejb.session.ErrorUpdatingSolutionFiles", "Error updating solution files.");
	            	   ex.setCause(t);
	            	   if(exceptionLogger.isFinest())
	                   {
	                	   exceptionLogger.throwing(m_className, m_method, ex);
	                   }   
	            	   throw ex;
              }
           }
        }
        finally
        {
        	stopTiming("updateSolutionFiles", null);
        }
	}
	
	@Override
	public void updateSolutionFile(SolutionFileWrapper solutionFileWrapper,
								   int opType) throws VWException
	{
        String m_method = "updateSolutionFile";
        startTiming("updateSolutionFile");
        try
		{
            if (inParamLogger.isFinest())
            {
                inParamLogger.logObject(m_className, m_method, "solutionFileWrapper", solutionFileWrapper);
                inParamLogger.logObject(m_className, m_method, "opType", opType);
            }
            getJAASContext("updateSolutionFile"); 
            
            SolutionContextInfo contextInfo = solutionFileWrapper.getSolutionContextInfo();
            // The same type-1 rule applies to a single file.
            if (contextInfo.getApiUseType() == 1)
            {
	        	// API use type 1 goes through the CESolutionHelper
	        	CESolutionHelper solutionHelper = new CESolutionHelper(this.m_cempUri, m_myJAASContext.getSubject());
	    		solutionHelper.updateSolutionFile(solutionFileWrapper, opType);
            }
            else
            {
             	try
                {
		        	ICMSolutionHelper solutionHelper = new ICMSolutionHelper(this.m_cempUri, m_myJAASContext.getSubject());
		    		solutionHelper.updateSolutionFile(solutionFileWrapper, opType);
                }
                catch(Throwable t)
                {
	            	   VWException ex = new VWException("ejb.session.ErrorUpdatingSolutionFile", "Error updating a solution file.");
	            	   ex.setCause(t);
	            	   if(exceptionLogger.isFinest())
	                   {
	                	   exceptionLogger.throwing(m_className, m_method, ex);
	                   }   
	            	   throw ex;
               }
            }
        }
        finally
        {
        	stopTiming("updateSolutionFile", null);
        }
	}
	
	@Override
	public String updateWorkflowFile(WflCollectionContextInfo wflCollectionContextInfo,
									 String workflowName,
									 String workflowDefXML,
									 int opType) throws VWException
	{
        String m_method = "updateWorkflowFile";
        startTiming("updateWorkflowFile");
        try
        {
			if (inParamLogger.isFinest())
			{
				inParamLogger.logObject(m_className, m_method, "wflCollectionContextInfo", wflCollectionContextInfo);
				inParamLogger.logObject(m_className, m_method, "workflowName", workflowName);
				inParamLogger.logObject(m_className, m_method, "workflowDefXML", workflowDefXML);
				inParamLogger.logObject(m_className, m_method, "opType", opType);
			}
            
            getJAASContext("updateWorkflowFile"); 
            
            // For type 1 no helper runs, and the given XML is returned unchanged.
            if (wflCollectionContextInfo.getApiUseType() == 1)
            {
	        	// API use type 1: return data as is without any processing.
	    		return workflowDefXML;
            }
            else
            {
	        	try
                {
		        	ICMSolutionHelper solutionHelper = new ICMSolutionHelper(this.m_cempUri, m_myJAASContext.getSubject());
		    		return solutionHelper.updateWorkflowFile(wflCollectionContextInfo, workflowName, workflowDefXML, opType);
                }
                catch(Throwable t)
                {
	            	   VWException ex = new VWException("ejb.session.ErrorUpdatingWorkflowFile", "Error updating a workflow file.");
	            	   ex.setCause(t);
	            	   if(exceptionLogger.isFinest())
	                   {
	                	   exceptionLogger.throwing(m_className, m_method, ex);
	                   }   
	            	   throw ex;
               }
            }
	    }
		finally
		{
        	stopTiming("updateWorkflowFile", null);
		}
	}

	
	@Override
	public String getTenantId()
	{
	  // Null when no connection point was resolved.
	  return (m_connectionPoint==null) ? null : m_connectionPoint.tenantId;
	}

	@Override
	public Hashtable fetchXliffHashtable(Locale locale,
            int nRegionId,
            String objectStoreSymbolicName)
			throws VWException
	{
		// Requests one region definition of type flag 16 named by the locale string, with buffer
		// size 1. The map is built from the first definition only when its locale name equals
		// locale.toString(); otherwise the method returns null.
		String tmpNameAry[] = new String[1];
        tmpNameAry[0] = locale.toString();
   	  	RegionMetaData regData = fetchRegionDefinitions(tmpNameAry, 16, 1, 0);
   
	    if(regData != null)
	    {
	    	VWXLIFFDefinition[] theXliffDefinitions =  regData.getXLIFFDefinitions();
	    	if((theXliffDefinitions != null) && (theXliffDefinitions.length > 0))
	    	{
	    		if(theXliffDefinitions[0].getLocaleName().equals(locale.toString()))
	    			return VWClassFactory.getXliffAuthoredToTranslatedMap(theXliffDefinitions[0], 234);
	    	}
	    }
	    return null;
	}
}
