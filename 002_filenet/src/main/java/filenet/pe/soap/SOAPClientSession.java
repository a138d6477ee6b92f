/*
 * Implements the IPECommands interface on the client side by turning each command into a SOAP
 * remote call to a process server. Nearly every public method packs the session's AppletRPCHeader
 * and its own arguments into an Object array, boxing primitives, and passes it to the synchronized
 * command method. command sends the array through VWSOAPUtils.invoke, using the server URL, token,
 * session id and tenant id taken from the router URL at construction, and the caller casts the
 * reply. Some replies are cached on the session: the user name, server name, security id, isolated
 * region, recent single-user info and participants. Localization uses a lazily built XLIFF handler
 * that receives this session as its retriever, and region-definition changes that touch XLIFF data
 * clear that handler's cache.
 */
package filenet.pe.soap;

import filenet.vw.api.VWApplicationSpace;
import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWCaseObjectBatch;
import filenet.vw.api.VWClassFactory;
import filenet.vw.api.VWCreateLiveWOResult;
import filenet.vw.api.VWDBExecuteConnection;
import filenet.vw.api.VWDynamicLaunchResult;
import filenet.vw.api.VWException;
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
import filenet.vw.api.VWStepProcessorInfo;
import filenet.vw.api.VWTransferResult;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.api.VWWorkflowSignature;
import filenet.vw.api.VWXLIFFDefinition;
import filenet.vw.base.GCDProcessStoreConnectionInfo;
import filenet.vw.base.IVWXLIFFRetriever;
import filenet.vw.base.PEUpgradeProperties;
import filenet.vw.base.VWParticipantCache;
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
import filenet.vw.server.IPECommands;
import filenet.vw.server.InternalVWWorkBasket;
import filenet.vw.server.RegionMetaData;
import filenet.vw.server.VWCEObjectInfo;
import filenet.vw.server.VWConfigInfo;
import filenet.vw.server.VWConfigResult;
import filenet.vw.server.VWEnvironmentData;
import filenet.vw.server.VWEnvironmentDataQueryResults;
import filenet.vw.server.VWField;
import filenet.vw.server.VWInjectInfo;
import filenet.vw.server.VWQueryResults;
import filenet.vw.server.VWRMIRouterURL;
import filenet.vw.server.VWRegionAdminInfo;
import filenet.vw.server.VWSecurityQueryResults;
import filenet.vw.server.VWSystemConfigInfo;
import filenet.vw.server.VWSystemWideInfo;
import filenet.vw.server.VWWorkObjectID;
import filenet.vw.server.VWWorkRecord;
import filenet.vw.server.rpc.AppletRPCHeader;
import filenet.vw.server.tools.AsyncRPCRecord;
import filenet.vw.soap.VWSOAPRouterURL;
import filenet.vw.soap.util.VWSOAPUtils;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Non-transient fields travel with Java serialization. The XLIFF handler and the participant cache
 * are transient, so after deserialization they are null until translate, setClientLocale or
 * fetchParticipants rebuilds them.
 */
public class SOAPClientSession implements IPECommands, Serializable, IVWXLIFFRetriever
{
	private static final long serialVersionUID = 23925L;
	/**
	 * Shared by every session instance. Finest-level output in the constructor and in command is
	 * guarded by isFinest, so argument strings are only built when that level is on.
	 */
	private static Logger logger = Logger
			.getLogger("filenet.pe.soap");
	/**
	 * Passed as the source-class argument of every logger call in this class.
	 */
	private String m_className = "SOAPClientSession";
	/**
	 * Connection point name parsed from the router name. It is placed in the RPC header and
	 * returned by getConnectionPointName.
	 */
	private String m_cpName = null;
	/**
	 * Kept whole so that getServiceDestination can return its string form.
	 */
	private VWSOAPRouterURL m_vwSoapRouterURL = null;
	/**
	 * This field and the three below come from the router URL in the constructor. command passes
	 * all four to every invoke call, so they must be set before any RPC.
	 */
	private String m_serverURL = null;
	private String m_token = null;
	private String m_sessionId = null;
	/**
	 * Also returned by getTenantId and copied into the RPC header.
	 */
	private String m_tenantId = null;
	
	/**
	 * Sent as the first element of every RPC parameter array in this class. It is built once in
	 * the constructor and later changed by setClientLocale, setParticipatesInTransaction and
	 * command's token update.
	 */
	private AppletRPCHeader appletHeader = null;
	/**
	 * While null, translate and translateToAuthored return their input unchanged.
	 */
	private Locale clientLocale = null;
	
	/**
	 * Created lazily from the isolated region and the object store name. Dropped when the locale
	 * is cleared.
	 */
	private transient VWXLIFFHandler myXliff = null;
	/**
	 * command copies user and uid into the header only when uid is non-null.
	 */
	private String user = null;
	private String uid = null;

	/**
	 * Default constructor, used for Java Object Serialization.
	 */
	public SOAPClientSession()
	{
	}

	/**
	 * Extract the real connection point name from router url string
	 * 
	 * @param routerUrl
	 *            - router url or connection point name
	 * @return the router name, or routerUrl itself if it cannot be parsed
	 */
	private String extractRealConnectionPointName(String routerUrl)
	{
		// the string may be just a connection point name, which is returned as is
		String retVal = routerUrl;
		VWRMIRouterURL vwRouterUrl;
		// A string that VWRMIRouterURL cannot parse makes it throw; the exception is swallowed, so
		// retVal keeps the raw input.
		try
		{
			vwRouterUrl = new VWRMIRouterURL(routerUrl);
			// When parsing succeeds, only the router part of the URL is kept.
			retVal = vwRouterUrl.getRouter();
		}
		catch (Exception e)
		{
		}
		return retVal;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param token
	 *            - security token; null is treated as empty
	 * @param vwSoapRouterURL
	 *            - SOAP router url holding the server url, session id,
	 *            connection point and tenant id
	 * @throws VWException
	 */
	public SOAPClientSession(String token, VWSOAPRouterURL vwSoapRouterURL)
			throws VWException
	{
		// A null token becomes the empty string, so every invoke call receives a non-null token.
		if (token == null)
		{
			token = "";
		}
		m_token = token;
		m_vwSoapRouterURL = vwSoapRouterURL;
		// The router name may be a full router URL or a bare connection point name.
		// extractRealConnectionPointName reduces the first to its router part and leaves the
		// second as it is.
		m_cpName = extractRealConnectionPointName(m_vwSoapRouterURL.getRouterName()); 
		m_serverURL = vwSoapRouterURL.getServerURL();
		m_sessionId = vwSoapRouterURL.getJSESSIONID();
		m_tenantId = vwSoapRouterURL.getTenantId();
		// Each session gets a fresh random id in its header. clientLocale is still null here;
		// setClientLocale fills in the header's locale later.
		appletHeader = new AppletRPCHeader(VWUUID.randomUUID().toString(),clientLocale,m_cpName,null,null,m_tenantId);
		// The string concatenation is inside the guard, so it costs nothing unless finest logging
		// is on.
		if(logger.isFinest())
			logger.finest(m_className, "ctor", vwSoapRouterURL + ", svrURL="+m_serverURL+ ", m_cpName=" + m_cpName + ", tenantId=" + m_tenantId);
	}

	
	/**
	 * Single gateway for all RPCs. It is synchronized, so calls on one session go out one at a
	 * time. It times each call under the RPC name and returns the raw reply for the caller to
	 * cast.
	 */
	protected synchronized Object command(String rpc, Object[] params)
			throws VWException
	{
		// Label used only for the log line below; it carries the RPC name so log entries can be
		// told apart.
		String	m_method = "command RPC="+rpc;
		// The timer is named after the RPC and is stopped in the finally block, so calls that
		// throw are timed too.
		VWTimerLog timer = new VWTimerLog(rpc);
		try
		{
			// Parameter logging is skipped for null or empty arrays as well as when finest logging
			// is off.
			if (logger.isFinest() && (params != null) && (params.length > 0))
			{
				logger.finest(m_className, m_method, Logger.asString(params));
			}
			// When a uid is present, the header's token is updated from user and uid before each
			// call.
			if (uid != null)
				appletHeader.setToken(user, uid, true);
			// The server URL, token, session id and tenant id go with every call; the method name
			// selects the remote operation.
			return VWSOAPUtils.invoke(m_serverURL, rpc, params, m_token, m_sessionId, m_tenantId);
		}
		finally
		{
			timer.stop();
		}
	}
	

	/*
	 * IPECommands implementation
	 */
	/**
	 * This is the logoff method for clients.
	 */
	public void logoff() throws VWException
	{
		// This is a no-op for the SOAP implementation
	}

	/**
	 * Fetches the user names from the server.
	 * 
	 * @return A Hashtable of user names
	 */
	public Hashtable getUserNames() throws VWException
	{
		// The reply is cast to the declared return type. A null reply is returned as null, and a
		// reply of another type raises ClassCastException; every wrapper below follows this
		// pattern.
		Hashtable results = (Hashtable) command("getUserNames", new Object[] { appletHeader });
		return results;
	}

	/**
	 * Fetch list of users according to the provided search string.
	 * 
	 * @param maxNumToReturn
	 *            maximum number of users to return
	 * @param queryType
	 *            the type of query
	 * @param startRecord
	 *            retrieve users beginning with startRecord
	 * @param searchPattern
	 *            search string used to qualify the user retrieval
	 * @param domain
	 *            the domain the search will be performed on
	 * @param searchType
	 *            the type of search
	 * @param sortType
	 *            the sort order
	 * @param argFlag
	 *            flags passed on to the server
	 * 
	 * @return an VWSecurityQueryResults object
	 */
	public VWSecurityQueryResults fetchUserList(int maxNumToReturn,
			int queryType, String startRecord, String searchPattern,
			String domain, int searchType, int sortType, long argFlag)
			throws VWException
	{
		
		// Primitives are boxed and placed after the header in the same order as the method's
		// parameters; that array order is what the server receives.
		VWSecurityQueryResults results = (VWSecurityQueryResults) command(
				"fetchUserList", new Object[] { appletHeader, new Integer(maxNumToReturn),
						new Integer(queryType), startRecord, searchPattern,
						domain, new Integer(searchType), new Integer(sortType), new Long(argFlag) });
		return results;
	}

	/**
	 * Returns the configuration info from the server.
	 * 
	 * @return a VWConfigResult object
	 */
	public VWConfigResult getConfigInfo(boolean refresh)
			throws VWException
	{
		
		// refresh is boxed as a Boolean; it travels to the server as the second array element
		// after the header.
		VWConfigResult result = (VWConfigResult) command(
				"getConfigInfo", new Object[] { appletHeader, new Boolean(refresh)});
		return result;
	}

	/****************************************************************************
	 * This method returns a boolean indicating if user recovery took place.
	 * 
	 * @param userName
	 *            the user to recover
	 * @param queueNames
	 *            array of queue names
	 ****************************************************************************/
	public Boolean recoverUser(String userName, String[] queueNames)
			throws VWException
	{
		
		// queueNames travels as a String array in one parameter slot; the server's Boolean reply
		// is returned as is.
		Boolean result = (Boolean) command(
				"recoverUser", new Object[] { appletHeader, userName,
						queueNames });
		return result;
	}

	/**
	 * Returns an java.lang.String[]
	 */
	public String[] getQueueOperations(String queueName) throws VWException
	{
		
		// The header and the queue name make up the whole request.
		String[] results = (String[]) command("getQueueOperations",
				new Object[] { appletHeader, queueName });
		return results;
	}

	/**
	 * Returns an java.lang.String[]
	 */
	public String[] getQueueNames(boolean includeSystemQueues, boolean ignoreSecurity)
			throws VWException
	{
		
		// Both flags are boxed in parameter order: system queues first, then ignoreSecurity.
		String[] results = (String[]) command("getQueueNames",
				new Object[] { appletHeader, new Boolean(includeSystemQueues),
						new Boolean(ignoreSecurity) });
		return results;
	}

	/**
	 * Returns an java.lang.String[]
	 */
	public String[] getRosterNames(boolean ignoreSecurity)
			throws VWException
	{
		
		// The only argument besides the header is the boxed security flag.
		String[] results = (String[]) command("getRosterNames",
				new Object[] { appletHeader, new Boolean(ignoreSecurity) });
		return results;
	}

	/**
	 * Returns an java.lang.String[]
	 */
	public String[] getWorkClassNames(boolean ignoreSecurity,
			String baseWorkClassName) throws VWException
	{
		
		// The security flag comes before the base class name, matching the parameter order.
		String[] results = (String[]) command("getWorkClassNames",
				new Object[] { appletHeader, new Boolean(ignoreSecurity),
						baseWorkClassName });
		return results;
	}

	/**
	 * Returns a VWConfigInfo[]
	 */
	public VWConfigInfo[] getWorkClassIdConfig(int classId,
			String className) throws VWException
	{
		
		// The numeric id is boxed and sent together with the class name.
		VWConfigInfo[] results = (VWConfigInfo[]) command("getWorkClassIdConfig",
						new Object[] { appletHeader, new Integer(classId), className });
		return results;
	}

	public VWAttributeInfo getAttributes(int nFlag) throws VWException
	{
		
		// nFlag is boxed and forwarded without any check on the client.
		VWAttributeInfo results = (VWAttributeInfo) command("getAttributes",
				new Object[] { appletHeader, new Integer(nFlag) });
		return results;
	}

	public VWProcess getProcess(int workSpaceId, int workClassId,
			String workflowNumber) throws VWException
	{
		
		// Both integer ids are boxed; the workflow number stays a string.
		VWProcess results = (VWProcess) command("getProcess", new Object[] {
				appletHeader, new Integer(workSpaceId), new Integer(workClassId),
				workflowNumber });
		return results;
	}

	public String[] getLogNames() throws VWException
	{
		
		// Sends only the header.
		String[] results = (String[]) command("getLogNames",
				new Object[] { appletHeader });
		return results;
	}

	public String getCurrentVersion() throws VWException
	{
		
		// Sends only the header; the reply is not cached.
		String result = (String) command("getCurrentVersion",
				new Object[] { appletHeader });
		return result;
	}

	public VWField[] getNewWorkObjectFields(String rosterName)
			throws VWException
	{
		
		// Returns the server's field list for a new work object of the named roster.
		VWField[] results = (VWField[]) command("getNewWorkObjectFields",
				new Object[] { appletHeader, rosterName });
		return results;
	}

	public VWQueryResults fetch(int viewId, int queryType,
			int resultType, int maxNumToReturn, String indexName,
			Object[] minValues, Object[] maxValues, int queryFlags,
			String preFilterSQL, Object[] substitutionVarNames,
			VWWorkRecord startRecord, double rpUniqueId,
			boolean userBoundQuery, String logName, int workBasketId,
			String sortColumn, String[] filterNames) throws VWException
	{
		
		// The widest query in the class: every argument is boxed where needed and kept in
		// parameter order, with startRecord used to continue from an earlier result set.
		VWQueryResults results = (VWQueryResults) command(
				"fetch",
				new Object[] { appletHeader, new Integer(viewId), new Integer(queryType),
						new Integer(resultType),
						new Integer(maxNumToReturn), indexName, minValues,
						maxValues, new Integer(queryFlags),
						preFilterSQL, substitutionVarNames, startRecord,
						new Double(rpUniqueId), new Boolean(userBoundQuery),
						logName, new Integer(workBasketId), sortColumn,
						filterNames });
		return results;
	}

	/****************************************************************************
	 * Return the count for the fetch parms passed in
	 */
	public Integer fetchCount(int viewId, int queryType, int resultType,
			String indexName, Object[] minValues, Object[] maxValues,
			int queryFlags, String preFilterSQL, Object[] substitutionVarNames,
			boolean userBoundQuery, String logName, int workBasketId,
			String sortColumn, String[] wbFilter_Name) throws VWException
	{
		
		// Same argument layout as fetch minus maxNumToReturn, startRecord and rpUniqueId, since a
		// count needs no paging.
		Integer results = (Integer) command("fetchCount", new Object[] {
				appletHeader, new Integer(viewId), new Integer(queryType),
				new Integer(resultType), indexName, minValues,
				maxValues, new Integer(queryFlags), preFilterSQL,
				substitutionVarNames, new Boolean(userBoundQuery), logName,
				new Integer(workBasketId), sortColumn, wbFilter_Name });
		return results;
	}

	public Integer getQueueDepth(int viewId, boolean userBoundQuery)
			throws VWException
	{
		
		// Both values are boxed after the header.
		Integer result = (Integer) command("getQueueDepth", new Object[] { appletHeader, new Integer(
						viewId), new Boolean(userBoundQuery) });
		return result;
	}

	public Integer getRosterCount(int viewId) throws VWException
	{
		
		// Returns the server's count as an Integer; null passes straight through.
		Integer result = (Integer) command("getRosterCount",
				new Object[] { appletHeader, new Integer(viewId) });
		return result;
	}

	public Boolean getLoggingState(int viewId, int loggingOption)
			throws VWException
	{
		
		// The view id comes before the logging option in the array.
		Boolean result = (Boolean) command(
				"getLoggingState", new Object[] { appletHeader, new Integer(viewId),
						new Integer(loggingOption) });
		return result;
	}

	public void logMessage(int viewId, int loggingOption, String message)
			throws VWException
	{
		
		// The server's reply is ignored.
		command("logMessage", new Object[] { appletHeader, new Integer(viewId),
				new Integer(loggingOption), message });
		return;
	}

	public Object[] getLockStatus(int viewId, int queryType,
			VWWorkObjectID[] wobjHandles, boolean throwException,
			boolean userBoundQuery) throws VWException
	{
		
		// Work object handles go as one array element; throwException and userBoundQuery are boxed
		// last.
		Object[] results = (Object[]) command("getLockStatus",
				new Object[] { appletHeader, new Integer(viewId), new Integer(queryType),
						wobjHandles, new Boolean(throwException),
						new Boolean(userBoundQuery) });
		return results;
	}

	public Object[] unlockSave(int viewId, int queryType,
			VWWorkObjectID[] workObjectIds, int saveType, VWField[][] fieldValues,
			boolean bindAll, String userToBind, String exception,
			String exceptionDescription, boolean isExceptionMap, boolean unlockAll,
			boolean dispatchAll, boolean throwException, boolean userBoundQuery)
			throws VWException
	{
		// Returns the server's per-object results unchanged; the many flags are boxed in parameter
		// order.
		return (Object[]) command("unlockSave", new Object[] { appletHeader,
				new Integer(viewId), new Integer(queryType),
				workObjectIds, new Integer(saveType), fieldValues,
				new Boolean(bindAll), userToBind, exception, exceptionDescription,
				new Boolean(isExceptionMap),
				new Boolean(unlockAll), new Boolean(dispatchAll),
				new Boolean(throwException), new Boolean(userBoundQuery) });
	}
	
	/**
	 * This method extends unlockSave with a batch of case objects, so that in
	 * one server side call the case elements as well as the work objects are
	 * saved.
	 */
    public Object[] unlockSaveEx(int viewId, int queryType, VWWorkObjectID[] workObjectIds, 
    		int saveType, VWField[][] fieldValues, VWCaseObjectBatch caseObjectBatch, 
    		boolean bindAll,
    		String userToBind, String exception, String exceptionDescription, 
    		boolean isExceptionMap, boolean unlockAll,
    		boolean dispatchAll, boolean throwException, boolean userBoundQuery) throws VWException 
	{
			// Same layout as unlockSave with caseObjectBatch inserted right after fieldValues, so
			// case elements and work objects go in one request.
			return (Object[]) command("unlockSaveEx", new Object[]{appletHeader, 
					new Integer(viewId), new Integer(queryType), workObjectIds, 
					new Integer(saveType), fieldValues, caseObjectBatch, new Boolean(bindAll),
					userToBind, exception, exceptionDescription, new Boolean(isExceptionMap), new Boolean(unlockAll),
					new Boolean(dispatchAll), new Boolean(throwException), new Boolean(userBoundQuery)});
	}

	/**
	 * Injects records into roster.
	 * 
	 * @param rosterName -
	 *            roster name
	 * @param fieldValues -
	 *            field values of the records
	 * @param rosterNames -
	 *            target roster names
	 * @param sessionName -
	 *            inject session name
	 * @param transactionName -
	 *            transaction name
	 */
	public Boolean inject(String rosterName, VWField[][] fieldValues,
			String[] rosterNames, String sessionName,
			String transactionName) throws VWException
	{
		// fieldValues is a two-level array, one inner array per injected record.
		Boolean result = (Boolean) command("inject", new Object[] {
				appletHeader, rosterName, fieldValues,
				rosterNames, sessionName, transactionName });
		return result;
	}

	public VWInjectInfo getInjectSessionInfo(String rosterName,
			String sessionName, boolean nextName) throws VWException
	{
		VWInjectInfo result = null;

		
		// nextName is boxed; the result is whatever the server returns, including null.
		result = (VWInjectInfo) command("getInjectSessionInfo", new Object[] {
				appletHeader, rosterName, sessionName, new Boolean(nextName) });

		return result;
	}

	/**
	 * Deletes all inject work with a certain session name from roster/inject
	 * roster.
	 * 
	 * @param rosterName
	 * @param sessionName
	 */
	public Boolean deleteInjectSession(String rosterName, String sessionName)
			throws VWException
	{
		// The session name selects which injected work the server deletes.
		Boolean result = (Boolean) command("deleteInjectSession", new Object[]{appletHeader,rosterName, sessionName});
		return result;
	}

	public Object[] getWorkElementFields(int viewId, int queryType,
			VWWorkObjectID[] workObjectIds, int resultType,
			boolean lock, boolean overrideLock,
			boolean userBoundQuery, int queryFlags, int thecommand) throws VWException
	{
		
		Object[] results = null;

		// Only query types 1 and 2 are accepted. Any other value throws before any network call;
		// for example, queryType 3 raises the bad-query-type exception with "3" filled into the
		// message.
		if (queryType == 2 || queryType == 1)
		{
			// The lock and override-lock flags and the caller's command code are boxed in
			// parameter order.
			results = (Object[]) command("getWorkElementFields",
					new Object[] { appletHeader, new Integer(viewId),
							new Integer(queryType), workObjectIds,
							new Integer(resultType),
							new Boolean(lock),
							new Boolean(overrideLock),
							new Boolean(userBoundQuery),
							new Integer(queryFlags), new Integer(thecommand) });
		}
		else
		{
			throw new VWException(
					"vw.server.VWCommandSessiongetWorkElementFieldsBadQType",
					"Bad Query Type{0}", (new Integer(queryType)).toString());
		}
		return results;
	}

	public Hashtable getIndexFields(String queueName) throws VWException
	{
		
		// Returns the server's table for the queue; no client-side caching.
		Hashtable results = (Hashtable) command("getIndexFields",
				new Object[] { appletHeader, queueName });
		return results;
	}

	public String[] getExposedFields(String queueName) throws VWException
	{
		
		// The queue name is the only argument besides the header.
		String[] results = (String[]) command("getExposedFields",
				new Object[] { appletHeader, queueName });
		return results;
	}

	/**
	 * Terminates the given work objects.
	 */
	public Object[] terminateWorkObject(int viewId, int queryType,
			VWWorkObjectID[] wobjHandles, boolean throwException,
			boolean userBoundQuery) throws VWException
	{
		
		// Returns one result element per server outcome; throwException tells the server whether
		// to fail or report.
		Object[] results = (Object[]) command("terminateWorkObject",
				new Object[] { appletHeader, new Integer(viewId),
						new Integer(queryType), wobjHandles,
						new Boolean(throwException),
						new Boolean(userBoundQuery) });
		return results;
	}

	/**
	 * Used to delete the given work objects.
	 */
	public Object[] deleteWorkObject(int viewId, int queryType,
			VWWorkObjectID[] wobjHandles, boolean overrideLock, boolean force, boolean throwException, boolean userBoundQuery)
			throws VWException
	{
		
		// overrideLock and force are boxed before the two query flags.
		Object[] results = (Object[]) command("deleteWorkObject", new Object[] {
				appletHeader, new Integer(viewId),
				new Integer(queryType), wobjHandles,
				new Boolean(overrideLock), new Boolean(force), new Boolean(throwException), new Boolean(userBoundQuery)});

		return results;
	}
	

	/**
	 * This method requests initialization of all regions.
	 */
	public void initializeAllRegions() throws VWException
	{

		// Sends only the header; nothing is returned to the caller.
		command("initializeAllRegions", new Object[] { appletHeader });

		return;
	}

	/**
	 * This method requests initialization of the current region.
	 */
	public void initializeRegion(boolean emptyIt,int webApp) throws VWException
	{
		

		// emptyIt and the webApp code are boxed after the header.
		command("initializeRegion", new Object[] { appletHeader, new Boolean(emptyIt) , new Integer(webApp)});
		return;
	}

	/**
	 * This method requests removal of the database.
	 */
	public void removeDatabase() throws VWException
	{

		// Sends only the header; the reply is ignored.
		command("removeDatabase", new Object[] { appletHeader });
		return;
	}

	/**
	 * This method retrieves the system-wide attributes.
	 */
	public VWSystemWideInfo getSystemWideConfig() throws VWException
	{
		
		// The server's system-wide settings are returned without caching.
		VWSystemWideInfo results = (VWSystemWideInfo) command(
				"getSystemWideConfig", new Object[] { appletHeader });

		
		return results;
	}

	/**
	 * This method sets the system-wide attributes.
	 */
	public void setSystemWideConfig(VWSystemWideInfo sysInfo)
			throws VWException
	{
		
		// sysInfo is sent as one parameter; the reply is ignored.
		command("setSystemWideConfig", new Object[] { appletHeader, sysInfo });
		return;
	}

	public Hashtable fetchServerConfiguration(String[] keyList)
			throws VWException
	{
		
		// The key list goes as one array element; the server's table is returned as is.
		Hashtable results = (Hashtable) command("fetchServerConfiguration", new Object[] {appletHeader, keyList}); 
		return results;
	}

	/**
	 * Keyed by user name. Entries for different names can pile up, but a single storeTime governs
	 * whether any of them may be used.
	 */
	private Hashtable userInfoCache = new Hashtable(1);
	/**
	 * Starts at construction time, so a lookup before anything is stored just misses.
	 */
	private long storeTime = System.currentTimeMillis();
	
	// Only single-user lookups are cached, for 5 seconds after the last store.
	private VWEnvironmentData[] getUserInfoFromCache(String[] theUserNameList)
	{
		
		// Lists that are null or hold more than one name bypass the cache entirely.
		if(theUserNameList == null || theUserNameList.length != 1)
			return null;
		
		// Worked example: an entry stored at t=0 is returned at t=4.9s, but at t=5.1s it is
		// removed and the call goes to the server. Because any store resets storeTime, storing
		// name B also keeps an older entry for name A usable.
		if( (System.currentTimeMillis() - storeTime) > 5000)
		{
			userInfoCache.remove(theUserNameList[0]);
			return null;
		}
		
		// Returns null when the name was never stored.
		return (VWEnvironmentData[])userInfoCache.get(theUserNameList[0]);
	}
	
	public VWEnvironmentData[] fetchUserInfo(String[] theUserNameList)
			throws VWException
	{
		// A cache miss and an uncached request both show up here as null.
		VWEnvironmentData[] theResults = getUserInfoFromCache(theUserNameList);
		if(theResults==null)
		{
			theResults = (VWEnvironmentData[]) command("fetchUserInfo",
					new Object[] { appletHeader, theUserNameList });
			// Only non-null replies for a one-name list are stored, and each store restarts the
			// 5-second window.
			if(theResults != null && theUserNameList != null && theUserNameList.length ==1)
			{
				userInfoCache.put(theUserNameList[0],theResults);
				storeTime = System.currentTimeMillis();
			}
			
		}
		return theResults;
	}

	public void saveUserInfo(VWEnvironmentData theUserInfo) throws VWException
	{

		// The reply is ignored. userInfoCache is not updated, so a cached single-name entry can
		// stay in use for up to 5 seconds after a save.
		command("saveUserInfo", new Object[] { appletHeader, theUserInfo });
		return;
	}

	public void deleteUserInfo(String theUserName) throws VWException
	{
		
		// The user info cache is not touched here either.
		command("deleteUserInfo", new Object[] { appletHeader, theUserName });
		return;
	}

	public VWSystemConfigInfo getSystemConfigInfo(int productId)
			throws VWException
	{
		
		// productId is boxed; the result is not cached.
		VWSystemConfigInfo theResults = (VWSystemConfigInfo) command(
				"getSystemConfigInfo", new Object[] { appletHeader,
						new Integer(productId) });
		return theResults;
	}

	public VWTransferResult transfer(VWSystemConfigInfo systemConfigInfo,
			VWWorkflowDefinition wflDefinition,
			String theWFDocKey, boolean theLinked,
			boolean theMakeNewWorkSpace, int productId) throws VWException
	{
		
		// The two flags and the product id are boxed after the workflow definition and document
		// key.
		VWTransferResult results = (VWTransferResult) command(
				"transfer", new Object[] { appletHeader, systemConfigInfo,
						wflDefinition, theWFDocKey,
						new Boolean(theLinked),
						new Boolean(theMakeNewWorkSpace), new Integer(productId) });
		return results;
	}
	
	public VWTransferResult transferWorkflowCollection(String wfCollectionStr,
			String theWFDocKey, boolean theLinked,
			boolean theMakeNewWorkSpace) throws VWException
	{
		
		// Takes the workflow collection as a string and sends no system config or product id,
		// unlike transfer.
		VWTransferResult results = (VWTransferResult) command(
				"transferWorkflowCollection", new Object[] { appletHeader, wfCollectionStr,
						theWFDocKey,
						new Boolean(theLinked),
						new Boolean(theMakeNewWorkSpace) });
		return results;
	}

	public VWRosterDefinition getRosterDefinition(String rosterName)
			throws VWException
	{
		
		// The roster name is the only argument.
		VWRosterDefinition theResults = (VWRosterDefinition) command(
				"getRosterDefinition", new Object[] { appletHeader, rosterName });
		return theResults;
	}

	public VWQueueDefinition getQueueDefinition(String queueName)
      throws VWException
	{
		// Returns the server's queue definition without caching.
		VWQueueDefinition theResults = (VWQueueDefinition) command(
				"getQueueDefinition", new Object[] { appletHeader, queueName });
		return theResults;
	}

	public VWLogDefinition getLogDefinition(String logName) throws VWException
	{
		// Returns the server's log definition without caching.
		VWLogDefinition theResults = (VWLogDefinition) command(
				"getLogDefinition", new Object[] { appletHeader, logName });
		return theResults;
	}

	/**
	 * This method rejects the work object.
     */
	public void doReject(int viewId, int queryType,
			VWWorkObjectID workObjectId, int saveType)
			throws VWException
	{
		// The reply is ignored; failures surface only as exceptions from command.
		command("doReject", new Object[] { appletHeader, new Integer(viewId), new Integer(queryType),
		workObjectId, new Integer(saveType) });
		return;
	}

	/**
	 * This method reassigns the current step to another participant.
	 * 
	 */
	public void doReassign(int viewId, int queryType,
			VWWorkObjectID workObjectId, int saveType,
			String domainName, String participantName, boolean delegateFlag,
			String queueName, VWField[] fieldValues, String exception, String exceptionDescription,
			boolean isExceptionMap, boolean throwException,
			boolean userBoundQuery, long argFlag) throws VWException
	{
		// The delegate flag, exception-map flag, query flags and the long argFlag are boxed in
		// parameter order.
		command("doReassign", new Object[] { appletHeader,
				new Integer(viewId), new Integer(queryType),
				workObjectId, new Integer(saveType),
				domainName, participantName, new Boolean(delegateFlag), queueName,
				fieldValues, exception, exceptionDescription,
				new Boolean(isExceptionMap),
				new Boolean(throwException), new Boolean(userBoundQuery),
				new Long(argFlag) });
		return;
	}

	/**
	 * This method returns the work object.
	 */
	public void doReturn(int viewId, int queryType,
			VWWorkObjectID workObjectId, int saveType,
			VWField[] fieldValues, String exception,
			String exceptionDescription, boolean isExceptionMap,
			boolean throwException, boolean userBoundQuery) throws VWException
	{
		// Same layout as doReassign without the domain, participant, delegate, queue and argFlag
		// values.
		command("doReturn", new Object[] { appletHeader, new Integer(viewId),
				new Integer(queryType), workObjectId, new Integer(saveType),
				fieldValues, exception, exceptionDescription,
				new Boolean(isExceptionMap), new Boolean(throwException),
				new Boolean(userBoundQuery) });
		return;
	}

	/**
	 * This function is used to get the queue statistics.
	 */
	public VWQueueStats getQueueStatistics(int viewId, Date startTime,
			Date endTime, int timeUnits) throws VWException
	{

		
		// The two Date bounds are sent as objects, and timeUnits is boxed.
		VWQueueStats result = (VWQueueStats) command(
				"getQueueStatistics",
				new Object[] { appletHeader, new Integer(viewId), startTime,
						endTime, new Integer(timeUnits) });

		return (VWQueueStats) result;
	}

	/**
	 * This function is used to get the roster statistics.
	 */
	public VWRosterStats getRosterStatistics(int viewId, Date startTime,
			Date endTime, int timeUnits) throws VWException
	{

		
		// Same layout as getQueueStatistics, aimed at a roster view.
		VWRosterStats result = (VWRosterStats) command(
				"getRosterStatistics",
				new Object[] { appletHeader, new Integer(viewId), startTime,
						endTime, new Integer(timeUnits) });

		return (VWRosterStats) result;
	}

	/**
	 * This function checks whether the user is a member of the group.
	 */
	public Boolean isMemberOfGroup(String groupName, String domainName, long rpcArgFlag) throws VWException
	{

		
		// The long flag is boxed as a Long.
		Boolean result = (Boolean) command(
				"isMemberOfGroup",
				new Object[] { appletHeader, groupName, domainName, new Long(rpcArgFlag) });

		return result;
	}

	public Boolean[] fetchIsGroup(String[] names) throws VWException
	{
		
		// One Boolean per name is expected back, in the server's order.
		Boolean[] results = (Boolean[]) command("fetchIsGroup",
				new Object[] { appletHeader, names });
		return results;
	}

	public Boolean[] fetchAttachmentIsReferenced(
			VWAttachment[] theAttachments) throws VWException
	{
		
		// The attachments go as one array element.
		Boolean[] results = (Boolean[]) command(
				"fetchAttachmentIsReferenced", new Object[] { appletHeader,
						theAttachments });
		return results;
	}

	public VWQueryResults fetchAttachmentIsReferencedBy(
			VWAttachment theAttachment, int theLimit, int workClassId,
			String wobNum) throws VWException
	{
		
		// theLimit and the two ids are boxed after the attachment.
		VWQueryResults results = (VWQueryResults) command(
				"fetchAttachmentIsReferencedBy", new Object[] { appletHeader,
						theAttachment, new Integer(theLimit),
						new Integer(workClassId), wobNum });
		return results;
	}

	public VWField[] getNewStepElement(String workClassName,
			boolean returnWobNum) throws VWException
	{
		
		// returnWobNum is boxed after the class name.
		VWField[] results = (VWField[]) command("getNewStepElement",
				new Object[] { appletHeader, workClassName, new Boolean(returnWobNum) });
		return results;
	}

	public Object[] saveNewStepElement(VWField[] fieldValues, String workClassName,
			int workspaceId, VWField[] initialFieldValues) throws VWException
	{
		
		// workspaceId is boxed between the class name and the initial field values.
		Object[] results = (Object[]) command(
				"saveNewStepElement",
				new Object[] { appletHeader, fieldValues, workClassName,
						new Integer(workspaceId), initialFieldValues });
		return results;
	}

	public VWField[] getNewStepFromVWVersion(
			String vwversion) throws VWException
	{
		
		// The version string is the only argument.
		VWField[] results = (VWField[]) command(
				"getNewStepFromVWVersion", new Object[] { appletHeader,
						vwversion });
		return results;
	}

	public Boolean checkVWVersion(String vwversion) throws VWException
	{
		
		// Returns the server's Boolean as is.
		Boolean results = (Boolean) command("checkVWVersion",
				new Object[] { appletHeader, vwversion });
		return results;
	}

	/**
	 * Null means the name has not been fetched yet.
	 */
	private String	m_userName = null;	// User name on server, for use by getUserName() only.
	
	/**
	 * Returns the user name from the server, cached after the first call.
	 */
	public String getUserName() throws VWException
	{
		// A null reply leaves the field null, so the next call asks the server again.
		if(m_userName==null)
			  m_userName = (String)command("getUserName", new Object[] { appletHeader });
		
		return m_userName;
	}	  

	public String getToken() throws VWException
	{
		// Always goes to the server; unlike the user name, the token is not cached.
		String token = (String) command("getToken", new Object[] { appletHeader });
		
		return token;
	}

	/**
	 * Removes the link flag from the document
	 */
	public void removeLinkFlag(String theDocument)
			throws VWException
	{
		// The reply is ignored.
		command("removeLinkFlag", new Object[] { appletHeader, theDocument });
		return;

	}

	public VWStepProcessorInfo[] getStepProcessorList(int processorType, int productId)
     throws VWException
	{

		// Both codes are boxed; the list is returned uncached.
		VWStepProcessorInfo[] results = (VWStepProcessorInfo[]) command(
				"getStepProcessorList",
				new Object[] { appletHeader, new Integer(processorType),
						new Integer(productId) });
		return results;
	}
	
	public VWStepProcessorInfo getLaunchStepProcessor(String workflowIdentifier, int productId)
     throws VWException
	{
		// The product id is boxed after the workflow identifier.
		VWStepProcessorInfo results = (VWStepProcessorInfo) command(
				"getLaunchStepProcessor", new Object[] { appletHeader, workflowIdentifier, new Integer(productId)});
		return results;
	}

	public VWStepProcessorInfo getStepProcessorByName(String processorName, int productId)
			throws VWException
	{
		// Lookup by name; compare getStepProcessorById below.
		VWStepProcessorInfo results = (VWStepProcessorInfo) command(
				"getStepProcessorByName",
				new Object[] { appletHeader, processorName, new Integer(productId) });
		return results;
	}
	
	public VWStepProcessorInfo getStepProcessorById(int processorId, int productId) throws VWException
	{
			// Both ids are boxed after the header.
			VWStepProcessorInfo results = (VWStepProcessorInfo) command(
				"getStepProcessorById", new Object[] { appletHeader, new Integer(processorId), new Integer(productId)});
			return results;
	}
	
	public VWCreateLiveWOResult[] createLiveWorkObject(String[] fieldNames,	Object[] fieldValues, String workflowIdentifier, int numberToCreate) throws VWException
	{
		// numberToCreate is boxed last; names and values are parallel arrays sent as two elements.
		VWCreateLiveWOResult[] results = (VWCreateLiveWOResult[]) command(
			"createLiveWorkObject", new Object[] { appletHeader, fieldNames, fieldValues, workflowIdentifier, new Integer(numberToCreate) });
		return results;
	}
	
	public VWWorkflowSignature getWorkflowSignature(String workflowIdentifier) throws VWException
	{
		// Returns the signature for a single workflow identifier.
		VWWorkflowSignature result = (VWWorkflowSignature) command(
				"getWorkflowSignature", new Object[] { appletHeader, workflowIdentifier });
		return result;
	}

	public VWWorkflowSignature[] getMultipleWorkflowSignatures(int flags) throws VWException
	{
		// flags is boxed and forwarded without any check on the client.
		VWWorkflowSignature[] result = (VWWorkflowSignature[]) command(
				"getMultipleWorkflowSignatures", new Object[] { appletHeader, new Integer(flags) });
		return result;
	}
	
	public String getFileFromServer(String fileName, int FileType) throws VWException
	{
		// The file type code is boxed after the file name.
		String result = (String) command("getFileFromServer", new Object[] { appletHeader, fileName, new Integer(FileType) });
		return result;
	}
	
	public Boolean getLimitApplicationFunctionalityFlag() throws VWException
	{
		// Sends only the header.
		Boolean result = (Boolean) command("getLimitApplicationFunctionalityFlag", new Object[] { appletHeader });
		return result;
	}
	
	public String getWorkClassXML (int workSpaceId, String workflowIdentifier, boolean bAuthorForm, boolean bConvert) throws VWException
	{
		// The workspace id is boxed before the identifier, and both flags after it.
		String results = (String) command("getWorkClassXML", new Object[] { appletHeader, new Integer(workSpaceId),
				workflowIdentifier, new Boolean(bAuthorForm), new Boolean(bConvert) });
		return results;
	}

	/**
	 * Null means the server name has not been fetched yet.
	 */
	private String	m_serverName = null;	// The server's name.
	
	/**
	 * Returns the Server Name for the PE Server side.
	 */
	public String getServerName() throws VWException
	{
		// Same lazy fetch as getUserName: only a non-null reply is kept.
		if(m_serverName==null)
			m_serverName = (String)command("getServerName", new Object[] { appletHeader });
		
		return m_serverName;
	}

	/**
	 * Takes an array of security IDs and converts them to an array of
	 * VWParticipant.
	 * 
	 * @param ids
	 *            an array of longs representing security IDs
	 */
	public VWParticipant[] convertSecurityIdstoNames(Long[] ids)
			throws VWException
	{
		// The Long array goes as one element.
		VWParticipant[] results = (VWParticipant[]) command("convertSecurityIdstoNames", new Object[] { appletHeader, ids });
		return results;
	}

	/**
	 * Takes an array of Strings and converts them to an array of
	 * corresponding security IDs.
	 * 
	 * @param names
	 *            an array of security names (user and group names)
	 * @param assignId
	 *            if this is true it means that an id should be assigned if
	 *            necessary.
	 * @return Long[] of security IDs corresponding to the names
	 */
	public Long[] convertSecurityNamestoIds(String[] names, boolean assignId)
			throws VWException
	{
		// assignId is boxed after the names.
		Long[] results = (Long[]) command("convertSecurityNamestoIds",
				new Object[] { appletHeader, names, new Boolean(assignId) });
		return results;
	}

    
    /**
     * Returns the type of security supported in pe. 
     */
    public int getSecurityType()
    {
       // Fixed at 1 for this implementation; no RPC is made.
       return 1;
    }
	
	/**
	 * Returns a true or false on whether the security engine supports
	 * case-sensitive user and group names.
	 */
	public boolean isSecurityCaseSensitive()
	{
		// Fixed answer with no server call.
		return false;
	}

	/**
	 * -1 marks "not fetched yet".
	 */
	private long	m_securityId = -1;	// Security ID of the user on the server, for use by getSecurityId() only.
	
	/**
	 * Returns the security ID for the current user, cached after the first
	 * call.
	 */
	public long getSecurityId() throws VWException
	{
		// The reply is cast to Long and unboxed. If the server returned -1, the next call would
		// fetch again.
		if(m_securityId==-1)
			m_securityId = ((Long)command("getSecurityId", new Object[] { appletHeader })).longValue();
		
		return m_securityId;
	}

    public String getDefaultDomain() throws VWException
    {
    	// Fixed empty string, with no server call.
    	return "";
    }
    
	/**
	 * Returns an array of stack elements in the return history for the
	 * particular work object id.
	 * 
	 * @param viewId
	 *            the view id
	 * @param queryType
	 *            the type of query
	 * @param workObjectId
	 *            the work objects id to determine return history
	 * @param userBoundQuery
	 *            whether the query is bound to the user
	 */
	public VWReturnStackElement[] getReturnStackElements(int viewId,
			int queryType, VWWorkObjectID workObjectId, boolean userBoundQuery)
			throws VWException
	{
		// Same query-type check as getWorkElementFields: only 1 or 2 reach the server, and any
		// other value throws with the number placed into the message.
		if (queryType == 2 || queryType == 1)
		{
			return (VWReturnStackElement[]) command(
					"getReturnStackElements",
					new Object[] { appletHeader, new Integer(viewId),
							new Integer(queryType), workObjectId,
							new Boolean(userBoundQuery) });
		}
		else
		{
			throw new VWException(
					"vw.server.VWCommandSessiongetReturnStackElementsBadQType",
					"Bad Query Type{0}", (new Integer(queryType)).toString());
		}
	}

	/**
	 * This command returns the user environment records.
	 * 
	 */
	public VWEnvironmentDataQueryResults fetchUserEnvironmentRecords(
			int maxBufferSize, VWEnvironmentData startRecord,
			boolean throwException) throws VWException
	{
    // maxBufferSize is boxed and startRecord continues from an earlier page.
    return (VWEnvironmentDataQueryResults)command("fetchUserEnvironmentRecords",
                      new Object[] {appletHeader, new Integer(maxBufferSize), startRecord,
                                    new Boolean(throwException)});
	}

	public VWSecurityDomain[] fetchSecurityDomains() throws VWException
	{
		VWSecurityDomain[] results = null;
		
		// Sends only the header.
		results = (VWSecurityDomain[]) command("fetchSecurityDomains",new Object[] {appletHeader}); 

		
		return results;
	}
	
	/**
	 * Transient, so it is null after deserialization; fetchParticipants checks for that and
	 * rebuilds it.
	 */
	private transient VWParticipantCache TheParticipantCache = new VWParticipantCache();
	public VWParticipant[] fetchParticipants(String domainName, String[]
	      theUserNameList, long rpcArgFlag)throws VWException
	{
		// Used only as the log label for the mismatch message.
		String	m_method = "fetchParticipants";
		
		// A null or empty name list returns null rather than an empty array, without any server
		// call.
		int nItems = (theUserNameList == null) ? 0 : theUserNameList.length;
		if (nItems == 0)
			return null;
		VWParticipant[] results = new VWParticipant[nItems];
		Vector listToFetch = new Vector(nItems);
		// Rebuilt here when deserialization left the transient cache null.
		if (TheParticipantCache == null)
			TheParticipantCache = new VWParticipantCache();
		// fills results from the cache and collects the names still to fetch
		TheParticipantCache.checkNames(domainName, theUserNameList, results, listToFetch);
		// Only names the cache could not resolve go to the server; if every name was cached, no
		// RPC is made.
		if (listToFetch.size() > 0)
		{
			String[] realList = (String[]) listToFetch.toArray(new String[0]);
			VWParticipant[] realListParticipant = (VWParticipant[]) command("fetchParticipants",
					new Object[] { appletHeader, domainName, realList, new Long(rpcArgFlag) });

			int nNewItems = (realListParticipant == null) ? 0 : realListParticipant.length;
			// When the reply length differs from the request, the problem is logged and results is
			// returned with its unresolved slots still null.
			if (nNewItems != realList.length)
			{
				logger.severe(m_className, m_method, "Mismatched participant List");
			}
			else
			{
				int j = 0;
				// The j-th fetched participant fills the j-th empty slot. For example, with names
				// [a,b,c] and only b cached, the request is [a,c], and i=0 takes reply 0 while i=2
				// takes reply 1. This lines up only if listToFetch keeps the order of the empty
				// slots.
				for (int i = 0; i < nItems; i++)
				{
					if (results[i] == null)
					{
						VWParticipant newParticipant = (VWParticipant)realListParticipant[j];
						results[i] = newParticipant;
						// Keyed by domain and requested name, so later calls for the same pair
						// skip the server.
						TheParticipantCache.put(domainName, realList[j], newParticipant);
						j++;
					}
				}
			}
		}
		return results;
	}
	
	/**
	 * -1 marks "not fetched yet".
	 */
	private int m_isolatedRegion = -1;
	public int getIsolatedRegion()
	{
		if(m_isolatedRegion==-1)
		{
			try{		
				// The reply is unboxed as an Integer.
				m_isolatedRegion = ((Integer)command("getIsolatedRegion",new Object[] 
													{ appletHeader } )).intValue();
			}catch(Exception e)
			{
				// Any failure, including a null or non-Integer reply, sets the region to 1, and
				// because that value is then cached the server is not asked again.
				m_isolatedRegion = 1;
			}
		}
		
		return m_isolatedRegion;
	}
	
	/**
	 * Does nothing and sends no request.
	 */
	public void ping() throws VWException
	{
		
	}
	
	public IPECommands getIPECommandsForDest(String dest) throws VWException
	{
    // Ignores dest and always returns this session.
    return this;
	}
	  
	public String getServiceDestination()
	{
		// Returns the router URL's string form, not the parsed connection point name.
		return m_vwSoapRouterURL.toString();
	}
	  
	public String getConnectionPointName() throws VWException
	{
		// Returns the value parsed in the constructor, with no server call.
		return m_cpName;
	}

	public String translate(String inStr) throws VWException
	{
		// With no client locale, the input is returned untranslated and no handler is built.
		if(clientLocale!=null)
		{ 
			if(myXliff==null)
			{
				// Building the handler may cost two RPCs: getIsolatedRegion, if not cached, and
				// getObjectStoreSymbolicName, which is never cached.
				int myReg = getIsolatedRegion();
				myXliff = new VWXLIFFHandler(myReg, getObjectStoreSymbolicName());
			}
			// This session is passed as the handler's retriever; the class implements
			// IVWXLIFFRetriever through fetchXliffHashtable. A null lookup falls through to
			// returning the input.
			String outString = myXliff.getLocalizedString(clientLocale, inStr, this);
			if(outString!=null)
				return outString;
		}
		return inStr;
	}

	public String translateToAuthored(String inStr) throws VWException
	{
		// Reverse direction of translate: localized text back to the authored string, with the
		// same lazy handler and the same fallbacks.
		if(clientLocale!=null)
		{   
			if(myXliff==null)
			{
				int myReg = getIsolatedRegion();
				myXliff = new VWXLIFFHandler(myReg, getObjectStoreSymbolicName());
			}
			String outString = myXliff.getAuthoredString(clientLocale, inStr, this);
			if(outString!=null)
				return outString;
		}
		return inStr;
	}

	public void setClientLocale(Locale myLocale) throws VWException
	{
		// Setting null drops the handler. Setting a locale builds one if none exists, so the first
		// translate call need not.
		clientLocale = myLocale;
		if(clientLocale==null)
		{ 
			myXliff = null; //Don't need it anymore
		}else if(myXliff==null)
		{
			int myReg = getIsolatedRegion();
			myXliff = new VWXLIFFHandler(myReg, getObjectStoreSymbolicName());
		}
		// Updates the shared header, so every later RPC carries the new locale.
		appletHeader.clientLocale = myLocale;
	}

	public Locale getClientLocale()throws VWException
	{
		return clientLocale;
	}

	public String[] getAvailableLocales() throws VWException
	{
		// Always asks the server; the list is not cached.
		return (String[]) command("getAvailableLocales", new Object[] { appletHeader });
	}
	
	public String getServerLocale() throws VWException
	{
		// Returns the server's locale string without caching.
		return (String) command("getServerLocale", new Object[] { appletHeader });
	}

	public VWParticipantList fetchRoleParticipants(String roleName, String appSpaceName) throws VWException
	{
		// Role and application space names go as two string elements.
		return (VWParticipantList) command("fetchRoleParticipants", new Object[] { appletHeader, roleName, appSpaceName });
	}
	/**
	 *Same as fetchRoleParticipants plus isRuntimeCaller to differentiate between Admin callers and Runtime callers
	 */
	public VWParticipantList fetchRoleParticipantsEx(String roleName, String appSpaceName, boolean isRuntimeCaller) throws VWException
	{
		// Same as fetchRoleParticipants with the boxed caller flag appended.
		return (VWParticipantList) command("fetchRoleParticipantsEx", new Object[] { appletHeader, roleName, appSpaceName, new Boolean(isRuntimeCaller) });
	}

	/**
	 * This command returns the given role of this user in the application space.
	 */
	public VWRole fetchMyRole(String roleName, String appSpaceName) throws VWException
	{
		// Returns a single role for this session's user.
		return (VWRole)command("fetchMyRole", new Object[] { appletHeader, roleName, appSpaceName});
	}

	/**
	 * This command returns the roles of this user.
	 */
	public VWRole[] fetchMyRoles(String shortName, String appSpaceName) throws VWException
	{
		// The short name comes before the application space name.
		return (VWRole[]) command("fetchMyRoles", new Object[] { appletHeader, shortName,
				appSpaceName });
	}

	/**
	 * This command returns the names of the groups a specific user is a member of.
	 */
	public String[] fetchMemberOf(String userName)
			throws VWException
	{
		// The user name is the only argument besides the header.
		return (String[]) command("fetchMemberOf",
				new Object[] { appletHeader, userName });
	}
	
	public InternalVWWorkBasket fetchMyWorkBasket(String roleName, String appSpaceName,
			int queueClassId, String workBasketName)
			throws VWException
	{
		
		
		// The queue class id is boxed between the space name and the work basket name.
		return (InternalVWWorkBasket) command("fetchMyWorkBasket",
				new Object[] { appletHeader, roleName, appSpaceName, new Integer(queueClassId),
						workBasketName });
	}

	public InternalVWWorkBasket[] fetchMyWorkBaskets(String roleName,
			String appSpaceName) throws VWException
	{
		
		
		
		// Returns every work basket the server reports for the role.
		return (InternalVWWorkBasket[]) command("fetchMyWorkBaskets",
				new Object[] { appletHeader, roleName, appSpaceName });
	}

	public InternalVWWorkBasket[] fetchWorkBasketsForQueue(int queueClassId, String[] workBasketNames)
			throws VWException
	{
		
		
		// The queue class id is boxed before the name array.
		return (InternalVWWorkBasket[]) command("fetchWorkBasketsForQueue",
				new Object[] { appletHeader, new Integer(queueClassId), workBasketNames });
	}

	/**
	 * This method returns the privileges of the user as bit flags.
	 * 
	 * @return the privilege flags, or 0 if the server returned none
	 */
	public int fetchPrivileges() throws VWException
	{

		// A null reply becomes 0, meaning no privilege bits are set.
		Integer flags = (Integer) command("fetchPrivileges",
				new Object[] { appletHeader });
		{
			if (flags != null)
				return flags.intValue();
		}
		return 0;
	}

	/**
	 * Verify connection to client database.
	 * 
	 * @param dbConnection
	 *            -- an VWDBExecuteConnection instance
	 */
	public Boolean verifyDBConnection(VWDBExecuteConnection dbConnection)
			throws VWException
	{
		// The connection object is sent as one parameter and checked on the server.
		Boolean results = (Boolean) command("verifyDBConnection",
				new Object[] { appletHeader, dbConnection });
		return results;
	}
	
	public String[] fetchAppSpaceNames(boolean ignoreSecurity) throws VWException
	{
		// The security flag is the only argument besides the header.
		return (String[]) command("fetchAppSpaceNames",
		new Object[] { appletHeader, new Boolean(ignoreSecurity) });
	}
	
	public String[] fetchRoleNames(int accessLevel, String orbInAppSpaceName) throws VWException
	{
		// accessLevel is boxed before the space name.
		return (String[]) command("fetchRoleNames", new Object[] { appletHeader,
				new Integer(accessLevel), orbInAppSpaceName });
	}
	
	public VWRole[] fetchRoles(String orbInAppSpaceName, String[] orbInRoleNames, int nPropertyflags, int nSecurityFlag) throws VWException
	{
		// Both flag values are boxed after the name arguments.
		return (VWRole[]) command("fetchRoles", new Object[] { appletHeader,	orbInAppSpaceName, orbInRoleNames, new Integer(nPropertyflags), new Integer(nSecurityFlag) });
	}
	
	public VWParticipantList setRolePartipants(String orbInAppSpaceName, 
			String orbInRoleName, String[] addParticipantNames, String[] removeParticipantNames)
			throws VWException
	{
		// The add and remove lists go as two separate array elements.
		return (VWParticipantList) command("setRolePartipants", new Object[] { appletHeader,
				orbInAppSpaceName, orbInRoleName, addParticipantNames, removeParticipantNames });
	}
	
	public VWField[] createLaunchStepElement(String[] fieldNames, Object[] fieldValues, String workflowIdentifier, int i, boolean returnWobNum) throws VWException
	{
		// The int i and returnWobNum are boxed last.
		return (VWField[]) command("createLaunchStepElement", new Object[] { appletHeader,
				fieldNames, fieldValues, workflowIdentifier, new Integer(i),
				new Boolean(returnWobNum) });
	}
	
	public 	VWApplicationSpace[] fetchApplicationSpaces(String[] orbInAppSpaceNames, int orbInFilterFlag) throws VWException
	{
		// The filter flag is boxed after the names.
		return (VWApplicationSpace[]) command("fetchApplicationSpaces", new Object[] { appletHeader,
				orbInAppSpaceNames, new Integer(orbInFilterFlag) });
	}
	
	public 	RegionMetaData fetchRegionDefinitions(String[] orbInNames, int orbInFlag, int orbInBufferSize, int orbOperator) throws VWException
	{
		// The flag, buffer size and operator are boxed in that order.
		return (RegionMetaData) command("fetchRegionDefinitions", new Object[] { appletHeader,
				orbInNames, new Integer(orbInFlag), new Integer(orbInBufferSize), new Integer(orbOperator) });
	}
	
	public void setRegionDefinitions(RegionMetaData orbInRegionMetaData, String orbInAppSpaceName) throws VWException
	{
		// The XLIFF cache is cleared only after this call returns; if command throws, the cache is
		// left as it was.
		command("setRegionDefinitions", new Object[] { appletHeader, orbInRegionMetaData,
				orbInAppSpaceName });
		
		// 0x10 marks XLIFF definitions; the cached translations are then stale
		if((orbInRegionMetaData.getTypeFlag()&0x10)== 16 && myXliff!=null)
		{
			// Only the current region's cached translations are dropped.
			myXliff.clearCacheForCurrentRegion();
		}
	}
	
	public void deleteRegionDefinitions(String[] orbInNames, int orbInFlag, String orbInAppSpaceName) throws VWException
	{
		command("deleteRegionDefinitions", new Object[] { appletHeader, orbInNames,
				new Integer(orbInFlag), orbInAppSpaceName });
		// Same bit test as setRegionDefinitions, applied to the delete flag. For example, 0x11 &
		// 0x10 = 16 clears the cache, while 0x01 does not.
		if((orbInFlag&0x10)== 16 && myXliff!=null)
		{
			myXliff.clearCacheForCurrentRegion();
		}
	}
	
	public void modifyProcess(String orbInWorkflowNum, String orbInRosterName,
			int orbInModifyFlag, String orbInResumeSubMapName,
			String orbInDescription) throws VWException
	{
		// The modify flag is boxed between the roster name and the resume submap name.
		command("modifyProcess", new Object[] { appletHeader, orbInWorkflowNum, orbInRosterName,
				new Integer(orbInModifyFlag), orbInResumeSubMapName, orbInDescription });
	}
	
	public CEObjectInfo fetchCEObjectInfo(VWGuid objectStoreId, VWGuid classId,
			VWGuid objectId) throws VWException
	{
		// The three GUIDs are sent in store, class, object order.
		return (CEObjectInfo) command("fetchCEObjectInfo", new Object[] {appletHeader,
				objectStoreId, classId, objectId});
	}
	
	public String fetchObjectStoreSymbolicName(VWGuid objectStoreId) throws VWException
	{
		// Maps an object store id to its symbolic name on the server.
		return (String) command("fetchObjectStoreSymbolicName", new Object[] {appletHeader, objectStoreId});
	}

	public VWGuid fetchObjectStoreId(String objectStoreSymbolicName) throws VWException
	{
		// Reverse of fetchObjectStoreSymbolicName.
		return (VWGuid) command("fetchObjectStoreId", new Object[] {appletHeader, objectStoreSymbolicName});
	}

	/**
     * Always returns true for the SOAP implementation.
     **/
	public boolean verifyCreds() throws VWException
	{
		// No server call; the answer is fixed.
		return true;
	}

	public VWRegionAdminInfo fetchRegionAdminInfo() throws VWException
	{
		// Sends only the header.
		return (VWRegionAdminInfo) command("fetchRegionAdminInfo", new Object[] {appletHeader});
	}

	public void setRegionAdminInfo(VWRegionAdminInfo theRegionAdminInfo) throws VWException
	{
		
		// The reply is ignored.
		command("setRegionAdminInfo", new Object[] { appletHeader, theRegionAdminInfo} );
	}
	
	public void resetIsolatedRegionKey(String connPointName) throws VWException
	{
		// The connection point name is passed explicitly rather than taken from m_cpName.
		command("resetIsolatedRegionKey", new Object[] { appletHeader, connPointName} );
	}

	public Boolean lockIsolatedRegion(boolean bLock) throws VWException
	{
		
		// bLock is boxed; the server's Boolean is returned as is.
		return (Boolean) command("lockIsolatedRegion", new Object[] { appletHeader, new Boolean(bLock)} );
	}

	public void initProcessStore(VWProcessStoreInitStruct theProcessStoreInitStruct) throws VWException
	{
		// The reply is ignored.
		command("initProcessStore", new Object[] { appletHeader, theProcessStoreInitStruct } );
	}
	public void updateProcessStoreConnectionInfo(VWProcessStoreInitStruct theProcessStoreInitStruct)
			throws VWException
	{
		// Same argument as initProcessStore, sent to a different remote method.
		command("updateProcessStoreConnectionInfo", new Object[] { appletHeader, theProcessStoreInitStruct } );
	}
	public GCDProcessStoreConnectionInfo[] getProcessStoreConnectionInfo(String connectionPointName)
		throws VWException
	{
		// The connection point name is passed explicitly.
		return (GCDProcessStoreConnectionInfo[]) command("getProcessStoreConnectionInfo", new Object[] { appletHeader, connectionPointName } );
	}
	public String getObjectStoreSymbolicName() throws VWException
	{
		// Called each time an XLIFF handler is built; the result is not cached.
		return (String) command("getObjectStoreSymbolicName", new Object[] {appletHeader} );
	}
	public VWGuid getObjectStoreGuid() throws VWException
	{
		// Returns the server's GUID uncached.
		return (VWGuid) command("getObjectStoreGuid", new Object[] {appletHeader} );
	}
	
	public CEObjectInfo fetchCEObjectInfoByName(VWGuid objectStoreId, 
			String symbolicName)	throws VWException
	{
		// Lookup by symbolic name; compare fetchCEObjectInfo above.
		return (CEObjectInfo) command("fetchCEObjectInfoByName",
				new Object[] {appletHeader, objectStoreId, symbolicName});
	}	
	
	public VWDynamicLaunchResult launchDynamicWorkflow(
			String in_WorkflowXML,
			String in_WFDocKey, 
			boolean in_Linked, 
			VWField[] fields) throws VWException
	{
		// in_Linked is boxed between the document key and the field array.
		return (VWDynamicLaunchResult) command("launchDynamicWorkflow",
				new Object[] {appletHeader, in_WorkflowXML, in_WFDocKey, new Boolean(in_Linked), fields});
	}
	
	public String[] fetchDynamicWorkflowDefinitions(boolean greaterThan, String workflowName, 
			int workspaceId, int count) 
			throws VWException
	{
		// greaterThan is boxed first, and the workspace id and count follow the workflow name.
		return (String[]) command("fetchDynamicWorkflowDefinitions",
				new Object[] {appletHeader, new Boolean(greaterThan), workflowName, 
					new Integer(workspaceId),  new Integer(count)});
		
	}
	
	public GCDProcessStoreConnectionInfo upgradeProcessStoreConfiguration(
			PEUpgradeProperties peUpgradeProperties)throws VWException
	{
		// The upgrade properties go as one parameter.
		return (GCDProcessStoreConnectionInfo) command("upgradeProcessStoreConfiguration",
				new Object[] {appletHeader, peUpgradeProperties});
	}
	
	public ArrayList<String> removeGCDObjectsForDatabase(String connectionPointName) throws VWException {
		// The raw ArrayList reply is returned under the declared generic type without checking its
		// elements.
		return (ArrayList) command("removeGCDObjectsForDatabase",
				new Object[] {appletHeader, connectionPointName});
	}
	
	public ArrayList<String> removeGCDObjectsForRegion(String connectionPointName) throws VWException {
		// Same as the database variant, using the region remote method.
		return (ArrayList) command("removeGCDObjectsForRegion",
				new Object[] {appletHeader, connectionPointName});
	}
	
	public GCDProcessStoreConnectionInfo[] getAllDatabaseConnectionInfo()throws VWException{
		// Sends only the header.
		return (GCDProcessStoreConnectionInfo[]) command("getAllDatabaseConnectionInfo",
				new Object[] {appletHeader});
	}
	
	public String[] getAllObjectStoreNames()throws VWException{
		// Sends only the header.
		return (String[]) command("getAllObjectStoreNames",
				new Object[] {appletHeader});
	}
	
	public String getDocumentationURL()throws VWException{
		// Sends only the header.
		return (String) command("getDocumentationURL", 
				new Object[] {appletHeader});	
	}
	
    public AsyncRPCRecord startAsyncTransfer(VWSystemConfigInfo systemConfig, boolean theMakeNewWorkSpace) throws VWException {
  	  // The returned AsyncRPCRecord is the value async_getStatus_cmd takes to ask about this
  	  // transfer.
  	  return (AsyncRPCRecord) command("startAsyncTransfer",  new Object[] {appletHeader, systemConfig, Boolean.valueOf(theMakeNewWorkSpace)} );
    }
    
    public Object[] async_getStatus_cmd(AsyncRPCRecord rrec) throws VWException {
  	  // Sends back the record from startAsyncTransfer to get the transfer's status array.
  	  return (Object[]) command("async_getStatus_cmd",  new Object[] {appletHeader, rrec} );
    }
    
    public int fetchRegionLockStatus()
    {
    	// A null reply becomes 0.
    	Integer status = (Integer) command("fetchRegionLockStatus", new Object[] {appletHeader});
    	if (status!=null)
    		return status.intValue();
    	else
    		return 0;
    }
	public void updateCaseOrTaskWorkObjects(VWCEObjectInfo caseObject) {
		// The reply is ignored.
		command("updateCaseOrTaskWorkObjects", new Object[] {appletHeader, caseObject});
	}
	
	public void setParticipatesInTransaction(boolean participatesInTransaction){
		// The header is null only on an instance made with the default constructor and not yet
		// filled in; then the call does nothing.
		if(appletHeader !=null )
			appletHeader.participateInTx = participatesInTransaction;
	}

	/**
	 * Fetches the solution files for the solution context.
	 * 
	 * @param solutionContextInfo Info about the solution.
	 * @param caseTypeSymbolicName A case type (work class).
	 * @param workflowName A workflow name.
	 * 
	 * @return A SolutionInfoWrapper object.
	 * 
	 * @throws VWException Thrown if an exception occurs.
	 */
	public SolutionInfoWrapper fetchSolutionFiles(SolutionContextInfo solutionContextInfo, String caseTypeSymbolicName, String workflowName) throws VWException {
		// The case type and workflow name go after the context, as separate elements.
		return (SolutionInfoWrapper) command("fetchSolutionFiles", new Object[] {appletHeader, solutionContextInfo, caseTypeSymbolicName, workflowName});
	}

	/**
	 * Returns a solution file object for the specified file and solution context.
	 * 
	 * @param solutionFileContextInfo An object used to identify the file.
	 * @param bLock True to lock the file.
	 * 
	 * @return an SolutionFileWrapper object.
	 * 
	 * @throws VWException Thrown if an exception occurs.
	 */
	public SolutionFileWrapper fetchSolutionFile(SolutionFileContextInfo solutionFileContextInfo, boolean bLock) throws VWException {
		// bLock is boxed after the file context.
		return (SolutionFileWrapper) command("fetchSolutionFile", new Object[] {appletHeader, solutionFileContextInfo, new Boolean(bLock)});
	}

	/**
	 * Updates a number of solution files in a single operation.
	 * 
	 * @param solutionInfo A solution info object.
	 * @param opType The file operation.
	 * 
	 * @throws VWException Thrown if an exception occurs.
	 */
	public void updateSolutionFiles(SolutionInfoWrapper solutionInfo, int opType) throws VWException {
		// opType is boxed after the solution info.
		command("updateSolutionFiles", new Object[] {appletHeader, solutionInfo, new Integer(opType)});
	}
	
	/**
	 * Updates a single solution file.
	 * 
	 * @param solutionFileWrapper A solution wrapper object.
	 * @param opType The file operation.
	 * 
	 * @throws VWException Thrown if an exception occurs.
	 */
	public void updateSolutionFile(SolutionFileWrapper solutionFileWrapper, int opType) throws VWException {
		// Single-file counterpart of updateSolutionFiles, with the same layout.
		command("updateSolutionFile", new Object[] {appletHeader, solutionFileWrapper, new Integer(opType)});
	}

	/**
	 * Updates a single workflow file.
	 * 
	 * @param wflCollectionContextInfo an instance containing case type name, app name, etc.
	 * @param workflowName Name of the workflow that is being updated.
	 * @param workflowDefXML workflow definition in XML form.
	 * @param opType The file operation.
	 * 
	 * @return the result string from the server.
	 * 
	 * @throws VWException Thrown if an exception occurs.
	 */
	public String updateWorkflowFile(WflCollectionContextInfo wflCollectionContextInfo, String workflowName, String workflowDefXML, int opType) throws VWException {
		// opType is boxed last; the server's string reply is returned.
		return (String) command("updateWorkflowFile", new Object[] {appletHeader, wflCollectionContextInfo, workflowName, workflowDefXML, new Integer(opType)});
	}

	/**
	 * Builds a router URL from a string, opens a session on it and makes one getUserName call.
	 */
	public static void main(String[] args)
	{
		
		String m_token = "CEAdmin";
		String url = "http://pe-server.example:9080/WorkplaceXT/vwsoaprouter?connpoint_600;LtpaToken2=<LTPA_TOKEN>; WorkplaceXTBaseUrl=http://pe-server.example:9080/WorkplaceXT; JSESSIONID=<JSESSIONID>";
		
		try {
			VWSOAPRouterURL vwSoapRouterURL = new VWSOAPRouterURL(url);
			// The constructor takes the token and the parsed router URL and sets up all connection
			// fields before the first RPC.
			SOAPClientSession sess = new SOAPClientSession(m_token,
					vwSoapRouterURL);
			sess.getUserName();
		}catch (MalformedURLException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Retriever callback used by the XLIFF handler. It asks for region definitions named by the
	 * locale string with flag 16, the same XLIFF bit the region-definition methods test, and a
	 * buffer size of 1.
	 */
	public Hashtable fetchXliffHashtable(Locale locale, int nRegionId, String objectStoreSymbolicName)
			throws VWException
	{
		String[] tmpNameAry = {locale.toString()};
		// A one-element name array limits the request to this locale's definition.
		RegionMetaData regData = fetchRegionDefinitions(tmpNameAry, 16, 1, 0);
		if(regData!=null)
		{
			VWXLIFFDefinition[] theXliffDefinitions = regData.getXLIFFDefinitions();
			if(theXliffDefinitions!=null)
			{
				if(theXliffDefinitions.length>0)
				{
					// Only the first definition is considered, and it must name exactly this
					// locale; for Locale.FRANCE the expected name is "fr_FR".
					if(theXliffDefinitions[0].getLocaleName().equals(locale.toString()))
					{
						// Builds the authored-to-translated map from the matching definition.
						Hashtable table = VWClassFactory.getXliffAuthoredToTranslatedMap(theXliffDefinitions[0], 234L);
						return table;
					}
				}
			}
		}
		// Returns null when there is no data, no definitions, an empty array or a locale mismatch.
		return null;
	}

	public String getTenantId(){
		// Returns the tenant id taken from the router URL at construction.
		return m_tenantId;
	}
}
